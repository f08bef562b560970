/*
 * Builds and opens the SQLite database that holds the envelope_sync_helper table, checks on open
 * that the table on disk matches the expected columns and indices, and hands out one shared
 * EnvelopSyncHelperDao over it. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops, validates and opens the schema at version 2. createInvalidationTracker watches that same
 * single table, and clearAllTables empties it. The DAO is created on first request and then reused
 * by every later caller of this database instance.
 */
package lv.inbox.v2.messagelist.datasource.local;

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

import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvelopSyncHelperDatabase_Impl extends EnvelopSyncHelperDatabase {
  // Volatile so that a DAO assigned under the lock in envelopeSyncHelper is seen fully built by
  // threads that read the field without locking.
  private volatile EnvelopSyncHelperDao _envelopSyncHelperDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 2 is the schema version RoomOpenHelper compares with the version stored in the file
    // to choose between creating, migrating or rejecting the database. The two strings passed
    // after the delegate are checked against the identity kept in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // id is assigned automatically, and folderName and msgUid are the only nullable columns.
        // Any change here must be mirrored in onValidateSchema, or opening an existing file fails
        // validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `envelope_sync_helper` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account` TEXT NOT NULL, `actionCode` INTEGER NOT NULL, `action` TEXT NOT NULL, `executeAt` INTEGER NOT NULL, `folderName` TEXT, `msgUid` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_envelope_sync_helper_account` ON `envelope_sync_helper` (`account`)");
        // The four columns are indexed in this order, so filters starting with account, then
        // actionCode, folderName and msgUid can use this index. The single-column index above
        // covers lookups by account alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_envelope_sync_helper_account_actionCode_folderName_msgUid` ON `envelope_sync_helper` (`account`, `actionCode`, `folderName`, `msgUid`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity string so that a later open can tell whether the file was built
        // with this same schema. It must equal the first string passed to RoomOpenHelper below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8cbc247a83a912603ec73c77d6676ca9')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the data table is dropped. Each registered callback then receives
        // onDestructiveMigration with the same database.
        db.execSQL("DROP TABLE IF EXISTS `envelope_sync_helper`");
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
        // The database is stored and the invalidation tracker is started before the user callbacks
        // run, so any queries or observers those callbacks start already see a working database.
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
        // Drops any full-text sync triggers before a migration changes the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Describes the expected shape of envelope_sync_helper. Each Column gives its name, its
        // SQL type, whether it is NOT NULL, and its position in the primary key: 1 for id and 0
        // for every other column.
        final HashMap<String, TableInfo.Column> _columnsEnvelopeSyncHelper = new HashMap<String, TableInfo.Column>(7);
        _columnsEnvelopeSyncHelper.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("actionCode", new TableInfo.Column("actionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("executeAt", new TableInfo.Column("executeAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("folderName", new TableInfo.Column("folderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelopeSyncHelper.put("msgUid", new TableInfo.Column("msgUid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvelopeSyncHelper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvelopeSyncHelper = new HashSet<TableInfo.Index>(2);
        _indicesEnvelopeSyncHelper.add(new TableInfo.Index("index_envelope_sync_helper_account", false, Arrays.asList("account"), Arrays.asList("ASC")));
        _indicesEnvelopeSyncHelper.add(new TableInfo.Index("index_envelope_sync_helper_account_actionCode_folderName_msgUid", false, Arrays.asList("account", "actionCode", "folderName", "msgUid"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoEnvelopeSyncHelper = new TableInfo("envelope_sync_helper", _columnsEnvelopeSyncHelper, _foreignKeysEnvelopeSyncHelper, _indicesEnvelopeSyncHelper);
        final TableInfo _existingEnvelopeSyncHelper = TableInfo.read(db, "envelope_sync_helper");
        // TableInfo equality compares columns, foreign keys and indices. An extra index, or a
        // column whose nullability differs on disk, therefore also fails validation. The message
        // shows the expected and found shapes side by side.
        if (!_infoEnvelopeSyncHelper.equals(_existingEnvelopeSyncHelper)) {
          return new RoomOpenHelper.ValidationResult(false, "envelope_sync_helper(lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel).\n"
                  + " Expected:\n" + _infoEnvelopeSyncHelper + "\n"
                  + " Found:\n" + _existingEnvelopeSyncHelper);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8cbc247a83a912603ec73c77d6676ca9", "ddc820b9670ec90e80544d56a9d3252b");
    // Uses the configured file name and SQLite helper factory, so the database builder decides
    // where and how the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only envelope_sync_helper and
    // notifies observers after writes to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "envelope_sync_helper");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below can
    // be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `envelope_sync_helper`");
      super.setTransactionSuccessful();
    } finally {
      // These steps run even if the delete throws. First the transaction is closed. Then a full
      // WAL checkpoint moves the log into the main file. SQLite refuses VACUUM inside a
      // transaction, so it runs only when no outer transaction is still open.
      super.endTransaction();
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
    // The DAO's list of required converters is empty, so the builder needs no converters for it.
    _typeConvertersMap.put(EnvelopSyncHelperDao.class, EnvelopSyncHelperDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is always empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so this returns an empty list whatever specs are passed in.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public EnvelopSyncHelperDao envelopeSyncHelper() {
    // Uses double-checked locking. The fast path returns an existing DAO without taking the lock.
    // The second null check inside the synchronized block stops two threads that both saw null
    // from each creating an instance.
    if (_envelopSyncHelperDao != null) {
      return _envelopSyncHelperDao;
    } else {
      synchronized(this) {
        if(_envelopSyncHelperDao == null) {
          _envelopSyncHelperDao = new EnvelopSyncHelperDao_Impl(this);
        }
        return _envelopSyncHelperDao;
      }
    }
  }
}
