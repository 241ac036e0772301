/*
 * Shows a stored Photo record on an osmdroid map as a pin with an optional title, tests whether a
 * tap falls on that pin, and builds an HTML details table for it. Edits, deletes and a buffer
 * polygon around the point are written through the database query executor, so the in-memory Photo
 * and the deleted flag change at once while the database rows change later. The Photo object is
 * shared with callers and is changed in place by rename and onProjectUpdated. Access to busy and
 * fragment goes through synchronized methods, and onProjectUpdated reports to whatever fragment
 * setFragment last stored.
 */
package com.dorlero.MapItFast.MapObjects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.CoordinateProjection;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;

import androidx.core.content.ContextCompat;
import app.database.DeleteRequest;
import app.geoline.Photo;
import app.geoline.TrackRecord2;
import app.telvonex.SyncEngine;
import app.map.MapItemOverlay;
import app.tracking.GeoPolygonTracking;
import app.tracking.PictureTracking;
import app.ui.InfoTabFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import org.locationtech.jts.io.WKBWriter;

public class ProjectMarker extends OverlayItem {

    Paint bitmapPaint;
    Paint outlinePaint;
    Paint textPaint;
    /**
     * Source of the title, description, position and file path read by drawing, hit testing and
     * the HTML; changed in place by rename and onProjectUpdated.
     */
    private Photo project;
    private InfoTabFragment fragment;
    /**
     * Cleared by onProjectUpdated only when the update succeeds; a failed update leaves the flag
     * as it was.
     */
    private boolean busy;
    /**
     * Set by deleteProject right after the delete is queued, so drawing stops even before, or
     * whether or not, the database work succeeds.
     */
    private boolean deleted = false;

    /**
     * The OverlayItem gets a copy of the title, description and position here; getTitle and
     * getSnippet are overridden below so later renames still show, but the GeoPoint stays fixed.
     */
    public ProjectMarker(Photo project) {
        super(project.title, project.description, new GeoPoint(project.latitude, project.longitude));
        this.project = project;
        fragment = null;
        initPaints();

    }

    /**
     * Runs on the query executor. Exceptions are logged and not rethrown.
     */
    private static void insertBufferRecord(MapItFastDatabase db, TrackRecord2 trackRecord) {
        try {
            // The row id returned by the insert is narrowed to int, stored back on the shared
            // record, and used to link the tracking row.
            int idGeneric = trackRecord.rowId = (int) db.getGeoPolygonDao().insert(trackRecord);

            GeoPolygonTracking geoTracking = new GeoPolygonTracking();
            geoTracking.localGeoPolygonId = idGeneric;
            geoTracking.syncIsDirty = true;
            geoTracking.syncOperation = "I";
            db.getGeoPolygonTrackingDao().insertAll(geoTracking);
        } catch (Exception error) {
            FileLogger.logException(error);
        }
    }

    /**
     * Looks the stored Photo up by this marker's parentId; a positive sortOrder on it is used as
     * the server id of the DeleteRequest.
     */
    private void deleteProjectRecords(MapItFastDatabase db) {
        try {
            Photo nsProject = db.getPictureDao().findOne(project.parentId);

            if (nsProject.sortOrder != null && nsProject.sortOrder > 0) {
                // store a deletion history record
                DeleteRequest del = new DeleteRequest();
                del.serverId = nsProject.sortOrder;
                del.objectType = SyncEngine.TYPE_PICTURE;
                db.getDeleteRequestDao().insert(del);
            }
            // remove the local record
            db.getPictureDao().deleteById(nsProject.parentId);
            // The path is parsed as a Uri and only its path part is used. Failures in this file
            // step are caught here, so they never reach the outer handler.
            if (project.filePath != null) {
                try {
                    Uri filePathUri = Uri.parse(project.filePath);
                    File picture = new File(filePathUri.getPath());
                    // This local variable is not the marker's deleted field.
                    boolean deleted = picture.delete();
                    if (!deleted) {
                        FileLogger.writeLog("I", "ProjectPicture", "Problem deleting file, user must manually delete...");
                    }
                } catch (Exception e) {
                    FileLogger.writeLog("E", "ProjectPicture", e.getMessage());
                }
            }
        } catch (Exception error) {
            FileLogger.logException(error);
        }
    }

