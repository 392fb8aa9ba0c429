/*
 * Drives the Linux file browser over SFTP against the host's OpenSSH server, with a fresh fixture
 * folder in the test user's home for each test. Setup writes the fixture as the test process,
 * hands it to the test user and builds an unstored device; openFolder stores it, connects, opens
 * the browser and steps into the fixture folder. Tests act through list rows, the long-press edit
 * dialog, popup menus found among the window manager's views, notifications, and the app's own
 * picker and share activities. They then check both the list adapter and the files on the host.
 * Because the SFTP work runs on real threads, waits go through waitInRealTime, which advances the
 * main looper's clock with real time.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.NotifyHandlerActivity;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.EditFileDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Linux file browser (menu "File system") against the OpenSSH server's SFTP subsystem. Each
 * test works in a fixture folder in the test user's home: notes.txt, big.bin, .hidden, sub/inner.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxRemoteFileSystemTest extends LinuxHostScreens {

    /**
     * Its length is used to tell when a download has fully arrived.
     */
    private static final String NOTES = "notes of the host\n";

    private Device device;
    /**
     * Made unique through nanoTime each time setup runs.
     */
    private String folderName;
    private File folder;
    /**
     * The browser's file list, set by openFolder; position, names and tap read from it.
     */
    private ListView list;

    @Before
    public void setUpFolder() throws Exception {
        folderName = "lcc-linux5-" + System.nanoTime();
        folder = new File(HOME, folderName);
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), NOTES.getBytes(StandardCharsets.UTF_8));
        // 300000 zero bytes, the largest file, so size order puts it first among the files.
        Files.write(new File(folder, "big.bin").toPath(), new byte[300000]);
        // One byte, hidden by its leading dot until hidden files are shown.
        Files.write(new File(folder, ".hidden").toPath(), new byte[1]);
        Files.write(new File(folder, "sub/inner.txt").toPath(), new byte[1]);
        // The files were written by the test process; chown lets the SSH user rename and delete
        // them.
        sh("chown -R lcctest:lcctest " + folder);
        // Not stored yet: connectAndOpen, or the share test itself, stores it.
        device = newDevice();
    }

    @After
    public void removeFolder() throws Exception {
        // Also removes the file that the share test uploads to the home folder.
        sh("rm -rf " + folder + " " + HOME + "/shared-" + folderName + ".txt");
    }

    /** Connects, opens the file browser (it lists the home folder) and opens the fixture folder. */
    private void openFolder() throws Exception {
        connectAndOpen(device, R.id.action_linux_filesystem);
        list = (ListView) activity.findViewById(R.id.lvFiles);
        // The browser starts in the home folder, whose rows must include the fixture folder.
        waitInRealTime(() -> position(folderName) >= 0);
        tap(folderName);
        // Once notes.txt is listed, the fixture folder's listing has arrived.
        waitInRealTime(() -> position("notes.txt") >= 0);
    }

    /**
     * Index of the row with that name in adapter order, or -1 when absent; the waits test it with
     * >= 0 or < 0.
     */
    private int position(String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FileSystemItemModel) adapter.getItem(i)).getName().equals(name))
                return i;
        }
        return -1;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((FileSystemItemModel) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private void tap(String name) {
        tapRow(list, position(name));
    }

    /** Long press on a file row: the edit dialog (rename / delete) of the file browser. */
    private View editDialog(String name) {
        int i = position(name);
        // Calls the long-click listener directly, with a row view built by the adapter and the
        // position as id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        idle();
        // The edit dialog is a child fragment of the browser, found by its canonical class name as
        // tag.
        return ((EditFileDialogFragment) current().getChildFragmentManager()
                .findFragmentByTag(EditFileDialogFragment.class.getCanonicalName())).getView();
    }

    /** The item with the given id of the popup menu shown (sort menu) is chosen. */
    private void choosePopupItem(int itemId) {
        // A shown popup menu is its own window, so its list is searched in every view the window
        // manager holds, not in the activity's tree.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView menu = findMenuList(view);
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                    tapRow(menu, i);
                    return;
                }
            }
        }
        throw new AssertionError("popup menu item not shown");
    }

    /** The list of a shown menu in the view tree, or null. */
    private static ListView findMenuList(View view) {
        // A menu list is taken to be a non-empty ListView whose first item is a MenuItem.
        if (view instanceof ListView && ((ListView) view).getCount() > 0 && ((ListView) view).getItemAtPosition(0) instanceof MenuItem)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findMenuList(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void browsesFoldersWithHiddenFilesSortAndFilter() throws Exception {
        openFolder();
        // The helper's current dir shows that the browser stepped into the fixture folder.
        assertEquals(HOME + "/" + folderName, FileSystemHelper.getInstance(device.getId()).getCurrentDir());
        // ".." comes first, then folders before files; .hidden is left out while hidden files are
        // off.
        assertEquals(List.of("..", "sub", "big.bin", "notes.txt"), names());

        activity.findViewById(R.id.btnFileSystemShowHidden).performClick();
        assertTrue(names().contains(".hidden"));
        // The toggle is saved with the stored device.
        assertTrue(stored(device).getFilesystem().isShowHiddenFilesEnabled());

        activity.findViewById(R.id.btnFileSystemSort).performClick();
        idle();
        choosePopupItem(R.id.action_sort_by_size);
        // Folders first, then files by size descending: 300000, 18 and 1 bytes.
        assertEquals(List.of("..", "sub", "big.bin", "notes.txt", ".hidden"), names());
        // The sort choice is saved as 1 with the stored device.
        assertEquals(1, stored(device).getFilesystem().getSortBy());

        activity.findViewById(R.id.btnFileSystemSearch).performClick();
        ((EditText) activity.findViewById(R.id.etFileSystemSearch)).setText("NOTE");
        assertEquals(List.of("..", "notes.txt"), names());
        // Closing the search brings back all rows, which the tap on sub below needs.
        activity.findViewById(R.id.btnFileSystemSearch).performClick();

        tap("sub");
        // Apart from "..", sub holds only inner.txt.
        waitInRealTime(() -> names().equals(List.of("..", "inner.txt")));
        tap("..");
        waitInRealTime(() -> position("notes.txt") >= 0);
        tap("..");
        // The home listing shows .bashrc too, because hidden files are still on.
        waitInRealTime(() -> position(folderName) >= 0 && position(".bashrc") >= 0);
    }

    @Test
    public void downloadsAFileWithNotificationsAndOpensIt() throws Exception {
        // The download goes to the public Downloads folder on external storage, which needs this
        // permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives .txt a MIME type, which the view intent checked below must carry.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        openFolder();
        final File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        // Removes any earlier copy, so the length check sees only this download.
        local.delete();

        tap("notes.txt");
        // the main looper is held until the file is there, so the first notification can be seen
        for (int i = 0; i < 300 && local.length() < NOTES.length(); i++)
            Thread.sleep(100);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Then the looper runs one task at a time, at most 1000, until the first notification is
        // posted, so the in-progress state is caught before later updates replace it.
        for (int i = 0; i < 1000 && shadowOf(notifications).size() == 0; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.download_in_progress), progress.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // The same first notification is expected to change to the finished text.
        waitInRealTime(() -> context.getString(R.string.download_finished).equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(NOTES, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // The notification's content intent is delivered to NotifyHandlerActivity as the system
        // would; it must start a view of the local file, then finish.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity handler = Robolectric.buildActivity(NotifyHandlerActivity.class, open).setup().get();
        Intent view = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals("text/plain", view.getType());
        assertTrue(handler.isFinishing());
        local.delete();
    }

    @Test
    public void uploadsAFileFromTheAppsPicker() throws Exception {
        openFolder();
        File picked = phoneFile("picked-" + folderName + ".txt");
        activity.findViewById(R.id.btnFileSystemUploadFile).performClick();
        // The upload button starts a chooser for a result; the actual GET_CONTENT intent sits in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        // The app's own activity answers GET_CONTENT and lists the phone's files.
        Activity picker = startAppActivity(getContent);
        ListView files = (ListView) picker.findViewById(R.id.lvFiles);
        // Taps the row of the picked file, which is expected to finish the picker with a result.
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileSystemItemModel) files.getItemAtPosition(i)).getName().equals(picked.getName()))
                tapRow(files, i);
        }
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the browser as the reply to the chooser.
        shadowOf(activity).receiveResult(chooser, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        File onHost = new File(folder, picked.getName());
        // The same size on the host plus a row in the list mean the upload is done and the listing
        // refreshed.
        waitInRealTime(() -> onHost.length() == picked.length() && position(picked.getName()) >= 0);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(onHost.toPath()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        assertEquals("Upload finished", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void uploadsAFileSharedToTheAppIntoTheHomeFolder() throws Exception {
        // Named after the fixture folder, so removeFolder deletes the upload.
        File shared = phoneFile("shared-" + folderName + ".txt");
        DeviceManager.saveDevice(context, device);
        // ACTION_SEND with the file's URI as stream resolves to the app's saver activity, which
        // lists the stored devices.
        Activity saver = startAppActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        ListView devices = (ListView) saver.findViewById(R.id.lvFileSaverDevices);
        waitInRealTime(() -> devices.getCount() == 1);
        tapRow(devices, 0);

        // A shared file lands in the home folder, not in the fixture folder.
        File onHost = new File(HOME, shared.getName());
        waitInRealTime(() -> onHost.length() == shared.length());
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(onHost.toPath()));
        assertTrue(saver.isFinishing());
    }

    @Test
    public void renamesAndDeletesARemoteFile() throws Exception {
        openFolder();
        View dialog = editDialog("notes.txt");
        ((EditText) dialog.findViewById(R.id.etEditFileName)).setText("renamed.txt");
        dialog.findViewById(R.id.btnEditFileSave).performClick();
        // Waits for both the renamed file on the host and its refreshed row.
        waitInRealTime(() -> new File(folder, "renamed.txt").exists() && position("renamed.txt") >= 0);
        assertFalse(new File(folder, "notes.txt").exists());

        editDialog("renamed.txt").findViewById(R.id.btnEditFileDelete).performClick();
        // Both the host file and its row must be gone.
        waitInRealTime(() -> !new File(folder, "renamed.txt").exists() && position("renamed.txt") < 0);
    }

    @Test
    public void missingFolderOrFileTakesTheErrorPaths() throws Exception {
        openFolder();
        // a folder gone from the host: the browser stays where it is and lists it again
        sh("rm -r " + folder + "/sub");
        tap("sub");
        // The sub row disappears once the failed open lists the folder again.
        waitInRealTime(() -> position("sub") < 0);
        // The browser is still in the fixture folder after the failed open.
        assertEquals(HOME + "/" + folderName, FileSystemHelper.getInstance(device.getId()).getCurrentDir());
        assertTrue(position("notes.txt") >= 0);

        // a file gone from the host: the download ends with the failed notification
        sh("rm " + folder + "/notes.txt");
        tap("notes.txt");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Exactly one notification, showing the failed text.
        waitInRealTime(() -> shadowOf(notifications).size() == 1 && context.getString(R.string.download_failed).equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));

        // ... and deleting it shows the server's error, the row stays
        editDialog("notes.txt").findViewById(R.id.btnEditFileDelete).performClick();
        // The toast shows the SFTP server's message for a missing file.
        waitInRealTime(() -> "No such file".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(position("notes.txt") >= 0);
    }

    /** A file on the phone's external storage. */
    private static File phoneFile(String name) throws Exception {
        // External storage root; mkdirs creates the folder in case it does not exist.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // The content names the file, so each picked or shared file differs.
        Files.write(file.toPath(), ("made on the phone: " + name + "\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the app's activity that the manifest offers for this intent, as the system would. */
    private Activity startAppActivity(Intent intent) throws Exception {
        // Asks the package manager which activity handles the intent, with flags 0; the assertion
        // fails when the app offers none.
        ResolveInfo found = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity of the app for " + intent, found);
        // An explicit copy of the intent aimed at that class, keeping its action, type and extras.
        Intent start = new Intent(intent).setClassName(context, found.activityInfo.name);
        // Loads the class by name and takes it through setup to a resumed activity, as the system
        // would start it.
        return Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), start).setup().get();
    }
}
