package android.app.wallpaper;

/**
 * Host's part, not the app's: Robolectric 4.18.1's wallpaper shadow names this API 36 class in
 * its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager fails to load. This
 * empty class lets the shadow load; on SDK 35 nothing creates one.
 */
public final class WallpaperDescription {
}
