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
 * Hand-written implementation of IconDao. Bind positions in g() follow the ? order in d().
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IconDaoImpl implements IconDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Icon> insertionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public IconDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Icon>(database) {
            @Override
            public String d() {
                // IconId is bound as given, with no nullif. An icon with id 0 is stored under key
                // 0, and a second one replaces it.
                return "INSERT OR REPLACE INTO `Icon` (`IconId`,`Name`,`ImageData`,`Location`) VALUES (?,?,?,?)";
            }

            @Override
            public void g(SupportSQLiteStatement stmt, Icon value) {
                stmt.q0(1, value.iconId);
                if (value.name == null) {
                    stmt.T(2);
                } else {
                    stmt.x(2, value.name);
                }
                // A null image array takes its own branch instead of being passed to the blob
                // call.
                if (value.imageData == null) {
                    stmt.T(3);
                } else {
                    stmt.B0(3, value.imageData);
                }
                if (value.location == null) {
                    stmt.T(4);
                } else {
                    stmt.x(4, value.location);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<Icon>(database) {
            @Override
            public String d() {
                return "DELETE FROM `Icon` WHERE `IconId` = ?";
            }

            @Override
            public void g(SupportSQLiteStatement stmt, Icon value) {
                stmt.q0(1, value.iconId);
            }
        };
        // The SQL has no parameters, so the same statement object serves every deleteAll call.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String d() {
                final String _query = "DELETE FROM icon";
                return _query;
            }
        };
    }

    // Loads every icon, image bytes included, into memory at once. An empty table gives an empty
    // list.
    @Override
    public List<Icon> getAll() {
        final String _sql = "SELECT * FROM icon";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(_sql, 0);
        this.database.b();
        final Cursor _cursor = DBUtil.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfIconId = CursorUtil.b(_cursor, "IconId");
            final int _cursorIndexOfName = CursorUtil.b(_cursor, "Name");
            final int _cursorIndexOfImageData = CursorUtil.b(_cursor, "ImageData");
            final int _cursorIndexOfLocation = CursorUtil.b(_cursor, "Location");
            final List<Icon> _result = new ArrayList<Icon>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Icon _item;
                _item = new Icon();
                _item.iconId = _cursor.getInt(_cursorIndexOfIconId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                // ImageData is read back as a blob, the same form in which it is written at
                // position 3.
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

    // _stmt is obtained before try and passed back to deleteAllStatement in finally. That last
    // step runs even when the delete throws, and only after the other finally call.
    @Override
    public void deleteAll() {
        this.database.b();
        final SupportSQLiteStatement _stmt = deleteAllStatement.a();
        this.database.c();
        try {
            _stmt.G();
            this.database.s();
        }finally {
            this.database.g();
            deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public void insert(Icon... icon) {
        this.database.b();
        this.database.c();
        try {
            insertionAdapter.h(icon);
            this.database.s();
        }finally {
            this.database.g();
        }
    }

    // IconId is the primary key, so at most one row matches. No match gives null.
    @Override
    public Icon get(int iconId) {
        final String _sql = "SELECT * FROM icon WHERE IconId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(_sql, 1);
        int _argIndex = 1;
        _statement.q0(_argIndex, iconId);
        this.database.b();
        final Cursor _cursor = DBUtil.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfIconId = CursorUtil.b(_cursor, "IconId");
            final int _cursorIndexOfName = CursorUtil.b(_cursor, "Name");
            final int _cursorIndexOfImageData = CursorUtil.b(_cursor, "ImageData");
            final int _cursorIndexOfLocation = CursorUtil.b(_cursor, "Location");
            final Icon _result;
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