    /**
     * Name and description are written to the stored row first, then the sync tracking row is
     * created or adjusted.
     */
    private void updateProjectRecords(MapItFastDatabase db, String name, String description, boolean newPhoto) {
        try {
            Photo originalProject = db.getPictureDao().get(project.parentId);
            originalProject.title = name;
            originalProject.description = description;
            db.getPictureDao().update(originalProject);

            // insert or update the tracking record
            if (newPhoto) {
                PictureTracking pictureTracking = new PictureTracking();
                pictureTracking.localPictureId = project.parentId;
                pictureTracking.syncIsDirty = true;
                pictureTracking.syncOperation = "I";
                db.getPictureTrackingDao().insertAll(pictureTracking);
            } else {
                PictureTracking pictureTracking = db.getPictureTrackingDao().findByLocalId(project.parentId);
                if (pictureTracking != null) {
                    // A null operation is treated as "U" so that the equals call below cannot
                    // fail.
                    if (pictureTracking.syncOperation == null) pictureTracking.syncOperation = "U";
                    // Example: {dirty=true, op="I"} becomes op "O" and stays dirty; {dirty=false,
                    // op="I"} or any other op becomes dirty with op "U".
                    if (pictureTracking.syncIsDirty && pictureTracking.syncOperation.equals("I")) {
                        pictureTracking.syncOperation = "O";
                    } else {
                        pictureTracking.syncIsDirty = true;
                        pictureTracking.syncOperation = "U";
                    }
                    db.getPictureTrackingDao().insertAll(pictureTracking);
                } else {
                    pictureTracking = new PictureTracking();
                    pictureTracking.localPictureId = project.parentId;
                    pictureTracking.syncIsDirty = true;
                    // With no tracking row, the in-memory sortOrder decides: non-null gives "U",
                    // null gives "I".
                    pictureTracking.syncOperation = project.sortOrder != null ? "U" : "I";
                    db.getPictureTrackingDao().insertAll(pictureTracking);
                }
            }
        } catch (Exception error) {
            FileLogger.logException(error);
        }
    }

