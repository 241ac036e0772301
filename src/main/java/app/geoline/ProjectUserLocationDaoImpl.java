/*
 * Stores and reads the last known positions of project users in the ProjectUserLocation table
 * through Room, mapping PointItem fields to the columns listed in the class comment. Every public
 * method works through __db. Writes use the insertion adapter or the shared delete statement, each
 * inside its own transaction. Both reads build a RoomSQLiteQuery that the private query method
 * runs, turns into PointItems and releases. assertNotSuspendingTransaction is checked before each
 * use of the database.
 */
package app.geoline;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.converters.DateConverter;

/**
 * Room data access for the ProjectUserLocation table (the last known position of each user of a
 * project). PointItem field names differ from the column names they map to: localPointId is Id,
 * pointId is ProjectId, title is UserId, latitude, longitude and elevation are LastLatitude,
 * LastLongitude and LastElevation, itemTime is LastTime, creator is UserName, description is
 * FirstName and iconId is LastName.
 */
public final class ProjectUserLocationDaoImpl implements PointService {
    /**
     * This is the Room database that every statement and query runs against; the adapter and the
     * delete statement are bound to it at construction.
     */
    private final RoomDatabase __db;

    /**
     * Compiles the INSERT OR REPLACE once and reuses it for every row written by savePoint and
     * savePoints.
     */
    private final EntityInsertionAdapter<PointItem> __insertionAdapterOfProjectUserLocation;

    /**
     * A single compiled DELETE is shared between calls, so each acquire must be paired with a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

    public ProjectUserLocationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfProjectUserLocation = new EntityInsertionAdapter<PointItem>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a localPointId of 0 into NULL, so the database assigns the key; a
                // row with an existing key is replaced.
                return "INSERT OR REPLACE INTO `ProjectUserLocation` (`Id`,`ProjectId`,`UserId`,`LastLatitude`,`LastLongitude`,`LastElevation`,`LastTime`,`UserName`,`FirstName`,`LastName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final PointItem value) {
                // The key is always bound as a number, so a localPointId of 0 reaches nullif
                // instead of arriving as NULL.
                stmt.bindLong(1, value.localPointId);
                // Boxed fields may be null and are then bound as SQL NULL, while latitude and
                // longitude are bound directly.
                if (value.pointId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.pointId);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                stmt.bindDouble(4, value.latitude);
                stmt.bindDouble(5, value.longitude);
                if (value.elevation == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindDouble(6, value.elevation);
                }
                // Times are stored as text through DateConverter and are read back with fromText
                // in query.
                final String _tmp = DateConverter.toText(value.itemTime);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.creator == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.creator);
                }
                if (value.description == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.description);
                }
                if (value.iconId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.iconId);
                }
            }
        };
        this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ProjectUserLocation WHERE ProjectId = ?";
            }
        };
    }

    @Override
    public void savePoint(final PointItem point) {
        this.__db.assertNotSuspendingTransaction();
        // Runs in its own transaction; if one is already open, Room nests this one inside it, so
        // the row commits with the outer transaction.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfProjectUserLocation.insert(point);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void savePoints(final PointItem... points) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All rows go in one transaction, so a failure partway through rolls back the whole
            // batch. A repeated key in the array leaves the last of those rows written, and an
            // empty array writes nothing.
            this.__insertionAdapterOfProjectUserLocation.insert(points);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByProjectId(final int projectId) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in finally, so it
        // goes back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByProjectId.acquire();
        _stmt.bindLong(1, projectId);
        this.__db.beginTransaction();
        try {
            // A project with no rows deletes nothing, and this is not an error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByProjectId.release(_stmt);
        }
    }

    @Override
    public List<PointItem> getByProjectId(final int projectId) {
        final String _sql = "SELECT * FROM ProjectUserLocation WHERE ProjectId = ?";
        // The second argument is the number of bind slots in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, projectId);
        return query(_statement);
    }

    /**
     * Returns null when the user has no stored position in the project.
     */
    @Override
    public PointItem getByProjectAndTitle(final int projectId, final String title) {
        final String _sql = "SELECT * FROM ProjectUserLocation WHERE ProjectId = ? AND UserId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, projectId);
        // A null title binds NULL, and in SQL UserId = NULL matches no row, so the method then
        // returns null.
        if (title == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, title);
        }
        final List<PointItem> _result = query(_statement);
        // When several rows exist for the same project and user, LIMIT 1 without an ORDER BY picks
        // one, and which one is not fixed.
        return _result.isEmpty() ? null : _result.get(0);
    }

    /**
     * Both reads share this method; it releases the statement, so a caller must not use the
     * statement afterwards.
     */
    private List<PointItem> query(final RoomSQLiteQuery _statement) {
        this.__db.assertNotSuspendingTransaction();
        // The false and null arguments ask for no copy of the cursor and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is looked up by name, and the lookup throws if the table lacks that
            // column, so the column order in the table does not matter.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
            final int _cursorIndexOfLastLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLatitude");
            final int _cursorIndexOfLastLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLongitude");
            final int _cursorIndexOfLastElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "LastElevation");
            final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastTime");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "FirstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastName");
            // The list is sized from the row count; an empty result gives an empty list, never
            // null.
            final List<PointItem> _result = new ArrayList<PointItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PointItem _item = new PointItem();
                // Id and the coordinates are read with getInt and getDouble, which yield 0 for a
                // NULL column; the boxed fields check isNull first so that NULL stays null.
                _item.localPointId = _cursor.getInt(_cursorIndexOfId);
                _item.pointId = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getInt(_cursorIndexOfProjectId);
                _item.title = _cursor.getString(_cursorIndexOfUserId);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLastLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLastLongitude);
                _item.elevation = _cursor.isNull(_cursorIndexOfLastElevation) ? null : _cursor.getDouble(_cursorIndexOfLastElevation);
                _item.itemTime = DateConverter.fromText(_cursor.getString(_cursorIndexOfLastTime));
                // getString returns null for a NULL column, so the text fields need no isNull
                // check.
                _item.creator = _cursor.getString(_cursorIndexOfUserName);
                _item.description = _cursor.getString(_cursorIndexOfFirstName);
                _item.iconId = _cursor.getString(_cursorIndexOfLastName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
