package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * An installed icon pack, which may have no folder background of its own: folders then get a
 * round one in the system theme's colours.
 */
public class IconPackThemeHelper extends PackageThemeHelper {

    public IconPackThemeHelper(Context context, String packageName) {
        super(context, packageName);
    }

    public int[] getUserFolderDrawable(ThemePack pack) {
        String name = pack.mDrawablesMap.get("user_folder_bg");
        return name != null ? getUserFolderDrawable(name) : new int[]{0x80FFFFFF, 0xFFFFFFFF};
    }

    public Drawable drawableUserFolder(ThemePack pack) {
        int[] colors = getUserFolderDrawable(pack);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(colors[0]);
        drawable.setStroke(2, colors[1]);
        return drawable;
    }
}
