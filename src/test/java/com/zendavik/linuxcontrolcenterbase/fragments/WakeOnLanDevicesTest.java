/*
 * Robolectric tests drive RemoteActivity through the fragment shown in R.id.container, then check
 * what happened in the wake preferences store, the rows on screen and a local UDP socket. setUp
 * binds that socket and writes its address and port into the wake settings before any activity is
 * built; tearDown closes it and calls DeviceManager.clearAdvancedDevice. The helpers build on each
 * other: view reads from current(), deviceRows returns the list only while DeviceListFragment is
 * shown, row builds a row view from the adapter, position finds a row by its name, and rowMenu
 * opens a row's options popup. waitFor polls a condition between idle calls until it holds or time
 * runs out.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.clickPopupItem;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.clickRow;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.WakeAsyncTask;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Wake-on-LAN devices from the app's start: add (an invalid MAC refused), edit, list, export,
 * delete and import them; wake them from the device list and a Linux device from its row menu (the
 * magic packet reaches a UDP socket on 127.0.0.1 named by the app's settings); the online check of
 * the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeOnLanDevicesTest {

    private Context context;
    private RemoteActivity activity;
    /** The sleeping machine's network card: where the settings send the magic packet. */
    private DatagramSocket target;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // With this timeout, receive throws after 10 seconds instead of blocking forever when no
        // packet arrives.
        target.setSoTimeout(10000);
        // apply runs here, before any test builds its activity, so the wake task reads this
        // address and port.
        AppManager.getSharedPreferencesEditor(context).putString(WakeAsyncTask.KEY_BROADCAST_ADDRESS, "127.0.0.1")
                .putInt(WakeAsyncTask.KEY_PORT, target.getLocalPort()).apply();
    }

    @After
    public void tearDown() {
        target.close();
        DeviceManager.clearAdvancedDevice();
    }

    @Test
    public void addEditListExportDeleteImport() throws Exception {
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        idle();
        clickRow((ListView) view(R.id.lvDeviceCategories), 4); // Wake-on-LAN
        fill(R.id.etAddWakeDeviceName, "NAS");
        // This address is refused: the save puts an error on the field and stores nothing in the
        // wake preferences.
        fill(R.id.etAddWakeDeviceAdresse, "00:00:00:00:00:00");
        view(R.id.btnAddWakeDeviceSave).performClick();
        idle();
        assertNotNull(((EditText) view(R.id.etAddWakeDeviceAdresse)).getError());
        assertTrue(wakeDevices().isEmpty());

        fill(R.id.etAddWakeDeviceAdresse, "01:23:45:67:89:ab");
        view(R.id.btnAddWakeDeviceSave).performClick();
        // deviceRows is null until the save returns to DeviceListFragment, so the null check has
        // to come before getCount.
        waitFor(() -> deviceRows() != null && deviceRows().getCount() == 1);
        assertEquals("01:23:45:67:89:ab", text(row(0), R.id.tvDeviceListAddress));
        // The wake preferences are keyed by device id. With exactly one entry, the first key is
        // the id of the device just saved.
        WakeDeviceModel saved = DeviceManager.getWakeDeviceById(context, (String) wakeDevices().keySet().iterator().next());
        assertEquals("NAS", saved.getDisplayName());

        // Edit opens the add form filled with the saved values. Saving keeps the same id, so the
        // count stays at one while the name changes.
        rowMenu("NAS", R.id.action_edit);
        assertEquals("01:23:45:67:89:ab", text(current().getView(), R.id.etAddWakeDeviceAdresse));
        fill(R.id.etAddWakeDeviceName, "Backup NAS");
        view(R.id.btnAddWakeDeviceSave).performClick();
        waitFor(() -> deviceRows() != null && deviceRows().getCount() == 1);
        assertEquals(1, wakeDevices().size());
        assertEquals("Backup NAS", DeviceManager.getWakeDeviceById(context, saved.getId()).getDisplayName());

        rowMenu("Backup NAS", R.id.action_export);
        // Export starts an ACTION_SEND whose EXTRA_STREAM names a file on disk, and that file's
        // text holds the MAC. The Uri is kept so the import step can read it back.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri exported = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new String(Files.readAllBytes(new File(exported.getPath()).toPath())).contains("01:23:45:67:89:ab"));
        rowMenu("Backup NAS", R.id.action_delete);
        // Delete is checked straight after the popup click, with no waitFor.
        assertEquals(0, deviceRows().getCount());
        assertTrue(wakeDevices().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        idle();
        view(R.id.btnDeviceListImport).performClick();
        clickPopupItem(R.id.action_import_wake);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker started for a result gets RESULT_OK with the exported Uri as data, as if the
        // user had chosen that file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(exported));
        // The import shows the device list with the imported device.
        waitFor(() -> deviceRows() != null && deviceRows().getCount() == 1);
        assertFalse(activity.isFinishing());
        assertEquals("Backup NAS", text(row(0), R.id.tvDeviceListName));
        assertEquals("01:23:45:67:89:ab", DeviceManager.getWakeDeviceById(context, (String) wakeDevices().keySet().iterator().next()).getMac());
    }

    @Test
    public void wakeFromTheListAndFromALinuxRowMenu() throws Exception {
        // Both devices are saved before the activity is built, so its first list already holds two
        // rows.
        DeviceManager.saveWakeDevice(context, new WakeDeviceModel("NAS", "01:23:45:67:89:ab"));
        // This MAC uses dashes while the wake device uses colons. Both must give the same six-byte
        // layout, for example 0a-1b-2c-3d-4e-5f gives 0x0a through 0x5f.
        saveLinuxDevice("Desktop", "127.0.0.1", "0a-1b-2c-3d-4e-5f");
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        waitFor(() -> deviceRows().getCount() == 2);

        clickRow(deviceRows(), position("NAS"));
        // Clicking the wake row sends the packet. receive waits up to the socket timeout for it.
        assertArrayEquals(magicPacket(0x01, 0x23, 0x45, 0x67, 0x89, 0xab), receive());

        rowMenu("Desktop", R.id.action_wakeonlan);
        assertArrayEquals(magicPacket(0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f), receive());
    }

    @Test
    public void rowsShowWhetherTheirDeviceAnswers() throws Exception {
        // A name not in the hosts file (see LanNetworkTest) does not resolve: the device is offline.
        LanNetworkTest.checkLookupsStayLocal();
        saveLinuxDevice("Desktop", "127.0.0.1", "");
        saveLinuxDevice("Gone", "gone.invalid", "");
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        // Each icon stays hidden, which onlineIcon reports as 0, until its check has finished. So
        // the wait lasts until both rows show an icon.
        waitFor(() -> deviceRows().getCount() == 2 && onlineIcon("Desktop") != 0 && onlineIcon("Gone") != 0);
        assertEquals(R.drawable.icon_online, onlineIcon("Desktop"));
        assertEquals(R.drawable.icon_offline, onlineIcon("Gone"));
    }

    private void saveLinuxDevice(String name, String ip, String mac) {
        Device device = new Device(context);
        device.setDisplayName(name);
        device.getConnection().setIp(ip);
        device.getConnection().setMac(mac);
        DeviceManager.saveDevice(context, device);
    }

    /** The online icon of the named row, 0 while none is shown. */
    private int onlineIcon(String name) {
        ImageView icon = row(position(name)).findViewById(R.id.ivDeviceListOnlineStatus);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, which can then
        // be compared with R.drawable ids.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private byte[] receive() throws Exception {
        // The buffer is larger than the 102 bytes expected, so a packet that is too long shows up
        // as a length mismatch in assertArrayEquals.
        DatagramPacket packet = new DatagramPacket(new byte[200], 200);
        target.receive(packet);
        // Copying trims the buffer to the bytes actually received.
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /**
     * A magic packet is six 0xff bytes followed by the MAC sixteen times: 6 + 16 × 6 = 102.
     * Because 6 is a multiple of 6, i % 6 lines up: i = 6 takes mac[0], i = 11 takes mac[5], and i
     * = 12 takes mac[0] again.
     */
    private static byte[] magicPacket(int... mac) {
        byte[] packet = new byte[102];
        Arrays.fill(packet, 0, 6, (byte) 0xff);
        for (int i = 6; i < 102; i++) {
            packet[i] = (byte) mac[i % 6];
        }
        return packet;
    }

    private Map<String, ?> wakeDevices() {
        // getAll returns every stored wake device keyed by its id, so its size counts the saved
        // devices.
        return AppManager.getWakePreferences(context).getAll();
    }

    private void rowMenu(String name, int itemId) {
        row(position(name)).findViewById(R.id.ivDeviceListOptions).performClick();
        clickPopupItem(itemId);
    }

    private int position(String name) {
        // Each pass builds a new row view through row, so this reads the adapter's current data.
        for (int i = 0; i < deviceRows().getCount(); i++) {
            if (name.equals(text(row(i), R.id.tvDeviceListName))) return i;
        }
        // The test fails with the name of the row it could not find.
        throw new AssertionError("no row " + name);
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row that is not the one on screen.
        // Clicking its options view still runs the listener the adapter set on it.
        return deviceRows().getAdapter().getView(position, null, deviceRows());
    }

    private ListView deviceRows() {
        // This returns null while any other fragment is shown, and waitFor conditions check for
        // that.
        return current() instanceof DeviceListFragment ? (ListView) view(R.id.llDeviceList2) : null;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private void fill(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The loop calls idle before each check and again after each 20 ms sleep. It fails once 20
     * seconds have passed. A condition that is already true after the first idle returns without
     * sleeping at all.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
