package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the Linux-remote screen tests: the app started at RemoteActivity, a device that
 * points at the OpenSSH server on 127.0.0.1:2222 (scripts/setup-hosts.sh), and helpers to act as
 * the user and to look at the host.
 */
public abstract class LinuxHostScreens extends ScreenSteps {

    static final String PASSWORD = "lcctest-password";
    static final String KEY_FILE = new File(".hosts/id_rsa").getAbsolutePath();
    static final String HOME = "/home/lcctest";

    Context context;
    RemoteActivity activity;
    /** A name unique to this test, for files under /tmp on the host. */
    final String tmp = "/tmp/lcc-linux4-" + System.nanoTime();

    @Before
    public void startApp() {
        DeviceManager.clearAdvancedDevice();
        SSHManager.killSession();
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    }

    @After
    public void stopApp() throws Exception {
        SSHManager.killSession();
        DeviceManager.clearAdvancedDevice();
        host("rm -rf " + tmp + "*");
    }

    /** A new, not yet stored device for the test host (password login). */
    Device newDevice() {
        Device device = new Device(context);
        Device.DeviceConnection connection = device.getConnection();
        connection.setIp("127.0.0.1");
        connection.setPort(2222);
        connection.setUser("lcctest");
        connection.setPassword(PASSWORD);
        return device;
    }

    /**
     * A stored device for the test host (password login) whose grid holds the given commands in
     * its first row, and no regulator.
     */
    Device saveDevice(String... commands) {
        Device device = newDevice();
        device.setDisplayName("test host");
        ArrayList<CommandButtonModel> shortcuts = new ArrayList<>();
        for (int x = 0; x < commands.length; x++) {
            shortcuts.add(new CommandButtonModel(x, 0, Utils.getBase64String(context, R.drawable.iconcollection_flask), null, commands[x], commands[x]));
        }
        device.setShortcuts(shortcuts);
        device.getRegulators(context).clear();
        DeviceManager.saveDevice(context, device);
        return device;
    }

    /** Taps the first device-list row and waits for the remote control of the connected device. */
    LinuxRemoteControlFragment connect() {
        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows() != null && deviceRows().getCount() == 1);
        clickRow(deviceRows(), 0);
        waitFor(() -> current() instanceof LinuxRemoteControlFragment);
        return (LinuxRemoteControlFragment) current();
    }

    /** Stores the device, connects through its device-list row and opens menuItem of the remote control. */
    void connectAndOpen(Device device, int menuItem) {
        DeviceManager.saveDevice(context, device);
        connect();
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        idle();
    }

    /** The device as stored now in the app's preferences. */
    Device stored(Device device) {
        return new Gson().fromJson(AppManager.getAdvancedDevicePreferences(context).getString(device.getId(), ""), Device.class);
    }

    Fragment current() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    ListView deviceRows() {
        return current() instanceof DeviceListFragment ? (ListView) current().getView().findViewById(R.id.llDeviceList2) : null;
    }

    View view(int id) {
        return current().getView().findViewById(id);
    }

    /** The dialog of that class the screen shows, once it is there. */
    <T extends Fragment> T dialog(Class<T> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : current().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (the SSH tasks run on real threads). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (30 s at most). */
    static void waitInRealTime(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs a shell command on this machine (the host) and returns its output. */
    static String host(String command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertTrue(process.waitFor(20, TimeUnit.SECONDS));
        return out;
    }

    /** Waits until the host file exists and returns its content. */
    static String hostFile(String path) throws Exception {
        File file = new File(path);
        waitFor(file::exists);
        Thread.sleep(200);
        return new String(Files.readAllBytes(file.toPath())).trim();
    }

    /** Runs a shell command on this machine (the SSH host), as the test's user (root); it must succeed. */
    static void sh(String command) throws Exception {
        assertEquals(0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }
}
