/*
 * Provides the built-in theme, which has no assets of its own. Its image loaders return null,
 * every typeface is Typeface.DEFAULT, and colour and boolean lookups return the caller's default
 * whatever the key. It reports a light theme with a custom folder. getLock returns the single
 * DefaultLockPack created in the constructor.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.ThemeInterface;

public class DefaultThemePack implements ThemeInterface {

    private final DefaultLockPack defaultLockPack;

    public DefaultThemePack(Context context) {
        this.defaultLockPack = new DefaultLockPack();
    }

    @Override
    public Bitmap loadBitmap(String drawableName) {
        return null;
    }

    @Override
    public Bitmap loadWeather(String icon) {
        return null;
    }

    @Override
    public Drawable loadDrawable(String drawableName) {
        return null;
    }

    @Override
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getWidgetTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public GameView.GameColor getGameColor() {
        // A new GameColor is built on every call, so callers never share or change one instance.
        return new GameView.GameColor();
    }

    @Override
    public int getColor(String key, int defValue) {
        // The key is ignored, so every colour comes from the caller.
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    @Override
    public boolean hasCustomFolder() {
        return true;
    }

    @Override
    public boolean isLight() {
        return true;
    }

    @Override
    public LockInterface getLock() {
        return defaultLockPack;
    }
}
