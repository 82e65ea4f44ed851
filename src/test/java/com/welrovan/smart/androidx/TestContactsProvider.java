/*
 * Every query, whatever its URI, is run against one in-memory table with the caller's projection,
 * selection and order, and each is counted; writes change nothing.
 */
package com.welrovan.smart.androidx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts provider (the host's part) for the tests: two contacts in a table that answers the
 * contacts queries; it counts the queries it answers.
 */
public class TestContactsProvider extends ContentProvider {

    private SQLiteDatabase db;
    /**
     * Package-private so tests in this package read it; it grows by one per call to query.
     */
    int queries;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        // The rows take _id 1 and 2 in insert order.
        db.execSQL("INSERT INTO contacts (display_name) VALUES ('Ada Lovelace'), ('Alan Turing')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries++;
        // Columns the caller names must be _id or display_name, the table's only columns.
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
