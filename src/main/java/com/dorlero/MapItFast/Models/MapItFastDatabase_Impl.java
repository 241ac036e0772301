/*
 * Builds the Room open helper for this SQLite database and hands out data-access objects bound to
 * it, each created lazily. createOpenHelper gives RoomOpenHelper a delegate that creates, drops,
 * opens and validates 27 tables at schema version 6. The table list appears four times: in the
 * CREATE statements, in the validation maps, in clearAllTables and in the invalidation tracker,
 * and a table added to one list and not the others is left out of that step. onOpen stores the
 * opened database and starts invalidation tracking before any registered callback runs. Each
 * getter builds its DAO at most once per database instance under the instance lock, then returns
 * it from a volatile field.
 */
package com.dorlero.MapItFast.Models;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.talnobex.AssetFormDao;
import app.talnobex.AssetFormDaoImpl;
import app.talnobex.FormPermissionsDao;
import app.talnobex.FormPermissionsDaoImpl;
import app.talnobex.FormInfoDao;
import app.talnobex.FormXmlDaoImpl;
import app.talnobex.FormRecordDao;
import app.talnobex.GeoLineFormDaoImpl;
import app.talnobex.GeoPolygonFormDao;
import app.talnobex.GeoPolygonFormDaoImpl;
import app.talnobex.TalnoBexDao;
import app.talnobex.TalnoBexDaoImpl;
import app.talnobex.FormInfoDao2;
import app.talnobex.PictureFormDaoImpl;
import app.talnobex.PointFormDao;
import app.talnobex.PointFormDaoImpl;

import app.geoline.AssetDao;
import app.geoline.AssetDaoImpl;
import app.geoline.TrackDao;
import app.geoline.GeoLineDaoImpl;
import app.geoline.TrackDao2;
import app.geoline.GeoPolygonDaoImpl;
import app.geoline.PhotoDao;
import app.geoline.PictureDaoImpl;
import app.geoline.WaypointDao;
import app.geoline.PointDaoImpl;
import app.geoline.PointService;
import app.geoline.ProjectUserLocationDaoImpl;

import app.database.DataDictionaryDao;
import app.database.DataDictionaryDaoImpl;
import app.database.DataDictionaryItemDao;
import app.database.DataDictionaryItemDaoImpl;
import app.database.DeleteRequestDao;
import app.database.DeleteRequestDaoImpl;
import app.database.IconDao;
import app.database.IconDaoImpl;
import app.database.BookmarkDao;
import app.database.LayersetDaoImpl;
import app.database.OfflineOverlayDao;
import app.database.OfflineOverlayDaoImpl;
import app.database.ProjectDao;
import app.database.ProjectDaoImpl;
import app.database.ProjectFolderDao;
import app.database.ProjectFolderDaoImpl;

import app.tracking.GeoLineTrackingDao;
import app.tracking.GeoLineTrackingDaoImpl;
import app.tracking.GeoPolygonTrackingDao;
import app.tracking.GeoPolygonTrackingDaoImpl;
import app.tracking.PictureTrackingDao;
import app.tracking.PictureTrackingDaoImpl;
import app.tracking.PointTrackingDao;
import app.tracking.PointTrackingDaoImpl;
import app.tracking.TrackingRecordDao;
import app.tracking.ProjectTrackingDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO field below starts null and is filled the first time its getter is called. From then on
 * that getter returns the same object for the life of this database instance.
 */
public final class MapItFastDatabase_Impl extends MapItFastDatabase {
  /**
   * The getters read these fields without a lock first. volatile makes a reference written inside
   * the synchronized block, and the object behind it, visible to threads that take that unlocked
   * path.
   */
  private volatile AssetFormDao _assetFormDao;

  /**
   * Filled by getGeoLineFormDao with a GeoLineFormDaoImpl and exposed through the FormRecordDao
   * type.
   */
  private volatile FormRecordDao _geoLineFormDao;

  private volatile GeoPolygonFormDao _geoPolygonFormDao;

  private volatile PointFormDao _pointFormDao;

  /**
   * Filled by getPictureFormDao with a PictureFormDaoImpl and exposed through the FormInfoDao2
   * type.
   */
  private volatile FormInfoDao2 _pictureFormDao;

  /**
   * Filled by getProjectTrackingDao with a ProjectTrackingDaoImpl and exposed through the
   * TrackingRecordDao type.
   */
  private volatile TrackingRecordDao _projectTrackingDao;

  private volatile PointTrackingDao _pointTrackingDao;

  private volatile PictureTrackingDao _pictureTrackingDao;

  private volatile GeoLineTrackingDao _geoLineTrackingDao;

  private volatile GeoPolygonTrackingDao _geoPolygonTrackingDao;

  private volatile DeleteRequestDao _deleteRequestDao;

  /**
   * Filled by getFormXmlDao with a FormXmlDaoImpl, typed as FormInfoDao.
   */
  private volatile FormInfoDao _formXmlDao;

  /**
   * Filled by getMobileTalnoBexDao with a TalnoBexDaoImpl.
   */
  private volatile TalnoBexDao _mobileTalnoBexDao;

  /**
   * Filled by getDataDictionaryDao with a DataDictionaryDaoImpl, typed as BookmarkDao.
   */
  private volatile BookmarkDao _dataDictionaryDao;

  private volatile DataDictionaryItemDao _dataDictionaryItemDao;

  private volatile IconDao _iconDao;

  /**
   * Filled by getLayersetDao with a LayersetDaoImpl, typed as DataDictionaryDao. Go by the getter,
   * not the field name, when tracing which object sits here.
   */
  private volatile DataDictionaryDao _layersetDao;

  private volatile OfflineOverlayDao _offlineOverlayDao;

  private volatile ProjectDao _projectDao;

  private volatile ProjectFolderDao _projectFolderDao;

  private volatile AssetDao _assetDao;

  /**
   * Filled by getPictureDao with a PictureDaoImpl, typed as PhotoDao.
   */
  private volatile PhotoDao _pictureDao;

  /**
   * Filled by getGeoPolygonDao with a GeoPolygonDaoImpl, typed as TrackDao2.
   */
  private volatile TrackDao2 _geoPolygonDao;

  /**
   * Filled by getGeoLineDao with a GeoLineDaoImpl, typed as TrackDao.
   */
  private volatile TrackDao _geoLineDao;

  /**
   * Filled by getPointDao with a PointDaoImpl, typed as WaypointDao.
   */
  private volatile WaypointDao _pointDao;

  /**
   * Filled by getProjectUserLocationDao with a ProjectUserLocationDaoImpl, typed as PointService.
   */
  private volatile PointService _projectUserLocationDao;

  private volatile FormPermissionsDao _formPermissionsDao;

