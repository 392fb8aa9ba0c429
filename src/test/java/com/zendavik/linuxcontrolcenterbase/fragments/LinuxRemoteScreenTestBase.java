package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the Linux screen tests: a device for the OpenSSH server on 127.0.0.1:2222
 * (scripts/setup-hosts.sh), the app started at RemoteActivity, the device tapped in the list and a
 * screen opened from the options menu. The main looper's clock follows the real one while waiting.
 */
public abstract class LinuxRemoteScreenTestBase {

    static final String HOME = "/home/lcctest";

    Context context;
    RemoteActivity activity;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        DeviceManager.clearAdvancedDevice();
    }

    @After
    public void endSession() {
        SSHManager.killSession();
    }

    Device newDevice() {
        Device device = new Device(context);
        device.getConnection().setIp("127.0.0.1");
        device.getConnection().setPort(2222);
        device.getConnection().setUser("lcctest");
        device.getConnection().setPassword("lcctest-password");
        return device;
    }

    /** The device as stored now in the app's preferences. */
    Device stored(Device device) {
        return new Gson().fromJson(AppManager.getAdvancedDevicePreferences(context).getString(device.getId(), ""), Device.class);
    }

    /** Saves the device, starts the app, taps the device's row and opens menuItem once connected. */
    void connectAndOpen(Device device, int menuItem) throws InterruptedException {
        DeviceManager.saveDevice(context, device);
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.llDeviceList2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        waitFor(() -> FragmentManagerPro.isFragmentVisible(activity, LinuxRemoteControlFragment.class.getSimpleName()));
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void tapRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (30 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs a shell command on this machine (the SSH host), as the test's user (root). */
    static void sh(String command) throws Exception {
        assertEquals(0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }
}
