/*
 * Shows a grid of image thumbnails drawn from an assets folder and lets the user open an image,
 * share it, or set it as the wallpaper. onCreate sizes square columns from the display and gives
 * that width to the nested adapter, whose view holders send taps to openPhoto and build a
 * long-press menu whose item ids are adapter positions. onContextItemSelected sends those ids to a
 * share chooser or, after a storage permission check that may finish later in
 * onRequestPermissionsResult through pendingPosition, to setAsWallpaper. setAsWallpaper copies the
 * asset to public storage, registers it with the media store and offers a "set as" chooser,
 * falling back to WallpaperManager. wallpaperPending lets the wallpaper-changed receiver show a
 * success toast only for changes this activity started.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery111551 extends MivorioActivity implements PhotoClickListener {
    // Runtime permissions (M+)
    private static final int PERMISSION_REQUEST_STORAGE_WALLPAPER = 2;
    
    /**
     * Static, so the static nested holder class can read it directly: it decides both whether a
     * holder gets a context menu and whether the share entry is added.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is initialised, and not reassigned in this class, so the
     * result holds for the whole process; it gates the wallpaper menu entry and every path through
     * setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !PlatformChecks.isRestricted();
    /**
     * One helper instance shared by every instance of this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    
    @Override
    protected final boolean isAdsEnabled() {
        // Delegates the decision to the shared helper, passing this activity and the literal key
        // "none".
        return adHelper.isEnabled(this, "none");
    }
    
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final boolean isBackEnabled() {
        return false;
    }
    
    @Override
    protected final String getAnalyticsName() {
        return "Photo Index";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery111551_activity_title);
    }
    
    @Override
    protected final void setLayout() {
        setContentView(R.layout.photo_index_main);
    }

    
    /**
     * -1 means not loaded yet; onCreate fetches the id from AppConfig only while the field still
     * holds -1.
     */
    int configId = -1;

    /**
     * Set only here and not read anywhere in this class; the pending photo for the permission flow
     * is kept in pendingPosition instead.
     */
    private int pendingIndex = -1;
    /**
     * Set just before an asset is streamed into WallpaperManager and cleared again if that fails
     * or once the receiver has reacted, so the success toast is shown only for changes started
     * here.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts between
     * those two calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent receivedIntent) {
            // Every wallpaper change reaches this receiver, including ones made by other apps; the
            // flag filters those out, and clearing it stops a second broadcast from repeating the
            // toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }            
        }
    }
    
    /**
     * Binds one thumbnail per entry of the photo-index string array. Positions in this adapter are
     * indexes into that array, and the same numbers travel on as context menu item ids and as
     * openPhoto arguments.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
    	
    	private final LayoutInflater inflater;
    	
    	int fileNamesRes = R.array.Gallery111551_photo_index_files;
    	String[] fileNames;
    	Resources resources;
            
    	
        private PhotoClickListener clickListener;
        private ImageCache imageCache = null;
        
        /**
         * The file-name array is read once here, so the item count is fixed for the life of the
         * adapter; columnWidth is passed on to every holder it creates.
         */
        public PhotoGridAdapter(Context context, int columnWidth, PhotoClickListener clickListener) {
        	inflater = LayoutInflater.from(context);
        	imageCache = ImageCache.getInstance(context);
        	resources = context.getResources();
        	fileNames = resources.getStringArray(fileNamesRes);
            this.columnWidth = columnWidth;
            this.clickListener = clickListener;
        }
        
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public PhotoViewHolder(View itemView, int width, PhotoClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // With both features off no context-menu listener is set, so a long press opens no
                // menu at all.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	// Both sides get the column width computed in onCreate, which makes every
                	// thumbnail square.
                	final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                	thumbnail.setLayoutParams(params);
                }
            }
            
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the click happens, not at bind time, and is passed
                    // on without checking.
                    int pos = getAdapterPosition();
                    clickListener.openPhoto(pos);
                }
            }
            
            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry's item id is the adapter position, and the group id tells
                // onContextItemSelected which action was chosen: 1 for wallpaper, 3 for share.
                final int photoIndex = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                if (wallpaperEnabled) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        	// Every holder comes from onCreateViewHolder below, so the cast always finds a
        	// PhotoViewHolder.
        	PhotoViewHolder viewHolder = (PhotoViewHolder)holder; 
        	
            if (viewHolder != null && viewHolder.thumbnail != null) {
            	// The assets folder prefix here is the same one getPhotoPath uses for the full
            	// images.
            	final String filePath = "Gallery111551/gallery_694053_637672_111551/" +
                    fileNames[position];

                ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, filePath);
                // The path is set as the tag before the cache lookup. If the cache returns a
                // drawable straight away it is shown and the tag is cleared; otherwise the tag
                // stays set and the image is left to loadTask, which the cache was given.
                viewHolder.thumbnail.setTag(filePath);
                BitmapDrawable drawable = imageCache.get(filePath, loadTask);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
    
            // Inflate the custom layout
            View photoView = inflater.inflate(R.layout.index_grid_entry, parent, false);
    
            // Return a new holder instance
            return new PhotoViewHolder(photoView, columnWidth, clickListener);
        }

        /**
         * Side length of each square thumbnail in pixels, as computed in onCreate.
         */
        private int columnWidth;
    }
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter photoAdapter;
    
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Nothing in this class changes this value, so onCreate always takes the grid branch and adds
     * the spacing decoration.
     */
    private int layoutType = 1; // grid layout
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before anything else in setup; it is paired with the unregisterReceiver call
        // in onDestroy.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        
        if (configId == -1) {
            configId = AppConfig.getConfigId(this);
        }
        
        initScreen();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
        	// Fit thumbnails to a third of the shorter screen side
	        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Starts from a third of the shorter side, then adjusts the width so whole columns
	        // fill the screen. Portrait 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 columns
	        // with nothing left over, so the width stays 360. Landscape 1920x1080: 360 again, 1920
	        // / 360 = 5 whole columns.
	        columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        columnCount = display.getWidth() / columnWidth; 
	        // Integer division dropped a remainder, so one more column is added. In the landscape
	        // example 5 < 5.33, giving 6 columns, and the next line shrinks the width to 1920 / 6
	        // = 320 so six columns fit exactly.
	        if (columnCount < (double)display.getWidth() / columnWidth) {
	        	++columnCount;
	        }
	        columnWidth = display.getWidth() / columnCount;
	        
	        recyclerView.setHasFixedSize(true);
	
	        switch (layoutType) {
	        	// An unknown layoutType falls through into the list case, because default sits
	        	// directly above case 0.
	        	default:
	        	case 0: // list layout
	        		layoutManager = new LinearLayoutManager(this);
	        		break;
	        	case 1: // grid layout
	        		layoutManager = new GridLayoutManager(this, columnCount);
	        		break;
	        }
	        recyclerView.setLayoutManager(layoutManager);
	        
	        // specify an adapter
	        photoAdapter = new PhotoGridAdapter(this, columnWidth, this);
	        // The spacing decoration is added only for the grid layout.
	        if (layoutType == 1 /* grid layout */) {
	        	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	        }
	        recyclerView.setAdapter(photoAdapter);
        }
        
        // Loads ads into the content ad container once the list is set up; reloadAds repeats the
        // same call for the same view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);        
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
    public final void reloadAds() {
        super.reloadAds();

        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }
    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int photo = item.getItemId();
        // The item id is the adapter position, which is RecyclerView.NO_POSITION when the holder
        // had no valid position as the menu opened. Such items go to the superclass.
        if (photo != RecyclerView.NO_POSITION) {
            final Intent intent;
            // Any group other than 1, 2 or 3 goes to the superclass; groups 1, 2 and 3 all end up
            // returning true, so they count as handled even when nothing was done.
            switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);
    
            case 2: // Download wallpaper
            	// Group 2 is never added by the view holder menu; if it arrives, nothing is done
            	// and the item still counts as handled.
            	break;
                
            case 1: // Set wallpaper
                if (!wallpaperEnabled) {
                    break;
                }
                
                // Check to see if write permission is required (Android 6.0+)
                permissionRequestCode = PERMISSION_REQUEST_STORAGE_WALLPAPER;
                // The permission answer arrives later in onRequestPermissionsResult, which has no
                // menu item to read, so the chosen position is kept here.
                pendingPosition = photo;
                
                // Before Android 6.0 a permission declared in the manifest reports as granted, so
                // older devices go straight to setAsWallpaper in the else branch.
                if (ContextCompat.checkSelfPermission(this,
                		Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission, see if we can provide the reason for requiring it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // We can provide a rationale for the permission request. Put up an alert dialog and request permission if they accept it.
                        final String message = getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Cancel does nothing. pendingPosition keeps its value, but it is
                                // only used again after a later grant.
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User accepted, ask for permission
                                        ActivityCompat.requestPermissions(
                                        	Gallery111551.this,
                                            new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // User declined, just return
                                        break;
                                }
                            }
                        };
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(Gallery111551.this);
                        AlertDialog requestPermissionAlert = builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .create();
                        requestPermissionAlert.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(
                        	Gallery111551.this,
                            new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            permissionRequestCode);
                    }
                } else {
                    // We have permission allow the operation.
                    setAsWallpaper(pendingPosition);
                }
                // Returns true whether the wallpaper was handled now or a permission dialog is
                // still open.
                return true;
                
            case 3: // Share
                if (shareEnabled) {
                    // buildShareIntent returns null when sharing is off or no path is built for
                    // the photo, and then nothing is started.
                    intent = buildShareIntent(photo);
                } else {
                    intent = null;
                }
                
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }
    
    // Handles Android Runtime Permissions (Android 6.0+)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_REQUEST_STORAGE_WALLPAPER:
            // An empty result array means the request was cancelled, so only an explicit grant of
            // the single requested permission resumes the wallpaper step; a denial leaves it
            // undone without a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, we can continue.
                    setAsWallpaper(pendingPosition);
                } 
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    /**
     * Wraps an ACTION_SEND intent in a chooser. Its stream extra is a content URI made of the
     * provider authority followed by the asset-relative path, and its MIME type is always
     * image/jpeg whatever the file's extension. It returns null when sharing is off or
     * getPhotoPath gives back its empty literal.
     */
    private Intent buildShareIntent(int photo) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
    
            String filePath = getPhotoPath(photo);
            if (filePath != "") {
                // For an entry named x.jpg the URI ends in
                // "Gallery111551/gallery_694053_637672_111551/x.jpg", the same relative path used
                // to open the asset.
                Uri filePathUri = Uri.parse("content://com.mivorio.dev637672.app694053.provider.FileAssetProvider/" + filePath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, filePathUri);
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                
                return shareIntent;
            }
        }
        
        return null;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Reads a different array from the adapter's, Gallery111551_photo_files, but indexes it with
	 * the same adapter position, so the two arrays must line up; a position outside the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int photo) {
	    String filePath = "";
	    final String[] photoFiles = getResources().getStringArray(R.array.Gallery111551_photo_files);
	    if (photoFiles[photo] != "") {
	    	// Uses the same assets folder prefix as the adapter's thumbnails.
	    	filePath = "Gallery111551/gallery_694053_637672_111551/" + photoFiles[photo];
	    }
	    return filePath;
	}

	/**
	 * Takes one of two routes. The direct route streams the asset into WallpaperManager. The
	 * chooser route copies the asset to public storage, finds or creates its media-store row and
	 * offers an ACTION_ATTACH_DATA chooser. If no app can handle that chooser, it opens the
	 * wallpaper picker or uses the direct route after all.
	 */
	private void setAsWallpaper(int photo) {
	    final String filePath;
	    
	    if (!wallpaperEnabled) {
	        return;
	    }
	    
	    // The direct route is chosen only when both hold: the device runs an API level below
	    // Gingerbread, and WallpaperSupport.hasWallpaperApi() returns false.
	    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.hasWallpaperApi()) {
	        // Use the Android wallpaper API directly
	        filePath = getPhotoPath(photo);
	        if (filePath != "") {
	            try {
	                // The flag is set before setStream so that the wallpaper-changed broadcast,
	                // which arrives after the change, finds it set; the catch clears it again.
	                wallpaperPending = true;
	                final InputStream stream = getResources().getAssets().open(filePath);
	                try {
	                    WallpaperManager.getInstance(this).setStream(stream);
	                } finally {
	                    // The finally block closes the asset stream even when setStream throws.
	                    stream.close();
	                }
	                
	            } catch (IOException e) {
	                wallpaperPending = false;
	                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	            } 
	        }
	        
	        // Returns after the direct route even when no path was built, so the chooser route is
	        // never tried as well.
	        return;
	    }
	    
	    // Otherwise offer the copied image to a "set as" chooser
	    if (wallpaperEnabled)
	    {
	        filePath = getPhotoPath(photo);
	        
	        if (filePath != "") {
	            // Copies the asset into public Pictures storage and gives back a file URI for the
	            // copy; that URI's path is what the media-store query below matches on.
	            final Uri wallpaperUri = buildWallpaperUri(photo, wallpaperEnabled);
	            final File imageFile = new File(wallpaperUri.getPath());
	            final String absolutePath = imageFile.getAbsolutePath();
	            Uri imageUri = null;
	            // Looks for a media-store row whose DATA column equals the copy's absolute path.
	            // If one exists its id is reused; otherwise a new row is inserted, but only when
	            // the file actually exists on disk.
	            Cursor c = getContentResolver()
	                .query(
	                    Images.Media.EXTERNAL_CONTENT_URI,
	                    new String[] {
	                        Images.Media._ID
	                    },
	                    Images.Media.DATA + "=? ",
	                    new String[] {
	                        absolutePath
	                    },
	                    null);
	                    
	            if (c != null && c.moveToFirst()) {
	                int idColumn = c.getColumnIndex(Images.Media._ID);
	                int imageId = c.getInt(idColumn);
	                // An id of 42 gives the media-store content URI for images with "/42"
	                // appended.
	                imageUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
	            } else if (imageFile.exists()) {
	                ContentValues values = new ContentValues();
	                values.put(Images.Media.DATA, absolutePath);
	                imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	            }
	            // The cursor is closed after both branches, whether or not a row was found.
	            if (c != null) {
	                c.close();
	            }
	            
	            if (imageUri != null) {
	                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	                setAsIntent.setDataAndType(imageUri, "image/*");
	                setAsIntent.putExtra("mimeType", "image/*");
	                // The grant flags let the app picked from the chooser read the content URI.
	                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
	                // NEW_TASK lets the chooser start in its own task.
	                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                
	                try {
	                    startActivity(chooserIntent);
	                    
	                    // Early return
	                    return;
	                    
	                } catch (ActivityNotFoundException e) {
	                    // Reached only when no app handles the chooser; the wallpaper picker is
	                    // tried before writing the wallpaper directly.
	                    if (WallpaperSupport.canOpenWallpaperPicker()) {
	                        WallpaperSupport.openWallpaperPicker(this);
	                        return;
	                    }

	                    // Fall back to the Android wallpaper API
	                    try {
	                        // Same steps as the direct route above: set the flag, stream the
	                        // asset, close it in finally, and on IOException clear the flag and
	                        // show the failure toast.
	                        if (filePath != "") {
	                            try {
	                                wallpaperPending = true;
	                                final InputStream stream = getResources().getAssets().open(filePath);
	                                try {
	                                    WallpaperManager.getInstance(this).setStream(stream);
	                                } finally {
	                                    stream.close();
	                                }

	                            } catch (IOException ioe) {
	                                wallpaperPending = false;
	                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                            } 
	                        }
	                        
	                    } catch (NullPointerException ex) {
	                    }
	                }
	            }
	        }
	    }
	}

	private Uri buildWallpaperUri(final int photo, final boolean isWallpaper) {
	    final String filePath = getPhotoPath(photo);
	    
	    String filename = "image";
	    String extension = ".jpg";
	    File dir;
	    File file = null;
	    Uri wallpaperUri = null;

	    if (filePath != "") {
	        wallpaperUri = Uri.parse(filePath);
	        
	        if (wallpaperUri != null) {
	            // Build the filename
	            String cleanName = wallpaperUri.getLastPathSegment();
	            // Takes everything from the last dot of the asset's file name, so "beach.png"
	            // gives ".png".
	            extension = cleanName.substring(cleanName.lastIndexOf("."));
	            // setAsWallpaper always passes true, so the copy is named "wallpaper" plus the
	            // original extension, for example "wallpaper.png".
	            if (isWallpaper) {
	                filename = "wallpaper";
	                if (cleanName != null && !"".equals(cleanName)) {
	                    extension = cleanName.substring(cleanName.lastIndexOf("."));
	                } else {
	                	extension = ".jpg";
	                }
	            } else {
	                if (cleanName != null && !"".equals(cleanName)) {
	                    filename = cleanName;
	                } else {
	                    filename = "image";
	                    extension = ".jpg";
	                }
	            }
	    
	            // Create a subfolder for wallpapers
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	                // From Froyo on, the folder sits under the platform's public Pictures
	                // directory; older devices build the same layout by hand from the external
	                // storage root.
	                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Teen Wallpaper");
	            } else {
	                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Teen Wallpaper");
	            }
	            // The folder is created on first use; the result of mkdirs is not checked.
	            if (!dir.exists()) {
	                dir.mkdirs();
	            }
	            
	            // Copy the picture
	            String outputPath = dir.getAbsolutePath();
	            if (outputPath != null) {
	                outputPath = uniqueFilePath(outputPath, filename, extension);
	            }
	            
	            if (outputPath != null) {
	                wallpaperUri = Uri.parse(outputPath);
	                if (wallpaperUri != null) {
	                    file = new File(wallpaperUri.getPath());
	                }   
	            } else {
	                wallpaperUri = null;
	            }
	            
	            if (file != null) {
	                try {
	                    AssetManager am = getResources().getAssets();
	                    // AssetManager.openFd works only for assets stored uncompressed in the
	                    // package; for a compressed asset it throws, and the catch below only logs
	                    // that.
	                    AssetFileDescriptor afd = am.openFd(filePath);
	                    copyAsset(afd, file);
	                
	                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                    mediaScanIntent.setData(wallpaperUri);
	                    // Asks the media scanner to index the new copy so other apps can see it.
	                    sendBroadcast(mediaScanIntent);
	                    
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            
	            return wallpaperUri;
	        }
	    }
	    
	    return null;
	}
	
	// Utility methods
	private static String uniqueFilePath(String dir, String base, String extension) {
	    String filename = base + extension;
	    int index = 0;
	    File file = new File(dir, filename);
	    while (file.exists()) {
	        filename = base + (++index) + extension;
	        file = new File(dir, filename);
	    }
	    
	    return "file://" + dir + File.separator + filename;
	}
	
	/**
	 * Copies the asset through buffered streams in 8 KB chunks until read returns -1. Any
	 * IOException from copying or closing is logged and then rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    
	    try {
	        byte buf[] = new byte[8192];
	        in = new BufferedInputStream(afd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dst));
	        
	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            if (in != null) in.close();
	            if (out != null) out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw e;
	        }
	    }
	}
	
    @Override
    public final void openPhoto(int photo) {
        try {
            final Class<?> contentActivityClass = Class.forName("com.mivorio.dev637672.app694053.Gallery111551_Content");
            Intent slideshowIntent = new Intent(this, contentActivityClass);
            slideshowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            slideshowIntent.putExtra("index_position", photo);
            IntentLauncher.launch(this, slideshowIntent);
            
        } catch (ClassNotFoundException e) {
        }
    }
    
	/**
	 * Kept as an instance field so that the dialog listener created in onContextItemSelected reads
	 * the same code when it calls requestPermissions later.
	 */
	int permissionRequestCode; // For Runtime Permissions (Android M+)
	/**
	 * Photo chosen for the wallpaper action. It is set before the permission check and read by
	 * onRequestPermissionsResult once storage access is granted.
	 */
	private int pendingPosition;
}
