/*
 * Implements DataDictionaryItemDao directly over a RoomDatabase. The constructor builds three
 * statement adapters that map a DataDictionaryItem's fourteen fields to SQL parameters. Insert,
 * delete and update each wrap one adapter call in a transaction, so a batch commits whole or not
 * at all. The two read methods acquire a pooled query, run it, map every cursor row back to a
 * DataDictionaryItem by column name, and release the cursor and the query in a finally block.
 * Nullable Booleans are stored as 1, 0 or NULL and read back the same way.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataDictionaryItemDaoImpl implements DataDictionaryItemDao {
    // Database every method runs against; the three adapters also compile their statements through
    // it.
    private final RoomDatabase database;

    // Binds all fourteen columns for INSERT OR REPLACE, and is shared across insert calls so the
    // compiled statement can be reused.
    private final EntityInsertionAdapter<DataDictionaryItem> insertionAdapter;

    // Deletes by DataDictionaryItemId alone; no other field of the passed item affects which row
    // goes.
    private final EntityDeletionOrUpdateAdapter<DataDictionaryItem> deletionAdapter;

    // Rewrites every column of the row whose DataDictionaryItemId equals the item's own id.
    private final EntityDeletionOrUpdateAdapter<DataDictionaryItem> updateAdapter;

    // Only builds adapters; no statement is compiled here, since each adapter creates its
    // statement when it is first acquired.
    public DataDictionaryItemDaoImpl(RoomDatabase database) {
        this.database = database;
        // The ? order in createQuery() fixes the positions used in bind(): 1 is DataDictionaryItemId and 14 is
        // TimesUsed. Adding a column means renumbering both, here and in the update adapter.
        this.insertionAdapter = new EntityInsertionAdapter<DataDictionaryItem>(database) {
            @Override
            public String createQuery() {
                // On a conflict with an existing row's unique key, SQLite deletes that row and
                // inserts this one, so a repeated insert overwrites instead of failing. The id is
                // bound as given, with no nullif as in DeleteRequest's insert, so 0 is written as
                // 0 rather than asking SQLite for a new key.
                return "INSERT OR REPLACE INTO `DataDictionaryItem` (`DataDictionaryItemId`,`DataDictionaryId`,`Title`,`Description`,`IsPoint`,`IsLine`,`IsPolygon`,`IsPicture`,`IconId`,`Color`,`FillColor`,`Width`,`Style`,`TimesUsed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataDictionaryItem value) {
                stmt.bindLong(1, value.itemId);
                stmt.bindLong(2, value.dictionaryId);
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                final Integer _tmp;
                // Boolean flags map to SQLite integers: true to 1, false to 0, null to NULL, so
                // all three states survive a round trip.
                _tmp = value.isPoint == null ? null : (value.isPoint ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = value.isLine == null ? null : (value.isLine ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.isPolygon == null ? null : (value.isPolygon ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                final Integer _tmp_3;
                _tmp_3 = value.isPicture == null ? null : (value.isPicture ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                // Boxed fields get bindNull when null; unboxing them straight into bindLong or
                // bindDouble would throw NullPointerException.
                if (value.iconId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.iconId);
                }
                if (value.color == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.color);
                }
                if (value.fillColor == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.fillColor);
                }
                if (value.width == null) {
                    stmt.bindNull(12);
                } else {
                    // Width is bound as a REAL and read back with getDouble, so a fractional width
                    // such as 1.5 keeps its value.
                    stmt.bindDouble(12, value.width);
                }
                if (value.style == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.style);
                }
                if (value.timesUsed == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.timesUsed);
                }
            }
        };
        // Built once here and reused by delete(); handleMultiple runs this one compiled statement
        // once per item.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DataDictionaryItem>(database) {
            @Override
            public String createQuery() {
                // Only the key is bound, so an item whose itemId matches no row deletes nothing
                // and raises no error.
                return "DELETE FROM `DataDictionaryItem` WHERE `DataDictionaryItemId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataDictionaryItem value) {
                stmt.bindLong(1, value.itemId);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DataDictionaryItem>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure undo this statement and throw, which in
                // update() also ends the transaction without committing. The fifteenth ? is the
                // WHERE key.
                return "UPDATE OR ABORT `DataDictionaryItem` SET `DataDictionaryItemId` = ?,`DataDictionaryId` = ?,`Title` = ?,`Description` = ?,`IsPoint` = ?,`IsLine` = ?,`IsPolygon` = ?,`IsPicture` = ?,`IconId` = ?,`Color` = ?,`FillColor` = ?,`Width` = ?,`Style` = ?,`TimesUsed` = ? WHERE `DataDictionaryItemId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataDictionaryItem value) {
                stmt.bindLong(1, value.itemId);
                stmt.bindLong(2, value.dictionaryId);
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                final Integer _tmp;
                _tmp = value.isPoint == null ? null : (value.isPoint ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = value.isLine == null ? null : (value.isLine ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.isPolygon == null ? null : (value.isPolygon ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                final Integer _tmp_3;
                _tmp_3 = value.isPicture == null ? null : (value.isPicture ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                if (value.iconId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.iconId);
                }
                if (value.color == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.color);
                }
                if (value.fillColor == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.fillColor);
                }
                if (value.width == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindDouble(12, value.width);
                }
                if (value.style == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.style);
                }
                if (value.timesUsed == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.timesUsed);
                }
                // This is the same value as parameter 1, so the WHERE finds the row by the item's
                // current id. An update therefore never changes an item's key, and an id with no
                // row updates nothing.
                stmt.bindLong(15, value.itemId);
            }
        };
    }

    // Returns every item in no defined order, since the SQL has no ORDER BY; each call runs a
    // fresh query, so the list is a snapshot that later writes do not change.
    @Override
    public List<DataDictionaryItem> getAll() {
        final String _sql = "SELECT * FROM datadictionaryitem";
        // Pooled query with zero arguments; the finally block hands it back with release() even
        // when mapping throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard against running this blocking call from a coroutine context inherited from
        // a suspending transaction; it throws IllegalStateException there.
        this.database.assertNotSuspendingTransaction();
        // Passing false means the cursor is not copied into memory first, and null means no
        // cancellation signal; the cursor stays open until the finally block.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing, so a renamed column fails
            // here instead of yielding wrong values.
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "DataDictionaryItemId");
            final int _cursorIndexOfDictionaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "DataDictionaryId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfIsPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPoint");
            final int _cursorIndexOfIsLine = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLine");
            final int _cursorIndexOfIsPolygon = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPolygon");
            final int _cursorIndexOfIsPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPicture");
            final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfTimesUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "TimesUsed");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<DataDictionaryItem> _result = new ArrayList<DataDictionaryItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataDictionaryItem _item;
                final Integer _tmp;
                final Integer _tmp_1;
                final Integer _tmp_2;
                final Integer _tmp_3;
                // A new DataDictionaryItem for each row, so items in the returned list never share
                // state.
                _item = new DataDictionaryItem();
                _item.itemId = _cursor.getInt(_cursorIndexOfItemId);
                _item.dictionaryId = _cursor.getInt(_cursorIndexOfDictionaryId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                // isNull is checked before getInt so that a NULL flag stays null instead of
                // becoming a primitive value.
                if (_cursor.isNull(_cursorIndexOfIsPoint)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsPoint);
                }
                // Any nonzero integer reads as true: 1 and 2 both give true, 0 gives false, and
                // NULL gives null.
                _item.isPoint = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfIsLine)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsLine);
                }
                _item.isLine = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfIsPolygon)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsPolygon);
                }
                _item.isPolygon = _tmp_2 == null ? null : _tmp_2 != 0;
                if (_cursor.isNull(_cursorIndexOfIsPicture)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsPicture);
                }
                _item.isPicture = _tmp_3 == null ? null : _tmp_3 != 0;
                // Boxed numeric columns are read only when not NULL, keeping null distinct from 0.
                if (_cursor.isNull(_cursorIndexOfIconId)) {
                    _item.iconId = null;
                } else {
                    _item.iconId = _cursor.getInt(_cursorIndexOfIconId);
                }
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                if (_cursor.isNull(_cursorIndexOfTimesUsed)) {
                    _item.timesUsed = null;
                } else {
                    _item.timesUsed = _cursor.getInt(_cursorIndexOfTimesUsed);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled query returned
            // on every path.
            _cursor.close();
            _statement.release();
        }
    }

    // MIN is an aggregate and always returns exactly one row, so moveToFirst succeeds even on an
    // empty table. In that case column 0 is NULL and the result is whatever getLong yields for
    // NULL; the else branch does not supply it.
    @Override
    public long getMinId() {
        final String _sql = "SELECT MIN(DataDictionaryItemId) FROM datadictionaryitem";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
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
    public void update(DataDictionaryItem dataDictionaryItem) {
        // The assert comes before beginTransaction, so a misuse throws before any transaction is
        // opened.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() returns the number of rows changed, which is dropped here, so a caller
            // cannot tell whether a row with that id existed.
            updateAdapter.handle(dataDictionaryItem);
            // Marking success before endTransaction makes it commit; if handle() throws, this is
            // skipped and endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Returns an empty list when the dictionary id matches no items.
    @Override
    public List<DataDictionaryItem> getByDataDictionaryId(int dataDictionaryId) {
        // Limited to one dictionary's items, most-used first; the mapping loop below is the same
        // as in getAll().
        final String _sql = "SELECT * FROM datadictionaryitem WHERE DataDictionaryId = ? ORDER BY TimesUsed DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The dictionary id fills the single ? at position 1, matching the one argument acquire
        // was told to expect.
        _statement.bindLong(_argIndex, dataDictionaryId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "DataDictionaryItemId");
            final int _cursorIndexOfDictionaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "DataDictionaryId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfIsPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPoint");
            final int _cursorIndexOfIsLine = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLine");
            final int _cursorIndexOfIsPolygon = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPolygon");
            final int _cursorIndexOfIsPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPicture");
            final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Color");
            final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FillColor");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "Width");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "Style");
            final int _cursorIndexOfTimesUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "TimesUsed");
            final List<DataDictionaryItem> _result = new ArrayList<DataDictionaryItem>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits every row exactly once
            // and never runs on an empty result.
            while (_cursor.moveToNext()) {
                final DataDictionaryItem _item;
                final Integer _tmp;
                final Integer _tmp_1;
                final Integer _tmp_2;
                final Integer _tmp_3;
                _item = new DataDictionaryItem();
                _item.itemId = _cursor.getInt(_cursorIndexOfItemId);
                _item.dictionaryId = _cursor.getInt(_cursorIndexOfDictionaryId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                if (_cursor.isNull(_cursorIndexOfIsPoint)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsPoint);
                }
                _item.isPoint = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfIsLine)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsLine);
                }
                _item.isLine = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfIsPolygon)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsPolygon);
                }
                _item.isPolygon = _tmp_2 == null ? null : _tmp_2 != 0;
                if (_cursor.isNull(_cursorIndexOfIsPicture)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsPicture);
                }
                _item.isPicture = _tmp_3 == null ? null : _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfIconId)) {
                    _item.iconId = null;
                } else {
                    _item.iconId = _cursor.getInt(_cursorIndexOfIconId);
                }
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.fillColor = _cursor.getString(_cursorIndexOfFillColor);
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getDouble(_cursorIndexOfWidth);
                }
                _item.style = _cursor.getString(_cursorIndexOfStyle);
                if (_cursor.isNull(_cursorIndexOfTimesUsed)) {
                    _item.timesUsed = null;
                } else {
                    _item.timesUsed = _cursor.getInt(_cursorIndexOfTimesUsed);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // All items are deleted in one transaction: if any delete throws, none of them are removed. An
    // empty array commits an empty transaction.
    @Override
    public void delete(DataDictionaryItem... dataDictionaryItem) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            deletionAdapter.handleMultiple(dataDictionaryItem);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // A batch insert is all-or-nothing through the transaction, and because of INSERT OR REPLACE
    // each item may overwrite an existing row with the same key.
    @Override
    public void insert(DataDictionaryItem... dataDictionaryItem) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(dataDictionaryItem);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
