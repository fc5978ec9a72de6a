/*
 * Stores NativeMessage rows through Room. Saving inserts or replaces one message, the two delete
 * methods remove one or many messages by id, and getAllMessage returns every message ordered by
 * time, newest first. Each write runs in its own transaction; the read uses a pooled query and a
 * cursor, both released in a finally block. isRead is stored as 1 or 0, and any non-zero value
 * reads back as true.
 */
package com.bradavan.lib_common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.bradavan.lib_common.bean.NativeMessage;

import java.util.ArrayList;
import java.util.List;

public class NativeMessageDao_Impl implements NativeMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNativeMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNativeMessage;

  public NativeMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNativeMessage = new EntityInsertionAdapter<NativeMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database can supply the key, while a
        // non-zero id replaces any row that already has that id.
        return "INSERT OR REPLACE INTO `NativeMessage`(`id`,`title`,`content`,`time`,`type`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NativeMessage value) {
        stmt.bindLong(1, value.getId());
        // Each text field binds NULL when its getter returns null, so a missing title, content,
        // time or type is stored as SQL NULL.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        final int _tmp;
        // The boolean is stored as an integer: 1 for read, 0 for unread.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfNativeMessage = new EntityDeletionOrUpdateAdapter<NativeMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NativeMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NativeMessage value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void saveMsg(final NativeMessage message) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNativeMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMsg(final NativeMessage nativeMessage) {
    __db.beginTransaction();
    try {
      // Deletes by id only; a message whose id is not in the table affects no rows.
      __deletionAdapterOfNativeMessage.handle(nativeMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMsg(final List<NativeMessage> nativeMessages) {
    __db.beginTransaction();
    try {
      // All the deletions share one transaction, so a failure partway through rolls back the
      // earlier deletions of the same batch.
      __deletionAdapterOfNativeMessage.handleMultiple(nativeMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NativeMessage> getAllMessage() {
    // time is bound as a string, so the newest-first order holds only when the stored time strings
    // sort chronologically, for example a fixed-width, year-first format.
    final String _sql = "SELECT * FROM nativemessage ORDER by time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("isRead");
      final List<NativeMessage> _result = new ArrayList<NativeMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NativeMessage _item;
        _item = new NativeMessage();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Any non-zero stored value counts as read, not only 1.
        _tmpRead = _tmp != 0;
        _item.setRead(_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so neither the cursor nor the pooled statement is
      // leaked.
      _cursor.close();
      _statement.release();
    }
  }
}
