/*
 * Stores and reads rows of the user_labels table through Room, mapping each row's _id, labelName
 * and labelColor to and from a UserLabel. Every write runs inside a database transaction that is
 * marked successful only after its statement finishes, so an exception rolls the write back. The
 * two delete methods that take a Continuation are suspending and are run through CoroutinesRoom,
 * while the other database methods block the calling thread. The SQL for the fixed statements is
 * set up in the constructor and those statements are reused, while the name-based delete compiles
 * a new statement on every call.
 */
package lv.inbox.v2.labels.data.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import lv.inbox.v2.labels.data.UserLabel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserLabelsDao_Impl implements UserLabelsDao {
  // Database that every statement runs on; each write begins and ends its transaction here, so it
  // commits or rolls back as a unit.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserLabel> __insertionAdapterOfUserLabel;

  private final EntityDeletionOrUpdateAdapter<UserLabel> __updateAdapterOfUserLabel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLabelById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLabels;

  public UserLabelsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Writes a whole UserLabel with INSERT OR REPLACE, so a row that conflicts on a key is
    // replaced instead of making the insert fail.
    this.__insertionAdapterOfUserLabel = new EntityInsertionAdapter<UserLabel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_labels` (`_id`,`labelName`,`labelColor`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserLabel entity) {
        // A null id is bound as SQL NULL rather than skipped, keeping all three placeholders
        // filled; the same null check guards the two text columns.
        if (entity.get_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.get_id());
        }
        if (entity.getLabelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabelName());
        }
        if (entity.getLabelColor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabelColor());
        }
      }
    };
    // Rewrites all three columns of the row whose _id matches. The id is bound twice, as the new
    // value (placeholder 1) and in the WHERE clause (placeholder 4), so the id itself stays the
    // same.
    this.__updateAdapterOfUserLabel = new EntityDeletionOrUpdateAdapter<UserLabel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR REPLACE `user_labels` SET `_id` = ?,`labelName` = ?,`labelColor` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserLabel entity) {
        if (entity.get_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.get_id());
        }
        if (entity.getLabelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabelName());
        }
        if (entity.getLabelColor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabelColor());
        }
        // A null id makes the WHERE test _id = NULL, which is never true in SQL, so such a label
        // updates no row.
        if (entity.get_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.get_id());
        }
      }
    };
    this.__preparedStmtOfDeleteLabelById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_labels WHERE _id = ?";
        return _query;
      }
    };
    // Shared by deleteAllLabels and deleteUserLabelTable, so both clear every row with the same
    // statement.
    this.__preparedStmtOfDeleteAllLabels = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_labels";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserLabel label) {
    // Rejects being called from inside a suspending Room transaction, because this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserLabel.insert(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllLabels(final List<UserLabel> userLabels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts each list element with the same statement inside one transaction, so either every
      // label is written or none is.
      __insertionAdapterOfUserLabel.insert(userLabels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLabelByName(final UserLabel userLabel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Despite the method name, the row is matched by _id, not by labelName; the count of changed
      // rows that handle returns is discarded.
      __updateAdapterOfUserLabel.handle(userLabel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object deleteLabelById(final int labelId, final Continuation<? super Unit> $completion) {
    // The true flag makes CoroutinesRoom run the callable in a transaction context; the returned
    // Object is either Unit or the coroutine suspension marker for the caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken from its holder and handed back in the outer finally once
        // execution ends, whether it succeeded or threw, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLabelById.acquire();
        int _argIndex = 1;
        // An id that matches no row deletes nothing and still completes normally.
        _stmt.bindLong(_argIndex, labelId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteLabelById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllLabels(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLabels.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllLabels.release(_stmt);
        }
      }
    }, $completion);
  }

  // Blocking counterpart of deleteAllLabels; it removes every row but keeps the table itself.
  @Override
  public void deleteUserLabelTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLabels.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllLabels.release(_stmt);
    }
  }

  @Override
  public List<UserLabel> getAllLabels() {
    final String _sql = "SELECT * FROM user_labels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag skips copying the cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once, so the table's column order does not matter; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "labelName");
      final int _cursorIndexOfLabelColor = CursorUtil.getColumnIndexOrThrow(_cursor, "labelColor");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<UserLabel> _result = new ArrayList<UserLabel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserLabel _item;
        final Integer _tmp_id;
        // Each column is checked for NULL before reading, so SQL NULL becomes a null field rather
        // than 0 or an empty string.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_id = null;
        } else {
          _tmp_id = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpLabelName;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _tmpLabelName = null;
        } else {
          _tmpLabelName = _cursor.getString(_cursorIndexOfLabelName);
        }
        final String _tmpLabelColor;
        if (_cursor.isNull(_cursorIndexOfLabelColor)) {
          _tmpLabelColor = null;
        } else {
          _tmpLabelColor = _cursor.getString(_cursorIndexOfLabelColor);
        }
        _item = new UserLabel(_tmp_id,_tmpLabelName,_tmpLabelColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are released even if mapping throws; releasing returns the query object
      // to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteLabelByName(final Set<String> deleteUserLabelList) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from user_labels where labelName in (");
    final int _inputSize = deleteUserLabelList.size();
    // Adds one placeholder per set element, so a set of "Work" and "Home" gives "delete from
    // user_labels where labelName in (?,?)". Because the count changes from call to call, this
    // statement is compiled each time instead of being shared.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : deleteUserLabelList) {
      // A null entry is bound as NULL and never matches a row, since comparisons with NULL are
      // never true.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed, because every column maps directly to an Integer or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
