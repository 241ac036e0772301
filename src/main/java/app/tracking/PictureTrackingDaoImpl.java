/*
 * Room-backed implementation that stores and reads PictureTracking rows through the one
 * RoomDatabase given to the constructor. Writes use an insertion adapter and a shared delete
 * statement, both built once in the constructor and reused, and each write runs in its own
 * transaction. Reads acquire a pooled query, bind the id, walk a cursor and release both cursor
 * and query in finally blocks, so an exception does not leak them. The three project queries join
 * tracking rows to Picture on LocalPictureId and filter on Picture.ProjectId, so a tracking row
 * counts only when its picture exists and belongs to that project.
 */
package app.tracking;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PictureTrackingDaoImpl implements PictureTrackingDao {
    /**
     * Database that every method runs against; its transaction calls frame each write.
     */
    private final RoomDatabase __db;

    /**
     * Built once and reused by insertAll for every row of every batch.
     */
    private final androidx.room.EntityInsertionAdapter<PictureTracking> __insertionAdapterOfPictureTracking;

    /**
     * Compiled delete reused across calls; deleteByLocalId pairs acquire with release so the same
     * statement can be handed out on the next call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByLocalId;

    /**
     * Builds the insert adapter and the delete statement once per DAO instance; later writes reuse
     * them rather than rebuilding SQL.
     */
    public PictureTrackingDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPictureTracking = new androidx.room.EntityInsertionAdapter<PictureTracking>(__db) {
            @Override
            public String createQuery() {
                // If a row collides with an existing one on a unique column, the old row is
                // replaced instead of the insert failing, so writing the same key twice keeps the
                // latest values.
                return "INSERT OR REPLACE INTO `PictureTracking` (`LocalPictureId`,`SyncVersion`,`SyncOperation`,`SyncLastError`,`SyncIsDirty`,`LegacySyncVersion`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PictureTracking value) {
                // Placeholder positions 1 to 6 follow the column list in createQuery; reordering
                // one without the other writes values into the wrong columns.
                statement.bindLong(1, value.localPictureId);
                statement.bindLong(2, value.syncVersion);
                // Null strings are bound as SQL NULL explicitly rather than passed to bindString.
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
                // SQLite has no boolean type, so the flag is stored as 1 or 0; countDirtyByProject
                // matches exactly the value 1 written here for true.
                final int _tmp = value.syncIsDirty ? 1 : 0;
                statement.bindLong(5, _tmp);
                statement.bindLong(6, value.legacySyncVersion);
            }
        };
        // Deletion adapter; built but never stored or used.
        new EntityDeletionOrUpdateAdapter<PictureTracking>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final PictureTracking value) {
                statement.bindLong(1, value.localPictureId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `PictureTracking` WHERE `LocalPictureId` = ?";
            }
        };
        this.__preparedStmtOfDeleteByLocalId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The lowercase name still reaches the PictureTracking table because SQLite
                // matches table names without regard to case.
                return "DELETE FROM picturetracking WHERE LocalPictureId = ?";
            }
        };
    }

    @Override
    public void insertAll(final PictureTracking... pictureTracking) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPictureTracking.insert(pictureTracking);
            this.__db.setTransactionSuccessful();
        } finally {
            // Commits only when setTransactionSuccessful was reached; otherwise the work is rolled
            // back.
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByLocalId(final int LocalPictureId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByLocalId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, LocalPictureId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after the transaction ends, even on failure, so the compiled statement is
            // free for the next call.
            this.__preparedStmtOfDeleteByLocalId.release(_stmt);
        }
    }

    @Override
    public PictureTracking findByLocalId(final int LocalPictureId) {
        // Lowercase table name resolves to the same table the insert writes, since SQLite table
        // names ignore case.
        final String _sql = "SELECT * FROM picturetracking WHERE LocalPictureId = ?";
        // Pooled query with one bind slot; released in the finally block to return it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, LocalPictureId);
        this.__db.assertNotSuspendingTransaction();
        // Runs the query with no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name because SELECT * gives no fixed order; a missing
            // column throws instead of reading the wrong one.
            final int _cursorIndexOfLocalPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
            final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
            final int _cursorIndexOfSyncOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncOperation");
            final int _cursorIndexOfSyncLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncLastError");
            final int _cursorIndexOfSyncIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncIsDirty");
            final int _cursorIndexOfLegacySyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
            final PictureTracking _result;
            // Only the first row is read; if several rows shared the id the rest would be ignored.
            if(_cursor.moveToFirst()) {
                _result = new PictureTracking();
                _result.localPictureId = _cursor.getInt(_cursorIndexOfLocalPictureId);
                _result.syncVersion = _cursor.getInt(_cursorIndexOfSyncVersion);
                _result.syncOperation = _cursor.getString(_cursorIndexOfSyncOperation);
                _result.syncLastError = _cursor.getString(_cursorIndexOfSyncLastError);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSyncIsDirty);
                // Any nonzero stored value reads back as true: 1 or 2 give true, 0 gives false.
                _result.syncIsDirty = _tmp != 0;
                _result.legacySyncVersion = _cursor.getLong(_cursorIndexOfLegacySyncVersion);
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
    public int countByProject(final int ProjectID) {
        final String _sql = "SELECT count(*) from PictureTracking left join Picture on PictureTracking.LocalPictureId = Picture.LocalPictureId WHERE Picture.ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ProjectID);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) yields one row, so the zero branch only covers a cursor that unexpectedly
            // comes back empty.
            if(_cursor.moveToFirst()) {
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

    @Override
    public int countDirtyByProject(final int ProjectID) {
        final String _sql = "SELECT count(*) from PictureTracking left join Picture on PictureTracking.LocalPictureId = Picture.LocalPictureId WHERE PictureTracking.SyncIsDirty = 1 AND Picture.ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ProjectID);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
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

    @Override
    public List<String> getLastErrorsByProject(final int ProjectID) {
        final String _sql = "SELECT PictureTracking.SyncLastError FROM PictureTracking LEFT JOIN Picture ON PictureTracking.LocalPictureId = Picture.LocalPictureId WHERE PictureTracking.SyncLastError IS NOT NULL AND Picture.ProjectId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ProjectID);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized to the row count up front so adding every row needs no growth.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only selected column, and the IS NOT NULL filter keeps nulls out
                // of the list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