  /**
   * Room calls this once while building the database. The helper it returns decides, on first
   * access, whether to create, migrate or just open the file. It does this through the delegate
   * defined inline here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version. When it differs from the version stored in the file, Room runs
    // the registered migrations or, if configured to, drops and recreates everything. The two
    // strings passed after the delegate are the identity hash that createAllTables writes and a
    // second hash that is also accepted. A file stamped with either one passes the identity check
    // on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs when the file is first created, and again after dropAllTables during destructive
      // recreation. IF NOT EXISTS makes each statement do nothing when its table already exists,
      // instead of failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // DataDictionaryId is a NOT NULL INTEGER primary key without AUTOINCREMENT. Rows therefore
        // carry ids chosen by whoever inserts them rather than ids drawn from a counter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataDictionary` (`DataDictionaryId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `Creator` TEXT, PRIMARY KEY(`DataDictionaryId`))");
        // Fourteen columns, matching the capacity of 14 in the validation map below.
        // DataDictionaryId links an item to a dictionary by value only. No FOREIGN KEY clause is
        // declared, so SQLite does not stop a dictionary row from being deleted while items still
        // name it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataDictionaryItem` (`DataDictionaryItemId` INTEGER NOT NULL, `DataDictionaryId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `IsPoint` INTEGER, `IsLine` INTEGER, `IsPolygon` INTEGER, `IsPicture` INTEGER, `IconId` INTEGER, `Color` TEXT, `FillColor` TEXT, `Width` REAL, `Style` TEXT, `TimesUsed` INTEGER, PRIMARY KEY(`DataDictionaryItemId`))");
        // Both ImageData and Location are nullable, so an icon row can hold inline bytes, a
        // location string, both or neither.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Icon` (`IconId` INTEGER NOT NULL, `Name` TEXT, `ImageData` BLOB, `Location` TEXT, PRIMARY KEY(`IconId`))");
        // Version is the only NOT NULL column besides the key. An insert that binds null to it is
        // rejected by SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Layerset` (`LayersetId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `Version` INTEGER NOT NULL, `ContentsFlags` INTEGER, PRIMARY KEY(`LayersetId`))");
        // LocalProjectId uses AUTOINCREMENT. SQLite keeps a counter in sqlite_sequence and never
        // hands out an id again, even after the row holding it is deleted. ProjectId is nullable,
        // so a project row can exist without it. The three permission columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`LocalProjectId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ProjectId` INTEGER, `Title` TEXT, `Description` TEXT, `LastChildUpdate` TEXT, `Creator` TEXT, `ProjectFolderId` INTEGER, `SessionId` TEXT, `CanContribute` INTEGER NOT NULL, `EditPermission` INTEGER NOT NULL, `DeletePermission` INTEGER NOT NULL)");
        // ParentFolderId is nullable and unconstrained, so folders form a hierarchy by value only.
        // A row with a null parent is allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectFolder` (`ProjectFolderId` INTEGER NOT NULL, `ParentFolderId` INTEGER, `FolderName` TEXT, PRIMARY KEY(`ProjectFolderId`))");
        // Sixteen columns. ProjectId, LegacySyncVersion and TimeSearch are NOT NULL, while
        // Geometry is a nullable BLOB and CalcArea a nullable REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoPolygon` (`LocalGeoPolygonId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GeoPolygonId` INTEGER, `ProjectId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `StartTime` TEXT, `EndTime` TEXT, `Creator` TEXT, `Color` TEXT, `FillColor` TEXT, `Width` REAL, `Style` TEXT, `Geometry` BLOB, `LegacySyncVersion` INTEGER NOT NULL, `CalcArea` REAL, `TimeSearch` INTEGER NOT NULL)");
        // Same layout as GeoPolygon without FillColor and CalcArea, which gives 14 columns. The
        // validation map below must list exactly these 14.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoLine` (`LocalGeoLineId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GeoLineId` INTEGER, `ProjectId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `StartTime` TEXT, `EndTime` TEXT, `Creator` TEXT, `Color` TEXT, `Width` REAL, `Style` TEXT, `Geometry` BLOB, `LegacySyncVersion` INTEGER NOT NULL, `TimeSearch` INTEGER NOT NULL)");
        // AssetId is supplied by the inserter, not autoincremented. LastLatitude, LastLongitude
        // and Showing are NOT NULL, so every asset row holds a position even before any GPS time
        // is known, because LastGpsTime is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Asset` (`AssetId` INTEGER NOT NULL, `TrackingDeviceId` INTEGER, `Name` TEXT, `ExtraInfo` TEXT, `IconId` INTEGER, `LineColor` TEXT, `LineWidth` REAL, `LineStyle` TEXT, `GroupId` TEXT, `AssetType` TEXT, `LastLatitude` REAL NOT NULL, `LastLongitude` REAL NOT NULL, `LastGpsTime` TEXT, `LastHeading` INTEGER, `Showing` INTEGER NOT NULL, PRIMARY KEY(`AssetId`))");
        // Elevation is NOT NULL here, unlike Point, where it is nullable. Code copying elevation
        // between the two must supply a number for a picture.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Picture` (`LocalPictureId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PictureId` INTEGER, `ProjectId` INTEGER NOT NULL, `FileName` TEXT, `ServerFile` TEXT, `FileSize` INTEGER, `ItemDateTime` TEXT, `Latitude` REAL NOT NULL, `Longitude` REAL NOT NULL, `Elevation` REAL NOT NULL, `Title` TEXT, `Description` TEXT, `Creator` TEXT, `PictureData` BLOB, `LegacySyncVersion` INTEGER NOT NULL, `TimeSearch` INTEGER NOT NULL)");
        // IconId is NOT NULL here, while DataDictionaryItem's IconId is nullable. Elevation is the
        // only nullable coordinate column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Point` (`LocalPointId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PointId` INTEGER, `ProjectId` INTEGER NOT NULL, `IconId` INTEGER NOT NULL, `Title` TEXT, `Description` TEXT, `ItemTime` TEXT, `Latitude` REAL NOT NULL, `Longitude` REAL NOT NULL, `Elevation` REAL, `Creator` TEXT, `LegacySyncVersion` INTEGER NOT NULL, `TimeSearch` INTEGER NOT NULL)");
        // No unique constraint covers ProjectId and UserId. The schema itself allows several rows
        // for the same user and project, each with its own autoincremented Id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectUserLocation` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ProjectId` INTEGER, `UserId` TEXT, `LastLatitude` REAL NOT NULL, `LastLongitude` REAL NOT NULL, `LastElevation` REAL, `LastTime` TEXT, `UserName` TEXT, `FirstName` TEXT, `LastName` TEXT)");
        // Keyed by FormInfoId, so there is at most one permissions row per form id. The four
        // permission values are stored as nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormPermissions` (`FormInfoId` INTEGER NOT NULL, `ViewPermission` TEXT, `ContributePermission` TEXT, `EditPermission` TEXT, `DeletePermission` TEXT, PRIMARY KEY(`FormInfoId`))");
        // The 16 columns here recur in the other four form tables. IsDirty is the only NOT NULL
        // column outside the keys, and RowId and ServerMapObjectId may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetForm` (`LocalId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `RowId` INTEGER, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `IsDirty` INTEGER NOT NULL, `ServerMapObjectId` INTEGER, `FileLocation` TEXT, `FileName` TEXT, `SyncError` TEXT)");
        // The 16 shared form columns plus GeoLineId NOT NULL make 17, which matches the capacity
        // of 17 used when validating this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoLineForm` (`LocalId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `RowId` INTEGER, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `IsDirty` INTEGER NOT NULL, `ServerMapObjectId` INTEGER, `FileLocation` TEXT, `FileName` TEXT, `SyncError` TEXT, `GeoLineId` INTEGER NOT NULL)");
        // Shared form columns plus GeoPolygonId NOT NULL, for 17 in all.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoPolygonForm` (`LocalId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `RowId` INTEGER, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `IsDirty` INTEGER NOT NULL, `ServerMapObjectId` INTEGER, `FileLocation` TEXT, `FileName` TEXT, `SyncError` TEXT, `GeoPolygonId` INTEGER NOT NULL)");
        // Shared form columns plus PointId NOT NULL, for 17 in all.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PointForm` (`LocalId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `RowId` INTEGER, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `IsDirty` INTEGER NOT NULL, `ServerMapObjectId` INTEGER, `FileLocation` TEXT, `FileName` TEXT, `SyncError` TEXT, `PointId` INTEGER NOT NULL)");
        // Shared form columns plus PictureId NOT NULL, for 17 in all.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PictureForm` (`LocalId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `RowId` INTEGER, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `IsDirty` INTEGER NOT NULL, `ServerMapObjectId` INTEGER, `FileLocation` TEXT, `FileName` TEXT, `SyncError` TEXT, `PictureId` INTEGER NOT NULL)");
        // Keyed by LocalProjectId without AUTOINCREMENT, so at most one tracking row exists per
        // local project id. SyncVersion is INTEGER here but TEXT in the form tables, and
        // validation checks this difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectTracking` (`LocalProjectId` INTEGER NOT NULL, `SyncVersion` INTEGER NOT NULL, `SyncOperation` TEXT, `SyncLastError` TEXT, `SyncIsDirty` INTEGER NOT NULL, `LegacySyncVersion` INTEGER NOT NULL, PRIMARY KEY(`LocalProjectId`))");
        // Same six-column layout as ProjectTracking, keyed by LocalPointId, so there is at most
        // one row per local point.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PointTracking` (`LocalPointId` INTEGER NOT NULL, `SyncVersion` INTEGER NOT NULL, `SyncOperation` TEXT, `SyncLastError` TEXT, `SyncIsDirty` INTEGER NOT NULL, `LegacySyncVersion` INTEGER NOT NULL, PRIMARY KEY(`LocalPointId`))");
        // Same six-column tracking layout, keyed by LocalPictureId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PictureTracking` (`LocalPictureId` INTEGER NOT NULL, `SyncVersion` INTEGER NOT NULL, `SyncOperation` TEXT, `SyncLastError` TEXT, `SyncIsDirty` INTEGER NOT NULL, `LegacySyncVersion` INTEGER NOT NULL, PRIMARY KEY(`LocalPictureId`))");
        // Same six-column tracking layout, keyed by LocalGeoLineId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoLineTracking` (`LocalGeoLineId` INTEGER NOT NULL, `SyncVersion` INTEGER NOT NULL, `SyncOperation` TEXT, `SyncLastError` TEXT, `SyncIsDirty` INTEGER NOT NULL, `LegacySyncVersion` INTEGER NOT NULL, PRIMARY KEY(`LocalGeoLineId`))");
        // Same six-column tracking layout, keyed by LocalGeoPolygonId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoPolygonTracking` (`LocalGeoPolygonId` INTEGER NOT NULL, `SyncVersion` INTEGER NOT NULL, `SyncOperation` TEXT, `SyncLastError` TEXT, `SyncIsDirty` INTEGER NOT NULL, `LegacySyncVersion` INTEGER NOT NULL, PRIMARY KEY(`LocalGeoPolygonId`))");
        // ServerId and ObjectType are NOT NULL integers and Error is optional text. Nothing makes
        // the pair of ServerId and ObjectType unique, so the same pair can be queued more than
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeleteRequest` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ServerId` INTEGER NOT NULL, `ObjectType` INTEGER NOT NULL, `Error` TEXT)");
        // Keyed by FormInfoId. ModelVersion, UIVersion and IsEncryptedForm are NOT NULL, and the
        // final flags column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormXML` (`FormInfoId` INTEGER NOT NULL, `FormId` TEXT, `ModelVersion` INTEGER NOT NULL, `UIVersion` INTEGER NOT NULL, `FormName` TEXT, `FormDescription` TEXT, `IsEncryptedForm` INTEGER NOT NULL, `LocalXmlLocation` TEXT, `MapItFastFlags` INTEGER, PRIMARY KEY(`FormInfoId`))");
        // QueueId is AUTOINCREMENT, so queue entries get strictly increasing ids that are never
        // reused. FormRowId is NOT NULL here, whereas RowId in the form tables is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileTalnoBex` (`QueueId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FormInfoId` INTEGER NOT NULL, `FormRowId` INTEGER NOT NULL, `MapObjectId` INTEGER NOT NULL, `FormName` TEXT, `SyncVersion` TEXT, `LastUser` TEXT, `LastUpdate` TEXT, `Creator` TEXT, `CreatedOn` TEXT, `Operation` TEXT, `Type` INTEGER NOT NULL, `SyncError` TEXT)");
        // The primary key is a TEXT column, FileLocation, declared NOT NULL, so each overlay is
        // identified by its location string and two rows cannot share one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineOverlay` (`FileLocation` TEXT NOT NULL, `FileName` TEXT, `Active` INTEGER NOT NULL, `Status` TEXT, `Type` TEXT, `ShapefileId` TEXT, PRIMARY KEY(`FileLocation`))");
        // Room's own bookkeeping table. It sits outside the entity list, so dropAllTables,
        // clearAllTables and the invalidation tracker do not touch it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed slot Room reads the identity hash from. INSERT OR REPLACE overwrites
        // that single row when tables are recreated instead of failing on the existing key. The
        // hash must equal the first one passed to RoomOpenHelper below, or opening fails the
        // identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5bd0eb0a0cf00d91d79eca94bb6a38fa')");
      }

      // Used for destructive recreation. It drops the same 27 tables, in the same order as they
      // are created, and leaves room_master_table in place for createAllTables to overwrite. No
      // foreign keys are declared, so the drop order has no effect.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DataDictionary`");
        _db.execSQL("DROP TABLE IF EXISTS `DataDictionaryItem`");
        _db.execSQL("DROP TABLE IF EXISTS `Icon`");
        _db.execSQL("DROP TABLE IF EXISTS `Layerset`");
        _db.execSQL("DROP TABLE IF EXISTS `Project`");
        _db.execSQL("DROP TABLE IF EXISTS `ProjectFolder`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoPolygon`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoLine`");
        _db.execSQL("DROP TABLE IF EXISTS `Asset`");
        _db.execSQL("DROP TABLE IF EXISTS `Picture`");
        _db.execSQL("DROP TABLE IF EXISTS `Point`");
        _db.execSQL("DROP TABLE IF EXISTS `ProjectUserLocation`");
        _db.execSQL("DROP TABLE IF EXISTS `FormPermissions`");
        _db.execSQL("DROP TABLE IF EXISTS `AssetForm`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoLineForm`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoPolygonForm`");
        _db.execSQL("DROP TABLE IF EXISTS `PointForm`");
        _db.execSQL("DROP TABLE IF EXISTS `PictureForm`");
        _db.execSQL("DROP TABLE IF EXISTS `ProjectTracking`");
        _db.execSQL("DROP TABLE IF EXISTS `PointTracking`");
        _db.execSQL("DROP TABLE IF EXISTS `PictureTracking`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoLineTracking`");
        _db.execSQL("DROP TABLE IF EXISTS `GeoPolygonTracking`");
        _db.execSQL("DROP TABLE IF EXISTS `DeleteRequest`");
        _db.execSQL("DROP TABLE IF EXISTS `FormXML`");
        _db.execSQL("DROP TABLE IF EXISTS `MobileTalnoBex`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineOverlay`");
        // mCallbacks is inherited and may be null when no callbacks were registered, hence the
        // check before looping.
        if (mCallbacks != null) {
          // The size is read once. A callback added to the list while this loop runs is not called
          // in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks learn about the drop only after every table is gone, so they cannot see
            // old data in them.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Room calls this after createAllTables on a new file. It only forwards the event, in list
      // order, to each registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step. The order below matters for code
      // that reacts to the open.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before anything else so that callbacks and DAOs reaching the
        // database through this object find it set.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before callbacks run. Writes made
        // from a callback are then already observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks come last, so they receive a database that is stored and tracked.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations. It removes any triggers named as Room's FTS content-sync triggers
      // so migration statements do not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migrations. This schema declares no views or FTS tables whose
      // triggers would have to be restored.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and compares it with what the file actually holds.
      // It returns at the first table that differs, and Room then refuses to open with the
      // returned message. Tables later in the sequence are not checked once one fails.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized to the column count, 4 here. Each Column lists its name, declared type,
        // NOT NULL flag, position in the primary key (0 when not part of it) and default value
        // (null, since no DEFAULT is declared).
        final HashMap<String, TableInfo.Column> _columnsDataDictionary = new HashMap<String, TableInfo.Column>(4);
        // Worked reading of one entry: the arguments true and 1 mean NOT NULL and first column of
        // the primary key. This matches the DataDictionaryId column and PRIMARY KEY clause in
        // createAllTables.
        _columnsDataDictionary.put("DataDictionaryId", new TableInfo.Column("DataDictionaryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionary.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionary.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionary.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because the table declares no foreign keys. A file whose table carried one would
        // not equal this set and would fail here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataDictionary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataDictionary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataDictionary = new TableInfo("DataDictionary", _columnsDataDictionary, _foreignKeysDataDictionary, _indicesDataDictionary);
        final TableInfo _existingDataDictionary = TableInfo.read(_db, "DataDictionary");
        // A false result here stops the whole validation. The message returned below is what a
        // maintainer sees when a migration leaves this table wrong.
        if (! _infoDataDictionary.equals(_existingDataDictionary)) {
          // The message names the table and its entity class, then prints the expected and the
          // found shapes on separate lines so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "DataDictionary(com.dorlero.MapItFast.Models.Meta.DataDictionary).\n"
                  + " Expected:\n" + _infoDataDictionary + "\n"
                  + " Found:\n" + _existingDataDictionary);
        }
        // Fourteen entries. DataDictionaryId is NOT NULL but has primary-key position 0, because
        // only DataDictionaryItemId is in the key.
        final HashMap<String, TableInfo.Column> _columnsDataDictionaryItem = new HashMap<String, TableInfo.Column>(14);
        _columnsDataDictionaryItem.put("DataDictionaryItemId", new TableInfo.Column("DataDictionaryItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("DataDictionaryId", new TableInfo.Column("DataDictionaryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The four Is flags are nullable INTEGER columns. A migration that made them NOT NULL
        // would no longer match these entries.
        _columnsDataDictionaryItem.put("IsPoint", new TableInfo.Column("IsPoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("IsLine", new TableInfo.Column("IsLine", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("IsPolygon", new TableInfo.Column("IsPolygon", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("IsPicture", new TableInfo.Column("IsPicture", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("IconId", new TableInfo.Column("IconId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("Color", new TableInfo.Column("Color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("FillColor", new TableInfo.Column("FillColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("Width", new TableInfo.Column("Width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("Style", new TableInfo.Column("Style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataDictionaryItem.put("TimesUsed", new TableInfo.Column("TimesUsed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataDictionaryItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataDictionaryItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataDictionaryItem = new TableInfo("DataDictionaryItem", _columnsDataDictionaryItem, _foreignKeysDataDictionaryItem, _indicesDataDictionaryItem);
        final TableInfo _existingDataDictionaryItem = TableInfo.read(_db, "DataDictionaryItem");
        if (! _infoDataDictionaryItem.equals(_existingDataDictionaryItem)) {
          return new RoomOpenHelper.ValidationResult(false, "DataDictionaryItem(com.dorlero.MapItFast.Models.Meta.DataDictionaryItem).\n"
                  + " Expected:\n" + _infoDataDictionaryItem + "\n"
                  + " Found:\n" + _existingDataDictionaryItem);
        }
        // Four entries. ImageData is checked as BLOB, so a migration that stored it under another
        // type would fail validation.
        final HashMap<String, TableInfo.Column> _columnsIcon = new HashMap<String, TableInfo.Column>(4);
        _columnsIcon.put("IconId", new TableInfo.Column("IconId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcon.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcon.put("ImageData", new TableInfo.Column("ImageData", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcon.put("Location", new TableInfo.Column("Location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIcon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIcon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIcon = new TableInfo("Icon", _columnsIcon, _foreignKeysIcon, _indicesIcon);
        final TableInfo _existingIcon = TableInfo.read(_db, "Icon");
        if (! _infoIcon.equals(_existingIcon)) {
          return new RoomOpenHelper.ValidationResult(false, "Icon(com.dorlero.MapItFast.Models.Meta.Icon).\n"
                  + " Expected:\n" + _infoIcon + "\n"
                  + " Found:\n" + _existingIcon);
        }
        // Five entries. Version carries true for NOT NULL, mirroring its declaration, while
        // ContentsFlags stays nullable.
        final HashMap<String, TableInfo.Column> _columnsLayerset = new HashMap<String, TableInfo.Column>(5);
        _columnsLayerset.put("LayersetId", new TableInfo.Column("LayersetId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLayerset.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLayerset.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLayerset.put("Version", new TableInfo.Column("Version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLayerset.put("ContentsFlags", new TableInfo.Column("ContentsFlags", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLayerset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLayerset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLayerset = new TableInfo("Layerset", _columnsLayerset, _foreignKeysLayerset, _indicesLayerset);
        final TableInfo _existingLayerset = TableInfo.read(_db, "Layerset");
        if (! _infoLayerset.equals(_existingLayerset)) {
          return new RoomOpenHelper.ValidationResult(false, "Layerset(com.dorlero.MapItFast.Models.Meta.Layerset).\n"
                  + " Expected:\n" + _infoLayerset + "\n"
                  + " Found:\n" + _existingLayerset);
        }
        // Eleven entries. The AUTOINCREMENT keyword is not part of the column description, so only
        // name, type, nullability and key position are compared for LocalProjectId.
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(11);
        _columnsProject.put("LocalProjectId", new TableInfo.Column("LocalProjectId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("LastChildUpdate", new TableInfo.Column("LastChildUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("ProjectFolderId", new TableInfo.Column("ProjectFolderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("SessionId", new TableInfo.Column("SessionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // CanContribute, EditPermission and DeletePermission are each checked as NOT NULL INTEGER.
        _columnsProject.put("CanContribute", new TableInfo.Column("CanContribute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("EditPermission", new TableInfo.Column("EditPermission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("DeletePermission", new TableInfo.Column("DeletePermission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProject = new TableInfo("Project", _columnsProject, _foreignKeysProject, _indicesProject);
        final TableInfo _existingProject = TableInfo.read(_db, "Project");
        if (! _infoProject.equals(_existingProject)) {
          return new RoomOpenHelper.ValidationResult(false, "Project(com.dorlero.MapItFast.Models.Meta.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        // Three entries. ParentFolderId is nullable and not in the key.
        final HashMap<String, TableInfo.Column> _columnsProjectFolder = new HashMap<String, TableInfo.Column>(3);
        _columnsProjectFolder.put("ProjectFolderId", new TableInfo.Column("ProjectFolderId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectFolder.put("ParentFolderId", new TableInfo.Column("ParentFolderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectFolder.put("FolderName", new TableInfo.Column("FolderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectFolder = new TableInfo("ProjectFolder", _columnsProjectFolder, _foreignKeysProjectFolder, _indicesProjectFolder);
        final TableInfo _existingProjectFolder = TableInfo.read(_db, "ProjectFolder");
        if (! _infoProjectFolder.equals(_existingProjectFolder)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectFolder(com.dorlero.MapItFast.Models.Meta.ProjectFolder).\n"
                  + " Expected:\n" + _infoProjectFolder + "\n"
                  + " Found:\n" + _existingProjectFolder);
        }
        // Sixteen entries, matching the sixteen GeoPolygon columns created above. Dropping or
        // adding a column in a migration without updating this map makes the comparison fail.
        final HashMap<String, TableInfo.Column> _columnsGeoPolygon = new HashMap<String, TableInfo.Column>(16);
        _columnsGeoPolygon.put("LocalGeoPolygonId", new TableInfo.Column("LocalGeoPolygonId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("GeoPolygonId", new TableInfo.Column("GeoPolygonId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("EndTime", new TableInfo.Column("EndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Color", new TableInfo.Column("Color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("FillColor", new TableInfo.Column("FillColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Width", new TableInfo.Column("Width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Style", new TableInfo.Column("Style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("Geometry", new TableInfo.Column("Geometry", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // CalcArea is a nullable REAL, while TimeSearch on the next entry is NOT NULL.
        _columnsGeoPolygon.put("CalcArea", new TableInfo.Column("CalcArea", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygon.put("TimeSearch", new TableInfo.Column("TimeSearch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoPolygon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoPolygon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoPolygon = new TableInfo("GeoPolygon", _columnsGeoPolygon, _foreignKeysGeoPolygon, _indicesGeoPolygon);
        final TableInfo _existingGeoPolygon = TableInfo.read(_db, "GeoPolygon");
        if (! _infoGeoPolygon.equals(_existingGeoPolygon)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoPolygon(com.dorlero.MapItFast.Models.Map.GeoPolygon).\n"
                  + " Expected:\n" + _infoGeoPolygon + "\n"
                  + " Found:\n" + _existingGeoPolygon);
        }
        // Fourteen entries, the GeoPolygon set minus FillColor and CalcArea.
        final HashMap<String, TableInfo.Column> _columnsGeoLine = new HashMap<String, TableInfo.Column>(14);
        _columnsGeoLine.put("LocalGeoLineId", new TableInfo.Column("LocalGeoLineId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("GeoLineId", new TableInfo.Column("GeoLineId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("EndTime", new TableInfo.Column("EndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Color", new TableInfo.Column("Color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Width", new TableInfo.Column("Width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Style", new TableInfo.Column("Style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("Geometry", new TableInfo.Column("Geometry", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLine.put("TimeSearch", new TableInfo.Column("TimeSearch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoLine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoLine = new TableInfo("GeoLine", _columnsGeoLine, _foreignKeysGeoLine, _indicesGeoLine);
        final TableInfo _existingGeoLine = TableInfo.read(_db, "GeoLine");
        if (! _infoGeoLine.equals(_existingGeoLine)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoLine(com.dorlero.MapItFast.Models.Map.GeoLine).\n"
                  + " Expected:\n" + _infoGeoLine + "\n"
                  + " Found:\n" + _existingGeoLine);
        }
        // Fifteen entries. AssetId is the key, and the three NOT NULL non-key columns are
        // LastLatitude, LastLongitude and Showing.
        final HashMap<String, TableInfo.Column> _columnsAsset = new HashMap<String, TableInfo.Column>(15);
        _columnsAsset.put("AssetId", new TableInfo.Column("AssetId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("TrackingDeviceId", new TableInfo.Column("TrackingDeviceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("ExtraInfo", new TableInfo.Column("ExtraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("IconId", new TableInfo.Column("IconId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LineColor", new TableInfo.Column("LineColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LineWidth", new TableInfo.Column("LineWidth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LineStyle", new TableInfo.Column("LineStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("GroupId", new TableInfo.Column("GroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("AssetType", new TableInfo.Column("AssetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LastLatitude", new TableInfo.Column("LastLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LastLongitude", new TableInfo.Column("LastLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LastGpsTime", new TableInfo.Column("LastGpsTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("LastHeading", new TableInfo.Column("LastHeading", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsset.put("Showing", new TableInfo.Column("Showing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAsset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAsset = new TableInfo("Asset", _columnsAsset, _foreignKeysAsset, _indicesAsset);
        final TableInfo _existingAsset = TableInfo.read(_db, "Asset");
        if (! _infoAsset.equals(_existingAsset)) {
          return new RoomOpenHelper.ValidationResult(false, "Asset(com.dorlero.MapItFast.Models.Map.Asset).\n"
                  + " Expected:\n" + _infoAsset + "\n"
                  + " Found:\n" + _existingAsset);
        }
        // Sixteen entries. Elevation is checked as NOT NULL here, in contrast with the Point
        // table.
        final HashMap<String, TableInfo.Column> _columnsPicture = new HashMap<String, TableInfo.Column>(16);
        _columnsPicture.put("LocalPictureId", new TableInfo.Column("LocalPictureId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("PictureId", new TableInfo.Column("PictureId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("ServerFile", new TableInfo.Column("ServerFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("FileSize", new TableInfo.Column("FileSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("ItemDateTime", new TableInfo.Column("ItemDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Latitude", new TableInfo.Column("Latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Longitude", new TableInfo.Column("Longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Elevation", new TableInfo.Column("Elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("PictureData", new TableInfo.Column("PictureData", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicture.put("TimeSearch", new TableInfo.Column("TimeSearch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPicture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPicture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPicture = new TableInfo("Picture", _columnsPicture, _foreignKeysPicture, _indicesPicture);
        final TableInfo _existingPicture = TableInfo.read(_db, "Picture");
        if (! _infoPicture.equals(_existingPicture)) {
          return new RoomOpenHelper.ValidationResult(false, "Picture(com.dorlero.MapItFast.Models.Map.Picture).\n"
                  + " Expected:\n" + _infoPicture + "\n"
                  + " Found:\n" + _existingPicture);
        }
        // Thirteen entries. IconId is NOT NULL and Elevation nullable, as in the Point CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsPoint = new HashMap<String, TableInfo.Column>(13);
        _columnsPoint.put("LocalPointId", new TableInfo.Column("LocalPointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("PointId", new TableInfo.Column("PointId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("IconId", new TableInfo.Column("IconId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("ItemTime", new TableInfo.Column("ItemTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Latitude", new TableInfo.Column("Latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Longitude", new TableInfo.Column("Longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Elevation", new TableInfo.Column("Elevation", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("TimeSearch", new TableInfo.Column("TimeSearch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoint = new TableInfo("Point", _columnsPoint, _foreignKeysPoint, _indicesPoint);
        final TableInfo _existingPoint = TableInfo.read(_db, "Point");
        if (! _infoPoint.equals(_existingPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "Point(com.dorlero.MapItFast.Models.Map.Point).\n"
                  + " Expected:\n" + _infoPoint + "\n"
                  + " Found:\n" + _existingPoint);
        }
        // Ten entries. Only Id, LastLatitude and LastLongitude are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsProjectUserLocation = new HashMap<String, TableInfo.Column>(10);
        _columnsProjectUserLocation.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("ProjectId", new TableInfo.Column("ProjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("UserId", new TableInfo.Column("UserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("LastLatitude", new TableInfo.Column("LastLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("LastLongitude", new TableInfo.Column("LastLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("LastElevation", new TableInfo.Column("LastElevation", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("LastTime", new TableInfo.Column("LastTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("FirstName", new TableInfo.Column("FirstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectUserLocation.put("LastName", new TableInfo.Column("LastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectUserLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectUserLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectUserLocation = new TableInfo("ProjectUserLocation", _columnsProjectUserLocation, _foreignKeysProjectUserLocation, _indicesProjectUserLocation);
        final TableInfo _existingProjectUserLocation = TableInfo.read(_db, "ProjectUserLocation");
        if (! _infoProjectUserLocation.equals(_existingProjectUserLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectUserLocation(com.dorlero.MapItFast.Models.Map.ProjectUserLocation).\n"
                  + " Expected:\n" + _infoProjectUserLocation + "\n"
                  + " Found:\n" + _existingProjectUserLocation);
        }
        // Five entries, with FormInfoId as the sole primary-key column.
        final HashMap<String, TableInfo.Column> _columnsFormPermissions = new HashMap<String, TableInfo.Column>(5);
        _columnsFormPermissions.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPermissions.put("ViewPermission", new TableInfo.Column("ViewPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPermissions.put("ContributePermission", new TableInfo.Column("ContributePermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPermissions.put("EditPermission", new TableInfo.Column("EditPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPermissions.put("DeletePermission", new TableInfo.Column("DeletePermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormPermissions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormPermissions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormPermissions = new TableInfo("FormPermissions", _columnsFormPermissions, _foreignKeysFormPermissions, _indicesFormPermissions);
        final TableInfo _existingFormPermissions = TableInfo.read(_db, "FormPermissions");
        if (! _infoFormPermissions.equals(_existingFormPermissions)) {
          return new RoomOpenHelper.ValidationResult(false, "FormPermissions(com.dorlero.MapItFast.Models.Forms.FormPermissions).\n"
                  + " Expected:\n" + _infoFormPermissions + "\n"
                  + " Found:\n" + _existingFormPermissions);
        }
        // Sixteen entries, the base form layout shared by the next four tables.
        final HashMap<String, TableInfo.Column> _columnsAssetForm = new HashMap<String, TableInfo.Column>(16);
        _columnsAssetForm.put("LocalId", new TableInfo.Column("LocalId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("RowId", new TableInfo.Column("RowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("IsDirty", new TableInfo.Column("IsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("ServerMapObjectId", new TableInfo.Column("ServerMapObjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetForm.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetForm = new TableInfo("AssetForm", _columnsAssetForm, _foreignKeysAssetForm, _indicesAssetForm);
        final TableInfo _existingAssetForm = TableInfo.read(_db, "AssetForm");
        if (! _infoAssetForm.equals(_existingAssetForm)) {
          return new RoomOpenHelper.ValidationResult(false, "AssetForm(com.dorlero.MapItFast.Models.Forms.AssetForm).\n"
                  + " Expected:\n" + _infoAssetForm + "\n"
                  + " Found:\n" + _existingAssetForm);
        }
        // Seventeen entries: the sixteen shared form columns plus GeoLineId, which is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsGeoLineForm = new HashMap<String, TableInfo.Column>(17);
        _columnsGeoLineForm.put("LocalId", new TableInfo.Column("LocalId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("RowId", new TableInfo.Column("RowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("IsDirty", new TableInfo.Column("IsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("ServerMapObjectId", new TableInfo.Column("ServerMapObjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineForm.put("GeoLineId", new TableInfo.Column("GeoLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoLineForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoLineForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoLineForm = new TableInfo("GeoLineForm", _columnsGeoLineForm, _foreignKeysGeoLineForm, _indicesGeoLineForm);
        final TableInfo _existingGeoLineForm = TableInfo.read(_db, "GeoLineForm");
        if (! _infoGeoLineForm.equals(_existingGeoLineForm)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoLineForm(com.dorlero.MapItFast.Models.Forms.GeoLineForm).\n"
                  + " Expected:\n" + _infoGeoLineForm + "\n"
                  + " Found:\n" + _existingGeoLineForm);
        }
        // Seventeen entries: the shared form columns plus GeoPolygonId NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsGeoPolygonForm = new HashMap<String, TableInfo.Column>(17);
        _columnsGeoPolygonForm.put("LocalId", new TableInfo.Column("LocalId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("RowId", new TableInfo.Column("RowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("IsDirty", new TableInfo.Column("IsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("ServerMapObjectId", new TableInfo.Column("ServerMapObjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonForm.put("GeoPolygonId", new TableInfo.Column("GeoPolygonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoPolygonForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoPolygonForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoPolygonForm = new TableInfo("GeoPolygonForm", _columnsGeoPolygonForm, _foreignKeysGeoPolygonForm, _indicesGeoPolygonForm);
        final TableInfo _existingGeoPolygonForm = TableInfo.read(_db, "GeoPolygonForm");
        if (! _infoGeoPolygonForm.equals(_existingGeoPolygonForm)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoPolygonForm(com.dorlero.MapItFast.Models.Forms.GeoPolygonForm).\n"
                  + " Expected:\n" + _infoGeoPolygonForm + "\n"
                  + " Found:\n" + _existingGeoPolygonForm);
        }
        // Seventeen entries: the shared form columns plus PointId NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPointForm = new HashMap<String, TableInfo.Column>(17);
        _columnsPointForm.put("LocalId", new TableInfo.Column("LocalId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("RowId", new TableInfo.Column("RowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("IsDirty", new TableInfo.Column("IsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("ServerMapObjectId", new TableInfo.Column("ServerMapObjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointForm.put("PointId", new TableInfo.Column("PointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPointForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPointForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPointForm = new TableInfo("PointForm", _columnsPointForm, _foreignKeysPointForm, _indicesPointForm);
        final TableInfo _existingPointForm = TableInfo.read(_db, "PointForm");
        if (! _infoPointForm.equals(_existingPointForm)) {
          return new RoomOpenHelper.ValidationResult(false, "PointForm(com.dorlero.MapItFast.Models.Forms.PointForm).\n"
                  + " Expected:\n" + _infoPointForm + "\n"
                  + " Found:\n" + _existingPointForm);
        }
        // Seventeen entries: the shared form columns plus PictureId NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPictureForm = new HashMap<String, TableInfo.Column>(17);
        _columnsPictureForm.put("LocalId", new TableInfo.Column("LocalId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("RowId", new TableInfo.Column("RowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("IsDirty", new TableInfo.Column("IsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("ServerMapObjectId", new TableInfo.Column("ServerMapObjectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureForm.put("PictureId", new TableInfo.Column("PictureId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPictureForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPictureForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPictureForm = new TableInfo("PictureForm", _columnsPictureForm, _foreignKeysPictureForm, _indicesPictureForm);
        final TableInfo _existingPictureForm = TableInfo.read(_db, "PictureForm");
        if (! _infoPictureForm.equals(_existingPictureForm)) {
          return new RoomOpenHelper.ValidationResult(false, "PictureForm(com.dorlero.MapItFast.Models.Forms.PictureForm).\n"
                  + " Expected:\n" + _infoPictureForm + "\n"
                  + " Found:\n" + _existingPictureForm);
        }
        // Six entries. SyncVersion is INTEGER in this tracking layout, so a file holding it as
        // TEXT fails this check even though the form tables use TEXT.
        final HashMap<String, TableInfo.Column> _columnsProjectTracking = new HashMap<String, TableInfo.Column>(6);
        _columnsProjectTracking.put("LocalProjectId", new TableInfo.Column("LocalProjectId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTracking.put("SyncVersion", new TableInfo.Column("SyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTracking.put("SyncOperation", new TableInfo.Column("SyncOperation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTracking.put("SyncLastError", new TableInfo.Column("SyncLastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTracking.put("SyncIsDirty", new TableInfo.Column("SyncIsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTracking.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectTracking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectTracking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectTracking = new TableInfo("ProjectTracking", _columnsProjectTracking, _foreignKeysProjectTracking, _indicesProjectTracking);
        final TableInfo _existingProjectTracking = TableInfo.read(_db, "ProjectTracking");
        if (! _infoProjectTracking.equals(_existingProjectTracking)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectTracking(com.dorlero.MapItFast.Models.Tracking.ProjectTracking).\n"
                  + " Expected:\n" + _infoProjectTracking + "\n"
                  + " Found:\n" + _existingProjectTracking);
        }
        // Same six-entry tracking layout, keyed on LocalPointId.
        final HashMap<String, TableInfo.Column> _columnsPointTracking = new HashMap<String, TableInfo.Column>(6);
        _columnsPointTracking.put("LocalPointId", new TableInfo.Column("LocalPointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointTracking.put("SyncVersion", new TableInfo.Column("SyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointTracking.put("SyncOperation", new TableInfo.Column("SyncOperation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointTracking.put("SyncLastError", new TableInfo.Column("SyncLastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointTracking.put("SyncIsDirty", new TableInfo.Column("SyncIsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPointTracking.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPointTracking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPointTracking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPointTracking = new TableInfo("PointTracking", _columnsPointTracking, _foreignKeysPointTracking, _indicesPointTracking);
        final TableInfo _existingPointTracking = TableInfo.read(_db, "PointTracking");
        if (! _infoPointTracking.equals(_existingPointTracking)) {
          return new RoomOpenHelper.ValidationResult(false, "PointTracking(com.dorlero.MapItFast.Models.Tracking.PointTracking).\n"
                  + " Expected:\n" + _infoPointTracking + "\n"
                  + " Found:\n" + _existingPointTracking);
        }
        // Same six-entry tracking layout, keyed on LocalPictureId.
        final HashMap<String, TableInfo.Column> _columnsPictureTracking = new HashMap<String, TableInfo.Column>(6);
        _columnsPictureTracking.put("LocalPictureId", new TableInfo.Column("LocalPictureId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureTracking.put("SyncVersion", new TableInfo.Column("SyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureTracking.put("SyncOperation", new TableInfo.Column("SyncOperation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureTracking.put("SyncLastError", new TableInfo.Column("SyncLastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureTracking.put("SyncIsDirty", new TableInfo.Column("SyncIsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPictureTracking.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPictureTracking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPictureTracking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPictureTracking = new TableInfo("PictureTracking", _columnsPictureTracking, _foreignKeysPictureTracking, _indicesPictureTracking);
        final TableInfo _existingPictureTracking = TableInfo.read(_db, "PictureTracking");
        if (! _infoPictureTracking.equals(_existingPictureTracking)) {
          return new RoomOpenHelper.ValidationResult(false, "PictureTracking(com.dorlero.MapItFast.Models.Tracking.PictureTracking).\n"
                  + " Expected:\n" + _infoPictureTracking + "\n"
                  + " Found:\n" + _existingPictureTracking);
        }
        // Same six-entry tracking layout, keyed on LocalGeoLineId.
        final HashMap<String, TableInfo.Column> _columnsGeoLineTracking = new HashMap<String, TableInfo.Column>(6);
        _columnsGeoLineTracking.put("LocalGeoLineId", new TableInfo.Column("LocalGeoLineId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineTracking.put("SyncVersion", new TableInfo.Column("SyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineTracking.put("SyncOperation", new TableInfo.Column("SyncOperation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineTracking.put("SyncLastError", new TableInfo.Column("SyncLastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineTracking.put("SyncIsDirty", new TableInfo.Column("SyncIsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLineTracking.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoLineTracking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoLineTracking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoLineTracking = new TableInfo("GeoLineTracking", _columnsGeoLineTracking, _foreignKeysGeoLineTracking, _indicesGeoLineTracking);
        final TableInfo _existingGeoLineTracking = TableInfo.read(_db, "GeoLineTracking");
        if (! _infoGeoLineTracking.equals(_existingGeoLineTracking)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoLineTracking(com.dorlero.MapItFast.Models.Tracking.GeoLineTracking).\n"
                  + " Expected:\n" + _infoGeoLineTracking + "\n"
                  + " Found:\n" + _existingGeoLineTracking);
        }
        // Same six-entry tracking layout, keyed on LocalGeoPolygonId.
        final HashMap<String, TableInfo.Column> _columnsGeoPolygonTracking = new HashMap<String, TableInfo.Column>(6);
        _columnsGeoPolygonTracking.put("LocalGeoPolygonId", new TableInfo.Column("LocalGeoPolygonId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonTracking.put("SyncVersion", new TableInfo.Column("SyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonTracking.put("SyncOperation", new TableInfo.Column("SyncOperation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonTracking.put("SyncLastError", new TableInfo.Column("SyncLastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonTracking.put("SyncIsDirty", new TableInfo.Column("SyncIsDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoPolygonTracking.put("LegacySyncVersion", new TableInfo.Column("LegacySyncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoPolygonTracking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoPolygonTracking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoPolygonTracking = new TableInfo("GeoPolygonTracking", _columnsGeoPolygonTracking, _foreignKeysGeoPolygonTracking, _indicesGeoPolygonTracking);
        final TableInfo _existingGeoPolygonTracking = TableInfo.read(_db, "GeoPolygonTracking");
        if (! _infoGeoPolygonTracking.equals(_existingGeoPolygonTracking)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoPolygonTracking(com.dorlero.MapItFast.Models.Tracking.GeoPolygonTracking).\n"
                  + " Expected:\n" + _infoGeoPolygonTracking + "\n"
                  + " Found:\n" + _existingGeoPolygonTracking);
        }
        // Four entries. ServerId and ObjectType are NOT NULL and Error is nullable.
        final HashMap<String, TableInfo.Column> _columnsDeleteRequest = new HashMap<String, TableInfo.Column>(4);
        _columnsDeleteRequest.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeleteRequest.put("ServerId", new TableInfo.Column("ServerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeleteRequest.put("ObjectType", new TableInfo.Column("ObjectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeleteRequest.put("Error", new TableInfo.Column("Error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeleteRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeleteRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeleteRequest = new TableInfo("DeleteRequest", _columnsDeleteRequest, _foreignKeysDeleteRequest, _indicesDeleteRequest);
        final TableInfo _existingDeleteRequest = TableInfo.read(_db, "DeleteRequest");
        if (! _infoDeleteRequest.equals(_existingDeleteRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "DeleteRequest(com.dorlero.MapItFast.Models.Meta.DeleteRequest).\n"
                  + " Expected:\n" + _infoDeleteRequest + "\n"
                  + " Found:\n" + _existingDeleteRequest);
        }
        // Nine entries. ModelVersion, UIVersion and IsEncryptedForm are NOT NULL, matching their
        // declarations.
        final HashMap<String, TableInfo.Column> _columnsFormXML = new HashMap<String, TableInfo.Column>(9);
        _columnsFormXML.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("FormId", new TableInfo.Column("FormId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("ModelVersion", new TableInfo.Column("ModelVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("UIVersion", new TableInfo.Column("UIVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("FormDescription", new TableInfo.Column("FormDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("IsEncryptedForm", new TableInfo.Column("IsEncryptedForm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("LocalXmlLocation", new TableInfo.Column("LocalXmlLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormXML.put("MapItFastFlags", new TableInfo.Column("MapItFastFlags", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormXML = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormXML = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormXML = new TableInfo("FormXML", _columnsFormXML, _foreignKeysFormXML, _indicesFormXML);
        final TableInfo _existingFormXML = TableInfo.read(_db, "FormXML");
        if (! _infoFormXML.equals(_existingFormXML)) {
          return new RoomOpenHelper.ValidationResult(false, "FormXML(com.dorlero.MapItFast.Models.Forms.FormXML).\n"
                  + " Expected:\n" + _infoFormXML + "\n"
                  + " Found:\n" + _existingFormXML);
        }
        // MobileTalnoBex expects FormRowId, MapObjectId and Type required.
        final HashMap<String, TableInfo.Column> _columnsMobileTalnoBex = new HashMap<String, TableInfo.Column>(13);
        // QueueId is the only primary-key column, at position 1. The map was sized for 13 entries,
        // the number of columns created for this table.
        _columnsMobileTalnoBex.put("QueueId", new TableInfo.Column("QueueId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("FormInfoId", new TableInfo.Column("FormInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("FormRowId", new TableInfo.Column("FormRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("MapObjectId", new TableInfo.Column("MapObjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("FormName", new TableInfo.Column("FormName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("SyncVersion", new TableInfo.Column("SyncVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("LastUser", new TableInfo.Column("LastUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("LastUpdate", new TableInfo.Column("LastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("Creator", new TableInfo.Column("Creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("CreatedOn", new TableInfo.Column("CreatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("Operation", new TableInfo.Column("Operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileTalnoBex.put("SyncError", new TableInfo.Column("SyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileTalnoBex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileTalnoBex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileTalnoBex = new TableInfo("MobileTalnoBex", _columnsMobileTalnoBex, _foreignKeysMobileTalnoBex, _indicesMobileTalnoBex);
        final TableInfo _existingMobileTalnoBex = TableInfo.read(_db, "MobileTalnoBex");
        if (! _infoMobileTalnoBex.equals(_existingMobileTalnoBex)) {
          return new RoomOpenHelper.ValidationResult(false, "MobileTalnoBex(com.dorlero.MapItFast.Models.Forms.MobileTalnoBex).\n"
                  + " Expected:\n" + _infoMobileTalnoBex + "\n"
                  + " Found:\n" + _existingMobileTalnoBex);
        }
        // Six entries. The primary key here is the TEXT column FileLocation, and it is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsOfflineOverlay = new HashMap<String, TableInfo.Column>(6);
        _columnsOfflineOverlay.put("FileLocation", new TableInfo.Column("FileLocation", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineOverlay.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineOverlay.put("Active", new TableInfo.Column("Active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineOverlay.put("Status", new TableInfo.Column("Status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineOverlay.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineOverlay.put("ShapefileId", new TableInfo.Column("ShapefileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineOverlay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineOverlay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineOverlay = new TableInfo("OfflineOverlay", _columnsOfflineOverlay, _foreignKeysOfflineOverlay, _indicesOfflineOverlay);
        final TableInfo _existingOfflineOverlay = TableInfo.read(_db, "OfflineOverlay");
        if (! _infoOfflineOverlay.equals(_existingOfflineOverlay)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineOverlay(com.dorlero.MapItFast.Models.Meta.OfflineOverlay).\n"
                  + " Expected:\n" + _infoOfflineOverlay + "\n"
                  + " Found:\n" + _existingOfflineOverlay);
        }
        // Reached only when all 27 tables matched, which lets Room finish opening.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5bd0eb0a0cf00d91d79eca94bb6a38fa", "f26ce19b267e9e9a77fcc30392bc7331");
    // Passes the context and file name from the Room configuration, plus the callback built above,
    // to the underlying helper. A null name gives an in-memory database, as with the platform
    // SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the SQLite implementation used is
    // whichever one the builder supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row from all 27 tables in one transaction, then checkpoints the write-ahead log
   * and compacts the file. The table definitions and the stored identity hash are left as they
   * are.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // Fetches the writable connection first, so the deletes and the VACUUM below run on it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wrapping the deletes in one transaction means either all tables are emptied or, if a
      // delete throws, endTransaction rolls back and none are.
      super.beginTransaction();
      // No foreign keys are declared, so the order of this list does not matter. DELETE leaves
      // sqlite_sequence alone, so AUTOINCREMENT counters are not reset. For example, if Point's
      // highest LocalPointId was 40, the next insert after clearing still gets 41.
      for (String _table : new String[] {"DataDictionary","DataDictionaryItem","Icon","Layerset","Project","ProjectFolder","GeoPolygon","GeoLine","Asset","Picture","Point","ProjectUserLocation","FormPermissions","AssetForm","GeoLineForm","GeoPolygonForm","PointForm","PictureForm","ProjectTracking","PointTracking","PictureTracking","GeoLineTracking","GeoPolygonTracking","DeleteRequest","FormXML","MobileTalnoBex","OfflineOverlay"}) {
        // Table names come only from the fixed array above, which is why they can be joined into
        // the SQL text.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Marks the transaction for commit. Without this call, endTransaction would roll back all
      // the deletes.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed.
      super.endTransaction();
      // A FULL checkpoint copies pending write-ahead-log pages into the main file. The cursor is
      // closed straight away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller was already inside an outer
      // transaction, the connection is still in one here and the compaction is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the pages freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The tracker watches the tables named here for writes and notifies observers of the ones that
   * changed. A table missing from this list changes without any notice reaching observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no FTS tables exist, so there are no shadow tables to map back to the content
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views that depend on tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same 27 tables, in the same order as createAllTables and clearAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DataDictionary","DataDictionaryItem","Icon","Layerset","Project","ProjectFolder","GeoPolygon","GeoLine","Asset","Picture","Point","ProjectUserLocation","FormPermissions","AssetForm","GeoLineForm","GeoPolygonForm","PointForm","PictureForm","ProjectTracking","PointTracking","PictureTracking","GeoLineTracking","GeoPolygonTracking","DeleteRequest","FormXML","MobileTalnoBex","OfflineOverlay");
  }

  /**
   * Lazily creates the GeoLineDaoImpl, exposed as TrackDao. Every getter below follows the same
   * double-checked pattern: an unlocked read, then a locked re-check and construction.
   */
  @Override
  public TrackDao getGeoLineDao() {
    // Fast path. Once the field is set, callers get the cached object without taking the lock.
    if (_geoLineDao != null) {
      return _geoLineDao;
    } else {
      // All getters lock on this same instance, so first calls to different getters wait on one
      // another briefly.
      synchronized(this) {
        // Re-checked under the lock because another thread may have built the DAO between the
        // unlocked read and acquiring the lock. Without it two instances could be created.
        if(_geoLineDao == null) {
          _geoLineDao = new GeoLineDaoImpl(this);
        }
        // Returned inside the lock, so the caller receives the instance this thread or an earlier
        // one stored.
        return _geoLineDao;
      }
    }
  }

