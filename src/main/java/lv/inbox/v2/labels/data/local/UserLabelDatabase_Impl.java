/*
 * Builds the Room database for user labels. createOpenHelper gives a RoomOpenHelper a delegate
 * that creates, drops, opens and checks the one user_labels table, then passes it to the SQLite
 * helper factory from the configuration. The invalidation tracker watches only user_labels.
 * getLabelDao creates one UserLabelsDao_Impl per database instance on first use and shares it.
 * clearAllTables empties the table in a transaction and then shrinks the file.
 */
package lv.inbox.v2.labels.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserLabelDatabase_Impl extends UserLabelDatabase {
  // Volatile so that the unlocked first read in getLabelDao sees a fully built DAO once another
  // thread has stored it.
  private volatile UserLabelsDao _userLabelsDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The first hash string must match the one written to room_master_table in createAllTables,
    // because RoomOpenHelper compares it with the stored value to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column is nullable and _id is the primary key. labelName gets a non-unique index,
        // which is exactly what onValidateSchema expects to find.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_labels` (`_id` INTEGER, `labelName` TEXT, `labelColor` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_labels_labelName` ON `user_labels` (`labelName`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '764d041aa7ef7d555404b8870ed49ace')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only user_labels is dropped. Each registered callback is then told about the destructive
        // migration, and the loop is skipped when mCallbacks is null.
        db.execSQL("DROP TABLE IF EXISTS `user_labels`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored first so that the tracker setup and the callbacks after it can use the opened
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops full-text-search sync triggers before a migration runs, although this schema has
        // no full-text tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Rebuilds the expected table shape. The 1 on _id is its primary-key position and 0 marks
        // a column outside the key. Any difference from what TableInfo.read finds fails
        // validation, and the message shows both shapes.
        final HashMap<String, TableInfo.Column> _columnsUserLabels = new HashMap<String, TableInfo.Column>(3);
        _columnsUserLabels.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLabels.put("labelName", new TableInfo.Column("labelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLabels.put("labelColor", new TableInfo.Column("labelColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserLabels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserLabels = new HashSet<TableInfo.Index>(1);
        _indicesUserLabels.add(new TableInfo.Index("index_user_labels_labelName", false, Arrays.asList("labelName"), Arrays.asList("ASC")));
        final TableInfo _infoUserLabels = new TableInfo("user_labels", _columnsUserLabels, _foreignKeysUserLabels, _indicesUserLabels);
        final TableInfo _existingUserLabels = TableInfo.read(db, "user_labels");
        if (!_infoUserLabels.equals(_existingUserLabels)) {
          return new RoomOpenHelper.ValidationResult(false, "user_labels(lv.inbox.v2.labels.data.UserLabel).\n"
                  + " Expected:\n" + _infoUserLabels + "\n"
                  + " Found:\n" + _existingUserLabels);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "764d041aa7ef7d555404b8870ed49ace", "049ada413361d1f4c05794440e085122");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so observers are notified only of changes to
    // user_labels.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_labels");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk input and output.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_labels`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the write-ahead log is checkpointed even when the delete fails. VACUUM
      // is skipped while an outer transaction is open, because SQLite rejects VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the converter classes that UserLabelsDao_Impl requires, so Room can match them
    // against the converters supplied when the database is built.
    _typeConvertersMap.put(UserLabelsDao.class, UserLabelsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because this database declares no auto-migration specs and, below, no
    // auto-migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UserLabelsDao getLabelDao() {
    // The fast path skips the lock once the DAO is set. The second check inside synchronized stops
    // two racing threads from each creating a DAO.
    if (_userLabelsDao != null) {
      return _userLabelsDao;
    } else {
      synchronized(this) {
        if(_userLabelsDao == null) {
          _userLabelsDao = new UserLabelsDao_Impl(this);
        }
        return _userLabelsDao;
      }
    }
  }
}
