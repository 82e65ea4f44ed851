/*
 * Refreshes the wallpaper bitmap that blurred backgrounds draw from. On the IO executor it first
 * takes the bitmap the app itself set, while the system still shows it, then falls back to the
 * system wallpaper. The result goes into a shared static. On the main thread it then clears
 * ImageUtils.isWallpaperBlurInProgress and sends a local broadcast, so receivers read getWallpaper
 * after the new value is stored.
 */
package com.welrovan.smart.android.beta.theme.blur;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.Tool;

/**
 * Fetches the current wallpaper for the launcher's blurred backgrounds, then tells the launcher
 * (ACTION_THEME_WALLPAPER_CHANGED) to redraw them from getWallpaper().
 */
public class BlurImageTask {

    public static final String ACTION_THEME_WALLPAPER_CHANGED = "com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED";

    /**
     * The field is volatile because it is written on the IO thread and read on the main thread
     * without a lock.
     */
    private static volatile Bitmap wallpaper;

    /** The last wallpaper fetched; null before the first fetch or when none could be read. */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }

    public static void fetchAndUpdateWallpaper(Activity activity) {
        // The application context is captured so the background task does not hold on to the
        // activity.
        Context context = activity.getApplicationContext();
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            Bitmap bitmap = ImageUtils.getAppWallpaper(context);
            if (bitmap == null) {
                try {
                    bitmap = Tool.drawableToBitmap(WallpaperManager.getInstance(context).getDrawable());
                } catch (RuntimeException e) {
                    bitmap = Tool.drawableToBitmap(WallpaperManager.getInstance(context).getBuiltInDrawable());
                }
            }
            // The value is stored before the broadcast is posted, so a receiver that calls
            // getWallpaper sees this bitmap.
            wallpaper = bitmap;
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                ImageUtils.isWallpaperBlurInProgress = false;
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_THEME_WALLPAPER_CHANGED).setPackage(context.getPackageName()));
            });
        });
    }
}
