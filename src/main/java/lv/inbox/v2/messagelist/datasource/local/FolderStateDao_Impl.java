/*
 * Reads and writes per-folder sync state in the folder_state table; each row holds an account, a
 * folder name, highestmodseq and uidvalidity. Every write runs through CoroutinesRoom.execute
 * inside a transaction. Writes reuse a single insert adapter and one prepared statement per delete
 * query. The single read returns the first matching row, or null when there is none. Cursors and
 * statements are released in finally blocks, so a query that throws still gives them back.
 */
package lv.inbox.v2.messagelist.datasource.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import lv.inbox.v2.messagelist.model.FolderStateModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FolderStateDao_Impl implements FolderStateDao {
  // The database that every statement runs on. It also supplies the transaction wrapped around
  // each write.
  private final RoomDatabase __db;

  // Binds a FolderStateModel to the four placeholders of the insert statement, in column order.
  private final EntityInsertionAdapter<FolderStateModel> __insertionAdapterOfFolderStateModel;

  // Each SharedSQLiteStatement compiles its query once and hands it out through acquire. Callers
  // must pass it back through release so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFolderState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFolderStateForAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFolderState;

  public FolderStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFolderStateModel = new EntityInsertionAdapter<FolderStateModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With OR REPLACE, an insert that conflicts on the table's key deletes the old row and
        // writes the new one. Saving state again for the same key therefore overwrites the earlier
        // state instead of failing.
        return "INSERT OR REPLACE INTO `folder_state` (`account`,`folderName`,`highestmodseq`,`uidvalidity`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FolderStateModel entity) {
        // Null strings are bound as SQL NULL. The two numeric fields are plain longs and are
        // always bound as values.
        if (entity.getAccount() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAccount());
        }
        if (entity.getFolderName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFolderName());
        }
        statement.bindLong(3, entity.getHighestmodseq());
        statement.bindLong(4, entity.getUidvalidity());
      }
    };
    this.__preparedStmtOfDeleteAllFolderState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM folder_state";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFolderStateForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM folder_state WHERE account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFolderState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM folder_state WHERE folderName = ? AND account = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertFolderState(final FolderStateModel folderStateModel, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The insert runs in its own transaction. If insert throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFolderStateModel.insert(folderStateModel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllFolderState(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally. It
        // therefore returns to the shared slot even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFolderState.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row for every account, unlike the two filtered deletes below.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllFolderState.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFolderStateForAccount(final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFolderStateForAccount.acquire();
        int _argIndex = 1;
        // A null account is bound as NULL. In SQL, "account = NULL" is never true, so such a call
        // deletes nothing.
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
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
          __preparedStmtOfDeleteFolderStateForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFolderState(final String folderName, final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFolderState.acquire();
        int _argIndex = 1;
        // Arguments are bound in placeholder order, folderName first and then account, to match
        // the WHERE clause.
        if (folderName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderName);
        }
        _argIndex = 2;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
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
          __preparedStmtOfDeleteFolderState.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getFolderState(final String folderName, final String account, final Continuation<? super FolderStateModel> $completion) {
    // A row must match both folderName and account. If either argument is null, no row can match,
    // and the result is null.
    final String _sql = "SELECT * FROM folder_state WHERE folderName = ? AND account = ?";
    // The query object is taken from a pool with room for two arguments. It is released in the
    // finally block below, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (folderName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderName);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // Lets coroutine cancellation interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a read, so no write transaction is opened around it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FolderStateModel>() {
      @Override
      @Nullable
      public FolderStateModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once. A missing column throws here instead of
          // reading the wrong field.
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfHighestmodseq = CursorUtil.getColumnIndexOrThrow(_cursor, "highestmodseq");
          final int _cursorIndexOfUidvalidity = CursorUtil.getColumnIndexOrThrow(_cursor, "uidvalidity");
          final FolderStateModel _result;
          // Only the first row is read, and any further matches are ignored. An empty result gives
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final long _tmpHighestmodseq;
            _tmpHighestmodseq = _cursor.getLong(_cursorIndexOfHighestmodseq);
            final long _tmpUidvalidity;
            _tmpUidvalidity = _cursor.getLong(_cursorIndexOfUidvalidity);
            _result = new FolderStateModel(_tmpAccount,_tmpFolderName,_tmpHighestmodseq,_tmpUidvalidity);
          } else {
            _result = null;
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
    // Every field maps straight to TEXT or INTEGER, so no converters are needed.
    return Collections.emptyList();
  }
}
