// Plain stand-in for Launcher3's ScrimView, written for this project: a full-screen colour over the workspace whose
// opacity follows the apps view's progress.
package com.android.launcher3.views;

import android.app.WallpaperColors;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrimView extends View {

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0);
    }

    /** The colour of the scrim, from the state being entered. */
    public void setScrimColor(int color) {
        setBackgroundColor(color);
    }

    /** 0 hides the scrim, 1 shows it fully. */
    public void setProgress(float progress) {
        setAlpha(progress);
        setVisibility(progress > 0 ? VISIBLE : INVISIBLE);
    }

    /** Redraws after the wallpaper has changed. */
    public void updateBitmap() {
        invalidate();
    }

    public void onWallpaperColorsChanged(WallpaperColors colors) {
        updateBitmap();
    }
}
