package com.welrovan.smart.android.beta.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The lock screen's part of a theme: its wallpaper, colours and images by key.
 */
public interface LockInterface {

    /** The lock screen's wallpaper, or null to use the system one. */
    Bitmap getWallpaper(Context context);

    int getColor(String key, int defValue);

    Drawable loadDrawable(String key);

    /** Shows the theme's image for key in view, or defaultRes when the theme has none. */
    void setImageDrawable(ImageView view, String key, int defaultRes);
}
