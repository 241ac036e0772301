/*
 * Stores and reads sync tracking rows for projects through Room, mapping each TrackingRecord field
 * to a column of the ProjectTracking table, with localId held in LocalProjectId. Writes go through
 * one insertion adapter, built in the constructor, and run inside a transaction. Reads bind a
 * one-argument query and copy the first matching row into a new record.
 */
package app.tracking;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * ProjectTracking rows as TrackingRecord: localId is LocalProjectId.
 */
public final class ProjectTrackingDaoImpl implements TrackingRecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TrackingRecord> __insertionAdapterOfProjectTracking;

    public ProjectTrackingDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter's SQL and bind method stay fixed for the life of the DAO, and insertAll
        // reuses it for every record. The statement is INSERT OR REPLACE, so a record that clashes
        // with an existing row on a unique key replaces that row instead of failing.
        this.__insertionAdapterOfProjectTracking = new EntityInsertionAdapter<TrackingRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ProjectTracking` (`LocalProjectId`,`SyncVersion`,`SyncOperation`,`SyncLastError`,`SyncIsDirty`,`LegacySyncVersion`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final TrackingRecord value) {
                // Parameter positions 1 to 6 follow the column list in createQuery. A new column
                // therefore needs both an entry in that list and a bind at the matching position.
                statement.bindLong(1, value.localId);
                statement.bindLong(2, value.syncVersion);
                // Null strings are bound as SQL NULL, and findByLocalId reads them back as null.
                if (value.syncOperation == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.syncOperation);
                }
                if (value.syncLastError == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.syncLastError);
                }
                // The flag is stored as 1 or 0. On reading, any nonzero value counts as true.
                final int _tmp = value.syncIsDirty ? 1 : 0;
                statement.bindLong(5, _tmp);
                statement.bindLong(6, value.legacySyncVersion);
            }
        };
    }

    @Override
    public void insertAll(final TrackingRecord... records) {
        // This is Room's check that a blocking call is not made from inside a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        // All records are written in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every record in the
        // call.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfProjectTracking.insert(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns null when no row matches.
     */
    @Override
    public TrackingRecord findByLocalId(final int localId) {
        final String _sql = "SELECT * FROM ProjectTracking WHERE LocalProjectId = ?";
        // The query comes from Room's pool, sized for one argument, and must be released again;
        // the finally block does this.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, localId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter, but a
            // missing column throws.
            final int _cursorIndexOfLocalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalProjectId");
            final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
            final int _cursorIndexOfSyncOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncOperation");
            final int _cursorIndexOfSyncLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncLastError");
            final int _cursorIndexOfSyncIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncIsDirty");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final TrackingRecord _result;
            // Only the first row is used. With no rows the result is null.
            if(_cursor.moveToFirst()) {
                _result = new TrackingRecord();
                _result.localId = _cursor.getInt(_cursorIndexOfLocalProjectId);
                _result.syncVersion = _cursor.getInt(_cursorIndexOfSyncVersion);
                _result.syncOperation = _cursor.getString(_cursorIndexOfSyncOperation);
                _result.syncLastError = _cursor.getString(_cursorIndexOfSyncLastError);
                _result.syncIsDirty = _cursor.getInt(_cursorIndexOfSyncIsDirty) != 0;
                _result.legacySyncVersion = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
