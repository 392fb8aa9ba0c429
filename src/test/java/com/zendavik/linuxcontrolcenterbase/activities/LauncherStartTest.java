/*
 * Finds the activity that the merged manifest declares for MAIN/LAUNCHER in this package, starts
 * it through Robolectric with only the intent a launcher would send, and checks that its window
 * has a size. It then draws the decor view into an ARGB bitmap and writes it as a PNG beside
 * test-classes. NATIVE graphics mode is what makes the drawn pixels real rather than blank.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does: the activity the manifest declares for MAIN/LAUNCHER,
 * nothing else prepared, and writes a picture of its first screen to screen.png in the build
 * directory (target/screen.png). Run alone: mvn -o test -Dtest=LauncherStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStartTest {

    @Test
    public void launcherActivityShowsItsFirstScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage restricts the query to this app, so launcher activities of other installed
        // packages are not counted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one match is required: with two launcher entries it would be unclear which one
        // the launcher starts.
        assertEquals(1, found.size());
        ActivityInfo info = found.get(0).activityInfo;

        Intent start = new Intent(launcher).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Class.forName loads the activity named in the manifest, and asSubclass throws
        // ClassCastException if it is not an Activity; setup() runs create, start, resume and
        // makes it visible.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), start).setup().get();
        // Runs work the activity posted while starting, such as fragment transactions, so the
        // first screen is complete before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // A zero width or height would make Bitmap.createBitmap throw, so this reports the real
        // cause first.
        assertTrue(screen.getWidth() > 0 && screen.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));

        // test-classes lies in the build directory (target/, or the one -Dbuild.dir names)
        File buildDir = new File(LauncherStartTest.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        File png = new File(buildDir, "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when writing fails; for PNG the quality value is ignored
            // because the format is lossless.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen of " + info.name + " written to " + png.getAbsolutePath());
    }
}
