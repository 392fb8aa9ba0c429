/*
 * Drives RemoteActivity under Robolectric. Helpers store a device, start the activity, tap the
 * device row, open screens from the menu and build tasks through AddFutureTaskDialogFragment.
 * await moves the main looper's clock forward in step with real time, so timers posted there fire
 * while SSH and companion traffic run on real sockets. Linux tasks touch files named tmp plus a, b
 * or c, which are checked on disk. The universal task's commands are checked in CompanionStandIn's
 * received list. tearDown kills the SSH session, closes the companion and removes every file with
 * the tmp prefix.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.AddFutureTaskDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ChooseSimpleShortcutDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FutureTaskManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.CompanionStandIn;

/**
 * Scheduled commands, from the app's start: a task is put together in the future-task screen of a
 * connected device, listed, and when its alarm fires (Robolectric's AlarmManager: the scheduled
 * PendingIntent is sent) FutureTaskReceiver runs its commands on the SSH host or the companion
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FutureTasksTest {

    /**
     * Per-run prefix. Shortcuts a, b and c append their letter, and tearDown's rm matches them all
     * with tmp*.
     */
    private final String tmp = "/tmp/lcc-tasks10-" + System.nanoTime();
    private Context context;
    private RemoteActivity activity;
    private CompanionStandIn companion;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DeviceManager.clearAdvancedDevice();
        DeviceManager.clearSimpleDevice();
        // Its passcode matches the one the universal test stores on its device. The server only
        // listens once start is called in that test, but close runs after every test.
        companion = new CompanionStandIn("1234", new File("/tmp"));
    }

    @After
    public void tearDown() throws Exception {
        SSHManager.killSession();
        companion.close();
        new ProcessBuilder("sh", "-c", "rm -f " + tmp + "*").start().waitFor();
    }

    @Test
    public void linuxTasksAreListedInTimeOrderAndEachAlarmRunsAllItsCommandsOnTheHost() throws Exception {
        Device device = connectLinuxDevice();
        // a task that falls due in a moment: listed now, gone once its time has passed
        FutureTaskManager.addFutureTask(context, device.getId(), new FutureTaskModel(new ArrayList<>(Arrays.asList(device.getShortcuts().get(0).getId())), System.currentTimeMillis() + 2000));
        FutureTasksFragment screen = open(R.id.action_linux_future_tasks, LinuxRemoteFutureTasksFragment.class);
        // The task that falls due in 2 s is listed at first.
        assertEquals(1, rows(screen).size());
        // Each await pass advances the clock by 100 ms, so after about 2 s the due task's refresh
        // runs and the list shows no rows.
        await("due task leaves the list", () -> rows(screen).size() == 0);

        // Shortcuts a and b two days ahead, then c one day ahead. Because they are added out of
        // time order, the assertion below checks sorting rather than insertion order.
        addTask(screen, 2, 0, 1);
        addTask(screen, 1, 2);
        List<FutureTaskModel> rows = rows(screen);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).getTime() < rows.get(1).getTime());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // After the due task has left the list, exactly two alarms are scheduled, one for each
        // task added through the dialog.
        assertEquals(2, alarms.size());

        // Sending each alarm's PendingIntent delivers it as the alarm would, and files a, b and c
        // all appearing shows that every command of both tasks ran.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) alarm.operation.send();
        for (String name : new String[]{"a", "b", "c"}) await(tmp + name, () -> new File(tmp + name).exists());
    }

    @Test
    public void aScreenLeftBeforeItsTaskFallsDueIsNotRefreshed() throws Exception {
        Device device = connectLinuxDevice();
        FutureTaskManager.addFutureTask(context, device.getId(), new FutureTaskModel(new ArrayList<>(Arrays.asList(device.getShortcuts().get(0).getId())), System.currentTimeMillis() + 2000));
        // Keeps the tasks screen's list view so it can be checked after the screen has been
        // replaced.
        ListView left = list(open(R.id.action_linux_future_tasks, LinuxRemoteFutureTasksFragment.class), R.id.lvCronjobs);
        open(R.id.action_linux_mouse, LinuxRemoteMouseFragment.class);
        // Three seconds of looper time go past the task's 2 s due time, so its pending refresh
        // would run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the due task's refresh does not run on the left screen's destroyed view
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void aTaskWithoutCommandsOrInThePastIsRefused() throws Exception {
        connectLinuxDevice();
        FutureTasksFragment screen = open(R.id.action_linux_future_tasks, LinuxRemoteFutureTasksFragment.class);
        click(screen.getView(), R.id.btnFutureTaskAdd);
        AddFutureTaskDialogFragment add = child(screen, AddFutureTaskDialogFragment.class);
        // The shortcut chooser opens by itself with the dialog. Dismissing it leaves the task
        // without commands.
        child(add, ChooseSimpleShortcutDialogFragment.class).dismiss();
        click(add.getView(), R.id.btnAction);
        assertEquals(context.getString(R.string.error_no_task), ShadowToast.getTextOfLatestToast());

        click(add.getView(), R.id.btnAddCronjobSelectShortcut);
        clickItem(list(child(add, ChooseSimpleShortcutDialogFragment.class), R.id.gvChooseSimpleShortcut), 0);
        // Yesterday, with one shortcut picked, so only the time check can refuse the task.
        setDay(add, -1);
        click(add.getView(), R.id.btnAction);
        assertEquals(context.getString(R.string.error_no_past_time), ShadowToast.getTextOfLatestToast());
        // Neither refused task scheduled an alarm or added a row.
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(0, rows(screen).size());
    }

    @Test
    public void universalTaskRunsAllItsCommandsOnTheCompanion() throws Exception {
        SimpleDeviceModel device = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        device.getConnection().setType(0);
        device.getConnection().setIp("127.0.0.1");
        // start(0) makes the companion listen on a free port and returns it, and the device stores
        // that port.
        device.getConnection().setPort(companion.start(0));
        device.getConnection().setPasscode("1234");
        DeviceManager.saveSimpleDevice(context, device);

        start();
        // The companion records init once the app has connected to it.
        await("init", () -> companion.received.contains("init"));
        Fragment control = screen(WLMControlFragment.class);
        Fragment firstChooser = child(control, WLMShortcutChooserDialogFragment.class);
        ListView offered = (ListView) firstChooser.getView().findViewById(R.id.lvSimpleDeviceShortcutChooser);
        // Picks the first two offered shortcuts and confirms. The task below then uses positions 0
        // and 1 and expects media play and media pause to arrive.
        clickItem(offered, 0);
        clickItem(offered, 1);
        click(firstChooser.getView(), R.id.btnSimpleDeviceShortcutChooser);
        FutureTasksFragment screen = open(R.id.action_simple_future_tasks, WLMFutureTasksFragment.class);
        addTask(screen, 1, 0, 1);
        assertEquals(1, rows(screen).size());

        // Only one task exists, so the next scheduled alarm is its alarm.
        shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        await("both commands", () -> companion.received.containsAll(Arrays.asList("media play", "media pause")));
    }

    // ---------------------------------------------------------------- helpers

    /** Stores a device for the SSH host whose shortcuts touch files a, b and c, starts the app and connects. */
    private Device connectLinuxDevice() throws InterruptedException {
        Device device = new Device(context);
        device.getConnection().setIp("127.0.0.1");
        device.getConnection().setPort(2222);
        device.getConnection().setUser("lcctest");
        device.getConnection().setPassword("lcctest-password");
        ArrayList<CommandButtonModel> shortcuts = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"})
            shortcuts.add(new CommandButtonModel(shortcuts.size(), 0, Utils.getBase64String(context, R.drawable.iconcollection_flask), null, "touch " + tmp + name, name));
        device.setShortcuts(shortcuts);
        DeviceManager.saveDevice(context, device);
        start();
        // The device counts as connected once its control screen is shown.
        await("connected", () -> shown() instanceof LinuxRemoteControlFragment);
        return device;
    }

    /** Starts the app and taps the only device of the list. */
    private void start() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        // The device list may fill later, so the test waits until it shows exactly one row before
        // tapping it.
        await("device row", () -> shown() instanceof DeviceListFragment && list(shown(), R.id.llDeviceList2).getCount() == 1);
        clickItem(list(shown(), R.id.llDeviceList2), 0);
    }

    private <T extends Fragment> T open(int menuItem, Class<T> type) throws InterruptedException {
        // The menu item swaps the fragment in R.id.container, and screen waits until the new one
        // has a view.
        shadowOf(activity).clickMenuItem(menuItem);
        return screen(type);
    }

    /** Opens the add dialog, picks the shortcuts at these positions, a day daysAhead from today, and saves. */
    private void addTask(Fragment screen, int daysAhead, int... positions) throws InterruptedException {
        click(screen.getView(), R.id.btnFutureTaskAdd);
        AddFutureTaskDialogFragment add = child(screen, AddFutureTaskDialogFragment.class);
        for (int i = 0; i < positions.length; i++) {
            // The first chooser opens with the dialog. Each further shortcut needs the select
            // button, so positions {0, 1} use the automatic chooser and then one button press.
            if (i > 0) click(add.getView(), R.id.btnAddCronjobSelectShortcut);
            clickItem(list(child(add, ChooseSimpleShortcutDialogFragment.class), R.id.gvChooseSimpleShortcut), positions[i]);
        }
        setDay(add, daysAhead);
        click(add.getView(), R.id.btnAction);
    }

    /** Sets the dialog's date picker (which starts at 1970 here) to today plus daysAhead. */
    private static void setDay(Fragment add, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        ((DatePicker) add.getView().findViewById(R.id.dpAddCronjob)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The tasks the screen lists, top to bottom. */
    private static List<FutureTaskModel> rows(Fragment screen) {
        List<FutureTaskModel> rows = new ArrayList<>();
        ListView list = list(screen, R.id.lvCronjobs);
        // A hidden list counts as zero rows whatever its adapter still holds.
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((FutureTaskModel) list.getAdapter().getItem(i));
        return rows;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T screen(Class<T> type) throws InterruptedException {
        // A committed fragment may not have its view yet, so the test waits for both the type and
        // a non-null view.
        await(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        await(type.getSimpleName(), () -> {
            // Scans all child fragments and keeps the last one of the type that has a view.
            for (Fragment f : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static <T extends AdapterView<?>> T list(Fragment fragment, int id) {
        // Unchecked cast to the type the caller expects. A wrong id or type fails with
        // ClassCastException at the call site.
        return (T) fragment.getView().findViewById(id);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view. The idle afterwards runs the work the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (30 s at most). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 passes of 100 ms each. Sleeping lets the SSH and companion threads make
        // progress, and idleFor advances the paused looper clock by the same amount. If the
        // condition still fails, the message names what was awaited.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
