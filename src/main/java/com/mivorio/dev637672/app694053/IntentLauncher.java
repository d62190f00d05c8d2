/*
 * Starts an intent from the given activity with one plain startActivity call.
 */
package com.mivorio.dev637672.app694053;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
