/*
 * Stores and loads Photo objects in the Picture table of a RoomDatabase, binding each Photo field
 * to a fixed column and reading rows back into new Photo instances. The constructor builds the
 * write adapters and shared statements once. Each write then runs inside its own transaction,
 * which is committed only if the statement finishes without throwing. Each read binds its
 * arguments to a pooled query, copies every cursor row into a fresh Photo, and closes the cursor
 * and releases the query in a finally block. Most reads leave out the Creator and PictureData
 * columns; only get, findOne and findByFilter can fill address and imageData. A large PictureData
 * value can be measured with countRows and then read in slices with readBlobChunk.
 */
package app.geoline;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Field-to-column mapping used by every method below: parentId is LocalPictureId, sortOrder is
 * PictureId, position is ProjectId, filePath is ServerFile, takenAt is ItemDateTime, altitude is
 * Elevation, address is Creator, imageData is PictureData, createdAt is LegacySyncVersion and
 * timeMillis is TimeSearch. Keep this mapping the same in the adapters, the readers and
 * entityFromCursor, or values will land in the wrong fields.
 */
public final class PictureDaoImpl implements PhotoDao {
  /**
   * Database that every adapter and statement is built against, and whose
   * beginTransaction/endTransaction pair wraps each write.
   */
  private final RoomDatabase db;

  /**
   * Shared by insert and insertAndGetId, so both write all sixteen columns in the same order.
   */
  private final androidx.room.EntityInsertionAdapter<Photo> insertionAdapter;

  /**
   * Used by delete. It matches on LocalPictureId alone.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Photo> deletionAdapter;

  /**
   * Used by update. It rewrites all sixteen columns of the row whose LocalPictureId equals the
   * Photo's parentId.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Photo> updateAdapter;

  /**
   * One compiled statement reused across deleteById calls. Every acquire must be paired with a
   * release, or later calls cannot get the statement back.
   */
  private final androidx.room.SharedSQLiteStatement deleteByProjectStatement;

  /**
   * Shared statement behind moveItem, with the same acquire/release rule as
   * deleteByProjectStatement.
   */
  private final androidx.room.SharedSQLiteStatement updatePictureIdStatement;

