/*
 * Loads one project's saved waypoints, photos, lines, polygons and last-known user positions from
 * the Room database into the activity's map overlay on a background thread, then fits the map on
 * the UI thread. onPreExecute shows a cancelable progress dialog. doInBackground adds each item to
 * mapHolder.layerOverlay and, when bounds are wanted, widens four shared min/max fields.
 * onPostExecute reads those fields to choose between a fixed fallback view and zooming to a box,
 * then reports a failure or memory exhaustion. The project id is passed as the first argument to
 * execute.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.geoline.PointItem;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.map.MapController;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapItemOverlay;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.MapObjects.TimedMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import java.util.List;

public class LoadProjectTask extends AsyncTask<Integer, Void, Boolean> {
    /**
     * When true, item extents are gathered and the map is fitted even if the task was built with
     * fitBounds false; set it before execute, since doInBackground reads it.
     */
    public boolean includeAllItems = false;
    /**
     * Stays empty unless the project row is found, and is handed to the edit overlay in
     * onPostExecute whatever the result.
     */
    private String projectName = "";
    Integer projectId = null;
    private boolean fitBounds = false;
    /**
     * Set when loading runs out of memory; items added before that point stay on the map and the
     * task still reports success.
     */
    boolean tooLarge = false;

    /**
     * The bounds start inverted, with each min above its max, so the first counted coordinate sets
     * both ends; a single waypoint at 40, -100 leaves both latitudes at 40 and both longitudes at
     * -100. If nothing is counted, minLatitude stays 90 and onPostExecute falls back to its fixed
     * view.
     */
    double minLatitude = 90.0f;
    double maxLatitude = -90.0f;

    double minLongitude = 180.0f;
    double maxLongitude = -180.0f;

    private MapItFastMobile activity;
    private ProgressDialog progressDialog;

    /**
     * The progress dialog is created here, before execute, so onPreExecute can configure and show
     * it.
     */
    public LoadProjectTask(MapItFastMobile activity, boolean _fitBounds) {
        this.fitBounds = _fitBounds;

        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        this.activity.isLoading = false;

        this.projectId = null;

        try {
            // A call with no arguments throws here, and the load is logged and reported as failed.
            this.projectId = integers[0];
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        if (this.projectId == null) {
            return false;
        }

        MapItFastDatabase room = MapItFastDatabase.getDatabase(activity);

        try {
            FileLogger.writeLog("I", "LoadProject", "Get Project Id: " + this.projectId);


            // A map controller is created on demand so the item loops have a holder to add to. A
            // null layerOverlay is only logged; the first addItem on it then throws into the outer
            // catch, which returns false.
            if (this.activity.mapHolder == null) {
                this.activity.mapHolder = new MapController(this.activity);
            }
            if (this.activity.mapHolder.layerOverlay == null) {
                FileLogger.logInfo("Main overlay is null when loading project! This causes a fail on load.");
            }

            FileLogger.writeLog("I", "LoadProject", "Load Project From Database");
            // The project row must exist; without it no items are loaded and the load fails.
            this.activity.currentProject = room.getProjectDao().get(this.projectId);
            if(this.activity.currentProject == null){
                FileLogger.writeLog("E", "LoadProject", "ERROR GETTING PROJECT!!! Fatality.");
                return Boolean.FALSE;
            }
            this.projectName = this.activity.currentProject.title;

            FileLogger.writeLog("I", "LoadProject", "Load Points From Database");
            final List<Waypoint> _waypoints = room.getPointDao().findByGroup(this.projectId);
            for (final Waypoint ma : _waypoints) {
                this.activity.mapHolder.layerOverlay.addItem(new MapItemOverlay(ma));
                // Only waypoints strictly inside the latitude and longitude ranges widen the
                // bounds, so a point at exactly 90 or 180, or one with a NaN coordinate, is drawn
                // but not counted.
                if (this.fitBounds || this.includeAllItems) {
                    if (ma.latitude < 90 && ma.latitude > -90 && ma.longitude > -180 && ma.longitude < 180) {
                        this.maxLatitude = Math.max(ma.latitude, this.maxLatitude);
                        this.minLatitude = Math.min(ma.latitude, this.minLatitude);
                        this.maxLongitude = Math.max(ma.longitude, this.maxLongitude);
                        this.minLongitude = Math.min(ma.longitude, this.minLongitude);
                    }
                }
            }

            FileLogger.writeLog("D", "LoadProject", "Zoomed to US " + maxLatitude + " " + maxLongitude + " " + minLatitude + " " + minLongitude);

            FileLogger.writeLog("I", "LoadProject", "Load Pictures From Database");
            final List<Photo> _photos = java.util.Arrays.asList(room.getPictureDao().findAllArray(this.projectId));
            for (final Photo p : _photos) {
                final ProjectMarker m = new ProjectMarker(p);
                this.activity.mapHolder.layerOverlay.addItem(m);

                // Same bounds rule as for waypoints, written as early continues; every photo is
                // added to the overlay before the checks run.
                if (!this.fitBounds && !this.includeAllItems) continue;
                if (!(p.latitude < 90) || !(p.latitude > -90)) continue;
                if (!(p.longitude > -180) || !(p.longitude < 180)) continue;

                this.maxLatitude = Math.max(p.latitude, this.maxLatitude);
                this.minLatitude = Math.min(p.latitude, this.minLatitude);

                this.maxLongitude = Math.max(p.longitude, this.maxLongitude);
                this.minLongitude = Math.min(p.longitude, this.minLongitude);
            }

            room.getGeoLineDao().deleteByDevice(this.projectId);
            FileLogger.writeLog("I", "LoadProject", "Load Lines From Database");

            final List<TrackRecord> _Lines = room.getGeoLineDao().getByDevice(this.projectId);
            for (final TrackRecord rec : _Lines) {

                // An item matching either active drawing is neither added nor counted toward the
                // bounds. mapEditOverlay must be non-null once any line or polygon exists, or the
                // failure is caught and the load returns false.
                if (this.activity.mapEditOverlay.activeDrawing != null && Integer.valueOf(rec.id).equals(this.activity.mapEditOverlay.activeDrawing.getId())) {
                    continue;
                }

                if (this.activity.mapEditOverlay.activeDrawing2 != null && Integer.valueOf(rec.id).equals(this.activity.mapEditOverlay.activeDrawing2.getId())) {
                    continue;
                }

                final MapPolyline line = new MapPolyline(rec);
                // A line contributes its whole bounding box, north and south to latitude and east
                // and west to longitude; a null box leaves the bounds unchanged.
                if (this.fitBounds || this.includeAllItems) {
                    final BoundingBox ext = line.getBoundingBox();
                    if (ext != null) {
                        this.maxLatitude = Math.max(ext.getLatNorth(), this.maxLatitude);
                        this.minLatitude = Math.min(ext.getLatSouth(), this.minLatitude);

                        this.maxLongitude = Math.max(ext.getLonEast(), this.maxLongitude);
                        this.minLongitude = Math.min(ext.getLonWest(), this.minLongitude);
                    }
                }

                // The line is added only after its extent is measured; items matching an active
                // drawing never reach this point.
                this.activity.mapHolder.layerOverlay.addItem(line);
            }

            FileLogger.writeLog("D", "LoadProject", "Zoomed to US " + maxLatitude + " " + maxLongitude + " " + minLatitude + " " + minLongitude);

            FileLogger.writeLog("I", "LoadProject", "Load Polygons From Database");
            final List<TrackRecord2> _Polys = room.getGeoPolygonDao().findAllByParentId(this.projectId);
            // Polygons follow the same rules as lines but are matched to the active drawings by
            // rowId.
            for (final TrackRecord2 rec : _Polys) {
                if (this.activity.mapEditOverlay.activeDrawing != null && Integer.valueOf(rec.rowId).equals(this.activity.mapEditOverlay.activeDrawing.getId())) {
                    continue;
                }

                if (this.activity.mapEditOverlay.activeDrawing2 != null && Integer.valueOf(rec.rowId).equals(this.activity.mapEditOverlay.activeDrawing2.getId())) {
                    continue;
                }

                final PolygonOverlay polygon = new PolygonOverlay(rec);
                if (this.fitBounds || this.includeAllItems) {
                    final BoundingBox ext = polygon.getBoundingBox();
                    if (ext != null) {
                        this.maxLatitude = Math.max(ext.getLatNorth(), this.maxLatitude);
                        this.minLatitude = Math.min(ext.getLatSouth(), this.minLatitude);

                        this.maxLongitude = Math.max(ext.getLonEast(), this.maxLongitude);
                        this.minLongitude = Math.min(ext.getLonWest(), this.minLongitude);
                    }
                }

                this.activity.mapHolder.layerOverlay.addItem(polygon);
            }

            FileLogger.writeLog("D", "LoadProject", "Zoomed to US " + maxLatitude + " " + maxLongitude + " " + minLatitude + " " + minLongitude);

            FileLogger.writeLog("I", "LoadProject", "Load Users From Database");
            final List<PointItem> _points = room.getProjectUserLocationDao().getByProjectId(this.projectId);
            // User positions are drawn but never widen the bounds.
            for (final PointItem rec : _points) {
                final GeoPoint op = new GeoPoint(rec.latitude, rec.longitude, rec.elevation);

                // The title joins creator and iconId with a single space and omits the space when
                // only one is present; a null creator with an iconId gives the iconId alone, and
                // an empty result takes the fixed label.
                String title = "";
                if (rec.creator != null)
                    title += rec.creator;

                if (rec.iconId != null) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += rec.iconId;
                }

                if (title.length() < 1) {
                    title = "User Not Named";
                }

                final String desc = "Last reported position in this project";
                // Besides the built title and fixed description, the marker carries the record's
                // itemTime and title.
                final TimedMarker overlay = new TimedMarker(title, desc, op, rec.itemTime, rec.title);
                this.activity.mapHolder.layerOverlay.addItem(overlay);
            }

        } catch (final OutOfMemoryError ex2) {
            // Running out of memory does not fail the load: loading stops at the current item,
            // tooLarge is set, and the method falls through to return true.
            this.tooLarge = true;
        } catch (final Exception ex) {
            FileLogger.logException(ex);
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        FileLogger.writeLog("I", "LoadProject", "Load Project Finished. Cleaning up.");
        // The dialog reference is cleared only when the dialog was still showing.
        if (this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                FileLogger.logException(e);
            } finally {
                this.progressDialog = null;
            }
        }

        // The map is fitted only when a map view exists; the view is invalidated first so the
        // added items are drawn.
        if (this.activity != null && this.activity.mapHolder != null) {
            if (this.activity.mapHolder.mapView != null) {
                this.activity.mapHolder.mapView.invalidate();

                if (this.fitBounds || this.includeAllItems) {
                    // Any bound beyond 85 degrees latitude or 175 degrees longitude selects the
                    // fixed zoom-5 view instead of a box. The untouched start values also trigger
                    // this: a minLatitude of 90 fails the first test.
                    if (this.minLatitude < -85 || this.minLatitude > 85
                            || this.maxLatitude < -85 || this.maxLatitude > 85
                            || this.minLongitude < -175 || this.maxLongitude > 175) {
                        final int startZoom = 5;
                        this.activity.mapHolder.mapController.setZoom(startZoom);
                        this.activity.mapHolder.mapController.setCenter(new GeoPoint(38.85, -98.85));
                        FileLogger.writeLog("D", "LoadProject", "Zoomed to US " + maxLatitude + " " + maxLongitude + " " + minLatitude + " " + minLongitude);
                    } else {
                        try {
                            // osmdroid's BoundingBox takes north, east, south, west, matching the
                            // max/min order here; if building the box or zooming fails, the
                            // failure is logged and the map stays where it was.
                            final BoundingBox b = new BoundingBox(this.maxLatitude, this.maxLongitude, this.minLatitude, this.minLongitude);
                            this.activity.mapHolder.zoomToBox(b);
                            FileLogger.writeLog("D", "LoadProject", "Zoomed to(Project): " + b.toString());
                        } catch (Exception ex) {
                            FileLogger.logException(ex);
                        }
                    }
                }
            }
        }

        // The two dialogs never both appear, because an out-of-memory load returns true.
        if (!result) {
            AppDialogs.showDialog("Load Failed", "Failed to load project. The project selected to load had a problem when displaying the project information. Please try to load a different project or create a new one, then reload this one again. If problem continues, please contact Example Mapping Support.", this.activity);
        }

        if (this.tooLarge) {
            AppDialogs.showDialog("Project Too Large", "The project you currently have loaded is too large for your device. You can continue mapping, but your older data will no longer show on this device, even though it is still there. All project data will also continue to synchronize as normal.", this.activity);
        }

        if (this.activity.mapHolder != null && this.activity.mapHolder.mapView != null) {
            this.activity.mapHolder.mapView.invalidate();
        }

        // The project name is passed on even after a failed load, in which case it may be empty.
        if (this.activity.mapEditOverlay != null) {
            this.activity.mapEditOverlay.setProjectName(this.projectName);
        }

        this.activity.updateProjectTitle();
    }

    @Override
    protected void onPreExecute() {
        // Cancelling interrupts the background work, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so the map fitting and title update there are skipped.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoadProjectTask.this.cancel(true);
                AppDialogs.showDialog("Back Button Pressed", "The loading of the project has been canceled. Please try to exit MapItFast and try again, or load a new project from the project menu.", LoadProjectTask.this.activity);
            }
        });
        this.progressDialog.setMessage("Loading Project...");
        this.progressDialog.show();
    }
}
