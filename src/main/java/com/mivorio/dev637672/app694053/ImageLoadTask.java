/*
 * Loads one asset image for one view: the file is opened and decoded on a background thread, then
 * on the main thread the drawable is put into ImageCache and bound. Binding is keyed on the view's
 * tag, which PhotoViewerFragment sets to the wanted path before asking the cache.
 */
package com.mivorio.dev637672.app694053;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread and caches it. The view gets the image only while
 * its tag still names the asset path; a view bound to another path since then is left alone.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Resources are captured here, so the background step never has to go through the view.
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; that null, like a failed open,
            // makes onPostExecute return at once.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            // A missing asset leaves the view empty
            return null;
        } finally {
            try {
                // The finally block closes the stream on success and on failure; a close error is
                // dropped because the result is already decided.
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // The drawable is cached even when the view has moved on, so a later bind of this path is
        // a cache hit.
        ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled, so no other pending load for this path
            // will rebind it.
            imageView.setTag(null);
        }
    }
}
