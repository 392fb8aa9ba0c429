/*
 * Drives the app under Robolectric with a faked Wi-Fi connection and checks two screens: the LAN
 * host picker behind the add-device form, and the network info screen. setUp clears the shared LAN
 * host list and fakes the Wi-Fi and connectivity services. It then builds RemoteActivity and fakes
 * Wi-Fi again on the activity. Each test opens its screen from the menu and polls with waitFor
 * until asynchronous results appear. The helpers current, view and text always look inside
 * whichever fragment fills R.id.container, so they read the screen shown at the moment they are
 * called.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.cell;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.clickRow;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.idle;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.touch;
import static com.zendavik.linuxcontrolcenterbase.fragments.WakeOnLanDevicesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetNetworkInformationAsync;
import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.BatteryDetailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.IpCountryStandIn;

/**
 * The phone's network from the app's start, on a Wi-Fi whose address is 127.0.0.2 (so the LAN is
 * the loopback network 127.0.0.0/24, its router 127.0.0.1): picking a host from the LAN picker
 * fills the add-device form; the network info screen shows the phone's device, battery, CPU,
 * memory, Wi-Fi, Bluetooth, internal and external IP (from the IP-to-country stand-in) and LAN
 * host count, and keeps a new tile order.
 */
@RunWith(RobolectricTestRunner.class)
public class LanNetworkTest {

    /**
     * Application context; the preference edit and the sticky battery broadcast in the tests go
     * through it.
     */
    private Context context;
    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<RemoteActivity> controller;
    private RemoteActivity activity;

    /**
     * The scan looks up the name of every host that answers. The tests run with
     * -Djdk.net.hosts.file=src/test/resources/loopback-hosts (pom), so that no lookup asks a DNS
     * server; without it they stop here.
     */
    static void checkLookupsStayLocal() {
        // Fails every test with this message when the property is unset, before any screen is
        // built.
        assertNotNull("name lookups must not leave the machine: run with -Djdk.net.hosts.file",
                System.getProperty("jdk.net.hosts.file"));
    }

    @Before
    public void setUp() throws Exception {
        checkLookupsStayLocal();
        context = RuntimeEnvironment.getApplication();
        // The collection is a singleton that outlives a single test, so hosts found by an earlier
        // scan are removed before this test starts.
        LanDeviceCollection.getInstance().getEntries().clear();
        // Faked before the activity exists, so anything the activity reads from the application
        // context during setup already sees the network.
        connectWifi(context);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(RemoteActivity.class).setup();
        activity = controller.get();
        // Repeated on the activity's own Wi-Fi service after it is built, so code that asks the
        // activity rather than the application sees the same connection.
        connectWifi(activity);
    }

    @After
    public void tearDown() {
        // Pausing cancels the scans.
        controller.pause().stop().destroy();
    }

