/*
 * Keeps the dy_categories table in step with the server's categories: each row has a local key id
 * and is matched to the server by server_id together with a TagType. Whole-row inserts and updates
 * go through two Room adapters that share one column binding. Every other query and statement is
 * handed to DyDaoSupport, which binds the arguments, runs reads on Room's query executor and
 * writes in a transaction, and finishes the given Continuation. Lookups filter on type as well as
 * server_id, so Theme and Wallpaper rows with the same server id stay apart.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.TagType;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room access to the dy_categories table (id = local key, server_id = the server's id). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyCategoriesDao_Impl implements DyCategoriesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DyCategoryEntity> __insertionAdapterOfDyCategoryEntity;

  private final EntityDeletionOrUpdateAdapter<DyCategoryEntity> __updateAdapterOfDyCategoryEntity;

  public DyCategoriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDyCategoryEntity = new EntityInsertionAdapter<DyCategoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif sends a local id of 0 as NULL instead of 0, so an entity not yet stored gets no
        // key of its own from the caller; OR REPLACE replaces a conflicting row instead of
        // failing.
        return "INSERT OR REPLACE INTO `dy_categories` (`id`,`server_id`,`name`,`imagePath`,`updated_at`,`created_ms`,`type`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyCategoryEntity entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfDyCategoryEntity = new EntityDeletionOrUpdateAdapter<DyCategoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches by local id, not server_id, so the entity must carry the id it was read with; if
        // no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `dy_categories` SET `id` = ?,`server_id` = ?,`name` = ?,`imagePath` = ?,`updated_at` = ?,`created_ms` = ?,`type` = ?,`count` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyCategoryEntity entity) {
        bindEntity(statement, entity);
        // Parameter 9 is the WHERE value; bindEntity has already filled 1 to 8, including the new
        // value of id itself.
        statement.bindLong(9, entity.getLocalId());
      }
    };
  }

  // Parameters 1 to 8 follow the column order that both statements list, so a new column needs the
  // same position in both statements and here.
  private static void bindEntity(final SupportSQLiteStatement statement, final DyCategoryEntity entity) {
    statement.bindLong(1, entity.getLocalId());
    statement.bindLong(2, entity.getId());
    statement.bindString(3, entity.getName());
    statement.bindString(4, entity.getImagePath());
    statement.bindLong(5, entity.getTime());
    statement.bindLong(6, entity.getCreatedMs());
    statement.bindString(7, entity.getType().name());
    statement.bindLong(8, entity.getCount());
  }

  private static DyCategoryEntity readEntity(final Cursor cursor) {
    // Reads columns by name, so it needs a query that selects every column, as the SELECT *
    // queries here do; stored type text that is not a TagType name makes valueOf throw.
    return new DyCategoryEntity(DyDaoSupport.integer(cursor, "id"), DyDaoSupport.integer(cursor, "server_id"),
        DyDaoSupport.text(cursor, "name"), DyDaoSupport.text(cursor, "imagePath"),
        DyDaoSupport.longValue(cursor, "updated_at"), DyDaoSupport.longValue(cursor, "created_ms"),
        TagType.valueOf(DyDaoSupport.text(cursor, "type")), DyDaoSupport.integer(cursor, "count"));
  }

  @Override
  public Object insertCategory(final DyCategoryEntity entity, final Continuation<? super Unit> continuation) {
    // An exception from the adapter skips setTransactionSuccessful in DyDaoSupport.write, so the
    // insert is rolled back and the exception reaches the caller.
    return DyDaoSupport.write(__db, () -> __insertionAdapterOfDyCategoryEntity.insert(entity), continuation);
  }

  @Override
  public Object updateCategory(final DyCategoryEntity entity, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.write(__db, () -> __updateAdapterOfDyCategoryEntity.handle(entity), continuation);
  }

  @Override
  public Object upsert(final DyCategoryEntity entity, final Continuation<? super Unit> continuation) {
    // Runs the default upsert from the DyCategoriesDao interface inside withTransaction, so every
    // call it makes on this DAO commits or rolls back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DyCategoriesDao.DefaultImpls.upsert(DyCategoriesDao_Impl.this, entity, __cont), continuation);
  }

  @Override
  public Object getCategoriesCount(final TagType tag, final Continuation<? super Integer> continuation) {
    // COUNT(*) always returns a row, so the result is 0 for no matches, including a null tag,
    // since type = NULL matches nothing.
    return DyDaoSupport.queryFirst(__db, "SELECT COUNT(*) FROM dy_categories WHERE type=?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object getCategoryIdByServerId(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Gives the local id for a server id, or null when no row matches.
    return DyDaoSupport.queryFirst(__db, "SELECT id FROM dy_categories WHERE server_id = ? AND type =?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, DyDaoSupport::nullableInt, null, continuation);
  }

  @Override
  public Object getLatestTimeCategory(final TagType tag, final Continuation<? super Long> continuation) {
    // With no rows of this type MAX gives NULL, which getLong reads as 0, so the result is 0,
    // never null.
    return DyDaoSupport.queryFirst(__db, "SELECT MAX(updated_at) from dy_categories WHERE type = ?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getLong(0), 0L, continuation);
  }

  @Override
  public Object getCategories(final TagType tag, final Continuation<? super List<DyCategoryEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_categories WHERE type =?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), DyCategoriesDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getCategoriesList(final List<Integer> ids, final TagType type,
      final Continuation<? super List<DyCategoryEntity>> continuation) {
    // One placeholder per id: ids [4, 9] give "IN (?,?)" with the type as parameter 3, matching
    // argCount ids.size() + 1; rows with server_id 0 are excluded even if 0 is in ids.
    final String _sql = "SELECT * FROM dy_categories WHERE server_id IN (" + DyDaoSupport.placeholders(ids.size()) + ") AND server_id != 0 AND type =?";
    return DyDaoSupport.queryList(__db, _sql, ids.size() + 1, s -> {
      int _argIndex = 1;
      for (Integer _item : ids) {
        s.bindLong(_argIndex++, _item);
      }
      // After the loop _argIndex equals ids.size() + 1, the slot of the last placeholder.
      DyDaoSupport.bindType(s, _argIndex, type);
    }, DyCategoriesDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getAllCategories(final Continuation<? super List<DyCategoryEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_categories", 0, DyDaoSupport.NO_ARGS,
        DyCategoriesDao_Impl::readEntity, continuation);
  }

  @Override
  public Object updateCategoryCount(final int id, final int count, final TagType type,
      final Continuation<? super Unit> continuation) {
    // Keyed by server id and type, not the local id; an id with no row changes nothing.
    return DyDaoSupport.update(__db, "UPDATE dy_categories SET count = ? WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, count);
      s.bindLong(2, id);
      DyDaoSupport.bindType(s, 3, type);
    }, continuation);
  }

  @Override
  public Object getCount(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Gives 0 both when no row matches and when the stored count is NULL.
    return DyDaoSupport.queryFirst(__db, "SELECT count FROM dy_categories WHERE server_id = ? AND type = ?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object deleteAllByType(final TagType type, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.update(__db, "Delete from dy_categories WHERE type = ?",
        s -> DyDaoSupport.bindType(s, 1, type), continuation);
  }

  @Override
  public Object deleteById(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Resolves to the number of rows deleted, 0 when nothing matched.
    return DyDaoSupport.updateCount(__db, "Delete from dy_categories WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, continuation);
  }
}
