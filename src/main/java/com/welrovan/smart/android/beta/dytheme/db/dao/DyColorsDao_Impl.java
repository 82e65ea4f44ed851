/*
 * Keeps the dy_colors table in step with the server's colours; each row has a local key id and is
 * matched to the server by server_id plus a TagType. Unlike the category and tag tables it holds a
 * hexCode and no creation time. Whole-row writes go through two Room adapters that share
 * bindEntity, and all other statements run through DyDaoSupport, which runs reads on Room's query
 * executor and writes in a transaction. getTopColors gives the most-counted colours of one type,
 * and the count column is kept current by updateCount.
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
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room access to the dy_colors table (id = local key, server_id = the server's id). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyColorsDao_Impl implements DyColorsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DyColorsEntity> __insertionAdapterOfDyColorsEntity;

  private final EntityDeletionOrUpdateAdapter<DyColorsEntity> __updateAdapterOfDyColorsEntity;

  public DyColorsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDyColorsEntity = new EntityInsertionAdapter<DyColorsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A local id of 0 is sent as NULL through nullif, so a new entity is inserted without a
        // caller-chosen key; OR REPLACE replaces a row that conflicts instead of failing.
        return "INSERT OR REPLACE INTO `dy_colors` (`id`,`server_id`,`name`,`hexCode`,`updated_at`,`type`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyColorsEntity entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfDyColorsEntity = new EntityDeletionOrUpdateAdapter<DyColorsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The WHERE clause uses the local id, so an entity built only from server data, without
        // its stored id, updates no row and raises no error.
        return "UPDATE OR ABORT `dy_colors` SET `id` = ?,`server_id` = ?,`name` = ?,`hexCode` = ?,`updated_at` = ?,`type` = ?,`count` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DyColorsEntity entity) {
        bindEntity(statement, entity);
        // Slot 8 is the WHERE id; slots 1 to 7 come from bindEntity, so this index moves if a
        // column is added.
        statement.bindLong(8, entity.getLocalId());
      }
    };
  }

  // Binds in the column order both adapter statements list; the update adds only its WHERE value
  // after these seven.
  private static void bindEntity(final SupportSQLiteStatement statement, final DyColorsEntity entity) {
    statement.bindLong(1, entity.getLocalId());
    statement.bindLong(2, entity.getId());
    statement.bindString(3, entity.getName());
    statement.bindString(4, entity.getHexCode());
    statement.bindLong(5, entity.getTime());
    statement.bindString(6, entity.getType().name());
    statement.bindLong(7, entity.getCount());
  }

  private static DyColorsEntity readEntity(final Cursor cursor) {
    // Finds columns by name, so it works only with queries that select them all, such as SELECT *;
    // valueOf throws on a type text that names no TagType.
    return new DyColorsEntity(DyDaoSupport.integer(cursor, "id"), DyDaoSupport.integer(cursor, "server_id"),
        DyDaoSupport.text(cursor, "name"), DyDaoSupport.text(cursor, "hexCode"),
        DyDaoSupport.longValue(cursor, "updated_at"),
        TagType.valueOf(DyDaoSupport.text(cursor, "type")), DyDaoSupport.integer(cursor, "count"));
  }

  @Override
  public Object insert(final DyColorsEntity entity, final Continuation<? super Unit> continuation) {
    // Runs in its own transaction through DyDaoSupport.write; an adapter exception rolls it back
    // and is passed on.
    return DyDaoSupport.write(__db, () -> __insertionAdapterOfDyColorsEntity.insert(entity), continuation);
  }

  @Override
  public Object update(final DyColorsEntity entity, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.write(__db, () -> __updateAdapterOfDyColorsEntity.handle(entity), continuation);
  }

  @Override
  public Object upsert(final DyColorsEntity entity, final Continuation<? super Unit> continuation) {
    // Delegates to the default upsert of the DyColorsDao interface, wrapped in withTransaction so
    // its calls on this DAO form one transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DyColorsDao.DefaultImpls.upsert(DyColorsDao_Impl.this, entity, __cont), continuation);
  }

  @Override
  public Object getColorsCount(final TagType tag, final Continuation<? super Integer> continuation) {
    // COUNT(*) yields one row even for no matches, so this gives 0 then, also for a null tag
    // because type = NULL is never true.
    return DyDaoSupport.queryFirst(__db, "SELECT COUNT(*) FROM dy_colors WHERE type=?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object getIdByServerId(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // The local id for a server id and type, or null when no row has them.
    return DyDaoSupport.queryFirst(__db, "SELECT id FROM dy_colors WHERE server_id = ? AND type =?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, DyDaoSupport::nullableInt, null, continuation);
  }

  @Override
  public Object getLatestTimeColors(final TagType tag, final Continuation<? super Long> continuation) {
    // MAX over no rows is NULL and getLong reads it as 0, so an empty type gives 0.
    return DyDaoSupport.queryFirst(__db, "SELECT MAX(updated_at) from dy_colors WHERE type = ?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), c -> c.getLong(0), 0L, continuation);
  }

  @Override
  public Object getColors(final TagType tag, final Continuation<? super List<DyColorsEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_colors WHERE type =?", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), DyColorsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getColorsList(final List<Integer> ids, final TagType type,
      final Continuation<? super List<DyColorsEntity>> continuation) {
    // Example: ids [2, 5, 7] produce "IN (?,?,?)", the type goes to parameter 4 and argCount is 4;
    // server_id 0 rows never match.
    final String _sql = "SELECT * FROM dy_colors WHERE server_id IN (" + DyDaoSupport.placeholders(ids.size()) + ") AND server_id != 0 AND type =?";
    return DyDaoSupport.queryList(__db, _sql, ids.size() + 1, s -> {
      int _argIndex = 1;
      for (Integer _item : ids) {
        s.bindLong(_argIndex++, _item);
      }
      // _argIndex now points one past the last id, at the type placeholder.
      DyDaoSupport.bindType(s, _argIndex, type);
    }, DyColorsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getAllColors(final Continuation<? super List<DyColorsEntity>> continuation) {
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_colors", 0, DyDaoSupport.NO_ARGS,
        DyColorsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object getTopColors(final TagType tag, final Continuation<? super List<DyColorsEntity>> continuation) {
    // At most six rows, highest count first, limited to one type; rows with equal counts come in
    // no set order.
    return DyDaoSupport.queryList(__db, "SELECT * FROM dy_colors WHERE type = ? ORDER BY count DESC LIMIT 6", 1,
        s -> DyDaoSupport.bindType(s, 1, tag), DyColorsDao_Impl::readEntity, continuation);
  }

  @Override
  public Object updateCount(final int id, final int count, final TagType type,
      final Continuation<? super Unit> continuation) {
    // Keyed by server id and type; no matching row means no change and no error.
    return DyDaoSupport.update(__db, "UPDATE dy_colors SET count = ? WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, count);
      s.bindLong(2, id);
      DyDaoSupport.bindType(s, 3, type);
    }, continuation);
  }

  @Override
  public Object getCount(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // 0 when no row matches or when the stored count is NULL.
    return DyDaoSupport.queryFirst(__db, "SELECT count FROM dy_colors WHERE server_id = ? AND type = ?", 2, s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, c -> c.getInt(0), 0, continuation);
  }

  @Override
  public Object deleteAllByType(final TagType type, final Continuation<? super Unit> continuation) {
    return DyDaoSupport.update(__db, "Delete from dy_colors WHERE type = ?",
        s -> DyDaoSupport.bindType(s, 1, type), continuation);
  }

  @Override
  public Object deleteById(final int id, final TagType type, final Continuation<? super Integer> continuation) {
    // Resolves to how many rows were deleted, so 0 shows the server id was not stored for that
    // type.
    return DyDaoSupport.updateCount(__db, "Delete from dy_colors WHERE server_id = ? AND type = ?", s -> {
      s.bindLong(1, id);
      DyDaoSupport.bindType(s, 2, type);
    }, continuation);
  }
}
