/*
 * Stores and reads Waypoint objects in the Point table of a Room database. The write methods reuse
 * statements that are built once in the constructor. Each write runs in its own transaction on
 * _db. Each read binds its argument into a pooled query, walks the cursor and copies columns into
 * new Waypoint objects. Fields map to columns under other names: id to LocalPointId, sortOrder to
 * PointId, position to ProjectId, photoCount to IconId, name to Title, note to Description, date
 * to ItemTime, altitude to Elevation, address to Creator, timestamp to LegacySyncVersion and
 * timeMillis to TimeSearch.
 */
package app.geoline;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PointDaoImpl implements WaypointDao {
  /**
   * Supplies the connection, transactions and guard checks used by every method below.
   */
  private final RoomDatabase _db;

  /**
   * Insert statement holder; its createQuery column list and its bind positions 1 to 13 must stay
   * in the same order, because bind fills placeholders by index.
   */
  private final androidx.room.EntityInsertionAdapter<Waypoint> __insertionAdapterOfWaypoint;

  /**
   * Update statement holder; binds all 13 columns for SET, then the id again as the 14th argument
   * for the WHERE clause.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Waypoint> __updateAdapterOfWaypoint;

  /**
   * Delete statement holder keyed only on the Waypoint id; every other field of the passed object
   * is ignored.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Waypoint> __deletionAdapterOfWaypoint;

  /**
   * Reusable statement that deletes all points of one ProjectId; deleteById is its only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;


  /**
   * Only creates the four holders; each one compiles its SQL from createQuery when it is first
   * acquired, not here.
   */
  public PointDaoImpl(RoomDatabase __db) {
    this._db = __db;
    this.__insertionAdapterOfWaypoint = new androidx.room.EntityInsertionAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a Waypoint id of 0 as NULL instead of a literal 0, and any other id
        // is inserted as given. OR ABORT makes a constraint conflict such as a duplicate key
        // throw; the calling method then skips setTransactionSuccessful, so its transaction rolls
        // back.
        return "INSERT OR ABORT INTO `Point` (`LocalPointId`,`PointId`,`ProjectId`,`IconId`,`Title`,`Description`,`ItemTime`,`Latitude`,`Longitude`,`Elevation`,`Creator`,`LegacySyncVersion`,`TimeSearch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
        // Nullable wrapper fields bind SQL NULL when null, while primitive fields such as
        // position, latitude and timestamp are always bound as numbers.
        if (value.sortOrder == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.sortOrder);
        }
        stmt.bindLong(3, value.position);
        stmt.bindLong(4, value.photoCount);
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final String _tmp;
        // The date is stored as the text DateConverter.toText returns, and a null result becomes
        // NULL in ItemTime.
        _tmp = DateConverter.toText(value.date);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindDouble(8, value.latitude);
        stmt.bindDouble(9, value.longitude);
        if (value.altitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.altitude);
        }
        if (value.address == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.address);
        }
        stmt.bindLong(12, value.timestamp);
        stmt.bindLong(13, value.timeMillis);
      }
    };
    this.__updateAdapterOfWaypoint = new androidx.room.EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Point` SET `LocalPointId` = ?,`PointId` = ?,`ProjectId` = ?,`IconId` = ?,`Title` = ?,`Description` = ?,`ItemTime` = ?,`Latitude` = ?,`Longitude` = ?,`Elevation` = ?,`Creator` = ?,`LegacySyncVersion` = ?,`TimeSearch` = ? WHERE `LocalPointId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        // Positions 1 to 13 mirror the insert binding exactly, so adding or moving a column means
        // changing both binders and every read path together.
        stmt.bindLong(1, value.id);
        if (value.sortOrder == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.sortOrder);
        }
        stmt.bindLong(3, value.position);
        stmt.bindLong(4, value.photoCount);
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final String _tmp;
        _tmp = DateConverter.toText(value.date);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindDouble(8, value.latitude);
        stmt.bindDouble(9, value.longitude);
        if (value.altitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.altitude);
        }
        if (value.address == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.address);
        }
        stmt.bindLong(12, value.timestamp);
        stmt.bindLong(13, value.timeMillis);
        // The id is bound a second time for WHERE, so the row is found by the id the object
        // carries and SET writes that same id back; this update cannot change a point's
        // LocalPointId.
        stmt.bindLong(14, value.id);
      }
    };
    this.__deletionAdapterOfWaypoint = new androidx.room.EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Point` WHERE `LocalPointId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByProjectId = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase point names the same table as `Point` in the adapters, since SQLite table
        // names are case-insensitive.
        final String _query = "DELETE FROM point WHERE ProjectId = ?";
        return _query;
      }
    };
  }

  /**
   * Deletes every point whose ProjectId equals the argument, not a single point; a project with no
   * points changes nothing and raises no error.
   */
  @Override
  public void deleteById(final int projectId) {
    // Room guard that throws IllegalStateException when this blocking call is made from a
    // suspending-transaction context where it is not allowed.
    this._db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, which the finally block gives back with
    // release after the transaction has ended.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByProjectId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    this._db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
      // back.
      _stmt.executeUpdateDelete();
      this._db.setTransactionSuccessful();
    } finally {
      this._db.endTransaction();
      this.__preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  /**
   * Returns every point of one project with all 13 columns, in whatever order SQLite yields
   * because there is no ORDER BY. With no match it returns an empty list, never null. For project
   * 7 with rows whose PointId is NULL, 0, -3 and 5, all four come back.
   */
  @Override
  public List<Waypoint> findByGroup(final int projectId) {
    final String _sql = "SELECT * FROM point WHERE ProjectId = ?";
    // Takes a pooled query with one argument slot; the finally block returns it to the pool after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than an in-memory copy, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so a renamed
      // column breaks this read at once instead of silently giving default values.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPointId");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      // getCount presizes the list to the number of rows.
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Waypoint _item;
        final int _tmpId;
        // Primitive reads turn a NULL column into 0 or 0.0, while PointId and Elevation are
        // checked with isNull first so they stay null in their Integer and Double fields.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSortOrder;
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final org.joda.time.DateTime _tmpDate;
        final String _tmp;
        // A NULL ItemTime arrives as a null string and goes unchanged to DateConverter.fromText.
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = DateConverter.fromText(_tmp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Double _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimeMillis;
        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _item = new Waypoint();
        _item.id = _tmpId;
        _item.sortOrder = _tmpSortOrder;
        _item.position = _tmpPosition;
        _item.photoCount = _tmpPhotoCount;
        _item.name = _tmpName;
        _item.note = _tmpNote;
        _item.date = _tmpDate;
        _item.latitude = _tmpLatitude;
        _item.longitude = _tmpLongitude;
        _item.altitude = _tmpAltitude;
        _item.address = _tmpAddress;
        _item.timestamp = _tmpTimestamp;
        _item.timeMillis = _tmpTimeMillis;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query holds on both a normal return and an
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects points of a project whose PointId is NULL or below 1. For rows with PointId NULL, 0,
   * -3 and 5 in project 7 it returns the first three, while countRows(7) counts only the NULL one.
   */
  @Override
  public List<Waypoint> findAllByGroup(final int projectId) {
    // The parentheses keep the OR inside the ProjectId filter; without them a row with a NULL
    // PointId from any project would match.
    final String _sql = "SELECT * FROM point WHERE (PointId IS NULL OR PointId < 1) AND ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPointId");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Waypoint _item;
        final int _tmpId;
        // Row mapping matches findByGroup field for field, including the NULL handling of PointId
        // and Elevation.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSortOrder;
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final org.joda.time.DateTime _tmpDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = DateConverter.fromText(_tmp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Double _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimeMillis;
        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _item = new Waypoint();
        _item.id = _tmpId;
        _item.sortOrder = _tmpSortOrder;
        _item.position = _tmpPosition;
        _item.photoCount = _tmpPhotoCount;
        _item.name = _tmpName;
        _item.note = _tmpNote;
        _item.date = _tmpDate;
        _item.latitude = _tmpLatitude;
        _item.longitude = _tmpLongitude;
        _item.altitude = _tmpAltitude;
        _item.address = _tmpAddress;
        _item.timestamp = _tmpTimestamp;
        _item.timeMillis = _tmpTimeMillis;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all points of a project whatever their PointId, so the result equals the size of
   * findByGroup's list for the same argument.
   */
  @Override
  public int countByGroup(final int projectId) {
    final String _sql = "SELECT count(*) from point where ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields exactly one row, so the 0 branch only covers an unexpected empty
      // cursor.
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

  // Points changed locally that already have a server id and are not marked for deletion.
  @Override
  public List<Waypoint> findByTrip(final int projectId) {
    // A point with no pointtracking row gets NULL for SyncIsDirty after the LEFT JOIN, which fails
    // the test = 1, so such points are excluded; a NULL SyncOperation also fails != 'D'. PointId
    // IS NOT NULL still admits 0 and negative ids, so such a row can also appear in
    // findAllByGroup.
    final String _sql = "SELECT point.PointId, point.LocalPointId, point.IconId, point.Title, point.Description, point.ProjectId, point.Latitude, point.Longitude, point.LegacySyncVersion, point.TimeSearch FROM point LEFT JOIN pointtracking ON point.LocalPointId = pointtracking.LocalPointId WHERE pointtracking.SyncIsDirty = 1 AND point.PointId IS NOT NULL AND SyncOperation != 'D' AND ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      // Only ten columns are selected, so date, altitude and address are never assigned here and
      // keep whatever a new Waypoint starts with.
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPointId");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Waypoint _item;
        final Integer _tmpSortOrder;
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimeMillis;
        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _item = new Waypoint();
        _item.sortOrder = _tmpSortOrder;
        _item.id = _tmpId;
        _item.photoCount = _tmpPhotoCount;
        _item.name = _tmpName;
        _item.note = _tmpNote;
        _item.position = _tmpPosition;
        _item.latitude = _tmpLatitude;
        _item.longitude = _tmpLongitude;
        _item.timestamp = _tmpTimestamp;
        _item.timeMillis = _tmpTimeMillis;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a caller-built query and maps each row with mapRow, so any projection is accepted. Only
   * the cursor is closed here; the passed query object is not released by this method.
   */
  @Override
  public List<Waypoint> findByFilter(final androidx.sqlite.db.SupportSQLiteQuery query) {
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, query, false, null);
    try {
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Waypoint _item = mapRow(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Counts the project's points whose PointId is NULL, falling back to 0 in the same way as
   * countByGroup.
   */
  @Override
  public int countRows(final int projectId) {
    final String _sql = "select count(*) from point where PointId IS NULL AND ProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      final int _result;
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

  /**
   * The projectId argument is compared with LocalPointId, the same column that update and delete
   * use as their key; with no matching row the result is null.
   */
  @Override
  public Waypoint get(final int projectId) {
    final String _sql = "SELECT * FROM point WHERE LocalPointId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPointId");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Waypoint _result;
      // Only the first row is read; if more than one row matched, the others are ignored.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSortOrder;
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final org.joda.time.DateTime _tmpDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = DateConverter.fromText(_tmp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Double _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimeMillis;
        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result = new Waypoint();
        _result.id = _tmpId;
        _result.sortOrder = _tmpSortOrder;
        _result.position = _tmpPosition;
        _result.photoCount = _tmpPhotoCount;
        _result.name = _tmpName;
        _result.note = _tmpNote;
        _result.date = _tmpDate;
        _result.latitude = _tmpLatitude;
        _result.longitude = _tmpLongitude;
        _result.altitude = _tmpAltitude;
        _result.address = _tmpAddress;
        _result.timestamp = _tmpTimestamp;
        _result.timeMillis = _tmpTimeMillis;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites all 13 columns of the row whose LocalPointId equals point.id in one transaction.
   * handle's count of changed rows is discarded, so an id with no row is silently a no-op.
   */
  @Override
  public void update(final Waypoint point) {
    this._db.assertNotSuspendingTransaction();
    this._db.beginTransaction();
    try {
      this.__updateAdapterOfWaypoint.handle(point);
      this._db.setTransactionSuccessful();
    } finally {
      this._db.endTransaction();
    }
  }

  /**
   * Removes the row whose LocalPointId equals point.id; a point that is already gone changes
   * nothing and raises no error.
   */
  @Override
  public void delete(final Waypoint point) {
    this._db.assertNotSuspendingTransaction();
    this._db.beginTransaction();
    try {
      this.__deletionAdapterOfWaypoint.handle(point);
      this._db.setTransactionSuccessful();
    } finally {
      this._db.endTransaction();
    }
  }

  /**
   * Returns the rowid SQLite reports for the new row. Nothing here writes it back into point.id,
   * so a caller that inserted with id 0 learns the stored key only from this value.
   */
  @Override
  public long insertAndGetId(final Waypoint point) {
    this._db.assertNotSuspendingTransaction();
    this._db.beginTransaction();
    try {
      // If the insert aborts on a constraint, the exception skips setTransactionSuccessful,
      // endTransaction rolls back and no value is returned.
      final long _result = this.__insertionAdapterOfWaypoint.insertAndReturnId(point);
      this._db.setTransactionSuccessful();
      return _result;
    } finally {
      this._db.endTransaction();
    }
  }

  /**
   * Performs the same insert as insertAndGetId but discards the new rowid.
   */
  @Override
  public void insert(final Waypoint item) {
    this._db.assertNotSuspendingTransaction();
    this._db.beginTransaction();
    try {
      this.__insertionAdapterOfWaypoint.insert(item);
      this._db.setTransactionSuccessful();
    } finally {
      this._db.endTransaction();
    }
  }

  /**
   * Looks up a point by its PointId column. When several rows share a PointId, only the first one
   * the cursor yields is returned.
   */
  @Override
  public Waypoint findByKey(final Integer sortOrder) {
    final String _sql = "SELECT * FROM point WHERE PointId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and PointId = NULL is never true in SQL, so a null key
    // always returns null.
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, sortOrder);
    }
    this._db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this._db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPointId");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Waypoint _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSortOrder;
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final org.joda.time.DateTime _tmpDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = DateConverter.fromText(_tmp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Double _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimeMillis;
        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result = new Waypoint();
        _result.id = _tmpId;
        _result.sortOrder = _tmpSortOrder;
        _result.position = _tmpPosition;
        _result.photoCount = _tmpPhotoCount;
        _result.name = _tmpName;
        _result.note = _tmpNote;
        _result.date = _tmpDate;
        _result.latitude = _tmpLatitude;
        _result.longitude = _tmpLongitude;
        _result.altitude = _tmpAltitude;
        _result.address = _tmpAddress;
        _result.timestamp = _tmpTimestamp;
        _result.timeMillis = _tmpTimeMillis;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps a row of an arbitrary query; columns missing from the result are left unset.
  private Waypoint mapRow(final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column instead of throwing, which lets each block
    // below be skipped.
    final int idColumnIndex = cursor.getColumnIndex("LocalPointId");
    final int pointIdColumnIndex = cursor.getColumnIndex("PointId");
    final int projectIdColumnIndex = cursor.getColumnIndex("ProjectId");
    final int iconIdColumnIndex = cursor.getColumnIndex("IconId");
    final int titleColumnIndex = cursor.getColumnIndex("Title");
    final int noteColumnIndex = cursor.getColumnIndex("Description");
    final int itemTimeColumnIndex = cursor.getColumnIndex("ItemTime");
    final int latitudeColumnIndex = cursor.getColumnIndex("Latitude");
    final int longitudeColumnIndex = cursor.getColumnIndex("Longitude");
    final int elevationColumnIndex = cursor.getColumnIndex("Elevation");
    final int creatorColumnIndex = cursor.getColumnIndex("Creator");
    final int syncVersionColumnIndex = cursor.getColumnIndex("LegacySyncVersion");
    final int timeSearchColumnIndex = cursor.getColumnIndex("TimeSearch");
    final Waypoint point = new Waypoint();
    // A skipped field keeps its initial value. For example, a query selecting only Title and
    // Latitude yields objects with only name and latitude assigned.
    if (idColumnIndex != -1) {
      int _tmp;
      _tmp = cursor.getInt(idColumnIndex);
      point.id = _tmp;
    }
    if (pointIdColumnIndex != -1) {
      final Integer _tmp_1;
      // PointId and Elevation keep SQL NULL as Java null; the primitive reads elsewhere in this
      // method turn NULL into 0 or 0.0.
      if (cursor.isNull(pointIdColumnIndex)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getInt(pointIdColumnIndex);
      }
      point.sortOrder = _tmp_1;
    }
    if (projectIdColumnIndex != -1) {
      int _tmp_2;
      _tmp_2 = cursor.getInt(projectIdColumnIndex);
      point.position = _tmp_2;
    }
    if (iconIdColumnIndex != -1) {
      int _tmp_3;
      _tmp_3 = cursor.getInt(iconIdColumnIndex);
      point.photoCount = _tmp_3;
    }
    if (titleColumnIndex != -1) {
      String _tmp_4;
      _tmp_4 = cursor.getString(titleColumnIndex);
      point.name = _tmp_4;
    }
    if (noteColumnIndex != -1) {
      String _tmp_5;
      _tmp_5 = cursor.getString(noteColumnIndex);
      point.note = _tmp_5;
    }
    if (itemTimeColumnIndex != -1) {
      final String _tmp_6;
      _tmp_6 = cursor.getString(itemTimeColumnIndex);
      // A NULL ItemTime reaches DateConverter.fromText as null.
      point.date = DateConverter.fromText(_tmp_6);
    }
    if (latitudeColumnIndex != -1) {
      double _tmp_7;
      _tmp_7 = cursor.getDouble(latitudeColumnIndex);
      point.latitude = _tmp_7;
    }
    if (longitudeColumnIndex != -1) {
      double _tmp_8;
      _tmp_8 = cursor.getDouble(longitudeColumnIndex);
      point.longitude = _tmp_8;
    }
    if (elevationColumnIndex != -1) {
      final Double _tmp_9;
      if (cursor.isNull(elevationColumnIndex)) {
        _tmp_9 = null;
      } else {
        _tmp_9 = cursor.getDouble(elevationColumnIndex);
      }
      point.altitude = _tmp_9;
    }
    if (creatorColumnIndex != -1) {
      String _tmp_10;
      _tmp_10 = cursor.getString(creatorColumnIndex);
      point.address = _tmp_10;
    }
    if (syncVersionColumnIndex != -1) {
      long _tmp_11;
      _tmp_11 = cursor.getLong(syncVersionColumnIndex);
      point.timestamp = _tmp_11;
    }
    if (timeSearchColumnIndex != -1) {
      long _tmp_12;
      _tmp_12 = cursor.getLong(timeSearchColumnIndex);
      point.timeMillis = _tmp_12;
    }
    return point;
  }
}
