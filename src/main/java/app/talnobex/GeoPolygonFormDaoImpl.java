/*
 * Stores and reads form records in the GeoPolygonForm table through one RoomDatabase handle.
 * Writes go through an insertion, a deletion and an update adapter, each built once in the
 * constructor and each run inside its own transaction. The project-wide delete reuses one shared
 * prepared statement. Every read binds its arguments into a pooled query, finds column positions
 * by name once, then copies each row field by field into a GeoLineFormRecord, turning date strings
 * back into dates and the 0/1 IsDirty column into a boolean. The project-based reads join to the
 * geopolygon table; list reads give an empty list when nothing matches, and single reads give the
 * first matching row or null.
 */
package app.talnobex;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every method of GeoPolygonFormDao against the GeoPolygonForm table, so the column
 * list, bind positions and row readers below must all be kept in step whenever a column is added,
 * renamed or reordered.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GeoPolygonFormDaoImpl implements GeoPolygonFormDao {
    // Database handle shared by every method for queries and transactions; the adapters and the
    // shared statement are all bound to it in the constructor.
    private final RoomDatabase __db;

    // Writes whole records with the 17-column INSERT below; insertAll hands it the entire array.
    private final androidx.room.EntityInsertionAdapter<GeoLineFormRecord> __insertionAdapterOfGeoLineFormRecord;

    // Deletes one row, chosen by LocalId alone.
    private final androidx.room.EntityDeletionOrUpdateAdapter<GeoLineFormRecord> __deletionAdapterOfGeoLineFormRecord;

    // Rewrites every column of the row whose LocalId equals the record's localId.
    private final androidx.room.EntityDeletionOrUpdateAdapter<GeoLineFormRecord> __updateAdapterOfGeoLineFormRecord;

    // One compiled DELETE reused across calls; each acquire must be paired with a release, which
    // deleteByProjectId does in its finally block.
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

    // Only stores the handle and builds the adapters; the SQL text is handed over through the
    // createQuery callbacks, and no statement runs against the database here.
    public GeoPolygonFormDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGeoLineFormRecord = new androidx.room.EntityInsertionAdapter<GeoLineFormRecord>(__db) {
            @Override
            public String createQuery() {
                // Bind positions 1 to 17 in bind follow this column list exactly. nullif(?, 0)
                // turns a localId of 0 into NULL, so a new record with localId 0 lets the table
                // supply the key, while localId 7 is stored as 7.
                return "INSERT OR ABORT INTO `GeoPolygonForm` (`LocalId`,`FormInfoId`,`RowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`IsDirty`,`ServerMapObjectId`,`FileLocation`,`FileName`,`SyncError`,`GeoPolygonId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GeoLineFormRecord value) {
                // Bound as-is; the 0-to-NULL mapping happens in the SQL text, not here.
                stmt.bindLong(1, value.localId);
                stmt.bindLong(2, value.formInfoId);
                // rowId is a boxed value, so a null is written as SQL NULL, and the readers below
                // restore it to null through isNull instead of reading 0.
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
                String _tmp;
                // The date is stored as the string DateConverter.fromDate produces; a null result
                // binds NULL, and readers reverse this with DateConverter.toDate on the same
                // column.
                _tmp = DateConverter.fromDate(value.lastUpdate);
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
                // CreatedOn goes through the same date-to-string conversion as LastUpdate.
                String _tmp_1;
                _tmp_1 = DateConverter.fromDate(value.createdOn);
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
                // Stored as 1 or 0; readers treat any non-zero value as true, so 1 round-trips to
                // true and 0 to false.
                _tmp_2 = value.isDirty ? 1 : 0;
                stmt.bindLong(12, _tmp_2);
                // serverMapObjectId is nullable, and a NULL here keeps the row out of the lookups
                // that compare ServerMapObjectId with a bound value, because NULL = ? is never
                // true.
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
                // The record's geoLineId fills the GeoPolygonId column; every reader fills
                // geoLineId back from that column.
                stmt.bindLong(17, value.geoLineId);
            }
        };
        this.__deletionAdapterOfGeoLineFormRecord = new androidx.room.EntityDeletionOrUpdateAdapter<GeoLineFormRecord>(__db) {
            @Override
            public String createQuery() {
                // Only the key identifies the row, so the other fields of the passed record can be
                // stale without changing which row is removed.
                return "DELETE FROM `GeoPolygonForm` WHERE `LocalId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GeoLineFormRecord value) {
                // The single placeholder is the key; no other field of the record is read.
                stmt.bindLong(1, value.localId);
            }
        };
        this.__updateAdapterOfGeoLineFormRecord = new androidx.room.EntityDeletionOrUpdateAdapter<GeoLineFormRecord>(__db) {
            @Override
            public String createQuery() {
                // Eighteen placeholders: 1 to 17 set the columns in the same order as the insert,
                // and the eighteenth is the key in the WHERE clause. OR ABORT makes a constraint
                // violation throw instead of silently replacing or ignoring.
                return "UPDATE OR ABORT `GeoPolygonForm` SET `LocalId` = ?,`FormInfoId` = ?,`RowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`IsDirty` = ?,`ServerMapObjectId` = ?,`FileLocation` = ?,`FileName` = ?,`SyncError` = ?,`GeoPolygonId` = ? WHERE `LocalId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GeoLineFormRecord value) {
                // Positions 1 to 17 repeat the insertion binding one for one, so a column added to
                // the table has to be added to both bind methods and to every reader.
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
                // LastUpdate is converted to its stored string exactly as on insert, keeping reads
                // symmetric with both writes.
                String _tmp;
                _tmp = DateConverter.fromDate(value.lastUpdate);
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
                String _tmp_1;
                _tmp_1 = DateConverter.fromDate(value.createdOn);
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
                // Same 1/0 encoding as the insert, so IsDirty filters such as IsDirty=1 in the
                // dirty query see the updated flag.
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
                // Position 17 writes geoLineId into GeoPolygonId, the same mapping the insert
                // uses.
                stmt.bindLong(17, value.geoLineId);
                // The WHERE key comes from the same localId that position 1 writes, so an update
                // can never move a row to another key. A record whose localId matches no row
                // changes nothing and raises no error.
                stmt.bindLong(18, value.localId);
            }
        };
        this.__preparedStmtOfDeleteByProjectId = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The subquery joins forms to polygons on MapObjectId = LocalGeoPolygonId and
                // keeps the MapObjectId values of forms whose polygon has the given ProjectId; the
                // outer DELETE then removes every form carrying one of those values. For project 5
                // with polygons whose local ids are 10 and 11, all forms with MapObjectId 10 or 11
                // go; forms whose MapObjectId has no polygon row are left alone.
                final String _query = "DELETE FROM geopolygonform WHERE MapObjectId IN (SELECT MapObjectId FROM geopolygonform a INNER JOIN geopolygon b on (a.MapObjectId = b.LocalGeoPolygonId) WHERE b.ProjectId = ?)";
                return _query;
            }
        };
    }

    @Override
    public void deleteByProjectId(int id) {
        // Room throws here if the call comes from inside a coroutine-based transaction, which this
        // blocking method cannot join.
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement; it is handed back in the finally block even when
        // the delete throws.
        final androidx.sqlite.db.SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteByProjectId.acquire();
        int _argIndex = 1;
        // The project id fills the one placeholder inside the subquery.
        stmt.bindLong(_argIndex, id);
        // The delete runs in its own transaction, or joins one the caller already opened on this
        // database.
        this.__db.beginTransaction();
        try {
            // Returns the number of deleted rows, which is discarded; a project with no forms
            // simply deletes nothing.
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; an exception from the delete
            // skips it, so the change is rolled back.
            this.__db.endTransaction();
            // Returns the statement for the next call; skipping this would keep it marked in use.
            this.__preparedStmtOfDeleteByProjectId.release(stmt);
        }
    }

    @Override
    public List<GeoLineFormRecord> getFormsByProjectId(int projectId) {
        // Although written as a LEFT JOIN, the WHERE on geopolygon.ProjectId drops forms with no
        // matching polygon, since their joined ProjectId is NULL and NULL = ? is never true; the
        // result therefore holds only forms tied to a polygon of this project.
        final String _sql = "SELECT geopolygonform.* FROM geopolygonform " +
                "LEFT JOIN geopolygon ON geopolygonform.MapObjectId = geopolygon.LocalGeopolygonId " +
                "WHERE geopolygon.ProjectId = ?";
        // Takes a pooled query object with room for one argument; it is released in the finally
        // block.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.__db.assertNotSuspendingTransaction();
        // The false argument leaves the rows in the live cursor instead of copying them into
        // memory first, and the null means the query cannot be cancelled.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are resolved by name once before the loop; getColumnIndexOrThrow
            // throws if a name is absent, so a renamed column makes the method fail before any row
            // is read.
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
            // The GeoPolygonId column is read into the record's geoLineId field.
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            // Presized to the row count; with no matching rows the loop never runs and an empty
            // list, not null, is returned.
            final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GeoLineFormRecord _item;
                _item = new GeoLineFormRecord();
                _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
                _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
                // RowId can be NULL in the table, and isNull keeps that as null instead of the 0 a
                // plain getInt would give.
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
                // The stored date string is read raw and turned back into a date by
                // DateConverter.toDate, mirroring fromDate on write.
                _tmp = _cursor.getString(_cursorIndexOfLastUpdate);
                _item.lastUpdate = DateConverter.toDate(_tmp);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _item.createdOn = DateConverter.toDate(_tmp_1);
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                final int _tmp_2;
                // The 0/1 column becomes a boolean: 0 gives false, any other value gives true.
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty);
                _item.isDirty = _tmp_2 != 0;
                // ServerMapObjectId is nullable like RowId and is checked with isNull the same
                // way.
                if (_cursor.isNull(_cursorIndexOfServerMapObjectId)) {
                    _item.serverMapObjectId = null;
                } else {
                    _item.serverMapObjectId = _cursor.getInt(_cursorIndexOfServerMapObjectId);
                }
                _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
                _item.fileName = _cursor.getString(_cursorIndexOfFileName);
                _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
                _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, on both the
            // normal and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GeoLineFormRecord> getFormsByMapObjectId(int mapObjectId) {
        // Plain filter on one column with no join, so forms are returned whether or not a polygon
        // row exists for them.
        final String _sql = "SELECT * FROM geopolygonform WHERE MapObjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, mapObjectId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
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
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            // An unknown map object id yields an empty list.
            final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GeoLineFormRecord _item;
                _item = new GeoLineFormRecord();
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
                _item.lastUpdate = DateConverter.toDate(_tmp);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _item.createdOn = DateConverter.toDate(_tmp_1);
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
                _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GeoLineFormRecord getFormByFormInfoAndLocalId(int formId, int formLocalId,
                                                         int mapObjectId) {
        // All three columns must match; LocalId alone would already pick at most one row if it is
        // the key, and the other two conditions then only confirm that the form and map object
        // agree.
        final String _sql = "SELECT * FROM geopolygonform WHERE FormInfoId = ? AND LocalId = ? AND MapObjectId = ?";
        // Three argument slots, filled in the same order as the placeholders: form info id, local
        // id, map object id.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, formId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, formLocalId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, mapObjectId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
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
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            // Single-row readers build at most one record instead of a list.
            final GeoLineFormRecord _result;
            // Only the first row is read; if several rows match, the rest are ignored, and with
            // none the method returns null.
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
                _result.lastUpdate = DateConverter.toDate(_tmp);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _result.createdOn = DateConverter.toDate(_tmp_1);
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
                _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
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

    @Override
    public GeoLineFormRecord getFormByFormInfoAndRowId(int formId, int formServerId,
                                                       int serverMapObjectId) {
        // The formServerId argument is matched against RowId. Rows whose RowId or
        // ServerMapObjectId is NULL can never match, because comparing NULL with a bound value is
        // never true.
        final String _sql = "SELECT * FROM geopolygonform WHERE FormInfoId = ? AND RowId = ? AND ServerMapObjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, formId);
        _argIndex = 2;
        // The second parameter fills RowId, the third ServerMapObjectId, the same order as in the
        // WHERE clause.
        _statement.bindLong(_argIndex, formServerId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, serverMapObjectId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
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
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final GeoLineFormRecord _result;
            // As in the other single-row reads, the first match wins and no match returns null.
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
                _result.lastUpdate = DateConverter.toDate(_tmp);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _result.createdOn = DateConverter.toDate(_tmp_1);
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
                _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GeoLineFormRecord getFormByServerIdAndGeoPolygon(int serverMapObjectId, int formServerId,
                                                            int formId) {
        // A form qualifies if its RowId and FormInfoId match and either its own ServerMapObjectId
        // or the GeoPolygonId of its joined polygon equals the first argument. For 40, 7, 3, a
        // form with RowId 7 and FormInfoId 3 matches when its ServerMapObjectId is 40 or its
        // polygon's GeoPolygonId is 40. The LEFT JOIN keeps forms without a polygon row, which can
        // still match through their own ServerMapObjectId.
        final String _sql = "SELECT geopolygonform.*, geopolygon.GeoPolygonId FROM geopolygonform LEFT JOIN geopolygon ON geopolygonform.MapObjectId = geopolygon.LocalGeoPolygonId WHERE (geopolygonform.ServerMapObjectId = ? OR geopolygon.GeoPolygonId = ?) AND geopolygonform.RowId = ? AND geopolygonform.FormInfoId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        // serverMapObjectId fills both sides of the OR, at placeholders 1 and 2.
        _statement.bindLong(_argIndex, serverMapObjectId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, serverMapObjectId);
        _argIndex = 3;
        // Placeholders 3 and 4 take formServerId for RowId and formId for FormInfoId, the reverse
        // of the order in which they appear in the parameter list.
        _statement.bindLong(_argIndex, formServerId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, formId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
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
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            // the projection names GeoPolygonId twice, so it is looked up and read twice
            final int _cursorIndexOfGeoLineId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final GeoLineFormRecord _result;
            // Only the first qualifying row is used; if both OR branches match different forms,
            // which one comes first depends on the order SQLite returns them in.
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
                _result.lastUpdate = DateConverter.toDate(_tmp);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _result.createdOn = DateConverter.toDate(_tmp_1);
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
                _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GeoLineFormRecord> getDirtyFormsByProjectId(int projectId) {
        // Selects forms that are flagged dirty or have RowId 0, whose polygon has a positive
        // GeoPolygonId and belongs to the given project. A form with RowId NULL and IsDirty 0 is
        // left out, since NULL = 0 is not true. Forms with no polygon row are also left out,
        // because the joined GeoPolygonId is NULL and fails the > 0 test. For project 2, a dirty
        // form on a polygon with GeoPolygonId 0 is skipped, while one with GeoPolygonId 15 is
        // returned.
        final String _sql = "SELECT geopolygonform.*, geopolygon.GeopolygonId FROM geopolygonform LEFT JOIN geopolygon ON geopolygonform.MapObjectId = geopolygon.LocalGeopolygonId WHERE (geopolygonform.IsDirty=1 OR geopolygonform.RowId = 0) AND geopolygon.geopolygonId > 0 AND geopolygon.geopolygonId IS NOT NULL AND geopolygon.ProjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The one placeholder is the project id in the last condition.
        _statement.bindLong(_argIndex, projectId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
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
            // The GeoPolygonId position is looked up twice, as in getFormByServerIdAndGeoPolygon,
            // because the projection again lists that column a second time.
            final int _cursorIndexOfGeoLineId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfGeoLineId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            // With no qualifying forms the result is an empty list.
            final List<GeoLineFormRecord> _result = new ArrayList<GeoLineFormRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GeoLineFormRecord _item;
                _item = new GeoLineFormRecord();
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
                _item.lastUpdate = DateConverter.toDate(_tmp);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedOn);
                _item.createdOn = DateConverter.toDate(_tmp_1);
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                final int _tmp_2;
                // IsDirty is converted back as in the other readers, so every returned record with
                // RowId other than 0 has isDirty set to true.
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
                _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(GeoLineFormRecord form) {
        // Same coroutine-transaction check as the other blocking methods.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Binds the record's localId into the DELETE and runs it; the count of deleted rows is
            // ignored, so deleting a row that no longer exists is silent.
            this.__deletionAdapterOfGeoLineFormRecord.handle(form);
            this.__db.setTransactionSuccessful();
        } finally {
            // An exception from the delete skips setTransactionSuccessful, so ending the
            // transaction rolls it back.
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(GeoLineFormRecord... forms) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Each record is bound and inserted in array order; the keys the table assigns are not
            // written back onto the passed records, so their localId stays as given.
            this.__insertionAdapterOfGeoLineFormRecord.insert(forms);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(GeoLineFormRecord form) {
        // Same coroutine-transaction check as the other blocking methods.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the UPDATE for the one record; the changed-row count is ignored, so a localId
            // with no row is not reported.
            this.__updateAdapterOfGeoLineFormRecord.handle(form);
            this.__db.setTransactionSuccessful();
        } finally {
            // Commits the update, or rolls it back if handle threw before
            // setTransactionSuccessful.
            this.__db.endTransaction();
        }
    }
}
