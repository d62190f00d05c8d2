/*
 * Robolectric tests of the Gallery111551 grid: the title and action bar, the hidden content ad,
 * four cells whose thumbnails decode to the expected colours, a tap that starts the viewer at its
 * position, the cache-hit and stale-load paths of ImageCache and ImageLoadTask, and the adapter
 * being dropped on destroy. Each test gets a fresh activity from startApp, and native graphics let
 * the thumbnails decode to real pixels. FOLDER and awaitMain are shared with the other test
 * classes.
 */
package com.mivorio.dev637672.app694053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryGridTest {

    /**
     * Asset folder holding the thumb_ and photo_ images; the other tests build asset paths and
     * provider URIs from it.
     */
    static final String FOLDER = "Gallery111551/gallery_694053_637672_111551/";

    private ActivityController<Gallery111551> controller;
    private Gallery111551 activity;

    /** Idles the main looper until the condition holds: image tasks decode on real threads. */
    static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // A ten-second ceiling; the assert fails the test instead of letting it loop forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the posted onPostExecute calls, and the short sleep gives the decoding
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(Gallery111551.class).setup();
        activity = controller.get();
    }

    private ImageView thumbnail(int position) {
        // Works only for positions that are laid out; for others findViewHolderForAdapterPosition
        // returns null.
        return (ImageView) activity.recyclerView.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void gridShowsOneLoadedCellPerThumbnail() throws InterruptedException {
        assertEquals("Photo Gallery", activity.getTitle().toString());
        ActionBar actionBar = activity.getSupportActionBar();
        // The grid is a top-level screen, so the up-arrow bit is clear.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        assertTrue(activity.recyclerView instanceof DetachingRecyclerView);
        // Four laid-out children, matching the four thumbnails checked below.
        assertEquals(4, activity.recyclerView.getChildCount());

        awaitMain(() -> {
            for (int i = 0; i < 4; i++) {
                if (thumbnail(i).getDrawable() == null) return false;
            }
            return true;
        });
        // thumb_01.jpg is light red, thumb_04.jpg light orange
        int first = ((BitmapDrawable) thumbnail(0).getDrawable()).getBitmap().getPixel(5, 5);
        int last = ((BitmapDrawable) thumbnail(3).getDrawable()).getBitmap().getPixel(5, 5);
        // Green separates the two colours: red stays under 180, orange goes over it.
        assertTrue(Color.red(first) > 200 && Color.green(first) < 180);
        assertTrue(Color.red(last) > 200 && Color.green(last) > 180 && Color.blue(last) < 160);
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery111551_Content.class.getName(), started.getComponent().getClassName());
        // The index_position extra carries the tapped adapter position to the viewer.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void cachedImageIsBoundAtOnceAndStaleLoadIsDropped() throws Exception {
        awaitMain(() -> thumbnail(1).getDrawable() != null);
        BitmapDrawable loaded = (BitmapDrawable) thumbnail(1).getDrawable();
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(1);
        // Clearing the drawable lets the test see that the rebind below puts it back.
        thumbnail(1).setImageDrawable(null);

        // This rebind finds the path in ImageCache and binds the same object at once, leaving the
        // tag cleared.
        activity.photoAdapter.onBindViewHolder(holder, 1);
        assertSame(loaded, thumbnail(1).getDrawable());
        assertNull(thumbnail(1).getTag());

        // The cell has been bound to another path while a load for thumb_01 is still running
        ImageView cell = thumbnail(0);
        cell.setImageDrawable(null);
        cell.setTag(FOLDER + "thumb_03.jpg");
        // Loads thumb_01 while the tag names thumb_03, as a recycled cell would see it.
        ImageLoadTask stale = new ImageLoadTask(cell, FOLDER + "thumb_01.jpg");
        stale.execute();
        // get() waits for doInBackground; idling then runs onPostExecute, which caches the
        // drawable but does not bind it.
        assertNotNull(stale.get());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the drawable nor the tag changed, so the stale result was dropped.
        assertNull(cell.getDrawable());
        assertEquals(FOLDER + "thumb_03.jpg", cell.getTag());
    }

    @Test
    public void recyclerDropsItsAdapterWhenTheScreenIsDestroyed() {
        RecyclerView recycler = activity.recyclerView;
        assertNotNull(recycler.getAdapter());

        controller.pause().stop().destroy();
        // After a full teardown the recycler must hold no adapter, so it keeps no reference to the
        // destroyed screen's adapter.
        assertNull(recycler.getAdapter());
    }
}
