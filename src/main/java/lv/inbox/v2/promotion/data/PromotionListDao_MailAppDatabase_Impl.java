/*
 * Keeps one PromotionListResponse in promotion_table and stores its promotion map as JSON text in
 * the app_promotion column, using PromotionRoomTypeConverter in both directions. The blocking
 * methods (insert, cleanTable, getAllPromotions) first check that no suspending transaction is
 * active. The suspend methods run their work through CoroutinesRoom.execute. Every write runs
 * inside its own transaction. cleanTable and deleteAllPromotions share one pooled DELETE
 * statement, which each call acquires and then releases. deleteAllAndInsertNew runs the
 * interface's default body inside a single withTransaction, so its steps commit or roll back
 * together.
 */
package lv.inbox.v2.promotion.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PromotionListDao_MailAppDatabase_Impl implements PromotionListDao {
  // The database behind every query, transaction and statement pool in this class.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for each insert; it binds one entity per call into
  // the INSERT OR REPLACE below.
  private final EntityInsertionAdapter<PromotionListResponse> __insertionAdapterOfPromotionListResponse;

  // One converter instance serves two paths: binding the map on insert and parsing the column on
  // read.
  private final PromotionRoomTypeConverter __promotionRoomTypeConverter = new PromotionRoomTypeConverter();

  // One compiled DELETE shared by cleanTable and deleteAllPromotions; each use must pair acquire
  // with release.
  private final SharedSQLiteStatement __preparedStmtOfCleanTable;

  public PromotionListDao_MailAppDatabase_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromotionListResponse = new EntityInsertionAdapter<PromotionListResponse>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // On a constraint conflict the existing row is replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `promotion_table` (`app_promotion`) VALUES (?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PromotionListResponse entity) {
        // The map goes in as its JSON text at index 1, the statement's only placeholder; a null
        // result is stored as SQL NULL.
        final String _tmp = __promotionRoomTypeConverter.convertFromMapToJSONString(entity.getApp_promotion());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
      }
    };
    this.__preparedStmtOfCleanTable = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM promotion_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PromotionListResponse promotion) {
    // Rejects this blocking call if a suspending transaction is active on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromotionListResponse.insert(promotion);
      // Marks the transaction for commit. If insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insertPromotions(final PromotionListResponse promotions, final Continuation<? super Unit> $completion) {
    // The true flag runs the callable as a transaction on Room's own executor, so the coroutine
    // suspends instead of blocking. The callable still opens its own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPromotionListResponse.insert(promotions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllAndInsertNew(final PromotionListResponse promotions, final Continuation<? super Unit> $completion) {
    // The interface's default body runs inside one suspending transaction, so whatever it deletes
    // and inserts commits together or not at all.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PromotionListDao.DefaultImpls.deleteAllAndInsertNew(PromotionListDao_MailAppDatabase_Impl.this, promotions, __cont), $completion);
  }

  @Override
  public void cleanTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, so it returns to the pool even if
    // beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanTable.acquire();
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is discarded; an empty table deletes zero rows without error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanTable.release(_stmt);
    }
  }

  @Override
  public Object deleteAllPromotions(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCleanTable.acquire();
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
          __preparedStmtOfCleanTable.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public PromotionListResponse getAllPromotions() {
    final String _sql = "SELECT * FROM promotion_table";
    // Zero bind arguments. The pooled query object is released in the finally below, together with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result has no app_promotion column, rather than reading a wrong index.
      final int _cursorIndexOfAppPromotion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_promotion");
      final PromotionListResponse _result;
      // Only the first row is read. An empty table returns null, and with two rows only the first
      // is returned.
      if (_cursor.moveToFirst()) {
        final Map<String, ReadUnreadItemList> _tmpApp_promotion;
        final String _tmp;
        // A SQL NULL is passed to the converter as null instead of being read with getString.
        if (_cursor.isNull(_cursorIndexOfAppPromotion)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppPromotion);
        }
        _tmpApp_promotion = __promotionRoomTypeConverter.convertFromJSONStringToMap(_tmp);
        _result = new PromotionListResponse(_tmpApp_promotion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because this class creates the converter itself with its no-argument constructor, so the
  // database builder has nothing to supply.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
