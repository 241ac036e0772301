/*
 * Maps GeoLineFormRecord objects to rows of the GeoLineForm table through Room and reads them
 * back. The constructor builds four reusable statements: an insert, a delete by LocalId, an update
 * keyed on LocalId and a project-scoped bulk delete. Each write method wraps one of them in its
 * own transaction. Each read method acquires a pooled query, binds its integer arguments, looks up
 * every column index by name and copies each row field by field into a new record, closing the
 * cursor and releasing the query in a finally block. Several reads join geoline on MapObjectId =
 * LocalGeoLineId to filter by ProjectId or GeoLineId.
 */
package app.talnobex;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.converters.DateConverter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the GeoLineForm table. Each write runs its statement between beginTransaction() and endTransaction(), and
 * calls setTransactionSuccessful() only after the statement returns. endTransaction() sits in a finally block, so it runs whether the
 * statement succeeds or throws.
 */
public final class GeoLineFormDaoImpl implements FormRecordDao {
  /**
   * Every statement in this class is compiled against this database and every transaction is
   * opened on it; the read methods query it directly through DBUtil.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole record. Its SQL lists the 17 columns in the same order that bind() fills slots
   * 1 to 17, so adding a column means changing both together.
   */
  private final EntityInsertionAdapter<GeoLineFormRecord> __insertionAdapterOfGeoLineFormRecord;

  /**
   * Removes one row chosen only by the record's localId; the other fields of the passed record
   * play no part.
   */
  private final EntityDeletionOrUpdateAdapter<GeoLineFormRecord> __deletionAdapterOfGeoLineFormRecord;

  /**
   * Rewrites all 17 columns of the row whose LocalId equals the record's localId.
   */
  private final EntityDeletionOrUpdateAdapter<GeoLineFormRecord> __updateAdapterOfGeoLineFormRecord;

