/*
 * Defines, as a Room database, five SQLite tables: envelope, msguids, folder_state,
 * promotion_table and outbox_table. createOpenHelper wraps a delegate in a RoomOpenHelper, and
 * that delegate creates, drops and checks those tables when the file is opened, created or
 * migrated. The open step stores the database and starts invalidation tracking before any
 * registered callbacks run. Each DAO accessor builds its implementation once, on first call, and
 * hands it this database. clearAllTables empties all five tables in one transaction and then
 * compacts the file.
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

import lv.inbox.v2.outbox.data.OutboxDao;
import lv.inbox.v2.outbox.data.OutboxDao_Impl;
import lv.inbox.v2.promotion.data.PromotionListDao;
import lv.inbox.v2.promotion.data.PromotionListDao_EnvelopeDatabase_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvelopeDatabase_Impl extends EnvelopeDatabase {
  // Each DAO field stays null until its accessor is first called. The fields are volatile so that
  // the unlocked read in each accessor sees a fully built instance written by another thread.
  private volatile EnvelopeDao _envelopeDao;

  private volatile MsgUIDSetDao _msgUIDSetDao;

  private volatile FolderStateDao _folderStateDao;

  // Holds the promotion DAO, whose implementation class lives in another package and is bound to
  // this database by its class name.
  private volatile PromotionListDao _promotionListDao;

  private volatile OutboxDao _outboxDao;

  // Builds the callback and the configuration, then lets the factory from the builder config
  // create the helper. The returned helper does not open the file itself; the delegate methods
  // below run once a readable or writable database is first requested.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 87. The first hash passed after this delegate must equal the value written
    // into room_master_table below; if they differ, an existing file is treated as having a
    // different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(87) {
      // Runs only when the file holds no schema yet. Each statement uses IF NOT EXISTS, so a table
      // that is already present is left as it is rather than raising an error. The identity hash
      // is written last, after every table exists.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The primary key is (msguid, folder, account), so the same msguid may occur once per
        // folder of each account.
        db.execSQL("CREATE TABLE IF NOT EXISTS `envelope` (`msgno` INTEGER NOT NULL, `msguid` INTEGER NOT NULL, `account` TEXT, `from` TEXT NOT NULL, `to` TEXT NOT NULL, `replyTo` TEXT NOT NULL, `cc` TEXT NOT NULL, `bcc` TEXT NOT NULL, `subject` TEXT NOT NULL, `date` TEXT NOT NULL, `datetime` TEXT NOT NULL, `recievedDate` TEXT NOT NULL, `recievedDateTime` TEXT NOT NULL, `size` INTEGER NOT NULL, `flags` TEXT NOT NULL, `folder` TEXT NOT NULL, `hasAttachments` INTEGER NOT NULL, `hasBlockedImages` INTEGER NOT NULL, `hasReferences` INTEGER NOT NULL, `readReceipt` INTEGER NOT NULL, `internalEmail` INTEGER NOT NULL, `messageId` TEXT NOT NULL, `references` TEXT NOT NULL, `promotion` TEXT, PRIMARY KEY(`msguid`, `folder`, `account`))");
        // The key lists msguid first, but this index leads with folder. A query that filters on
        // folder alone, or on folder and msguid, can use this index by its leftmost columns.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_envelope_folder_msguid_account` ON `envelope` (`folder`, `msguid`, `account`)");
        // This table keys on the same three-column set as its unique index, so inserting the same
        // uid, folder and account twice breaks uniqueness.
        db.execSQL("CREATE TABLE IF NOT EXISTS `msguids` (`msguids` INTEGER, `folderName` TEXT NOT NULL, `account` TEXT, PRIMARY KEY(`msguids`, `folderName`, `account`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_msguids_msguids_folderName_account` ON `msguids` (`msguids`, `folderName`, `account`)");
        // Holds at most one row per account and folder pair, because both columns form the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `folder_state` (`account` TEXT NOT NULL, `folderName` TEXT NOT NULL, `highestmodseq` INTEGER NOT NULL, `uidvalidity` INTEGER NOT NULL, PRIMARY KEY(`account`, `folderName`))");
        // The single text column is the whole key, so storing the same string twice collides on
        // the key instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `promotion_table` (`app_promotion` TEXT NOT NULL, PRIMARY KEY(`app_promotion`))");
        // With AUTOINCREMENT, SQLite does not reuse an id after its row is deleted, so ids keep
        // rising across deletions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `outbox_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account` TEXT NOT NULL, `action` INTEGER NOT NULL, `flag` TEXT, `payload` TEXT NOT NULL, `env_subject` TEXT NOT NULL, `env_to` TEXT NOT NULL, `datetime` INTEGER NOT NULL, `tries_count` INTEGER NOT NULL, `status` INTEGER NOT NULL, `last_error` TEXT, `send_on` INTEGER NOT NULL, `folder` TEXT, `msg_uid` INTEGER NOT NULL, `attachment_data_network` INTEGER, `has_attachment` INTEGER NOT NULL, `from_email` TEXT NOT NULL, `send_error_code` INTEGER, `send_error_message` TEXT)");
        // INSERT OR REPLACE on the fixed id keeps this table at one row, even if the statement
        // runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0c6a1e93b2f4c87e1a09d6b3f2c758')");
      }

      // Drops the five data tables. room_master_table is not dropped here. Registered callbacks
      // learn of the destructive migration only after the tables are gone.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `envelope`");
        db.execSQL("DROP TABLE IF EXISTS `msguids`");
        db.execSQL("DROP TABLE IF EXISTS `folder_state`");
        db.execSQL("DROP TABLE IF EXISTS `promotion_table`");
        db.execSQL("DROP TABLE IF EXISTS `outbox_table`");
        // mCallbacks is null when the builder was given no callbacks, so the loop is skipped then.
        // The index loop visits callbacks in the order they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Only forwards to the callbacks, which run on the freshly created schema.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // mDatabase must be set before the invalidation tracker is set up on this connection, and
      // user callbacks run last so they see a database that is already tracked.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Removes FTS sync triggers before a migration changes tables. None of the five tables here
      // is an FTS table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is restored after migration, since the step before it had no FTS triggers of these
      // tables to rebuild.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each table it builds the expected TableInfo, reads the real one with TableInfo.read
      // and compares the two. The first mismatch returns false with a message naming the table,
      // its model class and both descriptions. Tables after that one are not checked. The order is
      // envelope, msguids, folder_state, promotion_table, outbox_table.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, affinity, not-null, primary key position (0 when the column
        // is not part of the key, else a 1-based place), default and origin. Here msguid is 1,
        // folder is 2 and account is 3, which matches PRIMARY KEY(msguid, folder, account).
        // Changing either that order or the CREATE statement alone makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsEnvelope = new HashMap<String, TableInfo.Column>(24);
        _columnsEnvelope.put("msgno", new TableInfo.Column("msgno", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("msguid", new TableInfo.Column("msguid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable, matching the CREATE statement, which gives account no NOT NULL in this table
        // even though it is part of the key.
        _columnsEnvelope.put("account", new TableInfo.Column("account", "TEXT", false, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("from", new TableInfo.Column("from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("to", new TableInfo.Column("to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("replyTo", new TableInfo.Column("replyTo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("cc", new TableInfo.Column("cc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("bcc", new TableInfo.Column("bcc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("subject", new TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Stored as TEXT here, while outbox_table declares its own datetime column as INTEGER.
        // Each must match its own CREATE statement.
        _columnsEnvelope.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("recievedDate", new TableInfo.Column("recievedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("recievedDateTime", new TableInfo.Column("recievedDateTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("flags", new TableInfo.Column("flags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("folder", new TableInfo.Column("folder", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("hasAttachments", new TableInfo.Column("hasAttachments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("hasBlockedImages", new TableInfo.Column("hasBlockedImages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("hasReferences", new TableInfo.Column("hasReferences", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("readReceipt", new TableInfo.Column("readReceipt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("internalEmail", new TableInfo.Column("internalEmail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("references", new TableInfo.Column("references", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvelope.put("promotion", new TableInfo.Column("promotion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected, so the set read from disk must also be empty for equality.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvelope = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvelope = new HashSet<TableInfo.Index>(1);
        // The flag false marks the index as non-unique. Its name, its column order (folder,
        // msguid, account) and its ascending orders must all match the CREATE INDEX statement.
        _indicesEnvelope.add(new TableInfo.Index("index_envelope_folder_msguid_account", false, Arrays.asList("folder", "msguid", "account"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoEnvelope = new TableInfo("envelope", _columnsEnvelope, _foreignKeysEnvelope, _indicesEnvelope);
        final TableInfo _existingEnvelope = TableInfo.read(db, "envelope");
        // When the file holds a different shape, this is false. One example is a column whose
        // not-null flag differs from the entity, say one created as TEXT NOT NULL but expected as
        // nullable.
        if (!_infoEnvelope.equals(_existingEnvelope)) {
          return new RoomOpenHelper.ValidationResult(false, "envelope(lv.inbox.v2.messagelist.model.EnvelopeModel).\n"
                  + " Expected:\n" + _infoEnvelope + "\n"
                  + " Found:\n" + _existingEnvelope);
        }
        final HashMap<String, TableInfo.Column> _columnsMsguids = new HashMap<String, TableInfo.Column>(3);
        // Expected as nullable because the CREATE statement gives this key column no NOT NULL.
        _columnsMsguids.put("msguids", new TableInfo.Column("msguids", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsguids.put("folderName", new TableInfo.Column("folderName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsguids.put("account", new TableInfo.Column("account", "TEXT", false, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsguids = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsguids = new HashSet<TableInfo.Index>(1);
        // The flag true matches CREATE UNIQUE INDEX. If it were false, the index read from disk
        // would not compare equal.
        _indicesMsguids.add(new TableInfo.Index("index_msguids_msguids_folderName_account", true, Arrays.asList("msguids", "folderName", "account"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoMsguids = new TableInfo("msguids", _columnsMsguids, _foreignKeysMsguids, _indicesMsguids);
        final TableInfo _existingMsguids = TableInfo.read(db, "msguids");
        if (!_infoMsguids.equals(_existingMsguids)) {
          return new RoomOpenHelper.ValidationResult(false, "msguids(lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel).\n"
                  + " Expected:\n" + _infoMsguids + "\n"
                  + " Found:\n" + _existingMsguids);
        }
        final HashMap<String, TableInfo.Column> _columnsFolderState = new HashMap<String, TableInfo.Column>(4);
        // Key positions are account first and folderName second, matching PRIMARY KEY(account,
        // folderName).
        _columnsFolderState.put("account", new TableInfo.Column("account", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolderState.put("folderName", new TableInfo.Column("folderName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolderState.put("highestmodseq", new TableInfo.Column("highestmodseq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolderState.put("uidvalidity", new TableInfo.Column("uidvalidity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolderState = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected for folder_state.
        final HashSet<TableInfo.Index> _indicesFolderState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFolderState = new TableInfo("folder_state", _columnsFolderState, _foreignKeysFolderState, _indicesFolderState);
        final TableInfo _existingFolderState = TableInfo.read(db, "folder_state");
        if (!_infoFolderState.equals(_existingFolderState)) {
          return new RoomOpenHelper.ValidationResult(false, "folder_state(lv.inbox.v2.messagelist.model.FolderStateModel).\n"
                  + " Expected:\n" + _infoFolderState + "\n"
                  + " Found:\n" + _existingFolderState);
        }
        final HashMap<String, TableInfo.Column> _columnsPromotionTable = new HashMap<String, TableInfo.Column>(1);
        // The only column is also the key, at position 1.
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
        final HashMap<String, TableInfo.Column> _columnsOutboxTable = new HashMap<String, TableInfo.Column>(19);
        // Key position 1 for the auto-increment id.
        _columnsOutboxTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("action", new TableInfo.Column("action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("flag", new TableInfo.Column("flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("env_subject", new TableInfo.Column("env_subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("env_to", new TableInfo.Column("env_to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER here, while the envelope table keeps its own datetime column as TEXT.
        _columnsOutboxTable.put("datetime", new TableInfo.Column("datetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("tries_count", new TableInfo.Column("tries_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("last_error", new TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("send_on", new TableInfo.Column("send_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("msg_uid", new TableInfo.Column("msg_uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable INTEGER, matching the CREATE statement, which gives it no NOT NULL.
        _columnsOutboxTable.put("attachment_data_network", new TableInfo.Column("attachment_data_network", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("has_attachment", new TableInfo.Column("has_attachment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("from_email", new TableInfo.Column("from_email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("send_error_code", new TableInfo.Column("send_error_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutboxTable.put("send_error_message", new TableInfo.Column("send_error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutboxTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutboxTable = new HashSet<TableInfo.Index>(0);
        // Outbox columns carry no foreign keys or indices, so both sets are empty.
        final TableInfo _infoOutboxTable = new TableInfo("outbox_table", _columnsOutboxTable, _foreignKeysOutboxTable, _indicesOutboxTable);
        final TableInfo _existingOutboxTable = TableInfo.read(db, "outbox_table");
        if (!_infoOutboxTable.equals(_existingOutboxTable)) {
          return new RoomOpenHelper.ValidationResult(false, "outbox_table(lv.inbox.v2.outbox.model.OutboxModel).\n"
                  + " Expected:\n" + _infoOutboxTable + "\n"
                  + " Found:\n" + _existingOutboxTable);
        }
        // Reached only after all five tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d0c6a1e93b2f4c87e1a09d6b3f2c758", "913899dce765a1b1b210f1e0ce98a608");
    // The helper takes its name and context from the builder config, and its callback is the
    // RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Watches the five table names, so DAO queries that observe any of them are told when writes
  // change that table. Both maps are empty because there are no FTS shadow tables and no views.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "envelope", "msguids","folder_state","promotion_table","outbox_table");
  }

  // Clearing runs off the main thread, since assertNotMainThread throws there unless main-thread
  // queries were allowed. The five DELETEs share one transaction. If one throws before
  // setTransactionSuccessful, endTransaction rolls them all back.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `envelope`");
      _db.execSQL("DELETE FROM `msguids`");
      _db.execSQL("DELETE FROM `folder_state`");
      _db.execSQL("DELETE FROM `promotion_table`");
      _db.execSQL("DELETE FROM `outbox_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL WAL checkpoint moves logged pages into the main file before VACUUM rebuilds it, so
      // freed space can actually shrink the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already had an outer transaction
      // open, endTransaction only closed the inner level, so the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, as reported by that
  // implementation. Room checks this map against the converters given to the builder.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EnvelopeDao.class, EnvelopeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MsgUIDSetDao.class, MsgUIDSetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FolderStateDao.class, FolderStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromotionListDao.class, PromotionListDao_EnvelopeDatabase_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutboxDao.class, OutboxDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, since no auto-migration specs are declared.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so no version change is handled by an automatic migration from this
  // class.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking. The first, unlocked read returns quickly once the DAO exists. The
  // second check inside the lock stops two threads that both saw null from each building an
  // instance. The DAO is given this database.
  @Override
  public EnvelopeDao envelopeListDao() {
    if (_envelopeDao != null) {
      return _envelopeDao;
    } else {
      synchronized(this) {
        if(_envelopeDao == null) {
          _envelopeDao = new EnvelopeDao_Impl(this);
        }
        return _envelopeDao;
      }
    }
  }

  // Same lazy pattern, locking on this database. A first call here can therefore wait while
  // another DAO accessor holds the lock.
  @Override
  public MsgUIDSetDao msgUIDSet() {
    if (_msgUIDSetDao != null) {
      return _msgUIDSetDao;
    } else {
      synchronized(this) {
        if(_msgUIDSetDao == null) {
          _msgUIDSetDao = new MsgUIDSetDao_Impl(this);
        }
        return _msgUIDSetDao;
      }
    }
  }

  // Same lazy, once-only creation, with the second null check done under the shared lock.
  @Override
  public FolderStateDao folderState() {
    if (_folderStateDao != null) {
      return _folderStateDao;
    } else {
      synchronized(this) {
        if(_folderStateDao == null) {
          _folderStateDao = new FolderStateDao_Impl(this);
        }
        return _folderStateDao;
      }
    }
  }

  // Same lazy creation, building the promotion DAO implementation bound to this database.
  @Override
  public PromotionListDao promotionList() {
    if (_promotionListDao != null) {
      return _promotionListDao;
    } else {
      synchronized(this) {
        if(_promotionListDao == null) {
          _promotionListDao = new PromotionListDao_EnvelopeDatabase_Impl(this);
        }
        return _promotionListDao;
      }
    }
  }

  // Same lazy creation. After the first call, every later call returns the one stored outbox DAO
  // without taking the lock.
  @Override
  public OutboxDao outbox() {
    if (_outboxDao != null) {
      return _outboxDao;
    } else {
      synchronized(this) {
        if(_outboxDao == null) {
          _outboxDao = new OutboxDao_Impl(this);
        }
        return _outboxDao;
      }
    }
  }
}