  /**
   * Builds a GeoLineFormDaoImpl once and returns it as FormRecordDao, using the same locking
   * pattern as getGeoLineDao.
   */
  @Override
  public FormRecordDao getGeoLineFormDao() {
    if (_geoLineFormDao != null) {
      return _geoLineFormDao;
    } else {
      synchronized(this) {
        if(_geoLineFormDao == null) {
          _geoLineFormDao = new GeoLineFormDaoImpl(this);
        }
        return _geoLineFormDao;
      }
    }
  }

  /**
   * Builds a GeoLineTrackingDaoImpl once, under the instance lock, then returns the cached object.
   */
  @Override
  public GeoLineTrackingDao getGeoLineTrackingDao() {
    if (_geoLineTrackingDao != null) {
      return _geoLineTrackingDao;
    } else {
      synchronized(this) {
        if(_geoLineTrackingDao == null) {
          _geoLineTrackingDao = new GeoLineTrackingDaoImpl(this);
        }
        return _geoLineTrackingDao;
      }
    }
  }

  /**
   * Builds a GeoPolygonDaoImpl once and returns it as TrackDao2.
   */
  @Override
  public TrackDao2 getGeoPolygonDao() {
    if (_geoPolygonDao != null) {
      return _geoPolygonDao;
    } else {
      synchronized(this) {
        if(_geoPolygonDao == null) {
          _geoPolygonDao = new GeoPolygonDaoImpl(this);
        }
        return _geoPolygonDao;
      }
    }
  }

