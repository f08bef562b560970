/*
 * Room-backed access to outbox_table: one insert-or-replace, six single-statement updates and
 * deletes, two one-shot reads and one live read per account. Every write runs through
 * CoroutinesRoom.execute inside a transaction and reuses a prepared statement that the method
 * acquires and releases. Every read maps all 19 columns of a row into an OutboxModel. Status
 * values tie the methods together: resetAllProcessingToQueued turns status 2 into 1,
 * getQueuedOutboxModels reads status 1, and updateOutboxStatus sets any value for one id.
 */
package lv.inbox.v2.outbox.data;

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
import kotlinx.coroutines.flow.Flow;

import lv.inbox.v2.outbox.model.OutboxModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutboxDao_Impl implements OutboxDao {
  // The database every method runs on. The insert adapter and the shared statements below are
  // built against it.
  private final RoomDatabase __db;

  // Binds an OutboxModel's 19 fields into the insert. insertAndReturnId runs the statement and
  // returns the new row's id.
  private final EntityInsertionAdapter<OutboxModel> __insertionAdapterOfOutboxModel;

  // Each SharedSQLiteStatement compiles its SQL once and hands that statement to one caller at a
  // time; a caller arriving while it is held gets a freshly compiled one. Every acquire is paired
  // with a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfResetAllProcessingToQueued;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOutboxStatus;

  // Touches only the two send_error columns of one row, leaving its status and other fields alone.
  private final SharedSQLiteStatement __preparedStmtOfAddOutboxError;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOutboxModelById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllOutbox;

  // Deletes by account, the same key observeAllOutbox filters on.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOutboxForAccount;

  // Builds the insert adapter and the six shared statements up front. Their SQL text is compiled
  // only when a statement is first acquired.
  public OutboxDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutboxModel = new EntityInsertionAdapter<OutboxModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a model with id 0 leaves its id to the
        // database, while a non-zero id is written as given. OR REPLACE means an insert that
        // breaks a unique constraint first deletes the clashing row instead of failing.
        return "INSERT OR REPLACE INTO `outbox_table` (`id`,`account`,`action`,`flag`,`payload`,`env_subject`,`env_to`,`datetime`,`tries_count`,`status`,`last_error`,`send_on`,`folder`,`msg_uid`,`attachment_data_network`,`has_attachment`,`from_email`,`send_error_code`,`send_error_message`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OutboxModel entity) {
        // Placeholder numbers follow the column list above, from 1 for id to 19 for
        // send_error_message. Inserting a column in the middle means renumbering every later bind.
        statement.bindLong(1, entity.getId());
        // A null account stores SQL NULL, not an empty string, and a row stored that way is never
        // matched by the account = ? queries below.
        if (entity.getAccount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccount());
        }
        statement.bindLong(3, entity.getAction());
        if (entity.getFlag() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFlag());
        }
        if (entity.getPayload() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPayload());
        }
        if (entity.getEnvSubject() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEnvSubject());
        }
        if (entity.getEnvTo() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEnvTo());
        }
        // datetime, tries_count, status and send_on are non-null numbers and are bound directly,
        // so a default of 0 is stored as 0.
        statement.bindLong(8, entity.getDatetime());
        statement.bindLong(9, entity.getTriesCount());
        statement.bindLong(10, entity.getStatus());
        if (entity.getLastError() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLastError());
        }
        statement.bindLong(12, entity.getSendOn());
        if (entity.getFolder() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFolder());
        }
        statement.bindLong(14, entity.getMsgUid());
        if (entity.getAttachmentDataNetwork() == null) {
          statement.bindNull(15);
        } else {
          // attachment_data_network and send_error_code are nullable Integers. Null stores NULL
          // and the reads map NULL back to null, so 0 and absent stay distinct.
          statement.bindLong(15, entity.getAttachmentDataNetwork());
        }
        // SQLite has no boolean type, so hasAttachment is stored as 1 or 0.
        final int _tmp = entity.getHasAttachment() ? 1 : 0;
        statement.bindLong(16, _tmp);
        if (entity.getFromEmail() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getFromEmail());
        }
        if (entity.getSendErrorCode() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getSendErrorCode());
        }
        if (entity.getSendErrorMessage() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSendErrorMessage());
        }
      }
    };
    // Moves every row with status 2, of any account, to status 1, the value getQueuedOutboxModels
    // selects. Rows in other states are untouched.
    this.__preparedStmtOfResetAllProcessingToQueued = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE outbox_table SET status = 1 WHERE status = 2";
        return _query;
      }
    };
    // Status is the first placeholder and id the second, which is the order updateOutboxStatus
    // binds them.
    this.__preparedStmtOfUpdateOutboxStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE outbox_table SET status = ? WHERE id = ?";
        return _query;
      }
    };
    // Only send_error_code and send_error_message change; status, tries_count and last_error keep
    // their values. The newlines and spaces in the text are whitespace that SQLite ignores.
    this.__preparedStmtOfAddOutboxError = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
            + "    UPDATE outbox_table\n"
            + "    SET send_error_code = ?, send_error_message = ?\n"
            + "    WHERE id = ?\n"
            + "";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOutboxModelById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM outbox_table WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so this empties the table for every account.
    this.__preparedStmtOfDeleteAllOutbox = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM outbox_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOutboxForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM outbox_table WHERE account = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final OutboxModel outboxModel, final Continuation<? super Long> $completion) {
    // The true flag asks CoroutinesRoom to run the callable in Room's transaction context. The id
    // that insertAndReturnId reports for the new row is returned through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The insert is committed only if setTransactionSuccessful is reached. If binding or
        // inserting throws, endTransaction in finally rolls it back and the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfOutboxModel.insertAndReturnId(outboxModel);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object resetAllProcessingToQueued(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back for reuse even when the update or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllProcessingToQueued.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows, which is dropped here. When
            // no row has status 2, the call changes nothing and still succeeds.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetAllProcessingToQueued.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateOutboxStatus(final long outboxId, final int status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // For example, updateOutboxStatus(42, 3) binds 3, then 42, and runs SET status = 3 WHERE
        // id = 42. An id with no row changes nothing, and no error is raised.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOutboxStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, outboxId);
        try {
          __db.beginTransaction();
          try {
            // Writes of other methods wait for this transaction to end, so status changes for one
            // id apply one after another.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateOutboxStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object addOutboxError(final long outboxId, final int errorCode, final String errorMessage, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // For example, addOutboxError(5, 503, "timeout") sets send_error_code to 503 and
        // send_error_message to "timeout" on row 5 only.
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddOutboxError.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, errorCode);
        _argIndex = 2;
        // errorCode is a plain int and is always stored. A null errorMessage stores NULL in
        // send_error_message, which the reads return as null.
        if (errorMessage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, errorMessage);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, outboxId);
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
          __preparedStmtOfAddOutboxError.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOutboxModelById(final long outboxId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutboxModelById.acquire();
        int _argIndex = 1;
        // Deletes at most the row whose id matches. An unknown id deletes nothing, and the
        // transaction still commits.
        _stmt.bindLong(_argIndex, outboxId);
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
          __preparedStmtOfDeleteOutboxModelById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllOutbox(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes no arguments, so nothing is bound. On an empty table the delete commits with no
        // rows removed.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllOutbox.acquire();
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
          __preparedStmtOfDeleteAllOutbox.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOutboxForAccount(final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutboxForAccount.acquire();
        int _argIndex = 1;
        // With a null account, the SQL compares account = NULL, which is never true, so no row is
        // deleted, not even rows stored with a NULL account.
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
          __preparedStmtOfDeleteOutboxForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getQueuedOutboxModels(final Continuation<? super List<OutboxModel>> $completion) {
    // Only status 1 rows, across all accounts. There is no ORDER BY, so this query does not fix
    // the list's order.
    final String _sql = "SELECT * FROM outbox_table WHERE status = 1";
    // A pooled query object with no argument slots. It is returned to the pool in the finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute, so cancelling the calling coroutine can stop
    // the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read, not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OutboxModel>>() {
      @Override
      @NonNull
      public List<OutboxModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the row loop. A missing column
          // makes getColumnIndexOrThrow throw IllegalArgumentException, which fails the whole
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfEnvSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "env_subject");
          final int _cursorIndexOfEnvTo = CursorUtil.getColumnIndexOrThrow(_cursor, "env_to");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfTriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tries_count");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfSendOn = CursorUtil.getColumnIndexOrThrow(_cursor, "send_on");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfMsgUid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_uid");
          final int _cursorIndexOfAttachmentDataNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_data_network");
          final int _cursorIndexOfHasAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "has_attachment");
          final int _cursorIndexOfFromEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "from_email");
          final int _cursorIndexOfSendErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_code");
          final int _cursorIndexOfSendErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_message");
          // Sized to the row count. No matching rows gives an empty list, never null.
          final List<OutboxModel> _result = new ArrayList<OutboxModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutboxModel _item;
            final int _tmpId;
            // id is read as int, the same width the insert binds it with.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpAccount;
            // Each nullable text column is checked with isNull first, so a stored NULL comes back
            // as null rather than through getString.
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final int _tmpAction;
            _tmpAction = _cursor.getInt(_cursorIndexOfAction);
            final String _tmpFlag;
            if (_cursor.isNull(_cursorIndexOfFlag)) {
              _tmpFlag = null;
            } else {
              _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
            }
            final String _tmpPayload;
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _tmpPayload = null;
            } else {
              _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            }
            final String _tmpEnvSubject;
            if (_cursor.isNull(_cursorIndexOfEnvSubject)) {
              _tmpEnvSubject = null;
            } else {
              _tmpEnvSubject = _cursor.getString(_cursorIndexOfEnvSubject);
            }
            final String _tmpEnvTo;
            if (_cursor.isNull(_cursorIndexOfEnvTo)) {
              _tmpEnvTo = null;
            } else {
              _tmpEnvTo = _cursor.getString(_cursorIndexOfEnvTo);
            }
            final long _tmpDatetime;
            // datetime, send_on and msg_uid are read as long; action, tries_count and status are
            // read as int.
            _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
            final int _tmpTriesCount;
            _tmpTriesCount = _cursor.getInt(_cursorIndexOfTriesCount);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final long _tmpSendOn;
            _tmpSendOn = _cursor.getLong(_cursorIndexOfSendOn);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final long _tmpMsgUid;
            _tmpMsgUid = _cursor.getLong(_cursorIndexOfMsgUid);
            final Integer _tmpAttachmentDataNetwork;
            // NULL stays null here, so an absent value and 0 remain different values in the model.
            if (_cursor.isNull(_cursorIndexOfAttachmentDataNetwork)) {
              _tmpAttachmentDataNetwork = null;
            } else {
              _tmpAttachmentDataNetwork = _cursor.getInt(_cursorIndexOfAttachmentDataNetwork);
            }
            final boolean _tmpHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
            // Any non-zero has_attachment reads as true: 1 gives true, 0 gives false.
            _tmpHasAttachment = _tmp != 0;
            final String _tmpFromEmail;
            if (_cursor.isNull(_cursorIndexOfFromEmail)) {
              _tmpFromEmail = null;
            } else {
              _tmpFromEmail = _cursor.getString(_cursorIndexOfFromEmail);
            }
            final Integer _tmpSendErrorCode;
            if (_cursor.isNull(_cursorIndexOfSendErrorCode)) {
              _tmpSendErrorCode = null;
            } else {
              _tmpSendErrorCode = _cursor.getInt(_cursorIndexOfSendErrorCode);
            }
            final String _tmpSendErrorMessage;
            if (_cursor.isNull(_cursorIndexOfSendErrorMessage)) {
              _tmpSendErrorMessage = null;
            } else {
              _tmpSendErrorMessage = _cursor.getString(_cursorIndexOfSendErrorMessage);
            }
            // Arguments follow the table's column order, from id first to send_error_message last.
            // The constructor has to keep that order for all 19 values.
            _item = new OutboxModel(_tmpId,_tmpAccount,_tmpAction,_tmpFlag,_tmpPayload,_tmpEnvSubject,_tmpEnvTo,_tmpDatetime,_tmpTriesCount,_tmpStatus,_tmpLastError,_tmpSendOn,_tmpFolder,_tmpMsgUid,_tmpAttachmentDataNetwork,_tmpHasAttachment,_tmpFromEmail,_tmpSendErrorCode,_tmpSendErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query object is released, and both happen even when a
          // column lookup or a row read throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<OutboxModel>> observeAllOutbox(final String account) {
    // Bound once, when the flow is built, so every re-run reads the account this flow was created
    // for.
    final String _sql = "SELECT * FROM outbox_table WHERE account = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      // A null account binds NULL. Since account = NULL never matches, that flow emits only empty
      // lists.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // Nothing is read until the flow is collected. Collecting runs the query once, then again
    // after each write to outbox_table through this database, including writes for other accounts,
    // which trigger a re-read even when this account's rows are unchanged.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"outbox_table"}, new Callable<List<OutboxModel>>() {
      @Override
      @NonNull
      public List<OutboxModel> call() throws Exception {
        // The cursor is closed after each run, but the query object is kept, because the next
        // change runs the same bound statement again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfEnvSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "env_subject");
          final int _cursorIndexOfEnvTo = CursorUtil.getColumnIndexOrThrow(_cursor, "env_to");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfTriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tries_count");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfSendOn = CursorUtil.getColumnIndexOrThrow(_cursor, "send_on");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfMsgUid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_uid");
          final int _cursorIndexOfAttachmentDataNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_data_network");
          final int _cursorIndexOfHasAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "has_attachment");
          final int _cursorIndexOfFromEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "from_email");
          final int _cursorIndexOfSendErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_code");
          final int _cursorIndexOfSendErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_message");
          // Each emission is a new list with every matching row, not only the rows that changed.
          final List<OutboxModel> _result = new ArrayList<OutboxModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutboxModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final int _tmpAction;
            _tmpAction = _cursor.getInt(_cursorIndexOfAction);
            final String _tmpFlag;
            if (_cursor.isNull(_cursorIndexOfFlag)) {
              _tmpFlag = null;
            } else {
              _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
            }
            final String _tmpPayload;
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _tmpPayload = null;
            } else {
              _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            }
            final String _tmpEnvSubject;
            if (_cursor.isNull(_cursorIndexOfEnvSubject)) {
              _tmpEnvSubject = null;
            } else {
              _tmpEnvSubject = _cursor.getString(_cursorIndexOfEnvSubject);
            }
            final String _tmpEnvTo;
            if (_cursor.isNull(_cursorIndexOfEnvTo)) {
              _tmpEnvTo = null;
            } else {
              _tmpEnvTo = _cursor.getString(_cursorIndexOfEnvTo);
            }
            final long _tmpDatetime;
            _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
            final int _tmpTriesCount;
            _tmpTriesCount = _cursor.getInt(_cursorIndexOfTriesCount);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final long _tmpSendOn;
            _tmpSendOn = _cursor.getLong(_cursorIndexOfSendOn);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final long _tmpMsgUid;
            _tmpMsgUid = _cursor.getLong(_cursorIndexOfMsgUid);
            final Integer _tmpAttachmentDataNetwork;
            if (_cursor.isNull(_cursorIndexOfAttachmentDataNetwork)) {
              _tmpAttachmentDataNetwork = null;
            } else {
              _tmpAttachmentDataNetwork = _cursor.getInt(_cursorIndexOfAttachmentDataNetwork);
            }
            final boolean _tmpHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
            // Same 1-or-0 mapping as the insert: any non-zero value gives true.
            _tmpHasAttachment = _tmp != 0;
            final String _tmpFromEmail;
            if (_cursor.isNull(_cursorIndexOfFromEmail)) {
              _tmpFromEmail = null;
            } else {
              _tmpFromEmail = _cursor.getString(_cursorIndexOfFromEmail);
            }
            final Integer _tmpSendErrorCode;
            if (_cursor.isNull(_cursorIndexOfSendErrorCode)) {
              _tmpSendErrorCode = null;
            } else {
              _tmpSendErrorCode = _cursor.getInt(_cursorIndexOfSendErrorCode);
            }
            final String _tmpSendErrorMessage;
            if (_cursor.isNull(_cursorIndexOfSendErrorMessage)) {
              _tmpSendErrorMessage = null;
            } else {
              _tmpSendErrorMessage = _cursor.getString(_cursorIndexOfSendErrorMessage);
            }
            // Same constructor order as the other reads. The three reads map rows separately, so a
            // new column has to be added to all three and to the insert.
            _item = new OutboxModel(_tmpId,_tmpAccount,_tmpAction,_tmpFlag,_tmpPayload,_tmpEnvSubject,_tmpEnvTo,_tmpDatetime,_tmpTriesCount,_tmpStatus,_tmpLastError,_tmpSendOn,_tmpFolder,_tmpMsgUid,_tmpAttachmentDataNetwork,_tmpHasAttachment,_tmpFromEmail,_tmpSendErrorCode,_tmpSendErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is released only when this callable is garbage-collected, because it has
      // to outlive every re-run of the flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllOutboxModels(final Continuation<? super List<OutboxModel>> $completion) {
    // Every row of every account and status, read once. Like the queued read, this query fixes no
    // order.
    final String _sql = "SELECT * FROM outbox_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As in getQueuedOutboxModels, cancelling the calling coroutine can stop this read through the
    // signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OutboxModel>>() {
      @Override
      @NonNull
      public List<OutboxModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfEnvSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "env_subject");
          final int _cursorIndexOfEnvTo = CursorUtil.getColumnIndexOrThrow(_cursor, "env_to");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfTriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tries_count");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfSendOn = CursorUtil.getColumnIndexOrThrow(_cursor, "send_on");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfMsgUid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_uid");
          final int _cursorIndexOfAttachmentDataNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_data_network");
          final int _cursorIndexOfHasAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "has_attachment");
          final int _cursorIndexOfFromEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "from_email");
          final int _cursorIndexOfSendErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_code");
          final int _cursorIndexOfSendErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "send_error_message");
          // An empty table yields an empty list.
          final List<OutboxModel> _result = new ArrayList<OutboxModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutboxModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final int _tmpAction;
            _tmpAction = _cursor.getInt(_cursorIndexOfAction);
            final String _tmpFlag;
            if (_cursor.isNull(_cursorIndexOfFlag)) {
              _tmpFlag = null;
            } else {
              _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
            }
            final String _tmpPayload;
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _tmpPayload = null;
            } else {
              _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            }
            final String _tmpEnvSubject;
            if (_cursor.isNull(_cursorIndexOfEnvSubject)) {
              _tmpEnvSubject = null;
            } else {
              _tmpEnvSubject = _cursor.getString(_cursorIndexOfEnvSubject);
            }
            final String _tmpEnvTo;
            if (_cursor.isNull(_cursorIndexOfEnvTo)) {
              _tmpEnvTo = null;
            } else {
              _tmpEnvTo = _cursor.getString(_cursorIndexOfEnvTo);
            }
            final long _tmpDatetime;
            _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
            final int _tmpTriesCount;
            _tmpTriesCount = _cursor.getInt(_cursorIndexOfTriesCount);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final long _tmpSendOn;
            _tmpSendOn = _cursor.getLong(_cursorIndexOfSendOn);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final long _tmpMsgUid;
            _tmpMsgUid = _cursor.getLong(_cursorIndexOfMsgUid);
            final Integer _tmpAttachmentDataNetwork;
            if (_cursor.isNull(_cursorIndexOfAttachmentDataNetwork)) {
              _tmpAttachmentDataNetwork = null;
            } else {
              _tmpAttachmentDataNetwork = _cursor.getInt(_cursorIndexOfAttachmentDataNetwork);
            }
            final boolean _tmpHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
            // has_attachment becomes true for any non-zero value.
            _tmpHasAttachment = _tmp != 0;
            final String _tmpFromEmail;
            if (_cursor.isNull(_cursorIndexOfFromEmail)) {
              _tmpFromEmail = null;
            } else {
              _tmpFromEmail = _cursor.getString(_cursorIndexOfFromEmail);
            }
            final Integer _tmpSendErrorCode;
            if (_cursor.isNull(_cursorIndexOfSendErrorCode)) {
              _tmpSendErrorCode = null;
            } else {
              _tmpSendErrorCode = _cursor.getInt(_cursorIndexOfSendErrorCode);
            }
            final String _tmpSendErrorMessage;
            if (_cursor.isNull(_cursorIndexOfSendErrorMessage)) {
              _tmpSendErrorMessage = null;
            } else {
              _tmpSendErrorMessage = _cursor.getString(_cursorIndexOfSendErrorMessage);
            }
            _item = new OutboxModel(_tmpId,_tmpAccount,_tmpAction,_tmpFlag,_tmpPayload,_tmpEnvSubject,_tmpEnvTo,_tmpDatetime,_tmpTriesCount,_tmpStatus,_tmpLastError,_tmpSendOn,_tmpFolder,_tmpMsgUid,_tmpAttachmentDataNetwork,_tmpHasAttachment,_tmpFromEmail,_tmpSendErrorCode,_tmpSendErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the zero-argument query object to Room's pool once the rows have
          // been copied out.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps to a plain text, integer, long or integer-stored
    // boolean value without converters.
    return Collections.emptyList();
  }
}
