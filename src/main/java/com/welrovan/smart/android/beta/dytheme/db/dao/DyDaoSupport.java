/*
 * Holds the statement plumbing shared by the three DAO classes. Reads take a pooled
 * RoomSQLiteQuery, bind it, and run through CoroutinesRoom.execute off the calling thread, mapping
 * rows with a Reader; writes compile a statement inside a transaction so a failure rolls back.
 * Binder and Reader let each DAO supply only its arguments and row mapping. Cursor, query and
 * transaction are each closed, released or ended in a finally block.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.TagType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The query plumbing that Room's compiler writes into every DAO method, shared by the hand-written
 * DAO implementations: reads run on Room's query executor, writes inside a transaction.
 */
final class DyDaoSupport {
  /**
   * Takes SupportSQLiteProgram so the same lambda binds a RoomSQLiteQuery for reads and a
   * SupportSQLiteStatement for writes.
   */
  interface Binder {
    void bind(SupportSQLiteProgram statement);
  }

  /**
   * Maps the cursor's current row; the loop, not the reader, moves the cursor.
   */
  interface Reader<T> {
    T read(Cursor cursor);
  }

  /**
   * For queries without placeholders; pass argCount 0 with it.
   */
  static final Binder NO_ARGS = statement -> { };

  private DyDaoSupport() {
  }

  /**
   * Rows in cursor order, one reader call each; an empty result gives an empty list, never null.
   */
  static <T> Object queryList(final RoomDatabase db, final String sql, final int argCount, final Binder binder,
      final Reader<T> reader, final Continuation<? super List<T>> continuation) {
    // argCount must equal the number of placeholders the binder fills, or binding fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, argCount);
    binder.bind(_statement);
    // Lets a cancelled coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final List<T> _result = new ArrayList<T>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(reader.read(_cursor));
        }
        return _result;
      } finally {
        _cursor.close();
        // Returns the pooled query once the cursor is closed; both run even when the reader
        // throws.
        _statement.release();
      }
    }, continuation);
  }

  /** The first row read, or ifNone when the query gives no row. */
  static <T> Object queryFirst(final RoomDatabase db, final String sql, final int argCount, final Binder binder,
      final Reader<T> reader, final T ifNone, final Continuation<? super T> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, argCount);
    binder.bind(_statement);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        // An aggregate such as COUNT or MAX always yields a row, so ifNone is used only by queries
        // that can return none.
        return _cursor.moveToFirst() ? reader.read(_cursor) : ifNone;
      } finally {
        _cursor.close();
        _statement.release();
      }
    }, continuation);
  }

  /** Runs an UPDATE or DELETE in a transaction and gives the number of rows it changed. */
  static Object updateCount(final RoomDatabase db, final String sql, final Binder binder,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(db, true, () -> {
      // Compiled inside the callable, so the statement is built and run on Room's write thread.
      final SupportSQLiteStatement _stmt = db.compileStatement(sql);
      binder.bind(_stmt);
      db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        // Reached only if executeUpdateDelete succeeds; otherwise endTransaction rolls back and
        // the exception propagates.
        db.setTransactionSuccessful();
        return _result;
      } finally {
        db.endTransaction();
      }
    }, continuation);
  }

  /**
   * Like updateCount but drops the changed-row count and resolves to Unit.
   */
  static Object update(final RoomDatabase db, final String sql, final Binder binder,
      final Continuation<? super Unit> continuation) {
    return write(db, () -> {
      final SupportSQLiteStatement _stmt = db.compileStatement(sql);
      binder.bind(_stmt);
      _stmt.executeUpdateDelete();
    }, continuation);
  }

  /** Runs an adapter's insert or update in its own transaction. */
  static Object write(final RoomDatabase db, final Runnable action, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, () -> {
      db.beginTransaction();
      try {
        // Whatever the action writes commits only if it returns normally; an exception skips
        // setTransactionSuccessful and the finally rolls the transaction back.
        action.run();
        db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        db.endTransaction();
      }
    }, continuation);
  }

  /** "?,?,?" for an IN (...) list of n values. */
  static String placeholders(final int n) {
    // n = 3 gives "?,?,?"; n = 0 gives an empty string.
    final StringBuilder _builder = new StringBuilder();
    for (int i = 0; i < n; i++) {
      _builder.append(i == 0 ? "?" : ",?");
    }
    return _builder.toString();
  }

  static void bindType(final SupportSQLiteProgram statement, final int index, final TagType type) {
    // A null type is bound as SQL NULL, which an = comparison never matches, so queries given null
    // type return no rows.
    if (type == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, type.name());
    }
  }

  static int column(final Cursor cursor, final String name) {
    // Throws IllegalArgumentException when the query did not select the named column.
    return cursor.getColumnIndexOrThrow(name);
  }

  static String text(final Cursor cursor, final String name) {
    return cursor.getString(column(cursor, name));
  }

  static int integer(final Cursor cursor, final String name) {
    return cursor.getInt(column(cursor, name));
  }

  static long longValue(final Cursor cursor, final String name) {
    return cursor.getLong(column(cursor, name));
  }

  static Integer nullableInt(final Cursor cursor) {
    // Distinguishes SQL NULL, given as null, from 0, which getInt alone would return for NULL.
    return cursor.isNull(0) ? null : cursor.getInt(0);
  }
}
