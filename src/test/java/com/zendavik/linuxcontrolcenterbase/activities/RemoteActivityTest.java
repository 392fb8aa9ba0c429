/*
 * Drives RemoteActivity under Robolectric. Each test first stores devices through DeviceManager,
 * then calls start(), then moves between screens by the options menu, list taps, dialog buttons or
 * FragmentManagerPro calls. After each move it checks which fragment fills R.id.container. The
 * helpers share the activity field and idle the main looper after every step, because committed
 * transactions and posted callbacks run only when the looper is drained. The device screens are
 * pointed at a loopback port found free in setUp, so menu navigation is tested against hosts that
 * cannot be reached.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.AddKodiDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddLinuxDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddSimpleDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddWakeDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.DeviceCategoriesFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.DeviceListFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiMovieLibraryFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiRemoteFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiRemoteKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteControlFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteFutureTasksFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteMouseFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteSettingsFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteSpyFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteTerminalFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.SystemMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.TelevisionFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.VendorListFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMControlFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFutureTasksFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMouseFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMSettingsFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.AboutDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ChangelogDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.HelpDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.UpgradeDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowPdfDocument;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The app shell: device list, add-device screen, upgrade, About, Help and the options menu, from RemoteActivity. */
@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

    /**
     * The application context; tests write devices and preferences through it before the activity
     * starts, so the activity reads them at creation.
     */
    private Context context;
    /**
     * Set by start(); every helper that uses it needs start() to have been called first, and a
     * second start() replaces it.
     */
    private RemoteActivity activity;
    /** A loopback port where nothing listens: every connection of the device screens fails. */
    private int closedPort;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; try-with-resources closes the socket before any
        // test runs, so nothing is left listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows runs the first fragment transaction.
        activity = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far; without it committed fragment
        // transactions and posted results stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // Idles first so that a transaction committed by the previous step has already swapped the
        // fragment; the result is null if the container is empty.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks an item of the options menu as shown for the current screen. */
    private void menu(int itemId) {
        // PopupMenu is used only to get a Menu object that the activity can inflate into, like the
        // real options menu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Create runs before prepare, as the framework does, because prepare shows or hides items
        // for the current screen.
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        // Fails when the current screen hides the item, so a test cannot reach a screen through an
        // entry the user would not see; an item missing from the menu gives a NullPointerException
        // here.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** Taps the row of a list screen at the given position, as the list itself hands it over. */
    private static void tapRow(ListView list, int position) {
        // The row view comes straight from the adapter, because an unlaid-out ListView has no
        // child views; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The device list once its fetch tasks (background threads) have listed the given number of rows. */
    private ListView deviceRows(int count) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.llDeviceList2);
        // Polls at most 500 times with 10 ms sleeps, about 5 s, idling each time so results posted
        // from the background fetches reach the adapter.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails on a timeout and also when more rows than expected were listed.
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private void visitMenu(int[] items, Class[] screens) {
        // items[i] and screens[i] are paired, so both arrays must have the same length and order.
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            // Compares exact classes, so a subclass of the expected fragment would fail, unlike
            // instanceof.
            assertEquals(screens[i], screen().getClass());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void deviceListShowsStoredDevicesOfEveryKind() throws Exception {
        Device linux = new Device(context);
        linux.setDisplayName("linux-box");
        DeviceManager.saveDevice(context, linux);
        SimpleDeviceModel simple = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        simple.setDisplayName("windows-box");
        DeviceManager.saveSimpleDevice(context, simple);
        KodiDevice kodi = new KodiDevice();
        kodi.setName("kodi-box");
        DeviceManager.saveKodiDevice(context, kodi);
        TelevisionModel tv = new TelevisionModel();
        tv.setName("tv-box");
        DeviceManager.saveTelevisionDevice(context, tv);
        // One device of each of the five kinds is stored before the start, so the list must load
        // all of them from storage.
        DeviceManager.saveWakeDevice(context, new WakeDeviceModel("nas-box", "01:23:45:67:89:ab"));

        // An intent without EXTRA_START_SCREEN gives the default first screen, which the next line
        // expects to be the device list.
        start(new Intent());
        assertTrue(screen() instanceof DeviceListFragment);
        ListView list = deviceRows(5);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter for the same reason as in tapRow, and its name
            // label is read.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tvDeviceListName)).getText().toString());
        }
        // A set comparison ignores row order; duplicates would collapse, but deviceRows has
        // already required exactly five rows.
        assertEquals(new HashSet<>(Arrays.asList("linux-box", "windows-box", "kodi-box", "tv-box", "nas-box")), names);

        activity.onBackPressed();
        // The device list is the first screen here, so back ends the activity instead of popping a
        // fragment.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addDeviceScreenOpensTheFormOfEachKind() {
        start(new Intent().putExtra(RemoteActivity.EXTRA_START_SCREEN, RemoteActivity.START_SCREEN_ADD_DEVICE));
        assertTrue(screen() instanceof DeviceCategoriesFragment);

        ListView list = (ListView) activity.findViewById(R.id.lvDeviceCategories);
        // Form classes are listed by row position, 0 to 4, and must follow the order of the
        // category list.
        Class[] forms = {AddSimpleDeviceFragment.class, AddLinuxDeviceFragment.class, AddKodiDeviceFragment.class,
                VendorListFragment.class, AddWakeDeviceFragment.class};
        for (int i = 0; i < forms.length; i++) {
            tapRow(list, i);
            assertEquals(forms[i], screen().getClass());
            // Back must return to the categories screen, so each form has to be opened on the back
            // stack.
            activity.onBackPressed();
            assertTrue(screen() instanceof DeviceCategoriesFragment);
        }

        // the add-device screen is the first one here, so leaving it leaves the app
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeVersionLimitOffersUpgradeAndStaysUnpaid() {
        // One Linux device is stored before the start, and the premium flag is never set in this
        // test.
        DeviceManager.saveDevice(context, new Device(context));
        start(new Intent());
        menu(R.id.action_add_device);
        // Kept because the upgrade dialog is added to this fragment's child fragment manager, not
        // the activity's.
        Fragment categories = screen();

        tapRow((ListView) activity.findViewById(R.id.lvDeviceCategories), 0);
        // Row 0, which opens AddSimpleDeviceFragment in the previous test, leaves the categories
        // screen in place here and shows the upgrade dialog.
        assertTrue(screen() instanceof DeviceCategoriesFragment);
        // The dialog is looked up by its canonical class name, the tag it is added under.
        DialogFragment upgrade = (DialogFragment) categories.getChildFragmentManager()
                .findFragmentByTag(UpgradeDialogFragment.class.getCanonicalName());
        assertNotNull(upgrade);

        upgrade.getDialog().findViewById(R.id.btnUpgradeUpgrade).performClick();
        idle();
        // No purchase can complete in the test, so the button must end with the "purchase not
        // completed" toast and premium still off.
        assertEquals(context.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.isPremiumVersion(context));
    }

    @Test
    public void aboutShowsChangelogAndStartsFeedbackMail() {
        start(new Intent());
        menu(R.id.action_about);
        // Unlike the upgrade dialog, the About dialog is tagged with its simple class name.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AboutDialogFragment.class.getSimpleName());

        about.getDialog().findViewById(R.id.btnAboutChangelog).performClick();
        idle();
        // The changelog opens as a child of the About dialog, so it is looked up in that dialog's
        // child fragment manager.
        assertNotNull(about.getChildFragmentManager().findFragmentByTag(ChangelogDialogFragment.class.getCanonicalName()));

        about.getDialog().findViewById(R.id.btnAboutFeedback).performClick();
        // getNextStartedActivity returns the oldest start not yet read; here it is a chooser that
        // wraps the mail intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Scheme plus scheme-specific part rebuilds the mailto target, so the recipient is checked
        // without depending on Uri.toString.
        assertEquals("mailto:feedback@mail.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void storeBannerOpensTheStoreOrItsWebPageAndIsHiddenForPremium() {
        String details = "details?id=com.zendavik.orcgenocide";
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + details));
        // The store intent and the web intent share the same details path, one under the market
        // scheme and one under a web address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + details));
        ShadowPackageManager apps = shadowOf(context.getPackageManager());
        // At first only a browser resolves the web address, and nothing resolves the market
        // scheme.
        apps.addResolveInfoForIntent(web, app("browser"));
        // a start that no installed app takes throws, as on a phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start(new Intent());
        View banner = activity.findViewById(R.id.rlAdvertising);

        banner.performClick();
        // With the store scheme unresolved, the click must end by starting the web address.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Once an app claims the market intent, the same click must open the store address
        // instead.
        apps.addResolveInfoForIntent(store, app("store"));
        banner.performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // premium, as a paid purchase leaves it (set by the tests alone)
        AppManager.getSharedPreferences(context).edit().putBoolean("support_version", true).commit();
        // A new activity replaces the field, and the banner is checked on that one.
        start(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.rlAdvertising).getVisibility());
    }

    /**
     * A minimal ResolveInfo with package and activity name, enough for the shadow package manager
     * to report the intent as handled.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        return app;
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpExportsItsPdfAndSharesIt() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Home_Remote_Control_FAQ.pdf");
        // Deleting first ensures that the file read later was written by this run.
        pdf.delete();
        start(new Intent());
        menu(R.id.action_help);
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HelpDialogFragment.class.getSimpleName());

        help.getDialog().findViewById(R.id.btnHelpExportPdf).performClick();
        // the finished pages' canvases are freed once, whenever the collector runs
        System.gc();
        // Gives that collector-driven cleanup 200 ms before the file is read; if the file is
        // missing, readAllBytes throws NoSuchFileException.
        Thread.sleep(200);
        // Decoded as US-ASCII because the PDF header and dictionary keys are ASCII; other bytes do
        // not affect the search.
        String written = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        // one page per help topic
        assertTrue(written.startsWith("%PDF") && written.contains("/Count 8>>"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share must carry a file Uri for the exported PDF itself, with the PDF MIME type.
        assertEquals(Uri.fromFile(pdf), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("application/pdf", share.getType());
        // Removes the export so it does not stay in the emulated external storage for later tests.
        pdf.delete();
    }

    @Test
    public void menuReachesEveryLinuxScreenWhileTheHostIsDown() {
        Device linux = new Device(context);
        linux.getConnection().setIp("127.0.0.1");
        linux.getConnection().setPort(closedPort);
        // The Linux device points at the closed loopback port, so the screens open while every
        // connection fails.
        DeviceManager.saveDevice(context, linux);
        start(new Intent());
        // what a successful connect from the list does
        DeviceManager.saveAdvancedDeviceId(context, linux.getId());
        // Opens the control screen directly, without the connect that the list would run.
        FragmentManagerPro.startLinuxRemoteControlFragment(activity);
        assertTrue(screen() instanceof LinuxRemoteControlFragment);

        // The list ends with the control entry, so the walk also checks the way back to the
        // starting screen.
        visitMenu(new int[]{R.id.action_linux_mouse, R.id.action_linux_keyboard, R.id.action_linux_filesystem,
                        R.id.action_linux_monitor, R.id.action_linux_future_tasks, R.id.action_linux_terminal,
                        R.id.action_linux_desktop, R.id.action_linux_settings, R.id.action_linux_control},
                new Class[]{LinuxRemoteMouseFragment.class, LinuxRemoteKeyboardFragment.class, LinuxRemoteFileSystemFragment.class,
                        LinuxRemoteMonitorFragment.class, LinuxRemoteFutureTasksFragment.class, LinuxRemoteTerminalFragment.class,
                        LinuxRemoteSpyFragment.class, LinuxRemoteSettingsFragment.class, LinuxRemoteControlFragment.class});
    }

    @Test
    public void menuReachesEveryUniversalScreenWhileTheServerIsDown() {
        SimpleDeviceModel simple = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        simple.getConnection().setIp("127.0.0.1");
        simple.getConnection().setPort(closedPort);
        DeviceManager.saveSimpleDevice(context, simple);
        start(new Intent());
        // Marks the Universal device as current, which the WLM screens need, before opening its
        // control screen.
        DeviceManager.saveSimpleDeviceId(context, simple.getId());
        FragmentManagerPro.startSimpleRemoteControlFragment(activity);
        assertTrue(screen() instanceof WLMControlFragment);

        visitMenu(new int[]{R.id.action_simple_mouse, R.id.action_simple_keyboard, R.id.action_simple_filesystem,
                        R.id.action_simple_monitor, R.id.action_simple_future_tasks, R.id.action_simple_settings,
                        R.id.action_simple_control},
                new Class[]{WLMMouseFragment.class, WLMKeyboardFragment.class, WLMFileSystemFragment.class,
                        WLMMonitorFragment.class, WLMFutureTasksFragment.class, WLMSettingsFragment.class,
                        WLMControlFragment.class});
    }

    @Test
    public void futureTaskScreensOpenWithoutACurrentDevice() {
        start(new Intent());
        // No device id was saved, so these screens must open with no current device.
        FragmentManagerPro.startSimpleFutureTaskFragment(activity);
        assertTrue(screen() instanceof WLMFutureTasksFragment);
        FragmentManagerPro.startAdvancedFutureTaskFragment(activity);
        assertTrue(screen() instanceof LinuxRemoteFutureTasksFragment);
    }

    @Test
    public void menuReachesEveryKodiScreenWhileKodiIsDown() {
        KodiDevice kodi = new KodiDevice();
        kodi.getConnection().setIp("127.0.0.1");
        kodi.getConnection().setPort(closedPort);
        DeviceManager.saveKodiDevice(context, kodi);
        start(new Intent());
        // As with the other kinds, the Kodi device is marked current before its remote opens.
        DeviceManager.saveKodiDeviceId(context, kodi.getId());
        FragmentManagerPro.startKodiRemoteControlFragment(activity);
        assertTrue(screen() instanceof KodiRemoteFragment);

        visitMenu(new int[]{R.id.action_kodi_keyboard, R.id.action_kodi_monitor, R.id.action_kodi_movies, R.id.action_kodi_control},
                new Class[]{KodiRemoteKeyboardFragment.class, KodiMonitorFragment.class, KodiMovieLibraryFragment.class, KodiRemoteFragment.class});
    }

    @Test
    public void televisionRowOpensItsRemoteAndTheMenuLeadsOn() throws Exception {
        // A TelevisionModel with default fields is enough; only its row and screens are used.
        DeviceManager.saveTelevisionDevice(context, new TelevisionModel());
        start(new Intent());
        // The only row is tapped once the background fetch has listed it.
        tapRow(deviceRows(1), 0);
        assertTrue(screen() instanceof TelevisionFragment);

        // On the TV screen the menu offers network info, add device and the device list, and the
        // last entry must lead back to the list.
        visitMenu(new int[]{R.id.action_network_info, R.id.action_add_device, R.id.action_device_list},
                new Class[]{SystemMonitorFragment.class, DeviceCategoriesFragment.class, DeviceListFragment.class});
    }
}
