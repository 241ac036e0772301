/*
 * Moves one project, chosen by its old id, out of the older row-data and form databases into the
 * MapItFastDatabase. It runs as an AsyncTask that shows a blocking progress dialog before it
 * starts and loads the resulting project when it ends. The background step opens transactions on
 * all three stores, reads the old project and inserts a new project row. It then copies points,
 * pictures, lines, polygons and user locations in that order, each with its forms and
 * sync-tracking rows re-keyed to the ids the new inserts return. Last, it deletes the old project
 * and marks the new and row-data transactions successful together; any early return or exception
 * leaves them unmarked, so the finally block rolls them back.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.database.Project;
import app.database2.BaseDatabase;
import app.database2.FormsDatabase;
import app.database2.MapItFastDatabaseHelper;
import app.talnobex.FormRecord;
import app.talnobex.FormInfo2;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import org.locationtech.jts.io.WKBWriter;
import app.geoline.Photo;
import app.geoline.PointItem;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.tracking.GeoLineTracking;
import app.tracking.GeoPolygonTracking;
import app.tracking.PictureTracking;
import app.tracking.PointTracking;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_ProjectUserLocation;
import com.dorlero.MapItFast.BusinessObjects.Be_ProjectUserLocation_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_UserInfo;
import com.dorlero.MapItFast.BusinessObjects.Be_UserInfo_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormObject;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLine;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLinePoint;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLinePoint_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLine_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygonPoint;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygonPoint_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Picture;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Picture_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoLineTracking;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoLineTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoPolygonTracking;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoPolygonTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PictureTracking;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PictureTracking_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PointTracking;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PointTracking_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * Task for migrating a project from the old database tables into the new database.
 */
