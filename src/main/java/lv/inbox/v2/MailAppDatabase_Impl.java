/*
 * Room database implementation for three tables: folders, imported_contact and promotion_table, at
 * schema version 6. createOpenHelper builds the callback that creates, drops, opens and validates
 * the schema. createInvalidationTracker watches the same three tables for changes, and
 * clearAllTables empties them in one transaction. The identity hash written into room_master_table
 * is the same one passed to RoomOpenHelper, which lets Room tell on open whether the stored schema
 * matches this code. Each DAO accessor creates its DAO once per database instance.
 */
package lv.inbox.v2;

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

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.folderlist.datasource.local.FolderDao_Impl;
import lv.inbox.v2.promotion.data.PromotionListDao;
import lv.inbox.v2.promotion.data.PromotionListDao_MailAppDatabase_Impl;
import lv.inbox.v2.sync.contacts.data.ImportedContactDao;
import lv.inbox.v2.sync.contacts.data.ImportedContactDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MailAppDatabase_Impl extends MailAppDatabase {
  // Volatile, like the two fields below, so the unlocked first read in the accessor sees a DAO
  // that another thread fully built.
  private volatile FolderDao _folderDao;

  private volatile ImportedContactDao _importedContactDao;

  private volatile PromotionListDao _promotionListDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper compares the stored version with 6 and either calls createAllTables on a new
    // file or runs migrations. The two strings after the delegate are the current identity hash
    // and a legacy hash that is also accepted.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The composite primary key lets the same folder fullname exist once per account. A second
        // row with the same fullname and account pair conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`fullname` TEXT NOT NULL, `account` TEXT NOT NULL, `name` TEXT NOT NULL, `unread` INTEGER NOT NULL, `recent` INTEGER NOT NULL, `total` INTEGER NOT NULL, `isSpecial` INTEGER NOT NULL, `state` TEXT, `pushEnabled` INTEGER NOT NULL, PRIMARY KEY(`fullname`, `account`))");
        // The unique index below allows only one row per account and importedId pair, while the
        // non-unique index on account and dirty serves lookups by those two columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `imported_contact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `account` TEXT NOT NULL, `importedId` INTEGER NOT NULL, `dirty` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_imported_contact_account_importedId` ON `imported_contact` (`account`, `importedId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_imported_contact_account_dirty` ON `imported_contact` (`account`, `dirty`)");
        // app_promotion is the only column and also the primary key, so each value is stored at
        // most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `promotion_table` (`app_promotion` TEXT NOT NULL, PRIMARY KEY(`app_promotion`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row holding the schema hash, even if
        // this runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e06278a97840750f6dfd7f47491b47f1')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the three entity tables, then tells each registered callback that a
        // destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `folders`");
        db.execSQL("DROP TABLE IF EXISTS `imported_contact`");
        db.execSQL("DROP TABLE IF EXISTS `promotion_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Tables already exist here because createAllTables ran first. This step only notifies the
      // registered callbacks.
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
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // observers work inside those callbacks.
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
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds on disk. Checking goes in the order folders, imported_contact, promotion_table, and
      // the first mismatch returns a failure carrying both the Expected and the Found
      // descriptions.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFolders = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, type, not-null and position in the primary key, where 0 means
        // the column is not in the key. Here fullname is 1 and account is 2, matching PRIMARY
        // KEY(fullname, account).
        _columnsFolders.put("fullname", new TableInfo.Column("fullname", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("account", new TableInfo.Column("account", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("recent", new TableInfo.Column("recent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("isSpecial", new TableInfo.Column("isSpecial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("pushEnabled", new TableInfo.Column("pushEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFolders = new TableInfo("folders", _columnsFolders, _foreignKeysFolders, _indicesFolders);
        final TableInfo _existingFolders = TableInfo.read(db, "folders");
        if (!_infoFolders.equals(_existingFolders)) {
          return new RoomOpenHelper.ValidationResult(false, "folders(lv.inbox.v2.folderlist.model.FolderModel).\n"
                  + " Expected:\n" + _infoFolders + "\n"
                  + " Found:\n" + _existingFolders);
        }
        final HashMap<String, TableInfo.Column> _columnsImportedContact = new HashMap<String, TableInfo.Column>(4);
        // not-null is false because the table declares _id as INTEGER PRIMARY KEY AUTOINCREMENT
        // without NOT NULL. A value of true here would fail validation against the table
        // createAllTables makes.
        _columnsImportedContact.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportedContact.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportedContact.put("importedId", new TableInfo.Column("importedId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportedContact.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImportedContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImportedContact = new HashSet<TableInfo.Index>(2);
        // Each index must match its CREATE INDEX statement in name, uniqueness, column list and
        // sort order, or validation fails.
        _indicesImportedContact.add(new TableInfo.Index("index_imported_contact_account_importedId", true, Arrays.asList("account", "importedId"), Arrays.asList("ASC", "ASC")));
        _indicesImportedContact.add(new TableInfo.Index("index_imported_contact_account_dirty", false, Arrays.asList("account", "dirty"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoImportedContact = new TableInfo("imported_contact", _columnsImportedContact, _foreignKeysImportedContact, _indicesImportedContact);
        final TableInfo _existingImportedContact = TableInfo.read(db, "imported_contact");
        if (!_infoImportedContact.equals(_existingImportedContact)) {
          return new RoomOpenHelper.ValidationResult(false, "imported_contact(lv.inbox.v2.sync.contacts.data.ImportedContact).\n"
                  + " Expected:\n" + _infoImportedContact + "\n"
                  + " Found:\n" + _existingImportedContact);
        }
        final HashMap<String, TableInfo.Column> _columnsPromotionTable = new HashMap<String, TableInfo.Column>(1);
        _columnsPromotionTable.put("app_promotion", new TableInfo.Column("app_promotion", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromotionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromotionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromotionTable = new TableInfo("promotion_table", _columnsPromotionTable, _foreignKeysPromotionTable, _indicesPromotionTable);
        final TableInfo _existingPromotionTable = TableInfo.read(db, "promotion_table");
        if (!_infoPromotionTable.equals(_existingPromotionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "promotion_table(lv.inbox.v2.promotion.data.PromotionListResponse).\n"
                  + " Expected:\n" + _infoPromotionTable + "\n"
                  + " Found:\n" + _existingPromotionTable);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e06278a97840750f6dfd7f47491b47f1", "b7587f4df83ccf58ce449031f470b2d7");
    // Uses the context and database name from the Room configuration, and the configured factory
    // builds the actual helper around this callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views are declared, so both maps are empty, and only the three
    // entity tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "folders","imported_contact","promotion_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `folders`");
      _db.execSQL("DELETE FROM `imported_contact`");
      _db.execSQL("DELETE FROM `promotion_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // In finally, so it runs even if a delete failed. A full WAL checkpoint comes first, and
      // VACUUM follows only when no transaction remains open on this connection, because SQLite
      // refuses VACUUM inside a transaction, for example when this call is nested in an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type-converter classes it needs, so Room can check at build time that
    // the configuration supplies them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FolderDao.class, FolderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImportedContactDao.class, ImportedContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromotionListDao.class, PromotionListDao_MailAppDatabase_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set and the migration list below stay empty.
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
  public FolderDao folderDao() {
    // The first check runs without a lock. The recheck inside synchronized(this) makes concurrent
    // first callers share one FolderDao_Impl.
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized(this) {
        if(_folderDao == null) {
          _folderDao = new FolderDao_Impl(this);
        }
        return _folderDao;
      }
    }
  }

  @Override
  public ImportedContactDao importedContactDao() {
    // Same lazy, once-per-instance creation as folderDao.
    if (_importedContactDao != null) {
      return _importedContactDao;
    } else {
      synchronized(this) {
        if(_importedContactDao == null) {
          _importedContactDao = new ImportedContactDao_Impl(this);
        }
        return _importedContactDao;
      }
    }
  }

  @Override
  public PromotionListDao promotionListDao() {
    // Same lazy, once-per-instance creation, using the database-specific promotion DAO class.
    if (_promotionListDao != null) {
      return _promotionListDao;
    } else {
      synchronized(this) {
        if(_promotionListDao == null) {
          _promotionListDao = new PromotionListDao_MailAppDatabase_Impl(this);
        }
        return _promotionListDao;
      }
    }
  }
}
