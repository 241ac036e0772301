/*
 * Stores each Asset as one row of the Asset table. Writes go through two adapters built once in
 * the constructor: an INSERT OR REPLACE adapter that binds all fifteen columns, and a DELETE
 * adapter keyed only on AssetId. insert and delete each wrap the whole batch in one transaction,
 * so the batch is committed together or rolled back together. getAll runs a plain query and maps
 * each cursor row back onto a new Asset.
 */
package app.geoline;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.converters.DateConverter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AssetDaoImpl implements AssetDao {
    /**
     * Shared by both adapters and all three DAO methods for transactions and queries.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Asset> __insertionAdapterOfAsset;

    private final EntityDeletionOrUpdateAdapter<Asset> __deletionAdapterOfAsset;

    public AssetDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAsset = new EntityInsertionAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the 1-based indexes used in bind below, so a change
                // to one needs the same change to the other. On a constraint conflict SQLite drops
                // the old row and inserts this one, so insert also serves as an update.
                return "INSERT OR REPLACE INTO `Asset` (`AssetId`,`TrackingDeviceId`,`Name`,`ExtraInfo`,`IconId`,`LineColor`,`LineWidth`,`LineStyle`,`GroupId`,`AssetType`,`LastLatitude`,`LastLongitude`,`LastGpsTime`,`LastHeading`,`Showing`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                statement.bindLong(1, entity.assetId);
                // Boxed and reference fields bind SQL NULL when null. The primitive fields
                // (assetId, the coordinates and showing) always bind a value.
                if (entity.trackingDeviceId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.trackingDeviceId);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
                if (entity.extraInfo == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.extraInfo);
                }
                if (entity.iconId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.iconId);
                }
                if (entity.lineColor == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.lineColor);
                }
                if (entity.lineWidth == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, entity.lineWidth);
                }
                if (entity.lineStyle == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.lineStyle);
                }
                if (entity.groupId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.groupId);
                }
                if (entity.assetType == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.assetType);
                }
                // Latitude and longitude are primitives, so they are never NULL in the table; an
                // asset without a fix stores 0.
                statement.bindDouble(11, entity.lastLatitude);
                statement.bindDouble(12, entity.lastLongitude);
                final String _tmp;
                // DateConverter turns the DateTime into a string. A null result stores NULL, and
                // getAll reverses this with fromDbString.
                _tmp = DateConverter.toDbString(entity.lastGpsTime);
                if (_tmp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp);
                }
                if (entity.lastHeading == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.lastHeading);
                }
                final int _tmp_1;
                // SQLite has no boolean type, so showing is stored as 1 or 0, and getAll reads any
                // non-zero value back as true.
                _tmp_1 = entity.showing ? 1 : 0;
                statement.bindLong(15, _tmp_1);
            }
        };
        // Deletion matches only on AssetId; every other field of the passed Asset is ignored.
        this.__deletionAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Asset` WHERE `AssetId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                statement.bindLong(1, entity.assetId);
            }
        };
    }

    @Override
    public void insert(Asset... assets) {
        // Refuses to run this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls back every row of the batch, not just the failing one.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAsset.insert(assets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Asset... assets) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each asset's id is bound and the delete runs once per asset. An id with no row
            // deletes nothing, and the returned count of deleted rows is discarded.
            __deletionAdapterOfAsset.handleMultiple(assets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Asset> getAll() {
        // SQLite table names are case-insensitive, so the lowercase name reads the same Asset
        // table the adapters write.
        final String _sql = "SELECT * FROM asset";
        // The pooled query takes no arguments and is released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // here, before any row is read.
            final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "AssetId");
            final int _cursorIndexOfTrackingDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "TrackingDeviceId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
            final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "ExtraInfo");
            final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
            final int _cursorIndexOfLineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "LineColor");
            final int _cursorIndexOfLineWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "LineWidth");
            final int _cursorIndexOfLineStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "LineStyle");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
            final int _cursorIndexOfAssetType = CursorUtil.getColumnIndexOrThrow(_cursor, "AssetType");
            final int _cursorIndexOfLastLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLatitude");
            final int _cursorIndexOfLastLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLongitude");
            final int _cursorIndexOfLastGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastGpsTime");
            final int _cursorIndexOfLastHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "LastHeading");
            final int _cursorIndexOfShowing = CursorUtil.getColumnIndexOrThrow(_cursor, "Showing");
            // The list is presized to the row count.
            final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Asset _item;
                _item = new Asset();
                _item.assetId = _cursor.getInt(_cursorIndexOfAssetId);
                // The isNull check keeps SQL NULL as a null Integer; getInt alone would turn it
                // into 0.
                if (_cursor.isNull(_cursorIndexOfTrackingDeviceId)) {
                    _item.trackingDeviceId = null;
                } else {
                    _item.trackingDeviceId = _cursor.getInt(_cursorIndexOfTrackingDeviceId);
                }
                // getString returns null for a NULL column, so the string fields need no check.
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.extraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
                if (_cursor.isNull(_cursorIndexOfIconId)) {
                    _item.iconId = null;
                } else {
                    _item.iconId = _cursor.getInt(_cursorIndexOfIconId);
                }
                _item.lineColor = _cursor.getString(_cursorIndexOfLineColor);
                if (_cursor.isNull(_cursorIndexOfLineWidth)) {
                    _item.lineWidth = null;
                } else {
                    _item.lineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
                }
                _item.lineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.assetType = _cursor.getString(_cursorIndexOfAssetType);
                _item.lastLatitude = _cursor.getDouble(_cursorIndexOfLastLatitude);
                _item.lastLongitude = _cursor.getDouble(_cursorIndexOfLastLongitude);
                _item.lastGpsTime = DateConverter.fromDbString(_cursor.getString(_cursorIndexOfLastGpsTime));
                if (_cursor.isNull(_cursorIndexOfLastHeading)) {
                    _item.lastHeading = null;
                } else {
                    _item.lastHeading = _cursor.getInt(_cursorIndexOfLastHeading);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShowing);
                // Any non-zero stored value means showing, matching the 1/0 written by bind.
                _item.showing = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
