/*
 * Maps TrackRecord2 objects to rows of the GeoPolygon table and back, using Room's adapters,
 * shared statements and pooled queries. Writes go through three entity adapters (insert, delete,
 * and update keyed on LocalGeoPolygonId) and two shared statements (replace Geometry for one row,
 * delete every row of a project). Each write runs in its own transaction, which is marked
 * successful only when the statement returns without throwing. Reads bind one id into a pooled
 * RoomSQLiteQuery, walk the cursor and copy columns into new TrackRecord2 objects, then close the
 * cursor and release the query in finally. Dates travel as strings through DateConverter in both
 * directions. State shared across calls is limited to the database and the adapters and statements
 * built in the constructor.
 */
package app.geoline;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.converters.DateConverter;

/**
 * Room-style DAO for the GeoPolygon table. Some entity field names differ from the column names
 * they map to: rowId is LocalGeoPolygonId, name is Title, timestamp is LegacySyncVersion and
 * startTimeMillis is TimeSearch. The other fields match their columns by name.
 */
public final class GeoPolygonDaoImpl implements TrackDao2 {
    /**
     * Room database that every method runs against. It supplies the transaction calls and is
     * passed to each adapter and shared statement built in the constructor.
     */
    private final androidx.room.RoomDatabase database;
    /**
     * Binds all sixteen columns of a TrackRecord2 for an INSERT. insert() uses it through
     * insertAndReturnId.
     */
    private final androidx.room.EntityInsertionAdapter<TrackRecord2> insertionAdapter;
    /**
     * Deletes one row by LocalGeoPolygonId, taken from the entity's rowId. No other field of the
     * entity is read.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<TrackRecord2> deletionAdapter;
    /**
     * Rewrites every column of the row whose LocalGeoPolygonId equals the entity's rowId.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<TrackRecord2> updateAdapter;
    /**
     * Built once in the constructor and reused by setPhoto to overwrite only the Geometry column
     * of one row.
     */
    private final androidx.room.SharedSQLiteStatement updateGeometryStatement;
    /**
     * Built once in the constructor and reused by deleteById to remove every row that carries one
     * ProjectId.
     */
    private final androidx.room.SharedSQLiteStatement deleteByProjectStatement;

