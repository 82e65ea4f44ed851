/*
 * Stands for having no theme package: it returns no xml, no drawables and only the default
 * typeface. parseIconPack keeps the base parsing and then sets the pack light or dark from the
 * system's night mode.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

/**
 * No theme: the system's icons and font, light or dark as the system is.
 */
public class SystemThemeHelper extends BaseThemeHelper {

    public SystemThemeHelper(Context context) {
        super(context, "system_theme");
    }

    @Override
    protected XmlPullParser openXml(String name) {
        return null;
    }

    @Override
    public Drawable getDrawable(String name) {
        return null;
    }

    @Override
    public Typeface getTypeface(String name) {
        return Typeface.DEFAULT;
    }

    @Override
    public void parseIconPack(ThemePack pack) {
        super.parseIconPack(pack);
        // The pack is light unless the night bits of the ui mode say yes, so an undefined night
        // mode also counts as light.
        pack.isLight = (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES;
    }
}
