/*
 * Wraps a Waypoint as an osmdroid OverlayItem that draws a pin with an optional label, hit-tests
 * taps against the pin's bounds, renders an HTML info table and keeps the point's database row and
 * sync-tracking rows in step with edits. New points come through the first constructor, which can
 * insert the row on a background thread; stored points come through the Waypoint constructor
 * without any write. update(), remove() and addBuffer() each run their writes in a database
 * transaction and record PointTracking, GeoPolygonTracking or DeleteRequest rows for later upload.
 * Drawing and hit-testing share the static bitmaps in app.map.MapItemOverlay, chosen by
 * record.photoCount.
 */
package com.dorlero.MapItFast.MapObjects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;
import com.dorlero.MapItFast.Tools.CoordinateProjection;

import app.geoline.TrackRecord2;
import app.geoline.Waypoint;

import app.database.DeleteRequest;
import app.telvonex.SyncEngine;

import java.util.ArrayList;
import java.util.List;

import app.tracking.GeoPolygonTracking;
import app.tracking.PointTracking;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import org.locationtech.jts.io.WKBWriter;

import androidx.core.content.ContextCompat;

public class MapItemOverlay extends OverlayItem {

    /**
     * The persisted point behind this overlay; getTitle() and getSnippet() read it live, so
     * in-memory edits show at once, and its id is what update() and delete() look the row up by.
     */
    private Waypoint record;
    /**
     * Set by remove() before the background delete has run, so draw() hides the pin immediately;
     * nothing in this class clears it again.
     */
    private boolean deleted = false;
    /**
     * All three paints are built by initPaints() in both constructors; fillPaint is only passed to
     * drawBitmap, while strokePaint and textPaint draw the label.
     */
    Paint strokePaint;
    Paint textPaint;
    Paint fillPaint;

    /**
     * Builds a fresh Waypoint stamped with the current time; the icon argument goes into position,
     * while photoCount, the key draw() and isHit() use to pick a bitmap, starts at 3.
     */
    public MapItemOverlay(GeoPoint geoPoint, double altitude, String name, String snippet,
                          Integer icon, String address, boolean queueForSync, MapItFastMobile mapItFast) {
        super(name, snippet, geoPoint);

        record = new Waypoint();
        record.note = snippet;
        record.altitude = altitude;
        record.photoCount = 3;
        record.date = org.joda.time.DateTime.now();
        record.timeMillis = record.date.getMillis();

        record.latitude = geoPoint.getLatitude();
        record.longitude = geoPoint.getLongitude();
        record.name = name;
        record.position = icon;
        record.address = address;

        // With queueForSync false no row is written here; update() with localOnly true inserts and
        // queues such a point later.
        if (queueForSync) { // store the point and queue it for upload
            // Access singleton database of MapItFast on a background thread
            MapItFastDatabase db = MapItFastDatabase.
                    getDatabaseWithFallback(mapItFast.getApplicationContext());
            // The insert runs on AsyncTask's shared executor and record.id is set only when it
            // finishes, so getId() called straight after construction can still return the unsaved
            // value.
            AsyncTask.execute(() -> saveInBackground(db, record, queueForSync));
        }

        initPaints();
    }

    /**
     * Wraps an already stored row without touching the database; the Waypoint is kept by
     * reference, so later edits through update() change the caller's object too.
     */
    public MapItemOverlay(Waypoint mapPoint) {

        super(mapPoint.name, mapPoint.note, new GeoPoint(mapPoint.latitude, mapPoint.longitude));
        initPaints();
        record = mapPoint;
    }

    /**
     * Draws a circle of bufferDistance around the point in LatLonPoint's easting/northing units,
     * converts its vertices back to latitude/longitude in the point's own zone, stores it as a
     * TrackRecord2 polygon queued for insert and adds it to the map's layer overlay. The database
     * write runs on the calling thread.
     */
    public void addBuffer(MapItFastMobile mapItFast, double bufferDistance) {
        LatLonPoint latLonPoint = new LatLonPoint(record.latitude, record.longitude);
        Coordinate center = new Coordinate(latLonPoint.easting, latLonPoint.northing);

        GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 4152);

