/*
 * Implements TalnoBexDao over the MobileTalnoBex table of a Room database, one row per queued
 * TalnoBexItem. The constructor builds reusable insert, delete, update and clear-error statements
 * for that database, and each write method runs its statement inside a transaction. Each read
 * method binds its arguments into a pooled query and maps the cursor columns by name into new
 * items. It then releases both the cursor and the query in finally. Dates pass through
 * DateConverter in both directions, and QueueId is the key that delete and update match on.
 * getPending and clearSyncErrors share the SyncError column: rows with an error stay out of the
 * pending batch until the errors are cleared.
 */
package app.talnobex;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

public final class TalnoBexDaoImpl implements TalnoBexDao {
    /**
     * Database that every adapter and query runs against; it also supplies the begin, success and
     * end transaction calls the write methods use.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<TalnoBexItem> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<TalnoBexItem> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<TalnoBexItem> updateAdapter;
    /**
     * One shared statement, acquired and released by clearSyncErrors around each run rather than
     * compiled anew every time.
     */
    private final SharedSQLiteStatement clearSyncErrorAdapter;

    public TalnoBexDaoImpl(RoomDatabase database) {
        this.database = database;
        // A queue id of 0 is bound as NULL so that SQLite assigns a new one.
        this.insertAdapter = new EntityInsertionAdapter<TalnoBexItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TalnoBexItem item) {
                // Parameters are bound in the column order of createQuery, positions 1 to 13;
                // changing one list without the other shifts values into the wrong columns.
                statement.bindLong(1, item.queueId);
                statement.bindLong(2, item.formInfoId);
                statement.bindLong(3, item.formRowId);
                statement.bindLong(4, item.mapObjectId);
                // Each nullable text field goes through bindNull when it is null, because
                // bindString rejects null; the column then stores SQL NULL.
                if (item.formName == null) statement.bindNull(5);
                else statement.bindString(5, item.formName);
                if (item.syncVersion == null) statement.bindNull(6);
                else statement.bindString(6, item.syncVersion);
                if (item.lastUser == null) statement.bindNull(7);
                else statement.bindString(7, item.lastUser);
                // Dates are stored as text produced by DateConverter; a null result is written as
                // NULL.
                String lastUpdate = DateConverter.dateToString(item.lastUpdate);
                if (lastUpdate == null) statement.bindNull(8);
                else statement.bindString(8, lastUpdate);
                if (item.creator == null) statement.bindNull(9);
                else statement.bindString(9, item.creator);
                String createdOn = DateConverter.dateToString(item.createdOn);
                if (createdOn == null) statement.bindNull(10);
                else statement.bindString(10, createdOn);
                if (item.operation == null) statement.bindNull(11);
                else statement.bindString(11, item.operation);
                statement.bindLong(12, item.type);
                if (item.syncError == null) statement.bindNull(13);
                else statement.bindString(13, item.syncError);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as a duplicate QueueId, throw. insert
                // then skips setTransactionSuccessful, so endTransaction rolls back every item of
                // that call, not only the one that failed.
                return "INSERT OR ABORT INTO `MobileTalnoBex` (`QueueId`,`FormInfoId`,`FormRowId`,`MapObjectId`,`FormName`,`SyncVersion`,`LastUser`,`LastUpdate`,`Creator`,`CreatedOn`,`Operation`,`Type`,`SyncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TalnoBexItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TalnoBexItem item) {
                // Only QueueId is bound, so a delete matches by key alone and ignores every other
                // field of the item; a queueId with no row deletes nothing.
                statement.bindLong(1, item.queueId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `MobileTalnoBex` WHERE `QueueId` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TalnoBexItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TalnoBexItem item) {
                // Positions 1 to 13 follow the SET list in the same order as the insert binding.
                statement.bindLong(1, item.queueId);
                statement.bindLong(2, item.formInfoId);
                statement.bindLong(3, item.formRowId);
                statement.bindLong(4, item.mapObjectId);
                if (item.formName == null) statement.bindNull(5);
                else statement.bindString(5, item.formName);
                if (item.syncVersion == null) statement.bindNull(6);
                else statement.bindString(6, item.syncVersion);
                if (item.lastUser == null) statement.bindNull(7);
                else statement.bindString(7, item.lastUser);
                String lastUpdate = DateConverter.dateToString(item.lastUpdate);
                if (lastUpdate == null) statement.bindNull(8);
                else statement.bindString(8, lastUpdate);
                if (item.creator == null) statement.bindNull(9);
                else statement.bindString(9, item.creator);
                String createdOn = DateConverter.dateToString(item.createdOn);
                if (createdOn == null) statement.bindNull(10);
                else statement.bindString(10, createdOn);
                if (item.operation == null) statement.bindNull(11);
                else statement.bindString(11, item.operation);
                statement.bindLong(12, item.type);
                if (item.syncError == null) statement.bindNull(13);
                else statement.bindString(13, item.syncError);
                // The same queueId selects the row at position 14, so SET QueueId rewrites the key
                // with its own value and it never changes; a queueId that matches no row updates
                // nothing, and the count from handle is discarded.
                statement.bindLong(14, item.queueId);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MobileTalnoBex` SET `QueueId` = ?,`FormInfoId` = ?,`FormRowId` = ?,`MapObjectId` = ?,`FormName` = ?,`SyncVersion` = ?,`LastUser` = ?,`LastUpdate` = ?,`Creator` = ?,`CreatedOn` = ?,`Operation` = ?,`Type` = ?,`SyncError` = ? WHERE `QueueId` = ?";
            }
        };
        this.clearSyncErrorAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause every row's error is cleared, which puts all of them back
                // in the set that getPending reads from.
                return "UPDATE MobileTalnoBex SET SyncError = NULL";
            }
        };
    }

    @Override
    public void delete(TalnoBexItem item) {
        // Every write follows the same order: begin, run, mark successful, end. An exception skips
        // setTransactionSuccessful, so endTransaction rolls the change back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(TalnoBexItem item) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearSyncErrors() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released only after it ends,
        // in finally, so it is returned even when the update throws.
        SupportSQLiteStatement statement = clearSyncErrorAdapter.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearSyncErrorAdapter.release(statement);
        }
    }

    @Override
    public TalnoBexItem find(int formInfoId, int formRowId, int mapObjectId, int type) {
        // There is no ORDER BY, so with duplicate matches the row returned is not defined. The method
        // returns null when nothing matches.
        final String _sql = "SELECT * FROM MobileTalnoBex WHERE FormInfoId = ? AND FormRowId = ? AND MapObjectId = ? AND Type = ?";
        // The pooled query is sized for four arguments, bound at positions 1 to 4 in the order of
        // the placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, formInfoId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, formRowId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, mapObjectId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, type);
        // Room checks that this blocking read is not made inside a suspending transaction before
        // the query is opened.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by column name once per query. getColumnIndexOrThrow throws if
            // the table lacks a column, so a renamed column fails here and not while rows are
            // being read.
            final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "QueueId");
            final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
            final int _cursorIndexOfFormRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormRowId");
            final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
            final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
            final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
            final TalnoBexItem _result;
            // Only the first row is read; any further matches stay unread in the cursor.
            if (_cursor.moveToFirst()) {
                _result = new TalnoBexItem();
                // queueId is read as a long to match its field; the other integer columns use
                // getInt.
                _result.queueId = _cursor.getLong(_cursorIndexOfQueueId);
                _result.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
                _result.formRowId = _cursor.getInt(_cursorIndexOfFormRowId);
                _result.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
                _result.formName = _cursor.getString(_cursorIndexOfFormName);
                _result.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
                _result.lastUser = _cursor.getString(_cursorIndexOfLastUser);
                // Text dates are turned back into DateTime values through DateConverter, the
                // reverse of the bind step.
                _result.lastUpdate = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfLastUpdate));
                _result.creator = _cursor.getString(_cursorIndexOfCreator);
                _result.createdOn = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfCreatedOn));
                _result.operation = _cursor.getString(_cursorIndexOfOperation);
                _result.type = _cursor.getInt(_cursorIndexOfType);
                _result.syncError = _cursor.getString(_cursorIndexOfSyncError);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and query are released in finally, so the pooled query goes back to its
            // pool even when mapping throws.
            _statement.release();
        }
    }

    @Override
    public void insert(TalnoBexItem... items) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All items in the array share one transaction; an empty array commits without writing
            // anything.
            insertAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<TalnoBexItem> getPending() {
        // Rows come oldest first by QueueId, at most 100 of them, leaving out any row with a sync
        // error. With 250 error-free rows, the 100 lowest ids come back. The rest appear only
        // after those are deleted or given an error.
        final String _sql = "SELECT * FROM MobileTalnoBex WHERE SyncError IS NULL ORDER BY QueueId ASC LIMIT 100";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "QueueId");
            final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
            final int _cursorIndexOfFormRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormRowId");
            final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
            final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
            final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
            // The list is presized to the cursor's row count; with no matches it comes back empty,
            // never null.
            final List<TalnoBexItem> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TalnoBexItem _item = new TalnoBexItem();
                _item.queueId = _cursor.getLong(_cursorIndexOfQueueId);
                _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
                _item.formRowId = _cursor.getInt(_cursorIndexOfFormRowId);
                _item.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
                _item.formName = _cursor.getString(_cursorIndexOfFormName);
                _item.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
                _item.lastUser = _cursor.getString(_cursorIndexOfLastUser);
                _item.lastUpdate = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfLastUpdate));
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.createdOn = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfCreatedOn));
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TalnoBexItem> findByMapObjectAndType(int mapObjectId, int type) {
        // There is no ORDER BY, so the order of the returned items is not defined.
        final String _sql = "SELECT * FROM MobileTalnoBex WHERE MapObjectId = ? AND Type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, mapObjectId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "QueueId");
            final int _cursorIndexOfFormInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
            final int _cursorIndexOfFormRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormRowId");
            final int _cursorIndexOfMapObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "MapObjectId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "FormName");
            final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncVersion");
            final int _cursorIndexOfLastUser = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUser");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdate");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
            final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOn");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "Operation");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "SyncError");
            // Returns an empty list rather than null when nothing matches.
            final List<TalnoBexItem> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TalnoBexItem _item = new TalnoBexItem();
                _item.queueId = _cursor.getLong(_cursorIndexOfQueueId);
                _item.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
                _item.formRowId = _cursor.getInt(_cursorIndexOfFormRowId);
                _item.mapObjectId = _cursor.getInt(_cursorIndexOfMapObjectId);
                _item.formName = _cursor.getString(_cursorIndexOfFormName);
                _item.syncVersion = _cursor.getString(_cursorIndexOfSyncVersion);
                _item.lastUser = _cursor.getString(_cursorIndexOfLastUser);
                _item.lastUpdate = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfLastUpdate));
                _item.creator = _cursor.getString(_cursorIndexOfCreator);
                _item.createdOn = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfCreatedOn));
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.syncError = _cursor.getString(_cursorIndexOfSyncError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        // Counts every row, including rows with a sync error, so the result can be larger than
        // what getPending returns.
        final String _sql = "SELECT COUNT(QueueId) FROM MobileTalnoBex";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // An aggregate query yields one row, so the 0 branch only covers an empty cursor.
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
}
