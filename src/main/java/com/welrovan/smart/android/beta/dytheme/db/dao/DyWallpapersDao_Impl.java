/*
 * Caches the store's wallpaper rows in the dy_wallpapers table and reads them back. Inserts and
 * updates share one binder that fills the 23 entity columns in a fixed order. Each read turns a
 * cursor row back into an entity through one reader, so the column names used by the binder and
 * the reader must agree. Reads pass the SQL, its argument binder, the reader and the caller's
 * coroutine continuation through the list and first helpers to the shared support class. Every
 * query shown filters on disable = 0, so a disabled row stays stored but drops out of lists,
 * lookups, counts, times and the creator list.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.DyConverters;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the dy_wallpapers table. `id` is the server's id; `_id` holds the same id as text;
 * `disable` (not an entity field) hides a row from every query that filters on it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyWallpapersDao_Impl implements DyWallpapersDao {
  private final RoomDatabase __db;

  // On a key conflict the statement replaces the stored row rather than failing, so inserting a
  // wallpaper that is already cached overwrites it.
  private final EntityInsertionAdapter<DyWallpaperEntity> __insertionAdapterOfDyWallpaperEntity;

  // Static so the static binder and reader share one converter for the list columns.
  private static final DyConverters __dyConverters = new DyConverters();

  private final EntityDeletionOrUpdateAdapter<DyWallpaperEntity> __updateAdapterOfDyWallpaperEntity;

  public DyWallpapersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDyWallpaperEntity = new EntityInsertionAdapter<DyWallpaperEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `dy_wallpapers` (`id`,`_id`,`uuid`,`version`,`title`,`creator`,`thumb`,`downloads`,`views`,`likes`,`status`,`tags`,`categories`,`colors`,`locality`,`isPro`,`filePath`,`synced`,`updated_at`,`created_ms`,`isTop`,`local_created_at`,`local_updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyWallpaperEntity entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfDyWallpaperEntity = new EntityDeletionOrUpdateAdapter<DyWallpaperEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `dy_wallpapers` SET `id` = ?,`_id` = ?,`uuid` = ?,`version` = ?,`title` = ?,`creator` = ?,`thumb` = ?,`downloads` = ?,`views` = ?,`likes` = ?,`status` = ?,`tags` = ?,`categories` = ?,`colors` = ?,`locality` = ?,`isPro` = ?,`filePath` = ?,`synced` = ?,`updated_at` = ?,`created_ms` = ?,`isTop` = ?,`local_created_at` = ?,`local_updated_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyWallpaperEntity entity) {
        bindEntity(statement, entity);
        // bindEntity fills parameters 1 to 23; the id is bound again as parameter 24 for the WHERE
        // clause, so the row is found by its current id.
        statement.bindLong(24, entity.getId());
      }
    };
  }

  // Parameter order must follow the column lists of both statements. Parameter 1 is the id, and
  // parameter 2 is the same id as text (42 becomes "42"). The title column takes the entity's name
  // and updated_at takes its time. The tag, category, colour and locality lists pass through the
  // converter as text.
  private static void bindEntity(final SupportSQLiteStatement statement, final DyWallpaperEntity entity) {
    statement.bindLong(1, entity.getId());
    statement.bindString(2, String.valueOf(entity.getId()));
    statement.bindString(3, entity.getUuid());
    statement.bindLong(4, entity.getVersion());
    statement.bindString(5, entity.getName());
    statement.bindString(6, entity.getCreator());
    statement.bindString(7, entity.getThumb());
    statement.bindLong(8, entity.getDownloads());
    statement.bindLong(9, entity.getViews());
    statement.bindLong(10, entity.getLikes());
    statement.bindLong(11, entity.getStatus());
    statement.bindString(12, __dyConverters.saveIntList(entity.getTags()));
    statement.bindString(13, __dyConverters.saveIntList(entity.getCategories()));
    statement.bindString(14, __dyConverters.saveIntList(entity.getColors()));
    statement.bindString(15, __dyConverters.saveList(entity.getLocality()));
    statement.bindLong(16, entity.isPro());
    statement.bindString(17, entity.getFilePath());
    statement.bindLong(18, entity.getSynced());
    statement.bindLong(19, entity.getTime());
    statement.bindLong(20, entity.getCreatedMs());
    statement.bindLong(21, entity.isTop());
    statement.bindLong(22, entity.getLocalCreatedAt());
    statement.bindLong(23, entity.getLocalUpdatedAt());
  }

  // Reads columns by name, so the column order of SELECT * doesn't matter. Neither `_id` nor
  // `disable` is read, and the title column becomes the entity's name again.
  private static DyWallpaperEntity readEntity(final Cursor c) {
    return new DyWallpaperEntity(DyDaoSupport.integer(c, "id"), DyDaoSupport.text(c, "uuid"),
        DyDaoSupport.integer(c, "version"), DyDaoSupport.text(c, "title"), DyDaoSupport.text(c, "creator"),
        DyDaoSupport.text(c, "thumb"), DyDaoSupport.integer(c, "downloads"), DyDaoSupport.integer(c, "views"),
        DyDaoSupport.integer(c, "likes"), DyDaoSupport.integer(c, "status"),
        __dyConverters.restoreIntList(DyDaoSupport.text(c, "tags")),
        __dyConverters.restoreIntList(DyDaoSupport.text(c, "categories")),
        __dyConverters.restoreIntList(DyDaoSupport.text(c, "colors")),
        __dyConverters.restoreList(DyDaoSupport.text(c, "locality")), DyDaoSupport.integer(c, "isPro"),
        DyDaoSupport.text(c, "filePath"), DyDaoSupport.integer(c, "synced"), DyDaoSupport.longValue(c, "updated_at"),
        DyDaoSupport.longValue(c, "created_ms"), DyDaoSupport.integer(c, "isTop"),
        DyDaoSupport.longValue(c, "local_created_at"), DyDaoSupport.longValue(c, "local_updated_at"));
  }

  // argCount is the number of ? placeholders in sql, and each caller passes the count that matches
  // its query.
  private Object list(final String sql, final int argCount, final DyDaoSupport.Binder binder,
      final Continuation<? super List<DyWallpaperEntity>> continuation) {
    return DyDaoSupport.queryList(__db, sql, argCount, binder, DyWallpapersDao_Impl::readEntity, continuation);
  }

  private Object first(final String sql, final DyDaoSupport.Binder binder, final Continuation<? super DyWallpaperEntity> continuation) {
    // Every single-row lookup has exactly one placeholder, hence the fixed count of 1. Null is
    // passed in the slot where the count and time queries pass 0 and 0L.
    return DyDaoSupport.queryFirst(__db, sql, 1, binder, DyWallpapersDao_Impl::readEntity, null, continuation);
  }

  @Override
  public Object insertWallpaper(final DyWallpaperEntity entity, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.write(__db, () -> __insertionAdapterOfDyWallpaperEntity.insert(entity), continuation);
  }

  @Override
  public Object updateWallpaper(final DyWallpaperEntity entity, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.write(__db, () -> __updateAdapterOfDyWallpaperEntity.handle(entity), continuation);
  }

  @Override
  public Object upsert(final DyWallpaperEntity entity, final Continuation<? super Unit> continuation) {
    // Runs the interface's default upsert inside a Room transaction, so the reads and writes it
    // makes commit or roll back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DyWallpapersDao.DefaultImpls.upsert(DyWallpapersDao_Impl.this, entity, __cont), continuation);
  }

  @Override
  public Object getAllWallpapers(final Continuation<? super List<DyWallpaperEntity>> continuation) {
    return list("SELECT * FROM dy_wallpapers WHERE disable = 0 ORDER BY local_created_at DESC", 0, DyDaoSupport.NO_ARGS, continuation);
  }

  @Override
  public Object getAllWallpapersFrom(final long time, final Continuation<? super List<DyWallpaperEntity>> continuation) {
    // Only rows created strictly after time are returned: with time 1000, a row created at 1000 is
    // left out and one created at 1001 is kept.
    return list("SELECT * FROM dy_wallpapers WHERE disable = 0 AND local_created_at > ? ORDER BY local_created_at DESC", 1,
        s -> s.bindLong(1, time), continuation);
  }

  @Override
  public Object getAllWallpapersByCreator(final String creator, final Continuation<? super List<DyWallpaperEntity>> continuation) {
    return list("SELECT * FROM dy_wallpapers WHERE creator = ? AND disable = 0 ORDER BY local_created_at DESC", 1,
        s -> s.bindString(1, creator), continuation);
  }

  @Override
  public Object getWallpaperByID(final int id, final Continuation<? super DyWallpaperEntity> continuation) {
    return first("SELECT * FROM dy_wallpapers WHERE id = ? AND disable = 0", s -> s.bindLong(1, id), continuation);
  }

  @Override
  public Object getWallpaperByUUID(final String uuid, final Continuation<? super DyWallpaperEntity> continuation) {
    return first("SELECT * FROM dy_wallpapers WHERE uuid = ? AND disable = 0", s -> s.bindString(1, uuid), continuation);
  }

  @Override
  public Object getWallpaper(final String uuid, final Continuation<? super DyWallpaperEntity> continuation) {
    // Same query and result as getWallpaperByUUID.
    return first("SELECT * FROM dy_wallpapers WHERE uuid = ? AND disable = 0", s -> s.bindString(1, uuid), continuation);
  }

  @Override
  public Object getWallpaperCount(final Continuation<? super Integer> continuation) {
    return DyDaoSupport.queryFirst(__db, "SELECT COUNT(*) FROM dy_wallpapers where disable = 0", 0,
        DyDaoSupport.NO_ARGS, c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object getWallpaperId(final String id, final Continuation<? super DyWallpaperEntity> continuation) {
    // Matches the text copy of the id, so "42" finds the row with id 42 but "042" finds nothing.
    return first("SELECT * FROM dy_wallpapers WHERE _id = ? AND disable = 0", s -> s.bindString(1, id), continuation);
  }

  @Override
  public Object searchWallpapers(final String query, final Continuation<? super List<DyWallpaperEntity>> continuation) {
    // The query is bound unchanged to all three LIKE slots, so callers add the wildcards
    // themselves. "%sun%" matches anywhere in uuid, title or creator, while "sun" matches only a
    // whole value.
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_wallpapers WHERE disable = 0 AND (uuid LIKE ? OR title LIKE ? OR creator LIKE ?)", 3, s -> {
      s.bindString(1, query);
      s.bindString(2, query);
      s.bindString(3, query);
    }, DyWallpapersDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getLatestWallpaperTime(final Continuation<? super Long> continuation) {
    // updated_at holds the entity's time; getLastWallpaperTime below takes the newest
    // local_updated_at instead.
    return DyDaoSupport.queryFirst(__db, "SELECT MAX(updated_at) from dy_wallpapers WHERE disable = 0", 0,
        DyDaoSupport.NO_ARGS, c -> c.getLong(0), 0L, continuation);
  }

  @Override
  public Object getLastWallpaperTime(final Continuation<? super Long> continuation) {
    return DyDaoSupport.queryFirst(__db, "SELECT MAX(local_updated_at) from dy_wallpapers WHERE disable = 0", 0,
        DyDaoSupport.NO_ARGS, c -> c.getLong(0), 0L, continuation);
  }

  @Override
  public Object updateDisable(final int id, final Continuation<? super Unit> continuation) {
    // Only flags the row, which stays in the table. Neither the insert nor the update statement
    // sets disable.
    return DyDaoSupport.update(__db, "UPDATE dy_wallpapers SET disable = 1 WHERE ID = ?", s -> s.bindLong(1, id), continuation);
  }

  @Override
  public Object getCreators(final Continuation<? super List<String>> continuation) {
    // DISTINCT drops repeated creators, and with no ORDER BY the order is whatever SQLite returns.
    return DyDaoSupport.queryList(__db, "SELECT DISTINCT creator FROM dy_wallpapers WHERE disable = 0", 0,
        DyDaoSupport.NO_ARGS, c -> c.getString(0), continuation);
  }
}