public class ProjectMigrationTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * Built in the constructor from the activity, shown in onPreExecute and dismissed in
     * onPostExecute; it is set to null only after a dismiss attempt on a dialog that was showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Written in doInBackground from the value the project insert returns and read in
     * onPostExecute to open the project; it stays 0 if the background step stops before that
     * insert.
     */
    private int newProjectId;
    /**
     * Old id of the project to migrate, set once by the constructor and used as the key or filter
     * for the project lookup, the item lists, the form maps and the tracking lists.
     */
    private Integer sourceProjectId = null;
    /**
     * Activity used as the Context for the three databases and the dialog, and asked at the end to
     * load the new project.
     */
    private MapItFastMobile mapActivity;

    /**
     * Captures the activity and the old id; the dialog is created now but only configured and
     * shown later in onPreExecute.
     */
    public ProjectMigrationTask(MapItFastMobile mapActivity, int sourceProjectId)
    {
        this.mapActivity = mapActivity;
        this.sourceProjectId = sourceProjectId;
        progressDialog = new ProgressDialog(mapActivity);
    }

    /**
     * Runs on the background thread and returns true only when every step up to the commit has
     * run. Each failed Get returns false at once, while exceptions and OutOfMemoryError are logged
     * and fall through to the final return false. In every case the finally block ends the open
     * transactions, which rolls back anything not marked successful.
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        // Three stores take part: the new MapItFastDatabase receives every insert, the row-data
        // database holds the old map objects and the project, and the forms database holds the old
        // form rows.
        MapItFastDatabase database = MapItFastDatabase.getDatabase(mapActivity);
        MapItFastDatabaseHelper rowDataDbHelper = MapItFastDatabaseHelper.getInstance(mapActivity);
        BaseDatabase formsDbHelper = FormsDatabase.getInstance(mapActivity);
        SQLiteDatabase db = null;
        SQLiteDatabase formDb = null;
        // Shared by every data-access call below; calls append their error text here, and only a
        // failed project lookup writes it to the log.
        StringBuilder errorMessage = new StringBuilder();
        try {
            FileLogger.writeLog("I", "MigrateProject", "Source Project Id: " + sourceProjectId);
            // The row-data transaction begins before any read, so the later delete of the old
            // project is committed only if the setTransactionSuccessful call on db near the end is
            // reached.
            db = rowDataDbHelper.getReadableDatabase();
            db.beginTransaction();
            formDb = formsDbHelper.getWritableDatabase();
            formDb.beginTransaction();
            // The rows written to the new database commit with db's delete, or not at all.
            database.beginTransaction();

            // Every old-table accessor is bound to db, so all their reads and the final delete run
            // inside the row-data transaction; the four form accessors below are bound to formDb,
            // one per form table.
            Be_Project_Data_Access projectDa = new Be_Project_Data_Access(db);
            Be_ProjectUserLocation_Data_Access projectUserLocationDa = new Be_ProjectUserLocation_Data_Access(db);
            Be_UserInfo_Data_Access userInfoDa = new Be_UserInfo_Data_Access(db);
            Be_GeoPolygon_Data_Access geoPolygonDa = new Be_GeoPolygon_Data_Access(db);
            Be_GeoPolygonPoint_Data_Access geoPolygonPointDa = new Be_GeoPolygonPoint_Data_Access(db);
            Be_GeoLine_Data_Access geoLineDa = new Be_GeoLine_Data_Access(db);
            Be_GeoLinePoint_Data_Access geoLinePointDa = new Be_GeoLinePoint_Data_Access(db);
            Be_Picture_Data_Access pictureDa = new Be_Picture_Data_Access(db);
            Be_Point_Data_Access pointDa = new Be_Point_Data_Access(db);
            Be_PictureTracking_Data_Access pictureTrackingDa = new Be_PictureTracking_Data_Access(db);
            Be_PointTracking_Data_Access pointTrackingDa = new Be_PointTracking_Data_Access(db);
            Be_GeoLineTracking_Data_Access geoLineTrackingDa = new Be_GeoLineTracking_Data_Access(db);
            Be_GeoPolygonTracking_Data_Access geoPolygonTrackingDa = new Be_GeoPolygonTracking_Data_Access(db);
            FormDataAccess pointFormDa = new FormDataAccess(formDb, FormTable.PointForm);
            FormDataAccess geoLineFormDa = new FormDataAccess(formDb, FormTable.GeoLineForm);
            FormDataAccess geoPolygonFormDa = new FormDataAccess(formDb, FormTable.GeoPolygonForm);
            FormDataAccess pictureFormDa = new FormDataAccess(formDb, FormTable.PictureForm);

            // load the project
            FileLogger.writeLog("I", "MigrateProject", "Load Project From Database");
            Be_Project project = new Be_Project();
            List<Be_Point> points;
            List<Be_PointTracking> pointTrackings;
            List<Be_Picture> pictures;
            List<Be_PictureTracking> pictureTrackings;
            List<Be_ProjectUserLocation> userLocations;
            List<Be_GeoLine> geoLines;
            List<Be_GeoLineTracking> geoLineTrackings;
            List<Be_GeoPolygon> geoPolygons;
            List<Be_GeoPolygonTracking> geoPolygonTrackings;
            Be_Point_Data_Access.SelectionFilter pointFilter;
            Be_Picture_Data_Access.SelectionFilter pictureFilter;
            Be_ProjectUserLocation_Data_Access.SelectionFilter userLocationFilter;
            Be_GeoLine_Data_Access.SelectionFilter geoLineFilter;
            Be_GeoPolygon_Data_Access.SelectionFilter geoPolygonFilter;

            // Stops when the lookup fails or leaves ProjectId null. Nothing has been inserted yet,
            // so the finally block only ends empty transactions and newProjectId is still 0 when
            // onPostExecute runs.
            if (!projectDa.GetForKey(sourceProjectId, project, errorMessage) || project.ProjectId == null) {
                FileLogger.writeLog("E", "MigrateProject", errorMessage.toString());
                FileLogger.writeLog("E", "MigrateProject", "ERROR GETTING PROJECT!!! Fatality.");
                return false;
            }
            else {
                // Only these descriptive fields and the folder id move over; canContribute is
                // always set true on the migrated project.
                Project newProject = new Project();
                newProject.title = project.Title;
                newProject.creator = project.Creator;
                newProject.description = project.Description;
                newProject.projectFolderId = project.ProjectFolderId;
                newProject.canContribute = true;

                // A positive old id is reused as the new project's id; for 0 or a negative id the
                // field keeps Project's default, and the value returned by insert becomes
                // newProjectId either way.
                if (project.ProjectId > 0)
                    newProject.projectId = project.ProjectId;

                // new record using old projectId
                newProjectId = (int)database.getProjectDao().insert(newProject);

                // handle the points
                FileLogger.writeLog("I", "MigrateProject", "Migrate Points From Database");
                // Forms for all points of the project, looked up below by old PointId, so each
                // point finds its forms with one map lookup instead of a query per point.
                Map<Integer, List<FormObject>> pointFormMap = pointFormDa.GetMapForProject(sourceProjectId);

                // Selects only old points whose ProjectId equals the source id; no sort columns
                // are added to the SelectionSort passed with it.
                pointFilter = pointDa.new SelectionFilter();
                pointFilter.Filters.add(pointDa.new FilterObject(Be_Point_Data_Access.Column.ProjectId, sourceProjectId, Be_Point_Data_Access.FilterType.EqualTo));
                
                // A failed point read returns false before any point is inserted; the project row
                // already inserted is rolled back by the finally block.
                points = new ArrayList<>();
                // load the points 
                if (!pointDa.Get(pointDa.new SelectionSort(), pointFilter, points, errorMessage))
                    return false;
                
                // load all of the point tracking records
                pointTrackings = pointTrackingDa.GetForProject(sourceProjectId, errorMessage);
                
                // Tracking rows indexed by old PointId; SparseArray.put replaces on a repeated
                // key, so if two rows share a PointId the later one in the list is the one used.
                SparseArray<Be_PointTracking> pointTrackingMap = new SparseArray<>();
                for (Be_PointTracking item : pointTrackings)
                    pointTrackingMap.put(item.PointId, item);

                // Form rows for all points are gathered here and inserted in one batch after the
                // loop, once each carries the id of its new waypoint.
                ArrayList<PictureFormRow> pointPictures = new ArrayList<>();
                int pointCount = 0;

                // Each old point becomes one Waypoint, and its forms and tracking row are then
                // re-keyed to the id the insert returns. Fields are copied as written: Creator
                // goes to address, IconId to photoCount, the old PointId to sortOrder and
                // newProjectId to position.
                for (Be_Point item : points) {
                    Waypoint wp = new Waypoint();
                    wp.address = item.Creator;                                      // creator
                    wp.note = item.Description;                                     // description
                    wp.altitude = item.Elevation;                                   // elevation
                    wp.photoCount = item.IconId;                                    // iconid
                    // ItemTime is turned from a Calendar into a Joda DateTime with the same
                    // instant and the same zone id; a Calendar at 1000 ms in zone UTC gives a
                    // DateTime at 1000 ms in UTC. A zone id Joda does not know makes forID throw,
                    // which ends the whole migration in the outer catch.
                    if (item.ItemTime != null) {
                        long millis = item.ItemTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(item.ItemTime.getTimeZone().getID());
                        DateTime itemTime = new DateTime(millis, zone);
                        wp.date = itemTime;                                         // itemtime                                   
                    }
                    // timeMillis mirrors date only when a time was present; otherwise it keeps
                    // Waypoint's default.
                    if (wp.date != null)
                        wp.timeMillis = wp.date.getMillis();
                    wp.latitude = item.Latitude;                                    // latitude
                    wp.longitude = item.Longitude;                                  // longitude
                    // The old PointId is kept only when positive, and the forms below copy it into
                    // pointId only if sortOrder is non-null, so forms of a point with a
                    // non-positive id keep pointId's default.
                    if (item.PointId > 0)
                        wp.sortOrder = item.PointId;
                    wp.position = newProjectId;                                     // NewProjectID            
                    wp.name = item.Title;  // title

                    // insert the waypoint
                    int waypointId = (int)database.getPointDao().insertAndGetId(wp);

                    // A missing key and an empty list both mean the point has no forms.
                    if (pointFormMap.containsKey(item.PointId) && pointFormMap.get(item.PointId).size() > 0) {
                        for (FormObject formObject : pointFormMap.get(item.PointId)) {
                            // add form to project
                            PictureFormRow photo = new PictureFormRow();
                            photo.creator = formObject.Creator;                                 // Creator
                            photo.fileLocation = formObject.FileLocation;                       // FileLocation
                            photo.fileName = formObject.FileName;                               // Filename
                            photo.formInfoId = formObject.FormInfoId;                           // FormInfoId
                            photo.formName = formObject.FormName;                               // FormName
                            photo.isDirty = formObject.IsDirty;                                 // IsDirty
                            photo.lastUser = formObject.LastUser;                               // LastUser
                            // mapObjectId takes the new waypoint id while pointId keeps the old
                            // one, so each migrated form is tied to both.
                            photo.mapObjectId = waypointId;                                      // waypointid
                            if (wp.sortOrder != null)
                                photo.pointId = wp.sortOrder;                                   // pointId
                            // RowId is copied only when positive; otherwise rowId keeps
                            // PictureFormRow's default.
                            if (formObject.RowId > 0)
                                photo.rowId = formObject.RowId;
                            photo.operation = formObject.Operation;                             // Operation
                            photo.syncVersion = formObject.SyncVersion;                         // SyncVersion
                            pointPictures.add(photo);
                        }
                    }

                    // add the point sync info
                    Be_PointTracking pointTracking = pointTrackingMap.get(item.PointId, null);

                    // A point with no tracking row gets no PointTracking; one that has a row keeps
                    // its dirty flag and operation, now keyed by the new waypoint id in
                    // localPointId.
                    if (pointTracking != null) {
                        PointTracking tracking = new PointTracking();
                        tracking.localPointId = waypointId;
                        tracking.syncIsDirty = pointTracking.IsDirty;
                        tracking.syncOperation = pointTracking.Operation;
                        database.getPointTrackingDao().insertAll(tracking);
                    }
                    // pointCount feeds only the closing log message.
                    pointCount++;
                }

                // Skipped when empty, so the DAO is never called with a zero-length array; an
                // array sized exactly to the list lets toArray fill and return that same array.
                if (pointPictures.size() > 0) {
                    PictureFormRow[] pictureArray = new PictureFormRow[pointPictures.size()];
                    pictureArray = pointPictures.toArray(pictureArray);
                    database.getPointFormDao().insert(pictureArray);
                }

                // handle the pictures
                FileLogger.writeLog("I", "MigrateProject", "Migrate Pictures From Database");
                // Picture forms keyed by old PictureId; this map, like the line and polygon maps,
                // is checked for null before use, so a null result simply gives no forms.
                Map<Integer, List<FormObject>> pictureFormMap = pictureFormDa.GetMapForProject(sourceProjectId);

                pictureFilter = pictureDa.new SelectionFilter();
                pictureFilter.Filters.add(pictureDa.new FilterObject(Be_Picture_Data_Access.Column.ProjectId, sourceProjectId, Be_Picture_Data_Access.FilterType.EqualTo));

                pictures = new ArrayList<>();
               
                // A failed picture read returns false; the points already inserted are rolled back
                // with everything else, since no transaction has been marked successful yet.
                if (!pictureDa.Get(pictureDa.new SelectionSort(), pictureFilter, pictures, errorMessage))
                    return false;
                
                pictureTrackings = pictureTrackingDa.GetForProject(sourceProjectId, errorMessage);
                
                // Same keying as for points: one tracking row per old PictureId, with later
                // duplicates replacing earlier ones.
                SparseArray<Be_PictureTracking> pictureTrackingMap = new SparseArray<>();
                for (Be_PictureTracking item : pictureTrackings)
                    pictureTrackingMap.put(item.PictureId, item);

                ArrayList<PictureFormRow> photos = new ArrayList<>();
                int pictureCount = 0;
                // Each old picture becomes a Photo; ServerFile goes to filePath, FileName and
                // FileSize are copied, and newProjectId goes to position.
                for (Be_Picture pic : pictures) {
                    Photo photo = new Photo();
                    photo.address = pic.Creator;                        // creator
                    photo.description = pic.Description;                // description
                    photo.altitude = pic.Elevation;                     // elevation
                    // Same Calendar-to-DateTime conversion as for points, keeping the instant and
                    // the zone id; takenAt and timeMillis stay unset when ItemDateTime is null.
                    if (pic.ItemDateTime != null) {
                        long millis = pic.ItemDateTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(pic.ItemDateTime.getTimeZone().getID());
                        DateTime picTime = new DateTime(millis, zone);
                        photo.takenAt = picTime;                                   // itemDateTime 
                    }
                    if (photo.takenAt != null)
                        photo.timeMillis = photo.takenAt.getMillis();
                    photo.latitude = pic.Latitude;                      // latitude
                    photo.longitude = pic.Longitude;                    // longitude
                    // The old PictureId is kept in sortOrder only when positive; the forms below
                    // read it back as serverMapObjectId.
                    if (pic.PictureId > 0)
                        photo.sortOrder = pic.PictureId;
                    photo.position = newProjectId;                      // NewProjectID            
                    photo.title = pic.Title;                            // title
                    photo.fileName = pic.FileName;
                    photo.fileSize = pic.FileSize;
                    photo.filePath = pic.ServerFile;

                    // insert the picture
                    int photoId = (int)database.getPictureDao().insertAndGetId(photo);

                    // Forms match on the old PictureId and are linked to the new picture through
                    // mapObjectId.
                    if (pictureFormMap != null && pictureFormMap.containsKey(pic.PictureId) && pictureFormMap.get(pic.PictureId) != null
                            && pictureFormMap.get(pic.PictureId).size() > 0) {
                        for (FormObject formObject : pictureFormMap.get(pic.PictureId)) {
                            // add form to project
                            PictureFormRow info = new PictureFormRow();
                            info.creator = formObject.Creator;                 // Creator
                            info.fileLocation = formObject.FileLocation;               // FileLocation
                            info.fileName = formObject.FileName;                // Filename
                            info.formInfoId = formObject.FormInfoId;                // FormInfoId
                            info.formName = formObject.FormName;                    // FormName
                            info.isDirty = formObject.IsDirty;                   // IsDirty
                            info.lastUser = formObject.LastUser;                    // LastUser
                            info.mapObjectId = photoId;                          // new picture id
                            // Holds Photo's default sortOrder when the old PictureId was not
                            // positive.
                            info.serverMapObjectId = photo.sortOrder;             // old picture id
                            if (formObject.RowId > 0)
                                info.rowId = formObject.RowId;
                            info.operation = formObject.Operation;                   // Operation
                            info.syncVersion = formObject.SyncVersion;          // SyncVersion
                            photos.add(info);
                        }
                    }

                    // add the picture sync info
                    Be_PictureTracking pictureTracking = pictureTrackingMap.get(pic.PictureId, null);

                    // As for points, only pictures that had a tracking row get one, carrying the
                    // dirty flag and operation over to the new picture id.
                    if (pictureTracking != null) {
                        PictureTracking tracking = new PictureTracking();
                        tracking.localPictureId = photoId;
                        tracking.syncIsDirty = pictureTracking.IsDirty;
                        tracking.syncOperation = pictureTracking.Operation;
                        database.getPictureTrackingDao().insertAll(tracking);
                    }
                    pictureCount++;
                }

                // Picture forms go in as one batch through insertAll, and only when at least one
                // was collected.
                if (photos.size() > 0) {
                    PictureFormRow[] arr = new PictureFormRow[photos.size()];
                    arr = photos.toArray(arr);
                    database.getPictureFormDao().insertAll(arr);
                }

                // handle the geolines
                FileLogger.writeLog("I", "MigrateProject", "Migrate Lines From Database");
                // Line forms for the whole project, looked up per line by old GeoLineId.
                Map<Integer, List<FormObject>> lineFormMap = geoLineFormDa.GetMapForProject(sourceProjectId);

                geoLineFilter = geoLineDa.new SelectionFilter();
                geoLineFilter.Filters.add(geoLineDa.new FilterObject(Be_GeoLine_Data_Access.Column.ProjectId, sourceProjectId, Be_GeoLine_Data_Access.FilterType.EqualTo));

                geoLines = new ArrayList<>();
                // A failed line read returns false before any line is inserted; earlier points and
                // pictures are rolled back with the rest.
                if (!geoLineDa.Get(geoLineDa.new SelectionSort(), geoLineFilter, geoLines, errorMessage))
                    return false;
                
                geoLineTrackings = geoLineTrackingDa.GetForProject(sourceProjectId, errorMessage);
               
                // One tracking row per old GeoLineId; a repeated id keeps the later row.
                SparseArray<Be_GeoLineTracking> geoLineTrackingMap = new SparseArray<>();
                for (Be_GeoLineTracking item : geoLineTrackings)
                    geoLineTrackingMap.put(item.GeoLineId, item);

                // Line form rows, inserted in one batch after the loop through the line form DAO.
                ArrayList<GeoLineFormRecord> lineXmls = new ArrayList<>();
                int lineCount = 0;
                // Each old line becomes a TrackRecord whose WKB payload is taken as stored when
                // present, or rebuilt from the line's point rows when not.
                for (Be_GeoLine line : geoLines) {
                    TrackRecord rec = new TrackRecord();
                    // Only lines with no stored geometry need their point rows read, which costs
                    // one extra query per such line.
                    if (line.Geometry == null) {
                        // build the geometry from the stored line points
                        List<Be_GeoLinePoint> linePoints = new ArrayList<>();
                        // Points of this one line, read in ascending OrdinalNumber so the vertices
                        // keep their drawn order; any other order would give a different line.
                        Be_GeoLinePoint_Data_Access.SelectionFilter linePointFilter = geoLinePointDa.new SelectionFilter();
                        linePointFilter.Filters.add(geoLinePointDa.new FilterObject(Be_GeoLinePoint_Data_Access.Column.GeoLineId, line.GeoLineId, Be_GeoLinePoint_Data_Access.FilterType.EqualTo));
                        Be_GeoLinePoint_Data_Access.SelectionSort linePointSort = geoLinePointDa.new SelectionSort();
                        linePointSort.SortList.add(geoLinePointDa.new SortObject(Be_GeoLinePoint_Data_Access.Column.OrdinalNumber, Be_GeoLinePoint_Data_Access.SortDirection.Asc));

                        geoLinePointDa.Get(linePointSort, linePointFilter, linePoints, errorMessage);

                        LineString geom = null;
                        try {
                            List coordinates = new ArrayList<Coordinate>();
                    
                            // Each Coordinate takes longitude as x, latitude as y and elevation as
                            // z.
                            for (Be_GeoLinePoint val : linePoints) {
                                coordinates.add(new Coordinate(val.Longitude, val.Latitude, val.Elevation));
                            }
                    
                            PrecisionModel precisionModel = new PrecisionModel();
                    
                            // The factory stamps SRID 4152 on the geometries it creates, and the
                            // default PrecisionModel keeps full double precision.
                            GeometryFactory gf = new GeometryFactory(precisionModel, 4152);

                            // JTS rejects a point list it cannot form a line from, for example a
                            // single point; the exception is caught below, payload stays unset,
                            // and the line is still inserted.
                            geom = gf.createLineString((Coordinate[])coordinates.toArray(new Coordinate[coordinates.size()]));

                            // A default WKBWriter writes only x and y and no SRID, so the
                            // elevations in the coordinates and the factory's SRID are not part of
                            // the payload.
                            WKBWriter writer = new WKBWriter();
                            rec.payload = writer.write(geom);
                        } 
                        catch (Exception ex) {
                            // Logged and swallowed so that one line with bad points does not abort
                            // the whole migration.
                            FileLogger.logException(ex);
                        }
                    }
                    else
                        rec.payload = line.Geometry;

                    rec.color = line.Color;                // color
                    rec.creator = line.Creator;            // creator
                    rec.description = line.Description;    // description

                    // EndTime and StartTime are converted as for points; StartTime goes to time,
                    // and only it drives timeMillis.
                    if (line.EndTime != null) {
                        long  linemillis = line.EndTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(line.EndTime.getTimeZone().getID());
                        DateTime endTime = new DateTime(linemillis, zone);
                        rec.endTime = endTime;                                   // endTime 
                    }
                    if (line.StartTime != null) {
                        long  linemillis = line.StartTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(line.StartTime.getTimeZone().getID());
                        DateTime startTime = new DateTime(linemillis, zone);
                        rec.time = startTime;                               // startTime 
                    }
                    if (rec.time != null)
                        rec.timeMillis = rec.time.getMillis();
                    // The old GeoLineId is kept only when positive; the forms below read it back
                    // as serverMapObjectId.
                    if (line.GeoLineId >0)
                        rec.geoLineId = line.GeoLineId;
                    rec.projectId = newProjectId;                         // NewProjectID            
                    rec.style = line.Style;                // style
                    rec.name = line.Title;                // title
                    rec.width = line.Width;                // width

                    // insert the line
                    int lineId = (int)database.getGeoLineDao().insert(rec);

                    // Forms are matched by the old GeoLineId and linked to the new row through
                    // mapObjectId.
                    if (lineFormMap != null && lineFormMap.containsKey(line.GeoLineId) && lineFormMap.get(line.GeoLineId) != null
                            && lineFormMap.get(line.GeoLineId).size() > 0) {
                        for (FormObject formObject : lineFormMap.get(line.GeoLineId)) {
                            // add line form to project
                            GeoLineFormRecord listItem = new GeoLineFormRecord();
                            listItem.creator = formObject.Creator;              // Creator
                            listItem.fileLocation = formObject.FileLocation;         // FileLocation
                            listItem.fileName = formObject.FileName;                  // Filename
                            listItem.formInfoId = formObject.FormInfoId;            // FormInfoId
                            listItem.formName = formObject.FormName;                // FormName
                            listItem.isDirty = formObject.IsDirty;              // IsDirty
                            listItem.lastUser = formObject.LastUser;        // LastUser
                            listItem.mapObjectId = lineId;                            // new line id
                            // Holds TrackRecord's default geoLineId when the old id was not
                            // positive.
                            listItem.serverMapObjectId = rec.geoLineId;                
                            if (formObject.RowId > 0)
                                listItem.rowId = formObject.RowId;
                            listItem.operation = formObject.Operation;                // Operation
                            listItem.syncVersion = formObject.SyncVersion;      // SyncVersion
                            lineXmls.add(listItem);
                        }
                    }

                    // add the line sync info
                    Be_GeoLineTracking lineTracking = geoLineTrackingMap.get(line.GeoLineId, null);

                    // Only lines that had a tracking row get one, re-keyed to the new line id in
                    // localGeoLineId.
                    if (lineTracking != null) {
                        GeoLineTracking tracking = new GeoLineTracking();
                        tracking.localGeoLineId = lineId;
                        tracking.syncIsDirty = lineTracking.IsDirty;
                        tracking.syncOperation = lineTracking.Operation;
                        database.getGeoLineTrackingDao().insertAll(tracking);
                    }
                    lineCount++;
                }

                // Line forms go in as one batch, and only when at least one was collected.
                if (lineXmls.size() > 0) {
                    GeoLineFormRecord[] arr = new GeoLineFormRecord[lineXmls.size()];
                    arr = lineXmls.toArray(arr);
                    database.getGeoLineFormDao().insertAll(arr);
                }

                
                // handle the geopolygons
                FileLogger.writeLog("I", "MigrateProject", "Migrate Polygons From Database");
                // Polygon forms for the whole project, looked up per polygon by old GeoPolygonId.
                Map<Integer, List<FormObject>> polygonFormMap = geoPolygonFormDa.GetMapForProject(sourceProjectId);

                geoPolygonFilter = geoPolygonDa.new SelectionFilter();
                geoPolygonFilter.Filters.add(geoPolygonDa.new FilterObject(Be_GeoPolygon_Data_Access.Column.ProjectId, sourceProjectId, Be_GeoPolygon_Data_Access.FilterType.EqualTo));

                geoPolygons = new ArrayList();
                // A failed polygon read returns false; every point, picture and line already
                // inserted is rolled back with the rest.
                if (!geoPolygonDa.Get(geoPolygonDa.new SelectionSort(), geoPolygonFilter, geoPolygons, errorMessage))
                    return false;
                
                geoPolygonTrackings = geoPolygonTrackingDa.GetForProject(sourceProjectId, errorMessage);
                
                // One tracking row per old GeoPolygonId; a repeated id keeps the later row.
                SparseArray<Be_GeoPolygonTracking> geoPolygonTrackingMap = new SparseArray();
                for (Be_GeoPolygonTracking item : geoPolygonTrackings)
                    geoPolygonTrackingMap.put(item.GeoPolygonId, item);

                // Polygon form rows use the same GeoLineFormRecord type as lines but go to the
                // polygon form DAO after the loop.
                ArrayList<GeoLineFormRecord> geoLineXmls = new ArrayList<>();
                int polygonCount = 0;
                // Each old polygon becomes a TrackRecord2, with geometry taken as stored or
                // rebuilt from its point rows, and fillColor copied in addition to the line
                // fields.
                for (Be_GeoPolygon line : geoPolygons) {
                    TrackRecord2 rec = new TrackRecord2();
                    if (line.Geometry == null) {
                        // build the geometry from the stored polygon points
                        List<Be_GeoPolygonPoint> linePoints = new ArrayList<>();
                        // Points of this one polygon, read in ascending OrdinalNumber so the ring
                        // keeps its drawn vertex order.
                        Be_GeoPolygonPoint_Data_Access.SelectionFilter linePointFilter = geoPolygonPointDa.new SelectionFilter();
                        linePointFilter.Filters.add(geoPolygonPointDa.new FilterObject(Be_GeoPolygonPoint_Data_Access.Column.GeoPolygonId, line.GeoPolygonId, Be_GeoPolygonPoint_Data_Access.FilterType.EqualTo));
                        Be_GeoPolygonPoint_Data_Access.SelectionSort linePointSort = geoPolygonPointDa.new SelectionSort();
                        linePointSort.SortList.add(geoPolygonPointDa.new SortObject(Be_GeoPolygonPoint_Data_Access.Column.OrdinalNumber, Be_GeoPolygonPoint_Data_Access.SortDirection.Asc));

                        geoPolygonPointDa.Get(linePointSort, linePointFilter, linePoints, errorMessage);

                        Polygon geom = null;
                        try {
                            List<Coordinate> coordinates = new ArrayList<Coordinate>();
                    
                            for (Be_GeoPolygonPoint val : linePoints) {
                                coordinates.add(new Coordinate(val.Longitude, val.Latitude, val.Elevation));
                            }
                    
                            PrecisionModel precisionModel = new PrecisionModel();

                            // The inner try covers building and encoding the polygon, the outer
                            // one the coordinate loop. Both log the same message and leave
                            // geometry unset, and the polygon is still inserted.
                            try {                    
                                GeometryFactory gf = new GeometryFactory(precisionModel, 4152);

                                // The ring is closed on its first point, as a polygon needs.
                                if (!coordinates.isEmpty() && !coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1)))
                                    coordinates.add(coordinates.get(0));
                                // With points A, B, C the ring passed here is A, B, C, A. equals2D
                                // compares only x and y, so a last point matching the first in
                                // longitude and latitude counts as closing even if its elevation
                                // differs, and an empty list is passed on empty.
                                geom = gf.createPolygon(coordinates.toArray(new Coordinate[coordinates.size()]));

                                WKBWriter writer = new WKBWriter();
                                // Written as two-dimensional WKB with no SRID, as for lines, so
                                // elevations are dropped from the stored geometry.
                                rec.geometry = writer.write(geom);
                            }
                            catch (Exception ex) {
                                FileLogger.logInfo("Unable to migrate line geometry: " + ex.getMessage());
                            }
                        }
                        catch (Exception ex) {
                            FileLogger.logInfo("Unable to migrate line geometry: " + ex.getMessage());
                        }
                    }
                    else
                        rec.geometry = line.Geometry;

                    rec.color = line.Color;                // color
                    rec.fillColor = line.FillColor;              // fillcolor
                    rec.creator = line.Creator;            // creator
                    rec.description = line.Description;    // description

                    // EndTime and StartTime are converted as for points; StartTime goes to
                    // startTime, and only it drives startTimeMillis.
                    if (line.EndTime != null) {
                        long  linemillis = line.EndTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(line.EndTime.getTimeZone().getID());
                        DateTime endTime = new DateTime(linemillis, zone);
                        rec.endTime = endTime;                                   // endTime 
                    }
                    if (line.StartTime != null) {
                        long  linemillis = line.StartTime.getTimeInMillis();
                        DateTimeZone zone = DateTimeZone.forID(line.StartTime.getTimeZone().getID());
                        DateTime startTime = new DateTime(linemillis, zone);
                        rec.startTime = startTime;                               // startTime 
                    }
                    if (rec.startTime != null)
                        rec.startTimeMillis = rec.startTime.getMillis();
                    // The old GeoPolygonId is kept only when positive; the forms below read it
                    // back as serverMapObjectId.
                    if (line.GeoPolygonId >0)
                        rec.geoPolygonId = line.GeoPolygonId;
                    rec.projectId = newProjectId;                         // NewProjectID            
                    rec.style = line.Style;                // style
                    rec.name = line.Title;                // title
                    rec.width = line.Width;                // width

                    // insert the polygon
                    int geoPolygonId = (int)database.getGeoPolygonDao().insert(rec);

                    if (polygonFormMap != null && polygonFormMap.containsKey(line.GeoPolygonId) && polygonFormMap.get(line.GeoPolygonId) != null
                            && polygonFormMap.get(line.GeoPolygonId).size() > 0) {
                        for (FormObject formObject : polygonFormMap.get(line.GeoPolygonId)) {
                            // add polygon form to project
                            GeoLineFormRecord listItem = new GeoLineFormRecord();
                            listItem.creator = formObject.Creator;                  // Creator
                            listItem.fileLocation = formObject.FileLocation;        // FileLocation
                            listItem.fileName = formObject.FileName;                // Filename
                            listItem.formInfoId = formObject.FormInfoId;            // FormInfoId
                            listItem.formName = formObject.FormName;                // FormName
                            listItem.isDirty = formObject.IsDirty;                  // IsDirty
                            listItem.lastUser = formObject.LastUser;                // LastUser
                            listItem.mapObjectId = geoPolygonId;                     // new polygon id
                            // Holds TrackRecord2's default geoPolygonId when the old id was not
                            // positive.
                            listItem.serverMapObjectId = rec.geoPolygonId;
                            if (formObject.RowId > 0)
                                listItem.rowId = formObject.RowId;
                            listItem.operation = formObject.Operation;              // Operation
                            listItem.syncVersion = formObject.SyncVersion;          // SyncVersion
                            geoLineXmls.add(listItem);
                        }
                    }

                    // add the polygon sync info
                    Be_GeoPolygonTracking polygonTracking = geoPolygonTrackingMap.get(line.GeoPolygonId, null);

                    // Only polygons that had a tracking row get one, re-keyed to the new polygon
                    // id in localGeoPolygonId.
                    if (polygonTracking != null) {
                        GeoPolygonTracking tracking = new GeoPolygonTracking();
                        tracking.localGeoPolygonId = geoPolygonId;
                        tracking.syncIsDirty = polygonTracking.IsDirty;
                        tracking.syncOperation = polygonTracking.Operation;
                        database.getGeoPolygonTrackingDao().insertAll(tracking);
                    }
                    polygonCount++;
                }

                // Polygon forms go in as one batch, and only when at least one was collected.
                if (geoLineXmls.size() > 0) {
                    GeoLineFormRecord[] arr = new GeoLineFormRecord[geoLineXmls.size()];
                    arr = geoLineXmls.toArray(arr);
                    database.getGeoPolygonFormDao().insertAll(arr);
                }

                // handle the project user locations
                FileLogger.writeLog("I", "MigrateProject", "Migrate ProjectUsers From Database");
                // User locations are selected by project id only; they have no forms and no
                // tracking rows.
                userLocationFilter = projectUserLocationDa.new SelectionFilter();
                userLocationFilter.Filters.add(projectUserLocationDa.new FilterObject(Be_ProjectUserLocation_Data_Access.Column.ProjectId, sourceProjectId, Be_ProjectUserLocation_Data_Access.FilterType.EqualTo));

                userLocations = new ArrayList<>();
                // A failed read here returns false after every map object was inserted; all of
                // them are rolled back with the rest.
                if (!projectUserLocationDa.Get(projectUserLocationDa.new SelectionSort(), userLocationFilter, userLocations, errorMessage))
                    return false;

                // Each user's last known location becomes one PointItem, with newProjectId in
                // pointId, UserId in title and the location row's first and last names in
                // description and iconId.
                for (Be_ProjectUserLocation userLoc : userLocations) {
                    // get the cached user
                    Be_UserInfo usr = new Be_UserInfo();
                    // The lookup's result is not checked; the usr.UserId test below alone decides
                    // whether the cached user's names replace those from the location row.
                    userInfoDa.GetForKey(userLoc.UserId, usr, errorMessage);

                    PointItem loc = new PointItem();
                    loc.description = userLoc.FirstName;
                    loc.elevation = userLoc.LastElevation;
                    loc.latitude = userLoc.LastLatitude;
                    loc.longitude = userLoc.LastLongitude;
                    loc.iconId = userLoc.LastName;
                    // LastTime is dereferenced without a null check, so a location row with no
                    // time throws here and the outer catch rolls the whole migration back.
                    long millis = userLoc.LastTime.getTimeInMillis();
                    DateTimeZone zone = DateTimeZone.forID(userLoc.LastTime.getTimeZone().getID());
                    loc.itemTime = new DateTime(millis, zone);
                    loc.pointId = newProjectId;
                    loc.title = userLoc.UserId;
                    // prefer the names of a known user
                    if (usr.UserId != null) {
                        // Replaces the names taken from the location row.
                        loc.description = usr.FirstName;
                        loc.iconId = usr.LastName;
                    }
                    database.getProjectUserLocationDao().savePoint(loc);
                }
                
                // delete the old project records
                projectDa.Delete(project, errorMessage);

                // commit our changes
                database.setTransactionSuccessful();
                // Reached only after the delete and every insert. The marks take effect when the
                // finally block ends the transactions, so the old project's delete and the new
                // rows are committed then.
                db.setTransactionSuccessful();
                // The counts are of old rows processed, including lines and polygons whose
                // geometry could not be built.
                FileLogger.writeLog("D", "MigrateProject", "Migrated " + pointCount + " Points, " + 
                        lineCount + " Lines, " + polygonCount + " Polygons and " + pictureCount + " Pictures from Old ProjectId " + sourceProjectId + " to New Project Id " + newProjectId + ".");

                // Returned from inside try, so the finally block still runs and commits before the
                // value reaches onPostExecute.
                return true;
            }
        }
        catch (OutOfMemoryError oME) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch;
            // both catches log and then fall to the return false below.
            FileLogger.logError(oME);
        }
        catch (Exception ex) {
            FileLogger.logException(ex);
        }
        finally {
            // Each database is ended and closed in its own try, so a failure on the first still
            // lets the second be ended. The transactions are only marked successful on the success
            // path, so ending them anywhere else rolls back.
            if (database.inTransaction())
                database.endTransaction();
            // Errors from ending or closing are swallowed so the forms database below is still
            // ended and closed.
            if (db != null) {
                try {
                    db.endTransaction();
                    rowDataDbHelper.closeDatabase();
                }
                catch (Exception ex) {
                }
            }
            
            // Ended and closed after db, whatever happened while ending db.
            if (formDb != null) {
                try {
                    formDb.endTransaction();
                    formsDbHelper.closeDatabase();
                }
                catch (Exception ex) {
                }
            }
        }
        // Reached only after one of the two catches above.
        return false;
    }

    /**
     * Runs on the UI thread with the value doInBackground returned, after its finally block has
     * ended all transactions.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        FileLogger.writeLog("I", "MigrateProject", "Load Project Finished. Cleaning up.");
        // Only a dialog still showing is dismissed; a dismiss that throws is logged, and the
        // reference is dropped in either case.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                FileLogger.logException(ex);
            } finally {
                progressDialog = null;
            }
        }
        // result is never null, because every path in doInBackground returns true or false. The
        // project is loaded even after a failure; newProjectId then names no row, as the new rows
        // were rolled back.
        if (!result.booleanValue())
            AppDialogs.showDialog("Migrate Failed", "Failed to migrate project. Try loading a different project, then loading this project again.", mapActivity);

        // open the project
        mapActivity.loadProject(newProjectId, false);
    }

    /**
     * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the user
     * waits until the migration ends.
     */
    @Override
    protected void onPreExecute()
    {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Migrating Project...");
        progressDialog.show();
    }

}