    private static void connectWifi(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(info).setSSID("lcc-test");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void pickAHostFromTheLan() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        idle();
        clickRow((ListView) view(R.id.lvDeviceCategories), 1); // Linux
        view(R.id.btnAddDeviceDeviceList).performClick();
        idle();
        DialogFragment picker = (DialogFragment) current().getChildFragmentManager()
                .findFragmentByTag(LanDevicePickerDialogFragment.class.getSimpleName());
        ListView hosts = picker.getView().findViewById(R.id.lvNetworkDeviceList);
        // The scan runs in the background, so the list is polled until the gateway address
        // appears.
        waitFor(() -> position(hosts, "127.0.0.1") >= 0);
        assertEquals(R.drawable.icon_device_router, shadowOf(((ImageView) hosts.getAdapter()
                .getView(position(hosts, "127.0.0.1"), null, hosts).findViewById(R.id.ivNetworkDeviceIcon)).getDrawable()).getCreatedFromResId());

        clickRow(hosts, position(hosts, "127.0.0.1"));
        assertEquals("127.0.0.1", text(R.id.etIpAdress));
        assertEquals("localhost", text(R.id.etName));
        // Loopback hosts have no MAC in the ARP cache: the field stays as it was.
        assertEquals("", text(R.id.etMac));
        // Any of the three states counts as closed, since the dismissal may still be pending when
        // this runs.
        assertTrue(picker.isRemoving() || picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    @Test
    public void networkInfoScreen() throws Exception {
        try (IpCountryStandIn ipCountry = new IpCountryStandIn(0)) {
            AppManager.getSharedPreferencesEditor(context).putString(GetNetworkInformationAsync.KEY_IP_INFO_URL, ipCountry.getUrl()).apply();
            // Level 45 on a scale of 100 gives the "45%" expected in tile 1 and in the battery
            // dialog.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            shadowOf(bluetooth).setEnabled(true);
            shadowOf(bluetooth).setAddress("00:11:22:33:44:55");
            bluetooth.setName("lcc-phone");
            shadowOf(activity).clickMenuItem(R.id.action_network_info);
            idle();
            SystemMonitorFragment monitor = (SystemMonitorFragment) current();
            // every tile, the Wi-Fi and CPU ones from the second poll on
            waitFor(() -> {
                // Advances the main looper 100 ms on every check, so the screen's repeated polls
                // get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return tiles(monitor).size() == 8;
            });
            List<String> tiles = tiles(monitor);
            assertEquals(Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE, tiles.get(0));
            assertEquals("45%", tiles.get(1));
            // This tile and the next depend on the machine running the test, so only their form is
            // checked.
            assertTrue(tiles.get(2), tiles.get(2).matches("\\d+%"));
            assertTrue(tiles.get(3), tiles.get(3).contains("/ "));
            assertEquals("Name lcc-phone\nMAC address 00:11:22:33:44:55", tiles.get(4));
            assertEquals("External IP\n127.0.0.1\nInternal IP\n127.0.0.2\nMAC address\n02:00:00:00:00:00", tiles.get(5));
            assertEquals(1, ipCountry.requests());
            // Signal percentage on the first line, the faked SSID on the second.
            assertTrue(tiles.get(6), tiles.get(6).matches("\\d+%\nlcc-test"));
            assertTrue(tiles.get(7), Integer.parseInt(tiles.get(7)) > 0);

            // Tapping the second tile opens the battery detail dialog as a child of the monitor
            // fragment.
            clickRow(monitor.gv, 1);
            DialogFragment battery = (DialogFragment) monitor.getChildFragmentManager()
                    .findFragmentByTag(BatteryDetailDialogFragment.class.getSimpleName());
            assertTrue(((TextView) battery.getView().findViewById(R.id.tvBatteryDetail)).getText().toString().startsWith("Charge level: 45%"));
            battery.dismiss();
            idle();

            // Drag the battery tile before the device tile.
            monitor.gv.getOnItemLongClickListener().onItemLongClick(monitor.gv, cell(monitor.gv, 1), 1, 1);
            touch(monitor.gv, MotionEvent.ACTION_MOVE, 0);
            touch(monitor.gv, MotionEvent.ACTION_UP, 0);
            // The new order is stored in preferences, so the whole stored list is compared rather
            // than the views.
            assertEquals(Arrays.asList(4, 0, 1, 2, 8, 6, 7, 66), AppManager.getSystemMonitorItemPositions(activity));
        }
    }

    /**
     * Builds every tile from the adapter with no recycled view and collects the value text of
     * each, in adapter order.
     */
    private static List<String> tiles(MonitorFragment monitor) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < monitor.adapter.getCount(); i++) {
            View tile = monitor.adapter.getView(i, null, monitor.gv);
            texts.add(((TextView) tile.findViewById(R.id.tvMontiroValue)).getText().toString());
        }
        return texts;
    }

    /**
     * Linear search over the picker's rows by IP. It returns -1 when the host is not there yet,
     * which waitFor uses as "keep waiting".
     */
    private static int position(ListView hosts, String ip) {
        for (int i = 0; i < hosts.getAdapter().getCount(); i++) {
            if (ip.equals(((NetworkInfoModel) hosts.getAdapter().getItem(i)).getIp())) return i;
        }
        return -1;
    }

    /**
     * The fragment currently in the activity's container; it changes whenever a menu item or row
     * switches screens.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }
}
