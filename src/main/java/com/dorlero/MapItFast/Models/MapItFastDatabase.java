/*
 * Room database class that exposes one DAO accessor per table group and hands out a single shared
 * instance stored in the database file "agterradb". Both factory methods use double-checked
 * locking on the class, so the first caller builds the instance and every later caller of either
 * method gets that same object. Schema upgrades from version 4 to 5 and from 5 to 6 run the two
 * migrations defined at the bottom, and a downgrade drops and rebuilds the tables.
 */
package com.dorlero.MapItFast.Models;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.BookmarkDao;
import app.database.DataDictionaryDao;
import app.database.DataDictionaryItemDao;
import app.database.DeleteRequestDao;
import app.database.IconDao;
import app.database.OfflineOverlayDao;
import app.database.ProjectDao;
import app.database.ProjectFolderDao;
import app.talnobex.AssetFormDao;
import app.talnobex.FormInfoDao;
import app.talnobex.FormInfoDao2;
import app.talnobex.FormPermissionsDao;
import app.talnobex.TalnoBexDao;
import app.talnobex.FormRecordDao;
import app.talnobex.GeoPolygonFormDao;
import app.talnobex.PointFormDao;
import app.geoline.AssetDao;
import app.geoline.PhotoDao;
import app.geoline.PointService;
import app.geoline.TrackDao;
import app.geoline.TrackDao2;
import app.geoline.WaypointDao;
import app.tracking.GeoLineTrackingDao;
import app.tracking.GeoPolygonTrackingDao;
import app.tracking.PictureTrackingDao;
import app.tracking.PointTrackingDao;
import app.tracking.TrackingRecordDao;

/**
 * Each abstract getter is implemented by the subclass Room generates for this database, and it
 * returns the DAO for the matching tables.
 */
public abstract class MapItFastDatabase extends RoomDatabase {
    public abstract AssetDao getAssetDao();

    public abstract FormRecordDao getGeoLineFormDao();

    public abstract FormInfoDao getFormXmlDao();

    public abstract TrackingRecordDao getProjectTrackingDao();

    public abstract AssetFormDao getAssetFormDao();

    public abstract GeoLineTrackingDao getGeoLineTrackingDao();

    public abstract PhotoDao getPictureDao();

    public abstract TrackDao getGeoLineDao();

    public abstract FormInfoDao2 getPictureFormDao();

    public abstract WaypointDao getPointDao();

    public abstract PointService getProjectUserLocationDao();

    public abstract GeoPolygonTrackingDao getGeoPolygonTrackingDao();

    public abstract PointTrackingDao getPointTrackingDao();

    public abstract TrackDao2 getGeoPolygonDao();

    public abstract BookmarkDao getDataDictionaryDao();

    public abstract ProjectFolderDao getProjectFolderDao();

    public abstract PointFormDao getPointFormDao();

    public abstract PictureTrackingDao getPictureTrackingDao();

    public abstract DeleteRequestDao getDeleteRequestDao();

    public abstract ProjectDao getProjectDao();

    public abstract DataDictionaryDao getLayersetDao();

    public abstract OfflineOverlayDao getOfflineOverlayDao();

    public abstract DataDictionaryItemDao getDataDictionaryItemDao();

    public abstract FormPermissionsDao getFormPermissionsDao();

    public abstract TalnoBexDao getMobileTalnoBexDao();

    public abstract GeoPolygonFormDao getGeoPolygonFormDao();

    public abstract IconDao getIconDao();

    /**
     * volatile makes the assignment inside the synchronized block visible to threads that do the
     * first null check without holding the lock.
     */
    private static volatile MapItFastDatabase instance;

    /**
     * The application context is passed to the builder so the singleton never keeps an Activity
     * alive. allowMainThreadQueries stops Room from throwing when a DAO is used on the UI thread.
     * An upgrade with no migration path, such as from version 3, makes Room throw when the
     * database opens, because only downgrades fall back to destructive rebuilding here.
     */
    public static MapItFastDatabase getDatabase(Context context){
        if(instance == null){
            synchronized (MapItFastDatabase.class){
                if(instance == null){
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            MapItFastDatabase.class, "agterradb")
                            .allowMainThreadQueries().addMigrations(MIGRATION_4_5, MIGRATION_5_6).fallbackToDestructiveMigrationOnDowngrade()
                            .build();
                }
            }

        }
        return instance;
    }

    /**
     * Same as getDatabase except for the extra fallbackToDestructiveMigration call in the builder chain. Whichever of the two
     * methods runs first decides how the shared instance is built; the other then returns that
     * instance unchanged.
     */
    public static MapItFastDatabase getDatabaseWithFallback(Context context) {
        // With fallbackToDestructiveMigration, an upgrade from a version that has no migration
        // path, such as 3, drops and recreates every table instead of failing, and the stored data
        // is lost.
        if (instance == null) {
            synchronized (MapItFastDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MapItFastDatabase.class, "agterradb")
                            .allowMainThreadQueries().fallbackToDestructiveMigration().addMigrations(MIGRATION_4_5,MIGRATION_5_6).fallbackToDestructiveMigrationOnDowngrade().build();
                }
            }
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes this step harmless if the table is already present. The column
     * definitions have to match the OfflineOverlay entity's schema, or Room's schema check rejects
     * the database after the migration.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `OfflineOverlay` (`FileLocation` TEXT NOT NULL, `FileName` TEXT, `Active` INTEGER DEFAULT 0 NOT NULL,"
                    + " `Status` TEXT, `Type` TEXT, `ShapefileId` TEXT, "
                    +" PRIMARY KEY(`FileLocation`))");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite needs a non-null default to add a NOT NULL column to a table that already has
            // rows, so each existing row gets TimeSearch = 0.
            database.execSQL("ALTER TABLE Point ADD TimeSearch INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE Picture ADD TimeSearch INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE GeoLine ADD TimeSearch INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE GeoPolygon ADD TimeSearch INTEGER DEFAULT 0 NOT NULL");
            // This column is nullable and has no default, so rows that already exist get NULL
            // here.
            database.execSQL("ALTER TABLE FormXML ADD MapItFastFlags INTEGER" );
        }
    };

}
