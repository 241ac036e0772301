/*
 * Implements DeleteRequestDao over a RoomDatabase. The constructor builds insert, delete and
 * update adapters for the four DeleteRequest columns. Each write method wraps one adapter call in
 * a transaction that commits only if the call returns. The two queries acquire a pooled
 * RoomSQLiteQuery, bind their arguments, map cursor rows to new DeleteRequest objects, and release
 * everything in a finally block.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written implementation of DeleteRequestDao. Bind positions in each bind() follow the ? order
 * in its createQuery().
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeleteRequestDaoImpl implements DeleteRequestDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DeleteRequest> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<DeleteRequest> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<DeleteRequest> updateAdapter;

    public DeleteRequestDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DeleteRequest>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite pick a new key. A
                // fresh DeleteRequest with id 0 therefore gets a generated id, while one with id 7
                // replaces the existing row 7 under INSERT OR REPLACE.
                return "INSERT OR REPLACE INTO `DeleteRequest` (`Id`,`ServerId`,`ObjectType`,`Error`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeleteRequest value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.serverId);
                stmt.bindLong(3, value.objectType);
                if (value.error == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.error);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DeleteRequest>(database) {
            @Override
            public String createQuery() {
                // Matches on Id only, so the object must carry the id it was read with; an id of 0
                // matches nothing, since insert never stores 0.
                return "DELETE FROM `DeleteRequest` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeleteRequest value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DeleteRequest>(database) {
            @Override
            public String createQuery() {
                // The fifth ? repeats the id as the WHERE key, so an update rewrites ServerId,
                // ObjectType and Error of that row and leaves its key as it is.
                return "UPDATE OR ABORT `DeleteRequest` SET `Id` = ?,`ServerId` = ?,`ObjectType` = ?,`Error` = ? WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeleteRequest value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.serverId);
                stmt.bindLong(3, value.objectType);
                if (value.error == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.error);
                }
                stmt.bindLong(5, value.id);
            }
        };
    }

    // The delete runs in a transaction; a missing row is not an error, since the affected-row
    // count from handle() is discarded.
    @Override
    public void delete(DeleteRequest deletedObject) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            deletionAdapter.handle(deletedObject);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // All requests are inserted in one transaction, so a failure part-way through leaves none of
    // them stored.
    @Override
    public void insert(DeleteRequest... deletedObjects) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(deletedObjects);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Returns a new list, empty when there are no requests or every request has an error; without
    // ORDER BY, the order is undefined.
    @Override
    public List<DeleteRequest> getPendingRequests() {
        final String _sql = "SELECT * FROM deleterequest WHERE Error IS NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name; a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
            final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjectType");
            final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "Error");
            final List<DeleteRequest> _result = new ArrayList<DeleteRequest>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeleteRequest _item;
                _item = new DeleteRequest();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.serverId = _cursor.getInt(_cursorIndexOfServerId);
                _item.objectType = _cursor.getInt(_cursorIndexOfObjectType);
                // Error is read with getString, but the WHERE already limits this list to rows
                // whose Error is NULL.
                _item.error = _cursor.getString(_cursorIndexOfError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Commits only after handle() returns; an ABORT from a constraint failure throws, skips
    // setTransactionSuccessful and rolls back.
    @Override
    public void update(DeleteRequest deletedObject) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            updateAdapter.handle(deletedObject);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Returns the first row matching both ids, or null when none does; if several rows share the
    // pair, the query does not define which one comes first.
    @Override
    public DeleteRequest getByServerIdAndType(int serverId, int objectType) {
        final String _sql = "SELECT * FROM deleterequest WHERE ServerId = ? AND ObjectType = ?";
        // Two arguments, bound in the order of the ? marks: server id at 1, object type at 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, objectType);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
            final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjectType");
            final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "Error");
            final DeleteRequest _result;
            if (_cursor.moveToFirst()) {
                _result = new DeleteRequest();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.serverId = _cursor.getInt(_cursorIndexOfServerId);
                _result.objectType = _cursor.getInt(_cursorIndexOfObjectType);
                _result.error = _cursor.getString(_cursorIndexOfError);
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
