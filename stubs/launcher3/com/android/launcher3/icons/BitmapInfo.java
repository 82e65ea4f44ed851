// Plain stand-in for Launcher3's BitmapInfo, written for this project: an icon drawn into a bitmap.
package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapInfo {

    public final Bitmap icon;

    public BitmapInfo(Bitmap icon) {
        this.icon = icon;
    }

    public static BitmapInfo fromDrawable(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return new BitmapInfo(bitmap);
    }
}
