/*
 * Keeps the dy_tags table in step with the server's tags, each row holding a local key id and a
 * server_id paired with a TagType. Inserts and updates of whole rows use two Room adapters that
 * share bindEntity, while lookups, count updates and deletes run through DyDaoSupport, which runs
 * reads on Room's query executor and writes in a transaction. getTopTags ranks the tags of one
 * type by their count column, and deleteAllById reports how many rows it removed.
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
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room access to the dy_tags table (id = local key, server_id = the server's id). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyTagsDao_Impl implements DyTagsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DyTagsEntity> __insertionAdapterOfDyTagsEntity;

  private final EntityDeletionOrUpdateAdapter<DyTagsEntity> __updateAdapterOfDyTagsEntity;

  public DyTagsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDyTagsEntity = new EntityInsertionAdapter<DyTagsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif makes a local id of 0 NULL, so a tag not yet stored is inserted without a
        // caller-chosen key; OR REPLACE swaps out a conflicting row rather than aborting.
        return "INSERT OR REPLACE INTO `dy_tags` (`id`,`server_id`,`name`,`updated_at`,`created_ms`,`type`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyTagsEntity entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfDyTagsEntity = new EntityDeletionOrUpdateAdapter<DyTagsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Finds the row by local id, so the entity needs the id it was loaded with; a missing row
        // means no change and no error.
        return "UPDATE OR ABORT `dy_tags` SET `id` = ?,`server_id` = ?,`name` = ?,`updated_at` = ?,`created_ms` = ?,`type` = ?,`count` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyTagsEntity entity) {
        bindEntity(statement, entity);
        // Slot 8 holds the WHERE id after bindEntity's seven column values.
        statement.bindLong(8, entity.getLocalId());
      }
    };
  }

  // Order matches the column lists of both adapter statements; changing one means changing all
  // three.
  private static void bindEntity(final SupportSQLiteStatement statement, final DyTagsEntity entity) {
    statement.bindLong(1, entity.getLocalId());
    statement.bindLong(2, entity.getId());
    statement.bindString(3, entity.getName());
    statement.bindLong(4, entity.getTime());
    statement.bindLong(5, entity.getCreatedMs());
    statement.bindString(6, entity.getType().name());
    statement.bindLong(7, entity.getCount());
  }

  private static DyTagsEntity readEntity(final Cursor cursor) {
    // Needs every column by name, which the SELECT * queries give; valueOf throws on a type text
    // outside TagType.
    return new DyTagsEntity(DyDaoSupport.integer(cursor, "id"), DyDaoSupport.integer(cursor, "server_id"),
        DyDaoSupport.text(cursor, "name"), DyDaoSupport.longValue(cursor, "updated_at"), DyDaoSupport.longValue(cursor, "created_ms"),
        TagType.valueOf(DyDaoSupport.text(cursor, "type")), DyDaoSupport.integer(cursor, "count"));
  }

  @Override
  public Object insertTag(final DyTagsEntity entity, final Continuation<? super Unit> continuation) {
    // Wrapped in DyDaoSupport.write, so an adapter exception rolls back and reaches the caller.
    return DyDaoSupport.write(__db, () -> __insertionAdapterOfDyTagsEntity.insert(entity), continuation);
  }

  @Override
  public Object updateTag(final DyTagsEntity entity, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.write(__db, () -> __updateAdapterOfDyTagsEntity.handle(entity), continuation);
  }

  @Override
  public Object upsert(final DyTagsEntity entity, final Continuation<? super Unit> continuation) {
    // Runs the DyTagsDao interface's default upsert inside withTransaction, making its calls on
    // this DAO one transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DyTagsDao.DefaultImpls.upsert(DyTagsDao_Impl.this, entity, __cont), continuation);
  }

  @Override
  public Object getTagsCount(final TagType tag, final Continuation<? super Integer> continuation) {
    // COUNT(*) always returns a row; no matches, including a null tag, give 0.
    return DyDaoSupport.queryFirst(__db, "SELECT COUNT(*) FROM dy_tags WHERE type=?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object getTagIdByServerId(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Local id for the server id and type, or null when absent.
    return DyDaoSupport.queryFirst(__db, "SELECT id FROM dy_tags WHERE server_id = ? AND type =?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, DyDaoSupport::nullableInt, null, continuation);
  }

  @Override
  public Object getLatestTimeTags(final TagType tag, final Continuation<? super Long> continuation) {
    // No rows of this type make MAX NULL, read by getLong as 0.
    return DyDaoSupport.queryFirst(__db, "SELECT MAX(updated_at) from dy_tags WHERE type = ?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getLong(0), 0L, continuation);
  }

  @Override
  public Object getTags(final TagType tag, final Continuation<? super List<DyTagsEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_tags WHERE type =?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), DyTagsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getTagsList(final List<Integer> ids, final TagType type,
      final Continuation<? super List<DyTagsEntity>> continuation) {
    // ids [1, 3] yield "IN (?,?)" with type at slot 3 and argCount 3; server_id 0 rows are
    // excluded.
    final String _sql = "SELECT * FROM dy_tags WHERE server_id IN (" + DyDaoSupport.placeholders(ids.size()) + ") AND server_id != 0 AND type =?";
    return DyDaoSupport.queryList(__db, _sql, ids.size() + 1, s -> {
      int _argIndex = 1;
      for (Integer _item : ids) {
        s.bindLong(_argIndex++, _item);
      }
      DyDaoSupport.bindType(s, _argIndex, type);
    }, DyTagsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getAllTags(final Continuation<? super List<DyTagsEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_tags", 0, DyDaoSupport.NO_ARGS,
        DyTagsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object updateCount(final int id, final int count, final TagType type,
      final Continuation<? super Unit> continuation) {
    // Keyed by server id and type; an id not stored changes nothing.
    return DyDaoSupport.update(__db, "UPDATE dy_tags SET count = ? WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, count);
      s.bindLong(2, id);
      DyDaoSupport.bindType(s, 3, type);
    }, continuation);
  }

  @Override
  public Object getCount(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // 0 for no row or a NULL count.
    return DyDaoSupport.queryFirst(__db, "SELECT count FROM dy_tags WHERE server_id = ? AND type = ?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object getTopTags(final TagType tag, final Continuation<? super List<DyTagsEntity>> continuation) {
    // Up to six tags of one type, most counted first; ties have no fixed order.
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_tags WHERE type = ? ORDER BY count DESC LIMIT 6 ", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), DyTagsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object deleteAllById(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Deletes by server id and type and resolves to the number of rows removed.
    return DyDaoSupport.updateCount(__db, "Delete from dy_tags WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, continuation);
  }
}
