package com.welrovan.smart.android.beta.provider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The theme provider's row: the package of the theme in use.
 */
public class ThemeModel {
    public static final String[] FIELDS = {"packageName"};

    public String packageName;

    public ThemeModel() {
    }

    public ThemeModel(Cursor cursor) {
        packageName = cursor.getString(0);
    }

    public ContentValues getContent() {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        return values;
    }
}
