/*
 * Stores and reads PictureFormRow records in the PointForm table of a Room database, mapping each
 * of the row's 17 fields to a column and back. Writes go through three entity adapters and one
 * shared delete statement, all built in the constructor, and each write method runs inside its own
 * transaction. Inserts and full-row updates rely on the adapters; deletes match on LocalId, or on
 * project membership for the bulk delete. Reads bind their ids into a pooled query and look up
 * column indexes once. Each cursor row is then copied into a new PictureFormRow, giving a list or,
 * for the find methods, the first row or null. Several queries join the point table on MapObjectId
 * = LocalPointId to filter by project or by point id.
 */
package app.talnobex;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.converters.DateConverter;

/**
 * Holds the database plus the reusable write adapters and the shared statement. Every method runs
 * on the caller's thread and blocks until SQLite has finished.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PointFormDaoImpl implements PointFormDao {
  // Database that every query, transaction and adapter in this class runs against; the same
  // instance is handed to each adapter so their statements are prepared on it.
  private final RoomDatabase __db;

  // Insert adapter: its SQL is prepared once and rebound for each row passed to insert.
  private final EntityInsertionAdapter<PictureFormRow> __insertionAdapterOfPictureFormRow;

  // Delete adapter keyed only on LocalId; every other field of the row passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<PictureFormRow> __deletionAdapterOfPictureFormRow;

  // Update adapter that rewrites all 17 columns of the row whose LocalId equals the entity's
  // localId.
  private final EntityDeletionOrUpdateAdapter<PictureFormRow> __updateAdapterOfPictureFormRow;

  // Shared statement for deleteByProjectId, lent out through acquire and returned through release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  // Builds the write adapters and the shared delete up front; SharedSQLiteStatement prepares its
  // SQL on the first acquire, not here.
  public PointFormDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Holds no state besides the database, so one adapter serves every call to insert.
    this.__insertionAdapterOfPictureFormRow = new EntityInsertionAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a localId of 0 as NULL instead of 0, so a fresh row does not claim
        // key 0. OR ABORT makes any constraint clash throw and undo that statement.
        return "INSERT OR ABORT INTO `PointForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`,`PointId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PictureFormRow value) {
        // Primitive int fields are bound with no null check; the boxed and String fields below
        // bind SQL NULL when they are null.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.formInfoId);
        // rowId is boxed, so a missing value is stored as NULL rather than 0, which matters to the
        // RowId = 0 test in getDirtyByProjectId.
        if (value.rowId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.rowId);
        }
        stmt.bindLong(4, value.mapObjectId);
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
        // Dates are stored as text through DateConverter; whatever string it returns is bound, and
        // a null result becomes SQL NULL.
        final String _tmp = DateConverter.dateToString(value.lastUpdate);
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
        final String _tmp_1 = DateConverter.dateToString(value.createdOn);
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
        // The boolean is stored as 1 or 0, which is the value the IsDirty=1 filter in
        // getDirtyByProjectId looks for.
        final int _tmp_2 = value.isDirty ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // A null serverMapObjectId is kept as NULL rather than 0, so no int argument ever matches
        // it in a later lookup.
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
        // pointId is bound last; its index must stay 17 to line up with the column list.
        stmt.bindLong(17, value.pointId);
      }
    };
    // Removes rows by their stored LocalId. A localId with no stored row deletes nothing and
    // raises no error.
    this.__deletionAdapterOfPictureFormRow = new EntityDeletionOrUpdateAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // Only LocalId identifies the row, so a row holding identical data under another LocalId
        // is left alone.
        return "DELETE FROM `PointForm` WHERE `LocalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PictureFormRow value) {
        stmt.bindLong(1, value.localId);
      }
    };
    // Full-row update: the object must already carry the LocalId of a stored row, or nothing is
    // written.
    this.__updateAdapterOfPictureFormRow = new EntityDeletionOrUpdateAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // Every column, LocalId included, is rewritten, and the 18th placeholder picks the target
        // row by LocalId. OR ABORT turns a constraint clash into an exception instead of a partial
        // write.
        return "UPDATE OR ABORT `PointForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ?,`PointId` = ? WHERE `LocalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PictureFormRow value) {
        // Slots 1 to 17 mirror the insert binding exactly; only the extra WHERE slot differs.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.formInfoId);
        if (value.rowId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.rowId);
        }
        stmt.bindLong(4, value.mapObjectId);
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
        final String _tmp = DateConverter.dateToString(value.lastUpdate);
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
        final String _tmp_1 = DateConverter.dateToString(value.createdOn);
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
        final int _tmp_2 = value.isDirty ? 1 : 0;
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
        stmt.bindLong(17, value.pointId);
        // The WHERE slot takes the same localId as slot 1, so LocalId itself never changes through
        // update.
        stmt.bindLong(18, value.localId);
      }
    };
    // Shared across calls instead of building the DELETE anew each time deleteByProjectId runs.
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every PointForm row whose MapObjectId belongs to a point of the project; table
        // names are case-insensitive in SQLite, so pointform is the same table as PointForm.
        // Example: forms sit on map objects 5 and 8, point 5 has ProjectId 2 and point 8 has
        // ProjectId 3. With projectId 2 the subquery yields {5}, so every form with MapObjectId 5
        // goes and the forms on 8 stay.
        final String _query = "DELETE FROM pointform WHERE MapObjectId IN (SELECT MapObjectId FROM pointform a INNER JOIN point b on (a.MapObjectId = b.LocalPointId) WHERE b.ProjectId = ?)";
        return _query;
      }
    };
  }

  @Override
  public void deleteByProjectId(int projectId) {
    // Room check that stops this blocking call from running inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Borrows the shared prepared statement; the finally block must release it so the next call
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    // The transaction starts after binding. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits after endTransaction, so the statement is handed back even when the delete
      // fails.
      __preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  // Lists every form attached to a point of the given project; an unknown project yields an empty
  // list.
  @Override
  public List<PictureFormRow> getByProjectId(int projectId) {
    // The LEFT JOIN would keep forms that have no point, but the WHERE on point.ProjectId drops
    // them again because their ProjectId is NULL. Only forms linked to a point of that project
    // come back.
    final String _sql = "SELECT pointform.* FROM pointform LEFT JOIN point ON pointform.MapObjectId = point.LocalPointId WHERE point.ProjectId = ?";
    // Takes a pooled query object with one bind slot. The finally block returns it to the pool, so
    // it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means there is no
    // cancellation signal. The cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. A missing column throws
      // IllegalArgumentException rather than reading the wrong data.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      // Sized from the row count; an empty result gives an empty list, never null.
      final List<PictureFormRow> _result = new ArrayList<PictureFormRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PictureFormRow _item;
        _item = new PictureFormRow();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // getInt gives no way to tell NULL from a number, so the nullable column is checked first
        // and left null in the boxed field.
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
        // The stored text goes back through DateConverter; a NULL column reaches it as a null
        // string.
        _item.lastUpdate = DateConverter.stringToDate(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.stringToDate(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        // Any nonzero value reads as true, matching the 1 or 0 that the adapters write.
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _item.pointId = _cursor.getInt(_cursorIndexOfPointId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws, so neither the cursor nor the pooled query is
      // left open.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists all forms on one map object, in whatever order SQLite returns them.
  @Override
  public List<PictureFormRow> getByMapObjectId(int mapObjectId) {
    // Single-table match with no join, so it also returns forms whose map object has no point row.
    final String _sql = "SELECT * FROM pointform WHERE MapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mapObjectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      // Same row mapping as getByProjectId; both loops must change together when a column is added
      // or renamed.
      final List<PictureFormRow> _result = new ArrayList<PictureFormRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PictureFormRow _item;
        _item = new PictureFormRow();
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
        _item.lastUpdate = DateConverter.stringToDate(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.stringToDate(_tmp_1);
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
        _item.pointId = _cursor.getInt(_cursorIndexOfPointId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one form by its form info id, local id and map object id, or returns null.
  @Override
  public PictureFormRow findByFormInfoIdLocalIdMapObjectId(int formInfoId, int localId,
      int mapObjectId) {
    // All three conditions must hold. If several rows match, only the first one SQLite returns is
    // used, and no ORDER BY decides which one that is.
    final String _sql = "SELECT * FROM pointform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formInfoId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, localId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, mapObjectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final PictureFormRow _result;
      // moveToFirst is false on an empty result, which makes the method return null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new PictureFormRow();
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
        _result.lastUpdate = DateConverter.stringToDate(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.stringToDate(_tmp_1);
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
        _result.pointId = _cursor.getInt(_cursorIndexOfPointId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one form by form info id, row id and server-side map object id, or returns null.
  @Override
  public PictureFormRow findByFormInfoIdRowIdServerMapObjectId(int formInfoId, int rowId,
      int serverMapObjectId) {
    // An argument bound with bindLong never equals a NULL RowId or ServerMapObjectId, so rows with
    // either one unset cannot be found here.
    final String _sql = "SELECT * FROM pointform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formInfoId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, serverMapObjectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final PictureFormRow _result;
      // Returns null when nothing matches, so callers must check before using the row.
      if(_cursor.moveToFirst()) {
        _result = new PictureFormRow();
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
        _result.lastUpdate = DateConverter.stringToDate(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.stringToDate(_tmp_1);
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
        _result.pointId = _cursor.getInt(_cursorIndexOfPointId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks a form up by an id that may be either its server map object id or its point's id,
  // narrowed by row id and form info id.
  @Override
  public PictureFormRow findByServerIdOrPointIdRowIdFormInfoId(int serverIdOrPointId, int rowId,
      int formInfoId) {
    // Example: serverIdOrPointId 57, rowId 4, formInfoId 9 finds a form whose ServerMapObjectId is
    // 57, or one whose point has PointId 57. With no linked point, point.PointId is NULL and only
    // the ServerMapObjectId test can match. The result carries two columns named PointId, one from
    // pointform.* and one from point.
    final String _sql = "SELECT pointform.*, point.PointId FROM pointform LEFT JOIN point ON pointform.MapObjectId = point.LocalPointId WHERE (pointform.ServerMapObjectId = ? OR point.PointId = ?) AND pointform.RowId = ? AND pointform.FormInfoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The same id is matched against both the server map object id and the point id.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverIdOrPointId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, serverIdOrPointId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, rowId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, formInfoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      // Looked up by the same name as the index above, so both variables hold the same column
      // index.
      final int _cursorIndexOfPointId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final PictureFormRow _result;
      if(_cursor.moveToFirst()) {
        _result = new PictureFormRow();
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
        _result.lastUpdate = DateConverter.stringToDate(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.stringToDate(_tmp_1);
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
        _result.pointId = _cursor.getInt(_cursorIndexOfPointId);
        // Reads the same column index as the line above, so pointId ends up holding that column's
        // value.
        _result.pointId = _cursor.getInt(_cursorIndexOfPointId_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the forms in a project that are flagged dirty or still have RowId 0, and only those
  // whose point already has a positive PointId.
  @Override
  public List<PictureFormRow> getDirtyByProjectId(int projectId) {
    // Example, in project 3: a clean form with RowId 0 on a point with PointId 12 is returned, but
    // the same form on a point with PointId 0 is not. A form with NULL RowId and IsDirty 0 is
    // skipped, because NULL = 0 is not true.
    final String _sql = "SELECT pointform.*, point.PointId FROM pointform LEFT JOIN point ON pointform.MapObjectId = point.LocalPointId WHERE (pointform.IsDirty=1 OR pointform.RowId = 0) AND point.pointId IS NOT NULL AND point.pointId > 0 AND point.ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
      final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfPointId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      // Same row mapping as getByProjectId plus a second PointId read at the end; an empty list
      // means no row met the filter.
      final List<PictureFormRow> _result = new ArrayList<PictureFormRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PictureFormRow _item;
        _item = new PictureFormRow();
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
        _item.lastUpdate = DateConverter.stringToDate(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.stringToDate(_tmp_1);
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
        _item.pointId = _cursor.getInt(_cursorIndexOfPointId);
        // As in findByServerIdOrPointIdRowIdFormInfoId, this repeats the read from the same column
        // index.
        _item.pointId = _cursor.getInt(_cursorIndexOfPointId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Removes one form inside its own transaction; if the caller already holds one, it nests and the
  // outer transaction decides the final commit.
  @Override
  public void delete(PictureFormRow pointForm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the row's localId and runs the DELETE. The affected-row count is discarded,
      // so deleting a row that is not stored is silent.
      __deletionAdapterOfPictureFormRow.handle(pointForm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites a stored form with the object's current field values.
  @Override
  public void update(PictureFormRow pointForm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure under UPDATE OR ABORT throws out of handle, which skips
      // setTransactionSuccessful so that endTransaction rolls back.
      __updateAdapterOfPictureFormRow.handle(pointForm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes every row in one transaction: if any row breaks a constraint, the whole batch is rolled
  // back, not just that row. An empty array commits an empty transaction.
  @Override
  public void insert(PictureFormRow... pointForms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Keys assigned by the database are neither returned nor written back, so an object inserted
      // with localId 0 still holds 0 afterwards and must be read again to learn its LocalId.
      __insertionAdapterOfPictureFormRow.insert(pointForms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
