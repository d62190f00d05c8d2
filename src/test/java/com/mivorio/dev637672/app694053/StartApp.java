/*
 * Starts the app's launcher activity under Robolectric on a fixed 360x640dp xhdpi screen and
 * passes awaitMain a condition that holds once every laid-out grid thumbnail has a drawable. After
 * that it prints the activity title and, for each thumbnail, its file name, size and top-left
 * colour. It then draws the whole window into target/start-screen.png. The printout and the
 * picture read the same grid children, so both depend on the wait coming first.
 */
package com.mivorio.dev637672.app694053;

import static com.mivorio.dev637672.app694053.GalleryGridTest.awaitMain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README): Robolectric plays Android, resolves the launcher
 * activity from the manifest and starts it, then this prints the screen and writes
 * target/start-screen.png. Not one of the tests; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager gives null when no launcher activity is declared, and the next line
        // would then throw NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException for a non-Activity class; setup() runs the
        // lifecycle through resume so views get laid out.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler);
        awaitMain(() -> {
            // Only attached children are checked, so a grid with no children passes at once.
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) return false;
            }
            return true;
        });

        System.out.println("Started " + launch.getComponent().getShortClassName() + ": \"" + screen.getTitle() + "\"");
        // Child i is paired with fileNames[i], which lines up only while child 0 is adapter
        // position 0, as right after setup.
        String[] files = ((Gallery111551.PhotoGridAdapter) grid.getAdapter()).fileNames;
        System.out.println(grid.getChildCount() + " thumbnails:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            System.out.printf("  Gallery111551/gallery_694053_637672_111551/%s  %dx%d #%06X%n",
                    files[i], thumb.getWidth(), thumb.getHeight(), thumb.getPixel(0, 0) & 0xFFFFFF);
        }

        View window = screen.getWindow().getDecorView();
        // A zero-sized decor view would make createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and a missing target folder
        // throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png");
    }
}
