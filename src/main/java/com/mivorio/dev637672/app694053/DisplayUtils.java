/*
 * Reads screen facts from the context's resources: the current width in pixels, and whether the
 * smallest width reaches the tablet threshold.
 */
package com.mivorio.dev637672.app694053;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, unlike smallestScreenWidthDp below.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True on tablets: a smallest screen width of at least 600 dp.
     */
    public static boolean shouldAdjustColumns(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
