/*
 * Base screen class: subclasses supply the theme, layout, title, back arrow, analytics name and ad
 * switch through the abstract hooks, and initScreen applies them in a fixed order. Lifecycle
 * overrides log the analytics name on every start and reload ads on restart when ads are enabled.
 * The home item is routed through AppConfig.
 */
package com.mivorio.dev637672.app694053;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's screens. Subclasses call initScreen() from onCreate to apply the theme, the
 * layout, the title and the up arrow.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";

    protected abstract boolean isAdsEnabled();

    public abstract String[] getActivityClasses();

    protected abstract boolean isBackEnabled();

    protected abstract String getAnalyticsName();

    protected abstract String getActivityTitle();

    protected abstract void setLayout();

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void initScreen() {
        // The theme goes first because setLayout inflates views, and views take their styling when
        // they are inflated.
        setTheme(getThemeStyle());
        setLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the up arrow
        // is skipped.
        if (actionBar != null && isBackEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called from onRestart when ads are enabled. Subclasses reload their ad layouts here.
     */
    public void reloadAds() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from another screen logs again.
        Log.i(TAG, "Screen: " + getAnalyticsName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isAdsEnabled()) {
            // Only onRestart triggers this, not the first start.
            reloadAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AppConfig.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    public static class AdHelper {

        /**
         * Ads are enabled for every network but "none".
         */
        public boolean isEnabled(Context context, String network) {
            // Only the exact string "none" disables ads; a null network enables them, since equals
            // is called on the literal.
            return !"none".equals(network);
        }
    }
}
