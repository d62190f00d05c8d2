/*
 * Static helpers shared by the screens: reading an integer configuration resource, and routing the
 * action bar's home item to finishing the activity, which MivorioActivity.onOptionsItemSelected
 * checks before its superclass.
 */
package com.mivorio.dev637672.app694053;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

public final class AppConfig {

    private AppConfig() {
    }

    public static int getConfigId(Context context) {
        return context.getResources().getInteger(R.integer.config_id);
    }

    /**
     * The action bar's home item finishes the screen. Any other item is left to the caller.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        // Returning false lets MivorioActivity fall through to super.onOptionsItemSelected.
        return false;
    }
}