    /**
     * The outline and text paints share size, typeface and centre alignment. Drawing the same
     * string with both gives white text with a black edge, and the x passed to drawText is the
     * text's horizontal centre.
     */
    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setStrokeWidth(2);
        bitmapPaint.setARGB(255, 255, 255, 255);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setTextSize(20.0F);
        bitmapPaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setARGB(255, 0, 0, 0);
        outlinePaint.setTextAlign(Paint.Align.CENTER);
        outlinePaint.setTextSize(24);
        outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The point is converted to easting and northing, so radius is in those same units. The
     * buffered ring is converted back to longitude and latitude with the original zone and zone
     * letter.
     */
    public void createBuffer(MapItFastMobile mapItFastApp, double radius) {
        LatLonPoint latLonPoint = new LatLonPoint(this.project.latitude, this.project.longitude);
        // Build polygon geometry
        Coordinate coord = new Coordinate(latLonPoint.easting, latLonPoint.northing);
        PrecisionModel precisionModel = new PrecisionModel();

        // The SRID is stored on every geometry this factory creates, including the re-projected
        // polygon.
        GeometryFactory geometryFactory = new GeometryFactory(precisionModel, 4152);

        Geometry projectPoint = geometryFactory.createPoint(coord);

        Geometry geoPoly = projectPoint.buffer(radius);
        // Re-project each coordinate of the buffered polygon
        List<Coordinate> coords = new ArrayList<>();
        // The buffer of a point is a single closed ring, so the copied coordinates also start and
        // end on the same point, as createLinearRing needs.
        for (int i = 0; i < geoPoly.getCoordinates().length; i++) {

            Coordinate geoPolyPt = geoPoly.getCoordinates()[i];


            CoordinateProjection cp = new CoordinateProjection(latLonPoint.zone, latLonPoint.zoneLetter,
                    geoPolyPt.x, geoPolyPt.y);
            // JTS keeps x before y, so longitude goes in x and latitude in y.
            coords.add(new Coordinate(cp.longitude, cp.latitude));
        }

        // Null holes give a polygon with only an outer shell.
        Polygon polygon = new Polygon(geometryFactory.createLinearRing(coords.toArray(new Coordinate[coords.size()])), null, geometryFactory);

        WKBWriter geoWriter = new WKBWriter();
        TrackRecord2 trackRecord = new TrackRecord2();
        trackRecord.projectId = mapItFastApp.currentProject.localProjectId;
        // A blank or null title leaves name at the TrackRecord2 default.
        if (getProject().title != null && !getProject().title.trim().equals("")) {
            trackRecord.name = getProject().title + " - Buffer";
        }
        trackRecord.description = "";
        // Start and end are both the creation time, and startTimeMillis mirrors startTime.
        trackRecord.startTime = org.joda.time.DateTime.now();
        trackRecord.endTime = org.joda.time.DateTime.now();
        trackRecord.startTimeMillis = trackRecord.startTime.getMillis();
        trackRecord.creator = Settings2.selectedFormName;
        // The polygon is stored as WKB bytes.
        trackRecord.geometry = geoWriter.write(polygon);

        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(mapItFastApp.getApplicationContext());
        // rowId is filled in later, on the executor thread, on the same trackRecord object that
        // the overlay below holds.
        db.getQueryExecutor().execute(() -> {
            insertBufferRecord(db, trackRecord);
        });

        // Add to the overlay
        PolygonOverlay polyOverlay = new PolygonOverlay(trackRecord);
        // The overlay is added in this call, independent of when the insert in the query executor
        // completes.
        mapItFastApp.mapHolder.layerOverlay.addItem(polyOverlay);
    }

    public void drawProjectMarker(Canvas canvas, MapView mapView) {

        // A deleted marker is skipped. The title is drawn only when it is non-null and
        // showMapLabels is set.
        if (!deleted && MapItemOverlay.defaultPin != null) {
            // draw the img with the bottom center point at the lat long intersection
            Point markerPosition = new Point();
            mapView.getProjection().toPixels(getPoint(), markerPosition);
            // The pin's left edge is x minus half its width and its top is y minus its height.
            // Example: a 32×48 pin at pixel (100,200) is drawn from (84,152).
            canvas.drawBitmap(MapItemOverlay.defaultPin,
                    markerPosition.x - (MapItemOverlay.defaultPin.getWidth() / 2),
                    markerPosition.y - MapItemOverlay.defaultPin.getHeight(),
                    bitmapPaint);

            if (project.title != null && Settings2.showMapLabels) {

                // The outline is drawn first and the fill on top, with the baseline at the pin's
                // top edge, so the title sits just above the pin.
                canvas.drawText(project.title, markerPosition.x,
                        markerPosition.y - MapItemOverlay.defaultPin.getHeight(), outlinePaint);

                canvas.drawText(project.title, markerPosition.x,
                        markerPosition.y - MapItemOverlay.defaultPin.getHeight(), textPaint);
            }
        }
    }

    public Photo getProject() {
        return project;
    }

