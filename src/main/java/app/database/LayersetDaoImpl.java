/*
 * Stores and reads DataDictionary2 rows in the Layerset table through Room. Each write method
 * opens its own transaction, marks it successful only after the statement has run, and ends it in
 * a finally block, so an exception rolls the work back. The insertion adapter and the shared clear
 * statement are built once in the constructor and reused by insert and deleteAll. getAll reads
 * every row, ordered by Title, back into new objects. The field-to-column mapping in the insert
 * binding and in getAll must stay the same in both places.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LayersetDaoImpl implements DataDictionaryDao {
  // Database that every adapter and query in this class runs against; it is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<DataDictionary2> __insertionAdapterOfLayerset;
  private final SharedSQLiteStatement __preparedStmtOfClearTable;
  public LayersetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLayerset = new EntityInsertionAdapter<DataDictionary2>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row whose LayersetId already exists is replaced rather than
        // rejected. The five slots map in order to id, name, path, kind and parentId in bind
        // below.
        return "INSERT OR REPLACE INTO `Layerset` (`LayersetId`,`Title`,`Description`,`Version`,`ContentsFlags`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataDictionary2 value) {
        stmt.bindLong(1, value.id);
        // A null name binds SQL NULL in the Title slot rather than passing null to bindString;
        // path follows the same rule for Description.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        stmt.bindLong(4, value.kind);
        // parentId is compared with null, so it is a boxed type; null is stored as NULL in
        // ContentsFlags, and getAll reverses this with its isNull check.
        if (value.parentId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.parentId);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<DataDictionary2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Layerset` WHERE `LayersetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataDictionary2 value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM layerset";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DataDictionary2... layerset) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity in the varargs array is written in this one transaction, so on an exception
      // none of them are kept; an empty array writes nothing and still commits.
      __insertionAdapterOfLayerset.insert(layerset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row. SQLite matches table names case-insensitively, so layerset here is the
      // same table as Layerset in the insert.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<DataDictionary2> getAll() {
    final String _sql = "SELECT * FROM layerset ORDER BY Title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; both the cursor and the pooled RoomSQLiteQuery
    // are released in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong slot.
      final int _cursorIndexOfLayersetId = CursorUtil.getColumnIndexOrThrow(_cursor, "LayersetId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfContentsFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "ContentsFlags");
      // The capacity comes from the row count; an empty table yields an empty list, never null.
      final List<DataDictionary2> _result = new ArrayList<DataDictionary2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataDictionary2 _item;
        _item = new DataDictionary2();
        _item.id = _cursor.getInt(_cursorIndexOfLayersetId);
        _item.name = _cursor.getString(_cursorIndexOfTitle);
        _item.path = _cursor.getString(_cursorIndexOfDescription);
        _item.kind = _cursor.getInt(_cursorIndexOfVersion);
        // A NULL ContentsFlags maps back to a null parentId, which matches how insert writes it.
        if (_cursor.isNull(_cursorIndexOfContentsFlags)) {
          _item.parentId = null;
        } else {
          _item.parentId = _cursor.getInt(_cursorIndexOfContentsFlags);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
