/*
 * Robolectric tests of sharing a photo and setting it as wallpaper from the grid's long-press menu
 * and from the viewer's options and context menus. Sharing must hand out a content URI of the
 * app's FileAssetProvider that reads back the asset's bytes, type, name and size, and that fails
 * with a file-not-found message for a missing asset. Setting a wallpaper needs the storage
 * permission: when it is granted the photo is copied into a pictures subfolder, registered with
 * MediaStoreStandIn and offered through an ATTACH_DATA chooser; when it is denied nothing is
 * written. Further tests cover platforms that forbid wallpapers and the success toast tied to
 * WALLPAPER_CHANGED.
 */
package com.mivorio.dev637672.app694053;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {

    /**
     * Prefix of every shared URI; the asset path follows it unchanged.
     */
    private static final String PROVIDER = "content://com.mivorio.dev637672.app694053.provider.FileAssetProvider/";
    /**
     * The one permission the wallpaper flow asks for; the tests grant it, or compare requests
     * against it, through this array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Host's part: Robolectric has no MediaStore, so this one keeps image rows in memory. */
    public static final class MediaStoreStandIn extends ContentProvider {
        /**
         * A path's index plus one is the row id handed out, so ids start at 1 and follow insertion
         * order.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // args[0] is compared with the stored DATA paths; a match gives one row whose id is
            // its index plus one, and no match gives an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Example: the first insert returns the collection URI with id 1, which the wallpaper
            // test then expects as the ATTACH_DATA data.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MediaStoreStandIn mediaStore;
    private File wallpaperDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the authority media, the MediaStore authority, so the app's MediaStore
        // calls reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The folder the wallpaper copies are expected to land in.
        wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teen Wallpaper");
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private byte[] asset(String name) throws IOException {
        return read(app.getAssets().open(GalleryGridTest.FOLDER + name));
    }

    /** Builds the context menu of a view as Android does on a long press and picks the item of a group. */
    private static void longPressAndPick(Activity activity, View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu calls the listener registered for the view, which for the photo is the
        // activity.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are picked by group id: in these tests group 3 shares and group 1 sets the
            // wallpaper.
            if (menu.getItem(i).getGroupId() == group) {
                activity.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        // Reached only when no item of that group was offered.
        fail("no context menu item of group " + group);
    }

    private static Gallery111551 startGrid() {
        return Robolectric.buildActivity(Gallery111551.class).setup().get();
    }

    private static View cell(Gallery111551 grid, int position) {
        return grid.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Uri sharedUri(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The photo travels as the EXTRA_STREAM of an image/jpeg send inside the chooser.
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareFromGridAndViewerHandsOutAProviderUriThatReadsTheAsset() throws IOException {
        Gallery111551 grid = startGrid();
        longPressAndPick(grid, cell(grid, 1), 3);
        Uri uri = sharedUri(grid);
        // Position 1 maps to photo_02.jpg, since the file names count from 01.
        assertEquals(PROVIDER + GalleryGridTest.FOLDER + "photo_02.jpg", uri.toString());

        assertArrayEquals(asset("photo_02.jpg"), read(app.getContentResolver().openInputStream(uri)));
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        // The provider also answers a query with the display name and the size in bytes.
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_02.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(asset("photo_02.jpg").length, row.getLong(row.getColumnIndex("_size")));
        }

        Gallery111551_Content viewer = PhotoViewerTest.openViewer(3).get();
        PhotoViewerTest.clickOptionsItem(viewer, R.id.share);
        // Viewer index 3 maps to photo_04.jpg, with the same numbering.
        assertEquals(PROVIDER + GalleryGridTest.FOLDER + "photo_04.jpg", sharedUri(viewer).toString());
        // A long press on the photo gives the same share through the context menu.
        longPressAndPick(viewer, PhotoViewerTest.page(viewer, 3).findViewById(R.id.photo), 3);
        Uri typed = sharedUri(viewer);
        assertArrayEquals(asset("photo_04.jpg"),
                read(app.getContentResolver().openTypedAssetFileDescriptor(typed, "image/*", null).createInputStream()));
    }

    @Test
    public void missingAssetGivesFileNotFoundNamingTheUri() {
        Uri missing = Uri.parse(PROVIDER + GalleryGridTest.FOLDER + "missing.jpg");
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Both ways of opening name the full URI in the message.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try {
            app.getContentResolver().openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItToSetAs() throws IOException {
        // Granted up front, so the flow copies without asking.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery111551 grid = startGrid();

        // Group 1 on cell 0 sets photo_01.jpg; the first copy is named wallpaper.jpg.
        longPressAndPick(grid, cell(grid, 0), 1);
        File copy = new File(wallpaperDir, "wallpaper.jpg");
        assertArrayEquals(asset("photo_01.jpg"), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The copy's absolute path is what the app inserted as the MediaStore DATA value.
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));
        // The first insert gives id 1, so ATTACH_DATA points at row 1 of the external images.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());

        // The viewer's menu item: the second copy is wallpaper1.jpg
        Gallery111551_Content viewer = PhotoViewerTest.openViewer(2).get();
        PhotoViewerTest.clickOptionsItem(viewer, R.id.set_as_wallpaper);
        // Viewer index 2 maps to photo_03.jpg.
        assertArrayEquals(asset("photo_03.jpg"), Files.readAllBytes(new File(wallpaperDir, "wallpaper1.jpg").toPath()));
        attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The second insert gives id 2.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), attach.getData());
    }

    @Test
    public void withoutPermissionItIsAskedAndADenialSetsNothing() {
        Gallery111551 grid = startGrid();
        longPressAndPick(grid, cell(grid, 0), 1);
        // Request code 2 is the one onRequestPermissionsResult must receive below.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity, which is taken off the queue here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());
        // A denial must start no chooser and write no file.
        grid.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Passes whether the folder was never made or is empty.
        assertFalse(wallpaperDir.exists() && wallpaperDir.list().length > 0);

        // Where Android asks for a rationale, the viewer explains first and asks on OK
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Gallery111551_Content viewer = PhotoViewerTest.openViewer(0).get();
        PhotoViewerTest.clickOptionsItem(viewer, R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request yet: the explanation dialog comes first.
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler make the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void restrictedPlatformOffersNoWallpaperEntries() {
        // With isWallpaperSupported false, PlatformChecks.isRestricted returns true from M on.
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        Gallery111551_Content viewer = PhotoViewerTest.openViewer(0).get();
        MenuBuilder menu = new MenuBuilder(viewer);
        viewer.onCreateOptionsMenu(menu);
        // The wallpaper item is left out while the other items stay.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(viewer);
        PhotoViewerTest.page(viewer, 0).findViewById(R.id.photo).createContextMenu(contextMenu);
        // Only the share item, group 3, remains in the photo's context menu.
        assertEquals(1, contextMenu.size());
        assertEquals(3, contextMenu.getItem(0).getGroupId());
    }

    @Test
    public void successToastOnlyAfterThisAppSetTheWallpaper() {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery111551 grid = startGrid();
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A wallpaper change the app did not cause must not show a toast.
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // No app takes ATTACH_DATA and there is no wallpaper picker: the photo is set directly
        shadowOf(app).checkActivities(true);
        longPressAndPick(grid, cell(grid, 2), 1);
        // A system wallpaper bitmap shows that the direct set happened.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // The first change after the app's own set shows the toast.
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // A second change adds no toast, so the toast is given once per set.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
