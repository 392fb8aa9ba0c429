package com.zendavik.linuxcontrolcenterbase.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WidgetShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.CompanionStandIn;
import stubs.MyIpDnsServer;

/**
 * The shortcut and monitor home-screen widgets, each placed twice (a Linux device on the SSH host,
 * a Universal device on the companion stand-in) and configured through its configure activity, as
 * the home screen starts it. Robolectric's widget manager plays the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetsTest {

    /**
     * A unique prefix per run built from nanoTime; each file is the prefix plus a name, and
     * tearDown removes every file that starts with it.
     */
    private final String tmp = "/tmp/lcc-tasks10-" + System.nanoTime();
    private Context context;
    private ShadowAppWidgetManager home;
    private CompanionStandIn companion;
    private MyIpDnsServer resolver;
    private Device linux;
    private SimpleDeviceModel universal;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(context));
        // a fresh view per update, inside a widget host view, as collection views need
        home.setAlwaysRecreateViewsDuringUpdate(true);
        // Resets DeviceManager's advanced and simple current device before the test stores its own
        // devices.
        DeviceManager.clearAdvancedDevice();
        DeviceManager.clearSimpleDevice();
        // Passcode "1234" matches what the Universal device sends in setPasscode below.
        companion = new CompanionStandIn("1234", new File("/tmp"));
        // Port 0 picks a free port; the Linux device's external IP command queries this server
        // through dig.
        resolver = new MyIpDnsServer(0);

        linux = new Device(context);
        linux.setDisplayName("host");
        linux.getConnection().setIp("127.0.0.1");
        linux.getConnection().setPort(2222);
        linux.getConnection().setUser("lcctest");
        linux.getConnection().setPassword("lcctest-password");
        // The CPU command prints the tmp "cpu" file, which the tests write, so the shown CPU value
        // is under the test's control.
        linux.getMonitor().setCpuCommand("cat " + tmp + "cpu");
        linux.getMonitor().setExternalIpCommand("dig +short myip.opendns.com @127.0.0.1 -p " + resolver.getPort());
        ArrayList<CommandButtonModel> shortcuts = new ArrayList<>();
        // Shortcuts a, b and c at positions 0, 1 and 2; running one creates the file of the same
        // name, so each run can be seen on disk.
        for (String name : new String[]{"a", "b", "c"}) shortcuts.add(button(shortcuts.size(), "touch " + tmp + name));
        linux.setShortcuts(shortcuts);
        DeviceManager.saveDevice(context, linux);

        universal = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        universal.setDisplayName("desk");
        universal.getConnection().setType(0);
        universal.getConnection().setIp("127.0.0.1");
        // start(0) returns the port the companion listens on, and that port is stored in the
        // device.
        universal.getConnection().setPort(companion.start(0));
        universal.getConnection().setPasscode("1234");
        universal.getShortcutsNew().add(button(0, "media play"));
        // The Universal device gets two shortcuts, "media play" at 0 and "media pause" at 1.
        universal.getShortcutsNew().add(button(1, "media pause"));
        DeviceManager.saveSimpleDevice(context, universal);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the SSH session, stops both servers and removes the tmp files through a shell so
        // the * glob is expanded.
        SSHManager.killSession();
        companion.close();
        resolver.close();
        new ProcessBuilder("sh", "-c", "rm -f " + tmp + "*").start().waitFor();
    }

    @Test
    public void twoShortcutWidgetsShowTheChosenShortcutsAndRunThemOnTheirOwnDevice() throws Exception {
        int linuxWidget = home.createWidget(RemoteRemoteWidgetProvider.class, R.layout.appwidget_provider_remote_layout);
        int universalWidget = home.createWidget(RemoteRemoteWidgetProvider.class, R.layout.appwidget_provider_remote_layout);
        // The Linux widget ticks shortcuts 0 and 2 (a and c); the Universal widget, configured
        // with the other device type, ticks only 1 ("media pause").
        configure(RemoteAppWidgetConfigureActivity.class, linuxWidget, 0, 0, 2);
        configure(RemoteAppWidgetConfigureActivity.class, universalWidget, 12, 1);

        // Each grid holds one cell per ticked shortcut: 2 for the Linux widget and 1 for the
        // Universal one.
        assertEquals(2, grid(linuxWidget, R.id.gvWidgetRemote).getAdapter().getCount());
        assertEquals(1, grid(universalWidget, R.id.gvWidgetRemote).getAdapter().getCount());
        // a command that is not one of the widget's cells is dropped
        context.sendBroadcast(new Intent(context, RemoteRemoteWidgetProvider.class).setAction(RemoteRemoteWidgetProvider.TOAST_ACTION)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, linuxWidget).putExtra(RemoteRemoteWidgetProvider.EXTRA_COMMAND, "touch " + tmp + "b"));
        // Cell 1 of the Linux widget is the second ticked shortcut, c; cell 0 of the Universal
        // widget is "media pause".
        tapCell(linuxWidget, 1);
        tapCell(universalWidget, 0);
        await("touch c on the host", () -> new File(tmp + "c").exists());
        await("media pause", () -> companion.received.contains("media pause"));
        // b, sent only by the dropped broadcast, and the unticked "media play" must not have run.
        assertTrue(!new File(tmp + "b").exists() && !companion.received.contains("media play"));
    }

    @Test
    public void twoMonitorWidgetsFillTheirRowsFromTheirDeviceAndRefresh() throws Exception {
        // The CPU file exists before configuring, so the first monitor update already reads 37.
        Files.write(new File(tmp + "cpu").toPath(), "37".getBytes());
        int linuxWidget = home.createWidget(MonitorAppWidgetProvider.class, R.layout.appwidget_provider_monitor_layout);
        int universalWidget = home.createWidget(MonitorAppWidgetProvider.class, R.layout.appwidget_provider_monitor_layout);
        configure(MonitorAppWidgetConfigureActivity.class, linuxWidget, 0);
        configure(MonitorAppWidgetConfigureActivity.class, universalWidget, 12);
        // each widget's click template carries its own widget id
        for (int widget : new int[]{linuxWidget, universalWidget})
            assertEquals(widget, shadowOf((PendingIntent) grid(widget, R.id.gvWidgetMonitor).getTag()).getSavedIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Labels come from the same resources as the widget rows, joined with ": " as rows() does.
        String cpu = context.getString(R.string.monitor_cpu) + ": ";
        String system = context.getString(R.string.monitor_info) + ": ";
        await("host CPU row", () -> rows(linuxWidget).contains(cpu + "37%"));
        // The Universal system row ends with this JVM's user.name, and the Linux one with the SSH
        // user lcctest.
        await("companion system row", () -> rows(universalWidget).stream().anyMatch(r -> r.startsWith(system) && r.endsWith("\n" + System.getProperty("user.name"))));
        assertTrue(rows(linuxWidget).stream().anyMatch(r -> r.startsWith(system) && r.endsWith("\nlcctest")));

        Files.write(new File(tmp + "cpu").toPath(), "64".getBytes());
        // Counts the getinfo requests so far, so that the refresh can be shown by a rise in the
        // count.
        long asked = companion.received.stream().filter("monitor getinfo"::equals).count();
        // Moves the main looper's clock forward 20 s, so delayed refresh work posted by the
        // widgets comes due and runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await("host CPU row refreshed", () -> rows(linuxWidget).contains(cpu + "64%"));
        await("companion asked again", () -> companion.received.stream().filter("monitor getinfo"::equals).count() > asked);
    }

    // ---------------------------------------------------------------- helpers

    private CommandButtonModel button(int x, String code) {
        return new CommandButtonModel(x, 0, Utils.getBase64String(context, R.drawable.iconcollection_flask), null, code, code);
    }

    /**
     * Starts the configure activity as the home screen does for a new widget, taps the device of
     * that type and, for a shortcut widget, ticks the shortcuts at these positions and saves.
     */
    private void configure(Class<? extends AppCompatActivity> type, int widgetId, int deviceType, int... shortcuts) throws InterruptedException {
        // The widget id extra is the only input, as when the home screen starts the configure
        // activity.
        Activity activity = Robolectric.buildActivity(type, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        Fragment devices = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.widget_container);
        ListView rows = (ListView) devices.getView().findViewById(R.id.lvWidgetDevices);
        // Both stored devices must be listed before a row can be chosen.
        await("device rows", () -> rows.getAdapter().getCount() == 2);
        // Row 0 when its type matches, otherwise row 1; this relies on there being exactly two
        // rows.
        int row = ((EntryModel) rows.getAdapter().getItem(0)).getType() == deviceType ? 0 : 1;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
        if (shortcuts.length > 0) {
            // The shortcut chooser is a child of the devices fragment and is found by its
            // canonical class name tag.
            View chooser = ((Fragment) devices.getChildFragmentManager().findFragmentByTag(WidgetShortcutChooserDialogFragment.class.getCanonicalName())).getView();
            GridView cells = (GridView) chooser.findViewById(R.id.gwWidgetShortcuts);
            // Clicks cells freshly built by the adapter, once per position, to tick those
            // shortcuts.
            for (int position : shortcuts) cells.getAdapter().getView(position, null, cells).performClick();
            chooser.findViewById(R.id.btnWidgetShortcutChooser).performClick();
            idle();
        }
        // RESULT_OK shows the activity finished configuring this widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The widget's collection view as the home screen shows it. */
    private AdapterView<?> grid(int widgetId, int id) {
        return (AdapterView<?>) home.getViewFor(widgetId).findViewById(id);
    }

    /**
     * A tap on a cell of a shortcut widget, as a home screen handles it: the cells of the widget's
     * RemoteViewsService (applied as collection items, so their fill-in intents count) are laid out
     * in the widget's grid and the tapped one is clicked, which sends the grid's template with the
     * cell's fill-in intent.
     */
    private void tapCell(int widgetId, int position) {
        GridView grid = (GridView) grid(widgetId, R.id.gvWidgetRemote);
        // The real adapter holds the service intent, which carries the widget's id to
        // StackWidgetService.
        Intent service = ((RemoteViewsAdapter) grid.getAdapter()).getRemoteViewsServiceIntent();
        // Creates the service and asks it for the factory that serves this widget's cells.
        RemoteViewsService.RemoteViewsFactory cells = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(service);
        cells.onCreate();
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return cells.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convert, ViewGroup parent) {
                RemoteViews cell = cells.getViewAt(i);
                cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return cell.apply(parent.getContext(), parent);
            }
        });
        // An explicit 1000 by 1000 measure and layout make the grid create its child views;
        // without them getChildAt returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // The child index matches the position because the 1000 px grid lays out every cell.
        grid.getChildAt(position).findViewById(R.id.btnWidgetCommand).performClick();
        idle();
    }

    /** The monitor widget's rows, "label: value". */
    private List<String> rows(int widgetId) {
        AdapterView<?> grid = grid(widgetId, R.id.gvWidgetMonitor);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, since the widget's grid is never laid out
            // here.
            View row = grid.getAdapter().getView(i, null, (ViewGroup) grid);
            rows.add(((TextView) row.findViewById(R.id.tvMonitorWidgetType)).getText() + ": " + ((TextView) row.findViewById(R.id.tvMonitorWidgetValue)).getText());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the widgets' tasks run on real threads; 30 s at most). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks before each idle, so a condition that already holds returns at once; 300 rounds
        // of 100 ms give the 30 s limit.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        // The message names the awaited effect, so a timeout shows which one never happened.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