        // A JTS point buffer yields a polygon whose ring is already closed, first vertex repeated
        // last, which createLinearRing below requires.
        Geometry bufferedCircle = geometryFactory.createPoint(center).buffer(bufferDistance);
        // Transform back to lat/long crs
        List convertedCoords = new ArrayList();
        // Every vertex is converted with the centre's zone and zone letter so the whole ring stays
        // in one projection; each new Coordinate puts longitude in x and latitude in y, so the WKB
        // output carries longitude first.
        for (int i = 0; i < bufferedCircle.getCoordinates().length; i++) {
            Coordinate coordinate = bufferedCircle.getCoordinates()[i];
            CoordinateProjection NepCoords = new CoordinateProjection(latLonPoint.zone, latLonPoint.zoneLetter, coordinate.x, coordinate.y);
            convertedCoords.add(new Coordinate(NepCoords.longitude, NepCoords.latitude));
        }
        Polygon convertedBuffer = new Polygon(geometryFactory.createLinearRing((Coordinate[]) convertedCoords.toArray(new Coordinate[convertedCoords.size()])), null, geometryFactory);

        TrackRecord2 bufferTrack = new TrackRecord2();
        bufferTrack.projectId = mapItFast.currentProject.localProjectId;
        // A blank or null name leaves bufferTrack.name at its default instead of producing " -
        // Buffer" on its own.
        if (getRecord().name != null && !getRecord().name.trim().equals(""))
            bufferTrack.name = getRecord().name + " - Buffer";
        bufferTrack.description = "";
        bufferTrack.startTime = org.joda.time.DateTime.now();
        bufferTrack.endTime = org.joda.time.DateTime.now();
        bufferTrack.startTimeMillis = bufferTrack.startTime.getMillis();
        bufferTrack.creator = Settings2.selectedFormName;
        bufferTrack.geometry = new WKBWriter().write(convertedBuffer);
        MapItFastDatabase db = MapItFastDatabase.
                getDatabaseWithFallback(mapItFast.getApplicationContext());
        // insertAndQueue logs and swallows its own errors, so the polygon overlay is still added
        // below even when the insert failed.
        db.runInTransaction(() -> insertAndQueue(db, bufferTrack));
        PolygonOverlay polygonOverlay = new PolygonOverlay(bufferTrack);
        mapItFast.mapHolder.layerOverlay.addItem(polygonOverlay);
    }

    /**
     * The label is drawn twice with matching 24px bold centred paints, so the black 2px stroke
     * outline sits exactly around the white fill.
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(2);
        fillPaint.setARGB(255, 255, 255, 255);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(20f);
        fillPaint.setAntiAlias(true);

        //Paint to style the text background
        strokePaint = new Paint();
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(24f);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        //Paint to style the point marker label
        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The rowId returned by the polygon insert links the new GeoPolygonTracking row, which is
     * marked dirty with operation "I" so it is queued as an insert. Exceptions are logged and not
     * rethrown.
     */
    private static void insertAndQueue(MapItFastDatabase db, TrackRecord2 bufferTrack) {
        try {
            bufferTrack.rowId = (int) db.getGeoPolygonDao().insert(bufferTrack);
            GeoPolygonTracking geoPolygonTracking = new GeoPolygonTracking();
            geoPolygonTracking.localGeoPolygonId = bufferTrack.rowId;
            geoPolygonTracking.syncIsDirty = true;
            geoPolygonTracking.syncOperation = "I";
            db.getGeoPolygonTrackingDao().insertAll(geoPolygonTracking);
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Deletion runs asynchronously, but the deleted flag is set straight away so the next draw()
     * skips the pin; this method does not take the item out of any overlay list.
     */
    public void remove(Context applicationContext) {
        // Access singleton database of MapItFast on a background thread
        AsyncTask.execute(() -> deleteInBackground(applicationContext));
        deleted = true;
    }

    /**
     * Nothing is drawn until the static greenPin has been loaded. The bitmap's bottom centre is
     * anchored on the point: a 41x60 pin at pixel (200, 300) gets its top-left at (180, 240),
     * since the integer width/2 gives 20.
     */
    public void draw(Canvas canvas, MapView mapView, Rect screenRect) {
        if (!deleted && app.map.MapItemOverlay.greenPin != null) {
            Point point = new Point();
            mapView.getProjection().toPixels(getPoint(), point);

            //use the icon's bitmap if there is one, otherwise the default pin
            if (app.map.MapItemOverlay.bitmapsById != null && app.map.MapItemOverlay.bitmapsById.get(record.photoCount) != null) {
                canvas.drawBitmap(app.map.MapItemOverlay.bitmapsById.get(record.photoCount), (float) point.x - app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getWidth() / 2,
                        (float) point.y - app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getHeight(), fillPaint);
            } else {
                canvas.drawBitmap(app.map.MapItemOverlay.greenPin, (float) point.x - app.map.MapItemOverlay.greenPin.getWidth() / 2,
                        (float) point.y - app.map.MapItemOverlay.greenPin.getHeight(), fillPaint);
            }

            // Labels appear only for named points, and only while Settings2.showMapLabels is on.
            if (record.name != null && Settings2.showMapLabels) {
                if (app.map.MapItemOverlay.bitmapsById != null && app.map.MapItemOverlay.bitmapsById.get(record.photoCount) != null) {
                    // Each label is drawn twice at the same spot: the black stroke first, then the
                    // white fill on top. CENTER alignment centres it over the bitmap, with the
                    // baseline at the bitmap's top.
                    canvas.drawText(record.name, (float) point.x, (float) point.y - app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getHeight(), strokePaint);

                    canvas.drawText(record.name, (float) point.x, (float) point.y - app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getHeight(), textPaint);
                } else {
                    canvas.drawText(record.name, (float) point.x, (float) point.y - app.map.MapItemOverlay.greenPin.getHeight(), strokePaint);
                    canvas.drawText(record.name, (float) point.x, (float) point.y - app.map.MapItemOverlay.greenPin.getHeight(), textPaint);
                }
            }
        }
    }

    /**
     * Reloads the row by record.id; if it is gone nothing happens. A positive sortOrder is taken
     * as the server id, so a point-type DeleteRequest is stored for the sync engine before the
     * local row is removed; rows never synced (sortOrder null, 0 or below) are just deleted.
     */
    private void delete(MapItFastDatabase db) {
        try {
            Waypoint mapPoint = db.getPointDao().get(record.id);
            if (mapPoint != null) {
                if (mapPoint.sortOrder != null && mapPoint.sortOrder > 0) {
                    DeleteRequest deleteRequest = new DeleteRequest();
                    deleteRequest.serverId = mapPoint.sortOrder;
                    deleteRequest.objectType = SyncEngine.TYPE_POINT;
                    db.getDeleteRequestDao().insert(deleteRequest);
                }
                db.getPointDao().delete(mapPoint);
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    private void deleteInBackground(Context applicationContext) {
        // Uses getDatabase rather than the getDatabaseWithFallback used elsewhere, and wraps the
        // delete request and row removal in one transaction.
        MapItFastDatabase db = MapItFastDatabase.getDatabase(applicationContext.getApplicationContext());
        db.runInTransaction(() -> delete(db));
    }

    public Waypoint getRecord() {
        return record;
    }

    public int getId() {
        return record.id;
    }

    /**
     * Builds an HTML table with the note (HTML-escaped), formatted latitude and longitude,
     * altitude in the chosen unit, creation time and, when showSyncStatus is on, a line saying
     * whether the point has been synchronized.
     */
    public String getInfoHtml(Context context) {
        String[] coordinates = GpsStatusActivity.formatCoordinates(record.latitude, record.longitude);
        StringBuilder sb = new StringBuilder()
                .append("<style> #info_table tr:nth-child(even) { background-color:")
                .append("#" + Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background)).substring(2, 8))
                .append(";} </style>")
                .append("<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\">")
                .append("<tbody>");
        if (record.note != null && !record.note.equals("")) {
            sb.append("<tr style=\"vertical-align:top\"><td colspan=\"3\">")
                    .append(TextUtils.htmlEncode(record.note)).append("</td></tr>");
        }
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Latitude: </b></td><td style=\"width:1em;\"></td><td>")
                .append(coordinates[0]).append("</td></tr>")
                .append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Longitude: </b></td><td style=\"width:1em;\"></td><td>")
                .append(coordinates[1]).append("</td></tr>");
        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Altitude: </b></td><td style=\"width:1em;\"></td><td>");
        // A null altitude is written back into the record as 0.0, so the record keeps 0.0 after
        // this call.
        if (record.altitude == null) record.altitude = 0.0;
        // Metric mode shows the altitude rounded to whole metres; otherwise metersToFeet converts
        // it before the int cast.
        if (Settings2.mapDisplayMetricMeasure) {
            sb.append((int) (GeoUtils.roundDouble(record.altitude, 0)))
                    .append(" Meters</td></tr>");
        } else {
            sb.append((int) (GeoUtils.metersToFeet(record.altitude, 0)))
                    .append(" Feet</td></tr>");
        }

        sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Created on: </b></td><td style=\"width:1em;\"></td><td>")
                .append(GeoUtils.formatDateTime(record.date))
                .append("</td></tr>");
        if (Settings2.showSyncStatus) {
            sb.append("<tr style=\"vertical-align:top\"><td colspan =\"3\" width=\"35%\" align=\"left\"><b>");
            // A null sortOrder or one below 1 means no server id yet, which shows as "Not
            // Synchronized".
            if (record.sortOrder == null || record.sortOrder < 1) {
                sb.append("Not ");
            }
            sb.append("Synchronized</b></td></tr>");
        }
        return sb.append("</tbody></table>").toString();
    }

    /**
     * Reads the live record so edits made through update() appear without rebuilding the item.
     */
    @Override
    public String getSnippet() {
        return record.note;
    }

    @Override
    public String getTitle() {
        return record.name;
    }

    /**
     * Tests the tap against the same rectangle draw() paints the bitmap into, in screen pixels: a
     * 41x60 pin at pixel (200, 300) gives left 180, top 240, right 220, bottom 300. The label text
     * above the pin is not part of the hit area.
     */
    public boolean isHit(GeoPoint tappedGeoPoint, MapView mapView) {
        RectF r = new RectF();
        // bounds of the drawn bitmap, anchored at its bottom centre
        if (app.map.MapItemOverlay.bitmapsById != null && app.map.MapItemOverlay.bitmapsById.get(record.photoCount) != null) {
            r.set(-app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getWidth() / 2, -app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getHeight(),
                    app.map.MapItemOverlay.bitmapsById.get(record.photoCount).getWidth() / 2, 0);
        } else {
            r.set(-app.map.MapItemOverlay.greenPin.getWidth() / 2, -app.map.MapItemOverlay.greenPin.getHeight(), app.map.MapItemOverlay.greenPin.getWidth() / 2, 0);
        }

        Point point = new Point();
        mapView.getProjection().toPixels(getPoint(), point);
        r.offset(point.x, point.y);
        Point tappedPoint = new Point();
        mapView.getProjection().toPixels(tappedGeoPoint, tappedPoint);
        return r.contains(tappedPoint.x, tappedPoint.y);
    }

    /**
     * Changes the in-memory record first, then persists it in a transaction on the calling thread;
     * a null icon keeps the current one.
     */
    public void update(String name, String snippet, Integer icon, boolean localOnly,
                       MapItFastMobile mapItFast) {
        record.name = name;
        record.note = snippet;

        if (icon != null) {
            record.photoCount = icon;
        }

        // Access singleton database of MapItFast on a background thread
        MapItFastDatabase db = MapItFastDatabase.
                getDatabaseWithFallback(mapItFast.getApplicationContext());
        db.runInTransaction(() -> updateRecord(localOnly, db, name, snippet, icon));
    }

    private void saveInBackground(MapItFastDatabase db, Waypoint record, boolean queueForSync) {
        db.runInTransaction(() -> saveRecord(db, record, queueForSync));
    }

    /**
     * Inserts the point and, when queueForSync is set, a dirty "I" tracking row for the new id;
     * the id is stored into the record field, the same object the constructor passes in. On an
     * exception it is only logged and record.id stays unchanged.
     */
    private void saveRecord(MapItFastDatabase db, Waypoint mapPoint, boolean queueForSync) {
        try {
            int id = (int) db.getPointDao().insertAndGetId(mapPoint);
            if (queueForSync) {
                PointTracking mapPointTracking = new PointTracking();
                mapPointTracking.localPointId = id;
                mapPointTracking.syncIsDirty = true;
                mapPointTracking.syncOperation = "I";

                db.getPointTrackingDao().insertAll(mapPointTracking);
            }
            record.id = id;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * localOnly true inserts the whole record as a new row with a dirty "I" tracking row, the path
     * for points the constructor did not save. Otherwise the stored row gets the new name, note
     * and non-null icon, and its tracking row is adjusted so one pending operation covers the
     * edit.
     */
    private void updateRecord(boolean localOnly, MapItFastDatabase db, String name, String snippet, Integer icon) {
        try {
            if (localOnly) { //save to device and queue an insert
                record.id = (int) db.getPointDao().insertAndGetId(record);

                PointTracking mapPointTracking = new PointTracking();
                mapPointTracking.localPointId = record.id;
                mapPointTracking.syncIsDirty = true;
                mapPointTracking.syncOperation = "I";
                db.getPointTrackingDao().insertAll(mapPointTracking);
            } else { //update
                // If the row is missing, the next line throws NullPointerException, which the
                // catch below logs, so nothing is written.
                Waypoint mapPoint = db.getPointDao().get(record.id);

                mapPoint.name = name;
                mapPoint.note = snippet;
                if (icon != null) {
                    mapPoint.photoCount = icon;
                }
                db.getPointDao().update(mapPoint);

                PointTracking mapPointTracking = db.getPointTrackingDao().findByLocalId(record.id);
                if (mapPointTracking != null) {
                    //an empty syncOperation counts as an update
                    if (mapPointTracking.syncOperation == null) {
                        mapPointTracking.syncOperation = "U";
                    }
                    // Trace: dirty "I" (insert not yet uploaded) becomes dirty "O"; a null
                    // operation was set to "U" above and lands in the else; any other state, such
                    // as a clean "I" or a dirty "O", becomes dirty "U".
                    if (mapPointTracking.syncIsDirty && mapPointTracking.syncOperation.equals("I")) {
                        mapPointTracking.syncOperation = "O"; //change from I to O but stay queued
                    } else {
                        mapPointTracking.syncIsDirty = true;
                        mapPointTracking.syncOperation = "U";
                    }
                    db.getPointTrackingDao().insertAll(mapPointTracking);
                } else {
                    //not in queue yet
                    mapPointTracking = new PointTracking();
                    mapPointTracking.localPointId = record.id;
                    mapPointTracking.syncIsDirty = true;
                    // A row with a positive sortOrder, which delete() sends as the server id, is
                    // queued as an update; without one it is queued as an insert.
                    mapPointTracking.syncOperation = record.sortOrder != null && record.sortOrder > 0 ? "U" : "I";
                    db.getPointTrackingDao().insertAll(mapPointTracking);
                }
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }
}
