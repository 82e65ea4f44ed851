package com.welrovan.smart.android.beta.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Tells theme apps which theme the launcher uses: a query of URI_THEMES gives the Theme table's
 * row (column packageName), and observers of it hear of every change. Read only.
 */
public class ThemeSettingProvider extends ContentProvider {
    public static final String AUTHORITY = "com.welrovan.smart.android.beta.themeprovider";
    public static final Uri URI_THEMES = Uri.parse("content://" + AUTHORITY + "/theme");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = DatabaseHandler.getInstance(getContext()).getReadableDatabase()
                .query("Theme", ThemeModel.FIELDS, null, null, null, null, null);
        cursor.setNotificationUri(getContext().getContentResolver(), URI_THEMES);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".theme";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