  /**
   * Project-scoped bulk delete, taken with acquire and handed back with release around each
   * deleteByFormId call rather than compiled per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProject;

  /**
   * Only builds the statement holders. The SQL runs when a DAO method below uses one of them, not
   * at construction.
   */
  public GeoLineFormDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoLineFormRecord = new EntityInsertionAdapter<GeoLineFormRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception instead of
        // replacing or skipping the row. nullif(?, 0) turns a localId of 0 into NULL, so a record
        // still holding the int default 0 is not written with 0 as its key; any other value, e.g.
        // 42, is written as given.
        return "INSERT OR ABORT INTO `GeoLineForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`,`GeoLineId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final GeoLineFormRecord value) {
        // Slot 1 feeds the nullif in the query, so 0 here is the not-yet-keyed case.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.formInfoId);
        // rowId is a boxed Integer, so null is kept as SQL NULL rather than being written as 0.
        if (value.rowId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.rowId);
        }
        // mapObjectId and formInfoId are primitives, so they are always bound as numbers, never
        // NULL.
        stmt.bindLong(4, value.mapObjectId);
        // Each nullable String follows the same pattern: bind NULL for null, otherwise bind the
        // text unchanged.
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
        // Dates are stored as text produced by DateConverter; if the converter yields null, the
        // column gets NULL.
        final String _tmp = DateConverter.toText(value.lastUpdate);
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
        // createdOn goes through the same converter and the same NULL rule as lastUpdate.
        final String _tmp_1 = DateConverter.toText(value.createdOn);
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
        // The boolean is stored as 1 or 0, matching the != 0 test that the readers use to turn it
        // back.
        final int _tmp_2 = value.isDirty ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // serverMapObjectId stays NULL until set, which keeps it apart from a real id of 0 in the
        // queries that compare on it.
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
        // geoLineId is a primitive int, so it is always bound as a number.
        stmt.bindLong(17, value.geoLineId);
      }
    };
    // Binder for delete: only the key is bound.
    this.__deletionAdapterOfGeoLineFormRecord = new EntityDeletionOrUpdateAdapter<GeoLineFormRecord>(__db) {
      @Override
      public String createQuery() {
        // Matching is by LocalId alone; if no row has that key, the delete changes nothing and
        // raises no error.
        return "DELETE FROM `GeoLineForm` WHERE `LocalId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final GeoLineFormRecord value) {
        stmt.bindLong(1, value.localId);
      }
    };
    // Binder for update: the same 17 slots as the insert, plus the key again for the WHERE clause.
    this.__updateAdapterOfGeoLineFormRecord = new EntityDeletionOrUpdateAdapter<GeoLineFormRecord>(__db) {
      @Override
      public String createQuery() {
        // LocalId is both set and matched. The same value goes into both, so this update never
        // changes a row's key. OR ABORT fails the statement with an exception on a constraint
        // conflict.
        return "UPDATE OR ABORT `GeoLineForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ?,`GeoLineId` = ? WHERE `LocalId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final GeoLineFormRecord value) {
        // Slots 1 to 17 mirror the insert binder's order; slot 18 is the WHERE key.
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
        final String _tmp = DateConverter.toText(value.lastUpdate);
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
        final String _tmp_1 = DateConverter.toText(value.createdOn);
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
        stmt.bindLong(17, value.geoLineId);
        // This is the WHERE argument; a record whose localId matches no row updates nothing.
        stmt.bindLong(18, value.localId);
      }
    };
    this.__preparedStmtOfDeleteByProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery collects the MapObjectIds of geolineform rows whose geoline has the given
        // ProjectId, and then every geolineform row carrying one of those MapObjectIds is removed.
        // Example: for project 7, with form rows pointing at geolines whose LocalGeoLineId is 3
        // and 5, all form rows with MapObjectId 3 or 5 are deleted.
        final String _query = "DELETE FROM geolineform WHERE MapObjectId IN (SELECT MapObjectId FROM geolineform a INNER JOIN geoline b on (a.MapObjectId = b.LocalGeoLineId) WHERE b.ProjectId = ?)";
        return _query;
      }
    };
  }

  /**
   * Deletes one row keyed by formRecord.localId inside its own transaction. If the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the delete back.
   */
  @Override
  public void delete(final GeoLineFormRecord formRecord) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the record's localId into the prepared DELETE and executes it.
      __deletionAdapterOfGeoLineFormRecord.handle(formRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the form rows of every geoline in one project, with formId bound as the ProjectId.
   */
  @Override
  public void deleteByFormId(final int formId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the prepared statement, and it must go back through release before it can
    // be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProject.acquire();
    int _argIndex = 1;
    // Bound before the transaction opens; binding alone does not touch the table.
    _stmt.bindLong(_argIndex, formId);
    __db.beginTransaction();
    try {
      // The row count from the delete is discarded, so zero matches is not treated as an error.
      _stmt.executeUpdateDelete();
      // Reached only if the delete did not throw, so a failure leaves the transaction unmarked and
      // it is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction(), so the statement is returned whether the delete succeeded or failed.
      __preparedStmtOfDeleteByProject.release(_stmt);
    }
  }

  /**
   * Lists the form rows whose geoline belongs to the project passed as formId.
   */
  @Override
  public List<GeoLineFormRecord> getAllForForm(final int formId) {
    // Although written as a LEFT JOIN, the WHERE test on geoline.ProjectId drops form rows with no
    // matching geoline, because their ProjectId is NULL and NULL = ? is never true.
    final String _sql = "SELECT geolineform.* FROM geolineform LEFT JOIN geoline ON geolineform.MapObjectId = geoline.LocalGeoLineId WHERE geoline.ProjectId = ?";
    // Pooled query object sized for one argument; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread, without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // here, before any row is read.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      // Sized from the cursor's row count. With no matching rows the loop never runs and an empty
      // list, not null, is returned.
      final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoLineFormRecord _item = new GeoLineFormRecord();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // Checked with isNull so that a NULL RowId comes back as null instead of a number.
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
        // The text stored by the writers is turned back into a DateTime by the same converter
        // class.
        _item.lastUpdate = DateConverter.fromText(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.fromText(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        // Any nonzero value reads as dirty, not only the 1 that the writers store.
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        // geoLineId is read as a plain int, with no null check.
        _item.geoLineId = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, both on normal return and on an
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all form rows attached to one map object, matched on MapObjectId with no join.
   */
  @Override
  public List<GeoLineFormRecord> getAllForModel(final int modelId) {
    final String _sql = "SELECT * FROM geolineform WHERE MapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, modelId);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      // Gives an empty list when no row has this MapObjectId.
      final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoLineFormRecord _item = new GeoLineFormRecord();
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
        _item.lastUpdate = DateConverter.fromText(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.fromText(_tmp_1);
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
        _item.geoLineId = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row matching all three columns, or null when none does.
   */
  @Override
  public GeoLineFormRecord findByIds(final int id, final int formType,
      final int modelId) {
    // Argument order: id fills FormInfoId, formType fills LocalId and modelId fills MapObjectId.
    final String _sql = "SELECT * FROM geolineform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, formType);
    _argIndex = 3;
    _statement.bindLong(_argIndex, modelId);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      final GeoLineFormRecord _result;
      // moveToFirst reads only the first row, so any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new GeoLineFormRecord();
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
        _result.lastUpdate = DateConverter.fromText(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.fromText(_tmp_1);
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
        _result.geoLineId = _cursor.getInt(_cursorIndexOfId);
      } else {
        // No match gives null rather than an empty record, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a row by formId on FormInfoId, rowId on RowId and mapObjectId on ServerMapObjectId.
   */
  @Override
  public GeoLineFormRecord findByIdsOrDefault(final int formId, final int rowId,
      final int mapObjectId) {
    // Rows whose RowId or ServerMapObjectId is NULL never match, because comparing NULL with a
    // bound number is never true.
    final String _sql = "SELECT * FROM geolineform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      final GeoLineFormRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new GeoLineFormRecord();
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
        _result.lastUpdate = DateConverter.fromText(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.fromText(_tmp_1);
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
        _result.geoLineId = _cursor.getInt(_cursorIndexOfId);
      } else {
        // With no match the result is null; no default object is built here.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a form row whose line is identified either by its ServerMapObjectId or by the joined
   * geoline's GeoLineId, with matching RowId and FormInfoId.
   */
  @Override
  public GeoLineFormRecord findByIdsFirst(final int modelId, final int rowId, final int formId) {
    // Example: modelId 12 matches a form row whose ServerMapObjectId is 12, or one whose
    // MapObjectId points at a geoline with GeoLineId 12. There is no ORDER BY, so when several
    // rows match, which one comes first is not fixed.
    final String _sql = "SELECT geolineform.*, geoline.GeoLineId FROM geolineform LEFT JOIN geoline ON geolineform.MapObjectId = geoline.LocalGeoLineId WHERE (geolineform.ServerMapObjectId = ? OR geoline.GeoLineId = ?) AND geolineform.RowId = ? AND geolineform.FormInfoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // modelId is bound twice, once for each side of the OR.
    _statement.bindLong(_argIndex, modelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, modelId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, rowId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, formId);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      // The select list carries two columns named GeoLineId, one from geolineform.* and one from
      // geoline; both indexes here come from the same name lookup.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      final GeoLineFormRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new GeoLineFormRecord();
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
        _result.lastUpdate = DateConverter.fromText(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.fromText(_tmp_1);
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
        _result.geoLineId = _cursor.getInt(_cursorIndexOfId);
        // This second assignment overwrites the previous one, so geoLineId holds the value at
        // _cursorIndexOfId_1.
        _result.geoLineId = _cursor.getInt(_cursorIndexOfId_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the form rows of the project passed as infoId that are dirty or have RowId 0, and whose
   * geoline has a positive GeoLineId.
   */
  @Override
  public List<GeoLineFormRecord> getAllByInfo(final int infoId) {
    // The IS NOT NULL and > 0 tests drop form rows with no geoline, and lines whose GeoLineId is 0
    // or negative. Example: a clean row with RowId 5 is left out, while the same row with IsDirty
    // 1 is kept if its geoline has GeoLineId 9 and the matching ProjectId. A NULL RowId does not
    // count as 0.
    final String _sql = "SELECT geolineform.*, geoline.GeoLineId FROM geolineform LEFT JOIN geoline ON geolineform.MapObjectId = geoline.LocalGeoLineId WHERE (geolineform.IsDirty=1 OR geolineform.RowId = 0) AND geoline.geoLineId IS NOT NULL AND geoline.geoLineId > 0 AND geoline.ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, infoId);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
      // Gives an empty list when nothing qualifies.
      final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoLineFormRecord _item = new GeoLineFormRecord();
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
        _item.lastUpdate = DateConverter.fromText(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.fromText(_tmp_1);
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
        _item.geoLineId = _cursor.getInt(_cursorIndexOfId);
        // As in findByIdsFirst, the later read is the value kept.
        _item.geoLineId = _cursor.getInt(_cursorIndexOfId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overwrites the row keyed by record.localId with every field of record, in one transaction; on
   * an exception the change is rolled back.
   */
  @Override
  public void update(final GeoLineFormRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the affected row count, which is dropped here, so a record with no stored
      // row passes without error.
      __updateAdapterOfGeoLineFormRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on both paths; only a transaction marked successful is committed.
      __db.endTransaction();
    }
  }

  /**
   * Inserts every record in a single transaction. One failing insert, such as a key conflict under
   * OR ABORT, rolls back the records already inserted in this call.
   */
  @Override
  public void insertAll(final GeoLineFormRecord... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty array inserts nothing and still commits an empty transaction.
      __insertionAdapterOfGeoLineFormRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-record form of insertAll, with the same rollback on failure.
   */
  @Override
  public void insert(final GeoLineFormRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The generated row id is not returned to the caller, and record.localId is not updated
      // here.
      __insertionAdapterOfGeoLineFormRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
