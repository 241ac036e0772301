/*
 * Maps TrackRecord objects to and from rows of the GeoLine table through Room's SQLite wrappers.
 * Writes go through three adapters and two reusable statements that the constructor builds once
 * against the same database and that later calls only bind and run. Each fixed read borrows a
 * pooled one-argument query, binds an integer, copies cursor rows into new TrackRecord objects,
 * and then closes the cursor and returns the query to the pool. The database handle is the only
 * state the methods share. getRecent and findByQuery can return records with only some fields
 * filled, while the other list and single-row reads copy all fourteen columns.
 */
package app.geoline;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.converters.DateConverter;

/**
 * Room data access for the GeoLine table. Some TrackRecord field names differ from the column
 * names they map to: id is LocalGeoLineId, name is Title, time is StartTime, payload is Geometry,
 * timestamp is LegacySyncVersion and timeMillis is TimeSearch. The other fields match their
 * columns by name. Every method runs synchronously on the calling thread,
 * and each write runs inside its own transaction. A write that throws before
 * setTransactionSuccessful is rolled back when endTransaction runs.
 */
@SuppressWarnings({"deprecation", "RedundantSuppression"})
public final class GeoLineDaoImpl implements TrackDao {
    // Every adapter, shared statement and query in this class runs against this database, and its
    // begin/end transaction calls bracket each write.
    private final RoomDatabase database;

    // Built once in the constructor and reused by every insert call. It holds the INSERT text and
    // copies a TrackRecord's fields onto the statement's parameters.
    private final EntityInsertionAdapter<TrackRecord> insertionAdapter;

    // Delete adapter keyed only on LocalGeoLineId. remove is its only caller.
    private final EntityDeletionOrUpdateAdapter<TrackRecord> deletionAdapter;

    // Update adapter that rewrites all fourteen columns of the row whose LocalGeoLineId equals the
    // record's id. update is its only caller.
    private final EntityDeletionOrUpdateAdapter<TrackRecord> updateAdapter;

    // Reusable DELETE keyed on ProjectId. deleteById binds its argument here, so that argument is
    // matched against ProjectId and every row carrying that ProjectId is removed.
    private final SharedSQLiteStatement deleteByProjectStatement;

    // Reusable UPDATE that reassigns ProjectId on rows whose ProjectId has no match in
    // Project.LocalProjectId. deleteByDevice is its only user.
    private final SharedSQLiteStatement clearOrphanedProjectStatement;

