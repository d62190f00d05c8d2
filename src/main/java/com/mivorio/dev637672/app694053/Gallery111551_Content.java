/*
 * Shows a swipeable full-screen viewer over a fixed set of bundled photos, described by parallel
 * string arrays of file names, titles and captions, with menu actions to toggle captions, share
 * the current photo and set it as wallpaper. onCreate builds a PhotoPagerAdapter that creates one
 * PhotoViewerFragment per position and keeps weak references to the live ones, so caption toggles
 * and page callbacks can reach existing fragments through updateFragment. Setting a wallpaper
 * first needs permission to write external storage; then the asset is either streamed straight to
 * WallpaperManager or copied to external storage, registered with the media store and offered
 * through an ATTACH_DATA chooser. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, confirms direct wallpaper changes with a toast. The caption visibility flag survives
 * recreation under the "CaptionState" key.
 */
package com.mivorio.dev637672.app694053;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery111551_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int currentPosition = -1;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * One helper is shared by every instance of this screen; isAdsEnabled asks it with the key
     * "none".
     */
    private static AdHelper adHelper = new AdHelper();

    @Override
    protected final boolean isAdsEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final int getThemeStyle() {
        // Swaps each of the two unpinned detail themes returned by the base class for its pinned
        // counterpart; any other style passes through unchanged.
        final int ret = super.getThemeStyle();
        if (ret == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (ret == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return ret;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery111551_activity_title);
    }

    @Override
    protected final void setLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected final boolean isBackEnabled() {
        return true;
    }

    @Override
    protected final String getAnalyticsName() {
        return "Photo";
    }

    /**
     * When true, onCreate jumps to the page named by the launching intent; nothing in this class
     * sets it to false, so the jump is always attempted.
     */
    private boolean applyIntentIndex = true;

    /**
     * The wallpaper option is offered only when PlatformChecks.isRestricted() returns false.
     */
    private boolean wallpaperEnabled = !PlatformChecks.isRestricted();
    /**
     * Share and captions are enabled here; clearing either flag removes its menu entries and, for
     * share, makes createShareIntent return null.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Reacts to the system wallpaper-changed broadcast, but only toasts when wallpaperPending was
     * raised by one of this screen's direct-stream paths; clearing the flag keeps a later
     * unrelated change from toasting again.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;

    /**
     * Starting value only; onCreate overwrites it from the saved bundle or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Obtained in onCreate and handed to every fragment the adapter creates, so all pages share
     * one cache.
     */
    private ImageCache imageCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initScreen();

        // A recreated activity restores the caption state, defaulting to visible when the key is
        // missing; a fresh launch starts from captionsEnabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        // Registered before any wallpaper action can run; onDestroy must unregister it exactly
        // once, since unregistering a receiver that is not registered throws.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for this display, e.g. 32 px at density 2.0, to separate
        // neighbouring photos while swiping.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (applyIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int index = -1;
            if (extras != null) {
                // -1 stands for "no position passed"; in that case the pager stays on its first
                // page, and a real index is jumped to without animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // The same banner load is repeated by reloadAds when the base class asks for fresh ads.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While dragging, both the page under the finger and the one sliding in from the right get
        // the current caption state without animation, so the incoming page already matches the
        // toggle; position + 1 on the last page fails the range check in updateFragment and is
        // ignored.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.scrollLock = null;

        updateFragment(position, captionsVisible, false);
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Captions and wallpaper items come from the menu resource and are removed when their
        // flags are off, while share is added in code, pinned to the action bar with an icon.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            case R.id.captions:
                // The page on screen is updated with animation, then every other fragment still
                // reachable through fragmentRefs is switched at once without it. Fragments already
                // destroyed or collected are skipped; they pick up the new flag when getItem
                // recreates them.
                captionsVisible = !captionsVisible;
                final int position = pager.getCurrentItem();
                updateFragment(position, captionsVisible, true);
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    Fragment existingFragment = null;
                    // The weak references let fragments dropped by FragmentStatePagerAdapter be
                    // garbage collected, in which case get() returns null and the page is skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(index);
                    if (weakRef != null) {
                        existingFragment = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) existingFragment;
                    if (index != position && fragment != null) {
                        // Just update the others immediately
                        fragment.updateCaptions(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Set to 2 before each request so the rationale dialog's request arrives at the case handled
     * in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * External write access is needed because the chooser path copies the asset into the public
     * Pictures directory. With permission already held the current page is used right away;
     * otherwise the result comes back in onRequestPermissionsResult under code 2. When the system
     * asks for a rationale, a dialog explains it first and only its OK button triggers the
     * request, so Cancel ends the flow.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery111551_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaperAt(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An interrupted request yields an empty grantResults array; only an explicit
                // grant continues, and it uses whichever page is current when the answer arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperAt(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The two entries are told apart by group id, 1 for wallpaper and 3 for share, which
        // onContextItemSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // set wallpaper
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        // share photo
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 2 is accepted but does nothing; unknown groups, and a position of -1, fall through
        // to the superclass.
        final int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    setAsWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Takes one of two routes. Below Gingerbread and without WallpaperSupport's API, the asset
     * bytes go straight to WallpaperManager. Otherwise the photo is exported to external storage
     * and handed to any app that accepts ATTACH_DATA. wallpaperPending is raised before setStream
     * so the change broadcast can confirm it, and lowered again if opening or reading the asset
     * fails.
     */
    private void setWallpaperAt(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.hasWallpaperApi()) {
                // Set the wallpaper directly from the asset stream
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // try and set as wallpaper
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The stream is closed in finally even when setStream throws; an
                            // IOException from either step reaches the catch below.
                            stream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Export the photo and offer it through ATTACH_DATA
                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        Uri outUri = exportPhotoUri(position, wallpaperEnabled);
                        File file = new File(outUri.getPath());
                        final String absolutePath = file.getAbsolutePath();

                        Uri mediaUri = null;

                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                        // Match on the file path
                        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                        String[] selectionArgs = new String[]{absolutePath};
                        // Query for the ID of the media matching the file path
                        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            int id = cursor.getInt(columnIndex);
                            // The row id appended to the images collection, e.g. id 42 gives the
                            // collection Uri followed by /42.
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (file.exists()) {
                                // just add to mediastore
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absolutePath);
                                mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (mediaUri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(mediaUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the media Uri; the chooser
                            // itself runs as a new task.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooser = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to handle ATTACH_DATA, the system wallpaper
                                // picker is tried next, and failing that the asset is streamed
                                // directly as in the older-platform branch.
                                if (WallpaperSupport.canOpenWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    try {
                                        // try and set as wallpaper
                                        if (photoPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException exp) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the asset path by prefixing the gallery folder to the entry in
     * Gallery111551_photo_files. Positions outside the array, such as -1 or 10 in a ten-entry
     * array, and empty entries give an empty string, which callers test before touching assets.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery111551_photo_files);
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            photoPath = "Gallery111551/gallery_694053_637672_111551/" + photoFiles[position];
        }

        return photoPath;
    }

    private Uri exportPhotoUri(final int position, final boolean setAsWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetSource = Uri.parse(photoPath);
            if (assetSource == null) {
                return null;
            }
            String extension = "";
            String fileName = "";
            String lastPathSegment = assetSource.getLastPathSegment();
            // The extension keeps its dot: for photo_3.jpg, lastIndexOf gives 7 and the substring
            // is .jpg.
            final int extensionIndex = lastPathSegment.lastIndexOf(".");
            extension = lastPathSegment.substring(extensionIndex);
            if (setAsWallpaper) {
                fileName = "wallpaper";
                if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                    final int delimIndex = lastPathSegment.lastIndexOf(".");
                    extension = lastPathSegment.substring(delimIndex);
                } else {
                    extension = ".jpg";
                }
            } else {
                fileName = lastPathSegment;
                if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    fileName = "image";
                    extension = ".jpg";
                }
            }

            File outputDir;
            // getExternalStoragePublicDirectory exists from Froyo on; older platforms build the
            // same Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Teen Wallpaper");
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Teen Wallpaper");
            }

            // Creates the folder and any missing parents on the first export.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            String path = outputDir.getAbsolutePath();
            String outFilePath = null;
            File outFile = null;
            if (path != null) {
                outFilePath = uniqueFilePath(path, fileName, extension);
            }

            Uri outUri = null;
            if (outFilePath != null) {
                outUri = Uri.parse(outFilePath);
                if (outUri != null) {
                    outFile = new File(outUri.getPath());
                }
            }
            if (outFile != null) {
                // copy the asset to the external file system
                try {
                    AssetManager am = getResources().getAssets();
                    // openFd needs the asset stored uncompressed in the package; an IOException
                    // here or during the copy is logged, and the Uri is still returned.
                    AssetFileDescriptor assetFd = am.openFd(photoPath);
                    copyAssetToFile(assetFd, outFile);
                    // The scan broadcast asks the media scanner to index the new file so galleries
                    // can list it.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                    sendBroadcast(scanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return outUri;
        }
        return null;
    }

    private static String uniqueFilePath(String dir, String fileName, String ext) {
        String name = fileName + ext;
        File file = new File(dir, name);
        int tries = 0;
        while (file.exists()) {
            ++tries;
            name = fileName + tries + ext;
            file = new File(dir, name);
        }
        return "file://" + dir + File.separator + name;
    }

    /**
     * Streams the asset into outFile in 8 KB chunks until read returns -1, creating or truncating
     * the file. A read or write error is logged and rethrown to the caller; the finally block
     * closes input, then output, and rethrows a failed close the same way.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            byte[] buffer = new byte[8192];

            int n = 0;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    Uri contentUri = Uri.parse("content://com.mivorio.dev637672.app694053.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        if (savedInstanceState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the flag again with the same default of visible, before the superclass restores
        // view state.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * instantiateItem hands back the fragment the FragmentManager already holds for the position,
     * or builds one through getItem; either way the adapter records it in fragmentRefs. Positions
     * outside 0 to count - 1 are ignored.
     */
    final private void updateFragment(final int position, final boolean showCaptions, final boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.updateCaptions(showCaptions, animate);
            }
        }
    }

    /**
     * Provides one PhotoViewerFragment per entry in the photo file array;
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the rest.
     * fragmentRefs maps each position to its current fragment so the activity can reach live pages
     * without creating new ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Read from resources on each call; the titles and captions arrays must be at least
            // this long, since getItem indexes all three with the same position.
            Resources res = getResources();
            String[] photoFiles = res.getStringArray(R.array.Gallery111551_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            String photoPath = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery111551_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery111551_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery111551_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    photoPath = "Gallery111551/gallery_694053_637672_111551/" + photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    // A new page starts with the current caption flag, so pages created after a
                    // toggle already match it.
                    return PhotoViewerFragment.newInstance(photoPath, photoTitle, photoCaption, captionsVisible, imageCache);
                }
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry; instantiateItem replaces it when the
            // position is shown again.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for this position is cleared before the new fragment is stored;
            // the cast assumes every page is a PhotoViewerFragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
