package app.talnobex;

import android.database.Cursor;

import app.converters.DateTimeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the PictureForm table as FormInfo2 objects. Every write binds values by
 * position, so the order of the bind calls must match the column list in each SQL string.
 */
public final class PictureFormDaoImpl implements FormInfoDao2 {
  private final androidx.room.h_2 __db;

  private final l0.b_2<FormInfo2> __insertionAdapterOfFormInfo;

  private final l0.a_2<FormInfo2> __deletionAdapterOfFormInfo;

  private final l0.a_2<FormInfo2> __updateAdapterOfFormInfo;

  private final l0.e_2 __preparedStmtOfDeleteById;

  public PictureFormDaoImpl(androidx.room.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormInfo = new l0.b_2<FormInfo2>(__db) {
      @Override
      public String d() {
        // A localId of 0 is bound through nullif as NULL, so the row is inserted without an
        // explicit LocalId; any other value, such as 7, is stored as given. OR ABORT makes a
        // constraint conflict fail the statement and raise, instead of replacing the existing row.
        return "INSERT OR ABORT INTO `PictureForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`,`PictureId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(o0.f_2 statement, FormInfo2 entity) {
        // Placeholder 1 feeds nullif, so the raw localId is bound here even when it is 0.
        statement.q0(1, entity.localId);
        statement.q0(2, entity.formInfoId);
        // Nullable boxed and string fields are bound as SQL NULL when null. Primitive int fields
        // are always bound, so an unset one is stored as 0, not NULL.
        if (entity.rowId == null) {
          statement.T(3);
        } else {
          statement.q0(3, entity.rowId);
        }
        statement.q0(4, entity.mapObjectId);
        if (entity.formName == null) {
          statement.T(5);
        } else {
          statement.x(5, entity.formName);
        }
        if (entity.syncVersion == null) {
          statement.T(6);
        } else {
          statement.x(6, entity.syncVersion);
        }
        if (entity.lastUser == null) {
          statement.T(7);
        } else {
          statement.x(7, entity.lastUser);
        }
        // Dates are stored in the converter's string form; when it yields null the column is
        // written as NULL.
        final String _tmp = DateTimeConverter.fromDateTime(entity.lastUpdate);
        if (_tmp == null) {
          statement.T(8);
        } else {
          statement.x(8, _tmp);
        }
        if (entity.creator == null) {
          statement.T(9);
        } else {
          statement.x(9, entity.creator);
        }
        final String _tmp_1 = DateTimeConverter.fromDateTime(entity.createdOn);
        if (_tmp_1 == null) {
          statement.T(10);
        } else {
          statement.x(10, _tmp_1);
        }
        if (entity.operation == null) {
          statement.T(11);
        } else {
          statement.x(11, entity.operation);
        }
        // IsDirty is stored as 1 or 0, and any nonzero value reads back as true.
        final int _tmp_2 = entity.isDirty ? 1 : 0;
        statement.q0(12, _tmp_2);
        if (entity.serverMapObjectId == null) {
          statement.T(13);
        } else {
          statement.q0(13, entity.serverMapObjectId);
        }
        if (entity.fileLocation == null) {
          statement.T(14);
        } else {
          statement.x(14, entity.fileLocation);
        }
        if (entity.fileName == null) {
          statement.T(15);
        } else {
          statement.x(15, entity.fileName);
        }
        if (entity.syncError == null) {
          statement.T(16);
        } else {
          statement.x(16, entity.syncError);
        }
        statement.q0(17, entity.pictureId);
      }
    };
    this.__deletionAdapterOfFormInfo = new l0.a_2<FormInfo2>(__db) {
      @Override
      public String d() {
        // Deletion matches on LocalId only; every other field of the passed form is ignored.
        return "DELETE FROM `PictureForm` WHERE `LocalId` = ?";
      }

      @Override
      public void g(o0.f_2 statement, FormInfo2 entity) {
        statement.q0(1, entity.localId);
      }
    };
    this.__updateAdapterOfFormInfo = new l0.a_2<FormInfo2>(__db) {
      @Override
      public String d() {
        // LocalId appears in both SET and WHERE, and both are bound from the same field, so the
        // key is rewritten to its own value and never changes.
        return "UPDATE OR ABORT `PictureForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ?,`PictureId` = ? WHERE `LocalId` = ?";
      }

      @Override
      public void g(o0.f_2 statement, FormInfo2 entity) {
        // Positions 1 to 17 follow the SET list; position 18 is the WHERE key.
        statement.q0(1, entity.localId);
        statement.q0(2, entity.formInfoId);
        if (entity.rowId == null) {
          statement.T(3);
        } else {
          statement.q0(3, entity.rowId);
        }
        statement.q0(4, entity.mapObjectId);
        if (entity.formName == null) {
          statement.T(5);
        } else {
          statement.x(5, entity.formName);
        }
        if (entity.syncVersion == null) {
          statement.T(6);
        } else {
          statement.x(6, entity.syncVersion);
        }
        if (entity.lastUser == null) {
          statement.T(7);
        } else {
          statement.x(7, entity.lastUser);
        }
        final String _tmp = DateTimeConverter.fromDateTime(entity.lastUpdate);
        if (_tmp == null) {
          statement.T(8);
        } else {
          statement.x(8, _tmp);
        }
        if (entity.creator == null) {
          statement.T(9);
        } else {
          statement.x(9, entity.creator);
        }
        final String _tmp_1 = DateTimeConverter.fromDateTime(entity.createdOn);
        if (_tmp_1 == null) {
          statement.T(10);
        } else {
          statement.x(10, _tmp_1);
        }
        if (entity.operation == null) {
          statement.T(11);
        } else {
          statement.x(11, entity.operation);
        }
        final int _tmp_2 = entity.isDirty ? 1 : 0;
        statement.q0(12, _tmp_2);
        if (entity.serverMapObjectId == null) {
          statement.T(13);
        } else {
          statement.q0(13, entity.serverMapObjectId);
        }
        if (entity.fileLocation == null) {
          statement.T(14);
        } else {
          statement.x(14, entity.fileLocation);
        }
        if (entity.fileName == null) {
          statement.T(15);
        } else {
          statement.x(15, entity.fileName);
        }
        if (entity.syncError == null) {
          statement.T(16);
        } else {
          statement.x(16, entity.syncError);
        }
        statement.q0(17, entity.pictureId);
        // A form whose localId is not in the table updates no row, and no error is raised for
        // that.
        statement.q0(18, entity.localId);
      }
    };
    this.__preparedStmtOfDeleteById = new l0.e_2(__db) {
      @Override
      public String d() {
        // Removes every form whose MapObjectId matches a picture in the given project. Forms with
        // no matching picture row are never touched by this statement, whatever project they
        // belong to.
        final String _query = "DELETE FROM pictureform WHERE MapObjectId IN (SELECT MapObjectId FROM pictureform a INNER JOIN picture b on (a.MapObjectId = b.LocalPictureId) WHERE b.ProjectId = ?)";
        return _query;
      }
    };
  }

