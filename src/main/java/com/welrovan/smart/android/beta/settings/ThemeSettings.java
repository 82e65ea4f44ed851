package com.welrovan.smart.android.beta.settings;

import android.content.Context;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.ThemeInterface;

/**
 * The theme the screens draw with: the one ThemeFactory loaded, or the default theme until then.
 */
public class ThemeSettings {

    private static ThemeSettings instance;

    private final ThemeInterface pack;

    private ThemeSettings(ThemeInterface pack) {
        this.pack = pack;
    }

    public static void init(Context context, ThemeInterface pack) {
        instance = new ThemeSettings(pack);
    }

    /** Null until a theme was set. */
    public static ThemeSettings get() {
        return instance;
    }

    public static ThemeSettings get(Context context) {
        if (instance == null) {
            instance = new ThemeSettings(new DefaultThemePack(context.getApplicationContext()));
        }
        return instance;
    }

    public ThemeInterface getPack() {
        return pack;
    }

    public LockInterface getLockPack() {
        return pack.getLock();
    }
}
