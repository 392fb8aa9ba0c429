/*
 * Drives RemoteActivity under Robolectric against a KodiStandIn on a free loopback port, then
 * reads the server's recorded calls and state fields to check what the app sent. Helpers reach
 * whichever fragment sits in R.id.container, fill form fields, open the first device row's popup
 * menu and wait. waitFor idles the main looper about every 20 ms for up to 10 s, so results posted
 * back from network threads are handled. A new KodiStandIn is created before each test and closed
 * after it; one test closes it early to get a refused port and later starts another on the same
 * port.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.cell;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.clickPopupItem;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.clickRow;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.idle;
import static com.zendavik.linuxcontrolcenterbase.fragments.ScreenSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.MovieDetailActivity;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ColorPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.KodiDeviceConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.KodiStandIn;

/**
 * The Kodi jobs from the app's start, against the Kodi stand-in on 127.0.0.1: add/edit/list/
 * connect/delete/export/import a device, the remote buttons and their edit mode, the monitor, text
 * input and the movie library with its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KodiDevicesTest {

    private KodiStandIn kodi;
    private RemoteActivity activity;

    @Before
    public void startKodi() throws Exception {
        // Port 0 lets the server pick a free port, which tests read with getPort.
        kodi = new KodiStandIn(0, "kodi", "secret");
    }

    @After
    public void stopKodi() {
        kodi.close();
    }

    @Test
    public void addEditListConnectDeleteExportImport() throws Exception {
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        idle();
        clickRow(current().getView().findViewById(R.id.lvDeviceCategories), 2); // XBMC/Kodi
        fill(R.id.etAddKodiDeviceName, "Living room");
        fill(R.id.etAddKodiDeviceIp, "127.0.0.1");
        fill(R.id.etAddKodiDevicePort, String.valueOf(kodi.getPort()));
        fill(R.id.etAddKodiDeviceUser, "kodi");
        fill(R.id.etAddKodiDevicePassword, "secret");
        // After connecting from the form the server has seen one Input.Left call. The count
        // reaches 3 after the edit-connect and the row tap below, one more per connection.
        connectFromForm();
        assertEquals(1, kodi.calls("Input.Left").size());
        KodiDevice saved = DeviceManager.getCurrentKodiDevice(activity);
        assertEquals("Living room", saved.getName());
        assertEquals(kodi.getPort(), saved.getConnection().getPort());

        showDeviceList(1);
        rowMenu(R.id.action_edit);
        assertEquals("secret", text(R.id.etAddKodiDevicePassword));
        fill(R.id.etAddKodiDeviceName, "Den");
        connectFromForm();
        // Editing replaces the stored entry rather than adding one: there is still a single
        // preference entry, found under the original id.
        assertEquals(1, AppManager.getKodiDevicePreferences(activity).getAll().size());
        assertEquals("Den", DeviceManager.getKodiDeviceById(activity, saved.getId()).getName());

        showDeviceList(1);
        // Building the row view from the adapter reads the shown name without waiting for layout.
        View row = deviceRows().getAdapter().getView(0, null, deviceRows());
        assertEquals("Den", ((TextView) row.findViewById(R.id.tvDeviceListName)).getText().toString());
        clickRow(deviceRows(), 0);
        waitFor(() -> current() instanceof KodiRemoteFragment);
        assertEquals(3, kodi.calls("Input.Left").size());

        showDeviceList(1);
        rowMenu(R.id.action_export);
        // Export starts a share intent whose EXTRA_STREAM Uri carries a file path, which is read
        // back below with FileInputStream.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri exported = share.getParcelableExtra(Intent.EXTRA_STREAM);
        rowMenu(R.id.action_delete);
        // With the device deleted, the import below has to recreate it from the exported data.
        assertEquals(0, deviceRows().getCount());
        assertTrue(AppManager.getKodiDevicePreferences(activity).getAll().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        idle();
        current().getView().findViewById(R.id.btnDeviceListImport).performClick();
        clickPopupItem(R.id.action_import_kodi);
        // Import opens a document picker for a result. The test answers with a content Uri that
        // the shadow ContentResolver serves from the exported file.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // a document provider answers the picker with a content Uri
        Uri picked = Uri.parse("content://documents/kodi.json");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(exported.getPath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The imported device keeps the exported id, name, port and password.
        KodiDevice imported = DeviceManager.getKodiDeviceById(activity, saved.getId());
        assertEquals("Den", imported.getName());
        assertEquals(kodi.getPort(), imported.getConnection().getPort());
        assertEquals("secret", imported.getConnection().getPassword());
    }

    @Test
    public void closedPortOffersEditAndRetryAndWrongCredentialsShowTheError() throws Exception {
        int port = kodi.getPort();
        // Closing the server first makes the saved port refuse connections.
        kodi.close();
        saveDevice(port);
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        showDeviceList(1);
        clickRow(deviceRows(), 0);
        failDialog().findViewById(R.id.btnConnectionFailEdit).performClick();
        idle();
        // Edit on the fail dialog opens the form filled from the saved device.
        assertTrue(current() instanceof AddKodiDeviceFragment);
        assertEquals(String.valueOf(port), text(R.id.etAddKodiDevicePort));

        // Back returns to the device list, where tapping the row fails again.
        activity.onBackPressed();
        idle();
        clickRow(deviceRows(), 0);
        // The retry button is taken from the dialog before the new server starts on the same port,
        // so only the second attempt can succeed.
        View retry = failDialog().findViewById(R.id.btnConnectionFailRetry);
        kodi = new KodiStandIn(port, "kodi", "secret");
        retry.performClick();
        waitFor(() -> current() instanceof KodiRemoteFragment);

        showDeviceList(1);
        rowMenu(R.id.action_edit);
        fill(R.id.etAddKodiDevicePassword, "wrong");
        // Clicked directly rather than through connectFromForm, because the remote screen never
        // opens here.
        current().getView().findViewById(R.id.btnAddKodiDeviceConnect).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.error_connection_fail), ShadowToast.getTextOfLatestToast());
        // The server rejected exactly one request for its credentials, and the saved password is
        // unchanged, so a failed connect leaves the stored device as it was.
        assertEquals(1, kodi.unauthorizedRequests);
        assertTrue(current() instanceof AddKodiDeviceFragment);
        assertEquals("secret", DeviceManager.getCurrentKodiDevice(activity).getConnection().getPassword());
    }

    @Test
    public void remoteButtonsReachTheActivePlayerAndEditModeIsSaved() throws Exception {
        // A playing movie with speed 1 gives the server an active player. The wait below makes
        // sure the remote knows it is player 1 before any Player call is sent.
        kodi.playingMovieId = 2;
        kodi.speed = 1;
        KodiRemoteFragment remote = openRemote();
        waitFor(() -> remote.activePlayer == 1);
        // Calls made before the taps, polling included, are skipped by counting from here.
        int polls = kodi.calls.size();
        for (int i = 0; i < remote.adapter.getCount(); i++) clickRow(remote.gv, i);
        // Waits for 18 new calls, one per button, and then compares them in grid order.
        waitFor(() -> kodi.calls.size() == polls + 18);
        List<String> sent = new ArrayList<>();
        for (KodiStandIn.Call call : kodi.calls.subList(polls, kodi.calls.size())) sent.add(call.method + " " + call.params);
        String player = "{\"playerid\":1";
        assertEquals(Arrays.asList("System.Reboot null", "System.Suspend null", "System.Shutdown null",
                "Application.SetMute {\"mute\":\"toggle\"}", "Input.Up null", "Input.Home null",
                "Input.Left null", "Input.Select null", "Input.Right null",
                "Input.Info null", "Input.Down null", "Input.Back null",
                "Player.GoTo " + player + ",\"to\":\"previous\"}", "Player.PlayPause " + player + "}", "Player.GoTo " + player + ",\"to\":\"next\"}",
                "Player.SetSpeed " + player + ",\"speed\":\"decrement\"}", "Player.Stop " + player + "}", "Player.SetSpeed " + player + ",\"speed\":\"increment\"}"), sent);
        assertTrue(kodi.muted);
        // Mute was toggled on and Stop cleared the playing movie.
        assertEquals(0, kodi.playingMovieId);

        // Long-press Reboot, drag it onto Suspend's cell, tap it again, give it the navigation colour.
        String navigationColour = ((CommandButtonModel) remote.adapter.getItem(4)).getBackground();
        // The long press on cell 0 starts the drag. Move and up on cell 1 drop it there, and down
        // and up on cell 1 select it again for colouring.
        remote.gv.getOnItemLongClickListener().onItemLongClick(remote.gv, cell(remote.gv, 0), 0, 0);
        touch(remote.gv, MotionEvent.ACTION_MOVE, 1);
        touch(remote.gv, MotionEvent.ACTION_UP, 1);
        touch(remote.gv, MotionEvent.ACTION_DOWN, 1);
        touch(remote.gv, MotionEvent.ACTION_UP, 1);
        remote.getView().findViewById(R.id.btnRemoteControlBackgroundColor).performClick();
        idle();
        ColorPickerDialogFragment colours = (ColorPickerDialogFragment) remote.getChildFragmentManager()
                .findFragmentByTag(ColorPickerDialogFragment.class.toString());
        // The test expects colour 1 of the picker to be the navigation colour.
        clickRow(colours.getView().findViewById(R.id.gvColorPickerColors), 1);
        remote.getView().findViewById(R.id.btnRemoteControlEditFinish).performClick();
        CommandButtonModel first = null, second = null;
        // Reads back the saved buttons by grid position, row 0 columns 0 and 1.
        for (CommandButtonModel button : DeviceManager.getCurrentKodiDevice(activity).getShortcuts()) {
            if (button.getPosy() == 0 && button.getPosx() == 0) first = button;
            if (button.getPosy() == 0 && button.getPosx() == 1) second = button;
        }
        assertEquals("System.Suspend", first.getCode());
        assertEquals("System.Reboot", second.getCode());
        assertEquals(navigationColour, second.getBackground());
    }

    @Test
    public void monitorTilesFillFromInfoLabelsRefreshAndKeepTheirOrder() throws Exception {
        openRemote();
        shadowOf(activity).clickMenuItem(R.id.action_kodi_monitor);
        idle();
        KodiMonitorFragment monitor = (KodiMonitorFragment) current();
        waitFor(() -> monitor.adapter.getCount() == 5);
        // One XBMC.GetInfoLabels request asks for ten labels in this exact order.
        assertEquals("{\"labels\":[\"System.CpuUsage\",\"System.FPS\",\"System.FriendlyName\",\"Network.IPAddress\","
                        + "\"System.Memory(total)\",\"System.Memory(used)\",\"System.ScreenHeight\",\"System.ScreenWidth\","
                        + "\"System.KernelVersion\",\"System.BuildVersion\"]}",
                kodi.calls("XBMC.GetInfoLabels").get(0).params.toString());
        // Tiles combine labels, for example used and total memory as 512MB/2048MB, and FPS with
        // width by height as 60.00 FPS and 1920x1080.
        assertEquals(Arrays.asList("Kodi stand-in 17.6 Git:20171114-a9a7a20\n" + kodi.infoLabels.get("System.KernelVersion"),
                "CPU0: 3% CPU1: 5%", "512MB/2048MB", "60.00 FPS\n1920x1080", "127.0.0.1"), tiles(monitor));

        kodi.infoLabels.put("System.Memory(used)", "1024MB");
        // One second of looper time lets the refresh timer fire, and tile 2 must then show
        // 1024MB/2048MB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> tiles(monitor).get(2).equals("1024MB/2048MB"));

        // Drags tile 1 onto tile 0, and the saved order must then begin 1, 0, 2, 9, 6.
        monitor.gv.getOnItemLongClickListener().onItemLongClick(monitor.gv, cell(monitor.gv, 1), 1, 1);
        touch(monitor.gv, MotionEvent.ACTION_MOVE, 0);
        touch(monitor.gv, MotionEvent.ACTION_UP, 0);
        assertEquals(Arrays.asList(1, 0, 2, 9, 6), DeviceManager.getCurrentKodiDevice(activity).getMonitor().getOrder().subList(0, 5));
    }

    @Test
    public void typedTextReachesKodi() throws Exception {
        openRemote();
        shadowOf(activity).clickMenuItem(R.id.action_kodi_keyboard);
        idle();
        fill(R.id.etKodiFragment, "Am\u00e9lie");
        current().getView().findViewById(R.id.btnKodiFragment).performClick();
        // the JSON-RPC body is UTF-8: an accented letter arrives as typed
        waitFor(() -> "Am\u00e9lie".equals(kodi.inputText));
        // The text is sent with done false.
        assertEquals("{\"text\":\"Am\u00e9lie\",\"done\":false}", kodi.calls("Input.SendText").get(0).params.toString());
    }

    @Test
    public void volumeStripSetsKodisVolume() throws Exception {
        KodiRemoteFragment remote = openRemote();
        SeekBar strip = remote.getView().findViewById(R.id.fragment_remotecontrol_sb_regulator);
        assertEquals(View.VISIBLE, remote.llRegulators.getVisibility());
        // the user's finger lifts at 40 % of the strip
        float x = strip.getPaddingLeft() + 0.4f * (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events use down time, event time and meta state 0, and each one is recycled
            // after dispatch.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, strip.getHeight() / 2f, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
        // 40 % of the strip must arrive as volume 40.
        waitFor(() -> kodi.volume == 40);
        assertEquals("{\"volume\":40}", kodi.calls("Application.SetVolume").get(0).params.toString());
    }

    @Test
    public void movieLibraryShowsPostersAndTheDetailPlaysTheMovie() throws Exception {
        openRemote();
        shadowOf(activity).clickMenuItem(R.id.action_kodi_movies);
        idle();
        AbsListView grid = current().getView().findViewById(R.id.gvMovieLibrary);
        // Waits until all three movie cells are laid out.
        waitFor(() -> grid.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        List<ImageView> posters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View movieCell = grid.getChildAt(i);
            titles.add(((TextView) movieCell.findViewById(R.id.tvMovieTitle)).getText().toString());
            posters.add(movieCell.findViewById(R.id.ivMoviePoster));
        }
        assertEquals(Arrays.asList("Amelie", "The Big Lebowski", "Metropolis"), titles);
        draw(activity); // Ion starts loading an ImageView's picture when it is first drawn
        // Posters must show a picture with the 20 by 30 proportion.
        waitFor(() -> posters.stream().allMatch(poster -> loaded(poster, 20, 30)));
        // Every movie's thumbnail was requested from the server.
        for (KodiStandIn.Movie movie : kodi.movies) assertTrue(kodi.imageRequests.contains(movie.thumbnail));

        clickRow(grid, 2);
        // Tapping the third movie starts MovieDetailActivity, which is built from the intent the
        // tap started.
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("A city of the future is split between planners and workers.",
                ((TextView) detail.findViewById(R.id.tvMovieDetailPlot)).getText().toString());
        draw(detail);
        // The fanart is expected in 32 by 18 proportion and the cover in 20 by 30.
        waitFor(() -> loaded(detail.findViewById(R.id.ivMovieDetailFanart), 32, 18)
                && loaded(detail.findViewById(R.id.ivMovieDetailCover), 20, 30));
        detail.findViewById(R.id.btnMovieDetailPlay).performClick();
        // Play starts the third movie, id 3, on the server.
        waitFor(() -> kodi.playingMovieId == 3);
    }

    private void saveDevice(int port) {
        KodiDevice device = new KodiDevice();
        device.setName("Kodi");
        device.getConnection().setIp("127.0.0.1");
        device.getConnection().setPort(port);
        device.getConnection().setUser("kodi");
        device.getConnection().setPassword("secret");
        // Saved with the application context before any activity exists.
        DeviceManager.saveKodiDevice(RuntimeEnvironment.getApplication(), device);
    }

    /** Starts the app with a saved device and connects to it from the device list. */
    private KodiRemoteFragment openRemote() throws Exception {
        saveDevice(kodi.getPort());
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        showDeviceList(1);
        clickRow(deviceRows(), 0);
        waitFor(() -> current() instanceof KodiRemoteFragment);
        return (KodiRemoteFragment) current();
    }

    private void connectFromForm() throws Exception {
        current().getView().findViewById(R.id.btnAddKodiDeviceConnect).performClick();
        waitFor(() -> current() instanceof KodiRemoteFragment);
    }

    private void showDeviceList(int rows) throws Exception {
        // The menu is only used when the list is not already shown, and the wait then covers a
        // list that fills later.
        if (!(current() instanceof DeviceListFragment)) shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows().getCount() == rows);
    }

    private void rowMenu(int itemId) {
        // The tests keep a single device, so row 0's options popup is always the one opened.
        deviceRows().getAdapter().getView(0, null, deviceRows()).findViewById(R.id.ivDeviceListOptions).performClick();
        clickPopupItem(itemId);
    }

    /** The view of the connection-fail dialog of the device list, once it shows. */
    private View failDialog() throws Exception {
        String tag = KodiDeviceConnectionFailDialogFragment.class.getCanonicalName();
        Fragment list = current();
        waitFor(() -> list.getChildFragmentManager().findFragmentByTag(tag) != null);
        // The dialog is a child of the list fragment, found by its canonical class name.
        return list.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private void fill(int id, String value) {
        ((EditText) current().getView().findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    private ListView deviceRows() {
        return current().getView().findViewById(R.id.llDeviceList2);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> tiles(KodiMonitorFragment monitor) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < monitor.adapter.getCount(); i++) {
            // Tile views are built from the adapter, so the text can be read without layout.
            View tile = monitor.adapter.getView(i, null, monitor.gv);
            texts.add(((TextView) tile.findViewById(R.id.tvMontiroValue)).getText().toString());
        }
        return texts;
    }

    private static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Drawing the whole decor view into a bitmap of its size makes every ImageView draw once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Whether the image view shows a picture of the stand-in's size (its error or empty state has none). */
    private static boolean loaded(ImageView image, int width, int height) {
        Drawable drawable = image.getDrawable();
        // The cross-multiplication compares proportions without division, so 40 by 60 matches 20
        // by 30 because 40 × 30 = 60 × 20. The width check rules out a 0 by 0 drawable, which
        // would also satisfy the equation.
        return drawable != null && drawable.getIntrinsicWidth() * height == drawable.getIntrinsicHeight() * width
                && drawable.getIntrinsicWidth() > 0;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check and after every 20 ms sleep. The deadline is 10 s after the
        // call, and passing it fails with "timed out".
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
