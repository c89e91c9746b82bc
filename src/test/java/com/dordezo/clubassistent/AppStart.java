/*
 * Starts the app as just installed through its launcher intent, then builds the activity the
 * launcher starts, which is the club choice. Once the club list has entries, it draws the window
 * into a PNG under target and prints the screen's title and texts.
 */
package com.dordezo.clubassistent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app as just installed, started from its launcher as a phone does.
 * Saves the first screen (the club choice) as target/&lt;app&gt;-start.png and prints its texts.
 */
@RunWith(ClubTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come first: it resets the stub server and the app's static state.
        Phone.newInstall();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // Robolectric only records the intent the launcher starts, so the test builds that
        // activity itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity first = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewGroup clubs = first.findViewById(R.id.clubselectactivity_llClubs);
        // The clubs are added after an app thread loads them from the stub; waitFor runs the main
        // looper and fails after 15 seconds.
        Phone.waitFor(() -> clubs.getChildCount() > 0);

        View screen = first.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Named after app_type, so apps with different types write different files.
        String name = app.getString(R.string.app_type) + "-start.png";
        File png = new File("target", name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + app.getString(R.string.app_name) + ": " + first.getTitle() + " (" + png + ")");
        System.out.print(Phone.texts(first));
    }
}
