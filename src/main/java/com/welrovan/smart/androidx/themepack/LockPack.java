/*
 * Gives the lock screen a theme's colours, images and wallpaper. It looks names up in the helper's
 * theme-value maps and loads images through the helper.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;

/**
 * The lock screen's part of a theme, read through the theme's helper; "lock_wallpaper" names its
 * wallpaper.
 */
public class LockPack implements LockInterface {

    private final BaseThemeHelper mHelper;

    private LockPack(BaseThemeHelper helper) {
        mHelper = helper;
    }

    /**
     * Theme values must be loaded before any lookup, because the getters read the helper's maps
     * directly; a helper that has already loaded them is not read again.
     */
    public static LockPack reloadLockPack(BaseThemeHelper helper) {
        helper.loadThemeValues();
        return new LockPack(helper);
    }

    @Override
    public Bitmap getWallpaper(Context context) {
        // Null when the theme names no lock_wallpaper or its image is missing.
        return mHelper.getBitmap(mHelper.drawables.get("lock_wallpaper"));
    }

    @Override
    public int getColor(String key, int defValue) {
        // A key the theme lacks gives defValue.
        Integer color = mHelper.colors.get(key);
        return color != null ? color : defValue;
    }

    @Override
    public Drawable loadDrawable(String key) {
        String name = mHelper.drawables.get(key);
        return name == null ? null : mHelper.getDrawable(name);
    }

    @Override
    public void setImageDrawable(ImageView view, String key, int defaultRes) {
        Drawable drawable = loadDrawable(key);
        // A missing image falls back to the given resource, so the view is always set.
        if (drawable != null) view.setImageDrawable(drawable);
        else view.setImageResource(defaultRes);
    }
}
