/*
 * Maps rows of the PictureForm table, and its joins with the picture table, to and from
 * PictureFormRow objects through Room. The constructor builds three entity adapters and one shared
 * delete statement once, and the write methods reuse them. Each write wraps its work in a
 * transaction that commits only if no exception is thrown. The read methods build a pooled query,
 * bind int arguments, copy the cursor's columns field by field, and release the cursor and query
 * in a finally block. Nullable Integer and String fields map to SQL NULL both ways, dates pass
 * through DateConverter as text, and isDirty is stored as 1 or 0.
 */
package app.talnobex;

import android.database.Cursor;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the PictureForm table as PictureFormRow objects. Every write binds values by
 * position, so the order of the bind calls must match the column list in each SQL string.
 */
public final class PictureFormDaoImpl implements FormInfoDao2 {
  /**
   * Database handle used by every adapter and query; all transactions begin and end on it.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Builds and binds the INSERT for insertAll; it is created once in the constructor and reused on
   * every call.
   */
  private final androidx.room.EntityInsertionAdapter<PictureFormRow> __insertionAdapterOfFormInfo;

  /**
   * Deletes one row matched only by its localId; no other field of the passed row is read.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<PictureFormRow> __deletionAdapterOfFormInfo;

  /**
   * Rewrites every mapped column of the row whose LocalId equals the entity's localId.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<PictureFormRow> __updateAdapterOfFormInfo;

  /**
   * Lent out by acquire and taken back by release, so deleteById must hand it back on every path.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Only sets up the adapters and the shared statement; no SQL runs against the table until a DAO
   * method is called.
   */
  public PictureFormDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    // In each adapter, createQuery supplies the SQL text and bind fills the placeholders from one
    // entity at a time.
    this.__insertionAdapterOfFormInfo = new androidx.room.EntityInsertionAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, so a new row left with the default int 0
        // does not insert the literal key 0. OR ABORT makes a constraint conflict fail the
        // statement with an exception instead of replacing or skipping the row. The 17
        // placeholders match the 17 listed columns in order.
        return "INSERT OR ABORT INTO `PictureForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`,`PictureId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PictureFormRow entity) {
        // Positions 1 to 17 follow the column list of the INSERT. Because SQLite accepts any value
        // type in most columns, swapping two binds would store values in the wrong columns rather
        // than fail.
        statement.bindLong(1, entity.localId);
        statement.bindLong(2, entity.formInfoId);
        // rowId is an Integer, so a missing value is stored as NULL rather than 0; the read
        // methods map NULL back to null.
        if (entity.rowId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.rowId);
        }
        // mapObjectId is a primitive int and is always bound, so an unset field stores 0.
        statement.bindLong(4, entity.mapObjectId);
        if (entity.formName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.formName);
        }
        if (entity.syncVersion == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.syncVersion);
        }
        if (entity.lastUser == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastUser);
        }
        // The date is converted to text first and the null check is made on the converted string,
        // so any date for which the converter returns null is stored as NULL.
        final String _tmp = DateConverter.fromDateTime(entity.lastUpdate);
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        if (entity.creator == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.creator);
        }
        final String _tmp_1 = DateConverter.fromDateTime(entity.createdOn);
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        if (entity.operation == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.operation);
        }
        // The boolean is stored as 1 or 0; the readers treat any non-zero value as true.
        final int _tmp_2 = entity.isDirty ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (entity.serverMapObjectId == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.serverMapObjectId);
        }
        if (entity.fileLocation == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.fileLocation);
        }
        if (entity.fileName == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.fileName);
        }
        if (entity.syncError == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.syncError);
        }
        // pictureId is a primitive and always bound, so an unset field stores 0.
        // PictureFormRow.pointId has no column here and is not written.
        statement.bindLong(17, entity.pictureId);
      }
    };
    // Only the key column takes part, so a detached copy with the right localId is enough to
    // delete a row.
    this.__deletionAdapterOfFormInfo = new androidx.room.EntityDeletionOrUpdateAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // A localId with no stored row deletes nothing and raises no error.
        return "DELETE FROM `PictureForm` WHERE `LocalId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PictureFormRow entity) {
        statement.bindLong(1, entity.localId);
      }
    };
    // Shares the bind order of the insert adapter, plus one extra key position at the end.
    this.__updateAdapterOfFormInfo = new androidx.room.EntityDeletionOrUpdateAdapter<PictureFormRow>(__db) {
      @Override
      public String createQuery() {
        // The 18th placeholder is the WHERE key. LocalId is also SET from the same localId, so the
        // key does not change through this statement.
        return "UPDATE OR ABORT `PictureForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ?,`PictureId` = ? WHERE `LocalId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PictureFormRow entity) {
        // Binds 1 to 17 mirror the insert adapter and must stay in step with the SET list.
        statement.bindLong(1, entity.localId);
        statement.bindLong(2, entity.formInfoId);
        if (entity.rowId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.rowId);
        }
        statement.bindLong(4, entity.mapObjectId);
        if (entity.formName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.formName);
        }
        if (entity.syncVersion == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.syncVersion);
        }
        if (entity.lastUser == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastUser);
        }
        final String _tmp = DateConverter.fromDateTime(entity.lastUpdate);
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        if (entity.creator == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.creator);
        }
        final String _tmp_1 = DateConverter.fromDateTime(entity.createdOn);
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        if (entity.operation == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.operation);
        }
        final int _tmp_2 = entity.isDirty ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (entity.serverMapObjectId == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.serverMapObjectId);
        }
        if (entity.fileLocation == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.fileLocation);
        }
        if (entity.fileName == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.fileName);
        }
        if (entity.syncError == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.syncError);
        }
        statement.bindLong(17, entity.pictureId);
        // Position 18 feeds WHERE LocalId from the same localId as position 1, so the row updated
        // is the one the object was read from. A localId with no stored row updates nothing.
        statement.bindLong(18, entity.localId);
      }
    };
    // Compiles the project-wide DELETE lazily and reuses the compiled statement across calls.
    this.__preparedStmtOfDeleteById = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every pictureform row whose MapObjectId is among those linked to a picture with
        // the given ProjectId. For example, if pictures with LocalPictureId 5 and 9 have ProjectId
        // 3, binding 3 removes all forms with MapObjectId 5 or 9.
        final String _query = "DELETE FROM pictureform WHERE MapObjectId IN (SELECT MapObjectId FROM pictureform a INNER JOIN picture b on (a.MapObjectId = b.LocalPictureId) WHERE b.ProjectId = ?)";
        return _query;
      }
    };
  }

  /**
   * Inserts the given rows in argument order, all of them or none.
   */
  @Override
  public void insertAll(final PictureFormRow... forms) {
    // Room checks that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction. If any insert aborts on a conflict, the exception skips
    // setTransactionSuccessful and endTransaction rolls back the rows already inserted. An empty
    // array commits a transaction that writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormInfo.insert(forms);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always closes the transaction; when setTransactionSuccessful was
      // not reached, it rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose LocalId equals form.localId, inside its own transaction.
   */
  @Override
  public void delete(final PictureFormRow form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds localId and runs the DELETE; a missing row is not an error.
      __deletionAdapterOfFormInfo.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with every mapped field of form, keyed by form.localId; pointId has
   * no column and is not saved.
   */
  @Override
  public void update(final PictureFormRow form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflict from UPDATE OR ABORT throws out of handle, leaving the transaction unmarked so
      // that it rolls back.
      __updateAdapterOfFormInfo.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears forms linked to pictures of one project; the parameter is a project id, not a form id.
   */
  @Override
  public void deleteById(final int projectId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement can be the same compiled object on every call, so it must be bound anew
    // each time before it runs.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // projectId fills the single placeholder, the ProjectId filter inside the subquery.
    _stmt.bindLong(1, projectId);
    __db.beginTransaction();
    try {
      // Runs the DELETE inside the transaction, so a failure rolls back any rows already removed
      // by this statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction in the finally, so the shared statement is returned
      // even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Collects a project's forms that are marked dirty or have RowId 0, and only those tied to a
   * picture with a positive PictureId.
   */
  @Override
  public List<PictureFormRow> getAllByType(final int projectId) {
    // Although written as a LEFT JOIN, the picture.pictureId IS NOT NULL test drops forms without
    // a matching picture. A form with IsDirty 0 and a NULL RowId is left out, because NULL = 0 is
    // not true. Identifiers are case-insensitive in SQLite, so pictureId and PictureId name the
    // same column.
    final String _sql = "SELECT pictureform.*, picture.PictureId FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE (pictureform.IsDirty=1 OR pictureform.RowId = 0) AND picture.pictureId IS NOT NULL AND picture.pictureId > 0 AND picture.ProjectId = ?";
    // The 1 is the argument count. The query object comes from a pool and is returned by release
    // in the finally, so it must not be used after that.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, projectId);
    __db.assertNotSuspendingTransaction();
    // false asks for no copied cursor, and null passes no cancellation signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once, before the loop. getColumnIndexOrThrow fails if the result
      // lacks a column, so a change to the select list must keep these names.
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
      // The select list yields PictureId twice, once from pictureform.* and once from picture, and
      // both lookups here use that same name.
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfPictureId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      // getCount presizes the list; with no matching rows the method returns an empty list, not
      // null.
      final List<PictureFormRow> _result = new ArrayList<PictureFormRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PictureFormRow _item;
        _item = new PictureFormRow();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // isNull is checked first because getInt would read NULL as 0, losing the difference
        // between no RowId and RowId 0.
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        _item.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
        // getString yields null for a NULL column, so String fields need no separate check.
        _item.formName = _cursor.getString(_cursorIndexOfFormName);
        _item.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
        _item.lastUser = _cursor.getString(_cursorIndexOfLastUser);
        // Dates come back as text, and DateConverter rebuilds the DateTime from it.
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _item.lastUpdate = DateConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.toDateTime(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        // Any non-zero stored value reads as true, for example 2 as well as 1.
        _item.isDirty = _tmp_2 != 0;
        // Same null handling as rowId, so a missing server id stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _item.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
        // The second read uses _cursorIndexOfPictureId_1 and overwrites the first, so pictureId
        // holds the value at that index.
        _item.pictureId = _cursor.getInt(_cursorIndexOfPictureId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released even if a column lookup or a conversion
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every form of a project found through the picture join, with no dirty or RowId filter.
   */
  @Override
  public List<PictureFormRow> findByType(final int projectId) {
    // The WHERE on picture.ProjectId also drops forms that have no matching picture, since their
    // joined ProjectId is NULL and never equals the argument.
    final String _sql = "SELECT pictureform.* FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE picture.ProjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, projectId);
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
      // Here PictureId comes only from pictureform.*, the form table's own column.
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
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
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _item.lastUpdate = DateConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.toDateTime(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        // pictureId is a primitive, so a NULL PictureId reads as 0.
        _item.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the forms attached to one map object.
   */
  @Override
  public List<PictureFormRow> findByParent(final int parentMapObjectId) {
    // A plain lookup by MapObjectId with no join; several forms can share one map object, so the
    // result is a list.
    final String _sql = "SELECT * FROM pictureform WHERE MapObjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parentMapObjectId);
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
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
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
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _item.lastUpdate = DateConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateConverter.toDateTime(_tmp_1);
        _item.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _item.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _item.serverMapObjectId = null;
        } else {
          _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _item.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
        _result.add(_item);
      }
      // Returns an empty list when no form has that MapObjectId.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one form by FormInfoId, LocalId and MapObjectId together.
   */
  @Override
  public PictureFormRow findByIds(final int formInfoId, final int localId,
      final int mapObjectId) {
    // All three values must match. The arguments bind in the same order as the placeholders:
    // formInfoId, localId, mapObjectId.
    final String _sql = "SELECT * FROM pictureform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, formInfoId);
    _statement.bindLong(2, localId);
    _statement.bindLong(3, mapObjectId);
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
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final PictureFormRow _result;
      // Only the first row is mapped. When nothing matches, the result is null rather than an
      // empty object, so callers must check it.
      if (_cursor.moveToFirst()) {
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
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastUpdate = DateConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.toDateTime(_tmp_1);
        _result.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _result.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _result.serverMapObjectId = null;
        } else {
          _result.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _result.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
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
   * Finds one form by RowId and FormInfoId, where the first id may match either the form's
   * ServerMapObjectId or the linked picture's PictureId.
   */
  @Override
  public PictureFormRow findByIdsAndParent(final int serverMapObjectId, final int rowId,
      final int formInfoId) {
    // A form qualifies through either side of the OR. With no matching picture, the LEFT JOIN
    // leaves PictureId NULL, and only the ServerMapObjectId test can match. A NULL RowId never
    // equals the bound rowId.
    final String _sql = "SELECT pictureform.*, picture.PictureId FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE (pictureform.ServerMapObjectId = ? OR picture.PictureId = ?) AND pictureform.RowId = ? AND pictureform.FormInfoId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    // The same value is bound to positions 1 and 2 because the OR compares it with two columns.
    // The argument order differs from the parameter order: rowId goes to 3 and formInfoId to 4.
    _statement.bindLong(1, serverMapObjectId);
    _statement.bindLong(2, serverMapObjectId);
    _statement.bindLong(3, rowId);
    _statement.bindLong(4, formInfoId);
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
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      // Both PictureId lookups use the same name, as in getAllByType; the later read at
      // _cursorIndexOfPictureId_1 decides the field.
      final int _cursorIndexOfPictureId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final PictureFormRow _result;
      // If several forms match, for example one through ServerMapObjectId and another through
      // PictureId, only the first row the database returns is mapped.
      if (_cursor.moveToFirst()) {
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
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastUpdate = DateConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.toDateTime(_tmp_1);
        _result.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _result.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _result.serverMapObjectId = null;
        } else {
          _result.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _result.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
        _result.pictureId = _cursor.getInt(_cursorIndexOfPictureId_1);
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
   * Finds one form by FormInfoId, RowId and ServerMapObjectId, using the form table alone.
   */
  @Override
  public PictureFormRow findByIdsAndType(final int formInfoId, final int rowId,
      final int serverMapObjectId) {
    // Unlike findByIdsAndParent, there is no join, so ServerMapObjectId is the only column
    // compared with the server id. The arguments bind as formInfoId, rowId, serverMapObjectId.
    final String _sql = "SELECT * FROM pictureform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, formInfoId);
    _statement.bindLong(2, rowId);
    _statement.bindLong(3, serverMapObjectId);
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
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final PictureFormRow _result;
      // Returns null when nothing matches. A form whose RowId or ServerMapObjectId is NULL can
      // never match, because NULL never equals a bound value.
      if (_cursor.moveToFirst()) {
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
        final String _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastUpdate = DateConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateConverter.toDateTime(_tmp_1);
        _result.operation = _cursor.getString(_cursorIndexOfOperation);
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
        _result.isDirty = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
          _result.serverMapObjectId = null;
        } else {
          _result.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
        }
        _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
        _result.pictureId = _cursor.getInt(_cursorIndexOfPictureId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
