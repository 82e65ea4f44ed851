package com.welrovan.smart.android.beta.theme;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.beta.snakegame.GameView;

/**
 * A loaded theme: its images, fonts, colours and flags by key, the snake game's colours and the
 * lock screen's pack. A key the theme lacks gives null or the caller's default.
 */
public interface ThemeInterface {

    Bitmap loadBitmap(String key);

    Bitmap loadWeather(String weather);

    Drawable loadDrawable(String key);

    Typeface getTypeface();

    Typeface getWidgetTypeface();

    Typeface getWidgetDateTypeface();

    GameView.GameColor getGameColor();

    int getColor(String key, int defValue);

    boolean getBoolean(String key, boolean defValue);

    boolean hasCustomFolder();

    boolean isLight();

    LockInterface getLock();
}
