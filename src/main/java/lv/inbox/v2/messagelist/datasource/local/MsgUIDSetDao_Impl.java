/*
 * Stores, pages through and checks message UIDs per folder and account in the msguids table; each
 * row holds one UID with its folder name and account. A single row or a whole list is inserted
 * inside one transaction, and rows that conflict are replaced. Three deletes clear all rows, one
 * account's rows, or one folder of one account. Reads bind their arguments into a pooled query,
 * then return either a page of UIDs in descending order or a yes/no existence answer.
 */
package lv.inbox.v2.messagelist.datasource.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MsgUIDSetDao_Impl implements MsgUIDSetDao {
  private final RoomDatabase __db;

  // Binds msguids, folderName and account to the three insert placeholders. Each value that is
  // absent is bound as SQL NULL.
  private final EntityInsertionAdapter<MsgUIDSetRepoModel> __insertionAdapterOfMsgUIDSetRepoModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMsgUidSet;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMsgUidSetForAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMsgUidSetForFolderAndAccount;

  public MsgUIDSetDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgUIDSetRepoModel = new EntityInsertionAdapter<MsgUIDSetRepoModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE turns a conflict on the table's key into an overwrite, so inserting a UID
        // that is already stored does not fail.
        return "INSERT OR REPLACE INTO `msguids` (`msguids`,`folderName`,`account`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MsgUIDSetRepoModel entity) {
        if (entity.getMsguids() == null) {
          statement.bindNull(1);
        } else {
          // getMsguids returns a boxed value, so it is checked for null before being unboxed into
          // bindLong.
          statement.bindLong(1, entity.getMsguids());
        }
        if (entity.getFolderName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFolderName());
        }
        if (entity.getAccount() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAccount());
        }
      }
    };
    this.__preparedStmtOfDeleteAllMsgUidSet = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msguids";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMsgUidSetForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msguids WHERE account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMsgUidSetForFolderAndAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msguids WHERE folderName = ? AND account = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertMsgUID(final MsgUIDSetRepoModel msgUIDDbModel, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // One row, one transaction. If the insert throws, endTransaction rolls it back.
          __insertionAdapterOfMsgUIDSetRepoModel.insert(msgUIDDbModel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAllMsgUIDs(final List<MsgUIDSetRepoModel> msgUIDs, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction. Either every row is stored, or, if one
          // insert throws, none are kept. An empty list commits nothing.
          __insertionAdapterOfMsgUIDSetRepoModel.insert(msgUIDs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllMsgUidSet(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired outside the transaction and released in the outer finally, so the shared
        // statement is returned even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMsgUidSet.acquire();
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
          __preparedStmtOfDeleteAllMsgUidSet.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllMsgUidSetForAccount(final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMsgUidSetForAccount.acquire();
        int _argIndex = 1;
        // A null account is bound as NULL, which no row matches in SQL, so nothing is deleted.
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
          __preparedStmtOfDeleteAllMsgUidSetForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllMsgUidSetForFolderAndAccount(final String folderName, final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMsgUidSetForFolderAndAccount.acquire();
        int _argIndex = 1;
        // Bound in placeholder order: folderName first, then account.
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
          __preparedStmtOfDeleteAllMsgUidSetForFolderAndAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // The parameters arrive as limit, folderName, offset, account, but they are bound in the query's
  // placeholder order: folderName 1, account 2, limit 3, offset 4. Swapping the limit and offset
  // bindings would quietly return a different page.
  @Override
  public Object getMsgUidSetByLimit(final int limit, final String folderName, final int offset, final String account, final Continuation<? super List<Long>> $completion) {
    // Pages run from the highest UID downward. With limit 50 and offset 100, the query skips the
    // 100 largest UIDs and returns the next 50, that is, the 101st to 150th largest, or fewer near
    // the end. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT msguids FROM msguids WHERE folderName = ? AND account = ? ORDER BY msguids DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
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
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized to the row count up front, so it does not grow while being filled.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // A NULL in the UID column is kept as a null element, so the returned list can contain
            // nulls.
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

  @Override
  public Object existsByMsgUid(final long msguid, final String folderName, final String account, final Continuation<? super Boolean> $completion) {
    // EXISTS stops at the first matching row and yields a single 0 or 1. A UID stored more than
    // once still gives 1.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM msguids WHERE msguids = ? AND folderName = ? AND account = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msguid);
    _argIndex = 2;
    if (folderName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderName);
    }
    _argIndex = 3;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This is a read with a cancellation signal, so cancelling the calling coroutine can stop the
    // query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // 1 becomes true and 0 becomes false. The null branches apply only if no row, or a
            // NULL, comes back.
            _result = _tmp == null ? null : _tmp != 0;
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
    // The UID, folder name and account map straight to INTEGER and TEXT, so no converters are
    // needed.
    return Collections.emptyList();
  }
}
