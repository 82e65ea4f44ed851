package com.welrovan.smart.androidx.view;

import android.app.WallpaperColors;
import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.Launcher;
import com.welrovan.smart.android.beta.blur.BlurBackgroundView;
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask;

/**
 * The blurred wallpaper behind the option menu and the left page.
 */
public class BackgroundView extends BlurBackgroundView {

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blurs the wallpaper last fetched. */
    public void updateBitmap() {
        setBitmap(BlurImageTask.getWallpaper());
    }

    /** Fetches the new wallpaper; the launcher then calls updateBitmap. */
    public void onWallpaperColorsChanged(WallpaperColors colors) {
        BlurImageTask.fetchAndUpdateWallpaper(Launcher.getLauncher(getContext()));
    }
}
