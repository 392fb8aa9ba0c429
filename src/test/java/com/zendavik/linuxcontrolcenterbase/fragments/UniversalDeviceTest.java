/*
 * Runs RemoteActivity against a CompanionStandIn started for every test on a local port, serving a
 * temporary home folder with a subfolder, a hidden file and two files of different sizes. Each
 * test reaches the screens the way a user does, through menu items, list rows and popup menus,
 * then checks either the commands the companion recorded in received or the one Universal device
 * kept in the simple-device preferences, which stored() reads back as JSON. Connections, downloads
 * and Bluetooth work run off the main thread, so await alternates idling the main looper with
 * short sleeps until a condition holds. setUp resets the static device and socket state, and each
 * test builds the activity itself through start().
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.QrCodeScanActivity;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.BluetoothDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ColorPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.IconPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMShortcutSingleChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.BluetoothManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.IconManager;
import com.zendavik.linuxcontrolcenterbase.manager.NotificationUtils;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CompanionStandIn;

/**
 * Universal devices end to end: the app, started from its launcher activity, talks to the
 * companion stand-in on 127.0.0.1 over TLS (the JDK's, so the test does not hang on a native
 * library) or over Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UniversalDeviceTest {

    /**
     * The rule deletes the folder after each test, so every test starts from the same files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its received list of commands is what most assertions read.
     */
    private CompanionStandIn companion;
    /**
     * The port start() reports for the companion, used by storeDevice and typed into the forms.
     */
    private int port;
    /**
     * The companion's home folder, used to build the full paths the file browser sends.
     */
    private File home;
    /**
     * Null until start() runs; the Bluetooth and QR tests build it through openAddForm.
     */
    private RemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        // Both are static state that outlives a test; resetting them keeps an earlier connection
        // out of this one.
        DeviceManager.clearSimpleDevice();
        BluetoothManager.mmSocket = null;
        // The home folder is made inside the temporary folder, so the rule removes it afterwards.
        home = tmp.newFolder("home");
        new File(home, "docs").mkdir();
        Files.write(new File(home, "docs/inner.txt").toPath(), "inner".getBytes());
        Files.write(new File(home, ".secret").toPath(), "s".getBytes());
        Files.write(new File(home, "a.txt").toPath(), "a".getBytes());
        // b.txt is 3000 bytes while a.txt and .secret hold one byte each, which the size sort and
        // the byte-for-byte download check rely on.
        byte[] big = new byte[3000];
        Arrays.fill(big, (byte) 'b');
        Files.write(new File(home, "b.txt").toPath(), big);
        // The tests treat 1234 as the right passcode; storeDevice("0000") is used where a refusal
        // is wanted.
        companion = new CompanionStandIn("1234", home);
        // start(0) returns the port it bound, which is kept for the device and forms.
        port = companion.start(0);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the companion so its port and threads do not carry into the next test.
        companion.close();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void lanDeviceIsAddedListedEditedAndConnected() throws Exception {
        // Opens the LAN add form through the menu and category row 0.
        View form = openAddForm().getView();
        type(form, R.id.etAddSimpleDeviceName, "Desk");
        type(form, R.id.etAddSimpleDeviceIp, "127.0.0.1");
        // A non-numeric port and an empty passcode must each get a field error and nothing may be
        // saved.
        type(form, R.id.etAddSimpleDevicePort, "x");
        type(form, R.id.etAddSimpleDevicePasscode, "");
        click(form, R.id.btnAddSimpleDeviceConnect);
        // The port field carries an error for the non-numeric value.
        assertNotNull(((EditText) form.findViewById(R.id.etAddSimpleDevicePort)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.etAddSimpleDevicePasscode)).getError());
        // Nothing may be stored while the form has errors.
        assertTrue(AppManager.getSimpleDevicePreferences(activity).getAll().isEmpty());

        // Valid values: the companion's port and the right passcode.
        type(form, R.id.etAddSimpleDevicePort, String.valueOf(port));
        type(form, R.id.etAddSimpleDevicePasscode, "1234");
        click(form, R.id.btnAddSimpleDeviceConnect);
        // A valid form saves the device and switches to the control screen.
        screen(WLMControlFragment.class);
        SimpleDeviceModel saved = stored();
        assertEquals("Desk 127.0.0.1:" + port + " 1234", describe(saved));
        // Saving from the form sends no command yet; init is sent only when the row in the device
        // list is tapped.
        assertTrue(companion.received.isEmpty());

        // The device list shows the saved device by its display name.
        menu(R.id.action_device_list);
        ListView rows = deviceRows();
        assertEquals("Desk", text(rows.getAdapter().getView(0, null, rows), R.id.tvDeviceListName));
        // Tapping the saved row connects, and the companion records init.
        clickItem(rows, 0);
        expect("init");
        screen(WLMControlFragment.class);

        menu(R.id.action_device_list);
        // The edit item of row 0 reopens the form filled with the stored values.
        deviceOptions(deviceRows(), 0, R.id.action_edit);
        form = screen(AddSimpleDeviceFragment.class).getView();
        assertEquals("Desk", text(form, R.id.etAddSimpleDeviceName));
        type(form, R.id.etAddSimpleDeviceName, "Desk 2");
        click(form, R.id.btnAddSimpleDeviceConnect);
        screen(WLMControlFragment.class);
        // Editing keeps the same id and stores the new name, so an edit replaces the device
        // instead of adding one.
        assertEquals(saved.getId(), stored().getId());
        assertEquals("Desk 2", stored().getDisplayName());
    }

    @Test
    public void wrongPasscodeOrClosedPortShowTheFailDialogWithEditAndRetry() throws Exception {
        // A port that nothing listens on, used to make the second connection fail.
        int closedPort;
        // Binds a free local port and closes it again, so a later connection to it is refused
        // until something binds it anew.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        // The stored passcode is wrong, so the tap fails and the fail dialog offers Edit.
        storeDevice("0000");
        start();
        clickItem(deviceRows(), 0);
        // Edit on the fail dialog leads to the add form for the same device.
        click(child(shown(), WLMConnectionFailDialogFragment.class).getView(), R.id.btnConnectionFailEdit);
        // The companion recorded no init for the wrong passcode.
        assertFalse(companion.received.contains("init"));

        // The form gets the right passcode but the closed port, so the next attempt fails for a
        // different reason.
        View form = screen(AddSimpleDeviceFragment.class).getView();
        type(form, R.id.etAddSimpleDevicePasscode, "1234");
        // The port typed is the one closed above, so the next tap is refused.
        type(form, R.id.etAddSimpleDevicePort, String.valueOf(closedPort));
        click(form, R.id.btnAddSimpleDeviceConnect);
        // Reopens the device list so the corrected device can be tapped again.
        menu(R.id.action_device_list);
        clickItem(deviceRows(), 0);
        WLMConnectionFailDialogFragment failed = child(shown(), WLMConnectionFailDialogFragment.class);

        // A second companion is started on the closed port only after the fail dialog is up, so
        // Retry finds a live port.
        CompanionStandIn late = new CompanionStandIn("1234", home);
        try {
            late.start(closedPort);
            // Retry connects again with the stored values and sends init to the late companion.
            click(failed.getView(), R.id.btnConnectionFailRetry);
            await("init on retry", () -> late.received.contains("init"));
            screen(WLMControlFragment.class);
        } finally {
            // Closed in finally so a failed wait still frees the port.
            late.close();
        }
    }

    @Test
    public void exportDeleteAndImportThroughTheScreens() throws Exception {
        // The original is kept to compare its id with the imported copy's.
        SimpleDeviceModel original = storeDevice("1234");
        start();
        // Export shares a file through ACTION_SEND, like the TV export.
        deviceOptions(deviceRows(), 0, R.id.action_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a file Uri, read straight off disk for the import below.
        File exported = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(exported.isFile());

        deviceOptions(deviceRows(), 0, R.id.action_delete);
        // The device list stays on screen, now empty, and the stored preferences are empty too.
        assertEquals(0, listIn(shown(), R.id.llDeviceList2).getAdapter().getCount());
        assertTrue(AppManager.getSimpleDevicePreferences(activity).getAll().isEmpty());

        menu(R.id.action_add_device);
        // The import button on the category screen opens its popup, whose simple item starts a
        // file picker.
        click(screen(DeviceCategoriesFragment.class).getView(), R.id.btnDeviceListImport);
        // The simple-device entry of the import popup starts the file picker.
        choosePopupItem(R.id.action_import_simple);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Answering the picker with the exported file imports it and opens the control screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        screen(WLMControlFragment.class);
        SimpleDeviceModel imported = stored();
        // The import gets a new id instead of the exported one, while keeping name, address, port
        // and passcode.
        assertNotEquals(original.getId(), imported.getId());
        assertEquals("Desk 127.0.0.1:" + port + " 1234", describe(imported));
    }

    @Test
    public void bluetoothDeviceIsPickedConnectedAndReconnectedFromTheList() throws Exception {
        // The permission is granted so the app's runtime check lets it reach the bonded devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must report enabled for the pick below.
        shadowOf(adapter).setEnabled(true);
        // The one bonded device, with this address and name, is what the picker offers.
        BluetoothDevice pc = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pc).setName("Desk BT");
        // The bonded set holds only this device, so picker row 0 is it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pc));

        // Opens the add form, whose type spinner switches it to Bluetooth below.
        AddSimpleDeviceFragment add = openAddForm();
        ((Spinner) add.getView().findViewById(R.id.spAddSimpleDeviceType)).setSelection(1);
        // Spinner position 1 is the Bluetooth type; idling lets the device picker dialog show.
        idle();
        // Picking the bonded device fills its address and name into the form.
        clickItem(listIn(child(add, BluetoothDevicePickerDialogFragment.class), R.id.lvBluetoothDevicePicker), 0);
        assertEquals("00:11:22:33:44:55", text(add.getView(), R.id.etAddSimpleDeviceBluetoothMac));
        assertEquals("Desk BT", text(add.getView(), R.id.etAddSimpleDeviceName));
        type(add.getView(), R.id.etAddSimpleDevicePasscode, "1234");
        click(add.getView(), R.id.btnAddSimpleDeviceConnect);
        // A new device shows the shortcut chooser first; it is saved here without ticking rows.
        chooseShortcuts(screen(WLMControlFragment.class));
        // The command reaches the companion through the RFCOMM socket wired to it.
        sendOverBluetooth("key escape");
        assertEquals(SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH, stored().getConnection().getType());

        // The form leaves its prefilled address start ("0.0.0." here) on a Bluetooth device, which the
        // device list would hand to the name resolver to ping it: cleared, nothing may leave this machine.
        SimpleDeviceModel bluetooth = stored();
        // Only the address is cleared; the connection type stays Bluetooth.
        bluetooth.getConnection().setIp(null);
        DeviceManager.saveSimpleDevice(activity, bluetooth);
        DeviceManager.clearSimpleDevice();

        // the connection is lost; a tap in the device list asks to switch Bluetooth on, then connects
        // (Robolectric keeps a single socket for every RFCOMM connection, a phone makes a new one)
        BluetoothManager.stopBluetoothCommandService();
        // Resets the Bluetooth device shadows before the reconnect is attempted from the list.
        ShadowBluetoothDevice.reset();
        menu(R.id.action_device_list);
        clickItem(deviceRows(), 0);
        // The tap first asks to switch Bluetooth on through a request for a result.
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Answering the enable request with RESULT_OK lets the connection go on.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        sendOverBluetooth("key return");
        // init is not among the recorded commands after the Bluetooth connection.
        assertFalse(companion.received.contains("init"));

        // its edit form shows the Bluetooth fields and saves it as Bluetooth again
        menu(R.id.action_device_list);
        // The edit item reopens the stored device in the add form.
        deviceOptions(deviceRows(), 0, R.id.action_edit);
        View form = screen(AddSimpleDeviceFragment.class).getView();
        // The edit form opens with the Bluetooth fields showing, since the stored type is
        // Bluetooth.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llAddSimpleDeviceBluetooth).getVisibility());
        click(form, R.id.btnAddSimpleDeviceConnect);
        // Saving from the edit form keeps the Bluetooth type.
        assertEquals(SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH, stored().getConnection().getType());
    }

    @Test
    public void failedBluetoothConnectionKeepsTheFormAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter reports enabled, so the attempt goes straight to the socket.
        shadowOf(adapter).setEnabled(true);
        // Robolectric's one RFCOMM socket refuses to connect once closed
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(BluetoothManager.MY_UUID);
        // Any connect on that socket throws this IOException.
        shadowOf(socket).setConnectException(new IOException("no answer"));
        socket.close();
        // Opens the add form after the socket is prepared, so the form's attempt meets the failing
        // socket.
        AddSimpleDeviceFragment add = openAddForm();
        ((Spinner) add.getView().findViewById(R.id.spAddSimpleDeviceType)).setSelection(1);
        // Idles so the form shows the Bluetooth fields after the type change.
        idle();
        // The address is typed, not picked, so no bonded device is needed.
        type(add.getView(), R.id.etAddSimpleDeviceBluetoothMac, "00:11:22:33:44:55");
        type(add.getView(), R.id.etAddSimpleDevicePasscode, "1234");
        click(add.getView(), R.id.btnAddSimpleDeviceConnect);
        // The failure is reported by the error_connection_fail toast, awaited because the attempt
        // runs off the main thread.
        await("toast", () -> activity.getString(R.string.error_connection_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The form stays on screen instead of moving to the control screen.
        assertTrue(shown() instanceof AddSimpleDeviceFragment);
        // No socket is kept after the failed attempt.
        assertNull(BluetoothManager.mmSocket);
    }

    @Test
    public void qrCodeFillsTheFormWhichConnectsAtOnce() throws Exception {
        // The camera permission is granted so the scan button starts the scan activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View form = openAddForm().getView();
        // The scan button starts QrCodeScanActivity for a result.
        click(form, R.id.btnAddSimpleDeviceScanQRCode);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is built from the very intent the form started, as the system would build
        // it.
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class, scan.intent).setup().get();
        ((QRCodeReaderView) ((ViewGroup) scanner.findViewById(R.id.qrdecoderview)).getChildAt(0))
                .onDecoded("{\"name\":\"QR desk\",\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"passcode\":\"1234\"}");
        // After the decoded JSON is delivered, the scanner finishes with a result.
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed back to the form's activity as the
        // answer to its request.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The form fills from the payload and connects at once, landing on the control screen.
        WLMControlFragment control = screen(WLMControlFragment.class);
        // The name field shows the name from the payload.
        assertEquals("QR desk", text(form, R.id.etAddSimpleDeviceName));
        assertEquals("QR desk 127.0.0.1:" + port + " 1234", describe(stored()));
        // Row 0 of the shortcut chooser is media play, which the grid then shows.
        chooseShortcuts(control, 0);
        tapButton(control, "media play");
        expect("media play");
    }

    @Test
    public void controlGridSendsTheChosenCommandsAndKeepsEditedOrderAndColour() throws Exception {
        // Connected through the device list with the right passcode, so init was already recorded.
        WLMControlFragment control = connected();
        // Rows 0 and 1 become the first two saved shortcuts, play then pause.
        chooseShortcuts(control, 0, 1);
        List<CommandButtonModel> saved = stored().getShortcutsNew();
        assertEquals("media play", saved.get(0).getCode());
        assertEquals("media pause", saved.get(1).getCode());
        // The pause cell is found by its code and sends it.
        tapButton(control, "media pause");
        expect("media pause");

        // The grid is cast to DynamicGridView for its long-click listener and edit-mode touches.
        DynamicGridView grid = (DynamicGridView) control.getView().findViewById(R.id.gvAdvancedRemote);
        // Calls the long-click listener directly to enter edit mode with cell 0 selected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The background colour button opens the colour picker for the selected cell.
        click(control.getView(), R.id.btnRemoteControlBackgroundColor);
        // Swatch 1 colours the selected cell.
        clickItem((AdapterView<?>) child(control, ColorPickerDialogFragment.class).getView().findViewById(R.id.gvColorPickerColors), 1);
        // Dragging cell 0 onto cell 1 swaps play and pause.
        drag(grid, 0, 1);
        // Finishing edit mode stores the new order and colour.
        click(control.getView(), R.id.btnRemoteControlEditFinish);

        // Read back from storage so the checks cover what persists.
        saved = stored().getShortcutsNew();
        CommandButtonModel play = button(saved, "media play");
        // After the swap play sits at 1,0 and pause at 0,0.
        assertEquals("1,0 0,0", play.getPosx() + "," + play.getPosy() + " " + button(saved, "media pause").getPosx() + "," + button(saved, "media pause").getPosy());
        // Play's background now equals the one the key up button carries, so the colour was stored
        // together with the move.
        assertEquals(button(saved, "key up").getBackground(), play.getBackground());
        // The moved button still sends its own command.
        tapButton(control, "media play");
        expect("media play");
    }

    @Test
    public void mouseAndKeyboardSendTheirCommands() throws Exception {
        // Connected through the device list, then switched to the mouse screen by menu.
        connected();
        menu(R.id.action_simple_mouse);
        View mouse = screen(WLMMouseFragment.class).getView();
        View pad = mouse.findViewById(R.id.llTouchpadArea);
        // The finger goes from (100,100) to (120,110) over two MOVE events before it lifts.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 50, 110, 105);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 120, 110);
        touch(pad, MotionEvent.ACTION_UP, 1000, 120, 110);
        // The move of +20, +10 arrives as a single command of -20 -10, as the ordered check
        // further down confirms.
        expect("mouse move -20 -10");
        // DOWN and UP at the same spot 50 ms apart count as a tap.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 50, 50);
        // The tap is a left click, sent as button 1.
        touch(pad, MotionEvent.ACTION_UP, 50, 50, 50);
        expect("mouse click 1");
        // a second finger scrolls; once it lifts, the first finger moves on from where it is
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 50, 100, 100);
        // The second pointer goes down at (200,100) with the first still at (100,100), giving the
        // index-1 pointer-down action.
        twoFingers(pad, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100);
        twoFingers(pad, MotionEvent.ACTION_MOVE, 150);
        // Lifting the second finger ends the scroll; the first finger stays down.
        twoFingers(pad, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200);
        // The first finger keeps moving after the second lifts.
        touch(pad, MotionEvent.ACTION_MOVE, 250, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 300, 110, 100);
        touch(pad, MotionEvent.ACTION_UP, 2000, 110, 100);
        expect("mouse move -20 0");
        // Exactly three such commands in this order: one move before the two-finger part, a single
        // horizontal scroll for it, one move after.
        assertEquals(Arrays.asList("mouse move -20 -10", "mouse hscroll 1", "mouse move -20 0"), commands("mouse move", "mouse hscroll"));
        // The right button sends click 3.
        click(mouse, R.id.fragment_mouse_btn_mouse_right);
        expect("mouse click 3");
        // The vertical scroll strip is a separate area from the touchpad.
        View scroll = mouse.findViewById(R.id.llTouchpadScrollArea);
        // A 20-pixel move down the scroll strip sends one scroll step of +1 with the settings as
        // saved by the tests.
        touch(scroll, MotionEvent.ACTION_DOWN, 0, 10, 100);
        touch(scroll, MotionEvent.ACTION_MOVE, 50, 10, 120);
        // Awaited because commands arrive from the sending thread.
        expect("mouse scroll 1");
        View hscroll = mouse.findViewById(R.id.llTouchpadHorizontalScrollArea);
        // A 20-pixel move left on the horizontal strip sends -1.
        touch(hscroll, MotionEvent.ACTION_DOWN, 0, 100, 10);
        touch(hscroll, MotionEvent.ACTION_MOVE, 50, 80, 10);
        expect("mouse hscroll -1");
        // Send sends the field's whole text as one key command.
        type(mouse, R.id.fragment_mouse_et_minikeyboard, "Hello World");
        // Send sends the typed text as a key command.
        click(mouse, R.id.fragment_mouse_btn_minikeyboard_send);
        // Backspace sends its own key name.
        click(mouse, R.id.fragment_mouse_btn_minikeyboard_backspace);
        // Awaited in the order the buttons were pressed.
        expect("key Hello World");
        expect("key backspace");

        // The keyboard screen's keys are found by their labels.
        menu(R.id.action_simple_keyboard);
        View keyboard = screen(WLMKeyboardFragment.class).getView();
        // A plain key press sends its letter.
        key(keyboard, "q").performClick();
        // After Shift the A key is sent as A.
        click(keyboard, R.id.btnKeyboardShift);
        key(keyboard, "A").performClick();
        click(keyboard, R.id.btnKeyboardControl);
        key(keyboard, "c").performClick();
        // A hardware key up goes through the activity and is sent as its lower-case letter.
        activity.onKeyUp(KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X));
        expect("key q");
        expect("key A");
        expect("key ctrl+c");
        expect("key x");
    }

    @Test
    public void fileBrowserListsFiltersSortsDownloadsAndGoesBack() throws Exception {
        // Connected first, then switched to the file browser by menu.
        connected();
        menu(R.id.action_simple_filesystem);
        WLMFileSystemFragment browser = screen(WLMFileSystemFragment.class);
        ListView files = listIn(browser, R.id.lvFiles);
        // The first listing is the home folder with .. heading it and the hidden file left out.
        awaitNames(files, "..", "docs", "a.txt", "b.txt");
        // The first request asks for the home folder.
        assertTrue(companion.received.contains("filesystem gethomefolder"));

        // Show hidden adds .secret; here the folder comes before the files.
        click(browser.getView(), R.id.btnFileSystemShowHidden);
        assertEquals(Arrays.asList("..", "docs", ".secret", "a.txt", "b.txt"), names(files));
        // Sort by size puts b.txt, 3000 bytes, before the two one-byte files, while .. and the
        // folder stay on top.
        sortBy(browser, R.id.action_sort_by_size);
        assertEquals(Arrays.asList("..", "docs", "b.txt", ".secret", "a.txt"), names(files));
        // The search button shows the search field.
        click(browser.getView(), R.id.btnFileSystemSearch);
        // "A" keeps a.txt and .., so the search ignores case and never drops the parent entry
        // here.
        type(browser.getView(), R.id.etFileSystemSearch, "A");
        assertEquals(Arrays.asList("..", "a.txt"), names(files));
        // Pressing the search button again ends the search and brings back all five entries.
        click(browser.getView(), R.id.btnFileSystemSearch);
        assertEquals(5, names(files).size());
        // Show hidden and sort mode 1, by size, are stored in the device.
        SimpleDeviceModel saved = stored();
        assertTrue(saved.getFilesystem().isShowHiddenFilesEnabled());
        assertEquals(1, saved.getFilesystem().getSortBy());

        // Download progress and results are read from the posted notifications.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        String failed = activity.getString(R.string.download_failed);
        String finished = activity.getString(R.string.download_finished);
        // The public Downloads folder is where the file ends up; mkdirs makes sure it exists.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // a folder of that name there: the download fails and stays shown as failed
        new File(downloads, "a.txt").mkdir();
        // Both downloads start; a.txt fails because its target is a folder.
        clickItem(files, names(files).indexOf("a.txt"));
        clickItem(files, names(files).indexOf("b.txt"));
        // The finished text is awaited on the notification titled b.txt.
        await("download finished", () -> finished.equals(notice(notifications, "b.txt")));
        assertEquals(failed, notice(notifications, "a.txt"));
        // The companion got the download command with the full path of b.txt.
        assertTrue(companion.received.contains("filesystem download " + home.getPath() + "/b.txt"));
        // The downloaded file matches the home copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(home, "b.txt").toPath()), Files.readAllBytes(new File(downloads, "b.txt").toPath()));

        // Tapping the folder opens it and sends a changefolder with its full path.
        clickItem(files, names(files).indexOf("docs"));
        // The subfolder listing holds .. and its one file.
        awaitNames(files, "..", "inner.txt");
        // the listing comes after both downloads, which have let go of their cancel receiver
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(NotificationUtils.ACTION_CANCEL)).isEmpty());
        // .. goes up, sending the path of the folder with /.. appended.
        clickItem(files, names(files).indexOf(".."));
        awaitNames(files, "..", "docs", ".secret", "a.txt", "b.txt");
        // oneStepBack walks the visited folders back one at a time.
        assertTrue(browser.oneStepBack());
        awaitNames(files, "..", "inner.txt");
        assertTrue(browser.oneStepBack());
        awaitNames(files, "..", "docs", ".secret", "a.txt", "b.txt");
        // False once there is no earlier folder to go back to.
        assertFalse(browser.oneStepBack());
        // The companion sees the paths as built, ending in /.. when going up and /. when stepping
        // back, not normalised.
        assertEquals(Arrays.asList("filesystem gethomefolder", "filesystem changefolder " + home.getPath() + "/docs",
                "filesystem changefolder " + home.getPath() + "/docs/..", "filesystem changefolder " + home.getPath() + "/docs/.",
                "filesystem changefolder " + home.getPath() + "/."), commands("filesystem g", "filesystem c"));
    }

    @Test
    public void monitorTilesShowTheHostRefreshAndKeepTheirOrder() throws Exception {
        // Connected first, then switched to the monitor screen by menu.
        connected();
        menu(R.id.action_simple_monitor);
        WLMMonitorFragment monitor = screen(WLMMonitorFragment.class);
        DynamicGridView tiles = (DynamicGridView) monitor.getView().findViewById(R.id.gvSimpleRemoteMonitor);
        // More than two tiles means the first monitor reply has been shown.
        await("tiles", () -> tiles.getAdapter().getCount() > 2);
        // The info tile shows the host's OS type and release, read here from /proc, then the user
        // name; the test needs a host with /proc.
        String os = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/ostype"))).trim() + " "
                + new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/osrelease"))).trim();
        // The info tile's text is the OS line, a newline, then the user name.
        assertEquals(os + "\n" + System.getProperty("user.name"), tile(tiles, MonitorSettings.TYPE_INFO));
        // Stays 0 unless the MemTotal line is found.
        long memTotal = 0;
        for (String row : Files.readAllLines(Paths.get("/proc/meminfo")))
            if (row.startsWith("MemTotal:")) memTotal = Long.parseLong(row.split("\\s+")[1]) * 1024;
        // The RAM tile ends with the total formatted by the app's own helper with the same
        // arguments.
        assertTrue(tile(tiles, MonitorSettings.TYPE_RAM).endsWith("/" + Utils.humanReadableByteCountByByte(memTotal, true, 1)));
        // One monitor request so far.
        assertEquals(1, commands("monitor").size());

        // Five simulated seconds on the main looper set off the refresh that sends the second
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The refresh is awaited because its request goes out from a background thread.
        await("refresh", () -> commands("monitor").size() == 2);

        // The types of the first two tiles before the drag.
        int first = ((SystemInfoItem) tiles.getAdapter().getItem(0)).getType();
        int second = ((SystemInfoItem) tiles.getAdapter().getItem(1)).getType();
        // The long-click listener is called directly to enter edit mode on tile 0.
        tiles.getOnItemLongClickListener().onItemLongClick(tiles, null, 0, 0);
        // Dragging tile 0 onto tile 1 swaps them.
        drag(tiles, 0, 1);
        ArrayList<Integer> order = stored().getMonitor().getOrder();
        // The stored order starts with the two types swapped.
        assertEquals(Arrays.asList(second, first), order.subList(0, 2));
    }

    @Test
    public void settingsAreSavedAndUsed() throws Exception {
        // Connected first, then switched to the settings screen by menu.
        connected();
        menu(R.id.action_simple_settings);
        WLMSettingsFragment settings = screen(WLMSettingsFragment.class);
        View v = settings.getView();
        // The display name typed here is what the stored device reports afterwards.
        type(v, R.id.etSimpleDeviceSettingsDisplayName, "Living room");
        ((CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseInvertScroll)).setChecked(true);
        // Sensitivity 5 halves the cursor travel in the mouse checks at the end.
        type(v, R.id.etSimpleSettingsMouseSensitivity, "5");
        // The shortcut button opens a popup to add a defined or a custom command.
        click(v, R.id.btnSimpleDeviceSettingsSelectShortcuts);
        // Defined command opens a single chooser, whose row 2 is media stop.
        choosePopupItem(R.id.action_defined_command);
        // Row 2 of the single chooser adds media stop as a shortcut.
        clickItem(listIn(child(settings, WLMShortcutSingleChooserDialogFragment.class), R.id.lvSimpleDeviceShortcutChooser), 2);
        click(v, R.id.btnSimpleDeviceSettingsSelectShortcuts);
        // Custom command opens the icon picker; icon 0 starts the new custom row.
        choosePopupItem(R.id.action_cumstom_command);
        // Picking icon 0 adds the custom row with that icon.
        clickItem((AdapterView<?>) child(settings, IconPickerDialogFragment.class).getView().findViewById(R.id.gvIcons), 0);
        // Each chosen shortcut has a row in this container, one per shortcut.
        ViewGroup rows = (ViewGroup) v.findViewById(R.id.fragment_simplesettings_ll_commands);
        assertEquals(2, rows.getChildCount());
        View custom = rows.getChildAt(1);
        // The new custom row starts with the id command 0.
        assertEquals("command 0", text(custom, R.id.etSimpleDeviceSettingsCustomShortcutID));
        // The id is renamed to command 7, the code the grid later sends.
        type(custom, R.id.etSimpleDeviceSettingsCustomShortcutID, "command 7");
        // Tapping the row's icon reopens the icon picker for that row; icon 1 replaces the icon.
        click(custom, R.id.ivSimpleDeviceSettingsCustomShortcutIcon);
        clickItem((AdapterView<?>) child(settings, IconPickerDialogFragment.class).getView().findViewById(R.id.gvIcons), 1);

        // Leaving for the control screen is enough to have every setting stored.
        menu(R.id.action_simple_control);
        WLMControlFragment control = screen(WLMControlFragment.class);
        SimpleDeviceModel saved = stored();
        // All checks read the stored device, not the settings views.
        assertEquals("Living room", saved.getDisplayName());
        // Invert scroll turns the scroll sign round in the mouse check below.
        assertTrue(saved.getMouse().isInvertScroll());
        assertEquals(5f, saved.getMouse().getSensitivity(), 0f);
        assertEquals("media stop", saved.getShortcutsNew().get(0).getCode());
        // the first shortcut of a device without any takes the first slot
        assertEquals("0,0 1,0", saved.getShortcutsNew().get(0).getPosx() + "," + saved.getShortcutsNew().get(0).getPosy()
                + " " + saved.getShortcutsNew().get(1).getPosx() + "," + saved.getShortcutsNew().get(1).getPosy());
        // The stored image is the icon resource at index 1 encoded to Base64 the same way the app
        // encodes it.
        assertEquals(Utils.getBase64String(BitmapFactory.decodeResource(activity.getResources(), IconManager.getIconResourceIds()[1])),
                button(saved.getShortcutsNew(), "command 7").getImg());

        // The custom button sends the id typed into its row.
        tapButton(control, "command 7");
        expect("command 7");
        menu(R.id.action_simple_mouse);
        View mouse = screen(WLMMouseFragment.class).getView();
        View scroll = mouse.findViewById(R.id.llTouchpadScrollArea);
        // With invert scroll on, the same downward move that gave +1 with the settings as saved
        // now sends -1.
        touch(scroll, MotionEvent.ACTION_DOWN, 0, 10, 100);
        touch(scroll, MotionEvent.ACTION_MOVE, 50, 10, 120);
        // Awaited because commands arrive from the sending thread.
        expect("mouse scroll -1");
        View pad = mouse.findViewById(R.id.llTouchpadArea);
        // With sensitivity 5 the finger path that gave -20 -10 earlier now gives -10 -5.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 50, 110, 105);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 120, 110);
        // Half of the earlier distance in both axes.
        expect("mouse move -10 -5");
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        // Builds the activity through create, start, resume and visible, after the test's own
        // storage setup.
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        // Idles once so the first screen's posted work runs.
        idle();
    }

    private static void idle() {
        // Runs the tasks now due on the main looper; posted work does not run by itself here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of idling plus a 10 ms sleep, about 15 seconds, for network, Bluetooth
        // and download threads.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The message names what was awaited when the wait runs out.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    private Fragment shown() {
        // Does not idle, so callers that need a committed transaction go through screen() or idle
        // first.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T screen(Class<T> type) throws InterruptedException {
        // Waits for both the type and the view, since a fragment can sit in the container before
        // its view exists.
        await(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    private void menu(int id) {
        // Clicks the activity's options menu item through its shadow, then idles so the screen
        // change is committed.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private static ListView listIn(Fragment fragment, int id) {
        // Searches only the fragment's own view.
        return (ListView) fragment.getView().findViewById(id);
    }

    private static void clickItem(AdapterView<?> list, int index) {
        // Builds a fresh row from the adapter, so the index need not be on screen, unlike a
        // laid-out child.
        View row = list.getAdapter().getView(index, null, list);
        // Passes the adapter's id for the index, as a real tap would.
        list.performItemClick(row, index, list.getAdapter().getItemId(index));
        idle();
    }

    private static void click(View root, int id) {
        // Idles after the click so posted work and fragment changes take effect.
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * setText fires the field's text watchers as typing does, which the file search relies on.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private ListView deviceRows() throws InterruptedException {
        // Waits for the device list screen and then for its rows, which load asynchronously.
        ListView rows = listIn(screen(DeviceListFragment.class), R.id.llDeviceList2);
        // Waits until at least one row is there, since the list fills after the screen shows.
        await("device rows", () -> rows.getAdapter().getCount() > 0);
        return rows;
    }

    /** Opens a row's options menu and picks an item of it. */
    private void deviceOptions(ListView rows, int index, int itemId) {
        // A row built by the adapter for that index carries the options icon whose click opens the
        // popup.
        rows.getAdapter().getView(index, null, rows).findViewById(R.id.ivDeviceListOptions).performClick();
        idle();
        // The popup opened by the icon is the latest one, which choosePopupItem reads.
        choosePopupItem(itemId);
    }

    private static void choosePopupItem(int itemId) {
        // The latest popup window is the one the previous click opened.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list may sit inside containers, so findList searches the content depth-first for the
        // first ListView.
        ListView items = findList(content);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Fires the list's item click by position alone; the loop stops at the first item
                // with the wanted id.
                items.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached only when no item has the id, so a missing menu entry fails with that id.
        fail("no menu item " + itemId);
    }

    private static ListView findList(View view) {
        // Depth-first: a ListView is returned at once, otherwise children are searched in order,
        // and null means none was found.
        if (view instanceof ListView) return (ListView) view;
        // Only ViewGroups have children to search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A dialog (or other child) of a screen, once its view is there. */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda hand the found fragment out.
        Fragment[] found = new Fragment[1];
        // The last matching child with a view wins, once the poll ends.
        await(type.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            // True once a child of the wanted type with a view is found.
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void expect(String command) throws InterruptedException {
        // Waits instead of checking once, since commands arrive from the app's sending thread.
        await(command, () -> companion.received.contains(command));
    }

    /** The commands received that start with one of the prefixes, in order. */
    private List<String> commands(String... prefixes) {
        // Keeps the order of arrival; a command matching two prefixes would be added twice.
        List<String> found = new ArrayList<>();
        for (String command : companion.received)
            for (String prefix : prefixes)
                if (command.startsWith(prefix)) found.add(command);
        return found;
    }

    /** Taps the saved device in the list (LAN, passcode right) and waits for the control screen. */
    private WLMControlFragment connected() throws Exception {
        // The LAN device with the right passcode, so the tap connects and init is recorded.
        storeDevice("1234");
        start();
        // Row 0 of the device list is the one stored device.
        clickItem(deviceRows(), 0);
        expect("init");
        return screen(WLMControlFragment.class);
    }

    /** Ticks the rows of the first-start chooser and saves. */
    private static void chooseShortcuts(WLMControlFragment control, int... rows) throws InterruptedException {
        // The chooser shows as a child of the control screen for a device without shortcuts.
        WLMShortcutChooserDialogFragment chooser = child(control, WLMShortcutChooserDialogFragment.class);
        // Each listed row is clicked once, ticking it; with no rows the chooser is saved as it is.
        for (int row : rows) clickItem(listIn(chooser, R.id.lvSimpleDeviceShortcutChooser), row);
        // The chooser's button saves the ticked rows as shortcuts.
        click(chooser.getView(), R.id.btnSimpleDeviceShortcutChooser);
    }

    private static void tapButton(RemoteControlFragment control, String code) {
        // Finds the cell by its command code, not by position, so it still works after the order
        // changes.
        AdapterView<?> grid = (AdapterView<?>) control.getView().findViewById(R.id.gvAdvancedRemote);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Compares each adapter item's code with the wanted one.
            if (code.equals(((CommandButtonModel) grid.getAdapter().getItem(i)).getCode())) {
                clickItem(grid, i);
                return;
            }
        }
        // Reached only when no cell has the code.
        fail("no button " + code);
    }

    /**
     * Looks a button up by code in a stored list, failing with the code when it is absent.
     */
    private static CommandButtonModel button(List<CommandButtonModel> buttons, String code) {
        for (CommandButtonModel button : buttons)
            if (code.equals(button.getCode())) return button;
        // An AssertionError fails the test like a failed assert.
        throw new AssertionError("no button " + code);
    }

    /** Wires the new RFCOMM socket to the stand-in and sends a grid command over it. */
    private void sendOverBluetooth(String code) throws Exception {
        // Waits for the control screen, whose grid holds the button to tap.
        WLMControlFragment control = screen(WLMControlFragment.class);
        // The app opens its RFCOMM socket in the background, so it is awaited before wiring.
        await("RFCOMM socket", () -> BluetoothManager.mmSocket != null);
        ShadowBluetoothSocket socket = shadowOf(BluetoothManager.mmSocket);
        // What the app writes to the socket goes to the companion, and the companion's replies go
        // to the socket's input.
        companion.serveStream(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // The tap sends the code over the wired socket.
        tapButton(control, code);
        expect(code);
    }

    /** Drags the cell at one position of a grid in edit mode onto another, as a finger does. */
    private static void drag(DynamicGridView grid, int from, int to) {
        // A 100 ms pause lets the grid settle in edit mode before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
        // DOWN at the centre of the first cell; getX and getY are relative to the grid, which its
        // own onTouchEvent expects.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.getX() + a.getWidth() / 2f, a.getY() + a.getHeight() / 2f, 0));
        // MOVE to the centre of the second cell, 50 ms later.
        grid.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f, 0));
        // UP at the same centre ends the drag.
        grid.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f, 0));
        idle();
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Event times come from the caller and decide tap versus move: DOWN at 0 and UP at 50 ms
        // at one spot read as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        idle();
    }

    /** Two fingers on the view, at (100, 100) and (200, 100). */
    private static void twoFingers(View view, int action, long time) {
        // Two pointers with ids 0 and 1, at (100,100) and (200,100).
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Sets each finger's id and position, 100 pixels apart on one row.
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = 100 + 100 * i;
            at[i].y = 100;
        }
        // The action passed in already carries the pointer index for POINTER_DOWN and POINTER_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /** A key of the on-screen keyboard by its label. */
    private static View key(View root, String label) {
        // The first button whose text equals the label wins, so keys that share a label resolve to
        // the first found.
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches children in order and returns the first match.
                View found = key(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> names(ListView files) {
        List<String> names = new ArrayList<>();
        // Reads the names from the adapter's items, so rows that are not laid out count too.
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            names.add(((FileSystemItemModel) files.getAdapter().getItem(i)).getName());
        return names;
    }

    /** Waits for a listing with these names, in any order. */
    private static void awaitNames(ListView files, String... expected) throws InterruptedException {
        // Compared as sets, so neither order nor repeated names are checked.
        await(Arrays.toString(expected), () -> new HashSet<>(names(files)).equals(new HashSet<>(Arrays.asList(expected))));
    }

    private static void sortBy(FileSystemFragment browser, int itemId) {
        // The sort button opens a popup whose item sets the sort mode.
        click(browser.getView(), R.id.btnFileSystemSort);
        choosePopupItem(itemId);
    }

    /** The text of the download notification with this title. */
    private static String notice(ShadowNotificationManager notifications, String title) {
        // Matches on the notification title.
        for (Notification n : notifications.getAllNotifications())
            if (title.equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))) return String.valueOf(n.extras.get(Notification.EXTRA_TEXT));
        // Null while no notification has that title.
        return null;
    }

    private static String tile(AdapterView<?> tiles, int type) {
        // Scans all tiles for the first of the wanted type.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            SystemInfoItem item = (SystemInfoItem) tiles.getAdapter().getItem(i);
            if (item.getType() == type) return item.getText();
        }
        // Fails with the type when no tile has it.
        throw new AssertionError("no tile " + type);
    }

    private AddSimpleDeviceFragment openAddForm() throws InterruptedException {
        start();
        menu(R.id.action_add_device);
        // Category row 0 opens the Universal device form.
        clickItem(listIn(screen(DeviceCategoriesFragment.class), R.id.lvDeviceCategories), 0);
        return screen(AddSimpleDeviceFragment.class);
    }

    private static String describe(SimpleDeviceModel device) {
        SimpleDeviceModel.SimpleDeviceConnection connection = device.getConnection();
        // Name, address, port and passcode in one string for a single comparison.
        return device.getDisplayName() + " " + connection.getIp() + ":" + connection.getPort() + " " + connection.getPasscode();
    }

    private SimpleDeviceModel storeDevice(String passcode) {
        // A Universal device created in code, as if added before the app starts.
        SimpleDeviceModel device = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        device.setDisplayName("Desk");
        // Connection type 0 is the LAN route, pointed at the companion's local port.
        device.getConnection().setType(0);
        device.getConnection().setIp("127.0.0.1");
        device.getConnection().setPort(port);
        device.getConnection().setPasscode(passcode);
        // Saved through the application context, since start() may not have run yet.
        DeviceManager.saveSimpleDevice(RuntimeEnvironment.getApplication(), device);
        return device;
    }

    /** The only stored Universal device, read from storage. */
    private SimpleDeviceModel stored() {
        // All simple-device preferences, keyed per device.
        Map<String, ?> all = AppManager.getSimpleDevicePreferences(RuntimeEnvironment.getApplication()).getAll();
        // Fails on zero or several devices, so every caller expects exactly one.
        assertEquals(1, all.size());
        // Each preference value is the device's JSON.
        return new Gson().fromJson((String) all.values().iterator().next(), SimpleDeviceModel.class);
    }
}
