/*
 * Reads the platform's wallpaper policy through the saved application context, and builds the
 * chooser that shares the app as plain text. isRestricted needs MivorioApplication.onCreate to
 * have run, since it reads the context saved there.
 */
package com.mivorio.dev637672.app694053;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;

public final class PlatformChecks {

    private PlatformChecks() {
    }

    /**
     * True where the platform lets no app set the wallpaper: the device has none, or a policy
     * forbids changing it.
     */
    public static boolean isRestricted() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        // isWallpaperSupported exists from M; earlier releases skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()) {
            return true;
        }
        // isSetWallpaperAllowed exists from N; below N this returns false, so older devices count
        // as unrestricted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }

    /**
     * Shares the app itself: its name and a store link built from its package name.
     */
    public static Intent createShareIntent(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The text is the app name, a space and the store link that ends in the package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, appName
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser's title comes from R.string.share_using, and the send intent travels inside
        // the chooser as its extra.
        return Intent.createChooser(shareIntent, activity.getString(R.string.share_using));
    }
}
