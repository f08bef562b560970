/*
 * Implements LocalSentContactDao on a Room database. upsert writes a contact through an INSERT OR
 * IGNORE adapter inside a transaction, so a row that conflicts with a stored one leaves the stored
 * row unchanged. search finds one account's contacts whose e-mail or name contains the query text,
 * sorts them by name, caps them at a limit and maps each row back to a LocalSentContact. The
 * adapter is built once in the constructor and reused for every upsert.
 */
package lv.inbox.v2.sync.contacts.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalSentContactDao_Impl implements LocalSentContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalSentContact> __insertionAdapterOfLocalSentContact;

  public LocalSentContactDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalSentContact = new EntityInsertionAdapter<LocalSentContact>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholders are filled by bind below in this order: _id, account, email, name; each
        // index is bound on every call, with NULL for a null field.
        return "INSERT OR IGNORE INTO `local_sent_contact` (`_id`,`account`,`email`,`name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalSentContact entity) {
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
        if (entity.getEmail() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEmail());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
      }
    };
  }

  @Override
  public void upsert(final LocalSentContact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalSentContact.insert(contact);
      // Marked successful only after the insert returns; if the insert throws, endTransaction
      // rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalSentContact> search(final String account, final String query, final int limit) {
    final String _sql = "SELECT * FROM local_sent_contact WHERE account = ? AND (email LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%') ORDER BY name LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The query is bound a second time here, for the name test; the binding at index 2 serves the
    // e-mail test.
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 4;
    // A limit of 0 returns an empty list; SQLite reads a negative limit as no limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because SELECT * fixes no order; a missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<LocalSentContact> _result = new ArrayList<LocalSentContact>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalSentContact _item;
        final Integer _tmp_id;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_id = null;
        } else {
          _tmp_id = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // The arguments go in the constructor's order: _id, account, email, name.
        _item = new LocalSentContact(_tmp_id,_tmpAccount,_tmpEmail,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the query released.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
