/*
 * Implements IconDao over a RoomDatabase. Inserts go through an INSERT OR REPLACE adapter, and
 * deleteAll goes through a reusable shared statement, each inside a transaction. The two reads
 * acquire a pooled query, map rows to new Icon objects with the image read as a BLOB, and release
 * the cursor and the query in a finally block.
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

/**
 * Hand-written implementation of IconDao. Bind positions in bind() follow the ? order in createQuery().
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IconDaoImpl implements IconDao {
    private final RoomDatabase database;

    // Writes all four columns; an icon whose IconId already exists replaces that row.
    private final EntityInsertionAdapter<Icon> insertionAdapter;

    // One compiled DELETE, reused across deleteAll calls through acquire and release.
    private final SharedSQLiteStatement deleteAllStatement;

    public IconDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Icon>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Icon` (`IconId`,`Name`,`ImageData`,`Location`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Icon value) {
                // IconId has no generation, so the caller's id is written as it is, 0 included.
                stmt.bindLong(1, value.iconId);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.imageData == null) {
                    stmt.bindNull(3);
                } else {
                    // Image bytes are stored as a BLOB, and a null array becomes NULL rather than
                    // an empty blob.
                    stmt.bindBlob(3, value.imageData);
                }
                if (value.location == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.location);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<Icon>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Icon` WHERE `IconId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Icon value) {
                stmt.bindLong(1, value.iconId);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM icon";
                return _query;
            }
        };
    }

    // Loads every icon with its full image data; the list is empty, not null, when the table is
    // empty.
    @Override
    public List<Icon> getAll() {
        final String _sql = "SELECT * FROM icon";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // Not copied into memory and given no cancellation signal; the cursor stays open until it
        // is closed in finally.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are resolved by name once; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
            final int _cursorIndexOfImageData = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageData");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
            final List<Icon> _result = new ArrayList<Icon>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Icon _item;
                _item = new Icon();
                _item.iconId = _cursor.getInt(_cursorIndexOfIconId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.imageData = _cursor.getBlob(_cursorIndexOfImageData);
                _item.location = _cursor.getString(_cursorIndexOfLocation);
                _result.add(_item);
            }
            return _result;
        }finally {
            _cursor.close();
            _statement.release();
        }
    }

    // The shared statement is acquired before the transaction and released after it ends, so the
    // next deleteAll can reuse it; the release sits in finally so that an exception still returns
    // it.
    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows, which is ignored; on an
            // empty table it simply deletes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }finally {
            this.database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    // All icons are written in one transaction; if one fails, none of the batch is kept.
    @Override
    public void insert(Icon... icon) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(icon);
            this.database.setTransactionSuccessful();
        }finally {
            this.database.endTransaction();
        }
    }

    // IconId is the primary key, so at most one row matches, and null is returned when none does.
    @Override
    public Icon get(int iconId) {
        final String _sql = "SELECT * FROM icon WHERE IconId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, iconId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
            final int _cursorIndexOfImageData = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageData");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
            final Icon _result;
            // moveToFirst is false on an empty result, which sends the method to the null branch.
            if (_cursor.moveToFirst()) {
                _result = new Icon();
                _result.iconId = _cursor.getInt(_cursorIndexOfIconId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.imageData = _cursor.getBlob(_cursorIndexOfImageData);
                _result.location = _cursor.getString(_cursorIndexOfLocation);
            } else {
                _result = null;
            }
            return _result;
        }finally {
            _cursor.close();
            _statement.release();
        }
    }
}
