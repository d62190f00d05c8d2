/*
 * Checks for the platform wallpaper API and for an activity that handles ACTION_SET_WALLPAPER, and
 * opens that action through a chooser.
 */
package com.mivorio.dev637672.app694053;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * WallpaperManager exists from API 5.
     */
    public static boolean hasWallpaperApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean canOpenWallpaperPicker() {
        // resolveActivity returns null when no activity handles the action; this reads the
        // application context that MivorioApplication saved.
        return MivorioApplication.getAppContext().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        // A null title leaves the chooser with the platform's default title.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
