/*
 * Stores, schedules and removes queued envelope actions in envelope_sync_helper; each row carries
 * an account, an action code, a folder, an optional message uid and an executeAt time that says
 * when it becomes due. Each write runs through CoroutinesRoom.execute in its own transaction and
 * uses a shared prepared statement: it acquires the statement, binds it, executes it and releases
 * it in a finally block. Reads bind their arguments first and then map cursor rows into models on
 * a cancellable call. deletePendingBulkAction matches rows with a NULL msgUid, while
 * deletePendingAction and getPendingMsgUids match rows that have one. commitDeferredActions pulls
 * future rows forward to 0, and getDueEnvelopeSyncData then returns them first.
 */
package lv.inbox.v2.sync.envelopes;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvelopSyncHelperDao_Impl implements EnvelopSyncHelperDao {
  // Every statement and query runs against this database, and its beginTransaction/endTransaction
  // pairs frame each write.
  private final RoomDatabase __db;

  // Inserts with INSERT OR REPLACE, so a model whose id matches an existing row replaces that row.
  private final EntityInsertionAdapter<EnvelopSyncHelperModel> __insertionAdapterOfEnvelopSyncHelperModel;

  // Each SharedSQLiteStatement compiles its SQL once and reuses it. acquire hands out the cached
  // statement and release gives it back, so every caller below releases in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEnvelopeSyncData;

  private final SharedSQLiteStatement __preparedStmtOfDeletePendingBulkAction;

  private final SharedSQLiteStatement __preparedStmtOfDeletePendingAction;

  private final SharedSQLiteStatement __preparedStmtOfCommitDeferredActions;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEnvelopeSyncDataForAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEnvelopeSyncData;

  public EnvelopSyncHelperDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEnvelopSyncHelperModel = new EntityInsertionAdapter<EnvelopSyncHelperModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id. Any other id targets
        // that row: a model with id 0 gets the next id, while one with id 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `envelope_sync_helper` (`id`,`account`,`actionCode`,`action`,`executeAt`,`folderName`,`msgUid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EnvelopSyncHelperModel entity) {
        // Positions 1 to 7 follow the column order of the INSERT; each nullable field binds an
        // explicit NULL rather than leaving a stale value from an earlier use of the statement.
        statement.bindLong(1, entity.getId());
        if (entity.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccount());
        }
        statement.bindLong(3, entity.getActionCode());
        if (entity.getAction() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAction());
        }
        statement.bindLong(5, entity.getExecuteAt());
        if (entity.getFolderName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFolderName());
        }
        // msgUid is a boxed Long, and a null is stored as NULL; that NULL is what the bulk and
        // per-message queries below tell apart.
        if (entity.getMsgUid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMsgUid());
        }
      }
    };
    this.__preparedStmtOfDeleteEnvelopeSyncData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope_sync_helper WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePendingBulkAction = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only rows whose msgUid is NULL match. A null account, folder or action binds NULL, and
        // `= NULL` is never true in SQL, so such a call deletes nothing and returns 0.
        final String _query = "DELETE FROM envelope_sync_helper WHERE account = ? AND actionCode = ? AND folderName = ? AND msgUid IS NULL AND action = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePendingAction = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same match as the bulk delete, but for one uid; rows whose msgUid is NULL can never
        // match here.
        final String _query = "DELETE FROM envelope_sync_helper WHERE account = ? AND actionCode = ? AND folderName = ? AND msgUid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCommitDeferredActions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every row of the account scheduled after `now` is set to executeAt 0. With now = 1000, a
        // row at 5000 becomes 0 and a row at 900 keeps 900, so both are due at 1000.
        final String _query = "UPDATE envelope_sync_helper SET executeAt = 0 WHERE account = ? AND executeAt > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEnvelopeSyncDataForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope_sync_helper WHERE account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEnvelopeSyncData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope_sync_helper";
        return _query;
      }
    };
  }

  @Override
  public Object add(final EnvelopSyncHelperModel envelopSyncHelperModel, final Continuation<? super Long> $completion) {
    // The true flag marks the work as transactional, so CoroutinesRoom runs it on Room's
    // transaction dispatcher; the explicit transaction inside wraps the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The result is the rowid of the row just written; when an existing row with the same id
          // was replaced, that id is returned.
          final Long _result = __insertionAdapterOfEnvelopSyncHelperModel.insertAndReturnId(envelopSyncHelperModel);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEnvelopeSyncData(final long id, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The statement is acquired and bound before the transaction starts, and the outer finally
        // releases it even if the update or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEnvelopeSyncData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete gives the number of rows removed, which becomes the result; 0
            // means no row had that id.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteEnvelopeSyncData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePendingBulkAction(final String account, final int actionCode, final String folderName, final String action, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePendingBulkAction.acquire();
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, actionCode);
        _argIndex = 3;
        if (folderName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderName);
        }
        _argIndex = 4;
        if (action == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePendingBulkAction.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePendingAction(final String account, final int actionCode, final String folderName, final long msgUid, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePendingAction.acquire();
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, actionCode);
        _argIndex = 3;
        if (folderName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderName);
        }
        _argIndex = 4;
        // msgUid is a primitive long here, so this method never targets NULL rows.
        _stmt.bindLong(_argIndex, msgUid);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePendingAction.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object commitDeferredActions(final String account, final long now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCommitDeferredActions.acquire();
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        _argIndex = 2;
        // now is compared directly with the stored executeAt, so both must use the same unit and
        // origin.
        _stmt.bindLong(_argIndex, now);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCommitDeferredActions.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEnvelopeSyncDataForAccount(final String account, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEnvelopeSyncDataForAccount.acquire();
        int _argIndex = 1;
        // A null account binds NULL, which matches no row, so nothing is deleted and the result is
        // 0.
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteEnvelopeSyncDataForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllEnvelopeSyncData(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEnvelopeSyncData.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded, and callers get Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllEnvelopeSyncData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getDueEnvelopeSyncData(final String account, final long now, final Continuation<? super List<EnvelopSyncHelperModel>> $completion) {
    // A row is due when executeAt is at or before now. Rows with equal times come back in
    // ascending id, and rows reset by commitDeferredActions, at 0, come first.
    final String _sql = "SELECT * FROM envelope_sync_helper WHERE account = ? AND executeAt <= ? ORDER BY executeAt ASC, id ASC";
    // The query is taken from Room's pool here and bound on the calling thread; the callable's
    // finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, now);
    // The signal lets the read be cancelled together with the calling coroutine; false below means
    // no transaction is opened.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopSyncHelperModel>>() {
      @Override
      @NonNull
      public List<EnvelopSyncHelperModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once per call, and the lookup throws if a column
          // is absent.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfActionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "actionCode");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfExecuteAt = CursorUtil.getColumnIndexOrThrow(_cursor, "executeAt");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfMsgUid = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUid");
          // getCount sizes the list once; an empty result gives an empty list, never null.
          final List<EnvelopSyncHelperModel> _result = new ArrayList<EnvelopSyncHelperModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EnvelopSyncHelperModel _item;
            final long _tmpId;
            // id, actionCode and executeAt are read without a null check; SQLite returns 0 for a
            // NULL in getLong and getInt.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final int _tmpActionCode;
            _tmpActionCode = _cursor.getInt(_cursorIndexOfActionCode);
            final String _tmpAction;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null;
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
            }
            final long _tmpExecuteAt;
            _tmpExecuteAt = _cursor.getLong(_cursorIndexOfExecuteAt);
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final Long _tmpMsgUid;
            // msgUid stays null for folder-wide rows, which the model's boxed Long field can hold.
            if (_cursor.isNull(_cursorIndexOfMsgUid)) {
              _tmpMsgUid = null;
            } else {
              _tmpMsgUid = _cursor.getLong(_cursorIndexOfMsgUid);
            }
            _item = new EnvelopSyncHelperModel(_tmpId,_tmpAccount,_tmpActionCode,_tmpAction,_tmpExecuteAt,_tmpFolderName,_tmpMsgUid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when mapping throws; after release
          // the query object may be reused and must not be touched.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPendingMsgUids(final String account, final int actionCode, final String folderName, final Continuation<? super List<Long>> $completion) {
    // The IS NOT NULL filter means each returned Long holds a value, even though the list's
    // element type allows null.
    final String _sql = "SELECT msgUid FROM envelope_sync_helper WHERE account = ? AND actionCode = ? AND folderName = ? AND msgUid IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, actionCode);
    _argIndex = 3;
    if (folderName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // Column 0 is msgUid, the only selected column.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive, a boxed Long or a
    // String.
    return Collections.emptyList();
  }
}
