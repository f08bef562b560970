/*
 * Keeps the folders of all accounts in the Room table folders and carries out the FolderDao calls
 * on it. The constructor builds one insert adapter, one update adapter and four shared statements,
 * which the write methods reuse. Each write runs in a transaction through CoroutinesRoom.execute,
 * which suspends the caller until the work is done. getFolderList reads one account's rows into
 * FolderModel objects on a cancellable query, while allRecent runs its aggregate query directly on
 * the calling thread. Booleans are stored as 1 or 0, and FolderState as the string
 * FolderStateConverter gives for it.
 */
package lv.inbox.v2.folderlist.datasource.local;

import android.database.Cursor;
import android.os.CancellationSignal;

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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import lv.inbox.v2.folderlist.model.AccountWithRecent;
import lv.inbox.v2.folderlist.model.FolderModel;
import lv.inbox.v2.folderlist.model.FolderState;
import lv.inbox.v2.folderlist.model.FolderStateConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FolderDao_Impl implements FolderDao {
  // Every adapter, statement and query in this class runs against this database.
  private final RoomDatabase __db;

  // Used by insertFolderList. Its SQL and its bind must keep the same nine columns in the same
  // order.
  private final EntityInsertionAdapter<FolderModel> __insertionAdapterOfFolderModel;

  // Used by updateFolder. It writes all nine columns of the row matched by the folder's fullname
  // and account.
  private final EntityDeletionOrUpdateAdapter<FolderModel> __updateAdapterOfFolderModel;

  // Each shared statement compiles its SQL once and is handed out by acquire. Every use must
  // release it afterwards so the next caller can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFoldersByAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFolders;

  // Placeholders run count, account, fullname, and updateRecentForFolder binds them in that order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecentForFolder;

  private final SharedSQLiteStatement __preparedStmtOfClearRecentForFolder;

  public FolderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFolderModel = new EntityInsertionAdapter<FolderModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes an incoming row that breaks a unique constraint replace the row already
        // there, instead of failing the batch.
        return "INSERT OR REPLACE INTO `folders` (`fullname`,`account`,`name`,`unread`,`recent`,`total`,`isSpecial`,`state`,`pushEnabled`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FolderModel entity) {
        // Null strings bind SQL NULL rather than throwing, and getFolderList reads NULL back as
        // null.
        if (entity.getFullname() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFullname());
        }
        if (entity.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccount());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getUnread());
        statement.bindLong(5, entity.getRecent());
        statement.bindLong(6, entity.getTotal());
        // isSpecial is stored as 1 or 0, and getFolderList turns any nonzero value back into true.
        final int _tmp = entity.isSpecial() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // The state is stored as the converter's string, and a null string becomes NULL in the
        // column.
        final String _tmp_1 = FolderStateConverter.fromState(entity.getState());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final int _tmp_2 = entity.getPushEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
      }
    };
    this.__updateAdapterOfFolderModel = new EntityDeletionOrUpdateAdapter<FolderModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The row is matched by the folder's own fullname and account, and those same values are
        // written back, so an update never moves a row to another key. OR REPLACE lets a
        // constraint clash remove the clashing row instead of aborting.
        return "UPDATE OR REPLACE `folders` SET `fullname` = ?,`account` = ?,`name` = ?,`unread` = ?,`recent` = ?,`total` = ?,`isSpecial` = ?,`state` = ?,`pushEnabled` = ? WHERE `fullname` = ? AND `account` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FolderModel entity) {
        if (entity.getFullname() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFullname());
        }
        if (entity.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccount());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getUnread());
        statement.bindLong(5, entity.getRecent());
        statement.bindLong(6, entity.getTotal());
        final int _tmp = entity.isSpecial() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final String _tmp_1 = FolderStateConverter.fromState(entity.getState());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final int _tmp_2 = entity.getPushEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        // Parameters 10 and 11 fill the WHERE clause. A null fullname or account binds NULL, and =
        // NULL matches no row, so nothing is updated.
        if (entity.getFullname() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFullname());
        }
        if (entity.getAccount() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAccount());
        }
      }
    };
    this.__preparedStmtOfDeleteFoldersByAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM folders WHERE account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllFolders = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so this clears the rows of every account.
        final String _query = "DELETE FROM folders";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecentForFolder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE folders SET recent = ? WHERE account = ? AND fullname = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearRecentForFolder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches rows the same way as updateRecentForFolder but fixes the count at zero.
        final String _query = "UPDATE folders SET recent = 0 WHERE account = ? AND fullname = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertFolderList(final List<FolderModel> folderList, final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction dispatcher; the caller suspends until
    // call returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole list goes in one transaction. If any row throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back. Example: with three
        // folders where the third fails, none of the three is stored.
        __db.beginTransaction();
        try {
          // An empty list inserts nothing, and the transaction still commits.
          __insertionAdapterOfFolderModel.insert(folderList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateFolder(final FolderModel folder, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the folder and runs the UPDATE. A folder with no matching row changes
          // nothing and raises no error.
          __updateAdapterOfFolderModel.handle(folder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFoldersByAccount(final String accountName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before binding and released in the outer finally, even when
        // the delete throws, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFoldersByAccount.acquire();
        int _argIndex = 1;
        // A null accountName binds NULL, and account = NULL is never true, so no row is deleted.
        if (accountName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accountName);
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
          __preparedStmtOfDeleteFoldersByAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllFolders(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement takes no arguments, and it is still released whether or not the delete
        // succeeds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFolders.acquire();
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
          __preparedStmtOfDeleteAllFolders.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateRecentForFolder(final String accountName, final String folderFullName, final long count, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecentForFolder.acquire();
        int _argIndex = 1;
        // Binding follows the SQL order: count, then account, then fullname. Example: (a, Inbox,
        // 5) sets recent to 5 on the row with account a and fullname Inbox; with no such row,
        // nothing changes.
        _stmt.bindLong(_argIndex, count);
        _argIndex = 2;
        if (accountName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accountName);
        }
        _argIndex = 3;
        if (folderFullName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderFullName);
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
          __preparedStmtOfUpdateRecentForFolder.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearRecentForFolder(final String accountName, final String folderFullName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecentForFolder.acquire();
        int _argIndex = 1;
        // Null names bind NULL and so match no row, leaving every recent count as it was.
        if (accountName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accountName);
        }
        _argIndex = 2;
        if (folderFullName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderFullName);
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
          __preparedStmtOfClearRecentForFolder.release(_stmt);
        }
      }
    }, $completion);
  }

  // This method does not suspend: the query runs on the calling thread and the list is returned
  // directly, not through CoroutinesRoom.
  @Override
  public List<AccountWithRecent> allRecent(final List<String> blacklistFolderRecent) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Example: a blacklist of Spam and Trash gives ... NOT IN (?,?) GROUP BY account. An account
    // with recent 2 in Inbox, 3 in Spam and 1 in Sent then comes back as one row with recent 3.
    _stringBuilder.append("SELECT account, SUM(recent) as recent FROM folders WHERE fullname NOT IN (");
    final int _inputSizeBlacklistFolderRecent = blacklistFolderRecent.size();
    // Writes one placeholder per blacklisted name, comma separated, so the argument count given to
    // acquire matches the list size.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeBlacklistFolderRecent);
    _stringBuilder.append(") GROUP BY account");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSizeBlacklistFolderRecent);
    int _argIndex = 1;
    for (String _item : blacklistFolderRecent) {
      // A null name binds NULL. In SQL a NULL inside NOT IN leaves the test unknown for every row,
      // so no row would pass.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Room's check that this blocking query is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Fixed indexes hold because the SELECT lists exactly account, then the summed recent.
      final int _cursorIndexOfAccount = 0;
      final int _cursorIndexOfRecent = 1;
      // The row count sizes the list so it need not grow while filling.
      final List<AccountWithRecent> _result = new ArrayList<AccountWithRecent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AccountWithRecent _item;
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final long _tmpRecent;
        _tmpRecent = _cursor.getLong(_cursorIndexOfRecent);
        _item = new AccountWithRecent(_tmpAccount,_tmpRecent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query handed back to Room's pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getFolderList(final String accountName, final Continuation<? super List<FolderModel>> $completion) {
    // Returns every folder of one account in the order SQLite yields them, since the query has no
    // ORDER BY.
    final String _sql = "SELECT * FROM folders WHERE account = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null accountName binds NULL and yields an empty list.
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FolderModel>>() {
      @Override
      @NonNull
      public List<FolderModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves the column order to the table, so each index is looked up by name; a
          // missing column throws.
          final int _cursorIndexOfFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "fullname");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "recent");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
          final int _cursorIndexOfIsSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecial");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPushEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pushEnabled");
          final List<FolderModel> _result = new ArrayList<FolderModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FolderModel _item;
            final String _tmpFullname;
            if (_cursor.isNull(_cursorIndexOfFullname)) {
              _tmpFullname = null;
            } else {
              _tmpFullname = _cursor.getString(_cursorIndexOfFullname);
            }
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpUnread;
            _tmpUnread = _cursor.getLong(_cursorIndexOfUnread);
            final long _tmpRecent;
            _tmpRecent = _cursor.getLong(_cursorIndexOfRecent);
            final long _tmpTotal;
            _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
            final boolean _tmpIsSpecial;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSpecial);
            // Any nonzero stored value reads as true.
            _tmpIsSpecial = _tmp != 0;
            final FolderState _tmpState;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfState);
            }
            // A NULL state column reaches the converter as null, and the converter decides which
            // FolderState that becomes.
            _tmpState = FolderStateConverter.toState(_tmp_1);
            final boolean _tmpPushEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPushEnabled);
            _tmpPushEnabled = _tmp_2 != 0;
            // Arguments follow the same column order the adapters bind.
            _item = new FolderModel(_tmpFullname,_tmpAccount,_tmpName,_tmpUnread,_tmpRecent,_tmpTotal,_tmpIsSpecial,_tmpState,_tmpPushEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released only after the callable finishes, so it stays bound while the
          // read runs.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty, because FolderStateConverter is called through static methods and Room needs no
  // converter instance.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
