/*
 * Sets up MainActivity once under Robolectric with native graphics at a fixed 360 by 640 dp xhdpi
 * size, so the decor view has a real size to draw into. The DriveServer root URL is stored under
 * drive_root_url before the activity starts. The window is then drawn into a bitmap and saved as a
 * PNG.
 */
package eu.talnetia.racesresults;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.DriveServer;

/**
 * The start command (README): starts the Drive stand-in server (stubs/standin/DriveServer) and
 * points the app's Drive client at it, runs MainActivity under Robolectric, the host here, and
 * writes a screenshot of its first screen to target/screenshot.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DriveServer drive = DriveServer.start();
        // Written before setupActivity, so the activity can read it from the start; commit()
        // writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS)
                .edit().putString("drive_root_url", drive.rootUrl()).commit();
        System.out.println("Drive stand-in: " + drive.rootUrl());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The idle above has let layout finish; a zero width or height here would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Reached only if nothing above threw.
        drive.stop();
    }
}
