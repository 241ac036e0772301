/*
 * Builds and migrates a local SQLite schema of projects, icons, map features, pictures, tracks,
 * sync-tracking tables and permissions, using the create statements held by the data-access
 * classes. One process-wide helper comes from getInstance, and the base class is given a fixed
 * database name and version 22. onCreate runs every create statement for an empty database.
 * onUpgrade switches on the stored version and lets the cases fall through, so every step from
 * that version up to 21 runs in order. The 16-to-17 step rebuilds the point, picture, line,
 * polygon and five tracking tables inside one transaction, copying rows from renamed backups and
 * turning text timestamps into epoch milliseconds; versions with no case lose all data and are
 * rebuilt through onCreate.
 */
package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionaryItem_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionary_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Icon_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_ProjectType_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_ProjectUserLocation_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_UserInfo_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Fleet.Be_Asset_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Forms.Be_FormPermissions_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLinePoint_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLine_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygonPoint_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoTrackPoint_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoTrack_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Picture_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoLineTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoPolygonTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoTrackTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PictureTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PointTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_ProjectTracking_Data_Access;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds the schema and its migration path. The static instance is shared by every caller of
 * getInstance, but the public constructor can still build separate helpers against the same
 * database name and version.
 */
@Deprecated
public class MapItFastDatabaseHelper extends BaseDatabase {
    /**
     * Set by the first getInstance call and never cleared, so every later caller gets this same
     * helper whatever Context it passes.
     */
    private static MapItFastDatabaseHelper instance;

