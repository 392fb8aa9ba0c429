package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LinuxConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Map;

/**
 * Linux devices added, edited, listed, deleted, exported and imported through the screens, and
 * the connection-fail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxDevicesTest extends LinuxHostScreens {

    /** Opens the add form: menu "add device", then the Linux row of the device kinds. */
    private void openAddForm() {
        // The menu item opens the list of device kinds; row 1 is the Linux entry.
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        clickRow((ListView) view(R.id.lvDeviceCategories), 1);
        assertTrue(current() instanceof AddLinuxDeviceFragment);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void fillForm(String ip, String port, String user, String password) {
        type(R.id.etName, "form host");
        type(R.id.etIpAdress, ip);
        type(R.id.etPort, port);
        type(R.id.etUser, user);
        type(R.id.etPassword, password);
    }

    /**
     * Asserts that exactly one device is saved. It then clears DeviceManager's cached device and
     * loads that device again by its preference key, so the result comes from storage, not from
     * memory.
     */
    private Device stored() {
        Map<String, ?> all = AppManager.getAdvancedDevicePreferences(context).getAll();
        assertEquals(1, all.size());
        DeviceManager.clearAdvancedDevice();
        return DeviceManager.getAdvancedDeviceById(context, all.keySet().iterator().next());
    }

    @Test
    public void addedDeviceLogsInWithPasswordAndIsListed() {
        openAddForm();
        fillForm("127.0.0.1", "2222", "lcctest", PASSWORD);
        view(R.id.btnConnect).performClick();
        // Login runs in the background; reaching the remote control fragment means it succeeded.
        waitFor(() -> current() instanceof LinuxRemoteControlFragment);

        Device device = stored();
        assertEquals("form host", device.getDisplayName());
        assertEquals(2222, device.getConnection().getPort());
        assertEquals(PASSWORD, device.getConnection().getPassword());
        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        // The list fills asynchronously, so its row count is polled.
        waitFor(() -> deviceRows().getCount() == 1);
        EntryModel row = (EntryModel) deviceRows().getAdapter().getItem(0);
        assertEquals(device.getId(), row.getId());
        assertEquals("form host", row.getName());
    }

    @Test
    public void addedDeviceLogsInWithTheChosenKeyFile() {
        openAddForm();
        fillForm("127.0.0.1", "2222", "lcctest", "");
        // Selects key login before loading the key file.
        view(R.id.rbSshKey).performClick();
        // The load button starts a file picker activity, and its result is faked below with a file
        // Uri for KEY_FILE.
        view(R.id.btnAddDeviceLoadKey).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(KEY_FILE))));
        view(R.id.btnConnect).performClick();
        waitFor(() -> current() instanceof LinuxRemoteControlFragment);

        // The key is stored as the path of the picked file; stored() reads from preferences again
        // on each call.
        assertEquals(KEY_FILE, stored().getConnection().getSshKey());
        assertEquals("", stored().getConnection().getPassword());
    }

    @Test
    public void emptyFieldsAreRefusedAndAFailedLoginStaysOnTheForm() {
        openAddForm();
        fillForm("", "", "", "");
        view(R.id.btnConnect).performClick();
        idle();
        // Only IP, port and user must show an error; the empty password is not checked here.
        for (int id : new int[]{R.id.etIpAdress, R.id.etPort, R.id.etUser}) {
            assertNotNull(((EditText) view(id)).getError());
        }
        // Nothing may be saved while the form is refused.
        assertTrue(AppManager.getAdvancedDevicePreferences(context).getAll().isEmpty());

        fillForm("127.0.0.1", "2222", "lcctest", "wrong-password");
        view(R.id.btnConnect).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password shows a toast whose text carries "Auth fail", and the form stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Auth fail"));
        assertTrue(current() instanceof AddLinuxDeviceFragment);
        // the entered device is kept for another try
        assertEquals("wrong-password", stored().getConnection().getPassword());
    }

    @Test
    public void rowMenuEditsExportsDeletesAndTheExportImports() throws Exception {
        Device device = saveDevice();
        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows().getCount() == 1);

        openRowMenu(R.id.action_edit);
        assertEquals("lcctest", ((EditText) view(R.id.etUser)).getText().toString());
        type(R.id.etName, "renamed host");
        view(R.id.btnConnect).performClick();
        waitFor(() -> current() instanceof LinuxRemoteControlFragment);
        // Editing keeps the device id, so the stored entry is replaced and no second one is added.
        assertEquals(device.getId(), stored().getId());
        assertEquals("renamed host", stored().getDisplayName());

        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows().getCount() == 1);
        openRowMenu(R.id.action_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The exported file's Uri is kept for the import later in the test.
        Uri exported = share.getParcelableExtra(Intent.EXTRA_STREAM);

        openRowMenu(R.id.action_delete);
        assertEquals(0, deviceRows().getCount());
        assertTrue(AppManager.getAdvancedDevicePreferences(context).getAll().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        view(R.id.btnDeviceListImport).performClick();
        clickPopupItem(R.id.action_import_advanced);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(exported));
        Device imported = stored();
        // An import gets a new id, while the name and password are carried over from the export.
        assertNotEquals(device.getId(), imported.getId());
        assertEquals("renamed host", imported.getDisplayName());
        assertEquals(PASSWORD, imported.getConnection().getPassword());

        // a document provider answers the picker with a content Uri
        AppManager.getAdvancedDevicePreferences(context).edit().clear().commit();
        Uri picked = Uri.parse("content://documents/host.json");
        // The exported Uri is a file Uri, so its path can be opened and served as the content of
        // the document Uri.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(exported.getPath()));
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        view(R.id.btnDeviceListImport).performClick();
        clickPopupItem(R.id.action_import_advanced);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("renamed host", stored().getDisplayName());
    }

    /**
     * Acts only on the first row: opens its options icon, then clicks the given item in the popup.
     */
    private void openRowMenu(int itemId) {
        ListView rows = deviceRows();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivDeviceListOptions).performClick();
        clickPopupItem(itemId);
    }

    /** Taps the row and waits for the fail dialog the device list shows. */
    private LinuxConnectionFailDialogFragment failToConnect() {
        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows().getCount() == 1);
        clickRow(deviceRows(), 0);
        waitFor(() -> failDialog() != null);
        return failDialog();
    }

    /**
     * Returns null while no fragment is in the container. The dialog is looked up by its canonical
     * class name.
     */
    private LinuxConnectionFailDialogFragment failDialog() {
        Fragment list = current();
        return list == null ? null : (LinuxConnectionFailDialogFragment) list.getChildFragmentManager()
                .findFragmentByTag(LinuxConnectionFailDialogFragment.class.getCanonicalName());
    }

    @Test
    public void failedConnectionOffersEditAndRetry() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port. The socket closes at the end of the try block,
        // leaving a port that nothing should be listening on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Device device = saveDevice();
        device.getConnection().setPort(closedPort);
        DeviceManager.saveDevice(context, device);

        // The Edit button of the fail dialog opens the form filled with the failing device's
        // settings.
        failToConnect().getView().findViewById(R.id.btnConnectionFailEdit).performClick();
        idle();
        assertTrue(current() instanceof AddLinuxDeviceFragment);
        assertEquals(String.valueOf(closedPort), ((EditText) view(R.id.etPort)).getText().toString());

        device.getConnection().setPort(2222);
        device.getConnection().setPassword("wrong-password");
        DeviceManager.saveDevice(context, device);
        // The port is reachable again, but the wrong password makes this attempt fail as well.
        LinuxConnectionFailDialogFragment dialog = failToConnect();
        // the stored password is put right meanwhile, then Retry connects
        device.getConnection().setPassword(PASSWORD);
        DeviceManager.saveDevice(context, device);
        dialog.getView().findViewById(R.id.btnConnectionFailRetry).performClick();
        waitFor(() -> current() instanceof LinuxRemoteControlFragment);
    }
}
