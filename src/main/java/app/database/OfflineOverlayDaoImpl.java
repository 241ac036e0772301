/*
 * Persists OfflineOverlay objects in the OfflineOverlay table, using FileLocation as the key for
 * lookups, updates and replacement. insert and update each wrap one adapter call in a transaction
 * that commits only when no exception is thrown. getAll and getByFileLocation run a query, copy
 * cursor columns into new objects, then close the cursor and release the pooled query in finally.
 * findByFileName builds on getAll and filters in memory. The active flag is stored as 1 or 0 and
 * read back as true for any nonzero value.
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

@SuppressWarnings("unchecked")
public final class OfflineOverlayDaoImpl implements OfflineOverlayDao {
    /**
     * Shared by every adapter and query here; set once in the constructor.
     */
    private final RoomDatabase __db;

    /**
     * Built once and reused by insert for every overlay it writes.
     */
    private final EntityInsertionAdapter<OfflineOverlay> __insertionAdapterOfOfflineOverlay;

    /**
     * Used only by update; rows are matched on FileLocation.
     */
    private final EntityDeletionOrUpdateAdapter<OfflineOverlay> __updateAdapterOfOfflineOverlay;

    public OfflineOverlayDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineOverlay = new EntityInsertionAdapter<OfflineOverlay>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means an overlay whose FileLocation is already stored
                // overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `OfflineOverlay` (`FileLocation`,`FileName`,`Active`,`Status`,`Type`,`ShapefileId`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineOverlay value) {
                if (value.fileLocation == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.fileLocation);
                }
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                final int _tmp;
                // The boolean is stored as an integer: true binds 1 and false binds 0.
                _tmp = value.active ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.status == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.status);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.type);
                }
                if (value.shapefileId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.shapefileId);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<OfflineOverlay>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OfflineOverlay` WHERE `FileLocation` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineOverlay value) {
                if (value.fileLocation == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.fileLocation);
                }
            }
        };
        this.__updateAdapterOfOfflineOverlay = new EntityDeletionOrUpdateAdapter<OfflineOverlay>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT keyed on FileLocation. Slots 1 and 7 bind the same fileLocation,
                // so an update can never change the key. An overlay whose fileLocation is not
                // stored yet updates no row, and it is not inserted either.
                return "UPDATE OR ABORT `OfflineOverlay` SET `FileLocation` = ?,`FileName` = ?,`Active` = ?,`Status` = ?,`Type` = ?,`ShapefileId` = ? WHERE `FileLocation` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineOverlay value) {
                if (value.fileLocation == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.fileLocation);
                }
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                final int _tmp;
                _tmp = value.active ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.status == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.status);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.type);
                }
                if (value.shapefileId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.shapefileId);
                }
                // Slot 7 repeats fileLocation for the WHERE clause. When it is null, FileLocation
                // = NULL is never true in SQL, so nothing is updated.
                if (value.fileLocation == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fileLocation);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OfflineOverlay";
                return _query;
            }
        };
    }


    @Override
    public void insert(OfflineOverlay... overlays) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All overlays in the array are written in one transaction. If any bind or write
            // throws, endTransaction runs without the success mark and none of them are kept.
            __insertionAdapterOfOfflineOverlay.insert(overlays);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(OfflineOverlay offlineOverlay) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for this single overlay; matching zero rows is not an error.
            __updateAdapterOfOfflineOverlay.handle(offlineOverlay);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<OfflineOverlay> getAll() {
        // Ordering by FileLocation decides which match findByFileName returns first when several
        // rows share a file name.
        final String _sql = "SELECT * FROM OfflineOverlay ORDER BY FileLocation ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "Active");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfShapefileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShapefileId");
            // Sized to the row count; an empty table gives an empty list rather than null.
            final List<OfflineOverlay> _result = new ArrayList<OfflineOverlay>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OfflineOverlay _item;
                _item = new OfflineOverlay();
                _item.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
                _item.fileName = _cursor.getString(_cursorIndexOfFileName);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfActive);
                // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
                _item.active = _tmp != 0;
                _item.status = _cursor.getString(_cursorIndexOfStatus);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.shapefileId = _cursor.getString(_cursorIndexOfShapefileId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally keeps both from leaking
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public OfflineOverlay getByFileLocation(String fileLocation) {
        // At most the first returned row is read, whatever the number of matches.
        final String _sql = "SELECT * FROM OfflineOverlay WHERE FileLocation = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL, and FileLocation = NULL never matches, so
        // getByFileLocation(null) returns null.
        if (fileLocation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileLocation);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "FileLocation");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "Active");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfShapefileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShapefileId");
            final OfflineOverlay _result;
            // moveToFirst is false on an empty result, and that is how a location that is not
            // stored becomes a null return.
            if (_cursor.moveToFirst()) {
                _result = new OfflineOverlay();
                _result.fileLocation = _cursor.getString(_cursorIndexOfFileLocation);
                _result.fileName = _cursor.getString(_cursorIndexOfFileName);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfActive);
                _result.active = _tmp != 0;
                _result.status = _cursor.getString(_cursorIndexOfStatus);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.shapefileId = _cursor.getString(_cursorIndexOfShapefileId);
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
    public OfflineOverlay findByFileName(String fileName) {
        // The first row whose FileName equals fileName, or null when none does.
        for (OfflineOverlay overlay : getAll()) {
            // A null fileName never matches, not even a row whose FileName is NULL. Every row is
            // loaded into memory before the scan, so the cost grows with the size of the table.
            if (fileName != null && fileName.equals(overlay.fileName)) {
                return overlay;
            }
        }
        return null;
    }
}
