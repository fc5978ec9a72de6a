/*
 * Stores DiyModeBean rows through Room. An insert replaces any row with the same id, a delete
 * matches on id, and a read maps every column back into a bean. Each write runs in its own
 * transaction, which is marked successful only after the adapter call returns, so an exception
 * rolls the write back. A read acquires a pooled query, walks the cursor, and releases both in a
 * finally block.
 */
package com.bradavan.lib_common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.bradavan.lib_common.bean.DiyModeBean;

import java.util.ArrayList;
import java.util.List;

public class DiyModeDao_Impl implements DiyModeDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every saveMode call, binding nine values in the
   * column order of its INSERT statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDiyModeBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDiyModeBean;

  public DiyModeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiyModeBean = new EntityInsertionAdapter<DiyModeBean>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes saving a bean whose id already exists overwrite that row instead
        // of failing. The id is bound exactly as given, so an id of 0 is stored as 0 and not
        // replaced by a generated key.
        return "INSERT OR REPLACE INTO `DiyModeBean`(`id`,`mode_name`,`mode_total_duration`,`mode_duratrion1_frequency`,`mode_duratrion2_frequency`,`mode_duratrion3_frequency`,`mode_duratrion4_frequency`,`mode_duratrion5_frequency`,`mode_duratrion6_frequency`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiyModeBean value) {
        stmt.bindLong(1, value.getId());
        // The name is the only column given a null check; the numeric getters are bound as longs
        // directly.
        if (value.getMode_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMode_name());
        }
        stmt.bindLong(3, value.getMode_total_duration());
        stmt.bindLong(4, value.getMode_duratrion1_frequency());
        stmt.bindLong(5, value.getMode_duratrion2_frequency());
        stmt.bindLong(6, value.getMode_duratrion3_frequency());
        stmt.bindLong(7, value.getMode_duratrion4_frequency());
        stmt.bindLong(8, value.getMode_duratrion5_frequency());
        stmt.bindLong(9, value.getMode_duratrion6_frequency());
      }
    };
    this.__deletionAdapterOfDiyModeBean = new EntityDeletionOrUpdateAdapter<DiyModeBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DiyModeBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiyModeBean value) {
        // Only the id is bound, so deletion ignores every other field of the bean passed in.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void saveMode(final DiyModeBean bean) {
    // setTransactionSuccessful comes after the write and endTransaction runs in finally; if insert
    // throws, the transaction ends unmarked and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDiyModeBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDiyMode(final DiyModeBean bean) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDiyModeBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DiyModeBean> getDiyMode() {
    final String _sql = "SELECT * FROM diymodebean";
    // Takes zero bind arguments because the SQL has no placeholders; the statement comes from a
    // shared pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once before the loop, so a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfModeName = _cursor.getColumnIndexOrThrow("mode_name");
      final int _cursorIndexOfModeTotalDuration = _cursor.getColumnIndexOrThrow("mode_total_duration");
      final int _cursorIndexOfModeDuratrion1Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion1_frequency");
      final int _cursorIndexOfModeDuratrion2Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion2_frequency");
      final int _cursorIndexOfModeDuratrion3Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion3_frequency");
      final int _cursorIndexOfModeDuratrion4Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion4_frequency");
      final int _cursorIndexOfModeDuratrion5Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion5_frequency");
      final int _cursorIndexOfModeDuratrion6Frequency = _cursor.getColumnIndexOrThrow("mode_duratrion6_frequency");
      // The list is sized from the row count, so it does not grow while filling; an empty table
      // gives an empty list, never null.
      final List<DiyModeBean> _result = new ArrayList<DiyModeBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DiyModeBean _item;
        _item = new DiyModeBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMode_name;
        _tmpMode_name = _cursor.getString(_cursorIndexOfModeName);
        _item.setMode_name(_tmpMode_name);
        final int _tmpMode_total_duration;
        _tmpMode_total_duration = _cursor.getInt(_cursorIndexOfModeTotalDuration);
        _item.setMode_total_duration(_tmpMode_total_duration);
        final int _tmpMode_duratrion1_frequency;
        _tmpMode_duratrion1_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion1Frequency);
        _item.setMode_duratrion1_frequency(_tmpMode_duratrion1_frequency);
        final int _tmpMode_duratrion2_frequency;
        _tmpMode_duratrion2_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion2Frequency);
        _item.setMode_duratrion2_frequency(_tmpMode_duratrion2_frequency);
        final int _tmpMode_duratrion3_frequency;
        _tmpMode_duratrion3_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion3Frequency);
        _item.setMode_duratrion3_frequency(_tmpMode_duratrion3_frequency);
        final int _tmpMode_duratrion4_frequency;
        _tmpMode_duratrion4_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion4Frequency);
        _item.setMode_duratrion4_frequency(_tmpMode_duratrion4_frequency);
        final int _tmpMode_duratrion5_frequency;
        _tmpMode_duratrion5_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion5Frequency);
        _item.setMode_duratrion5_frequency(_tmpMode_duratrion5_frequency);
        final int _tmpMode_duratrion6_frequency;
        _tmpMode_duratrion6_frequency = _cursor.getInt(_cursorIndexOfModeDuratrion6Frequency);
        _item.setMode_duratrion6_frequency(_tmpMode_duratrion6_frequency);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are released even when a column lookup or a setter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
