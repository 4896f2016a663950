/*
 * Room's implementation of AppDatabase for a single table, LanguageInfoDB, at schema version 2.
 * createOpenHelper gives a RoomOpenHelper delegate to the configured SQLite helper factory. The
 * delegate creates the table, records the identity hash, checks the schema after migrations and
 * passes open and create events to the registered callbacks. The invalidation tracker watches
 * LanguageInfoDB so observers are notified of changes, and languageInfoDao builds one DAO per
 * database instance on first use.
 */
package com.peldatec.languageslist.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile LanguageInfoDAO _languageInfoDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version; when the file holds another version, Room runs the migrations from
    // the DatabaseConfiguration before opening it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // dbId is assigned by SQLite autoincrement; offlineFirebaseCode and huaweiCode are the
        // only columns that accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LanguageInfoDB` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `iso_639_2` TEXT NOT NULL, `iso_639_1` TEXT NOT NULL, `isGoogleOcr` INTEGER NOT NULL, `offlineFirebaseCode` TEXT, `huaweiCode` TEXT, `fullCode` TEXT NOT NULL, `nameRes` TEXT NOT NULL, `id` INTEGER NOT NULL, `iconRes` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table holds the schema's identity hash; on open, RoomOpenHelper
        // compares it with the hashes passed below and refuses a database whose hash matches
        // neither.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89cecf58151a1fde3b2e4aad8db183e0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays, and createAllTables
        // overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `LanguageInfoDB`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so they can
        // already use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty because there are no FTS tables whose sync triggers would need restoring after
      // onPreMigrate dropped them.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after migrations; a false result makes Room abort the open with the message built
      // here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLanguageInfoDB = new HashMap<String, TableInfo.Column>(10);
        // The arguments are name, SQL type, NOT NULL, position in the primary key (1 only for
        // dbId, 0 for the rest) and default value.
        _columnsLanguageInfoDB.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("iso_639_2", new TableInfo.Column("iso_639_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("iso_639_1", new TableInfo.Column("iso_639_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("isGoogleOcr", new TableInfo.Column("isGoogleOcr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("offlineFirebaseCode", new TableInfo.Column("offlineFirebaseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("huaweiCode", new TableInfo.Column("huaweiCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("fullCode", new TableInfo.Column("fullCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("nameRes", new TableInfo.Column("nameRes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageInfoDB.put("iconRes", new TableInfo.Column("iconRes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguageInfoDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguageInfoDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLanguageInfoDB = new TableInfo("LanguageInfoDB", _columnsLanguageInfoDB, _foreignKeysLanguageInfoDB, _indicesLanguageInfoDB);
        final TableInfo _existingLanguageInfoDB = TableInfo.read(_db, "LanguageInfoDB");
        // TableInfo equality covers columns, foreign keys and indices, so a migration that, say,
        // leaves huaweiCode NOT NULL fails here, with the expected and found tables printed side
        // by side.
        if (! _infoLanguageInfoDB.equals(_existingLanguageInfoDB)) {
          return new RoomOpenHelper.ValidationResult(false, "LanguageInfoDB(com.peldatec.languageslist.database.LanguageInfoDB).\n"
                  + " Expected:\n" + _infoLanguageInfoDB + "\n"
                  + " Found:\n" + _existingLanguageInfoDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "89cecf58151a1fde3b2e4aad8db183e0", "89cecf58151a1fde3b2e4aad8db183e0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // configuration.name is the file name; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only changes to LanguageInfoDB notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LanguageInfoDB");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LanguageInfoDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves the deletions out of the write-ahead log, and VACUUM runs only
      // outside a transaction because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LanguageInfoDAO languageInfoDao() {
    // Double-checked lazy creation on the volatile field: later calls skip the lock, and the
    // second check under it keeps concurrent first calls from building two DAOs.
    if (_languageInfoDAO != null) {
      return _languageInfoDAO;
    } else {
      synchronized(this) {
        if(_languageInfoDAO == null) {
          _languageInfoDAO = new LanguageInfoDAO_Impl(this);
        }
        return _languageInfoDAO;
      }
    }
  }
}
