/*
 * Builds the Room database over three tables: user, DiyModeBean and NativeMessage.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops and opens that schema. The
 * DAO getters each build one DAO on first use, and all of them share this database. clearAllTables
 * empties the three tables inside one transaction, then checkpoints the write-ahead log and
 * vacuums. The invalidation tracker watches the same three table names, so observers of those
 * tables learn when their contents change.
 */
package com.bradavan.beautyinstrument.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import com.bradavan.lib_common.db.DiyModeDao;
import com.bradavan.lib_common.db.DiyModeDao_Impl;
import com.bradavan.lib_common.db.NativeMessageDao;
import com.bradavan.lib_common.db.NativeMessageDao_Impl;

/**
 * Room database for the user, DiyModeBean and NativeMessage tables, schema version 1.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Built on first call to getUserDao; volatile so the unlocked fast-path read sees a fully
   * constructed instance.
   */
  private volatile UserDao _userDao;

  private volatile DiyModeDao _diyModeDao;

  private volatile NativeMessageDao _nativeMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 is the schema version; the two identical strings after the delegate
    // are the same hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is the primary key and token may not be null; the two booleans are stored as INTEGER
        // 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `token` TEXT NOT NULL, `userName` TEXT, `userHead` TEXT, `nickName` TEXT, `sex` TEXT, `birthday` TEXT, `isLogin` INTEGER NOT NULL, `isThirdLogin` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DiyModeBean` (`id` INTEGER NOT NULL, `mode_name` TEXT, `mode_total_duration` INTEGER NOT NULL, `mode_duratrion1_frequency` INTEGER NOT NULL, `mode_duratrion2_frequency` INTEGER NOT NULL, `mode_duratrion3_frequency` INTEGER NOT NULL, `mode_duratrion4_frequency` INTEGER NOT NULL, `mode_duratrion5_frequency` INTEGER NOT NULL, `mode_duratrion6_frequency` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only this table has SQLite assign ids through AUTOINCREMENT; DiyModeBean ids must come
        // from the caller.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NativeMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `time` TEXT, `type` TEXT, `isRead` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row, so running creation again
        // never adds a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3ff4f5c2e6d802143651bd9cb3e1c589\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `DiyModeBean`");
        _db.execSQL("DROP TABLE IF EXISTS `NativeMessage`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, and the loop is then skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and callbacks run, so they work on this open
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Version 1 is the only schema and has no migrations to check.
      }
    }, "3ff4f5c2e6d802143651bd9cb3e1c589", "3ff4f5c2e6d802143651bd9cb3e1c589");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created table names, or change notifications for a table would be
    // lost.
    return new InvalidationTracker(this, "user","DiyModeBean","NativeMessage");
  }

  @Override
  public void clearAllTables() {
    // Rejects a main-thread call unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together; if one throws, endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `DiyModeBean`");
      _db.execSQL("DELETE FROM `NativeMessage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after the transaction has ended. The full checkpoint writes the deletions into
      // the main database file. VACUUM cannot run inside a transaction, so it is skipped while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    // Double-checked locking: the first test avoids taking the lock once the DAO exists. The
    // second test, under the lock, stops two threads from each creating a UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public DiyModeDao getDiyModeDao() {
    // Same double-checked pattern as getUserDao, for the DiyModeBean DAO.
    if (_diyModeDao != null) {
      return _diyModeDao;
    } else {
      synchronized(this) {
        if(_diyModeDao == null) {
          _diyModeDao = new DiyModeDao_Impl(this);
        }
        return _diyModeDao;
      }
    }
  }

  @Override
  public NativeMessageDao getNativeMessageDao() {
    // Same double-checked pattern, for the NativeMessage DAO.
    if (_nativeMessageDao != null) {
      return _nativeMessageDao;
    } else {
      synchronized(this) {
        if(_nativeMessageDao == null) {
          _nativeMessageDao = new NativeMessageDao_Impl(this);
        }
        return _nativeMessageDao;
      }
    }
  }
}
