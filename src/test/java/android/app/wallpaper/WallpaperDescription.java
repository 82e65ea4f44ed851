package android.app.wallpaper;

/**
 * Test support: Robolectric 4.18.1's WallpaperManager shadow names this newer platform class, which the SDK 35 android-all
 * jar lacks; without it the first WallpaperManager call fails with NoClassDefFoundError. Nothing uses it.
 */
public final class WallpaperDescription {
}