  /**
   * Builds a GeoPolygonFormDaoImpl once, under the instance lock.
   */
  @Override
  public GeoPolygonFormDao getGeoPolygonFormDao() {
    if (_geoPolygonFormDao != null) {
      return _geoPolygonFormDao;
    } else {
      synchronized(this) {
        if(_geoPolygonFormDao == null) {
          _geoPolygonFormDao = new GeoPolygonFormDaoImpl(this);
        }
        return _geoPolygonFormDao;
      }
    }
  }

  /**
   * Builds a GeoPolygonTrackingDaoImpl once, under the instance lock.
   */
  @Override
  public GeoPolygonTrackingDao getGeoPolygonTrackingDao() {
    if (_geoPolygonTrackingDao != null) {
      return _geoPolygonTrackingDao;
    } else {
      synchronized(this) {
        if(_geoPolygonTrackingDao == null) {
          _geoPolygonTrackingDao = new GeoPolygonTrackingDaoImpl(this);
        }
        return _geoPolygonTrackingDao;
      }
    }
  }

  /**
   * Builds an IconDaoImpl once, then returns the cached instance without locking.
   */
  @Override
  public IconDao getIconDao() {
    if (_iconDao != null) {
      return _iconDao;
    } else {
      synchronized(this) {
        if(_iconDao == null) {
          _iconDao = new IconDaoImpl(this);
        }
        return _iconDao;
      }
    }
  }

