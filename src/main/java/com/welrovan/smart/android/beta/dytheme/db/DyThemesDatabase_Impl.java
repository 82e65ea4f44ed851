/*
 * Opens the SQLite file for DyThemesDatabase, creates, drops and clears its five tables, and
 * builds each DAO on first request. createOpenHelper wraps the schema work in a RoomOpenHelper
 * delegate of version 1, whose callbacks run on create, on open and on destructive migration. The
 * drop, clear and invalidation-tracker code all share TABLES, so its names must match the tables
 * in the CREATE statements.
 */
package com.welrovan.smart.android.beta.dytheme.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database implementation Room looks up by name (DyThemesDatabase + "_Impl"), written by hand in
 * the form Room's compiler gives it. The dyThemes table follows DyThemesDao_Impl's SQL; the other
 * tables follow the SQL of their DAO interfaces.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyThemesDatabase_Impl extends DyThemesDatabase {
  // The order here sets the order of drops and deletes. Each name must be a table created in
  // CREATE_QUERIES.
  private static final String[] TABLES = {"dyThemes", "dy_wallpapers", "dy_categories", "dy_tags", "dy_colors"};

  // Each statement uses IF NOT EXISTS, so running it on a file that already has the table changes
  // nothing. dy_wallpapers is keyed by its integer id, with _id as a text column, while dyThemes
  // is keyed by _id. The other three tables number their own rows with AUTOINCREMENT.
  private static final String[] CREATE_QUERIES = {
      "CREATE TABLE IF NOT EXISTS `dyThemes` (`_id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT NOT NULL, `packageName` TEXT NOT NULL, `creator` TEXT NOT NULL, `thumb` TEXT NOT NULL, `downloads` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `screens` TEXT, `tags` TEXT, `categories` TEXT, `colors` TEXT, `locality` TEXT, `synced` INTEGER NOT NULL, `isPro` INTEGER NOT NULL, `icon` TEXT NOT NULL, `promo` TEXT NOT NULL, `filePath` TEXT NOT NULL, `rating` REAL NOT NULL, `time` INTEGER NOT NULL, `created_ms` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `local_created_at` INTEGER NOT NULL, `local_updated_at` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
      "CREATE TABLE IF NOT EXISTS `dy_wallpapers` (`id` INTEGER NOT NULL, `_id` TEXT NOT NULL, `uuid` TEXT NOT NULL, `version` INTEGER NOT NULL, `title` TEXT NOT NULL, `creator` TEXT NOT NULL, `thumb` TEXT NOT NULL, `downloads` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `tags` TEXT, `categories` TEXT, `colors` TEXT, `locality` TEXT, `isPro` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `synced` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `created_ms` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `local_created_at` INTEGER NOT NULL, `local_updated_at` INTEGER NOT NULL, `disable` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `dy_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `created_ms` INTEGER NOT NULL, `type` TEXT NOT NULL, `count` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `dy_tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `created_ms` INTEGER NOT NULL, `type` TEXT NOT NULL, `count` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `dy_colors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `hexCode` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `type` TEXT NOT NULL, `count` INTEGER NOT NULL)"};

  // Each DAO field is volatile, so a thread that skips the lock in a getter sees a fully built
  // DAO.
  private volatile DyThemesDao _dyThemesDao;

  private volatile DyWallpapersDao _dyWallpapersDao;

  private volatile DyCategoriesDao _dyCategoriesDao;

  private volatile DyTagsDao _dyTagsDao;

  private volatile DyColorsDao _dyColorsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 is the schema version at which this helper opens the file; a file at another
    // version takes the migration path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs for a new file and executes the five CREATE statements in order.
        for (String _query : CREATE_QUERIES) {
          db.execSQL(_query);
        }
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        for (String _table : TABLES) {
          // Backticks quote the fixed names from TABLES; once every table is dropped, the
          // callbacks hear of the destructive migration.
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database is stored and the invalidation tracker set up before any callback's
        // onOpen runs.
        mDatabase = db;
        // Sets up change tracking, so observers of these tables hear when their rows change.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Accepts the file's schema without comparing its columns to the entities.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d7e1c3a0b5f24e8c9a6d1b2c3e4f5a60", "2f4c6e8a0b1d3f5a7c9e1b3d5f7a9c0e");
    // The file name comes from the builder, which is dy_themes.db in getDatabase; the configured
    // factory makes the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches just the five tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes commit together, or none of them do.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM then compacts the file, but only outside a transaction, since SQLite refuses to run
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DyThemesDao is the one DAO listed, with whatever converter classes DyThemesDao_Impl reports.
    _typeConvertersMap.put(DyThemesDao.class, DyThemesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations: both the spec set and the migration list are empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public DyThemesDao dyThemesDao() {
    // Double-checked creation. The unlocked read serves every call after the first, and the second
    // check under the lock keeps two threads from building two DAOs.
    if (_dyThemesDao != null) {
      return _dyThemesDao;
    }
    synchronized (this) {
      if (_dyThemesDao == null) {
        _dyThemesDao = new DyThemesDao_Impl(this);
      }
      return _dyThemesDao;
    }
  }

  @Override
  public DyWallpapersDao dyWallpapersDao() {
    // Uses the same double-checked creation as dyThemesDao, so there is one DAO per database
    // instance.
    if (_dyWallpapersDao != null) {
      return _dyWallpapersDao;
    }
    synchronized (this) {
      if (_dyWallpapersDao == null) {
        _dyWallpapersDao = new DyWallpapersDao_Impl(this);
      }
      return _dyWallpapersDao;
    }
  }

  @Override
  public DyCategoriesDao dyCategoriesDao() {
    // Uses the same double-checked creation as dyThemesDao.
    if (_dyCategoriesDao != null) {
      return _dyCategoriesDao;
    }
    synchronized (this) {
      if (_dyCategoriesDao == null) {
        _dyCategoriesDao = new DyCategoriesDao_Impl(this);
      }
      return _dyCategoriesDao;
    }
  }

  @Override
  public DyTagsDao dyTagsDao() {
    // Uses the same double-checked creation as dyThemesDao.
    if (_dyTagsDao != null) {
      return _dyTagsDao;
    }
    synchronized (this) {
      if (_dyTagsDao == null) {
        _dyTagsDao = new DyTagsDao_Impl(this);
      }
      return _dyTagsDao;
    }
  }

  @Override
  public DyColorsDao dyColorsDao() {
    // Uses the same double-checked creation as dyThemesDao.
    if (_dyColorsDao != null) {
      return _dyColorsDao;
    }
    synchronized (this) {
      if (_dyColorsDao == null) {
        _dyColorsDao = new DyColorsDao_Impl(this);
      }
      return _dyColorsDao;
    }
  }
}