  /**
   * Only builds the adapter and statement objects; no SQL runs against the database here.
   */
  public PictureDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is parentId wrapped in nullif(?, 0), so a Photo whose parentId is 0 writes
        // NULL into LocalPictureId instead of 0. For example, parentId 0 stores NULL and parentId
        // 7 stores 7. OR ABORT makes a constraint failure abort this statement and throw out of
        // the insert call.
        return "INSERT OR ABORT INTO `Picture` (`LocalPictureId`,`PictureId`,`ProjectId`,`FileName`,`ServerFile`,`FileSize`,`ItemDateTime`,`Latitude`,`Longitude`,`Elevation`,`Title`,`Description`,`Creator`,`PictureData`,`LegacySyncVersion`,`TimeSearch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Photo entity) {
        // Indexes 1 to 16 follow the column list in createQuery exactly. Adding, removing or
        // reordering a column means changing the SQL and these indexes together.
        stmt.bindLong(1, entity.parentId);
        // sortOrder is a boxed value, so null becomes SQL NULL. Fields bound without a null check,
        // such as parentId and position, are written as plain numbers.
        if (entity.sortOrder == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, entity.sortOrder);
        }
        stmt.bindLong(3, entity.position);
        if (entity.fileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.fileName);
        }
        if (entity.filePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.filePath);
        }
        if (entity.fileSize == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, entity.fileSize);
        }
        // takenAt is stored as text through DateConverter.dateToString, and a null string binds
        // NULL. Readers parse it back with stringToDate, so the two conversions must stay inverse
        // to each other.
        String _tmp = DateConverter.dateToString(entity.takenAt);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Latitude, longitude and altitude are bound as plain doubles without a null branch, so
        // these three columns never receive NULL from this adapter.
        stmt.bindDouble(8, entity.latitude);
        stmt.bindDouble(9, entity.longitude);
        stmt.bindDouble(10, entity.altitude);
        if (entity.title == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.title);
        }
        if (entity.description == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.description);
        }
        if (entity.address == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.address);
        }
        // The image bytes go into PictureData whole; a null array stores NULL.
        if (entity.imageData == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, entity.imageData);
        }
        // createdAt is written to LegacySyncVersion and timeMillis to TimeSearch; both are bound
        // as longs without a null branch.
        stmt.bindLong(15, entity.createdAt);
        stmt.bindLong(16, entity.timeMillis);
      }
    };
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // Only the LocalPictureId key decides which row is removed.
        return "DELETE FROM `Picture` WHERE `LocalPictureId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Photo entity) {
        // Only parentId is read from the Photo; its other fields play no part in the delete.
        stmt.bindLong(1, entity.parentId);
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // SET covers every column, LocalPictureId included. Parameters 1 to 16 match the insert
        // order, and parameter 17 is the WHERE key.
        return "UPDATE OR ABORT `Picture` SET `LocalPictureId` = ?,`PictureId` = ?,`ProjectId` = ?,`FileName` = ?,`ServerFile` = ?,`FileSize` = ?,`ItemDateTime` = ?,`Latitude` = ?,`Longitude` = ?,`Elevation` = ?,`Title` = ?,`Description` = ?,`Creator` = ?,`PictureData` = ?,`LegacySyncVersion` = ?,`TimeSearch` = ? WHERE `LocalPictureId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Photo entity) {
        // Bindings 1 to 16 mirror the insertion adapter line for line. A column change must be
        // made in both adapters.
        stmt.bindLong(1, entity.parentId);
        if (entity.sortOrder == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, entity.sortOrder);
        }
        stmt.bindLong(3, entity.position);
        if (entity.fileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.fileName);
        }
        if (entity.filePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.filePath);
        }
        if (entity.fileSize == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, entity.fileSize);
        }
        String _tmp = DateConverter.dateToString(entity.takenAt);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindDouble(8, entity.latitude);
        stmt.bindDouble(9, entity.longitude);
        stmt.bindDouble(10, entity.altitude);
        if (entity.title == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.title);
        }
        if (entity.description == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.description);
        }
        if (entity.address == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.address);
        }
        if (entity.imageData == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, entity.imageData);
        }
        stmt.bindLong(15, entity.createdAt);
        stmt.bindLong(16, entity.timeMillis);
        // The WHERE key comes from the same parentId as parameter 1, so LocalPictureId is always
        // set to its existing value and an update cannot move a row to a new key. For example,
        // parentId 12 gives SET LocalPictureId = 12 ... WHERE LocalPictureId = 12.
        stmt.bindLong(17, entity.parentId);
      }
    };
    this.deleteByProjectStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lower-case picture names the same table as Picture, because SQLite matches table names
        // without regard to case.
        final String _query = "DELETE FROM picture WHERE ProjectId = ?";
        return _query;
      }
    };
    this.updatePictureIdStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new PictureId and parameter 2 selects the row by LocalPictureId;
        // moveItem binds them in that order.
        final String _query = "UPDATE Picture SET PictureId = ? WHERE LocalPictureId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(final int trip) {
    this.db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens. The finally block returns it to the
    // shared slot even if the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByProjectStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, trip);
    // endTransaction commits only when setTransactionSuccessful was reached, so an exception from
    // executeUpdateDelete rolls the delete back.
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      deleteByProjectStatement.release(_stmt);
    }
  }

  @Override
  public void insert(final Photo picture) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      insertionAdapter.insert(picture);
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public List<Photo> findByGroup(final int trip) {
    // Selects the project's rows whose PictureId is missing, treating both NULL and any value
    // below 1 (such as 0 or -3) as missing. Creator and PictureData are not selected, so the
    // returned Photos never carry address or imageData.
    final String _sql = "SELECT PictureId, LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture WHERE (PictureId IS NULL OR PictureId < 1) AND ProjectId = ?";
    // Takes a pooled query sized for one argument. The release in the finally block returns it to
    // the pool.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trip);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are resolved once, before the loop. getColumnIndexOrThrow throws if a
      // name is absent from the SELECT list, so renaming a column in the SQL means changing these
      // names too.
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      // The list is presized from the cursor's row count; an empty result gives an empty list,
      // never null.
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        // Only a NULL PictureId maps to a null sortOrder. Rows that matched through PictureId < 1
        // come back with sortOrder 0 or a negative number, not null.
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _item.sortOrder = null;
        } else {
          _item.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        // ItemDateTime text is turned back into takenAt by DateConverter.stringToDate, the
        // counterpart of the dateToString call in the adapters.
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _item.takenAt = DateConverter.stringToDate(_tmp);
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally also covers the case where a getter
      // or the date conversion throws part-way through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByGroup(final int trip) {
    // Counts every row in the project, whatever its PictureId, unlike countByTrip, which counts
    // only rows with a NULL PictureId.
    final String _sql = "SELECT count(*) from Picture where ProjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trip);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns exactly one row, so the 0 fallback applies only if the cursor somehow has
      // no row.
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

  @Override
  public List<Photo> findByTrip(final int trip) {
    // Returns the project's rows that have a PictureId and a tracking row flagged SyncIsDirty = 1
    // with SyncOperation other than 'D'. Although the join is a LEFT JOIN, the WHERE test on
    // picturetracking drops pictures that have no tracking row, because NULL = 1 is not true. A
    // NULL SyncOperation also fails != 'D'. LocalPictureId is qualified because, as the ON clause
    // shows, both tables have that column.
    final String _sql = "SELECT PictureId, picture.LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, picture.LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture LEFT JOIN picturetracking ON picture.LocalPictureId = picturetracking.LocalPictureId WHERE picturetracking.SyncIsDirty = 1 AND picture.PictureId IS NOT NULL AND SyncOperation != 'D' AND ProjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trip);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      // The readers use the same column names as findByGroup, so the SELECT list here must keep
      // producing all fourteen of them.
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _item.sortOrder = null;
        } else {
          _item.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _item.takenAt = DateConverter.stringToDate(_tmp);
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.add(_item);
      }
      // May be empty. Like the other light reads, the returned Photos leave address and imageData
      // unset.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Photo> findByFilter(final androidx.sqlite.db.SupportSQLiteQuery query) {
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, query, false, null);
    try {
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        // entityFromCursor looks up the column indexes again for every row, instead of once before
        // the loop as the other readers do.
        _item = entityFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public int countByTrip(final int trip) {
    // Counts only rows whose PictureId IS NULL. Example for one project with PictureIds NULL, 0
    // and 5: countByTrip gives 1, findByGroup returns 2 rows, and countByGroup gives 3.
    final String _sql = "select count(*) from Picture where PictureId IS NULL AND ProjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trip);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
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
   * Loads one full row by its LocalPictureId, including Creator and the whole PictureData blob in
   * memory. Returns null when no row matches.
   */
  @Override
  public Photo get(final int picture) {
    // SELECT * does not fix the column order, so every position below is looked up by name.
    final String _sql = "SELECT * FROM picture WHERE LocalPictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, picture);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfSortOrder = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfImageData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureData");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Photo _result;
      // Only the first row is read; any further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new Photo();
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _result.sortOrder = null;
        } else {
          _result.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _result.fileSize = null;
        } else {
          _result.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _result.takenAt = DateConverter.stringToDate(_tmp);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.address = _cursor.getString(_cursorIndexOfAddress);
        _result.imageData = _cursor.getBlob(_cursorIndexOfImageData);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
      } else {
        // No match yields null rather than an empty Photo, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Photo findOne(final int id) {
    final String _sql = "SELECT * FROM picture WHERE PictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfSortOrder = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfImageData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureData");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Photo _result;
      if (_cursor.moveToFirst()) {
        _result = new Photo();
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _result.sortOrder = null;
        } else {
          _result.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _result.fileSize = null;
        } else {
          _result.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _result.takenAt = DateConverter.stringToDate(_tmp);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.address = _cursor.getString(_cursorIndexOfAddress);
        _result.imageData = _cursor.getBlob(_cursorIndexOfImageData);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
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
  public int countRows(final int picture) {
    // Returns SQLite's length() of PictureData for one row, which is the byte count for a blob. No
    // matching row gives 0. Paired with readBlobChunk, it lets a caller fetch the image in slices
    // instead of loading it whole as get does.
    final String _sql = "SELECT length(PictureData) FROM Picture WHERE LocalPictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, picture);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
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

  @Override
  public void update(final Photo picture) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      updateAdapter.handle(picture);
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final Photo picture) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      deletionAdapter.handle(picture);
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void moveItem(final int picture, final int parentId) {
    this.db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = updatePictureIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, picture);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      updatePictureIdStatement.release(_stmt);
    }
  }

  @Override
  public byte[] readBlobChunk(final int picture, final int offset, final int length) {
    // SQLite substr on a blob returns bytes, with a 1-based start. If countRows reports 2500, the
    // calls (1, 1000), (1001, 1000) and (2001, 1000) return 1000, 1000 and 500 bytes. A start past
    // the end returns an empty blob rather than null.
    final String _sql = "SELECT substr(PictureData, ?, ?) FROM Picture WHERE LocalPictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding follows the placeholders in the SQL: start offset, slice length, then the row key
    // last.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, length);
    _argIndex = 3;
    _statement.bindLong(_argIndex, picture);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final byte[] _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getBlob(0);
      } else {
        // null means there is no row with that LocalPictureId, which is different from an empty
        // slice.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Photo findByKey(final Integer key) {
    final String _sql = "SELECT PictureId, LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture WHERE PictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, key);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Photo _result;
      if (_cursor.moveToFirst()) {
        _result = new Photo();
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _result.sortOrder = null;
        } else {
          _result.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _result.fileSize = null;
        } else {
          _result.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _result.takenAt = DateConverter.stringToDate(_tmp);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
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
  public Photo[] findAllArray(final int id) {
    final String _sql = "SELECT PictureId, LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture WHERE ProjectId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      // The array length is fixed from getCount before the loop, and _index fills it in cursor
      // order. An empty project gives a zero-length array.
      final Photo[] _result = new Photo[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _item.sortOrder = null;
        } else {
          _item.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _item.takenAt = DateConverter.stringToDate(_tmp);
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Photo findLatest(final int pictureId) {
    final String _sql = "SELECT PictureId, LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture WHERE LocalPictureId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pictureId);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final Photo _result;
      if (_cursor.moveToFirst()) {
        _result = new Photo();
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _result.sortOrder = null;
        } else {
          _result.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _result.fileSize = null;
        } else {
          _result.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _result.takenAt = DateConverter.stringToDate(_tmp);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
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
  public long insertAndGetId(final Photo picture) {
    final long _result;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      _result = insertionAdapter.insertAndReturnId(picture);
      db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
    return _result;
  }

  @Override
  public List<Photo> getAll() {
    final String _sql = "SELECT PictureId, LocalPictureId, Title, Description, ProjectId, Latitude, Longitude, Elevation, LegacySyncVersion, ServerFile, FileName, FileSize, ItemDateTime, TimeSearch FROM picture";
    // Zero arguments, so nothing is bound before the query runs.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfPictureId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "PictureId");
      final int _cursorIndexOfParentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LocalPictureId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfAltitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Elevation");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "LegacySyncVersion");
      final int _cursorIndexOfFilePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ServerFile");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileName");
      final int _cursorIndexOfFileSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FileSize");
      final int _cursorIndexOfTakenAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ItemDateTime");
      final int _cursorIndexOfTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TimeSearch");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _item.sortOrder = null;
        } else {
          _item.sortOrder = _cursor.getInt(_cursorIndexOfPictureId);
        }
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getInt(_cursorIndexOfFileSize);
        }
        final String _tmp = _cursor.getString(_cursorIndexOfTakenAt);
        _item.takenAt = DateConverter.stringToDate(_tmp);
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Columns missing from the cursor are skipped and keep their default values.
  private Photo entityFromCursor(final Cursor cursor) {
    // getColumnIndex returns -1 for a column that is not in the result instead of throwing. This
    // is what lets findByFilter accept any SELECT list. Unlike the fixed readers, this method also
    // picks up Creator and PictureData when they are present.
    final int _cursorIndexOfPictureId = cursor.getColumnIndex("PictureId");
    final int _cursorIndexOfParentId = cursor.getColumnIndex("LocalPictureId");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("Title");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("Description");
    final int _cursorIndexOfPosition = cursor.getColumnIndex("ProjectId");
    final int _cursorIndexOfLatitude = cursor.getColumnIndex("Latitude");
    final int _cursorIndexOfLongitude = cursor.getColumnIndex("Longitude");
    final int _cursorIndexOfAltitude = cursor.getColumnIndex("Elevation");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("LegacySyncVersion");
    final int _cursorIndexOfFilePath = cursor.getColumnIndex("ServerFile");
    final int _cursorIndexOfFileName = cursor.getColumnIndex("FileName");
    final int _cursorIndexOfFileSize = cursor.getColumnIndex("FileSize");
    final int _cursorIndexOfTakenAt = cursor.getColumnIndex("ItemDateTime");
    final int _cursorIndexOfAddress = cursor.getColumnIndex("Creator");
    final int _cursorIndexOfImageData = cursor.getColumnIndex("PictureData");
    final int _cursorIndexOfTimeMillis = cursor.getColumnIndex("TimeSearch");
    final Photo _item;
    _item = new Photo();
    // When the column is present but NULL, sortOrder is set to null. When the column is absent,
    // the field keeps whatever a new Photo holds.
    if (_cursorIndexOfPictureId != -1) {
      if (cursor.isNull(_cursorIndexOfPictureId)) {
        _item.sortOrder = null;
      } else {
        _item.sortOrder = cursor.getInt(_cursorIndexOfPictureId);
      }
    }
    if (_cursorIndexOfParentId != -1) {
      _item.parentId = cursor.getInt(_cursorIndexOfParentId);
    }
    if (_cursorIndexOfTitle != -1) {
      _item.title = cursor.getString(_cursorIndexOfTitle);
    }
    if (_cursorIndexOfDescription != -1) {
      _item.description = cursor.getString(_cursorIndexOfDescription);
    }
    if (_cursorIndexOfPosition != -1) {
      _item.position = cursor.getInt(_cursorIndexOfPosition);
    }
    if (_cursorIndexOfLatitude != -1) {
      _item.latitude = cursor.getDouble(_cursorIndexOfLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      _item.longitude = cursor.getDouble(_cursorIndexOfLongitude);
    }
    if (_cursorIndexOfAltitude != -1) {
      _item.altitude = cursor.getDouble(_cursorIndexOfAltitude);
    }
    if (_cursorIndexOfCreatedAt != -1) {
      _item.createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
    }
    if (_cursorIndexOfFilePath != -1) {
      _item.filePath = cursor.getString(_cursorIndexOfFilePath);
    }
    if (_cursorIndexOfFileName != -1) {
      _item.fileName = cursor.getString(_cursorIndexOfFileName);
    }
    if (_cursorIndexOfFileSize != -1) {
      if (cursor.isNull(_cursorIndexOfFileSize)) {
        _item.fileSize = null;
      } else {
        _item.fileSize = cursor.getInt(_cursorIndexOfFileSize);
      }
    }
    // The date is converted only when ItemDateTime was selected, so takenAt stays at its Photo
    // default otherwise.
    if (_cursorIndexOfTakenAt != -1) {
      final String _tmp = cursor.getString(_cursorIndexOfTakenAt);
      _item.takenAt = DateConverter.stringToDate(_tmp);
    }
    if (_cursorIndexOfAddress != -1) {
      _item.address = cursor.getString(_cursorIndexOfAddress);
    }
    if (_cursorIndexOfImageData != -1) {
      _item.imageData = cursor.getBlob(_cursorIndexOfImageData);
    }
    if (_cursorIndexOfTimeMillis != -1) {
      _item.timeMillis = cursor.getLong(_cursorIndexOfTimeMillis);
    }
    // The result is never null; a query that selects none of these columns yields a Photo with
    // every field at its default.
    return _item;
  }
}
