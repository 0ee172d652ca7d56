/*
 * Boots the app the way a launch would. It builds the splash activity and reads the intent that
 * activity started. It then builds and runs the activity named by that intent and renders that
 * activity's window into a PNG. Finally it prints where the PNG went.
 */
package com.duolingo.testcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start (not one of the tests): `mvn -q test -Dtest=StartRun`. With the exam server
 * stand-in running (ExamServerListener), it launches the manifest's launcher, follows it to the
 * activity it opens, writes that screen to target/screens/NAME.png and prints the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records started intents instead of launching them, so the splash screen's
        // next activity is read here; if nothing was started this is null and the next line
        // throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class named in the intent is loaded by reflection and built with that same intent,
        // so any extras the splash set reach the new activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs pending main-looper work so layout and posted updates finish before the screen is
        // captured.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view's size after setup sets the image size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on first use; the file is named after the activity's simple class
        // name and overwritten on each run.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Screen: " + png);
    }
}
