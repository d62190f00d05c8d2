/*
 * Robolectric tests of the Gallery111551_Content viewer: opening at the index_position extra, each
 * page's title, caption and photo, the captions item acting on the current and neighbouring pages,
 * hidden captions surviving recreation, and the up arrow. The static helpers openViewer, page and
 * clickOptionsItem are shared with ShareAndWallpaperTest; page reaches a fragment's view through
 * the pager adapter's fragmentRefs.
 */
package com.mivorio.dev637672.app694053;

import static com.mivorio.dev637672.app694053.GalleryGridTest.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    static ActivityController<Gallery111551_Content> openViewer(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery111551_Content.class)
                .putExtra("index_position", index);
        // setup() runs create through resume, so the pager and its first pages exist on return.
        return Robolectric.buildActivity(Gallery111551_Content.class, intent).setup();
    }

    static View page(Gallery111551_Content activity, int position) {
        // Only pages the pager has created can be reached; by default that is the current page and
        // its immediate neighbours.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captionVisibility(Gallery111551_Content activity, int position) {
        return page(activity, position).findViewById(R.id.caption_panel).getVisibility();
    }

    /** Picks an item of the viewer's own options menu, as a tap on it does. */
    static void clickOptionsItem(Gallery111551_Content activity, int itemId) {
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is built fresh on each call, so it reflects the viewer's state at that moment,
        // such as a wallpaper item that has been left out.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    @Test
    public void opensAtTheIndexWithTitleCaptionAndPhoto() throws InterruptedException {
        Gallery111551_Content activity = openViewer(2).get();

        assertEquals(2, activity.pager.getCurrentItem());
        View page = page(activity, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A placeholder photo in blue.",
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo decodes on a background thread, so the test waits instead of idling once.
        awaitMain(() -> photo.getDrawable() != null);

        // Without smooth scrolling, page 3 is created at once.
        activity.pager.setCurrentItem(3, false);
        assertEquals("Orange", ((TextView) page(activity, 3).findViewById(R.id.photo_title)).getText().toString());
    }

    @Test
    public void captionsItemHidesThenShowsCurrentAndNeighbourPages() {
        Gallery111551_Content activity = openViewer(1).get();
        assertEquals(View.VISIBLE, captionVisibility(activity, 1));

        clickOptionsItem(activity, R.id.captions);
        // The neighbour is GONE at once while the current page only turns GONE after its fade, so
        // only the current page animates.
        assertEquals(View.GONE, captionVisibility(activity, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, captionVisibility(activity, 1));

        clickOptionsItem(activity, R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, captionVisibility(activity, 1));
        // Page 0, the other neighbour of page 1, shows that both neighbours follow the toggle.
        assertEquals(View.VISIBLE, captionVisibility(activity, 0));
        // Alpha back at exactly 1 shows that the fade-in ran to its end.
        assertEquals(1f, page(activity, 1).findViewById(R.id.caption_panel).getAlpha(), 0f);
    }

    @Test
    public void recreatedViewerKeepsCaptionsHidden() {
        ActivityController<Gallery111551_Content> controller = openViewer(0);
        // Hidden before recreate; the flag is kept in each page's arguments, which the restored
        // fragments read.
        clickOptionsItem(controller.get(), R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Gallery111551_Content recreated = controller.recreate().get();
        // Both the current page and its neighbour come back hidden.
        assertEquals(View.GONE, captionVisibility(recreated, 0));
        assertEquals(View.GONE, captionVisibility(recreated, 1));
    }

    @Test
    public void upArrowFinishesTheViewer() {
        Gallery111551_Content activity = openViewer(0).get();
        ActionBar actionBar = activity.getSupportActionBar();
        // The viewer enables back, so initScreen set the up arrow.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Routed through MivorioActivity.onOptionsItemSelected to AppConfig.handleMenuItem.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
