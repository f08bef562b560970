/*
 * Implements ImportedContactDao on a Room database. addNew runs INSERT OR IGNORE through an
 * insertion adapter inside a transaction. updateDirty binds one shared UPDATE statement and runs
 * it in a transaction. findDirty runs a SELECT and collects the importedId values. Booleans are
 * written and matched as 1 or 0, so a flag set by one method is seen by the others.
 */
package lv.inbox.v2.sync.contacts.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ImportedContactDao_Impl implements ImportedContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImportedContact> __insertionAdapterOfImportedContact;

  // Built once in the constructor; updateDirty takes it with acquire() and hands it back with
  // release() around each execution.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDirty;

  public ImportedContactDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImportedContact = new EntityInsertionAdapter<ImportedContact>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholders are filled by bind below in this order: _id, account, importedId,
        // dirty.
        return "INSERT OR IGNORE INTO `imported_contact` (`_id`,`account`,`importedId`,`dirty`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ImportedContact entity) {
        // Every index is bound on each call, with NULL where the field is null, because the
        // adapter reuses its statement across inserts.
        if (entity.get_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.get_id());
        }
        if (entity.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccount());
        }
        statement.bindLong(3, entity.getImportedId());
        // true is stored as 1 and false as 0, the same encoding that findDirty and updateDirty
        // bind.
        final int _tmp = entity.getDirty() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfUpdateDirty = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE imported_contact SET dirty = ? WHERE account = ? AND importedId = ?";
        return _query;
      }
    };
  }

  @Override
  public void addNew(final ImportedContact importedContact) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImportedContact.insert(importedContact);
      // Reached only when the insert returns; if it throws, endTransaction in the finally rolls
      // the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDirty(final String account, final long importedId, final boolean dirty) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDirty.acquire();
    // The indexes follow the SQL, not the parameter list: updateDirty("a", 5, false) binds 0, then
    // "a", then 5.
    int _argIndex = 1;
    final int _tmp = dirty ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, importedId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is dropped; when no row matches, nothing changes and no error is
        // raised.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateDirty.release(_stmt);
    }
  }

  @Override
  public List<Long> findDirty(final String account, final boolean dirty) {
    final String _sql = "SELECT importedId FROM imported_contact WHERE account = ? AND dirty = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    final int _tmp = dirty ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count; with no rows the result is an empty list, not null.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is closed and the query released.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
