/*
 * Implements BookmarkDao on a RoomDatabase for the DataDictionary table. The constructor builds an
 * insertion adapter and a deletion adapter, each holding its SQL and binding an entity's fields to
 * the statement. insertAll and delete run these adapters inside a transaction. getAll queries the
 * table and maps each cursor row to a new DataDictionary.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataDictionaryDaoImpl implements BookmarkDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<DataDictionary> __insertionAdapterOfDataDictionary;
  private final EntityDeletionOrUpdateAdapter<DataDictionary> __deletionAdapterOfDataDictionary;
  public DataDictionaryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataDictionary = new EntityInsertionAdapter<DataDictionary>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE applies the DAO's REPLACE conflict rule: a row whose id already exists
        // overwrites the stored one.
        return "INSERT OR REPLACE INTO `DataDictionary` (`DataDictionaryId`,`Title`,`Description`,`Creator`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataDictionary value) {
        // Placeholders are numbered from 1 in the column order of the INSERT; null strings have to
        // go through bindNull.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        if (value.creator == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.creator);
        }
      }
    };
    this.__deletionAdapterOfDataDictionary = new EntityDeletionOrUpdateAdapter<DataDictionary>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the primary key only; the other fields are never read.
        return "DELETE FROM `DataDictionary` WHERE `DataDictionaryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataDictionary value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertAll(final DataDictionary... dataDictionaries) {
    __db.assertNotSuspendingTransaction();
    // Either every row is written or none is. setTransactionSuccessful marks the commit; if insert
    // throws, that call is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataDictionary.insert(dataDictionaries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DataDictionary... dataDictionaries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id is not in the table deletes nothing.
      __deletionAdapterOfDataDictionary.handleMultiple(dataDictionaries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DataDictionary> getAll() {
    final String _sql = "SELECT * FROM DataDictionary";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name; a missing column throws before any row is
      // read.
      final int _cursorIndexOfDataDictionaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "DataDictionaryId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final List<DataDictionary> _result = new ArrayList<DataDictionary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataDictionary _item;
        _item = new DataDictionary();
        _item.id = _cursor.getInt(_cursorIndexOfDataDictionaryId);
        // getString returns null for a NULL column, matching the bindNull used on insert.
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to Room's pool even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
