/*
 * Drives RemoteActivity under Robolectric the way a user would, with one TV saved in setUp before
 * the activity is built, so the device list already holds it. Tests reach each screen through menu
 * items, list rows and popup menus, then read back what DeviceManager and AppManager stored. The
 * vendor list and the device list fill from background work that posts to the main looper, so the
 * helpers idle that looper before each view lookup, and waitFor polls it until a condition holds.
 * Tests configured with ShadowConsumerIrManager can read the frequencies and patterns sent;
 * without that shadow, the IR service lookup returns null, as one test asserts.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ColorPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.RequestModelDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.apache.commons.io.IOUtils;
import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ShadowConsumerIrManager;

/**
 * The TV remote from the app's start: adding a TV from the IR code database, the IR check, sending
 * codes through the IR blaster (stand-in: ShadowConsumerIrManager), editing the remote, requesting
 * a missing model and exporting, deleting and importing a TV from the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class TelevisionRemoteTest {

    /** LG POWER (an NEC frame, carrier word 006D) and Sony MUTE (SIRC, 0067) in res/raw/otrta. */
    private static final String NEC_POWER = "0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015"
            + " 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040"
            + " 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015"
            + " 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0605 0156 0055"
            + " 0015 0E4B";
    /**
     * The send test taps the MUTE cell and expects exactly this frame to be recorded, checked word
     * by word through assertFrame.
     */
    private static final String SIRC_MUTE = "0000 0067 0000 000D 0060 0018 0018 0018 0018 0018 0030 0018 0018 0018"
            + " 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 042B";

    /**
     * Rebuilt for every test in setUp after the TV is saved, so its first screen already lists
     * that TV.
     */
    private RemoteActivity activity;
    /**
     * Kept so tests can change a button and save it again, and compare ids and codes with what
     * export and import produce.
     */
    private TelevisionModel storedTv;

    /** A TV stored before the app starts: POWER and MUTE side by side in the first row. */
    @Before
    public void setUp() {
        // Every button gets the same plain white icon, so only names, places and codes tell them
        // apart.
        String icon = Utils.getBase64String(Utils.getBitmapByColor("#ffffff"));
        storedTv = new TelevisionModel();
        storedTv.setName("Bedroom TV");
        // The send and edit tests rely on this order: grid cell 0 is POWER and cell 1 is MUTE,
        // both in row 0.
        storedTv.setButtons(new ArrayList<>(Arrays.asList(new CommandButtonModel(0, 0, icon, null, NEC_POWER, "POWER"),
                new CommandButtonModel(1, 0, icon, null, SIRC_MUTE, "MUTE"))));
        // Saved through the application context before the activity exists, so the activity's
        // first load finds it.
        DeviceManager.saveTelevisionDevice(RuntimeEnvironment.getApplication(), storedTv);
        // setup() takes the activity through create, start and resume to visible, so the first
        // fragment is in the container when a test begins.
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    }

    private ShadowConsumerIrManager irBlaster() {
        // Shadow.extract works only while ShadowConsumerIrManager is active through @Config, so
        // only those tests call this.
        return Shadow.extract(activity.getSystemService(Context.CONSUMER_IR_SERVICE));
    }

    private static void idle() {
        // Runs the tasks now due on the main looper; posted work does not run by itself here, so
        // helpers call this before reading views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 seconds, give background
        // threads time to post their results to the main looper.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition never became true within the rounds above.
        assertTrue(condition.call());
    }

    private Fragment screen() {
        // Idles first so a pending fragment transaction is committed before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id) {
        // Searches only the current screen's view, so an id from a screen that was left is not
        // found after navigation.
        return screen().getView().findViewById(id);
    }

    private static View row(AdapterView<?> list, int position) {
        idle();
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one: position 3 with first visible 0 is child 3. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // Passes the row view, its position and the adapter's id, as a real tap does, so listeners
        // that read any of them get real values.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The names a vendor or model list shows. */
    private static List<String> names(ListView list) {
        // Idles first so a change a search has queued has reached the adapter before the rows are
        // counted.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, which also covers rows that are not laid
            // out, unlike row().
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tvCompanyListName)).getText().toString());
        }
        return names;
    }

    /** Types into the search field of the options menu the current screen adds. */
    private void search(String query) {
        // Rebuilds the options menu on a new MenuBuilder so the current fragment adds its own
        // items, the search item among them.
        MenuBuilder menu = new MenuBuilder(activity);
        // setQuery below passes false for submit, so only the text-change callback fires, and that
        // is what filters the list.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
    }

    /** Opens the TV vendor list as a user does: Add device, then the Television row. */
    private VendorListFragment openVendorList() throws Exception {
        // The Add device menu item leads to the category list.
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        // Row 3 of the category list is the Television category.
        clickRow((ListView) view(R.id.lvDeviceCategories), 3);
        // The cast fails the test if the Television row opened any other screen.
        final VendorListFragment fragment = (VendorListFragment) screen();
        // Waits for the fragment's mAdapter field to be set, which is read directly because the
        // test shares the fragment's package; until then the vendor list has nothing to show.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.mAdapter != null;
            }
        });
        return fragment;
    }

    private static DialogFragment shownDialog(Fragment parent, String tag) {
        idle();
        // The tag is the name the dialog fragment was shown under.
        DialogFragment dialog = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
        // Returns the dialog only while it is showing, so a dismissed dialog that is still
        // attached counts as absent.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void addTelevisionFromTheCodeDatabase() throws Exception {
        VendorListFragment vendors = openVendorList();

        // first use: the raw database is copied with its progress and version 3 is stored
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The raw resource's size is the total the copy counts its progress against.
        byte[] raw = IOUtils.toByteArray(activity.getResources().openRawResource(R.raw.otrta));
        File copy = activity.getDatabasePath("otrta.sqldb");
        // getLatestDialog still returns the copy's progress dialog after it closed. Its progress
        // ends in kilobytes rounded up: a 2049-byte resource would end at (2049 + 1023) / 1024 =
        // 3.
        assertEquals((raw.length + 1023) / 1024, progress.getProgress());
        assertFalse(progress.isShowing());
        // Version 3 is stored after the copy, and the second visit at the end of this test relies
        // on it to skip copying.
        assertEquals(3, AppManager.getIRCodeDatabaseVersion(activity));
        assertTrue(copy.exists());
        // The shadowed IR service has an emitter, so the unsupported notice must not be showing.
        assertNull(shownDialog(vendors, FragmentIrUnsupported.class.getCanonicalName()));

        // TV vendors only (Generic, id 2, is hidden; Denon has no TV), and the search filters them
        ListView vendorList = view(R.id.lvVendorList);
        assertEquals(Arrays.asList("LG", "Philips", "Samsung", "Sony", "Toshiba"), names(vendorList));
        search("I");
        assertEquals(Arrays.asList("Philips", "Toshiba"), names(vendorList));
        // An empty query brings back all five vendors.
        search("");
        assertEquals(5, names(vendorList).size());

        // Position 2 of the unfiltered list is the third vendor, whose models the next screen
        // lists.
        clickRow(vendorList, 2);
        ListView modelList = view(R.id.lvModelList);
        assertEquals(Arrays.asList("LE32C450", "UE40H6200", "UE55KU6000"), names(modelList));
        // Lower-case "ue" matches the upper-case model names, again ignoring case.
        search("ue");
        assertEquals(Arrays.asList("UE40H6200", "UE55KU6000"), names(modelList));

        // a tap on a model builds its remote, stores it as the current TV and opens it
        clickRow(modelList, 0);
        // Tapping position 0 of the filtered list builds the remote for the first remaining model,
        // not the first of the unfiltered list, which the stored name confirms.
        assertTrue(screen() instanceof TelevisionFragment);
        TelevisionModel tv = DeviceManager.getCurrentTelevisionDevice(activity);
        assertEquals("Samsung UE40H6200", tv.getName());
        // The built remote holds 32 buttons and starts with POWER at column 2 of row 0.
        assertEquals(32, tv.getButtons().size());
        CommandButtonModel power = tv.getButtons().get(0);
        assertEquals("POWER", power.getName());
        assertEquals(2, power.getPosx());
        assertEquals(0, power.getPosy());
        // Opened read-only so the comparison leaves the copied database unchanged; POWER's code
        // must equal the data of the row the query selects.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT data FROM codes WHERE model_id=8 AND codetype_id=1", null),
                power.getCode());
        // Closed so the app's own later opens of the same file are not disturbed by the test's
        // handle.
        db.close();

        // the copy is made once: the next visit lists the vendors straight away
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        clickRow((ListView) view(R.id.lvDeviceCategories), 3);
        // Checks the latest dialog type, since a fresh copy would have created a new progress
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(5, names((ListView) view(R.id.lvVendorList)).size());
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void aSecondVendorListsItsOwnModels() throws Exception {
        // Visits one vendor's models first so the second visit can show the model list is rebuilt,
        // not left holding the first vendor's rows.
        openVendorList();
        clickRow((ListView) view(R.id.lvVendorList), 3); // Sony
        clickRow((ListView) view(R.id.lvModelList), 0);
        assertTrue(screen() instanceof TelevisionFragment);

        // back to the vendor list through the menu, then LG
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        // Row 3 of the category list is again the Television category, which opens the vendor list
        // a second time.
        clickRow((ListView) view(R.id.lvDeviceCategories), 3);
        clickRow((ListView) view(R.id.lvVendorList), 0);
        // The models of the vendor at position 0 replace those of the vendor visited first.
        assertEquals(Arrays.asList("32LB5610", "42LN5400", "55UH6150"), names((ListView) view(R.id.lvModelList)));
        // The action bar title is the select_vendor_model format string filled with the chosen
        // vendor's name.
        assertEquals(String.format(activity.getString(R.string.select_vendor_model), "LG"),
                activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void leavingDuringTheDatabaseCopyListsVendorsOnReturn() throws Exception {
        // The menu item opens the category list again, from which the copy is started without
        // waiting for it.
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        ListView categories = view(R.id.lvDeviceCategories);
        // Clicks without idling afterwards, so back is pressed before the vendor list's database
        // copy can finish.
        categories.performItemClick(row(categories, 3), 3, 3);
        activity.onBackPressed(); // the vendor list's view is gone before its copy ends
        // The copy goes on in the background and still stores version 3 although its screen is
        // gone.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppManager.getIRCodeDatabaseVersion(activity) == 3;
            }
        });
        // Lets any callback the finished copy posted run before the vendor list is reopened.
        idle();
        // Reopening lists all five vendors, so the copy that finished without its screen left a
        // usable database.
        assertEquals(5, names(openVendorList().getView().<ListView>findViewById(R.id.lvVendorList)).size());
    }

    @Test
    public void withoutIrServiceTheUnsupportedNoticeShows() throws Exception {
        // no shadow: like a phone without IR hardware, getSystemService gives null
        assertNull(activity.getSystemService(Context.CONSUMER_IR_SERVICE));
        // Opening the vendor list is enough for the unsupported notice to appear.
        assertNotNull(shownDialog(openVendorList(), FragmentIrUnsupported.class.getCanonicalName()));
    }

    @Test
    public void withoutIrServiceATapReportsFailureAndACodelessButtonSendsNothing() throws Exception {
        // MUTE loses its code and the TV is saved again, so the device list loads the changed
        // copy.
        storedTv.getButtons().get(1).setCode(null);
        DeviceManager.saveTelevisionDevice(activity, storedTv);
        // Row 0 of the device list is the one stored TV.
        clickRow(deviceList(), 0);
        DynamicGridView grid = view(R.id.gvAdvancedRemote);
        clickRow(grid, 1);
        // A button without a code shows no toast, so no send was tried.
        assertNull(ShadowToast.getLatestToast());
        clickRow(grid, 0);
        // With no IR service, sending POWER fails and the user sees exactly this toast.
        assertEquals("Failed to send command.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void withoutIrEmitterTheUnsupportedNoticeShows() throws Exception {
        // The service exists but reports no emitter, which must show the same notice as a missing
        // service.
        irBlaster().setHasIrEmitter(false);
        // The shadow is told to report no emitter before the vendor list opens, so the check made
        // on opening already sees it.
        assertNotNull(shownDialog(openVendorList(), FragmentIrUnsupported.class.getCanonicalName()));
    }

    private ListView deviceList() throws Exception {
        // The device list loads asynchronously, so the rows are awaited before any click on them.
        final ListView list = view(R.id.llDeviceList2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private static void touch(View grid, int action, int position) {
        View cell = row((AdapterView<?>) grid, position);
        // Touches the centre of the cell, because the grid maps the touch coordinates to a
        // position.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        // Dispatches through the view so the grid's own touch handling, including the long-press
        // timer, sees the event.
        grid.dispatchTouchEvent(event);
        // The event came from obtain's pool, so it is returned after dispatch.
        event.recycle();
    }

    /** Pronto timings are carrier cycles of N * 0.241246 us; the blaster takes microseconds. */
    private static void assertFrame(String pronto, int frequency, int[] pattern) {
        // The Pronto string is split into its hex words on single spaces.
        String[] words = pronto.split(" ");
        // Word 1 is the carrier word; times 0.241246 it gives one carrier period in microseconds,
        // e.g. 0067 is 103, giving about 24.85 us.
        double period = Integer.parseInt(words[1], 16) * 0.241246;
        // The frequency is one second over the period, 1000000 / 24.85 ≈ 40245 Hz for 0067, with 1
        // Hz of slack for rounding.
        assertEquals(1000000 / period, frequency, 1);
        // The first four words are the header, so each remaining word is one entry of the
        // microsecond pattern.
        assertEquals(words.length - 4, pattern.length);
        for (int i = 0; i < pattern.length; i++) {
            // Each word counts carrier periods, so its duration is the word times the period.
            double micros = Integer.parseInt(words[i + 4], 16) * period;
            // The slack grows with length, 1 us plus 0.1 %: a word of 0018 at 24.85 us is about
            // 596 us and may be off by about 1.6 us.
            assertEquals(micros, pattern[i], 1 + micros / 1000);
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void tvRemoteSendsCodesAndKeepsEdits() throws Exception {
        // Row 0 of the device list opens the stored TV's remote.
        clickRow(deviceList(), 0);
        assertTrue(screen() instanceof TelevisionFragment);
        // The remote's grid is a DynamicGridView, whose edit mode the test toggles below.
        DynamicGridView grid = view(R.id.gvAdvancedRemote);

        // a tap sends the button's Pronto code as carrier frequency and microsecond pattern
        clickRow(grid, 1);
        // Cell 1 is MUTE, and the tap before this must have produced exactly one transmit.
        ShadowConsumerIrManager ir = irBlaster();
        assertEquals(1, ir.getFrequencies().size());
        assertFrame(SIRC_MUTE, ir.getFrequencies().get(0), ir.getPatterns().get(0));

        // a long press starts edit mode; recolour MUTE, drag it one cell right, finish
        touch(grid, MotionEvent.ACTION_DOWN, 1);
        // Holding the finger down through one simulated second passes the long-press timeout,
        // which puts the grid in edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(grid.isEditMode());
        // Lifting the finger ends the long-press gesture, so the later DOWN starts a fresh one.
        touch(grid, MotionEvent.ACTION_UP, 1);
        view(R.id.btnRemoteControlBackgroundColor).performClick();
        // The colour picker is looked up under its class's toString, the tag it is shown with,
        // unlike the canonical name used for the other dialogs.
        DialogFragment picker = shownDialog(screen(), ColorPickerDialogFragment.class.toString());
        GridView colors = picker.getDialog().findViewById(R.id.gvColorPickerColors);
        // The first swatch's value is kept to compare with what MUTE stores.
        String colour = colors.getAdapter().getItem(0).toString();
        // The colour lands on MUTE, the cell long-pressed, while POWER keeps no background.
        clickRow(colors, 0);
        // Dragging from cell 1 to cell 2 moves MUTE one column right and leaves POWER at column 0.
        touch(grid, MotionEvent.ACTION_DOWN, 1);
        touch(grid, MotionEvent.ACTION_MOVE, 2);
        touch(grid, MotionEvent.ACTION_UP, 2);
        // Finishing edit mode is what stores the new place and colour, read back below.
        view(R.id.btnRemoteControlEditFinish).performClick();
        assertFalse(grid.isEditMode());

        // Read from storage, not from the grid, so the checks cover what persists.
        TelevisionModel saved = DeviceManager.getCurrentTelevisionDevice(activity);
        assertEquals(2, saved.getButtons().size());
        CommandButtonModel power = saved.getButtons().get(0), mute = saved.getButtons().get(1);
        assertEquals("POWER", power.getName());
        assertEquals(0, power.getPosx());
        assertNull(power.getBackground());
        assertEquals("MUTE", mute.getName());
        assertEquals(2, mute.getPosx());
        assertEquals(colour, mute.getBackground());
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void requestModelMailCarriesVendorAndDevice() throws Exception {
        // The vendor list screen carries the request button, so it is opened first.
        VendorListFragment vendors = openVendorList();
        // The request button on the vendor list opens the request form dialog.
        view(R.id.btnVendorListRequestModel).performClick();
        View form = shownDialog(vendors, RequestModelDialogFragment.class.getCanonicalName()).getView();
        ((EditText) form.findViewById(R.id.etRequestModelVendor)).setText("Grundig");
        // Only the vendor field was filled before Send is pressed.
        form.findViewById(R.id.btnRequestModelSend).performClick();

        // The mail is wrapped in a chooser, so the mail intent itself is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail is a SENDTO with a mailto address, whose recipient is checked next.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("model-requests@mail.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the company typed into the form, then the model line.
        assertTrue(body, body.startsWith("Company: Grundig\nModel: "));
        // The body ends with the phone maker, phone model, Android release and app version in
        // parentheses.
        assertTrue(body, body.endsWith("(" + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
                + Build.VERSION.RELEASE + ", App 1.0)"));
    }

    /** Opens a popup menu (support PopupMenu) from its anchor and picks an item, as a finger does. */
    private static void choose(View anchor, int itemId) {
        // The anchor's click shows the support popup menu as a popup window.
        anchor.performClick();
        idle();
        // The popup window's content is either the menu's list itself or a container holding it as
        // first child.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Takes the list directly or as the container's first child, the two layouts the previous
        // step allows.
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Fires the list's item click by position alone; the loop stops at the first item
                // with the wanted id.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no item has the id, so a missing menu entry fails with that id.
        fail("no menu item " + itemId);
    }

    @Test
    public void exportDeleteAndImportTvFromTheDeviceList() throws Exception {
        // Waits for the device list to show the stored TV.
        ListView list = deviceList();
        // The options icon of row 0 opens the device's popup menu; Export starts a share intent.
        choose(row(list, 0).findViewById(R.id.ivDeviceListOptions), R.id.action_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a file Uri, so its path is read straight off disk.
        File exported = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The exported file holds the TV as JSON in UTF-8, and its id and first code must come
        // back unchanged.
        TelevisionModel inFile = new Gson().fromJson(IOUtils.toString(new FileInputStream(exported), "UTF-8"),
                TelevisionModel.class);
        // The id survives export, which the import below relies on to find the TV again.
        assertEquals(storedTv.getId(), inFile.getId());
        assertEquals(NEC_POWER, inFile.getButtons().get(0).getCode());

        choose(row(list, 0).findViewById(R.id.ivDeviceListOptions), R.id.action_delete);
        // Delete removes the row at once and the TV's id from the TV preferences.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(AppManager.getTvPreferences(activity).contains(storedTv.getId()));

        // Add device, Import, Television; the file picker answers with the exported file
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        // The import button on the category screen opens its own popup; its Television item starts
        // a file picker for a result.
        choose(view(R.id.btnDeviceListImport), R.id.action_import_television);
        // Takes the picker intent the app started, so the result below is delivered to the same
        // request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering the picker with the exported file makes the app read it back in.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        // The imported TV comes back under its old id and name.
        assertEquals("Bedroom TV", DeviceManager.getTelevisionDeviceById(activity, storedTv.getId()).getName());
        ListView back = deviceList();
        // Each row tags its EntryModel under R.id.ID, so the tag tells which device the row shows.
        assertEquals(storedTv.getId(), ((EntryModel) row(back, 0).getTag(R.id.ID)).getId());
    }
}
