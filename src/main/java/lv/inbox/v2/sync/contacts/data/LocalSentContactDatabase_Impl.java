/*
 * Builds the SQLite open helper for a single-table database of contacts, one row per account and
 * email address with an optional name; a unique (account, email) index keeps each pair to one row.
 * On create it makes the table, the index and Room's master table. On open it stores the database
 * handle and starts the invalidation tracker before forwarding to registered callbacks. Validation
 * compares the live table with the expected columns and index. The DAO is made lazily, once per
 * database instance, and clearAllTables empties the table, checkpoints the WAL and vacuums.
 */
package lv.inbox.v2.sync.contacts.data;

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
public final class LocalSentContactDatabase_Impl extends LocalSentContactDatabase {
  // Volatile so that a DAO written inside the synchronized block of localSentContactDao is seen by
  // threads that read the field without taking the lock.
  private volatile LocalSentContactDao _localSentContactDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate is built for schema version 1, and RoomOpenHelper calls its methods as the
    // database is created, opened, migrated or checked.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT stops row ids of deleted rows from being handed out again; account and
        // email must be non-null, while name may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_sent_contact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `account` TEXT NOT NULL, `email` TEXT NOT NULL, `name` TEXT)");
        // A second row with the same account and email breaks this unique index, so that pair can
        // never appear twice; how a clash is resolved depends on the insert statement used.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_sent_contact_account_email` ON `local_sent_contact` (`account`, `email`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, so running creation again
        // overwrites the stored identity hash instead of failing on the primary key.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc33c483710dab9b32271ae174db2bfa')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used only for destructive migration: every stored contact is lost, and each registered
        // callback is then told through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `local_sent_contact`");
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
        // mDatabase has to be set before the invalidation tracker is initialised and before
        // callbacks run, since either may use the database.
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
        // Runs before any migration step; it drops Room's FTS content-sync triggers, and this
        // schema declares no FTS table of its own.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The expected layout mirrors the CREATE statement: `_id` is primary-key position 1 and
        // not flagged non-null, account and email are non-null, name is nullable. TableInfo.equals
        // compares columns, foreign keys and indices, so a missing unique index alone fails
        // validation.
        final HashMap<String, TableInfo.Column> _columnsLocalSentContact = new HashMap<String, TableInfo.Column>(4);
        _columnsLocalSentContact.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSentContact.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSentContact.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSentContact.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSentContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSentContact = new HashSet<TableInfo.Index>(1);
        _indicesLocalSentContact.add(new TableInfo.Index("index_local_sent_contact_account_email", true, Arrays.asList("account", "email"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLocalSentContact = new TableInfo("local_sent_contact", _columnsLocalSentContact, _foreignKeysLocalSentContact, _indicesLocalSentContact);
        final TableInfo _existingLocalSentContact = TableInfo.read(db, "local_sent_contact");
        // A mismatch returns both layouts in the message, and RoomOpenHelper then fails the open
        // instead of running against a different schema.
        if (!_infoLocalSentContact.equals(_existingLocalSentContact)) {
          return new RoomOpenHelper.ValidationResult(false, "local_sent_contact(lv.inbox.v2.sync.contacts.data.LocalSentContact).\n"
                  + " Expected:\n" + _infoLocalSentContact + "\n"
                  + " Found:\n" + _existingLocalSentContact);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bc33c483710dab9b32271ae174db2bfa", "66db54ad9aaeb8ecb9ed61cb4d60b896");
    // The factory from the configuration builds the real helper; config.name picks the database
    // file, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views, so the tracker watches
    // only local_sent_contact.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_sent_contact");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `local_sent_contact`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes the deletion into the main
      // file. VACUUM then reclaims the space, but SQLite refuses VACUUM inside a transaction, so
      // it is skipped while the caller still holds one.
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
    // Lists the DAO's required converter classes so Room can check them against the converters
    // supplied when the database is built.
    _typeConvertersMap.put(LocalSentContactDao.class, LocalSentContactDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs exist; the set and the list below are both empty.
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
  public LocalSentContactDao localSentContactDao() {
    // Fast path without the lock. The second null check inside synchronized stops two threads that
    // both saw null from each building a DAO.
    if (_localSentContactDao != null) {
      return _localSentContactDao;
    } else {
      synchronized(this) {
        if(_localSentContactDao == null) {
          _localSentContactDao = new LocalSentContactDao_Impl(this);
        }
        return _localSentContactDao;
      }
    }
  }
}
