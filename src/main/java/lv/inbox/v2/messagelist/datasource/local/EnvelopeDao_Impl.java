/*
 * Implements EnvelopeDao over the envelope table of a Room database. It writes EnvelopeModel rows
 * with INSERT OR REPLACE, deletes or updates them by account, folder and msguid, and reads them
 * back as lists, single rows or Flows. Every read maps each cursor row through the same 24
 * columns, using one shared TypeConverter for address lists, flag and reference lists and the
 * promotion value. Suspend methods pass a Callable to CoroutinesRoom.execute, while Flow methods
 * pass one to CoroutinesRoom.createFlow, which runs it again whenever the envelope table changes.
 * Writes run their statement inside a transaction, and each acquired statement or query is
 * released in a finally block, or in the Callable's finalize for Flows.
 */
package lv.inbox.v2.messagelist.datasource.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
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

import kotlinx.coroutines.flow.Flow;

import lv.inbox.v2.messagelist.model.EmailAddress;
import lv.inbox.v2.messagelist.model.EnvelopeModel;
import lv.inbox.v2.messagelist.model.FlagChange;
import lv.inbox.v2.messagelist.model.Promotion;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvelopeDao_Impl implements EnvelopeDao {
  // Database that every statement, query and transaction in this class runs against. It is set
  // once in the constructor and shared by the insert adapter, the three fixed delete statements
  // and every Callable below.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE text and the 24-parameter binder that insertEnvelopes uses. The
  // adapter binds one entity at a time into the same compiled statement, so a whole list is
  // written without recompiling the SQL for each row.
  private final EntityInsertionAdapter<EnvelopeModel> __insertionAdapterOfEnvelopeModel;

  // The one converter instance used by every bind and read path in this class. It turns address
  // lists, flag and reference lists and Promotion into column strings and back. It is created here
  // directly, which is why getRequiredConverters at the bottom returns an empty list.
  private final TypeConverter __typeConverter = new TypeConverter();

  // Shared statement for deleting every envelope row; acquired and released around each
  // deleteAllEnvelopes call so the compiled statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEnvelopes;

  // Shared statement for deleting the rows of one account; it takes a single placeholder that
  // deleteAllEnvelopesForAccount binds on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEnvelopesForAccount;

  // Shared statement for deleting one folder of one account; placeholder 1 is the folder and
  // placeholder 2 is the account, in that order.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEnvelopesForFolderAndAccount;

  // Builds the insert adapter and the three fixed-text delete statements once per DAO instance. A
  // SharedSQLiteStatement compiles its SQL when it is first acquired, so nothing touches the
  // database until a method runs. All four objects keep the same database reference passed in
  // here.
  public EnvelopeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter's SQL and binder are defined together, and the column list in createQuery and
    // the bind indices in bind must stay in the same order. Adding or moving a column means
    // changing both, or values land in the wrong columns.
    this.__insertionAdapterOfEnvelopeModel = new EntityInsertionAdapter<EnvelopeModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a new row that clashes with a primary key or unique constraint of
        // envelope deletes the old row and writes this one in its place, so inserting an envelope
        // that is already stored refreshes it instead of failing. The 24 names here pair with
        // placeholders 1 to 24 in the same order as the bind calls below.
        return "INSERT OR REPLACE INTO `envelope` (`msgno`,`msguid`,`account`,`from`,`to`,`replyTo`,`cc`,`bcc`,`subject`,`date`,`datetime`,`recievedDate`,`recievedDateTime`,`size`,`flags`,`folder`,`hasAttachments`,`hasBlockedImages`,`hasReferences`,`readReceipt`,`internalEmail`,`messageId`,`references`,`promotion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 24 in column order. msgno, msguid and size go in as integers.
      // Nullable strings go in as text or SQL NULL. Address, flag, reference and promotion fields
      // go in as strings made by the TypeConverter. The five booleans go in as 1 or 0.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EnvelopeModel entity) {
        // msgno is an int widened to long for binding; msguid is already a long, and both are
        // non-null in the model, so neither needs a null check.
        statement.bindLong(1, entity.getMsgno());
        statement.bindLong(2, entity.getMsguid());
        // A null account is written as SQL NULL, not as an empty string. Every read and delete
        // below compares account = ?, and a comparison with NULL is never true, so such a row is
        // matched only by deleteAllEnvelopes.
        if (entity.getAccount() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAccount());
        }
        // The address lists are turned into one string by fromEmailAddressList. If the converter
        // returns null, SQL NULL is stored, and on read a NULL column is passed to
        // toEmailAddressList as null, so the converter decides what the model gets back.
        final String _tmp = __typeConverter.fromEmailAddressList(entity.getFrom());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // The to, replyTo, cc and bcc lists follow the same null-or-string rule as from, each with
        // its own bind index from 5 to 8.
        final String _tmp_1 = __typeConverter.fromEmailAddressList(entity.getTo());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        final String _tmp_2 = __typeConverter.fromEmailAddressList(entity.getReplyTo());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __typeConverter.fromEmailAddressList(entity.getCc());
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        final String _tmp_4 = __typeConverter.fromEmailAddressList(entity.getBcc());
        if (_tmp_4 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_4);
        }
        // The subject is stored exactly as given. getEnvelopeByMsguidAndSubject and
        // getEnvelopeBySubjectAndFrom later compare it with =, so it must match character for
        // character there, while getEnvelopeByQuery matches it as a LIKE substring.
        if (entity.getSubject() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubject());
        }
        // date, datetime, recievedDate and recievedDateTime are all bound as text exactly as the
        // model holds them. recievedDateTime is the ORDER BY key of the reads below, so its format
        // decides the order in which lists come back.
        if (entity.getDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getDate());
        }
        if (entity.getDatetime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDatetime());
        }
        if (entity.getRecievedDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRecievedDate());
        }
        if (entity.getRecievedDateTime() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRecievedDateTime());
        }
        // size is an int in the model and is bound as a long; the read side takes it back with
        // getInt.
        statement.bindLong(14, entity.getSize());
        // flags go through fromFlagList on the way in and through fromStringToList on the way out,
        // so those two must agree on the stored text. The unseen, flagged and label queries search
        // this same string with LIKE, so the format fromFlagList writes decides whether those
        // filters match.
        final String _tmp_5 = __typeConverter.fromFlagList(entity.getFlags());
        if (_tmp_5 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_5);
        }
        // A null folder is stored as SQL NULL. Every folder-scoped read and delete compares folder
        // = ?, which never matches NULL, so such rows only show up in getEnvelopesByLabel, which
        // does not filter on folder.
        if (entity.getFolder() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getFolder());
        }
        // The five booleans are stored as 1 for true and 0 for false. The reads use != 0, so any
        // nonzero value found in these columns reads back as true.
        final int _tmp_6 = entity.getHasAttachments() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        final int _tmp_7 = entity.getHasBlockedImages() ? 1 : 0;
        statement.bindLong(18, _tmp_7);
        final int _tmp_8 = entity.getHasReferences() ? 1 : 0;
        statement.bindLong(19, _tmp_8);
        final int _tmp_9 = entity.getReadReceipt() ? 1 : 0;
        statement.bindLong(20, _tmp_9);
        final int _tmp_10 = entity.getInternalEmail() ? 1 : 0;
        statement.bindLong(21, _tmp_10);
        // messageId is a plain nullable string with no converter.
        if (entity.getMessageId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getMessageId());
        }
        // references are written with the same fromFlagList used for flags and read back with
        // fromStringToList, so both list columns share one text format.
        final String _tmp_11 = __typeConverter.fromFlagList(entity.getReferences());
        if (_tmp_11 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_11);
        }
        // The promotion goes through fromPromotion, and a null result is stored as SQL NULL. Reads
        // pass the raw string or null to toPromotion.
        final String _tmp_12 = __typeConverter.fromPromotion(entity.getPromotion());
        if (_tmp_12 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_12);
        }
      }
    };
    // Fixed SQL with no placeholders that empties the table for every account and folder.
    this.__preparedStmtOfDeleteAllEnvelopes = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope";
        return _query;
      }
    };
    // The single placeholder is bound to the account name on each call. A null name becomes NULL,
    // and account = NULL matches no row, so nothing is deleted.
    this.__preparedStmtOfDeleteAllEnvelopesForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope WHERE account = ?";
        return _query;
      }
    };
    // Placeholder 1 is the folder and placeholder 2 the account;
    // deleteAllEnvelopesForFolderAndAccount binds them in that order.
    this.__preparedStmtOfDeleteAllEnvelopesForFolderAndAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM envelope WHERE folder = ? AND account = ?";
        return _query;
      }
    };
  }

  // Writes the whole list inside one transaction, so either every envelope is inserted or
  // replaced, or none is if an insert throws. Passing true makes CoroutinesRoom.execute run the
  // Callable in the database's transaction context. An empty list opens and commits a transaction
  // that writes nothing.
  @Override
  public Object insertEnvelopes(final List<EnvelopeModel> envelopes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only after every row is inserted. If insert throws,
        // endTransaction in the finally block ends the transaction without commit and undoes the
        // rows already written in it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfEnvelopeModel.insert(envelopes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // withTransaction suspends the caller until the interface's default body finishes. It commits if
  // the body returns normally and rolls back if it throws. changes, folderName and account are
  // passed through unchanged, together with this DAO, so the default body can call the other
  // methods here.
  @Override
  public Object updateFlagsForMultipleRecords(final List<FlagChange> changes,
      final String folderName, final String account, final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a single transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> EnvelopeDao.DefaultImpls.updateFlagsForMultipleRecords(EnvelopeDao_Impl.this, changes, folderName, account, __cont), $completion);
  }

  // Removes every row in envelope, whatever its account or folder. It runs through
  // CoroutinesRoom.execute with true, so it runs in the transaction context like the other writes.
  @Override
  public Object deleteAllEnvelopes(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released in the outer
        // finally, after endTransaction. That way it goes back for reuse even when the delete
        // throws, and it is never released while the transaction still uses it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEnvelopes.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, but the count is dropped and
            // the method resolves to Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllEnvelopes.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes all rows of one account across every folder. The account name is bound before the
  // transaction opens, and the statement is released after it ends, as in deleteAllEnvelopes.
  @Override
  public Object deleteAllEnvelopesForAccount(final String accountName,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEnvelopesForAccount.acquire();
        // The argument is bound at index 1 on a statement that other calls reuse. A fresh bind on
        // each call replaces the earlier value, so a previous account never carries over.
        int _argIndex = 1;
        if (accountName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accountName);
        }
        // The transaction holds only the one DELETE, so it commits as one step or not at all.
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
          __preparedStmtOfDeleteAllEnvelopesForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the rows of one folder in one account. Rows of the same folder name in other accounts,
  // and other folders of this account, are left untouched.
  @Override
  public Object deleteAllEnvelopesForFolderAndAccount(final String folderName,
      final String accountName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEnvelopesForFolderAndAccount.acquire();
        // folderName goes to placeholder 1 and accountName to placeholder 2, matching the WHERE
        // folder = ? AND account = ? order in the shared statement.
        int _argIndex = 1;
        if (folderName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folderName);
        }
        _argIndex = 2;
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
          __preparedStmtOfDeleteAllEnvelopesForFolderAndAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns one page of a folder's envelopes, newest first. Rows are sorted by recievedDateTime
  // descending, and ties go to the higher msguid. LIMIT and OFFSET pick the page: for example,
  // limit 20 and offset 40 skip the first 40 sorted rows and return rows 41 to 60, or fewer at the
  // end of the folder. A null folder or account matches no row and gives an empty list.
  @Override
  public Object getEnvelopes(final int limit, final int offset, final String folder,
      final String account, final Continuation<? super List<EnvelopeModel>> $completion) {
    final String _sql = "\n"
            + "        SELECT *\n"
            + "        FROM envelope\n"
            + "        WHERE folder = ? AND account = ?\n"
            + "        ORDER BY recievedDateTime DESC, msguid DESC\n"
            + "        LIMIT ? OFFSET ?\n"
            + "        ";
    // The query is taken from Room's pool with room for 4 arguments, one per ? in the SQL. It is
    // bound here on the caller's thread and released in the finally block inside call once the
    // rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // limit and offset are bound as integers at indices 3 and 4. SQLite treats a negative LIMIT as
    // no limit, so a negative value returns every row from the offset onward.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    // The cancellation signal is handed to CoroutinesRoom.execute, which ties it to the calling
    // coroutine's cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read does not run in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // The query is run with no copy of the cursor and no cancellation signal of its own; the
        // cursor is walked and closed inside this call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the row loop. SELECT *
          // returns every column the table has, and if one of these 24 names is missing,
          // getColumnIndexOrThrow throws here instead of returning a bad index.
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list is sized to the row count up front, so it does not grow while the rows are
          // added.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // msgno is read with getInt and msguid with getLong, matching the int and long the
            // model's constructor takes.
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            // Each nullable text column is checked with isNull first, so SQL NULL becomes a Java
            // null instead of whatever getString would return.
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            // The address columns are read as raw text or null and then turned into lists by
            // toEmailAddressList. Whatever the converter returns for null, including null itself,
            // goes straight into the model.
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            // The four date columns come back as the same strings that were bound on insert;
            // nothing here parses or checks them.
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            // size is read with getInt, the same int type the model uses.
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            // flags text is turned back into a list by fromStringToList, the reader that matches
            // the fromFlagList writer in bind.
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            // Each boolean is read as an int and set true for any nonzero value, undoing the 1 or
            // 0 written by bind.
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            // references use the same fromStringToList reader as flags, because both columns are
            // written by fromFlagList.
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            // promotion text or null goes to toPromotion, which builds the model's Promotion
            // value.
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The constructor takes the 24 values in table column order; reordering either the
            // columns or the model's parameters needs the same change here.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released back to the pool, and both happen in
          // finally. This holds even if a column lookup or converter throws partway through the
          // rows.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the newest envelopes of a folder, up to limit rows, sorted like
  // getEnvelopes but always starting at the first row. Collecting the Flow runs the query once,
  // and any later write to envelope runs it again and emits a fresh list. A null folder or account
  // gives a stream of empty lists.
  @Override
  public Flow<List<EnvelopeModel>> observeEnvelopes(final int limit, final String folder,
      final String accountName) {
    final String _sql = "\n"
            + "        SELECT *\n"
            + "        FROM envelope\n"
            + "        WHERE folder = ? AND account = ?\n"
            + "        ORDER BY recievedDateTime DESC, msguid DESC\n"
            + "        LIMIT ?\n"
            + "        ";
    // The query is acquired once and kept for the whole life of the Flow, because createFlow calls
    // the same Callable each time the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    _argIndex = 3;
    // Only the limit is bound as a number. Changing it needs a new Flow, since this statement is
    // bound once here.
    _statement.bindLong(_argIndex, limit);
    // The table name list tells Room which table to watch. Any write to envelope, including those
    // made by this DAO's insert, update and delete methods, marks it invalid and makes the Flow
    // call the Callable again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"envelope"}, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // Each rerun opens a new cursor on the same bound query, so every emission reflects the
        // table as it stands at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // Each emission gets a new list object, built the same way as in getEnvelopes.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            // The address, flag, reference and promotion columns go through the same converter
            // calls as in getEnvelopes, so both methods return models with the same content for
            // the same row.
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            // Booleans again read as nonzero is true.
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The constructor argument order is the same as in getEnvelopes.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query must stay alive, because the next table
          // change runs this Callable again with the same statement.
          _cursor.close();
        }
      }

      // The query goes back to the pool only when the Callable object is finalized, after the Flow
      // no longer holds it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Flow of the newest envelope in a folder and account whose msguid and subject both
  // equal the arguments. Subject uses =, so it must match exactly, and a null subject matches
  // nothing. LIMIT 1 with ORDER BY recievedDateTime DESC keeps only the newest match. The Flow
  // emits null when no row matches and emits again after every change to envelope.
  @Override
  public Flow<EnvelopeModel> getEnvelopeByMsguidAndSubject(final long msguid, final String folder,
      final String account, final String subject) {
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND msguid = ? AND subject = ? ORDER BY recievedDateTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Placeholder order is folder, account, msguid, subject, matching the SQL, which differs from
    // the argument order of the method.
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    // msguid is bound as a 64-bit integer, the same type the insert binder uses.
    _statement.bindLong(_argIndex, msguid);
    _argIndex = 4;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"envelope"}, new Callable<EnvelopeModel>() {
      @Override
      @Nullable
      public EnvelopeModel call() throws Exception {
        // At most one row comes back because of LIMIT 1.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // _result stays null unless the cursor has a first row, and the Callable is marked
          // Nullable to allow that.
          final EnvelopeModel _result;
          // moveToFirst returns false on an empty cursor, which is the only way the null branch is
          // reached.
          if (_cursor.moveToFirst()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            // The mapping of the one row matches the list methods, so a model from here equals the
            // one the same row gives in getEnvelopes.
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The single row is built straight into _result; there is no list.
            _result = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
          } else {
            // An empty result is emitted as null, so collectors must handle a null envelope.
            _result = null;
          }
          return _result;
        } finally {
          // The statement stays bound for reruns; only this run's cursor is closed.
          _cursor.close();
        }
      }

      // Releases the statement once the Callable is finalized, as in observeEnvelopes.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Flow of the newest envelope in a folder and account whose subject equals the
  // argument and whose stored from text contains fromMail. The match runs on the converter's
  // string form of the address list, so fromMail is searched as a substring anywhere in it. For
  // example, fromMail "ann" matches stored text that contains "ann" in any position, and SQLite's
  // LIKE ignores ASCII case by default.
  @Override
  public Flow<EnvelopeModel> getEnvelopeBySubjectAndFrom(final String folder, final String account,
      final String subject, final String fromMail) {
    // `from` is a SQL keyword, so it is quoted with backticks. '%' || ? || '%' builds the pattern
    // from the bound value, so the value's own % and _ characters keep their LIKE meaning. A null
    // fromMail makes the whole pattern NULL, which matches no row.
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND subject = ? AND `from` LIKE '%' || ? || '%' ORDER BY recievedDateTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    // fromMail goes to placeholder 4, the one inside the LIKE pattern, after folder, account and
    // subject.
    _argIndex = 4;
    if (fromMail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromMail);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"envelope"}, new Callable<EnvelopeModel>() {
      @Override
      @Nullable
      public EnvelopeModel call() throws Exception {
        // LIMIT 1 leaves at most one row to read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          final EnvelopeModel _result;
          // The same single-row mapping as getEnvelopeByMsguidAndSubject, with null when nothing
          // matches.
          if (_cursor.moveToFirst()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            // From is rebuilt by toEmailAddressList from the same text the LIKE just searched.
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The one matching row becomes the emitted envelope.
            _result = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
          } else {
            // No match emits null, and a later write to envelope that creates a match makes the
            // Flow emit the envelope.
            _result = null;
          }
          return _result;
        } finally {
          // Closes only this run's cursor.
          _cursor.close();
        }
      }

      // Releases the statement when the Callable is finalized, as in the other Flow methods.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Searches one folder of one account for envelopes whose subject, from, to, cc or bcc text
  // contains query, newest first, with no limit. A row matches if any of the five columns contains
  // the text, so one envelope is returned once even when several columns match. For example, query
  // "invoice" finds a subject containing "Invoice" too, since SQLite's LIKE ignores ASCII case.
  // replyTo is not searched.
  @Override
  public Object getEnvelopeByQuery(final String query, final String folder, final String account,
      final Continuation<? super List<EnvelopeModel>> $completion) {
    // from and to are quoted with double quotes because they are SQL keywords. The OR group is
    // wrapped in parentheses so that the folder and account filters apply to every alternative.
    // Without them, a match in cc or bcc would bring in rows from other folders and accounts.
    final String _sql = "\n"
            + "    SELECT * \n"
            + "    FROM envelope \n"
            + "    WHERE folder = ? \n"
            + "      AND account = ? \n"
            + "      AND (subject LIKE '%' || ? || '%' \n"
            + "      OR \"from\" LIKE '%' || ? || '%' \n"
            + "      OR \"to\" LIKE '%' || ? || '%' \n"
            + "      OR cc LIKE '%' || ? || '%'\n"
            + "      OR bcc LIKE '%' || ? || '%')\n"
            + "    ORDER BY recievedDateTime DESC\n";
    // Seven arguments: folder, account, then the same query text five times, once for each LIKE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // The search text is bound separately at indices 3 to 7 because each ? is its own parameter. A
    // null query makes all five patterns NULL, so nothing matches and the result is empty.
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 4;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 5;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 6;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 7;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The signal is handed to execute, as in the other suspend reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // All matching rows are read at once, because the SQL has no LIMIT.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list size comes from the row count, which here is every match in the folder.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            // Address lists are rebuilt from the same stored text that the LIKE filters searched.
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // Each matching row becomes one model, in newest-first order.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor closed, then query released, both in finally, as in getEnvelopes.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of envelopes whose stored flags text contains UNSEEN, newest first. The test
  // is a substring match on the converter's string, so it depends on fromFlagList writing that
  // word into the text. Unlike getEnvelopes, there is no msguid tie-breaker in the ORDER BY.
  // Paging works the same way: limit 10 and offset 10 give the 11th to 20th matching rows.
  @Override
  public Object getUnseenEnvelopes(final int limit, final int offset, final String folder,
      final String account, final Continuation<? super List<EnvelopeModel>> $completion) {
    // The UNSEEN pattern is part of the SQL text, not a parameter, so only folder, account, limit
    // and offset are bound.
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // limit and offset are bound as integers at 3 and 4, after the two strings.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // Reads the page of matching rows from a cursor that is closed in finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // Rows are mapped with the same column lookups and converters as getEnvelopes.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            // The flags list returned here is rebuilt from the same text the UNSEEN filter
            // matched.
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The constructor order is the same as in the other reads.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the query are released once the page is read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every envelope of a folder and account whose flags text contains UNSEEN, newest first,
  // with no paging. It uses the same filter as getUnseenEnvelopes without LIMIT or OFFSET, and
  // returns full models rather than the bare msguids that getAllUnreadEnvelopesInFolder gives.
  @Override
  public Object getAllUnreadEnvelopesInFolderByQuery(final String folder, final String account,
      final Continuation<? super List<EnvelopeModel>> $completion) {
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC";
    // Only two arguments are bound, folder and account; the UNSEEN pattern is part of the SQL
    // text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // The signal is handed to execute, as in the other suspend reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // The whole unread set is read in one pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list holds every unread row, so its size grows with the folder.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            // Flags are rebuilt from the text the filter matched.
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // Each unread row becomes a full model.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are released once all rows are read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of a folder's envelopes whose flags text contains the Flagged marker, newest
  // first. LIMIT and OFFSET work as in getUnseenEnvelopes, with no msguid tie-breaker.
  @Override
  public Object getFlaggedEnvelopes(final int limit, final int offset, final String folder,
      final String account, final Continuation<? super List<EnvelopeModel>> $completion) {
    // The Java literal puts two backslash characters before Flagged in the SQL pattern. SQLite's
    // LIKE has no ESCAPE clause here, so it treats backslashes as plain characters, and the stored
    // flags text must contain that exact sequence followed by Flagged for a row to match.
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND flags LIKE '%\\\\Flagged%' ORDER BY recievedDateTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // limit at index 3 and offset at index 4, after folder and account.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // The page is read from a cursor that is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list is sized to the page.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            // The flags list returned here is rebuilt from the same text the Flagged pattern
            // matched.
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The constructor order is the same as in the other reads.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are released once the page is read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of an account's envelopes whose flags text contains labelId, across all
  // folders, newest first. No folder filter is applied, so the same message stored under two
  // folders can appear twice. The label is matched as a substring, so a labelId that is part of a
  // longer flag also matches, and a null labelId makes the pattern NULL and returns nothing.
  @Override
  public Object getEnvelopesByLabel(final int limit, final int offset, final String account,
      final String labelId, final Continuation<? super List<EnvelopeModel>> $completion) {
    // The label is wrapped in % on both sides by SQL concatenation, so % or _ inside labelId keep
    // their LIKE meaning.
    final String _sql = "SELECT * FROM envelope WHERE account = ? AND flags LIKE '%' || ? || '%' ORDER BY recievedDateTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // account is placeholder 1 here, not 2, because this SQL has no folder condition.
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (labelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, labelId);
    }
    // limit and offset follow the label at indices 3 and 4.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // The page is read from a cursor that is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list is sized to the page.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            // The flags list returned here is the same text the label pattern matched, split by
            // the converter.
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // Rows from different folders come back in one list, ordered only by recievedDateTime.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are released together once the page is read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same label search as getEnvelopesByLabel, narrowed to one folder. Callers pass account before
  // folder, and the SQL also checks account first, so the binds run account, folder, label, limit,
  // offset. That order differs from most methods here, where folder comes first.
  @Override
  public Object getEnvelopesByLabelInFolder(final int limit, final int offset,
      final String account, final String folder, final String labelId,
      final Continuation<? super List<EnvelopeModel>> $completion) {
    final String _sql = "SELECT * FROM envelope WHERE account = ? AND folder = ? AND flags LIKE '%' || ? || '%' ORDER BY recievedDateTime DESC LIMIT ? OFFSET ?";
    // Five arguments: three strings, then limit and offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Index 1 is account and index 2 is folder, matching this SQL's WHERE order.
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    // labelId at index 3 is the value placed inside the LIKE pattern.
    _argIndex = 3;
    if (labelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, labelId);
    }
    // limit and offset take the last two indices, 4 and 5.
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EnvelopeModel>>() {
      @Override
      @NonNull
      public List<EnvelopeModel> call() throws Exception {
        // The page is read from a cursor that is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          // The list is sized to the page.
          final List<EnvelopeModel> _result = new ArrayList<EnvelopeModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            // The flags list returned here is rebuilt from the text the label matched.
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // Each matching row becomes a model, as in the other reads.
            final EnvelopeModel _item = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are released once the page is read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns only the msguids of a folder's unseen envelopes, newest first, using the same UNSEEN
  // substring test as getUnseenEnvelopes. No models are built, so no converters run. For example,
  // three unseen rows come back as three Long values in recievedDateTime descending order.
  @Override
  public Object getAllUnreadEnvelopesInFolder(final String folder, final String account,
      final Continuation<? super List<Long>> $completion) {
    // Selecting the single msguid column means each row has exactly one column, at position 0.
    final String _sql = "SELECT msguid FROM envelope WHERE folder = ? AND account = ? AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    // The signal is handed to execute, as in the other suspend reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each msguid is boxed into a Long.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // A NULL msguid would be added to the list as a null Long rather than skipped, so the
            // list length always equals the row count.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are released once the ids are collected.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow of one envelope matched by folder, account and msguid. The SQL has no LIMIT,
  // but only the first row is read, which after ORDER BY recievedDateTime DESC is the newest
  // match. The Flow emits null when no row matches and emits again after any change to envelope.
  @Override
  public Flow<EnvelopeModel> getEnvelopeByMsguid(final long msguid, final String folder,
      final String account) {
    final String _sql = "SELECT * FROM envelope WHERE folder = ? AND account = ? AND msguid = ? ORDER BY recievedDateTime DESC";
    // Three arguments: folder, account, then msguid as a long.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, msguid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"envelope"}, new Callable<EnvelopeModel>() {
      @Override
      @Nullable
      public EnvelopeModel call() throws Exception {
        // The cursor can hold several rows, but only the first is mapped.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMsgno = CursorUtil.getColumnIndexOrThrow(_cursor, "msgno");
          final int _cursorIndexOfMsguid = CursorUtil.getColumnIndexOrThrow(_cursor, "msguid");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfBcc = CursorUtil.getColumnIndexOrThrow(_cursor, "bcc");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfRecievedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDate");
          final int _cursorIndexOfRecievedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedDateTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
          final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
          final int _cursorIndexOfHasBlockedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBlockedImages");
          final int _cursorIndexOfHasReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "hasReferences");
          final int _cursorIndexOfReadReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "readReceipt");
          final int _cursorIndexOfInternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmail");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "references");
          final int _cursorIndexOfPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion");
          final EnvelopeModel _result;
          // moveToFirst picks the newest match. Any other rows with the same msguid are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpMsgno;
            _tmpMsgno = _cursor.getInt(_cursorIndexOfMsgno);
            final long _tmpMsguid;
            _tmpMsguid = _cursor.getLong(_cursorIndexOfMsguid);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            final List<EmailAddress> _tmpFrom;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFrom);
            }
            // The single row is mapped the same way as in the list reads.
            _tmpFrom = __typeConverter.toEmailAddressList(_tmp);
            final List<EmailAddress> _tmpTo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTo);
            }
            _tmpTo = __typeConverter.toEmailAddressList(_tmp_1);
            final List<EmailAddress> _tmpReplyTo;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReplyTo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReplyTo);
            }
            _tmpReplyTo = __typeConverter.toEmailAddressList(_tmp_2);
            final List<EmailAddress> _tmpCc;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCc);
            }
            _tmpCc = __typeConverter.toEmailAddressList(_tmp_3);
            final List<EmailAddress> _tmpBcc;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfBcc)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfBcc);
            }
            _tmpBcc = __typeConverter.toEmailAddressList(_tmp_4);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpDatetime;
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _tmpDatetime = null;
            } else {
              _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            final String _tmpRecievedDate;
            if (_cursor.isNull(_cursorIndexOfRecievedDate)) {
              _tmpRecievedDate = null;
            } else {
              _tmpRecievedDate = _cursor.getString(_cursorIndexOfRecievedDate);
            }
            final String _tmpRecievedDateTime;
            if (_cursor.isNull(_cursorIndexOfRecievedDateTime)) {
              _tmpRecievedDateTime = null;
            } else {
              _tmpRecievedDateTime = _cursor.getString(_cursorIndexOfRecievedDateTime);
            }
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final List<String> _tmpFlags;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFlags);
            }
            _tmpFlags = __typeConverter.fromStringToList(_tmp_5);
            final String _tmpFolder;
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _tmpFolder = null;
            } else {
              _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
            }
            final boolean _tmpHasAttachments;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasAttachments);
            _tmpHasAttachments = _tmp_6 != 0;
            final boolean _tmpHasBlockedImages;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasBlockedImages);
            _tmpHasBlockedImages = _tmp_7 != 0;
            final boolean _tmpHasReferences;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasReferences);
            _tmpHasReferences = _tmp_8 != 0;
            final boolean _tmpReadReceipt;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReadReceipt);
            _tmpReadReceipt = _tmp_9 != 0;
            final boolean _tmpInternalEmail;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfInternalEmail);
            _tmpInternalEmail = _tmp_10 != 0;
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final List<String> _tmpReferences;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReferences)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfReferences);
            }
            _tmpReferences = __typeConverter.fromStringToList(_tmp_11);
            final Promotion _tmpPromotion;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfPromotion)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfPromotion);
            }
            _tmpPromotion = __typeConverter.toPromotion(_tmp_12);
            // The first row becomes the emitted envelope.
            _result = new EnvelopeModel(_tmpMsgno,_tmpMsguid,_tmpAccount,_tmpFrom,_tmpTo,_tmpReplyTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpDate,_tmpDatetime,_tmpRecievedDate,_tmpRecievedDateTime,_tmpSize,_tmpFlags,_tmpFolder,_tmpHasAttachments,_tmpHasBlockedImages,_tmpHasReferences,_tmpReadReceipt,_tmpInternalEmail,_tmpMessageId,_tmpReferences,_tmpPromotion);
          } else {
            // No matching row emits null.
            _result = null;
          }
          return _result;
        } finally {
          // Only this run's cursor is closed, because the statement is reused on the next table
          // change.
          _cursor.close();
        }
      }

      // Releases the statement when the Callable is finalized, as in the other Flow methods.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Reports whether any row has this msguid, folder and account, without reading the row itself.
  // Here msguid is bound first, at index 1, because the SQL checks it before folder and account.
  @Override
  public Object existsByMsgUid(final long msguid, final String folder, final String account,
      final Continuation<? super Boolean> $completion) {
    // EXISTS yields exactly one row holding 1 if the subquery finds a row and 0 if it does not.
    // SELECT 1 avoids fetching any columns.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM envelope WHERE msguid = ? AND folder = ? AND account = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // msguid is bound as a long at index 1, then folder at 2 and account at 3. A null folder or
    // account makes the subquery find nothing, so the answer is false.
    _statement.bindLong(_argIndex, msguid);
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        // One row is expected from EXISTS.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // The single EXISTS value is read from column 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // 1 becomes true and 0 becomes false.
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor and query are released once the value is read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Deletes the listed msguids from one folder of one account in one transaction. The SQL is built
  // on each call, because the number of placeholders in the IN list has to equal the list size.
  @Override
  public Object deleteByMsgUids(final List<Long> msguids, final String folder,
      final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The text is assembled in three parts: the fixed folder and account conditions, one ? per
        // msguid from appendPlaceholders, then the closing parenthesis. For three msguids the
        // result is DELETE FROM envelope WHERE folder = ? AND account = ? AND msguid IN (?,?,?).
        // An empty list gives IN (), which SQLite accepts and which matches no row.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM envelope WHERE folder = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND account = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND msguid IN (");
        // msguids must not be null, because size is called on it directly.
        final int _inputSize = msguids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled fresh each time instead of shared, because its text depends on
        // the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // folder goes to index 1 and account to index 2; the msguids start at index 3.
        int _argIndex = 1;
        if (folder == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folder);
        }
        _argIndex = 2;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        _argIndex = 3;
        // Each msguid takes the next index, in list order: with three ids they go to 3, 4 and 5. A
        // null entry becomes NULL, which IN never matches, so that entry deletes nothing.
        for (Long _item : msguids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding happens before the transaction, and only the DELETE runs inside it. It commits
        // as a whole or is rolled back if executeUpdateDelete throws.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets the flags of every listed msguid in one folder and account to the same newFlags,
  // replacing the old flags rather than merging them. The SQL is built per call, like
  // deleteByMsgUids, because the IN list follows the size of msguids.
  @Override
  public Object updateFlagChanges(final List<Long> msguids, final List<String> newFlags,
      final String folder, final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // For two msguids the text is UPDATE envelope SET flags = ? WHERE folder = ? AND account =
        // ? AND msguid IN (?,?). With an empty list, nothing is updated.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE envelope SET flags = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE folder = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND account = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND msguid IN (");
        final int _inputSize = msguids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // newFlags goes through fromFlagList, the same writer used by the insert binder, so
        // updated rows are read back by fromStringToList like inserted ones. A null result from
        // the converter stores NULL.
        final String _tmp = __typeConverter.fromFlagList(newFlags);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // folder at index 2 and account at index 3, after the new flags value.
        _argIndex = 2;
        if (folder == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folder);
        }
        _argIndex = 3;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        // The msguids start at index 4, one per placeholder, in list order; a null entry binds
        // NULL and matches no row.
        _argIndex = 4;
        for (Long _item : msguids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The UPDATE runs inside a transaction that commits only if it returns normally.
        __db.beginTransaction();
        try {
          // The affected-row count is dropped, so listed msguids that do not exist are silently
          // skipped.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same statement and binding order as updateFlagChanges: every listed msguid in the folder and
  // account gets newFlags as its whole flags value, in one transaction.
  @Override
  public Object updateFlagsForMsguids(final List<Long> msguids, final List<String> newFlags,
      final String folder, final String account, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The text is built per call with one ? per msguid. With no msguids the IN list is empty
        // and no row changes.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE envelope SET flags = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE folder = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND account = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND msguid IN (");
        final int _inputSize = msguids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // The new flags are turned into text once and bound at index 1 for all listed rows.
        final String _tmp = __typeConverter.fromFlagList(newFlags);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // folder at index 2, account at index 3.
        _argIndex = 2;
        if (folder == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, folder);
        }
        _argIndex = 3;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, account);
        }
        // The msguids start at index 4, one per placeholder, in list order.
        _argIndex = 4;
        for (Long _item : msguids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // Runs the UPDATE alone inside its transaction.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so the database is not asked to supply any type converter for this DAO;
  // the TypeConverter field above is created inside the class itself.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