  /**
   * Builds a LayersetDaoImpl once and returns it as DataDictionaryDao. The object is stored in
   * _layersetDao.
   */
  @Override
  public DataDictionaryDao getLayersetDao() {
    if (_layersetDao != null) {
      return _layersetDao;
    } else {
      synchronized(this) {
        if(_layersetDao == null) {
          _layersetDao = new LayersetDaoImpl(this);
        }
        return _layersetDao;
      }
    }
  }

  /**
   * Builds a TalnoBexDaoImpl once and returns it as TalnoBexDao.
   */
  @Override
  public TalnoBexDao getMobileTalnoBexDao() {
    if (_mobileTalnoBexDao != null) {
      return _mobileTalnoBexDao;
    } else {
      synchronized(this) {
        if(_mobileTalnoBexDao == null) {
          _mobileTalnoBexDao = new TalnoBexDaoImpl(this);
        }
        return _mobileTalnoBexDao;
      }
    }
  }

  /**
   * Builds an OfflineOverlayDaoImpl once, under the instance lock.
   */
  @Override
  public OfflineOverlayDao getOfflineOverlayDao() {
    if (_offlineOverlayDao != null) {
      return _offlineOverlayDao;
    } else {
      synchronized(this) {
        if(_offlineOverlayDao == null) {
          _offlineOverlayDao = new OfflineOverlayDaoImpl(this);
        }
        return _offlineOverlayDao;
      }
    }
  }