    /**
     * Every helper opens the same named database at schema version 22, with no cursor factory.
     * onUpgrade has cases only up to 21. If this number is raised, a case for 22 must be added
     * before the break; otherwise databases already at 22 fall into default and are wiped.
     */
    public MapItFastDatabaseHelper(Context context, int cursorFactory) {
        super(context, "MapItFast_Mobile", null, 22);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        FileLogger.writeLog("D", "MifBusinessObjects", "Creating Database");
        // Statements run in the listed order, and each text comes from the matching data-access
        // class, so a schema change means editing that constant and adding an upgrade step.
        database.execSQL(Be_Icon_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_Project_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_ProjectType_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_DataDictionary_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_DataDictionaryItem_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_Point_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoLine_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoPolygon_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_Picture_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoLinePoint_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoPolygonPoint_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoTrack_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoTrackPoint_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_ProjectTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_ProjectUserLocation_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_UserInfo_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_PointTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoLineTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoPolygonTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_PictureTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_GeoTrackTracking_Data_Access.TABLE_CREATE_SQL);
        database.execSQL(Be_FormPermissions_Data_Access.TABLE_CREATE_SQL);

        // The insert names no columns, so SQLite requires exactly as many values as ProjectType
        // has columns. The two values here seed one row, which is restored every time default
        // rebuilds the schema.
        database.execSQL("INSERT INTO ProjectType VALUES ('1', '   ');");
        database.execSQL(Be_Asset_Data_Access.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Cases fall through so every step from the old version onwards is applied in order
        switch (oldVersion) {
            // Entry for version 11, the lowest version with a migration path; anything lower, such
            // as 10, goes to default and loses its data.
            case 11:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading database from version 11 to 12, which will just add 2 new tables.");
                // Upgrades reuse the same create constants as onCreate, so a table made here gets
                // its current full shape. If that shape already holds a column that a later ALTER
                // adds, the ALTER fails, and from case 17 on such failures are only logged.
                database.execSQL(Be_ProjectUserLocation_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_UserInfo_Data_Access.TABLE_CREATE_SQL);
            case 12:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading database from version 12 to 13, which will upgrade one table");
                // CustomCard is dropped later in step 11 of the 16 block, so a database passing
                // through here loses this column along with its table.
                database.execSQL("ALTER TABLE CustomCard ADD IsAdminLocked TEXT");
            case 13:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading database from 13 to 14, which will upgrade one table...");
                // TrackGeometry is also in the step-11 drop list, so this column lasts only until
                // the 16-to-17 migration finishes.
                database.execSQL("ALTER TABLE TrackGeometry ADD WebMeasurement TEXT");
            case 14:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading database from 14 to 15, which will add 10 new tables");
                // Creates the ten tables that the 16 block then renames and rebuilds. A database
                // coming from 14 therefore reaches 17 with the same shape as one from 16, but with
                // empty copies.
                database.execSQL(Be_Point_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_PointTracking_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoLine_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoLineTracking_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoLinePoint_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoPolygon_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoPolygonTracking_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoPolygonPoint_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_Picture_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_PictureTracking_Data_Access.TABLE_CREATE_SQL);
            // Version 15 has no statements of its own and falls straight into the 16 block.
            case 15:
            case 16:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 1 - Alter Project Table to add new columns");
                // One transaction covers steps 1 to 12. There is no catch, so any failure skips
                // setTransactionSuccessful, endTransaction in finally rolls everything back, and
                // the exception leaves onUpgrade.
                database.beginTransaction();
                try {

                // Adds six nullable Project columns. SQLite fills existing rows with NULL for
                // each, because no DEFAULT is given.
                database.execSQL("ALTER TABLE Project ADD Creator TEXT");
                database.execSQL("ALTER TABLE Project ADD LastChildUpdate INTEGER");
                database.execSQL("ALTER TABLE Project ADD EditPermission INTEGER");
                database.execSQL("ALTER TABLE Project ADD ViewPermission INTEGER");
                database.execSQL("ALTER TABLE Project ADD DeletePermission INTEGER");
                database.execSQL("ALTER TABLE Project ADD ProjectFolderId INTEGER");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 2 - Point Table - Rename, Create, Copy/Convert data, Drop Old");
                // Renaming first frees the name Point for the new create statement. The old rows
                // stay readable in PointBackup until the copy finishes.
                database.execSQL("ALTER TABLE Point RENAME TO PointBackup");
                database.execSQL(Be_Point_Data_Access.TABLE_CREATE_SQL);
                // Reads all columns and all rows of the backup. getColumnIndex returns -1 for any
                // column the old table lacks.
                Cursor pointCursor = database.query("PointBackup", null, null, null, null, null, null);
                int columnIndex_PointId = pointCursor.getColumnIndex("PointId");
                int columnIndex_ProjectIdPt = pointCursor.getColumnIndex("ProjectId");
                int columnIndex_IconId = pointCursor.getColumnIndex("IconId");
                int columnIndex_Title = pointCursor.getColumnIndex("Title");
                int columnIndex_Description = pointCursor.getColumnIndex("Description");
                int columnIndex_ItemTime = pointCursor.getColumnIndex("ItemTime");
                int columnIndex_Lat = pointCursor.getColumnIndex("Latitude");
                int columnIndex_Lon = pointCursor.getColumnIndex("Longitude");
                int columnIndex_Elev = pointCursor.getColumnIndex("Elevation");

                // On an empty backup the loop body never runs, because isAfterLast is true for a
                // cursor with no rows, so an empty table is rebuilt empty.
                pointCursor.moveToFirst();
                while (!pointCursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    // PointId is copied without a null check. The other columns are left out of
                    // values when NULL, so the new table's column default, or NULL, applies.
                    values.put("PointId", pointCursor.getInt(columnIndex_PointId));
                    if (!pointCursor.isNull(columnIndex_ProjectIdPt)) {
                        values.put("ProjectId", pointCursor.getInt(columnIndex_ProjectIdPt));
                    }
                    if (!pointCursor.isNull(columnIndex_IconId)) {
                        values.put("IconId", pointCursor.getInt(columnIndex_IconId));
                    }
                    if (!pointCursor.isNull(columnIndex_Title)) {
                        values.put("Title", pointCursor.getString(columnIndex_Title));
                    }
                    if (!pointCursor.isNull(columnIndex_Description)) {
                        values.put("Description", pointCursor.getString(columnIndex_Description));
                    }
                    try {
                        // Old ItemTime is text, parsed with Date(String) and stored as epoch
                        // milliseconds. NULL stays NULL. Text that Date cannot parse, such as abc,
                        // becomes the current time. An IllegalArgumentException escaping the null
                        // check stores NULL.
                        if (pointCursor.isNull(columnIndex_ItemTime)) {
                            values.putNull("ItemTime");
                        } else {
                            try {
                                Date asDate = new Date(pointCursor.getString(columnIndex_ItemTime));
                                Calendar asCalendar = Calendar.getInstance();
                                asCalendar.setTime(asDate);
                                values.put("ItemTime", asCalendar.getTimeInMillis());
                            } catch (Exception e) {
                                values.put("ItemTime", Calendar.getInstance().getTimeInMillis());
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        values.putNull("ItemTime");
                    }
                    if (!pointCursor.isNull(columnIndex_Lat)) {
                        values.put("Latitude", pointCursor.getDouble(columnIndex_Lat));
                    }
                    if (!pointCursor.isNull(columnIndex_Lon)) {
                        values.put("Longitude", pointCursor.getDouble(columnIndex_Lon));
                    }
                    if (!pointCursor.isNull(columnIndex_Elev)) {
                        values.put("Elevation", pointCursor.getDouble(columnIndex_Elev));
                    }
                    // insertOrThrow raises an exception on a constraint failure. That aborts the
                    // whole transaction rather than skipping the row.
                    database.insertOrThrow("Point", null, values);
                    pointCursor.moveToNext();
                }
                // The cursor is closed before PointBackup is dropped, so no open reader remains on
                // the table being dropped.
                pointCursor.close();
                database.execSQL("DROP TABLE IF EXISTS PointBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 2 - Point Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 3 - Picture Table - Rename, Create, Copy/Convert data, Drop Old");
                // Uses the same rename, create, copy and drop pattern as Point. The Picture copy
                // carries twelve columns, including ServerFile, FileSize and GeometryTypeId.
                database.execSQL("ALTER TABLE Picture RENAME TO PictureBackup");
                database.execSQL(Be_Picture_Data_Access.TABLE_CREATE_SQL);

                Cursor picCursor = database.query("PictureBackup", null, null, null, null, null, null);
                int columnIndex_PictureId = picCursor.getColumnIndex("PictureId");
                int columnIndex_ProjectIdPic = picCursor.getColumnIndex("ProjectId");
                int columnIndex_GeoTypeId = picCursor.getColumnIndex("GeometryTypeId");
                int columnIndex_FileName = picCursor.getColumnIndex("FileName");
                int columnIndex_ServerFile = picCursor.getColumnIndex("ServerFile");
                int columnIndex_FileSize = picCursor.getColumnIndex("FileSize");
                int columnIndex_ItemDateTime = picCursor.getColumnIndex("ItemDateTime");
                int columnIndex_PicLat = picCursor.getColumnIndex("Latitude");
                int columnIndex_PicLon = picCursor.getColumnIndex("Longitude");
                int columnIndex_PicElev = picCursor.getColumnIndex("Elevation");
                int columnIndex_PicTitle = picCursor.getColumnIndex("Title");
                int columnIndex_PicDescription = picCursor.getColumnIndex("Description");
                picCursor.moveToFirst();
                while (!picCursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    // PictureId is read without a null check, like PointId. Every other Picture
                    // column is copied only when it is not NULL.
                    values.put("PictureId", picCursor.getInt(columnIndex_PictureId));
                    if (!picCursor.isNull(columnIndex_ProjectIdPic)) {
                        values.put("ProjectId", picCursor.getInt(columnIndex_ProjectIdPic));
                    }

                    if (!picCursor.isNull(columnIndex_GeoTypeId)) {
                        values.put("GeometryTypeId", picCursor.getInt(columnIndex_GeoTypeId));
                    }
                    if (!picCursor.isNull(columnIndex_FileName)) {
                        values.put("FileName", picCursor.getString(columnIndex_FileName));
                    }
                    if (!picCursor.isNull(columnIndex_ServerFile)) {
                        values.put("ServerFile", picCursor.getString(columnIndex_ServerFile));
                    }
                    if (!picCursor.isNull(columnIndex_FileSize)) {
                        values.put("FileSize", picCursor.getInt(columnIndex_FileSize));
                    }
                    try {
                        // Same three outcomes as ItemTime: NULL stays NULL, unparsable text
                        // becomes the current time, and parsed text becomes epoch milliseconds.
                        if (picCursor.isNull(columnIndex_ItemDateTime)) {
                            values.putNull("ItemDateTime");
                        } else {
                            try {
                                Date asDate = new Date(picCursor.getString(columnIndex_ItemDateTime));
                                Calendar asCalendar = Calendar.getInstance();
                                asCalendar.setTime(asDate);
                                values.put("ItemDateTime", asCalendar.getTimeInMillis());
                            } catch (Exception e) {
                                values.put("ItemDateTime", Calendar.getInstance().getTimeInMillis());
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        values.putNull("ItemDateTime");
                    }
                    if (!picCursor.isNull(columnIndex_PicLat)) {
                        values.put("Latitude", picCursor.getDouble(columnIndex_PicLat));
                    }
                    if (!picCursor.isNull(columnIndex_PicLon)) {
                        values.put("Longitude", picCursor.getDouble(columnIndex_PicLon));
                    }
                    if (!picCursor.isNull(columnIndex_PicElev)) {
                        values.put("Elevation", picCursor.getDouble(columnIndex_PicElev));
                    }
                    if (!picCursor.isNull(columnIndex_PicTitle)) {
                        values.put("Title", picCursor.getString(columnIndex_PicTitle));
                    }
                    if (!picCursor.isNull(columnIndex_PicDescription)) {
                        values.put("Description", picCursor.getString(columnIndex_PicDescription));
                    }
                    // A failure here rolls back the Point copy already done as well, since both
                    // run in the same transaction.
                    database.insertOrThrow("Picture", null, values);
                    picCursor.moveToNext();
                }
                picCursor.close();
                database.execSQL("DROP TABLE IF EXISTS PictureBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 3 - Picture Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 4 - GeoLine Table - Rename, Create, Copy/Convert data, Drop Old");
                // GeoLine rows differ from points: the id is null-checked too, and StartTime and
                // EndTime are converted separately, with no outer IllegalArgumentException
                // handler.
                database.execSQL("ALTER TABLE GeoLine RENAME TO GeoLineBackup");
                database.execSQL(Be_GeoLine_Data_Access.TABLE_CREATE_SQL);
                Cursor lineCursor = database.query("GeoLineBackup", null, null, null, null, null, null);
                int columnIndex_GeoLineId = lineCursor.getColumnIndex("GeoLineId");
                int columnIndex_FeatureId = lineCursor.getColumnIndex("FeatureTypeId");
                int columnIndex_GLTitle = lineCursor.getColumnIndex("Title");
                int columnIndex_GLDescript = lineCursor.getColumnIndex("Description");
                int columnIndex_GLProjectId = lineCursor.getColumnIndex("ProjectId");
                int columnIndex_StartTime = lineCursor.getColumnIndex("StartTime");
                int colummIndex_EndTime = lineCursor.getColumnIndex("EndTime");
                lineCursor.moveToFirst();
                while (!lineCursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    if (!lineCursor.isNull(columnIndex_GeoLineId)) {
                        values.put("GeoLineId", lineCursor.getInt(columnIndex_GeoLineId));
                    }
                    if (!lineCursor.isNull(columnIndex_FeatureId)) {
                        values.put("FeatureTypeId", lineCursor.getInt(columnIndex_FeatureId));
                    }
                    if (!lineCursor.isNull(columnIndex_GLTitle)) {
                        values.put("Title", lineCursor.getString(columnIndex_GLTitle));
                    }
                    if (!lineCursor.isNull(columnIndex_GLDescript)) {
                        values.put("Description", lineCursor.getString(columnIndex_GLDescript));
                    }
                    if (!lineCursor.isNull(columnIndex_GLProjectId)) {
                        values.put("ProjectId", lineCursor.getInt(columnIndex_GLProjectId));
                    }
                    // A NULL StartTime stays NULL, while unparsable text is replaced by the
                    // current time. A line with both ends unparsable gets two nearly equal values,
                    // read one call apart.
                    if (!lineCursor.isNull(columnIndex_StartTime)) {
                        try {
                            Date startTime = new Date(lineCursor.getString(columnIndex_StartTime));
                            Calendar startCal = Calendar.getInstance();
                            startCal.setTime(startTime);
                            values.put("StartTime", startCal.getTimeInMillis());
                        } catch (Exception e) {
                            values.put("StartTime", Calendar.getInstance().getTimeInMillis());
                        }
                    } else {
                        values.putNull("StartTime");
                    }
                    if (!lineCursor.isNull(colummIndex_EndTime)) {
                        try {
                            Date endTime = new Date(lineCursor.getString(colummIndex_EndTime));
                            Calendar endCal = Calendar.getInstance();
                            endCal.setTime(endTime);
                            values.put("EndTime", endCal.getTimeInMillis());
                        } catch (Exception e) {
                            values.put("EndTime", Calendar.getInstance().getTimeInMillis());
                        }
                    } else {
                        values.putNull("EndTime");
                    }
                    database.insertOrThrow("GeoLine", null, values);
                    lineCursor.moveToNext();
                }
                lineCursor.close();
                database.execSQL("DROP TABLE IF EXISTS GeoLineBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 4 - GeoLine Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 5 - GeoPolygon Table - Rename, Create, Copy/Convert data, Drop Old");
                // Polygons follow the GeoLine pattern and also carry CalcArea as a double when it
                // is present.
                database.execSQL("ALTER TABLE GeoPolygon RENAME TO GeoPolygonBackup");
                database.execSQL(Be_GeoPolygon_Data_Access.TABLE_CREATE_SQL);

                Cursor polyCursor = database.query("GeoPolygonBackup", null, null, null, null, null, null);
                int columnIndex_PolygonId = polyCursor.getColumnIndex("GeoPolygonId");
                int columnIndex_PolyFeatureTypeId = polyCursor.getColumnIndex("FeatureTypeId");
                int columnIndex_PolyTitle = polyCursor.getColumnIndex("Title");
                int columnIndex_PolyDescription = polyCursor.getColumnIndex("Description");
                int columnIndex_PolyProjectId = polyCursor.getColumnIndex("ProjectId");
                int columnIndex_PolyStartTime = polyCursor.getColumnIndex("StartTime");
                int columnIndex_PolyEndTime = polyCursor.getColumnIndex("EndTime");
                int columnIndex_PolyCalcArea = polyCursor.getColumnIndex("CalcArea");
                polyCursor.moveToFirst();
                while (!polyCursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    if (!polyCursor.isNull(columnIndex_PolygonId)) {
                        values.put("GeoPolygonId", polyCursor.getInt(columnIndex_PolygonId));
                    }
                    if (!polyCursor.isNull(columnIndex_PolyFeatureTypeId)) {
                        values.put("FeatureTypeId", polyCursor.getInt(columnIndex_PolyFeatureTypeId));
                    }
                    if (!polyCursor.isNull(columnIndex_PolyTitle)) {
                        values.put("Title", polyCursor.getString(columnIndex_PolyTitle));
                    }
                    if (!polyCursor.isNull(columnIndex_PolyDescription)) {
                        values.put("Description", polyCursor.getString(columnIndex_PolyDescription));
                    }
                    if (!polyCursor.isNull(columnIndex_PolyProjectId)) {
                        values.put("ProjectId", polyCursor.getInt(columnIndex_PolyProjectId));
                    }
                    if (!polyCursor.isNull(columnIndex_PolyStartTime)) {
                        try {
                            Date startTime = new Date(polyCursor.getString(columnIndex_PolyStartTime));
                            Calendar startCal = Calendar.getInstance();
                            startCal.setTime(startTime);
                            values.put("StartTime", startCal.getTimeInMillis());
                        } catch (Exception e) {
                            values.put("StartTime", Calendar.getInstance().getTimeInMillis());
                        }
                    } else {
                        values.putNull("StartTime");
                    }
                    if (!polyCursor.isNull(columnIndex_PolyEndTime)) {
                        try {
                            Date endTime = new Date(polyCursor.getString(columnIndex_PolyEndTime));
                            Calendar endCal = Calendar.getInstance();
                            endCal.setTime(endTime);
                            values.put("EndTime", endCal.getTimeInMillis());
                        } catch (Exception e) {
                            values.put("EndTime", Calendar.getInstance().getTimeInMillis());
                        }
                    } else {
                        values.putNull("EndTime");
                    }
                    // CalcArea is copied as-is; it is not recalculated from any points.
                    if (!polyCursor.isNull(columnIndex_PolyCalcArea)) {
                        values.put("CalcArea", polyCursor.getDouble(columnIndex_PolyCalcArea));
                    }
                    database.insertOrThrow("GeoPolygon", null, values);
                    polyCursor.moveToNext();
                }
                polyCursor.close();
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 5 - GeoPolygon Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 6 - GeoLineTracking Table - Rename, Create, Copy/Convert data, Drop Old");
                database.execSQL("ALTER TABLE GeoLineTracking RENAME TO GeoLineTrackingBackup");
                database.execSQL(Be_GeoLineTracking_Data_Access.TABLE_CREATE_SQL);
                // Passes only the base name. For GeoLine it reads GeoLineTrackingBackup, keys on
                // GeoLineId and writes GeoLineTracking, so the rename just above must produce
                // exactly that backup name.
                copyTrackingRows(database, "GeoLine");
                database.execSQL("DROP TABLE IF EXISTS GeoLineTrackingBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 6 - GeoLineTracking Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 7 - GeoPolygonTracking Table - Rename, Create, Copy/Convert data, Drop Old");
                database.execSQL("ALTER TABLE GeoPolygonTracking RENAME TO GeoPolygonTrackingBackup");
                database.execSQL(Be_GeoPolygonTracking_Data_Access.TABLE_CREATE_SQL);
                // The same naming rule gives GeoPolygonTrackingBackup, GeoPolygonId and
                // GeoPolygonTracking.
                copyTrackingRows(database, "GeoPolygon");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonTrackingBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 7 - GeoPolygonTracking Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 8 - PointTracking Table - Rename, Create, Copy/Convert data, Drop Old");
                database.execSQL("ALTER TABLE PointTracking RENAME TO PointTrackingBackup");
                database.execSQL(Be_PointTracking_Data_Access.TABLE_CREATE_SQL);
                copyTrackingRows(database, "Point");
                database.execSQL("DROP TABLE IF EXISTS PointTrackingBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 8 - PointTracking Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 9 - PictureTracking Table - Rename, Create, Copy/Convert data, Drop Old");
                database.execSQL("ALTER TABLE PictureTracking RENAME TO PictureTrackingBackup");
                database.execSQL(Be_PictureTracking_Data_Access.TABLE_CREATE_SQL);
                copyTrackingRows(database, "Picture");
                database.execSQL("DROP TABLE IF EXISTS PictureTrackingBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 9 - PictureTracking Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 10 - ProjectTracking Table - Rename, Create, Copy/Convert data, Drop Old");
                database.execSQL("ALTER TABLE ProjectTracking RENAME TO ProjectTrackingBackup");
                database.execSQL(Be_ProjectTracking_Data_Access.TABLE_CREATE_SQL);
                // Project uses the same helper, so its key column must be named ProjectId in both
                // the backup and the new ProjectTracking table.
                copyTrackingRows(database, "Project");
                database.execSQL("DROP TABLE IF EXISTS ProjectTrackingBackup");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 10 - ProjectTracking Table - Upgrade Finished");

                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 11 - Dropping Legacy Tables");
                // IF EXISTS makes each drop do nothing for tables this database never had. The
                // same list therefore works whether the path started at 11 or at 16.
                database.execSQL("DROP TABLE IF EXISTS CustomCard");
                database.execSQL("DROP TABLE IF EXISTS GeoNote");
                database.execSQL("DROP TABLE IF EXISTS GeoPicture");
                database.execSQL("DROP TABLE IF EXISTS GeoPoint");
                database.execSQL("DROP TABLE IF EXISTS Track");
                database.execSQL("DROP TABLE IF EXISTS TrackAuthorization");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometry");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometryAttribute");
                database.execSQL("DROP TABLE IF EXISTS TrackGeoPRS");
                database.execSQL("DROP TABLE IF EXISTS TrackPoint");
                database.execSQL("DROP TABLE IF EXISTS CardsInProjects");
                database.execSQL("DROP TABLE IF EXISTS GeoPointTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoPictureTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometryTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackGeoPRSTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackPointTracking");
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading Database from 16(15 included) to 17: Step 12 - Creating New Tables");
                // These five tables first appear at 17. Creating them inside the transaction means
                // a failed migration leaves none of them behind.
                database.execSQL(Be_DataDictionary_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_DataDictionaryItem_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoTrack_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoTrackPoint_Data_Access.TABLE_CREATE_SQL);
                database.execSQL(Be_GeoTrackTracking_Data_Access.TABLE_CREATE_SQL);
                FileLogger.writeLog("D", "MifBusinessObjects", "Database Upgrade Complete");
                // Marked successful only after the last statement. A throw anywhere above leaves
                // the transaction unmarked, and the rollback in finally restores the version-16
                // tables.
                database.setTransactionSuccessful();
                } finally {
                database.endTransaction();
                }
            case 17:
                // From here each step has its own try/catch that only logs. A failing statement,
                // such as adding a column that already exists, does not stop later steps or the
                // upgrade itself.
                try {
                    database.execSQL("ALTER TABLE Project ADD ContributePermission INTEGER");
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            case 18:
                try {
                    // The Asset table, which onCreate also creates last. If this statement fails,
                    // the exception is logged and the upgrade continues.
                    database.execSQL(Be_Asset_Data_Access.TABLE_CREATE_SQL);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            case 19:
                try {
                    // Both ALTERs share one try. If the GeoPolygon statement throws, the GeoLine
                    // column is not added in this pass.
                    database.execSQL("ALTER TABLE GeoPolygon ADD Geometry BLOB");
                    database.execSQL("ALTER TABLE GeoLine ADD Geometry BLOB");
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            case 20:
                try {
                    database.execSQL(Be_FormPermissions_Data_Access.TABLE_CREATE_SQL);

                    // Example: a start at 20 with newVersion 22 logs from version 20 to 22. A
                    // start at 18 also reaches this line and logs 18, not 20.
                    String message =
                            "Upgrading database from version " +
                                    oldVersion +
                                    " to " +
                                    newVersion +
                                    " creating FormPermissions table" +
                                    " - upgrade complete";

                    FileLogger.writeLog("D", "DataWorker", message);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            case 21:
                try {
                    // Icon gains two TEXT columns, and existing icons get NULL in both. Both
                    // statements share one try, so a failure in the first skips the second.
                    database.execSQL("ALTER TABLE Icon ADD Location TEXT");
                    database.execSQL("ALTER TABLE Icon ADD IconData TEXT");
                    String message = "Upgrading database from version " + oldVersion + " to " + newVersion + " adding Location, IconData columns to Icons table - upgrade complete";
                    FileLogger.writeLog("D", "DataWorker", message);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
                // This break stops the fall-through; without it, control would run into default
                // and drop everything just migrated.
                break;
            // Any other version: drop every table and recreate the schema
            default:
                // Reached for any oldVersion without a case, for example 10 or 22. Logged at level
                // W because every row is lost.
                FileLogger.writeLog("W", "DataWorker", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                // The list mixes legacy and current table names, each with IF EXISTS, so it runs
                // on databases of any earlier shape.
                database.execSQL("DROP TABLE IF EXISTS AttributeType");
                database.execSQL("DROP TABLE IF EXISTS AuthorizationGroup");
                database.execSQL("DROP TABLE IF EXISTS CustomCard");
                database.execSQL("DROP TABLE IF EXISTS FeatureAttribute");
                database.execSQL("DROP TABLE IF EXISTS FeatureAttributeDropdownDomain");
                database.execSQL("DROP TABLE IF EXISTS FeatureType");
                database.execSQL("DROP TABLE IF EXISTS FormPermissions");
                database.execSQL("DROP TABLE IF EXISTS GeoLineAttribute");
                database.execSQL("DROP TABLE IF EXISTS GeoLinePoint");
                database.execSQL("DROP TABLE IF EXISTS GeometryType");
                database.execSQL("DROP TABLE IF EXISTS GeoNote");
                database.execSQL("DROP TABLE IF EXISTS GeoPicture");
                database.execSQL("DROP TABLE IF EXISTS GeoPoint");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygon");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonAttribute");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonPoint");
                database.execSQL("DROP TABLE IF EXISTS GroupUser");
                database.execSQL("DROP TABLE IF EXISTS Icon");
                database.execSQL("DROP TABLE IF EXISTS Project");
                database.execSQL("DROP TABLE IF EXISTS ProjectAttribute");
                database.execSQL("DROP TABLE IF EXISTS ProjectAuthorization");
                database.execSQL("DROP TABLE IF EXISTS ProjectType");
                database.execSQL("DROP TABLE IF EXISTS ProjectTypeAttribute");
                database.execSQL("DROP TABLE IF EXISTS ProjectTypeAttributeDropdownDomain");
                database.execSQL("DROP TABLE IF EXISTS Track");
                database.execSQL("DROP TABLE IF EXISTS TrackAuthorization");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometry");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometryAttribute");
                database.execSQL("DROP TABLE IF EXISTS TrackGeoPRS");
                database.execSQL("DROP TABLE IF EXISTS TrackPoint");
                database.execSQL("DROP TABLE IF EXISTS CardsInProjects");
                database.execSQL("DROP TABLE IF EXISTS ProjectTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoPointTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoPictureTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackGeometryTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackGeoPRSTracking");
                database.execSQL("DROP TABLE IF EXISTS TrackPointTracking");
                database.execSQL("DROP TABLE IF EXISTS UserInfo");
                database.execSQL("DROP TABLE IF EXISTS ProjectUserLocation");
                database.execSQL("DROP TABLE IF EXISTS Point");
                database.execSQL("DROP TABLE IF EXISTS PointTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoLine");
                database.execSQL("DROP TABLE IF EXISTS GeoLineTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoLinePoint");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygon");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonTracking");
                database.execSQL("DROP TABLE IF EXISTS GeoPolygonPoint");
                database.execSQL("DROP TABLE IF EXISTS Picture");
                database.execSQL("DROP TABLE IF EXISTS PictureTracking");
                // onCreate rebuilds the tables and seeds the ProjectType row again, so the result
                // matches an empty install.
                onCreate(database);
                break;
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers. The first caller's
     * Context is kept in the static field for as long as the class stays loaded, so an application
     * context fits best.
     */
    public static synchronized MapItFastDatabaseHelper getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new MapItFastDatabaseHelper(applicationContext, 0);
        }
        return instance;
    }

    /**
     * Copies one tracking table from its TrackingBackup twin into the freshly created table named
     * currentTable plus Tracking. The caller must have renamed the old table and run the new
     * create statement first. Exceptions from insertOrThrow propagate to the caller's transaction.
     */
    private void copyTrackingRows(SQLiteDatabase database, String currentTable) {
        String backupTable = currentTable + "TrackingBackup";
        Cursor trackingBackupCursor = database.query(backupTable, null, null, null, null, null, null);
        // The key column follows the base name, for example Project gives ProjectId. A NULL key is
        // left out of the insert.
        String keyId = currentTable + "Id";
        int columnIndex_Id = trackingBackupCursor.getColumnIndex(keyId);
        int columnIndex_SyncTime = trackingBackupCursor.getColumnIndex("SyncTime");
        int columnIndex_LastUser = trackingBackupCursor.getColumnIndex("LastUser");
        int columnIndex_Operation = trackingBackupCursor.getColumnIndex("Operation");
        int columnIndex_IsDirty = trackingBackupCursor.getColumnIndex("IsDirty");
        trackingBackupCursor.moveToFirst();
        while (!trackingBackupCursor.isAfterLast()) {
            ContentValues values = new ContentValues();
            if (!trackingBackupCursor.isNull(columnIndex_Id)) {
                int id = trackingBackupCursor.getInt(columnIndex_Id);
                values.put(keyId, id);
            }
            // Unlike the point and line copies, a NULL SyncTime is not kept: it becomes the
            // current time, as does text that Date cannot parse.
            if (!trackingBackupCursor.isNull(columnIndex_SyncTime)) {
                try {
                    Date synTime = new Date(trackingBackupCursor.getString(columnIndex_SyncTime));
                    Calendar sCal = Calendar.getInstance();
                    sCal.setTime(synTime);
                    values.put("SyncTime", sCal.getTimeInMillis());
                } catch (Exception e) {
                    values.put("SyncTime", Calendar.getInstance().getTimeInMillis());
                }
            } else {
                values.put("SyncTime", Calendar.getInstance().getTimeInMillis());
            }
            if (!trackingBackupCursor.isNull(columnIndex_LastUser)) {
                values.put("LastUser", trackingBackupCursor.getString(columnIndex_LastUser));
            }
            if (!trackingBackupCursor.isNull(columnIndex_Operation)) {
                values.put("Operation", trackingBackupCursor.getString(columnIndex_Operation));
            }
            if (!trackingBackupCursor.isNull(columnIndex_IsDirty)) {
                // Old IsDirty integers become a boolean: 1 or 5 give true, while 0 or -3 give
                // false.
                values.put("IsDirty", trackingBackupCursor.getInt(columnIndex_IsDirty) > 0);
            }
            // The target name is built from the same base, for example Picture writes into
            // PictureTracking.
            database.insertOrThrow(currentTable + "Tracking", null, values);
            trackingBackupCursor.moveToNext();
        }
        // Closed here because the caller drops the backup table right after this method returns.
        trackingBackupCursor.close();
    }
}
