package com.welrovan.smart.android.beta.theme.blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Remembers the wallpaper the app itself set, so that it can be used without reading the system
 * wallpaper back (which needs the storage permission below API 33).
 */
public class ImageUtils {

    /** Set while a new wallpaper is being applied; BlurImageTask clears it. */
    public static volatile boolean isWallpaperBlurInProgress = false;

    private static Bitmap appWallpaper;
    private static int appWallpaperId = -1;

    /** Records bitmap as the wallpaper just set, with the system's id for it. */
    public static synchronized void setWallpaperId(Context context, Bitmap bitmap) {
        appWallpaper = bitmap;
        appWallpaperId = WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
    }

    /** The wallpaper the app set, while the system still shows it; else null. */
    static synchronized Bitmap getAppWallpaper(Context context) {
        if (appWallpaper == null
                || WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM) != appWallpaperId) {
            return null;
        }
        return appWallpaper;
    }
}