  /**
   * Builds a PictureDaoImpl once and returns it as PhotoDao.
   */
  @Override
  public PhotoDao getPictureDao() {
    if (_pictureDao != null) {
      return _pictureDao;
    } else {
      synchronized(this) {
        if(_pictureDao == null) {
          _pictureDao = new PictureDaoImpl(this);
        }
        return _pictureDao;
      }
    }
  }

  /**
   * Builds a PictureFormDaoImpl once and returns it as FormInfoDao2.
   */
  @Override
  public FormInfoDao2 getPictureFormDao() {
    if (_pictureFormDao != null) {
      return _pictureFormDao;
    } else {
      synchronized(this) {
        if(_pictureFormDao == null) {
          _pictureFormDao = new PictureFormDaoImpl(this);
        }
        return _pictureFormDao;
      }
    }
  }

  /**
   * Builds a PictureTrackingDaoImpl once, under the instance lock.
   */
  @Override
  public PictureTrackingDao getPictureTrackingDao() {
    if (_pictureTrackingDao != null) {
      return _pictureTrackingDao;
    } else {
      synchronized(this) {
        if(_pictureTrackingDao == null) {
          _pictureTrackingDao = new PictureTrackingDaoImpl(this);
        }
        return _pictureTrackingDao;
      }
    }
  }

