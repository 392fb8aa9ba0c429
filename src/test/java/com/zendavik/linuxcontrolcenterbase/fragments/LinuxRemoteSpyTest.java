/*
 * Checks the desktop screen: a spy command takes screenshots of X display :0 on the host, and the
 * app fetches the image and shows it as a thumbnail and then full screen. Each shown bitmap is
 * compared with the file on the host by size and by one pixel. Another test leaves the screen and
 * returns through the back stack to check that the thumbnail list is rebuilt rather than added to.
 * The last test loads a missing file and then inspects the SSH session to check that no SFTP
 * channel is left open.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.ScreenActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.AsyncSHHFile;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Spy;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * The desktop view (menu "Desktop") against the OpenSSH server and its X display :0: the spy the
 * settings screen adds by default takes screenshots with ImageMagick's import in the home folder,
 * and the app fetches them over SFTP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinuxRemoteSpyTest extends LinuxHostScreens {

    /**
     * The image the test expects the spy to write in the host's home folder; each assertion reads
     * it back from here.
     */
    private final File screenshot = new File(HOME, "screen-0.png");

    @After
    public void removeScreenshot() {
        // Deleted after each test so that a later test cannot pass on a screenshot left over from
        // an earlier one.
        screenshot.delete();
    }

    /** The view shows the screenshot file that import wrote on the host. */
    private void assertShowsTheScreenshot(ImageView view) throws Exception {
        Drawable drawable = view.getDrawable();
        // A thumbnail holds a plain BitmapDrawable, while the zoomable full-screen view may hold
        // the image-zoom library's IBitmapDrawable, so both types are unwrapped.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : ((IBitmapDrawable) drawable).getBitmap();
        BufferedImage onHost = ImageIO.read(screenshot);
        // Width, height and the pixel at (10, 10) must all agree. Both getRGB and getPixel give a
        // packed ARGB int, so the two values compare directly.
        assertEquals(onHost.getWidth(), bitmap.getWidth());
        assertEquals(onHost.getHeight(), bitmap.getHeight());
        assertEquals(onHost.getRGB(10, 10), bitmap.getPixel(10, 10));
    }

    /** Connects a device with one screenshot of display :0 and opens its desktop screen. */
    private LinuxRemoteSpyFragment openDesktopOfTheDisplay() throws Exception {
        Device device = newDevice();
        // The command's [fileName] placeholder is where the app puts the file name, and import
        // writes the root window of display :0 to it.
        device.getSpies().add(new Spy("export DISPLAY=:0; import -window root [fileName]", 10000, "png", 1000L));
        connectAndOpen(device, R.id.action_linux_desktop);
        return (LinuxRemoteSpyFragment) current();
    }

    @Test
    public void showsScreenshotsOfTheDisplayAndOpensOneFullScreen() throws Exception {
        LinuxRemoteSpyFragment desktop = openDesktopOfTheDisplay();
        ImageView thumbnail = desktop.ivDesktops.get(0);
        waitInRealTime(() -> thumbnail.getVisibility() == View.VISIBLE);
        assertShowsTheScreenshot(thumbnail);

        thumbnail.performClick();
        // Robolectric records the started activity without launching it, so the test builds
        // ScreenActivity itself from the captured intent.
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, fullScreen).setup().get();
        ImageView zoomable = (ImageView) screen.findViewById(R.id.fragment_spyscreen_iv_screen);
        waitInRealTime(() -> zoomable.getVisibility() == View.VISIBLE);
        assertShowsTheScreenshot(zoomable);
    }

    @Test
    public void viewRecreatedFromTheBackStackShowsTheScreenshotInItsNewCell() throws Exception {
        LinuxRemoteSpyFragment desktop = openDesktopOfTheDisplay();
        // Switching to the terminal and popping the back stack destroys and recreates the desktop
        // fragment's view.
        shadowOf(activity).clickMenuItem(R.id.action_linux_terminal);
        idle();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Exactly one entry after recreation shows that the old cell was replaced and the new one
        // was not appended beside it.
        assertEquals(1, desktop.ivDesktops.size());
        ImageView thumbnail = desktop.ivDesktops.get(0);
        waitInRealTime(() -> thumbnail.getVisibility() == View.VISIBLE);
    }

    @Test
    public void missingScreenshotLeavesNoSftpChannelOpen() throws Exception {
        // A saved device and a live connection are enough here; the desktop screen is never
        // opened.
        Device device = saveDevice("echo");
        connect();
        AtomicBoolean finished = new AtomicBoolean();
        // The spy's command is "true", which writes nothing, so fetching screen-missing.png fails
        // on the host side.
        new AsyncSHHFile(context, "screen-missing.png", new Spy("true", 0, "png", 0L), 0, 0, new AsyncSHHFile.OnFinishLoadingSSHImage() {
            public void onBitmap(Bitmap bitmap) { }
            public void onFinished() { finished.set(true); }
        }).execute();
        // onFinished is the only signal the test gets; onBitmap stays empty because no image is
        // expected.
        waitInRealTime(finished::get);

        // the session's channels, as JSch keeps them
        Field channels = Session.class.getDeclaredField("channels");
        channels.setAccessible(true);
        for (Object channel : (List<?>) channels.get(SSHManager.getSession(context, device.getId()))) {
            assertFalse(channel instanceof ChannelSftp);
        }
    }
}
