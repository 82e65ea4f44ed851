package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;

/**
 * The lock screen's part of the default theme: the system wallpaper, the callers' own colours and
 * images.
 */
public class DefaultLockPack implements LockInterface {

    @Override
    public Bitmap getWallpaper(Context context) {
        return null;
    }

    @Override
    public int getColor(String key, int defValue) {
        return defValue;
    }

    @Override
    public Drawable loadDrawable(String key) {
        return null;
    }

    @Override
    public void setImageDrawable(ImageView view, String key, int defaultRes) {
        view.setImageResource(defaultRes);
    }
}