  /**
   * Builds a PointDaoImpl once and returns it as WaypointDao.
   */
  @Override
  public WaypointDao getPointDao() {
    if (_pointDao != null) {
      return _pointDao;
    } else {
      synchronized(this) {
        if(_pointDao == null) {
          _pointDao = new PointDaoImpl(this);
        }
        return _pointDao;
      }
    }
  }

  /**
   * Builds a PointFormDaoImpl once, under the instance lock.
   */
  @Override
  public PointFormDao getPointFormDao() {
    if (_pointFormDao != null) {
      return _pointFormDao;
    } else {
      synchronized(this) {
        if(_pointFormDao == null) {
          _pointFormDao = new PointFormDaoImpl(this);
        }
        return _pointFormDao;
      }
    }
  }

  /**
   * Builds a PointTrackingDaoImpl once, under the instance lock.
   */
  @Override
  public PointTrackingDao getPointTrackingDao() {
    if (_pointTrackingDao != null) {
      return _pointTrackingDao;
    } else {
      synchronized(this) {
        if(_pointTrackingDao == null) {
          _pointTrackingDao = new PointTrackingDaoImpl(this);
        }
        return _pointTrackingDao;
      }
    }
  }

  /**
   * Builds a ProjectDaoImpl once, then returns the cached instance.
   */
  @Override
  public ProjectDao getProjectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDaoImpl(this);
        }
        return _projectDao;
      }
    }
  }

  /**
   * Builds a ProjectFolderDaoImpl once, under the instance lock.
   */
  @Override
  public ProjectFolderDao getProjectFolderDao() {
    if (_projectFolderDao != null) {
      return _projectFolderDao;
    } else {
      synchronized(this) {
        if(_projectFolderDao == null) {
          _projectFolderDao = new ProjectFolderDaoImpl(this);
        }
        return _projectFolderDao;
      }
    }
  }

  /**
   * Builds a ProjectTrackingDaoImpl once and returns it as TrackingRecordDao.
   */
  @Override
  public TrackingRecordDao getProjectTrackingDao() {
    if (_projectTrackingDao != null) {
      return _projectTrackingDao;
    } else {
      synchronized(this) {
        if(_projectTrackingDao == null) {
          _projectTrackingDao = new ProjectTrackingDaoImpl(this);
        }
        return _projectTrackingDao;
      }
    }
  }

  /**
   * Builds a ProjectUserLocationDaoImpl once and returns it as PointService.
   */
  @Override
  public PointService getProjectUserLocationDao() {
    if (_projectUserLocationDao != null) {
      return _projectUserLocationDao;
    } else {
      synchronized(this) {
        if(_projectUserLocationDao == null) {
          _projectUserLocationDao = new ProjectUserLocationDaoImpl(this);
        }
        return _projectUserLocationDao;
      }
    }
  }

  /**
   * Builds an AssetDaoImpl once, under the instance lock.
   */
  @Override
  public AssetDao getAssetDao() {
    if (_assetDao != null) {
      return _assetDao;
    } else {
      synchronized(this) {
        if(_assetDao == null) {
          _assetDao = new AssetDaoImpl(this);
        }
        return _assetDao;
      }
    }
  }

  /**
   * Builds an AssetFormDaoImpl once, under the instance lock.
   */
  @Override
  public AssetFormDao getAssetFormDao() {
    if (_assetFormDao != null) {
      return _assetFormDao;
    } else {
      synchronized(this) {
        if(_assetFormDao == null) {
          _assetFormDao = new AssetFormDaoImpl(this);
        }
        return _assetFormDao;
      }
    }
  }

  /**
   * Builds a DataDictionaryDaoImpl once and returns it as BookmarkDao. The object is stored in
   * _dataDictionaryDao.
   */
  @Override
  public BookmarkDao getDataDictionaryDao() {
    if (_dataDictionaryDao != null) {
      return _dataDictionaryDao;
    } else {
      synchronized(this) {
        if(_dataDictionaryDao == null) {
          _dataDictionaryDao = new DataDictionaryDaoImpl(this);
        }
        return _dataDictionaryDao;
      }
    }
  }

  /**
   * Builds a DataDictionaryItemDaoImpl once, under the instance lock.
   */
  @Override
  public DataDictionaryItemDao getDataDictionaryItemDao() {
    if (_dataDictionaryItemDao != null) {
      return _dataDictionaryItemDao;
    } else {
      synchronized(this) {
        if(_dataDictionaryItemDao == null) {
          _dataDictionaryItemDao = new DataDictionaryItemDaoImpl(this);
        }
        return _dataDictionaryItemDao;
      }
    }
  }

  /**
   * Builds a DeleteRequestDaoImpl once, under the instance lock.
   */
  @Override
  public DeleteRequestDao getDeleteRequestDao() {
    if (_deleteRequestDao != null) {
      return _deleteRequestDao;
    } else {
      synchronized(this) {
        if(_deleteRequestDao == null) {
          _deleteRequestDao = new DeleteRequestDaoImpl(this);
        }
        return _deleteRequestDao;
      }
    }
  }

  /**
   * Builds a FormPermissionsDaoImpl once, under the instance lock.
   */
  @Override
  public FormPermissionsDao getFormPermissionsDao() {
    if (_formPermissionsDao != null) {
      return _formPermissionsDao;
    } else {
      synchronized(this) {
        if(_formPermissionsDao == null) {
          _formPermissionsDao = new FormPermissionsDaoImpl(this);
        }
        return _formPermissionsDao;
      }
    }
  }

  /**
   * Builds a FormXmlDaoImpl once and returns it as FormInfoDao. This is the last of the 27
   * getters, one for each cached field.
   */
  @Override
  public FormInfoDao getFormXmlDao() {
    if (_formXmlDao != null) {
      return _formXmlDao;
    } else {
      synchronized(this) {
        if(_formXmlDao == null) {
          _formXmlDao = new FormXmlDaoImpl(this);
        }
        return _formXmlDao;
      }
    }
  }
}