    /**
     * Builds the adapters and shared statements up front. Each one's SQL comes from its
     * createQuery, and the positions used in its bind method must follow the placeholders of that
     * SQL in the same order.
     */
    public GeoPolygonDaoImpl(final androidx.room.RoomDatabase database) {
        this.database = database;
        // Bind positions 1 to 16 follow the column list in createQuery below, so adding or
        // reordering a column means changing both together.
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<TrackRecord2>(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                    final TrackRecord2 entity) {
                // rowId goes to the nullif(?, 0) placeholder, so a rowId of 0 reaches the table as
                // NULL rather than as the number 0.
                statement.bindLong(1, entity.rowId);
                // Boxed fields take a separate branch when null. The primitive fields rowId,
                // projectId, timestamp and startTimeMillis have no such branch and are always given
                // a number.
                if (entity.geoPolygonId == null) {
                    // Binding SQL NULL leaves the column empty instead of storing a number such as
                    // 0.
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.geoPolygonId);
                }
                statement.bindLong(3, entity.projectId);
                if (entity.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.name);
                }
                if (entity.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.description);
                }
                // The null test is on the converted string, not on the Date, so whatever
                // DateConverter.dateToString returns for this value decides between NULL and text
                // in StartTime.
                final String startTime_tmp = DateConverter.dateToString(entity.startTime);
                if (startTime_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, startTime_tmp);
                }
                // EndTime follows the same rule as StartTime at position 6.
                final String endTime_tmp = DateConverter.dateToString(entity.endTime);
                if (endTime_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, endTime_tmp);
                }
                if (entity.creator == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.creator);
                }
                if (entity.color == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.color);
                }
                if (entity.fillColor == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.fillColor);
                }
                if (entity.width == null) {
                    statement.bindNull(11);
                } else {
                    // Width is stored as a floating point value. The boxed Double is unboxed only
                    // after the null check has passed.
                    statement.bindDouble(11, entity.width);
                }
                if (entity.style == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.style);
                }
                if (entity.geometry == null) {
                    statement.bindNull(13);
                } else {
                    // The geometry byte array is bound as a BLOB, with no conversion in this
                    // method.
                    statement.bindBlob(13, entity.geometry);
                }
                // Position 14 is LegacySyncVersion. Every read path fills timestamp back from it
                // with getLong.
                statement.bindLong(14, entity.timestamp);
                if (entity.calcArea == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindDouble(15, entity.calcArea);
                }
                // startTimeMillis fills TimeSearch, the last column. findPage reads it back
                // together with the other eight columns it selects.
                statement.bindLong(16, entity.startTimeMillis);
            }

            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint clash ends the statement with an exception,
                // and insert() lets that exception escape before marking its transaction
                // successful. For example, rowId 12 is written as 12, while rowId 0 is written as
                // NULL through nullif.
                return "INSERT OR ABORT INTO `GeoPolygon` (`LocalGeoPolygonId`,`GeoPolygonId`,`ProjectId`,`Title`,`Description`,`StartTime`,`EndTime`,`Creator`,`Color`,`FillColor`,`Width`,`Style`,`Geometry`,`LegacySyncVersion`,`CalcArea`,`TimeSearch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only the key is bound, so an entity whose other fields are stale or empty still deletes
        // the row matching its rowId.
        this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<TrackRecord2>(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                    final TrackRecord2 entity) {
                // Position 1 feeds the WHERE key. A rowId that matches no row deletes nothing and
                // raises no error.
                statement.bindLong(1, entity.rowId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `GeoPolygon` WHERE `LocalGeoPolygonId` = ?";
            }
        };
        // Binds the same sixteen values in the same order as the insert adapter, then binds the
        // key again at position 17 for the WHERE clause.
        this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<TrackRecord2>(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                    final TrackRecord2 entity) {
                // LocalGeoPolygonId is set to rowId here and also matched against rowId at
                // position 17, so update() never changes the key of a row.
                statement.bindLong(1, entity.rowId);
                if (entity.geoPolygonId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.geoPolygonId);
                }
                statement.bindLong(3, entity.projectId);
                if (entity.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.name);
                }
                if (entity.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.description);
                }
                final String startTime_tmp = DateConverter.dateToString(entity.startTime);
                if (startTime_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, startTime_tmp);
                }
                final String endTime_tmp = DateConverter.dateToString(entity.endTime);
                if (endTime_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, endTime_tmp);
                }
                if (entity.creator == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.creator);
                }
                if (entity.color == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.color);
                }
                if (entity.fillColor == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.fillColor);
                }
                if (entity.width == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindDouble(11, entity.width);
                }
                if (entity.style == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.style);
                }
                if (entity.geometry == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindBlob(13, entity.geometry);
                }
                statement.bindLong(14, entity.timestamp);
                if (entity.calcArea == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindDouble(15, entity.calcArea);
                }
                statement.bindLong(16, entity.startTimeMillis);
                // Position 17 feeds WHERE LocalGeoPolygonId = ?. For example, an entity with rowId
                // 7 becomes SET LocalGeoPolygonId = 7, and so on, WHERE LocalGeoPolygonId = 7. If
                // no row has 7, no row changes.
                statement.bindLong(17, entity.rowId);
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation throws, and update() then ends its
                // transaction without marking it successful.
                return "UPDATE OR ABORT `GeoPolygon` SET `LocalGeoPolygonId` = ?,`GeoPolygonId` = ?,`ProjectId` = ?,`Title` = ?,`Description` = ?,`StartTime` = ?,`EndTime` = ?,`Creator` = ?,`Color` = ?,`FillColor` = ?,`Width` = ?,`Style` = ?,`Geometry` = ?,`LegacySyncVersion` = ?,`CalcArea` = ?,`TimeSearch` = ? WHERE `LocalGeoPolygonId` = ?";
            }
        };
        // Position 1 is the new Geometry value and position 2 is LocalGeoPolygonId, matching the
        // order used in setPhoto.
        this.updateGeometryStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only Geometry is written. Every other column of the row keeps its stored value.
                return "UPDATE GeoPolygon SET Geometry = ? WHERE LocalGeoPolygonId = ?";
            }
        };
        this.deleteByProjectStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // SQLite treats table names without regard to case, so lower-case geopolygon is
                // the same GeoPolygon table the adapters write. One call can remove many rows:
                // every polygon with the bound ProjectId.
                return "DELETE FROM geopolygon WHERE ProjectId = ?";
            }
        };
    }

    // Columns missing from the cursor are skipped, so any projection can be mapped.
    private TrackRecord2 fromCursor(final Cursor _cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, and each branch below tests for
        // that value.
        final int _cursorIndexOfRowId = _cursor.getColumnIndex("LocalGeoPolygonId");
        final int _cursorIndexOfGeoPolygonId = _cursor.getColumnIndex("GeoPolygonId");
        final int _cursorIndexOfProjectId = _cursor.getColumnIndex("ProjectId");
        final int _cursorIndexOfName = _cursor.getColumnIndex("Title");
        final int _cursorIndexOfDescription = _cursor.getColumnIndex("Description");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndex("StartTime");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndex("EndTime");
        final int _cursorIndexOfCreator = _cursor.getColumnIndex("Creator");
        final int _cursorIndexOfColor = _cursor.getColumnIndex("Color");
        final int _cursorIndexOfFillColor = _cursor.getColumnIndex("FillColor");
        final int _cursorIndexOfWidth = _cursor.getColumnIndex("Width");
        final int _cursorIndexOfStyle = _cursor.getColumnIndex("Style");
        final int _cursorIndexOfGeometry = _cursor.getColumnIndex("Geometry");
        final int _cursorIndexOfTimestamp = _cursor.getColumnIndex("LegacySyncVersion");
        final int _cursorIndexOfCalcArea = _cursor.getColumnIndex("CalcArea");
        final int _cursorIndexOfStartTimeMillis = _cursor.getColumnIndex("TimeSearch");
        final TrackRecord2 _item;
        // Fields whose column is absent keep whatever value the TrackRecord2 constructor left in
        // them.
        _item = new TrackRecord2();
        // For example, with a filter that selects only Title and Color, the index checks fail for
        // the other fourteen columns, and only name and color are set.
        if (_cursorIndexOfRowId != -1) {
            _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursorIndexOfGeoPolygonId != -1) {
            // isNull is checked first, so a stored NULL stays null in the boxed field instead of
            // being read as a number.
            if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                _item.geoPolygonId = null;
            } else {
                _item.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
            }
        }
        if (_cursorIndexOfProjectId != -1) {
            _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        }
        if (_cursorIndexOfName != -1) {
            _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursorIndexOfDescription != -1) {
            _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursorIndexOfStartTime != -1) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStartTime);
            // The raw text is turned back into a date by DateConverter.stringToDate, which pairs
            // with the dateToString call used on the write side.
            _item.startTime = DateConverter.stringToDate(_tmp);
        }
        if (_cursorIndexOfEndTime != -1) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
            _item.endTime = DateConverter.stringToDate(_tmp_1);
        }
        if (_cursorIndexOfCreator != -1) {
            _item.creator = _cursor.getString(_cursorIndexOfCreator);
        }
        if (_cursorIndexOfColor != -1) {
            _item.color = _cursor.getString(_cursorIndexOfColor);
        }
        if (_cursorIndexOfFillColor != -1) {
            _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
        }
        if (_cursorIndexOfWidth != -1) {
            if (_cursor.isNull(_cursorIndexOfWidth)) {
                _item.width = null;
            } else {
                _item.width = _cursor.getDouble(_cursorIndexOfWidth);
            }
        }
        if (_cursorIndexOfStyle != -1) {
            _item.style = _cursor.getString(_cursorIndexOfStyle);
        }
        if (_cursorIndexOfGeometry != -1) {
            // Geometry comes back as the bytes of the BLOB column.
            _item.geometry = _cursor.getBlob(_cursorIndexOfGeometry);
        }
        if (_cursorIndexOfTimestamp != -1) {
            _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursorIndexOfCalcArea != -1) {
            if (_cursor.isNull(_cursorIndexOfCalcArea)) {
                _item.calcArea = null;
            } else {
                _item.calcArea = _cursor.getDouble(_cursorIndexOfCalcArea);
            }
        }
        if (_cursorIndexOfStartTimeMillis != -1) {
            _item.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
        }
        // Builds one item per call. The caller moves the cursor and closes it.
        return _item;
    }

    /**
     * Runs the insert inside a transaction. If insertAndReturnId throws, setTransactionSuccessful
     * is skipped and the endTransaction call in finally rolls the insert back.
     */
    @Override
    public long insert(final TrackRecord2 geoPolygon) {
        // Room's guard against being called from within a suspending transaction. Every method in
        // this class runs it before touching the database.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id that Room reports for the inserted row.
            final long _result = this.insertionAdapter.insertAndReturnId(geoPolygon);
            // This must come after the insert and before endTransaction. Without it,
            // endTransaction discards the change.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes by the entity's rowId alone, inside its own transaction, so a failure leaves the
     * table as it was.
     */
    @Override
    public void delete(final TrackRecord2 geoPolygon) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(geoPolygon);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites all sixteen columns of the row keyed by rowId, and fields that are null on the
     * entity are written as NULL. An item from findPage carries only nine columns, so updating it
     * writes the other seven from whatever the constructor left in them.
     */
    @Override
    public void update(final TrackRecord2 geoPolygon) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(geoPolygon);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Stores the given bytes in the Geometry column of the row whose LocalGeoPolygonId is localId.
     * A null array clears the column to NULL, and a localId that matches no row changes nothing.
     */
    @Override
    public void setPhoto(final int localId, final byte[] photo) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before binding and released in finally, after
        // endTransaction, so the next call can reuse it.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.updateGeometryStatement.acquire();
        if (photo == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindBlob(1, photo);
        }
        _stmt.bindLong(2, localId);
        // The transaction starts only after both values are bound, so any failure while binding
        // happens before a transaction is open.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateGeometryStatement.release(_stmt);
        }
    }

    /**
     * Returns the rows of one project that have a GeoPolygonId, are not marked with SyncOperation
     * 'D', and whose tracking row has SyncIsDirty = 1.
     */
    @Override
    public List<TrackRecord2> findPage(final int projectId) {
        // SyncIsDirty = 1 in the WHERE clause rejects rows for which the LEFT JOIN found no
        // tracking row, since their SyncIsDirty is NULL. A NULL SyncOperation also fails the !=
        // 'D' test. For example, a polygon with GeoPolygonId 40 and ProjectId 3 but no tracking
        // row is left out of findPage(3).
        final String _sql = "SELECT geopolygon.GeoPolygonId, geopolygon.LocalGeoPolygonId, geopolygon.Title, geopolygon.Description, geopolygon.Color, geopolygon.FillColor, geopolygon.ProjectId, geopolygon.LegacySyncVersion, TimeSearch FROM geopolygon LEFT JOIN geopolygontracking ON geopolygon.LocalGeoPolygonId = geopolygontracking.LocalGeoPolygonId WHERE geopolygon.GeoPolygonId IS NOT NULL AND SyncOperation != 'D' AND geopolygontracking.SyncIsDirty = 1 AND ProjectId = ?";
        // Pooled query with room for one argument. It goes back to the pool through release() in
        // finally.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws when a name is missing, so each of these nine names
            // must stay in the SELECT list above.
            final int _cursorIndexOfGeoPolygonId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoPolygonId");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfStartTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            // Sized from the row count so the list does not grow while it fills. An empty result
            // gives an empty list, not null.
            final List<TrackRecord2> _result = new ArrayList<TrackRecord2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackRecord2 _item;
                // Only the nine selected columns are copied. startTime, endTime, creator, width,
                // style, geometry and calcArea are never assigned on these items, so callers must
                // not rely on them.
                _item = new TrackRecord2();
                if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                    _item.geoPolygonId = null;
                } else {
                    _item.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
                }
                _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, whether the loop finished or
            // threw.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows of the project whose GeoPolygonId is NULL, zero or negative, with every
     * column mapped.
     */
    @Override
    public List<TrackRecord2> findByParentId(final int projectId) {
        // For example, rows with GeoPolygonId NULL, 0, -2 and 15 in project 3 give three items for
        // findByParentId(3). The row with 15 is skipped.
        final String _sql = "SELECT * FROM geopolygon WHERE (GeoPolygonId IS NULL OR GeoPolygonId < 1) AND ProjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            // SELECT * returns every column of the table, so all sixteen lookups find their
            // column. A renamed column would make getColumnIndexOrThrow throw before any row is
            // read.
            final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoPolygonId");
            final int _cursorIndexOfGeoPolygonId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfCalcArea = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CalcArea");
            final int _cursorIndexOfStartTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            // Sized from the row count. No match yields an empty list, not null.
            final List<TrackRecord2> _result = new ArrayList<TrackRecord2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackRecord2 _item;
                _item = new TrackRecord2();
                // Unlike fromCursor, each read here assumes the column exists, because its index
                // was already checked above.
                _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
                if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                    _item.geoPolygonId = null;
                } else {
                    _item.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
                }
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _item.startTime = DateConverter.stringToDate(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _item.endTime = DateConverter.stringToDate(_tmp_1);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                _item.geometry = _cursor.getBlob(_cursorIndexOfGeometry);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfCalcArea)) {
                    _item.calcArea = null;
                } else {
                    _item.calcArea = _cursor.getDouble(_cursorIndexOfCalcArea);
                }
                _item.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released on every exit path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of the project regardless of GeoPolygonId, with all sixteen fields set.
     * countByParentId counts this same set of rows for the same projectId.
     */
    @Override
    public List<TrackRecord2> findAllByParentId(final int projectId) {
        final String _sql = "SELECT * FROM geopolygon WHERE ProjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoPolygonId");
            final int _cursorIndexOfGeoPolygonId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfCalcArea = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CalcArea");
            final int _cursorIndexOfStartTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            // Sized from the row count. An unknown projectId gives an empty list.
            final List<TrackRecord2> _result = new ArrayList<TrackRecord2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackRecord2 _item;
                _item = new TrackRecord2();
                _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
                if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                    _item.geoPolygonId = null;
                } else {
                    _item.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
                }
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _item.startTime = DateConverter.stringToDate(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _item.endTime = DateConverter.stringToDate(_tmp_1);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                _item.geometry = _cursor.getBlob(_cursorIndexOfGeometry);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfCalcArea)) {
                    _item.calcArea = null;
                } else {
                    _item.calcArea = _cursor.getDouble(_cursorIndexOfCalcArea);
                }
                _item.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
                _result.add(_item);
            }
            // The list holds new TrackRecord2 objects, one per row, in cursor order.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countAll(final int projectId) {
        // Counts only rows whose GeoPolygonId is NULL, while findByParentId also takes ids
        // below 1. So the two disagree on a row with id 0 or a negative id. For example, rows with
        // GeoPolygonId NULL, 0 and 5 in one project give a count of 1 here, but two rows from
        // findByParentId.
        final String _sql = "select count(*) from GeoPolygon where GeoPolygonId IS NULL AND ProjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            // count(*) without GROUP BY yields one row, so the else branch only returns 0 for a
            // cursor that is empty.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the query matches the order used by the list
            // queries.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts every row of the project without loading any of them. These are the same rows
     * findAllByParentId returns.
     */
    @Override
    public int countByParentId(final int projectId) {
        final String _sql = "SELECT count(*) from GeoPolygon where ProjectId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, projectId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column the count query returns.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes by ProjectId, not by LocalGeoPolygonId or GeoPolygonId. For example, deleteById(3)
     * removes every row of project 3 in one transaction.
     */
    @Override
    public void deleteById(final int projectId) {
        this.database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteByProjectStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, projectId);
        this.database.beginTransaction();
        try {
            // The affected-row count returned by executeUpdateDelete is not passed back to the
            // caller.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction runs first and the shared statement is released last, whatever
            // happened inside try.
            this.database.endTransaction();
            this.deleteByProjectStatement.release(_stmt);
        }
    }

    /**
     * Runs a query built by the caller and maps each row with fromCursor, so the query may select
     * any subset of the columns. Columns it leaves out keep their constructor values on each item.
     */
    @Override
    public List<TrackRecord2> findByFilter(final androidx.sqlite.db.SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        // The query object belongs to the caller, so only the cursor is closed here and nothing is
        // released back to a pool.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            final List<TrackRecord2> _result = new ArrayList<TrackRecord2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackRecord2 _item;
                _item = fromCursor(_cursor);
                _result.add(_item);
            }
            // An empty result gives an empty list, not null.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public TrackRecord2 get(final int id) {
        // Looks up by LocalGeoPolygonId, the key that rowId maps to. findById matches GeoPolygonId
        // instead.
        final String _sql = "SELECT * FROM geopolygon WHERE LocalGeoPolygonId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoPolygonId");
            final int _cursorIndexOfGeoPolygonId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfCalcArea = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CalcArea");
            final int _cursorIndexOfStartTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            final TrackRecord2 _result;
            // Only the first row is read. No match returns null, so callers must check for it.
            if (_cursor.moveToFirst()) {
                _result = new TrackRecord2();
                _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
                if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                    _result.geoPolygonId = null;
                } else {
                    _result.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
                }
                _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _result.startTime = DateConverter.stringToDate(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _result.endTime = DateConverter.stringToDate(_tmp_1);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                _result.color = _cursor.getString(_cursorIndexOfColor);
                _result.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.width = null;
                } else {
                    _result.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _result.style = _cursor.getString(_cursorIndexOfStyle);
                _result.geometry = _cursor.getBlob(_cursorIndexOfGeometry);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfCalcArea)) {
                    _result.calcArea = null;
                } else {
                    _result.calcArea = _cursor.getDouble(_cursorIndexOfCalcArea);
                }
                _result.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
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
     * Matches GeoPolygonId, not the local key. If several rows share the value, only the first row
     * the cursor yields is returned, and no match returns null. For example, findById(0) does not
     * find rows whose GeoPolygonId is NULL, because NULL = 0 is not true in SQL.
     */
    @Override
    public TrackRecord2 findById(final int geoPolygonId) {
        final String _sql = "SELECT * FROM geopolygon WHERE GeoPolygonId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, geoPolygonId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoPolygonId");
            final int _cursorIndexOfGeoPolygonId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "GeoPolygonId");
            final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfCalcArea = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "CalcArea");
            final int _cursorIndexOfStartTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            final TrackRecord2 _result;
            // moveToFirst returns false on an empty cursor, which leads to the null result below.
            if (_cursor.moveToFirst()) {
                _result = new TrackRecord2();
                _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
                if (_cursor.isNull(_cursorIndexOfGeoPolygonId)) {
                    _result.geoPolygonId = null;
                } else {
                    _result.geoPolygonId = _cursor.getInt(_cursorIndexOfGeoPolygonId);
                }
                _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _result.startTime = DateConverter.stringToDate(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _result.endTime = DateConverter.stringToDate(_tmp_1);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                _result.color = _cursor.getString(_cursorIndexOfColor);
                _result.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.width = null;
                } else {
                    _result.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _result.style = _cursor.getString(_cursorIndexOfStyle);
                _result.geometry = _cursor.getBlob(_cursorIndexOfGeometry);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfCalcArea)) {
                    _result.calcArea = null;
                } else {
                    _result.calcArea = _cursor.getDouble(_cursorIndexOfCalcArea);
                }
                _result.startTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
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