    /**
     * The table holds the description (HTML-encoded), formatted latitude and longitude, altitude,
     * creation time, and optionally the sync state.
     */
    public String buildInfoHtml(Context context) {
        StringBuilder sb = new StringBuilder();

        String[] labelArray = GpsStatusActivity.formatCoordinates(project.latitude, project.longitude);

        // Dropping the first two hex digits removes the alpha byte. Example: 0xFFEEEEEE gives
        // "ffeeeeee", then "eeeeee". Even rows get this stripe.
        sb.append("<style> #info_table tr:nth-child(even) { background-color:#"
                + Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(),
                R.color.zebra_stripe_background)).substring(2, 8) + ";}"
                + " </style><table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\">" +
                "<tbody>");
        if (project.description != null && !project.description.equals(""))
            sb.append("<tr style=\"vertical-align:top\"><td colspan=\"3\">" + TextUtils.htmlEncode(project.description) + "</td></tr>");
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Latitude: </b></td><td style=\"width:1em;\"></td><td>"
                + labelArray[0]
                + "</td></tr>");
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Longitude: </b></td><td style=\"width:1em;\"></td><td>"
                + labelArray[1]
                + "</td></tr>");
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Altitude: </b></td><td style=\"width:1em;\"></td><td>");
        // Altitude is shown in whole metres, or converted to feet, and the fraction is dropped by
        // the int cast.
        if (Settings2.mapDisplayMetricMeasure) {
            sb.append((int) GeoUtils.roundDouble(project.altitude, 0));
            sb.append(" Meters</td></tr>");
        } else {
            sb.append((int) GeoUtils.metersToFeet(project.altitude, 0));
            sb.append(" Feet</td></tr>");
        }
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Created on: </b></td><td style=\"width:1em;\"></td><td>"
                + GeoUtils.formatDateTime(project.takenAt) + "</td></tr>");
        if (Settings2.showSyncStatus) {
            sb.append("<tr style=\"vertical-align:top\"><td colspan =\"3\" width=\"35%\" align=\"left\"><b>");
            // A null or non-positive sortOrder counts as not synchronized, matching the
            // positive-server-id test in deleteProjectRecords.
            if (project.sortOrder == null || project.sortOrder < 1) {
                sb.append("Not ");
            }
            sb.append("Synchronized</b></td></tr>");
        }

        sb.append("</tbody></table>");

        return sb.toString();
    }

    public synchronized boolean getBusy() {
        return busy;
    }

    /**
     * Both points are projected with the same map projection, so the test runs in screen pixels.
     * Example: a 32×48 pin at (100,200) accepts taps in (84,152) to (116,200).
     */
    public boolean containsPoint(GeoPoint geoPoint, MapView mapView) {
        // hit area: the icon with its bottom center at the marker's position
        RectF r = new RectF();
        r.set(-MapItemOverlay.defaultPin.getWidth() / 2,
                -MapItemOverlay.defaultPin.getHeight(),
                MapItemOverlay.defaultPin.getWidth() / 2, 0);
        Point markerPosition = new Point();
        mapView.getProjection().toPixels(getPoint(), markerPosition);
        r.offset(markerPosition.x, markerPosition.y);

        Point p = new Point();
        mapView.getProjection().toPixels(geoPoint, p);
        float x = p.x;
        float y = p.y;

        return (r.contains(x, y));
    }

    /**
     * On success it clears busy and copies only filePath from the update. The fragment hears the
     * result on success and failure alike, but only while it is added.
     */
    public synchronized void onProjectUpdated(Photo updatedProject, boolean success) {
        if (success) {
            this.busy = false;
            getProject().filePath = updatedProject.filePath;
        }

        if (fragment.isAdded()) {
            fragment.onDownloadResult(success, updatedProject);
        }
    }

    public synchronized void setFragment(InfoTabFragment f) {
        fragment = f;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The shared Photo changes at once, so titles and snippets show the new values before the
     * queued database write runs.
     */
    public void rename(String name, String description, boolean newPhoto, MapItFastMobile app) {
        project.title = name;
        project.description = description;
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(app.getApplicationContext());
        db.getQueryExecutor().execute(() -> {
            updateProjectRecords(db, name, description, newPhoto);
        });
    }

    public void deleteProject(MapItFastMobile app) {
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(app.getApplicationContext());
        db.getQueryExecutor().execute(() -> {
            deleteProjectRecords(db);
        });
        deleted = true;
    }

    /**
     * Reads the live description instead of the snippet captured by the constructor.
     */
    @Override
    public String getSnippet() {
        return project.description;
    }

    /**
     * Reads the live title, so a rename shows without building a new marker.
     */
    @Override
    public String getTitle() {
        return project.title;
    }
}
