/*
 * Reads and writes User rows in the user table. The constructor prepares one insertion adapter
 * whose bind fills the nine placeholders of an INSERT OR REPLACE. Because of that, saveUser
 * overwrites any row that has the same uid. getAllUser maps every row of SELECT * back into new
 * User objects. Both booleans travel as 0 or 1 integers in each direction.
 */
package com.bradavan.beautyinstrument.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.bradavan.lib_common.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the user table.
 */
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement from createQuery; bind must fill parameters in the same order as
   * that column list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // uid and token are NOT NULL columns, so saving a User with either one null makes the
        // insert throw a constraint error.
        return "INSERT OR REPLACE INTO `user`(`uid`,`token`,`userName`,`userHead`,`nickName`,`sex`,`birthday`,`isLogin`,`isThirdLogin`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Placeholder indexes start at 1 and follow the column order of createQuery; a null string
        // binds SQL NULL.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        if (value.getUserHead() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserHead());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickName());
        }
        if (value.getSex() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSex());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBirthday());
        }
        final int _tmp;
        // true is stored as 1 and false as 0; for example, a logged-in user who is not a
        // third-party login binds 1 and 0.
        _tmp = value.isLogin() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isThirdLogin() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
      }
    };
  }

  @Override
  public void saveUser(final User user) {
    // Without setTransactionSuccessful, endTransaction rolls the insert back, so an exception in
    // bind leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<User> getAllUser() {
    final String _sql = "SELECT * FROM user";
    // The query has no arguments to bind, so it is acquired with zero parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the loop does not depend on the column order
      // of SELECT *; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfUserHead = _cursor.getColumnIndexOrThrow("userHead");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("isLogin");
      final int _cursorIndexOfIsThirdLogin = _cursor.getColumnIndexOrThrow("isThirdLogin");
      // Sized to the row count; an empty table gives an empty list rather than null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setUserHead(_cursor.getString(_cursorIndexOfUserHead));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setSex(_cursor.getString(_cursorIndexOfSex));
        _item.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        // Any non-zero value reads back as true.
        _item.setLogin(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsThirdLogin);
        _item.setThirdLogin(_tmp_1 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally returns the query even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
