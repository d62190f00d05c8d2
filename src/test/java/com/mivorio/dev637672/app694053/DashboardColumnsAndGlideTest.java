/*
 * Robolectric tests for a sample dashboard built on DashboardActivity, for
 * ColumnGridLayoutManager's column count under phone and tablet qualifiers, and for loading an
 * asset through Glide. SampleDashboard at the end of the file fills in the abstract hooks as a
 * screen would and calls initScreen from onCreate; the tests drive it through its options menu and
 * read the intents it starts from the shadow's queue. awaitMain is borrowed from GalleryGridTest
 * to wait for Glide's background decode.
 */
package com.mivorio.dev637672.app694053;

import static com.mivorio.dev637672.app694053.GalleryGridTest.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DashboardColumnsAndGlideTest {

    @Test
    public void dashboardSharesTheAppAndFindsItsIndexByName() {
        SampleDashboard dashboard = Robolectric.buildActivity(SampleDashboard.class).setup().get();
        // selectedIndex is 1 because SampleDashboard is the second name in getActivityClasses.
        assertEquals(1, dashboard.selectedIndex);

        MenuBuilder menu = new MenuBuilder(dashboard);
        // A MenuBuilder lets the test inflate the dashboard's own options menu and inspect it
        // directly.
        dashboard.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        assertEquals("Share", share.getTitle().toString());
        assertNotNull(share.getIcon());
        // The share item must be consumed and must start a chooser, which is read next from the
        // shadow's queue.
        assertTrue(dashboard.onOptionsItemSelected(share));

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The text matches what PlatformChecks.createShareIntent builds: app name, a space, then
        // the link ending in the package name.
        assertEquals("Photo Gallery https://play.google.com/store/apps/details?id=com.mivorio.dev637672.app694053",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The home item goes through MivorioActivity to AppConfig.handleMenuItem, which finishes
        // the screen.
        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        assertTrue(dashboard.isFinishing());
    }

    private static int columnsFor1600PxWideView() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(host);
        // 3 is the given column count; the tablet test expects it to be replaced, the phone test
        // expects it to stay.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(host, 3);
        recycler.setLayoutManager(manager);
        FrameLayout root = new FrameLayout(host);
        // A fixed 1600 px width makes the result depend only on the configuration qualifiers.
        root.addView(recycler, new FrameLayout.LayoutParams(1600, 100));
        host.setContentView(root);
        // Idling runs the pending layout pass, so the manager has measured the view before the
        // detach.
        shadowOf(Looper.getMainLooper()).idle();
        // A detach and re-attach computes from the given count again.
        root.removeView(recycler);
        root.addView(recycler, new FrameLayout.LayoutParams(1600, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "sw1080dp-w1080dp-h1920dp-mdpi")
    public void tabletWideViewGetsTheColumnCountClosestToThePhoneWidth() {
        // With sw1080dp, shouldAdjustColumns is true, and for a 1600 px view the manager is
        // expected to pick 4 instead of the given 3.
        assertEquals(4, columnsFor1600PxWideView());
    }

    @Test
    public void phoneKeepsTheGivenColumnCount() {
        // The default qualifiers are below the 600 dp threshold, so the given count of 3 stays.
        assertEquals(3, columnsFor1600PxWideView());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideUsesTheAppModuleAndDecodesArgb8888() throws InterruptedException {
        final Bitmap[] loaded = new Bitmap[1];
        Glide.with(RuntimeEnvironment.getApplication())
                .load(Uri.parse("file:///android_asset/" + GalleryGridTest.FOLDER + "photo_01.jpg"))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(48, 64) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        loaded[0] = resource;
                    }
                });
        // The callback runs on the main looper after the background decode, so the test idles
        // until the bitmap arrives.
        awaitMain(() -> loaded[0] != null);
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }
}

/** A dashboard screen as a caller writes one. */
class SampleDashboard extends DashboardActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initScreen comes after super.onCreate, as MivorioActivity asks of its subclasses.
        super.onCreate(savedInstanceState);
        initScreen();
    }

    @Override
    protected boolean shouldShowContentAd() {
        return true;
    }

    @Override
    protected boolean shouldHideHomeButton() {
        return false;
    }

    @Override
    protected boolean isAdsEnabled() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        // The order matters: selectedIndex is this class's position in the array, 1.
        return new String[] {"Gallery111551", "SampleDashboard"};
    }

    @Override
    protected boolean isBackEnabled() {
        // true gives the up arrow that the home-item check in the test relies on.
        return true;
    }

    @Override
    protected String getAnalyticsName() {
        return "Sample Dashboard";
    }

    @Override
    protected String getActivityTitle() {
        return "Sample";
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.photo_index_main);
    }
}