  /**
   * The forms are written in array order. A conflict on any of them raises out of this method, and
   * the finally block still runs.
   */
  @Override
  public void insertAll(final FormInfo2... forms) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfFormInfo.h(forms);
      __db.s();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(final FormInfo2 form) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfFormInfo.h(form);
      __db.s();
    } finally {
      __db.g();
    }
  }

  @Override
  public void update(final FormInfo2 form) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfFormInfo.h(form);
      __db.s();
    } finally {
      __db.g();
    }
  }

  /**
   * The argument is a project id, not a form id; the query decides which forms go.
   */
  @Override
  public void deleteById(final int projectId) {
    __db.b();
    final o0.f_2 _stmt = __preparedStmtOfDeleteById.a();
    // Binding happens before the try block, so a failure here skips the finally block entirely.
    _stmt.q0(1, projectId);
    __db.c();
    try {
      _stmt.G();
      __db.s();
    } finally {
      __db.g();
      __preparedStmtOfDeleteById.f(_stmt);
    }
  }

  /**
   * Returns forms of the project that are dirty or have RowId 0, and whose linked picture has a
   * positive PictureId. A form with a NULL RowId qualifies only through IsDirty, because NULL = 0
   * is never true.
   */
  @Override
  public List<FormInfo2> getAllByType(final int projectId) {
    // The WHERE tests on picture columns drop forms with no joined picture, so the LEFT JOIN acts
    // as an inner join here. The result carries PictureId twice, once from pictureform.* and once
    // from picture.
    final String _sql = "SELECT pictureform.*, picture.PictureId FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE (pictureform.IsDirty=1 OR pictureform.RowId = 0) AND picture.pictureId IS NOT NULL AND picture.pictureId > 0 AND picture.ProjectId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 1);
    _statement.q0(1, projectId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      // Both lookups pass the same name, and the value read through this second index is the one
      // pictureId keeps.
      final int _cursorIndexOfPictureId_1 = n0.b_2.b(_cursor, "PictureId");
      // The list is sized from the row count, so no matching rows gives an empty list, never null.
      final List<FormInfo2> _result = new ArrayList<FormInfo2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormInfo2 _item;
        _item = new FormInfo2();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // RowId and ServerMapObjectId keep NULL as null. The other int columns are read with
        // getInt, which gives 0 for NULL on an SQLite cursor.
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
        _item.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
        _item.pictureId = _cursor.getInt(_cursorIndexOfPictureId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on every exit, including an exception
      // while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormInfo2> findByType(final int projectId) {
    // As in getAllByType, filtering on picture.ProjectId drops forms without a joined picture.
    // Only pictureform columns are selected, so pictureId here is the form's own stored value.
    final String _sql = "SELECT pictureform.* FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE picture.ProjectId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 1);
    _statement.q0(1, projectId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      final List<FormInfo2> _result = new ArrayList<FormInfo2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormInfo2 _item;
        _item = new FormInfo2();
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
        _item.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormInfo2> findByParent(final int parentMapObjectId) {
    // Matches MapObjectId exactly; an id with no forms gives an empty list.
    final String _sql = "SELECT * FROM pictureform WHERE MapObjectId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 1);
    _statement.q0(1, parentMapObjectId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      final List<FormInfo2> _result = new ArrayList<FormInfo2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormInfo2 _item;
        _item = new FormInfo2();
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
        _item.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All three ids must match. Returns null when no row matches.
   */
  @Override
  public FormInfo2 findByIds(final int formInfoId, final int localId,
      final int mapObjectId) {
    final String _sql = "SELECT * FROM pictureform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 3);
    _statement.q0(1, formInfoId);
    _statement.q0(2, localId);
    _statement.q0(3, mapObjectId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      final FormInfo2 _result;
      // Only the first row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new FormInfo2();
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
        _result.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
   * Finds a form by row id and form-info id whose ServerMapObjectId, or whose joined picture's
   * PictureId, equals the first argument. Returns null when nothing matches.
   */
  @Override
  public FormInfo2 findByIdsAndParent(final int serverMapObjectId, final int rowId,
      final int formInfoId) {
    // Forms with a NULL RowId never match, since an int is always bound for it. With no ORDER BY,
    // which of several matching rows comes first is not fixed.
    final String _sql = "SELECT pictureform.*, picture.PictureId FROM pictureform LEFT JOIN picture ON pictureform.MapObjectId = picture.LocalPictureId WHERE (pictureform.ServerMapObjectId = ? OR picture.PictureId = ?) AND pictureform.RowId = ? AND pictureform.FormInfoId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 4);
    // The same value fills both sides of the OR, so one id is tested against two columns.
    _statement.q0(1, serverMapObjectId);
    _statement.q0(2, serverMapObjectId);
    _statement.q0(3, rowId);
    _statement.q0(4, formInfoId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      // Same name as the lookup above; the value read through this index is the one pictureId
      // keeps.
      final int _cursorIndexOfPictureId_1 = n0.b_2.b(_cursor, "PictureId");
      final FormInfo2 _result;
      if (_cursor.moveToFirst()) {
        _result = new FormInfo2();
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
        _result.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
   * Requires exact matches on all three columns, so forms whose RowId or ServerMapObjectId is NULL
   * are never found here. Returns null when nothing matches.
   */
  @Override
  public FormInfo2 findByIdsAndType(final int formInfoId, final int rowId,
      final int serverMapObjectId) {
    final String _sql = "SELECT * FROM pictureform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 3);
    _statement.q0(1, formInfoId);
    _statement.q0(2, rowId);
    _statement.q0(3, serverMapObjectId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = n0.b_2.b(_cursor, "LocalId");
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfRowId = n0.b_2.b(_cursor, "RowId");
      final int _cursorIndexOfMapObjectId = n0.b_2.b(_cursor, "MapObjectId");
      final int _cursorIndexOfFormName = n0.b_2.b(_cursor, "FormName");
      final int _cursorIndexOfSyncVersion = n0.b_2.b(_cursor, "SyncVersion");
      final int _cursorIndexOfLastUser = n0.b_2.b(_cursor, "LastUser");
      final int _cursorIndexOfLastUpdate = n0.b_2.b(_cursor, "LastUpdate");
      final int _cursorIndexOfCreator = n0.b_2.b(_cursor, "Creator");
      final int _cursorIndexOfCreatedOn = n0.b_2.b(_cursor, "CreatedOn");
      final int _cursorIndexOfOperation = n0.b_2.b(_cursor, "Operation");
      final int _cursorIndexOfIsDirty = n0.b_2.b(_cursor, "IsDirty");
      final int _cursorIndexOfServerMapObjectId = n0.b_2.b(_cursor, "ServerMapObjectId");
      final int _cursorIndexOfFileLocation = n0.b_2.b(_cursor, "FileLocation");
      final int _cursorIndexOfFileName = n0.b_2.b(_cursor, "FileName");
      final int _cursorIndexOfSyncError = n0.b_2.b(_cursor, "SyncError");
      final int _cursorIndexOfPictureId = n0.b_2.b(_cursor, "PictureId");
      final FormInfo2 _result;
      if (_cursor.moveToFirst()) {
        _result = new FormInfo2();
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
        _result.lastUpdate = DateTimeConverter.toDateTime(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.createdOn = DateTimeConverter.toDateTime(_tmp_1);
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
