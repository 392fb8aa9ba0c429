package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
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
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the Linux-remote screen tests: the app started at RemoteActivity, a device that
 * points at the OpenSSH server on 127.0.0.1:2222 (scripts/setup-hosts.sh), and helpers to act as
 * the user and to look at the host.
 */
public abstract class LinuxHostScreens {

    static final String PASSWORD = "lcctest-password";
    static final String KEY_FILE = new File(".hosts/id_rsa").getAbsolutePath();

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

    /**
     * A stored device for the test host (password login) whose grid holds the given commands in
     * its first row, and no regulator.
     */
    Device saveDevice(String... commands) {
        Device device = new Device(context);
        device.setDisplayName("test host");
        Device.DeviceConnection connection = device.getConnection();
        connection.setIp("127.0.0.1");
        connection.setPort(2222);
        connection.setUser("lcctest");
        connection.setPassword(PASSWORD);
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    static void clickRow(AbsListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Picks an item of the popup menu shown last (a support-library PopupMenu). */
    static void clickPopupItem(int itemId) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                idle();
                return;
            }
        }
        fail("no popup item " + itemId);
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
}
