/*
 * Stores and loads theme records in the SQLite table dyThemes, turning each DyThemeEntity into one
 * row of 27 columns and back. Writes go through three statements set up in the constructor: an
 * insert that skips conflicting rows, a whole-row update keyed by _id, and a status reset. Each of
 * them runs inside its own transaction through CoroutinesRoom. Reads take a pooled
 * RoomSQLiteQuery, bind any argument, read the cursor on Room's executor and rebuild entities
 * field by field, while the five list columns pass through the one shared DyConverters instance as
 * strings. Status works as a visibility flag: the theme list and search queries keep only status
 * 1, updateDisable writes 0, and the lookups by package name, uuid or id ignore it.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.DyConverters;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements DyThemesDao against a single RoomDatabase. Every public method except
 * getRequiredConverters takes a Kotlin Continuation and returns Object, so Kotlin callers see
 * these methods as suspend functions whose real result arrives through CoroutinesRoom or
 * withTransaction, not through the Java return value.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyThemesDao_Impl implements DyThemesDao {
  // Database that every statement, query and transaction in this class runs against. The adapters
  // and the shared statement are all tied to it in the constructor, so one instance of this class
  // serves exactly one database.
  private final RoomDatabase __db;

  // Prepared INSERT OR IGNORE for a full entity, used only by insertTheme. As a shared statement
  // it is compiled on first use and reused while free, so bind must fill all 27 placeholders on
  // every call or stale values from the previous entity could remain.
  private final EntityInsertionAdapter<DyThemeEntity> __insertionAdapterOfDyThemeEntity;

  // Single converter instance shared by both adapters and every reader. It turns screens and
  // locality (string lists) and tags, categories and colors (integer lists) into one string column
  // each and back. Field initializers run before the constructor body, so it exists before any
  // adapter can call bind.
  private final DyConverters __dyConverters = new DyConverters();

  // Prepared whole-row UPDATE keyed by _id, used only by updateTheme through handle.
  private final EntityDeletionOrUpdateAdapter<DyThemeEntity> __updateAdapterOfDyThemeEntity;

  // Prepared statement that sets status to 0 for one _id. updateDisable must pair each acquire
  // with a release so the compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDisable;

  // Builds the three write statements around the given database. Only their SQL text and binding
  // logic are defined here; nothing runs against the database until a write method is first
  // called.
  public DyThemesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDyThemeEntity = new EntityInsertionAdapter<DyThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE makes SQLite skip the row without error when it breaks a constraint such as
        // the primary key or a UNIQUE index. Inserting a theme whose _id already exists therefore
        // leaves the stored row unchanged, and the caller is not told. The column order here fixes
        // the placeholder numbers used in bind, so adding or moving a column means changing this
        // list, both bind methods, the UPDATE text and every reader together.
        return "INSERT OR IGNORE INTO `dyThemes` (`_id`,`uuid`,`version`,`name`,`packageName`,`creator`,`thumb`,`downloads`,`views`,`likes`,`status`,`screens`,`tags`,`categories`,`colors`,`locality`,`synced`,`isPro`,`icon`,`promo`,`filePath`,`rating`,`time`,`created_ms`,`isTop`,`local_created_at`,`local_updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DyThemeEntity entity) {
        // Placeholders are numbered from 1 and follow the column list above: position 1 is _id, 2
        // is uuid, and so on up to 27 for local_updated_at. Scalar fields are bound directly with
        // the binder matching their storage class: whole numbers and flags with bindLong, text
        // with bindString, rating with bindDouble.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUuid());
        statement.bindLong(3, entity.getVersion());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getPackageName());
        statement.bindString(6, entity.getCreator());
        statement.bindString(7, entity.getThumb());
        statement.bindLong(8, entity.getDownloads());
        statement.bindLong(9, entity.getViews());
        statement.bindLong(10, entity.getLikes());
        statement.bindLong(11, entity.getStatus());
        // List fields go through the converter first. When it yields null, the column is stored as
        // SQL NULL rather than text, which is why the readers check isNull before converting back.
        // Screens and locality use the string-list form.
        final String _tmp = __dyConverters.saveList(entity.getScreens());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
        // Tags, categories and colors are integer lists and use saveIntList. Pairing each save
        // method with its restore method in the readers keeps the column readable in both
        // directions.
        final String _tmp_1 = __dyConverters.saveIntList(entity.getTags());
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_1);
        }
        final String _tmp_2 = __dyConverters.saveIntList(entity.getCategories());
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_2);
        }
        final String _tmp_3 = __dyConverters.saveIntList(entity.getColors());
        if (_tmp_3 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_3);
        }
        final String _tmp_4 = __dyConverters.saveList(entity.getLocality());
        if (_tmp_4 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_4);
        }
        // Synced, isPro and isTop are stored as integers. getLatestThemeTime later filters on
        // synced = 1, so the value written here decides whether a theme counts toward that
        // maximum.
        statement.bindLong(17, entity.getSynced());
        statement.bindLong(18, entity.isPro());
        statement.bindString(19, entity.getIcon());
        statement.bindString(20, entity.getPromo());
        statement.bindString(21, entity.getFilePath());
        // Rating is written as a double, but every reader loads it with getFloat, so the value
        // comes back narrowed to float precision. For example, 4.37 returns as 4.37f, which prints
        // the same but widens to 4.369999885559082, not 4.37.
        statement.bindDouble(22, entity.getRating());
        // Time is the column the list queries sort by, and the column that getLatestThemeTime and
        // getAllThemesFrom compare against; it and created_ms are bound as longs.
        statement.bindLong(23, entity.getTime());
        statement.bindLong(24, entity.getCreatedMs());
        statement.bindLong(25, entity.isTop());
        statement.bindLong(26, entity.getLocalCreatedAt());
        statement.bindLong(27, entity.getLocalUpdatedAt());
      }
    };
    // Update adapter. Its handle call binds the entity and runs executeUpdateDelete, so a theme
    // whose _id has no row changes nothing and raises no error.
    this.__updateAdapterOfDyThemeEntity = new EntityDeletionOrUpdateAdapter<DyThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, _id included, is overwritten from the entity, so a partly filled entity
        // replaces stored values rather than merging with them. OR REPLACE means that if the new
        // values clash with another row under a UNIQUE or primary-key constraint, SQLite deletes
        // that other row and applies the update instead of failing.
        return "UPDATE OR REPLACE `dyThemes` SET `_id` = ?,`uuid` = ?,`version` = ?,`name` = ?,`packageName` = ?,`creator` = ?,`thumb` = ?,`downloads` = ?,`views` = ?,`likes` = ?,`status` = ?,`screens` = ?,`tags` = ?,`categories` = ?,`colors` = ?,`locality` = ?,`synced` = ?,`isPro` = ?,`icon` = ?,`promo` = ?,`filePath` = ?,`rating` = ?,`time` = ?,`created_ms` = ?,`isTop` = ?,`local_created_at` = ?,`local_updated_at` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DyThemeEntity entity) {
        // Placeholders 1 to 27 are bound in the same order and with the same conversions as the
        // insert adapter, so both paths store the same representation for the same entity.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUuid());
        statement.bindLong(3, entity.getVersion());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getPackageName());
        statement.bindString(6, entity.getCreator());
        statement.bindString(7, entity.getThumb());
        statement.bindLong(8, entity.getDownloads());
        statement.bindLong(9, entity.getViews());
        statement.bindLong(10, entity.getLikes());
        statement.bindLong(11, entity.getStatus());
        final String _tmp = __dyConverters.saveList(entity.getScreens());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
        final String _tmp_1 = __dyConverters.saveIntList(entity.getTags());
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_1);
        }
        final String _tmp_2 = __dyConverters.saveIntList(entity.getCategories());
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_2);
        }
        final String _tmp_3 = __dyConverters.saveIntList(entity.getColors());
        if (_tmp_3 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_3);
        }
        final String _tmp_4 = __dyConverters.saveList(entity.getLocality());
        if (_tmp_4 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_4);
        }
        statement.bindLong(17, entity.getSynced());
        statement.bindLong(18, entity.isPro());
        statement.bindString(19, entity.getIcon());
        statement.bindString(20, entity.getPromo());
        statement.bindString(21, entity.getFilePath());
        statement.bindDouble(22, entity.getRating());
        statement.bindLong(23, entity.getTime());
        statement.bindLong(24, entity.getCreatedMs());
        statement.bindLong(25, entity.isTop());
        statement.bindLong(26, entity.getLocalCreatedAt());
        statement.bindLong(27, entity.getLocalUpdatedAt());
        // Placeholder 28 is the WHERE key. It takes the same getId value as placeholder 1, so the
        // matched row keeps its _id and only the other columns change. Example: an entity with id
        // 42 updates the row whose _id is 42 and writes 42 back into _id.
        statement.bindLong(28, entity.getId());
      }
    };
    // Shared statement for updateDisable; its single placeholder is the theme id.
    this.__preparedStmtOfUpdateDisable = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only status changes, to 0. That drops the row out of every query here that requires
        // status = 1, while the lookups by package name, uuid or id still find it.
        final String _query = "UPDATE dyThemes SET status= 0 WHERE _id = ?";
        return _query;
      }
    };
  }

  // Inserts one theme on Room's write path. Because the statement uses OR IGNORE, a second insert
  // with an existing _id completes normally but stores nothing. updateTheme is the method that
  // changes a stored theme.
  @Override
  public Object insertTheme(final DyThemeEntity theme, final Continuation<? super Unit> continuation) {
    // Passing true asks CoroutinesRoom to run the callable on Room's transaction executor, so this
    // write is serialised with the other writes here. The caller suspends until the callable
    // returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The insert runs in an explicit transaction. setTransactionSuccessful is reached only if
        // insert returns; if insert throws, endTransaction in the finally block rolls the work
        // back and the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDyThemeEntity.insert(theme);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes every column of the given theme to the row with the same _id, inside its own
  // transaction. The changed-row count is discarded, so callers cannot tell a missing row from a
  // successful update.
  @Override
  public Object updateTheme(final DyThemeEntity theme, final Continuation<? super Unit> continuation) {
    // Runs on the transaction executor like insertTheme. The explicit begin, commit and end around
    // handle give the same all-or-nothing outcome.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle acquires the shared update statement, binds the entity through the adapter's
          // bind, executes it and releases the statement again.
          __updateAdapterOfDyThemeEntity.handle(theme);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Runs the interface's own default upsert body, DyThemesDao.DefaultImpls.upsert, inside one
  // database transaction. Whatever reads and writes that body makes through this DAO therefore
  // commit together or roll back together.
  @Override
  public Object upsert(final DyThemeEntity theme, final Continuation<? super Unit> continuation) {
    // withTransaction suspends rather than blocking. Calls such as insertTheme or updateTheme made
    // from inside the block join the open transaction instead of starting a separate one. The
    // lambda forwards the transaction's continuation so the default body runs in that context.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DyThemesDao.DefaultImpls.upsert(DyThemesDao_Impl.this, theme, __cont), continuation);
  }

  // Sets status to 0 for the theme with the given id. This hides it from the random, list, creator
  // and search queries while the row itself stays in the table. An id with no row changes nothing
  // and raises no error.
  @Override
  public Object updateDisable(final int id, final Continuation<? super Unit> continuation) {
    // Write path like insertTheme, so the status change is serialised with the other writes in
    // this class.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction starts. Its release
        // sits in the outer finally, so it is returned even if beginning, running or ending the
        // transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDisable.acquire();
        int _argIndex = 1;
        // The id is the statement's only placeholder, so the argument index is always 1; the int
        // is widened to a long for binding.
        _stmt.bindLong(_argIndex, id);
        try {
          // The inner transaction commits only when executeUpdateDelete returns. On an exception,
          // endTransaction rolls back before the statement is released.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateDisable.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns up to ten themes with status 1 in random order. With fewer such rows the list is
  // shorter, and with none it is empty rather than null. Each call draws a new order, so two calls
  // can return different sets, but one result never repeats a row.
  @Override
  public Object getRandomThemes(final Continuation<? super List<DyThemeEntity>> continuation) {
    // ORDER BY RANDOM() gives every matching row a random key and sorts on it before LIMIT 10
    // applies, so the whole filtered set is shuffled on each call. Example: with 25 active themes,
    // 10 distinct ones come back; with 4, all 4 come back in shuffled order.
    final String _sql = "SELECT * from dyThemes WHERE status = 1 ORDER BY RANDOM() LIMIT 10";
    // The query object comes from Room's shared pool, sized here for zero arguments. It must be
    // handed back with release once reading is done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is
    // cancelled while the read is pending.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means this read needs no transaction. CoroutinesRoom runs the callable off the
    // caller's thread and resumes the coroutine with the list it returns.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DyThemeEntity>>() {
      @Override
      @NonNull
      public List<DyThemeEntity> call() throws Exception {
        // The cursor is read directly, without copying it first. The try block owns it and closes
        // it before returning, so the returned list holds no reference to the database.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, so the per-row reads
          // below are plain index accesses. getColumnIndexOrThrow throws if a column is missing,
          // which turns a schema mismatch into an exception from this call instead of wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          // The list is pre-sized to the cursor's row count, which is at most ten for this query.
          final List<DyThemeEntity> _result = new ArrayList<DyThemeEntity>(_cursor.getCount());
          // Each row becomes one DyThemeEntity. moveToNext returns false after the last row, or at
          // once when there are no rows, which leaves the list empty.
          while (_cursor.moveToNext()) {
            final DyThemeEntity _item;
            final int _tmpId;
            // Numeric columns are read at the width of the entity's constructor parameters. _id,
            // version, the counters, status and the flags are read as int; time, created_ms and
            // the two local timestamps are read as long.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            // A list column holds SQL NULL when the writers stored a null conversion. The explicit
            // isNull check passes null to restoreList instead of a string, so the converter
            // decides what an absent list becomes.
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            // Integer-list columns use restoreIntList, matching saveIntList on the write side.
            // Swapping the two would decode a column in the wrong form.
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            // Rating is read back as a float, narrowing the double the adapters bound.
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            // Arguments follow the entity constructor's parameter order, which matches the column
            // order of the INSERT text. A column added to the table has to be read above and
            // passed here at its constructor position.
            _item = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both steps run whether the mapping succeeds or throws. The cursor is closed, and the
          // pooled query is returned so a later acquire can reuse it.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every theme with status 1, newest time first; themes with equal time are ordered by
  // fewer downloads first. Example: rows (time 300, downloads 7), (200, 50) and (200, 5) come back
  // as 300/7, then 200/5, then 200/50. The row mapping is the same as in getRandomThemes.
  @Override
  public Object getAllThemes(final Continuation<? super List<DyThemeEntity>> continuation) {
    // Unlike getRandomThemes there is no LIMIT, so the whole active set is loaded into one
    // in-memory list.
    final String _sql = "SELECT * from dyThemes WHERE status = 1 ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DyThemeEntity>>() {
      @Override
      @NonNull
      public List<DyThemeEntity> call() throws Exception {
        // Same cursor handling and per-row mapping as getRandomThemes; only the SQL differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final List<DyThemeEntity> _result = new ArrayList<DyThemeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DyThemeEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _item = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same filter and ordering as getAllThemes, but keeps only themes whose time is at or below the
  // given value. Example: with times 400, 300 and 200 and an offset of 300, it returns the 300
  // row, then the 200 row. A theme whose time equals the offset is included, so passing the time
  // of the last theme a caller holds returns that theme again, followed by older ones.
  @Override
  public Object getAllThemesFrom(final long offset, final Continuation<? super List<DyThemeEntity>> continuation) {
    // The comparison is inclusive (<=) and numeric, because the argument is bound with bindLong
    // from the long parameter.
    final String _sql = "SELECT * from dyThemes WHERE status = 1 AND time<= ? ORDER BY time DESC, downloads ASC";
    // Pool entry sized for one bound argument, the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DyThemeEntity>>() {
      @Override
      @NonNull
      public List<DyThemeEntity> call() throws Exception {
        // Cursor reading and row mapping are the same as in getRandomThemes; only the filtered
        // rows differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final List<DyThemeEntity> _result = new ArrayList<DyThemeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DyThemeEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _item = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the themes with status 1 whose creator equals the given string, sorted by newest time
  // and then fewest downloads, like getAllThemes. A creator with no active themes yields an empty
  // list.
  @Override
  public Object getAllThemesByCreator(final String creator,
      final Continuation<? super List<DyThemeEntity>> continuation) {
    final String _sql = "SELECT * from dyThemes WHERE status = 1 AND creator=? ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The creator string is bound as a parameter, not spliced into the SQL, so quotes or percent
    // signs in it are compared as ordinary characters.
    _statement.bindString(_argIndex, creator);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DyThemeEntity>>() {
      @Override
      @NonNull
      public List<DyThemeEntity> call() throws Exception {
        // Row mapping follows getRandomThemes exactly.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final List<DyThemeEntity> _result = new ArrayList<DyThemeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DyThemeEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _item = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one theme by package name regardless of status, so disabled themes are still
  // returned. It returns null when no row matches. When several rows share the package name, only
  // the first row the cursor yields is mapped, and with no ORDER BY which one that is is not
  // fixed.
  @Override
  public Object getTheme(final String pName, final Continuation<? super DyThemeEntity> continuation) {
    final String _sql = "SELECT * from dyThemes WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, pName);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DyThemeEntity>() {
      @Override
      @Nullable
      public DyThemeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final DyThemeEntity _result;
          // moveToFirst is false for an empty result, which leads to the null branch. Otherwise
          // only this first row is read, and any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _result = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one theme by uuid the same way getTheme does: status is not checked, the first
  // matching row wins, and an unknown uuid gives null.
  @Override
  public Object getThemeByUUID(final String uuid, final Continuation<? super DyThemeEntity> continuation) {
    final String _sql = "SELECT * from dyThemes WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DyThemeEntity>() {
      @Override
      @Nullable
      public DyThemeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final DyThemeEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _result = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the largest time among themes with synced = 1, or null when there are none; status is
  // not checked here. Example: synced rows with times 100 and 250 plus an unsynced row with 900
  // give 250.
  @Override
  public Object getLatestThemeTime(final Continuation<? super Long> continuation) {
    // An aggregate without GROUP BY yields exactly one row. When no row has synced = 1, that row
    // holds NULL instead of a number.
    final String _sql = "SELECT MAX(time) from dyThemes WHERE synced = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // The single result row is read from column 0, because the query selects only MAX(time).
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // The isNull check turns the empty-maximum NULL into a null Long, so the caller sees
            // null rather than whatever getLong would return for NULL.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            // A cursor with no rows also gives null, the same result as an empty maximum.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one theme by its primary key, ignoring status, and returns null when no row has that
  // id. The int id is widened to a long for binding, so negative or zero ids pass through
  // unchanged.
  @Override
  public Object getThemeByID(final int id, final Continuation<? super DyThemeEntity> continuation) {
    final String _sql = "SELECT * from dyThemes WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DyThemeEntity>() {
      @Override
      @Nullable
      public DyThemeEntity call() throws Exception {
        // Column lookup and row mapping match the list queries; only the single-row result shape
        // differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final DyThemeEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _result = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns each distinct creator value across all themes, disabled ones included, since the query
  // has no status filter. The list has no guaranteed order and is empty for an empty table.
  @Override
  public Object getCreators(final Continuation<? super List<String>> continuation) {
    // DISTINCT collapses repeated names to one entry, so creators A, B and A across three rows
    // give two entries. The query selects a single column, read below by position.
    final String _sql = "SELECT DISTINCT(creator) from dyThemes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Pre-sized to the number of distinct creators the cursor reports.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // getString(0) reads the only column of each result row.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the themes with status 1 whose name contains the search text, ignoring letter case.
  // There is no ORDER BY, so results come in whatever order SQLite scans them.
  @Override
  public Object searchThemes(final String searchText, final Continuation<? super List<DyThemeEntity>> continuation) {
    // Both the name and the argument are lowered before comparison, and the text is wrapped in %
    // on both sides, so searching "neo" or "NEO" finds a theme named "Neon Blue". The argument is
    // still a LIKE pattern: % and _ inside searchText act as wildcards, and an empty searchText
    // matches every active theme. SQLite's built-in LOWER folds only ASCII letters.
    final String _sql = "SELECT * from dyThemes WHERE status = 1 AND LOWER(name) LIKE '%' || LOWER(?) || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The text is bound as a parameter, so it is never parsed as SQL; only LIKE's own wildcards
    // apply to it.
    _statement.bindString(_argIndex, searchText);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DyThemeEntity>>() {
      @Override
      @NonNull
      public List<DyThemeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfCreatedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ms");
          final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
          final int _cursorIndexOfLocalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_created_at");
          final int _cursorIndexOfLocalUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "local_updated_at");
          final List<DyThemeEntity> _result = new ArrayList<DyThemeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DyThemeEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpViews;
            _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final int _tmpLikes;
            _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final List<String> _tmpScreens;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfScreens)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfScreens);
            }
            _tmpScreens = __dyConverters.restoreList(_tmp);
            final List<Integer> _tmpTags;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = __dyConverters.restoreIntList(_tmp_1);
            final List<Integer> _tmpCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            _tmpCategories = __dyConverters.restoreIntList(_tmp_2);
            final List<Integer> _tmpColors;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __dyConverters.restoreIntList(_tmp_3);
            final List<String> _tmpLocality;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpLocality = __dyConverters.restoreList(_tmp_4);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(_cursorIndexOfSynced);
            final int _tmpIsPro;
            _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpPromo;
            _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpCreatedMs;
            _tmpCreatedMs = _cursor.getLong(_cursorIndexOfCreatedMs);
            final int _tmpIsTop;
            _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
            final long _tmpLocalCreatedAt;
            _tmpLocalCreatedAt = _cursor.getLong(_cursorIndexOfLocalCreatedAt);
            final long _tmpLocalUpdatedAt;
            _tmpLocalUpdatedAt = _cursor.getLong(_cursorIndexOfLocalUpdatedAt);
            _item = new DyThemeEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpPackageName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpScreens,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpSynced,_tmpIsPro,_tmpIcon,_tmpPromo,_tmpFilePath,_tmpRating,_tmpTime,_tmpCreatedMs,_tmpIsTop,_tmpLocalCreatedAt,_tmpLocalUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reports that no converter instances have to be supplied from outside. The only converter used
  // here, DyConverters, is created by this class itself in its field initializer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
