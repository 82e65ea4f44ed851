/*
 * Keeps a one-column SQLite table that names the current theme package, and tells observers of
 * ThemeSettingProvider's themes URI when it changes. getInstance lazily creates one shared helper,
 * onCreate builds the table and seeds it with a single row, getTheme reads the first row, and
 * setCurrentPackage renames that row found through getTheme and then sends the change
 * notification.
 */
package com.welrovan.smart.android.beta.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    private final Context context;

	private static final String DATABASE_NAME = "theme_provider";
	private static final int DATABASE_VERSION = 1;

    private static DatabaseHandler singleton = null;

    /**
     * The first caller's context creates the shared instance; contexts passed on later calls are
     * ignored.
     */
    public static DatabaseHandler getInstance(Context context){
        if(singleton==null)
            singleton = new DatabaseHandler(context);
        return singleton;
    }

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the application context is kept, and it is used just for sending change
        // notifications.
        this.context = context.getApplicationContext();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Seeded with the launcher's own package so getTheme finds a row from the start.
        db.execSQL("CREATE TABLE Theme( packageName TEXT PRIMARY KEY)");
        ThemeModel themeModel = new ThemeModel();
        themeModel.packageName = "com.welrovan.smart.android.beta";
        db.insert("Theme", null, themeModel.getContent());
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/*
	 * THEME ROW
	 */

    public synchronized ThemeModel getTheme() {
        // Synchronized so concurrent readers do not interleave; returns the first row, or null
        // when the table is empty, closing the cursor on both paths.
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query("Theme", ThemeModel.FIELDS, null, null, null, null, null, null);

        if (cursor != null && !cursor.isAfterLast()) {
            ThemeModel theme = null;
            if (cursor.moveToFirst()) {
                theme = new ThemeModel(cursor);
            }
            cursor.close();

            return theme;
        }

        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Renames the single row and returns the rows changed. With no row, theme is null and the
     * catch returns 0. "IS ?" also matches a null old name.
     */
    public int setCurrentPackage(String currentPackage) {
        try {
            ThemeModel theme = getTheme();
            String oldName = theme.packageName;
            theme.packageName = currentPackage;

            SQLiteDatabase database = this.getReadableDatabase();
            ContentValues content = theme.getContent();
            int updated = database.update("Theme", content, "packageName IS ?", new String[]{ String.valueOf(oldName) });

            // Observers are notified only when a row actually changed, so a failed rename triggers
            // no reload.
            if (updated > 0) {
                notifyProviderOnThemeChange();
            }

            return updated;

        } catch (Exception e) {}
        return 0;
    }

    private void notifyProviderOnThemeChange() {
        // A null observer means no observer is skipped, and false asks for no network sync.
        context.getContentResolver().notifyChange(ThemeSettingProvider.URI_THEMES, null, false);
    }

}
