/*
 * Supplies BaseThemeHelper with a theme held in an app package, using that package's Resources,
 * which the constructor looks up once. openXml tries an xml resource named name first and falls
 * back to the asset name + ".xml". getDrawable finds drawables by name, and getTypeface reads
 * fonts from the package assets. When the package is not installed, the Resources stay null, so
 * openXml and getDrawable return null.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A theme in an app package (this app's own, or an installed theme app): its xml resources (or
 * assets) and drawables, and fonts from its assets.
 */
public class PackageThemeHelper extends BaseThemeHelper {

    private Resources mResources;

    public PackageThemeHelper(Context context, String packageName) {
        super(context, packageName);
        try {
            // This app's own package uses the context's Resources directly; any other package is
            // loaded through PackageManager, which throws NameNotFoundException when it is not
            // installed.
            mResources = context.getPackageName().equals(packageName) ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            mResources = null;
        }
    }

    @Override
    protected XmlPullParser openXml(String name) {
        if (mResources == null) return null;
        // getIdentifier returns 0 when the package has no xml resource of that name, and the
        // lookup then moves on to the assets.
        int id = mResources.getIdentifier(name, "xml", mPackageName);
        if (id != 0) return mResources.getXml(id);
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect it from the stream; a missing asset or any
            // other failure ends in null below.
            parser.setInput(mResources.getAssets().open(name + ".xml"), null);
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Drawable getDrawable(String name) {
        int id = mResources == null || name == null ? 0 : mResources.getIdentifier(name, "drawable", mPackageName);
        return id == 0 ? null : mResources.getDrawable(id, null);
    }

    @Override
    public Typeface getTypeface(String name) {
        try {
            // A missing or unreadable font asset raises a RuntimeException, which gives the
            // default typeface instead of failing.
            return Typeface.createFromAsset(mResources.getAssets(), name);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
