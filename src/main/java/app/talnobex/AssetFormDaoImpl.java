/*
 * Implements AssetFormDao on a RoomDatabase. The constructor builds three statement adapters that
 * bind every AssetForm field to positional parameters for insert, update and delete. Four query
 * methods read rows back through a Cursor into new AssetForm objects. Each read acquires a
 * RoomSQLiteQuery, binds its arguments, runs it through DBUtil.query, and then closes the cursor
 * and releases the statement in a finally block. Each write runs in its own transaction, which is
 * marked successful only if the adapter call returns without throwing. Dates pass through
 * DateConverter in both directions, and IsDirty is stored as 1 or 0.
 */
package app.talnobex;

import android.database.Cursor;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AssetFormDaoImpl implements AssetFormDao {
  // Database that every query and transaction in this class runs against.
  private final androidx.room.RoomDatabase __db;

  // Insert adapter; it binds each entity through its bind() override against the statement from
  // createQuery().
  private final androidx.room.EntityInsertionAdapter<AssetForm> __insertionAdapterOfAssetForm;

  // Delete adapter keyed only by LocalId.
  private final androidx.room.EntityDeletionOrUpdateAdapter<AssetForm> __deletionAdapterOfAssetForm;

  // Update adapter that rewrites every column of the row matched by LocalId.
  private final androidx.room.EntityDeletionOrUpdateAdapter<AssetForm> __updateAdapterOfAssetForm;

  // Only creates the adapters; no SQL runs here.
  public AssetFormDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssetForm = new androidx.room.EntityInsertionAdapter<AssetForm>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, so SQLite assigns a fresh LocalId. Any
        // other value is inserted as given, and under OR ABORT a LocalId that already exists
        // aborts the statement: a localId of 0 gets a new key, while 5 fails if row 5 exists. The
        // column order here must match the indices used in bind().
        return "INSERT OR ABORT INTO `AssetForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, AssetForm value) {
        // Index 1 is the nullif() placeholder. localId and formInfoId are primitives, so they are
        // never bound as NULL.
        stmt.bindLong(1, value.localId);		stmt.bindLong(2, value.formInfoId);
        // A null rowId is bound as NULL rather than 0, so the row only shows up in getDirty() if
        // IsDirty is 1.
        if (value.rowId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.rowId);
        }		stmt.bindLong(4, value.mapObjectId);
        if (value.formName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.formName);
        }
        if (value.syncVersion == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.syncVersion);
        }
        if (value.lastUser == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastUser);
        }
        final String _tmp;
        // DateConverter supplies the stored string; a null result is bound as NULL.
        _tmp = DateConverter.toDatabaseString(value.lastUpdate);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        if (value.creator == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.creator);
        }
        final String _tmp_1;
        _tmp_1 = DateConverter.toDatabaseString(value.createdOn);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.operation == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.operation);
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0, matching getDirty()'s IsDirty=1 test and the non-zero
        // check in the reads.
        _tmp_2 = value.isDirty ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // Same null handling as rowId: a missing server id stays NULL, not 0.
        if (value.serverMapObjectId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.serverMapObjectId);
        }
        if (value.fileLocation == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.fileLocation);
        }
        if (value.fileName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fileName);
        }
        if (value.syncError == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.syncError);
        }
      }
    };
    // Deletes by LocalId alone and ignores the other fields of the object passed in. A LocalId
    // with no row deletes nothing.
    this.__deletionAdapterOfAssetForm = new androidx.room.EntityDeletionOrUpdateAdapter<AssetForm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AssetForm` WHERE `LocalId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, AssetForm value) {
        stmt.bindLong(1, value.localId);
      }
    };
    // Every column is overwritten, so fields left null on the object replace stored values with
    // NULL. Load the row, change it, then update.
    this.__updateAdapterOfAssetForm = new androidx.room.EntityDeletionOrUpdateAdapter<AssetForm>(__db) {
      @Override
      public String createQuery() {
        // Sixteen SET parameters come first and the WHERE parameter is index 17, so changing the
        // column list also means shifting the index bound at the end of bind().
        return "UPDATE OR ABORT `AssetForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ? WHERE `LocalId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, AssetForm value) {
        // Indices 1 to 16 repeat the insert binding without nullif, so a localId of 0 here targets
        // only a row whose LocalId is literally 0.
        stmt.bindLong(1, value.localId);		stmt.bindLong(2, value.formInfoId);
        if (value.rowId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.rowId);
        }		stmt.bindLong(4, value.mapObjectId);
        if (value.formName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.formName);
        }
        if (value.syncVersion == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.syncVersion);
        }
        if (value.lastUser == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastUser);
        }
        final String _tmp;
        _tmp = DateConverter.toDatabaseString(value.lastUpdate);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        if (value.creator == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.creator);
        }
        final String _tmp_1;
        _tmp_1 = DateConverter.toDatabaseString(value.createdOn);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.operation == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.operation);
        }
        final int _tmp_2;
        _tmp_2 = value.isDirty ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        if (value.serverMapObjectId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.serverMapObjectId);
        }
        if (value.fileLocation == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.fileLocation);
        }
        if (value.fileName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fileName);
        }
        if (value.syncError == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.syncError);
        }
        // The WHERE key is the same localId that was set at index 1, so an update never moves a
        // row to another LocalId.
        stmt.bindLong(17, value.localId);
      }
    };
  }

  // Returns every row whose local MapObjectId (not ServerMapObjectId) equals the argument, each as
  // a new AssetForm. The list is empty, not null, when nothing matches, and row order is whatever
  // SQLite returns because the query has no ORDER BY.
  @Override
  public List<AssetForm> getByMapObjectId(int mapObjectId) {
    final String _sql = "SELECT * FROM assetform WHERE MapObjectId = ?";
    // The second argument is the parameter count. The statement comes from a shared pool and must
    // be released, which the finally block does.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mapObjectId);
    // Fails fast if called inside a suspending transaction, where this blocking query is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    // false and null mean no copy of the cursor and no cancellation signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result.
      final int _cursorIndexOfLocalId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      // Sized to the row count up front; the loop adds one object per row.
      final List<AssetForm> _result = new ArrayList<AssetForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AssetForm _item;
        _item = new AssetForm();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // RowId is nullable, so isNull is checked first; getInt would read NULL as 0 and make the
        // row look like RowId 0.
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        _item.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
        // Text columns are copied as read, so a NULL column leaves the field null.
        _item.formName = _cursor.getString(_cursorIndexOfFormName);
        _item.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
        _item.lastUser = _cursor.getString(_cursorIndexOfLastUser);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        // Reverses the write-side conversion from the stored string back to a DateTime.
        _item.lastUpdate = DateConverter.fromDatabaseString(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.fromDatabaseString(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        // Any non-zero value reads as true, so the 1 written by the adapters round-trips.
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on normal return and on exceptions, closing the cursor and then returning the
      // statement to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Matches FormInfoId, LocalId and MapObjectId together, so the row is missed if any one of them
  // differs. LocalId is the primary key, so at most one row can match.
  @Override
  public AssetForm findByLocalAndMapObject(int formInfoId, int localId, int mapObjectId) {
    final String _sql = "SELECT * FROM assetform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formInfoId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, localId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, mapObjectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final AssetForm _result;
      // Only the first row is read; an empty cursor gives null, so callers must null-check.
      if(_cursor.moveToFirst()) {
        _result = new AssetForm();
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        _result.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
        _result.formName = _cursor.getString(_cursorIndexOfFormName);
        _result.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
        _result.lastUser = _cursor.getString(_cursorIndexOfLastUser);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastUpdate = DateConverter.fromDatabaseString(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.fromDatabaseString(_tmp_1);
        _result.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _result.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _result.serverMapObjectId = null;
        } else {
          _result.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches FormInfoId, RowId and ServerMapObjectId. Nothing in the entity makes this triple
  // unique, so with several matches only the first row SQLite returns is mapped, and null comes
  // back when none match. A row whose RowId or ServerMapObjectId is NULL can never match.
  @Override
  public AssetForm findByServerKey(int formInfoId, int serverRowId, int serverMapObjectId) {
    final String _sql = "SELECT * FROM assetform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formInfoId);
    _argIndex = 2;
    // serverRowId is compared with the RowId column.
    _statement.bindLong(_argIndex, serverRowId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, serverMapObjectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final AssetForm _result;
      if(_cursor.moveToFirst()) {
        _result = new AssetForm();
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        _result.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
        _result.formName = _cursor.getString(_cursorIndexOfFormName);
        _result.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
        _result.lastUser = _cursor.getString(_cursorIndexOfLastUser);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastUpdate = DateConverter.fromDatabaseString(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.fromDatabaseString(_tmp_1);
        _result.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _result.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _result.serverMapObjectId = null;
        } else {
          _result.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with IsDirty 1, plus rows whose RowId is 0 whatever their flag. For example,
  // (IsDirty 0, RowId 0) is returned, (IsDirty 1, RowId null) is returned, and (IsDirty 0, RowId
  // null) is not.
  @Override
  public List<AssetForm> getDirty() {
    final String _sql = "SELECT * FROM assetform WHERE (IsDirty=1 OR RowId = 0)";
    // The query takes no parameters, so the acquire count is 0.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final List<AssetForm> _result = new ArrayList<AssetForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AssetForm _item;
        _item = new AssetForm();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        _item.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
        _item.formName = _cursor.getString(_cursorIndexOfFormName);
        _item.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
        _item.lastUser = _cursor.getString(_cursorIndexOfLastUser);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _item.lastUpdate = DateConverter.fromDatabaseString(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.fromDatabaseString(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All forms go in under one transaction, so if any insert aborts, for example on a duplicate
  // LocalId, the rows already written are rolled back. An empty array commits an empty
  // transaction. The method returns nothing, so a caller that needs a newly assigned LocalId must
  // read the row back.
  @Override
  public void insertAll(AssetForm... forms) {
    __db.assertNotSuspendingTransaction();
    // endTransaction() in finally commits only if setTransactionSuccessful() was reached; an
    // exception from the adapter skips it and the transaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetForm.insert(forms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row matching form.localId. If no row has that LocalId nothing changes and no error
  // is raised; a constraint failure throws under OR ABORT and rolls back.
  @Override
  public void update(AssetForm form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAssetForm.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose LocalId equals form.localId, in its own transaction; no other field of
  // form is read.
  @Override
  public void delete(AssetForm form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetForm.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