    // All five write objects are created here, so each later write only binds values and executes.
    // Room obtains the SQL text for each one through its createQuery override.
    public GeoLineDaoImpl(@NonNull final RoomDatabase database) {
        this.database = database;
        // Room asks createQuery for the SQL and then calls bind with each record passed to
        // insertAndReturnId.
        this.insertionAdapter = new EntityInsertionAdapter<TrackRecord>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes bind positions 1 to 14 below. nullif(?, 0) stores
                // NULL in place of an id of 0, so a record still holding id 0 is inserted without
                // an explicit LocalGeoLineId. OR ABORT makes a constraint conflict fail the
                // statement instead of replacing the existing row.
                return "INSERT OR ABORT INTO `GeoLine` (`LocalGeoLineId`,`GeoLineId`,`ProjectId`,`Title`,`Description`,`StartTime`,`EndTime`,`Creator`,`Color`,`Width`,`Style`,`Geometry`,`LegacySyncVersion`,`TimeSearch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Every position must match the column list above. Nullable fields bind SQL NULL when
            // the Java value is null, because the typed bind calls take non-null values.
            @Override
            public void bind(SupportSQLiteStatement statement, TrackRecord value) {
                // id, projectId, timestamp and timeMillis are bound with bindLong without a null
                // check. All the other fields test for null first.
                statement.bindLong(1, value.id);
                if (value.geoLineId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.geoLineId);
                }
                statement.bindLong(3, value.projectId);
                if (value.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.name);
                }
                if (value.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.description);
                }
                // StartTime and EndTime are stored as the String that DateConverter.toDbValue
                // returns. A null result from it is written as SQL NULL.
                final String startTime = DateConverter.toDbValue(value.time);
                if (startTime == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, startTime);
                }
                final String endTime = DateConverter.toDbValue(value.endTime);
                if (endTime == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, endTime);
                }
                if (value.creator == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.creator);
                }
                if (value.color == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.color);
                }
                // width is a boxed Double, since readGeoLine can assign null to it. The null test
                // has to come before bindDouble unboxes it.
                if (value.width == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindDouble(10, value.width);
                }
                if (value.style == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.style);
                }
                if (value.payload == null) {
                    statement.bindNull(12);
                } else {
                    // Geometry is written as raw bytes through bindBlob, and nothing in this class
                    // looks inside them.
                    statement.bindBlob(12, value.payload);
                }
                statement.bindLong(13, value.timestamp);
                statement.bindLong(14, value.timeMillis);
            }
        };
        // Used by remove. Only the record's key reaches the statement.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TrackRecord>(database) {
            @Override
            public String createQuery() {
                // Only the key is compared, so the stored row with this id is deleted even if its
                // other columns differ from the record's fields.
                return "DELETE FROM `GeoLine` WHERE `LocalGeoLineId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TrackRecord value) {
                // The record's other fields are never read. If no row has this id, the DELETE
                // changes nothing.
                statement.bindLong(1, value.id);
            }
        };
        // Used by update. It binds fifteen parameters, fourteen SET values followed by the WHERE
        // key.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TrackRecord>(database) {
            @Override
            public String createQuery() {
                // Positions 1 to 14 follow the same column order as the insert adapter, and
                // position 15 is the WHERE key. LocalGeoLineId is also set, at position 1, to the
                // same value it is matched on.
                return "UPDATE OR ABORT `GeoLine` SET `LocalGeoLineId` = ?,`GeoLineId` = ?,`ProjectId` = ?,`Title` = ?,`Description` = ?,`StartTime` = ?,`EndTime` = ?,`Creator` = ?,`Color` = ?,`Width` = ?,`Style` = ?,`Geometry` = ?,`LegacySyncVersion` = ?,`TimeSearch` = ? WHERE `LocalGeoLineId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TrackRecord value) {
                // This binding mirrors the insert adapter field for field. A column added to one
                // bind method has to be added to the other, and to both SQL strings, at the same
                // position.
                statement.bindLong(1, value.id);
                if (value.geoLineId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.geoLineId);
                }
                statement.bindLong(3, value.projectId);
                if (value.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.name);
                }
                if (value.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.description);
                }
                final String startTime = DateConverter.toDbValue(value.time);
                if (startTime == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, startTime);
                }
                final String endTime = DateConverter.toDbValue(value.endTime);
                if (endTime == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, endTime);
                }
                if (value.creator == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.creator);
                }
                if (value.color == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.color);
                }
                if (value.width == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindDouble(10, value.width);
                }
                if (value.style == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.style);
                }
                if (value.payload == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, value.payload);
                }
                statement.bindLong(13, value.timestamp);
                statement.bindLong(14, value.timeMillis);
                // This binds the same id as position 1, so the row is found by its current key and
                // that key keeps its value.
                statement.bindLong(15, value.id);
            }
        };
        // Shared statement behind deleteById. It has one parameter, the ProjectId to delete.
        this.deleteByProjectStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The lower-case table name reaches the same table as the adapters' `GeoLine`,
                // because SQLite compares table names without regard to case.
                final String query = "DELETE FROM geoline WHERE ProjectId = ?";
                return query;
            }
        };
        // Shared statement behind deleteByDevice. Its single parameter is the new ProjectId for
        // the orphaned rows.
        this.clearOrphanedProjectStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The NOT IN subquery selects lines whose ProjectId matches no LocalProjectId. For
                // example, with projects 1 and 2 present, a line in project 2 is left alone, while
                // a line in project 7 is moved to the bound id.
                final String query = "UPDATE GeoLine SET ProjectId = ? WHERE GeoLine.ProjectId NOT IN (SELECT LocalProjectId FROM Project)";
                return query;
            }
        };
    }

    // Reads a row from an arbitrary query; columns missing from the result are left unset.
    @NonNull
    private TrackRecord readGeoLine(@NonNull final Cursor cursor) {
        // Indices are looked up again on every call, so findByQuery repeats these fourteen lookups
        // for each row. Android's getColumnIndex returns -1 for a column the result does not
        // contain.
        final int _cursorIndexOfLocalGeoLineId = cursor.getColumnIndex("LocalGeoLineId");
        final int _cursorIndexOfGeoLineId = cursor.getColumnIndex("GeoLineId");
        final int _cursorIndexOfProjectId = cursor.getColumnIndex("ProjectId");
        final int _cursorIndexOfTitle = cursor.getColumnIndex("Title");
        final int _cursorIndexOfDescription = cursor.getColumnIndex("Description");
        final int _cursorIndexOfStartTime = cursor.getColumnIndex("StartTime");
        final int _cursorIndexOfEndTime = cursor.getColumnIndex("EndTime");
        final int _cursorIndexOfCreator = cursor.getColumnIndex("Creator");
        final int _cursorIndexOfColor = cursor.getColumnIndex("Color");
        final int _cursorIndexOfWidth = cursor.getColumnIndex("Width");
        final int _cursorIndexOfStyle = cursor.getColumnIndex("Style");
        final int _cursorIndexOfGeometry = cursor.getColumnIndex("Geometry");
        final int _cursorIndexOfLegacySyncVersion = cursor.getColumnIndex("LegacySyncVersion");
        final int _cursorIndexOfTimeSearch = cursor.getColumnIndex("TimeSearch");
        final TrackRecord geoLine = new TrackRecord();
        if (_cursorIndexOfLocalGeoLineId != -1) {
            geoLine.id = cursor.getInt(_cursorIndexOfLocalGeoLineId);
        }
        if (_cursorIndexOfGeoLineId != -1) {
            // GeoLineId and Width are nullable, so isNull is checked before the primitive getter.
            // That way a NULL cell becomes a Java null instead of whatever getInt or getDouble
            // returns for it.
            final Integer _tmpGeoLineId;
            if (cursor.isNull(_cursorIndexOfGeoLineId)) {
                _tmpGeoLineId = null;
            } else {
                _tmpGeoLineId = cursor.getInt(_cursorIndexOfGeoLineId);
            }
            geoLine.geoLineId = _tmpGeoLineId;
        }
        if (_cursorIndexOfProjectId != -1) {
            geoLine.projectId = cursor.getInt(_cursorIndexOfProjectId);
        }
        if (_cursorIndexOfTitle != -1) {
            geoLine.name = cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursorIndexOfDescription != -1) {
            geoLine.description = cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursorIndexOfStartTime != -1) {
            // StartTime is read as text and passed to DateConverter.fromDbValue, matching the
            // String column that toDbValue writes in the adapters.
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfStartTime);
            geoLine.time = DateConverter.fromDbValue(_tmp);
        }
        if (_cursorIndexOfEndTime != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfEndTime);
            geoLine.endTime = DateConverter.fromDbValue(_tmp);
        }
        if (_cursorIndexOfCreator != -1) {
            geoLine.creator = cursor.getString(_cursorIndexOfCreator);
        }
        if (_cursorIndexOfColor != -1) {
            geoLine.color = cursor.getString(_cursorIndexOfColor);
        }
        if (_cursorIndexOfWidth != -1) {
            final Double _tmpWidth;
            if (cursor.isNull(_cursorIndexOfWidth)) {
                _tmpWidth = null;
            } else {
                _tmpWidth = cursor.getDouble(_cursorIndexOfWidth);
            }
            geoLine.width = _tmpWidth;
        }
        if (_cursorIndexOfStyle != -1) {
            geoLine.style = cursor.getString(_cursorIndexOfStyle);
        }
        if (_cursorIndexOfGeometry != -1) {
            // Geometry is read back as the stored byte array, and nothing here interprets it.
            geoLine.payload = cursor.getBlob(_cursorIndexOfGeometry);
        }
        if (_cursorIndexOfLegacySyncVersion != -1) {
            geoLine.timestamp = cursor.getLong(_cursorIndexOfLegacySyncVersion);
        }
        if (_cursorIndexOfTimeSearch != -1) {
            geoLine.timeMillis = cursor.getLong(_cursorIndexOfTimeSearch);
        }
        // A new object is built and returned on every call, and the return value is never null.
        return geoLine;
    }

    // Binds the argument into the shared ProjectId DELETE, so every line in that project is
    // removed in one transaction. assertNotSuspendingTransaction is Room's check against running
    // this blocking call inside a suspending transaction.
    @Override
    public void deleteById(final int id) {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction begins. The finally
        // block releases it after endTransaction, so it goes back for reuse even when the delete
        // throws.
        final SupportSQLiteStatement stmt = deleteByProjectStatement.acquire();
        stmt.bindLong(1, id);
        database.beginTransaction();
        try {
            // The count of deleted rows is discarded, so the caller cannot tell whether any row
            // matched.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByProjectStatement.release(stmt);
        }
    }

    // Returns every line whose ProjectId equals the argument, each with all fourteen columns
    // copied.
    @Override
    public List<TrackRecord> getByDevice(final int deviceId) {
        final String _sql = "SELECT * FROM geoline WHERE ProjectId = ?";
        // acquire borrows a pooled query sized for one argument. The finally block releases it
        // only after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        database.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor, and null passes no cancellation signal, so the
        // query cannot be cancelled from outside.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws if a column is absent, unlike the -1 checks in
            // readGeoLine. A schema without any of these fourteen columns makes this method fail
            // instead of returning partial records.
            final int _cursorIndexOfLocalGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoLineId");
            final int _cursorIndexOfGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfTimeSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            // The list's capacity comes from the row count. An empty result gives an empty list,
            // never null.
            final List<TrackRecord> _result = new ArrayList<TrackRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackRecord _item;
                _item = new TrackRecord();
                _item.id = _cursor.getInt(_cursorIndexOfLocalGeoLineId);
                if (_cursor.isNull(_cursorIndexOfGeoLineId)) {
                    _item.geoLineId = null;
                } else {
                    _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                }
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.name = _cursor.getString(_cursorIndexOfTitle);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _item.time = DateConverter.fromDbValue(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _item.endTime = DateConverter.fromDbValue(_tmp_1);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                // Every row is copied in full, including its Geometry blob, so all the geometries
                // in the project are in memory at once in the returned list.
                _item.payload = _cursor.getBlob(_cursorIndexOfGeometry);
                _item.timestamp = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
                _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeSearch);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, both on success and when a getter
            // throws while rows are being copied.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the project's lines that have no positive GeoLineId, with every column copied.
    @Override
    public List<TrackRecord> getAfter(final int deviceId) {
        // A GeoLineId of NULL, zero or below zero qualifies. For example, rows in project 5 with
        // GeoLineId NULL, 0, -3 and 12 make getAfter(5) return three records, leaving out the row
        // with 12.
        final String _sql = "SELECT * FROM geoline WHERE (GeoLineId IS NULL OR GeoLineId < 1) AND ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfLocalGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoLineId");
            final int _cursorIndexOfGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfTimeSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            final List<TrackRecord> _result = new ArrayList<TrackRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackRecord _item;
                _item = new TrackRecord();
                _item.id = _cursor.getInt(_cursorIndexOfLocalGeoLineId);
                if (_cursor.isNull(_cursorIndexOfGeoLineId)) {
                    _item.geoLineId = null;
                } else {
                    _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                }
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.name = _cursor.getString(_cursorIndexOfTitle);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _item.time = DateConverter.fromDbValue(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _item.endTime = DateConverter.fromDbValue(_tmp_1);
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                _item.payload = _cursor.getBlob(_cursorIndexOfGeometry);
                _item.timestamp = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
                _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeSearch);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts all lines whose ProjectId equals the argument.
    @Override
    public int countByDevice(final int deviceId) {
        final String _sql = "SELECT count(*) from GeoLine where ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // count(*) yields one row, holding 0 for a project with no lines. The else branch also
            // gives 0 if no row comes back at all.
            if (_cursor.moveToFirst()) {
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

    // Returns lines that have a GeoLineId and are joined to a geolinetracking row marked dirty,
    // excluding those whose SyncOperation is 'D'.
    @Override
    public List<TrackRecord> getRecent(final int deviceId) {
        // The comparison geolinetracking.SyncIsDirty = 1 sits in WHERE, so lines with no
        // geolinetracking row are dropped, because their joined columns are NULL. SyncOperation,
        // ProjectId and TimeSearch are unqualified, so SQLite takes them from whichever joined
        // table has that column.
        final String _sql = "SELECT geoline.Title, geoline.Description, geoline.Color, geoline.Style, geoline.Width, geoline.GeoLineId, geoline.LocalGeoLineId, geoline.ProjectId, geoline.LegacySyncVersion, TimeSearch FROM geoline LEFT JOIN geolinetracking ON geoline.LocalGeoLineId = geolinetracking.LocalGeoLineId WHERE geoline.GeoLineId IS NOT NULL AND SyncOperation != 'D' AND geolinetracking.SyncIsDirty = 1 AND ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
            final int _cursorIndexOfLocalGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoLineId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfTimeSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            // Only the ten selected columns are copied. StartTime, EndTime, Creator and Geometry
            // stay at TrackRecord's defaults in every returned record.
            final List<TrackRecord> _result = new ArrayList<TrackRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackRecord _item;
                _item = new TrackRecord();
                _item.name = _cursor.getString(_cursorIndexOfTitle);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                if (_cursor.isNull(_cursorIndexOfGeoLineId)) {
                    _item.geoLineId = null;
                } else {
                    _item.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                }
                // The local key is still read. If one of these partial records is passed to
                // update, its unread fields are written over StartTime, EndTime, Creator and
                // Geometry, because update binds every field.
                _item.id = _cursor.getInt(_cursorIndexOfLocalGeoLineId);
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
                _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeSearch);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Runs a query built by the caller and maps each row by column name through readGeoLine. The
    // SELECT may therefore name any subset of GeoLine's columns, or alias other expressions to
    // those names.
    @Override
    public List<TrackRecord> findByQuery(@NonNull final SupportSQLiteQuery params) {
        database.assertNotSuspendingTransaction();
        // The caller keeps ownership of params, so only the cursor is closed here and nothing is
        // released back to Room's pool.
        final Cursor _cursor = DBUtil.query(database, params, false, null);
        try {
            final List<TrackRecord> _result = new ArrayList<TrackRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackRecord _item = readGeoLine(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    // Counts only lines whose GeoLineId is NULL.
    @Override
    public int getCount(final int deviceId) {
        // Lines with a GeoLineId of 0 or below are not counted here, although getAfter returns
        // them. With the example rows NULL, 0, -3 and 12 in project 5, getCount(5) is 1 while
        // getAfter(5) returns three records.
        final String _sql = "select count(*) from GeoLine where GeoLineId IS NULL AND ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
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

    // Looks up one line by its local key and returns null when no row has that key.
    @Override
    @Nullable
    public TrackRecord get(final int localId) {
        final String _sql = "SELECT * FROM geoline WHERE LocalGeoLineId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, localId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfLocalGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoLineId");
            final int _cursorIndexOfGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfTimeSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            final TrackRecord _result;
            // moveToFirst returns false for an empty result, which produces the null return. Only
            // the first row is ever read.
            if (_cursor.moveToFirst()) {
                _result = new TrackRecord();
                _result.id = _cursor.getInt(_cursorIndexOfLocalGeoLineId);
                if (_cursor.isNull(_cursorIndexOfGeoLineId)) {
                    _result.geoLineId = null;
                } else {
                    _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                }
                _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _result.name = _cursor.getString(_cursorIndexOfTitle);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _result.time = DateConverter.fromDbValue(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _result.endTime = DateConverter.fromDbValue(_tmp_1);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                _result.color = _cursor.getString(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.width = null;
                } else {
                    _result.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _result.style = _cursor.getString(_cursorIndexOfStyle);
                _result.payload = _cursor.getBlob(_cursorIndexOfGeometry);
                _result.timestamp = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
                _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeSearch);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up a line by GeoLineId instead of the local key, returning null if none matches.
    @Override
    @Nullable
    public TrackRecord getLatest(final int id) {
        // The SQL has no ORDER BY, so if several lines share a GeoLineId, which one comes back
        // first is left to SQLite.
        final String _sql = "SELECT * FROM geoline WHERE GeoLineId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfLocalGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalGeoLineId");
            final int _cursorIndexOfGeoLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "GeoLineId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfGeometry = CursorUtil.getColumnIndexOrThrow(_cursor, "Geometry");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final int _cursorIndexOfTimeSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
            final TrackRecord _result;
            if (_cursor.moveToFirst()) {
                _result = new TrackRecord();
                _result.id = _cursor.getInt(_cursorIndexOfLocalGeoLineId);
                if (_cursor.isNull(_cursorIndexOfGeoLineId)) {
                    _result.geoLineId = null;
                } else {
                    _result.geoLineId = _cursor.getInt(_cursorIndexOfGeoLineId);
                }
                _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _result.name = _cursor.getString(_cursorIndexOfTitle);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStartTime);
                _result.time = DateConverter.fromDbValue(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
                _result.endTime = DateConverter.fromDbValue(_tmp_1);
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                _result.color = _cursor.getString(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.width = null;
                } else {
                    _result.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _result.style = _cursor.getString(_cursorIndexOfStyle);
                _result.payload = _cursor.getBlob(_cursorIndexOfGeometry);
                _result.timestamp = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
                _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeSearch);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Inserts one record and returns the row id that insertAndReturnId reports. The id field of
    // the passed record is not assigned by this method.
    @Override
    public long insert(@Nullable final TrackRecord geoLine) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // An OR ABORT conflict throws here, before setTransactionSuccessful runs, so the
            // caller sees the exception and gets no id.
            final long _result = insertionAdapter.insertAndReturnId(geoLine);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    // Rewrites every column of the row whose LocalGeoLineId equals the record's id.
    @Override
    public void update(@Nullable final TrackRecord geoLine) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle runs the UPDATE once and its affected-row count is dropped, so a record whose
            // id matches no row leaves the table unchanged without any error.
            updateAdapter.handle(geoLine);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Moves lines whose project no longer exists to the given project id.
    @Override
    public void deleteByDevice(@Nullable final Integer deviceId) {
        // The statement is acquired and bound before the transaction, in the same order deleteById
        // uses, and it is released in the finally block.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = clearOrphanedProjectStatement.acquire();
        // A null deviceId binds SQL NULL, so orphaned lines end up with a NULL ProjectId. Any
        // integer moves them to that project instead.
        if (deviceId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, deviceId);
        }
        database.beginTransaction();
        try {
            // One statement does the whole reassignment, so all orphaned lines move together
            // inside this transaction or none do.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearOrphanedProjectStatement.release(stmt);
        }
    }

    // Deletes the row matching the record's LocalGeoLineId.
    @Override
    public void remove(@NonNull final TrackRecord geoLine) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The affected-row count is discarded, so removing a record that is already gone does
            // nothing and raises no error.
            deletionAdapter.handle(geoLine);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
