/*
 * Reads a downloaded theme from files in one folder per package under the app's external theme
 * directory. Each name maps to a file: XML as name.xml, images as name.png, and fonts by the name
 * as given.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;

/**
 * A theme downloaded from the theme store, in the app's "theme" folder under its package name:
 * appfilter.xml, theme.xml, images as name.png and font files.
 */
public class DyThemeHelper extends BaseThemeHelper {

    private final File mDir;

    public DyThemeHelper(Context context, String packageName) {
        super(context, packageName);
        mDir = new File(context.getExternalFilesDir("theme"), packageName);
    }

    @Override
    protected XmlPullParser openXml(String name) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A missing or unreadable file returns null, which BaseThemeHelper.parse treats as a
            // theme with no entries.
            parser.setInput(new FileInputStream(new File(mDir, name + ".xml")), null);
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Drawable getDrawable(String name) {
        // Images are decoded from name.png; a null name, a missing file or an undecodable one all
        // give null.
        Bitmap bitmap = name == null ? null : BitmapFactory.decodeFile(new File(mDir, name + ".png").getPath());
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    @Override
    public Typeface getTypeface(String name) {
        File file = new File(mDir, name);
        // The font name is used as the file name with no extension added; a missing file falls
        // back to the default typeface rather than null.
        return file.exists() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
    }

    /**
     * A folder background is simply the image of that name.
     */
    public Drawable drawableUserFolder(String name) {
        return getDrawable(name);
    }
}
