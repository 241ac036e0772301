/*
 * Re-marks a project and all of its stored content as local, pending inserts. doInBackground takes
 * one project id through a fixed sequence: the project row, then waypoints with their form rows,
 * then photos with their tracking and form rows, then geo lines and geo polygons with their
 * tracking and form rows. Every tracking record and form row is reset to operation "I". Form rows
 * are first grouped by mapObjectId so that each map object finds its rows with one map lookup. Any
 * exception stops the sequence where it is, keeps the updates already made and returns false,
 * which onPostExecute reports in a dialog.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import app.ui.AppDialogs;

import app.database.Project;
import app.talnobex.FormInfo2;
import app.talnobex.FormRecord;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.tracking.GeoLineTracking;
import app.tracking.GeoPolygonTracking;
import app.tracking.PictureTracking;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectUndeleteTask extends AsyncTask<Project, Void, Boolean> {

    private MapItFastMobile activity;
    private final ProgressDialog progressDialog;
    private int projectId;

    public ProjectUndeleteTask(MapItFastMobile activity, int projectId) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        this.projectId = projectId;
    }

    @Override
    protected Boolean doInBackground(Project... voids) {

        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        try {

            // If get returns null, the next line throws, the catch logs it, and the task returns
            // false before anything is changed.
            Project project = db.getProjectDao().get(this.projectId);
            // projectId on the row is cleared, while every lookup below keeps using the local
            // this.projectId; the title gains a prefix, so "Farm A" becomes "(Restored) Farm A".
            project.projectId = null;
            project.title = "(Restored) " + project.title;
            db.getProjectDao().update(project);


            // Undelete pictures:
            List<PictureFormRow> pictureFormRows = db.getPointFormDao().getByProjectId(this.projectId);
            // Rows are grouped by mapObjectId so each waypoint below finds its rows with one map
            // lookup; rows whose key matches no waypoint stay untouched.
            Map<Integer, List<PictureFormRow>> uniquePictureFormRows = new ArrayMap<>();

            for (PictureFormRow pictureFormRow : pictureFormRows) {
                // A key's list is created the first time that key appears, so three rows that
                // share mapObjectId 7 end up in one list of three.
                if (!uniquePictureFormRows.containsKey(pictureFormRow.mapObjectId)) {
                    uniquePictureFormRows.put(pictureFormRow.mapObjectId, new ArrayList<PictureFormRow>());
                }

                uniquePictureFormRows.get(pictureFormRow.mapObjectId).add(pictureFormRow);
            }

            // Undelete shapes:

            List<Waypoint> waypoints = db.getPointDao().findByGroup(this.projectId);

            for (Waypoint waypoint : waypoints) {
                // Clearing sortOrder is the only change made to a waypoint itself; waypoints get
                // no tracking record here, unlike photos, lines and polygons.
                waypoint.sortOrder = null;
                db.getPointDao().update(waypoint);

                if (uniquePictureFormRows.containsKey(waypoint.id)) {
                    for (PictureFormRow pictureFormRow2 : uniquePictureFormRows.get(waypoint.id)) {
                        // Each matched form row loses its server map object id and sync version,
                        // is flagged dirty with operation "I" and has its error cleared; the
                        // photo, line and polygon form rows below get the same five-field reset.
                        pictureFormRow2.serverMapObjectId = null;
                        pictureFormRow2.isDirty = true;
                        pictureFormRow2.syncVersion = null;
                        pictureFormRow2.operation = "I";
                        pictureFormRow2.syncError = null;
                        db.getPointFormDao().update(pictureFormRow2);
                    }
                }
            }

            // Un-delete noSprayPhotos
            List<PictureFormRow> pictureForms = db.getPictureFormDao().findByType(this.projectId);
            // Grouped by mapObjectId, the key later matched against each photo's parentId.
            Map<Integer, List<PictureFormRow>> uniquePictureForms = new ArrayMap<>();

            for (PictureFormRow pictureForm : pictureForms) {
                if (!uniquePictureForms.containsKey(pictureForm.mapObjectId)) {
                    uniquePictureForms.put(pictureForm.mapObjectId, new ArrayList<PictureFormRow>());
                }

                uniquePictureForms.get(pictureForm.mapObjectId).add(pictureForm);
            }

            // findAllArray returns an array, wrapped as a fixed-size list only for iteration.
            List<Photo> photos = java.util.Arrays.asList(db.getPictureDao().findAllArray(this.projectId));

            for (Photo photo : photos) {
                // Photos without a file path get their bytes loaded back into imageData before the
                // update, so the saved row carries the image inline.
                if (photo.filePath == null) {
                    photo.imageData = photo.readImageBytes(db);
                }
                photo.sortOrder = null;
                db.getPictureDao().update(photo);

                // Tracking is looked up by the photo's parentId, and a new record is made when
                // none exists; both cases go through insertAll, so an existing record picks up the
                // reset only if that insert replaces it.
                PictureTracking pictureTracking = db.getPictureTrackingDao().findByLocalId(photo.parentId);
                if (pictureTracking == null) {
                    pictureTracking = new PictureTracking();
                    pictureTracking.localPictureId = photo.parentId;
                }

                // Reset to a fresh insert: operation "I", dirty, both version counters zero and no
                // last error.
                pictureTracking.syncOperation = "I";
                pictureTracking.syncIsDirty = true;
                pictureTracking.legacySyncVersion = 0L;
                pictureTracking.syncLastError = null;
                pictureTracking.syncVersion = 0;

                db.getPictureTrackingDao().insertAll(pictureTracking);

                // Picture form groups are matched by the photo's parentId, the same key used for
                // its tracking record.
                if (uniquePictureForms.containsKey(photo.parentId)) {
                    for (PictureFormRow pictureForm : uniquePictureForms.get(photo.parentId)) {
                        pictureForm.serverMapObjectId = null;
                        pictureForm.isDirty = true;
                        pictureForm.syncVersion = null;
                        pictureForm.operation = "I";
                        pictureForm.syncError = null;
                        db.getPictureFormDao().update(pictureForm);
                    }
                }
            }


            // Un-delete shapeforms
            List<GeoLineFormRecord> formRecords = db.getGeoLineFormDao().getAllForForm(this.projectId);
            // Grouped by mapObjectId, the key later matched against each track's id.
            Map<Integer, List<GeoLineFormRecord>> uniqueFormRecords = new ArrayMap<>();

            for (GeoLineFormRecord formRecord : formRecords) {
                if (!uniqueFormRecords.containsKey(formRecord.mapObjectId)) {
                    uniqueFormRecords.put(formRecord.mapObjectId, new ArrayList<GeoLineFormRecord>());
                }

                uniqueFormRecords.get(formRecord.mapObjectId).add(formRecord);
            }

            List<TrackRecord> offlineOverlays = db.getGeoLineDao().getByDevice(this.projectId);

            for (TrackRecord trackRecord : offlineOverlays) {
                // geoLineId is cleared while the local id stays, and that local id keys both the
                // tracking record and the form group.
                trackRecord.geoLineId = null;
                db.getGeoLineDao().update(trackRecord);

                GeoLineTracking geoLineTracking = db.getGeoLineTrackingDao().findByLocalId(trackRecord.id);
                if (geoLineTracking == null) {
                    geoLineTracking = new GeoLineTracking();
                    geoLineTracking.localGeoLineId = trackRecord.id;
                }

                geoLineTracking.syncOperation = "I";
                geoLineTracking.syncIsDirty = true;
                geoLineTracking.legacySyncVersion = 0L;
                geoLineTracking.syncLastError = null;
                geoLineTracking.syncVersion = 0;

                db.getGeoLineTrackingDao().insertAll(geoLineTracking);

                if (uniqueFormRecords.containsKey(trackRecord.id)) {
                    for (GeoLineFormRecord formRecord2 : uniqueFormRecords.get(trackRecord.id)) {
                        formRecord2.serverMapObjectId = null;
                        formRecord2.isDirty = true;
                        formRecord2.syncVersion = null;
                        formRecord2.operation = "I";
                        formRecord2.syncError = null;
                        db.getGeoLineFormDao().update(formRecord2);
                    }
                }
            }

            // Undelete formXmlRows
            List<GeoLineFormRecord> geoLineFormRecords = db.getGeoPolygonFormDao().getFormsByProjectId(this.projectId);
            // Grouped by mapObjectId, the key later matched against each polygon's rowId.
            Map<Integer, List<GeoLineFormRecord>> uniqueGeoLineFormRecords = new ArrayMap<>();

            for (GeoLineFormRecord geoLineFormRecord : geoLineFormRecords) {
                if (!uniqueGeoLineFormRecords.containsKey(geoLineFormRecord.mapObjectId)) {
                    uniqueGeoLineFormRecords.put(geoLineFormRecord.mapObjectId, new ArrayList<GeoLineFormRecord>());
                }

                uniqueGeoLineFormRecords.get(geoLineFormRecord.mapObjectId).add(geoLineFormRecord);
            }

            List<TrackRecord2> geoPolygons = db.getGeoPolygonDao().findAllByParentId(this.projectId);

            for (TrackRecord2 trackRecord2 : geoPolygons) {
                trackRecord2.geoPolygonId = null;
                db.getGeoPolygonDao().update(trackRecord2);

                // Polygons use rowId, not an id field, for both the tracking lookup and the form
                // match.
                GeoPolygonTracking geoPolygonTracking = db.getGeoPolygonTrackingDao().findByLocalId(trackRecord2.rowId);
                if (geoPolygonTracking == null) {
                    geoPolygonTracking = new GeoPolygonTracking();
                    geoPolygonTracking.localGeoPolygonId = trackRecord2.rowId;
                }

                geoPolygonTracking.syncOperation = "I";
                geoPolygonTracking.syncIsDirty = true;
                geoPolygonTracking.legacySyncVersion = 0L;
                geoPolygonTracking.syncLastError = null;
                geoPolygonTracking.syncVersion = 0;

                db.getGeoPolygonTrackingDao().insertAll(geoPolygonTracking);

                if (uniqueGeoLineFormRecords.containsKey(trackRecord2.rowId)) {
                    for (GeoLineFormRecord geoLineFormRecord2 : uniqueGeoLineFormRecords.get(trackRecord2.rowId)) {
                        geoLineFormRecord2.serverMapObjectId = null;
                        geoLineFormRecord2.isDirty = true;
                        geoLineFormRecord2.syncVersion = null;
                        geoLineFormRecord2.operation = "I";
                        geoLineFormRecord2.syncError = null;
                        db.getGeoPolygonFormDao().update(geoLineFormRecord2);
                    }
                }
            }
            // Reached only after every step above has completed; the steps run without a
            // transaction, so a failure partway leaves the earlier updates in place.
            return true;
        } catch (Exception ex){
            FileLogger.logThrowable(ex);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The project is reloaded only while the progress dialog is still showing, and that
        // happens even when the restore failed, before the failure dialog appears.
        if (progressDialog.isShowing()) {
            this.activity.loadProject(this.projectId, false);
            progressDialog.dismiss();
        }

        if (result.equals(false)) {
            AppDialogs.showDialog("Undelete Failed", "There was a problem restoring the project. Please try again later.", this.activity);

        }

    }


    @Override
    protected void onPreExecute() {
        // Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Setting full project to un-synchronized...");
        progressDialog.show();
    }
}
