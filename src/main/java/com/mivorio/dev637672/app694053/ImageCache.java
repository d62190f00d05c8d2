/*
 * Holds one process-wide LRU of decoded asset drawables, limited by bytes rather than by entries.
 * A caller passes get a prepared ImageLoadTask; on a miss that task runs, and when it finishes it
 * stores its drawable through put, so the next get for the same path hits.
 */
package com.mivorio.dev637672.app694053;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One per app: decoded asset images by asset path, the least recently used dropped first.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int maxBytes) {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Weighs each entry by its bitmap's byte count, so the constructor's limit is a
                // byte budget.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    /**
     * synchronized so two first calls cannot build two caches; the context is read only on that
     * first call.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // An eighth of the memory the app may use
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Example: a memory class of 64 MB gives 64 * 1048576 / 8 = 8388608 bytes.
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after starting the task that loads it.
     */
    public BitmapDrawable get(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // Runs only on a miss; an AsyncTask can execute once, so every get needs a fresh task.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
