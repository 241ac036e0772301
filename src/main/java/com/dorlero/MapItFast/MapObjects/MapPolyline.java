/*
 * Represents one line on an osmdroid map, either recorded from location fixes or drawn by tapping,
 * and keeps it in step with a TrackRecord row whose payload holds the line as WKB. The vertices
 * live in a TreeMap whose key order is the drawing order: addPoint and updateLocation append under
 * increasing keys and widen the min/max lat/lon fields, while putPoint and removePoint edit by
 * key. drawLine and drawVertices project the vertices to the screen on each draw, using
 * cachedPoints and polyPoints as copies that are rebuilt when the vertex count changes. Writes
 * that store the shape first call rebuildGeometry, and most database work runs inside
 * runInTransaction. A row is inserted by finishDrawing, by the autosave path of the recording
 * constructor, or by saveTrack when a track stops, and later writes update that row; createBuffer
 * derives a polygon around the line through UTM and stores it as a separate polygon record.
 */
package com.dorlero.MapItFast.MapObjects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;

import app.ui.AppDialogs;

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
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.telvonex.SyncEngine;
import app.tracking.GeoLineTracking;
import app.tracking.GeoPolygonTracking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;

import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

import app.map.MapItemOverlay;

public class MapPolyline extends org.osmdroid.views.overlay.OverlayItem implements TrackControl
{
    // drawing
    private ArrayList<PointL> polyPoints;
    /**
     * Number of leading polyPoints entries already converted in place from E6 latitude/longitude
     * to projected pixels. Entries at or past this index still hold microdegrees, so drawLine
     * converts only those. clearPoints resets it to zero together with the list.
     */
    private int drawIndex;
    /**
     * Reused by drawLine and rewound on each call, so no Path is allocated per frame.
     */
    private Path path = new Path();
    private final Point tmpPoint1 = new Point();
    private final Point tmpPoint2 = new Point();
    private final RectL tmpBounds = new RectL();
    /**
     * Set whenever a vertex is appended so that updateDistance recomputes the length. putPoint and
     * removePoint do not set it, so the cached distance stays as it was after those edits.
     */
    private boolean distanceDirty = true;
    private double distance = 0;

    // bounding box
    public double minLat = 90;
    /**
     * Together with minLat, these start inverted (each minimum at the top of its range, each
     * maximum at the bottom) so the first vertex sets all four. Appending vertices only widens
     * them, and drawLine uses them to skip lines that are off screen.
     */
    public double maxLat = -90;
    public double minLon = 180;
    public double maxLon = -180;

    // point editing
    private int nextVertexId = 100;

    // states
    private Paint paint = null;
    /**
     * True while a line is being drawn by taps. addPoint accepts points only in this state,
     * drawLine hands over to drawVertices, and createTrack does not touch the database because no
     * row exists yet.
     */
    private boolean editing = false;

    // cached points
    private List<GeoPoint> cachedPoints = null;

    // location tracking
    private Location lastLocation = null;
    /**
     * Counts points added since the last autosave; updateLocation increments it only when autosave
     * is on.
     */
    private int pointsSinceSave = 0;
    private TrackState state = TrackState.STOP;
    /**
     * Set by insertRecord so that a later saveTrack updates the existing row instead of inserting
     * a second one.
     */
    private boolean inserted = false;

    // record and vertices
    private TrackRecord record;
    /**
     * Keyed by vertex id. TreeMap iteration is in ascending key order, and that order is the order
     * of the line. Vertices loaded from WKB use keys 1..n; appended points use 101, 102, and so
     * on.
     */
    private Map<Integer, GeoPoint> vertices;

    /// Methods
    public MapPolyline(int owner, String kind)
    {
        // Starts a line to be drawn by taps: stopped, in editing mode, with no database row until
        // finishDrawing inserts one.
        super("", "", new GeoPoint(0, 0));
        state = TrackState.STOP;
        editing = true;

        record = new TrackRecord();
        record.projectId = owner;
        record.name = "";
        record.description = "";
        record.time = DateTime.now();
        record.timeMillis = record.time.getMillis();
        record.creator = kind;

        vertices = new TreeMap<>();
    }

    public MapPolyline(String title, String desc, int owner, String kind, MapItFastMobile act)
    {
        super(title, desc, new GeoPoint(0, 0));
        // Called before record is assigned; this works only because GO does not reach the database
        // code, which dereferences record.
        setState(TrackState.GO, act);

        record = new TrackRecord();
        record.projectId = owner;
        record.name = title;
        record.description = desc;
        record.time = DateTime.now();
        record.timeMillis = record.time.getMillis();
        record.creator = kind;
        if(Settings2.autoSavePolysWhenMapping){
            MapItFastDatabase db = MapItFastDatabase.getDatabase(act);
            // The insert runs at once to obtain the id that the track panels keep. saveTrack later
            // updates rather than inserts when Settings2.autoSavePolysWhenMapping is set, so it relies on this id.
            loadId(db);
        }

        vertices = new TreeMap<>();
    }

    public MapPolyline(TrackRecord rec)
    {
        // Rebuilds a stored line from its row: it decodes the WKB payload into vertices keyed 1..n
        // and grows the bounds from each coordinate (x is longitude, y is latitude).
        super(rec.name, rec.description, new GeoPoint(0, 0));

        state = TrackState.STOP;
        record = rec;
        vertices = new TreeMap<>();
        if(null != rec.payload)
        {
            // load geometry, convert to vertices
            try
            {
                // read the geometry
                Geometry geom = new WKBReader().read(rec.payload);
                // Any geometry other than a LineString is ignored, which leaves the vertex map
                // empty and the bounds inverted.
                if(geom instanceof LineString)
                {
                    // extract the vertex points
                    int i = 1;
                    Coordinate[] coords = geom.getCoordinates();
                    for(Coordinate coord : coords)
                    {
                        // add the vertex
                        GeoPoint p = new GeoPoint(coord.y, coord.x);
                        vertices.put(i,p);

                        // set bounds
                        maxLat = Math.max(coord.y, maxLat);
                        minLat = Math.min(coord.y, minLat);
                        maxLon = Math.max(coord.x, maxLon);
                        minLon = Math.min(coord.x, minLon);

                        // next
                        i++;
                    }
                }
            }
            catch(Exception ex){FileLogger.logError(ex);}
        }
        else {FileLogger.logInfo("Geometry not found for this polyline. Unable to display. ID " + rec.geoLineId);}

        // Builds the paint from the stored color, width and style so that the line draws as saved.
        updatePaint();
    }

    /**
     * Writes the current shape to the existing row; updateLocation calls it for periodic autosave
     * while recording.
     */
    private void updateRecord(MapItFastDatabase db)
    {
        try{
            // rebuild the geometry
            rebuildGeometry();

            // save back to the database
            db.getGeoLineDao().update(record);

        } catch (Exception e){
            FileLogger.logError(e);
        }
    }

    /**
     * Inserts the buffer polygon, copies the generated row id into the record, and adds a tracking
     * row marked dirty with operation "I" so that sync uploads it.
     */
    private static void insertBuffer(MapItFastDatabase db, TrackRecord2 rec)
    {
        try
        {
            // add to the database
            int bufId = (int)db.getGeoPolygonDao().insert(rec);
            rec.rowId = bufId;

            // add for sync
            GeoPolygonTracking poly = new GeoPolygonTracking();
            poly.localGeoPolygonId = bufId;
            poly.syncIsDirty = true;
            poly.syncOperation = "I";
            db.getGeoPolygonTrackingDao().insertAll(poly);
        }
        catch(Exception ex) {FileLogger.logError(ex);}
    }

    /**
     * Runs when a track is stopped. It stores the shape under the existing id when one was
     * obtained earlier (autosave insert or insertRecord), or otherwise inserts and takes the new
     * id, and then marks the line for sync.
     */
    private void saveTrack(MapItFastDatabase db) {
        try
        {
            // make sure geometry updated
            rebuildGeometry();

            if(Settings2.autoSavePolysWhenMapping || inserted) {
                // since we already have an id, just update
                db.getGeoLineDao().update(record);
            }
            else {
                // get a new id
                record.id = (int) db.getGeoLineDao().insert(record);
            }

            // An existing tracking row is reused and overwritten, so a line keeps at most one
            // tracking entry here; the operation is always "I".
            GeoLineTracking track = db.getGeoLineTrackingDao().findByLocalId(record.id);
            if (null == track) {track = new GeoLineTracking();}
            track.localGeoLineId = record.id;
            track.syncIsDirty = true;
            track.syncOperation = "I";
            db.getGeoLineTrackingDao().insertAll(track);
        }
        catch (Exception e){FileLogger.logError(e);}
    }

    /**
     * Deletes by the stored id. If that lookup returns nothing, the field access below throws, the
     * exception is logged, and nothing is removed.
     */
    private void deleteRecord(MapItFastDatabase db)
    {
        // Get the database record
        try
        {
            // get the track from the database to delete
            TrackRecord trackRec = db.getGeoLineDao().get(record.id);

            // delete the track from the sync database
            if(trackRec.geoLineId != null && trackRec.geoLineId > 0) {
                // A delete request is queued only for lines that already have a positive server
                // id; lines never synced are just removed locally.
                DeleteRequest request = new DeleteRequest();
                request.serverId = trackRec.geoLineId;
                request.objectType = SyncEngine.TYPE_LINE;
                db.getDeleteRequestDao().insert(request);
            }

            // delete the track from the local database
            db.getGeoLineDao().remove(trackRec);
        }
        catch (Exception e){ FileLogger.logError(e);}
    }

    /**
     * Performs the first insert for a drawn line: geometry, then the row, then a dirty "I"
     * tracking entry keyed by the new local id.
     */
    private void insertRecord(MapItFastDatabase db) {
        try
        {
            // make sure geometry is up to date
            rebuildGeometry();

            // add the track
            int id = (int) db.getGeoLineDao().insert(record);
            record.id = id;
            // Prevents saveTrack from inserting the same line again when it is later stopped.
            inserted = true;

            // add the track for sync
            GeoLineTracking track = new GeoLineTracking();
            track.localGeoLineId = id;
            track.syncIsDirty = true;
            track.syncOperation = "I";
            db.getGeoLineTrackingDao().insertAll(track);
        }
        catch (Exception e){FileLogger.logError(e);}
    }

    /**
     * Inserts the record as it stands (no payload yet) only to reserve an id; later saves update
     * this row.
     */
    private void loadId(MapItFastDatabase db){record.id = (int)db.getGeoLineDao().insert(record);}

    /**
     * Applies only the non-null arguments to the row as read from the database, not to the
     * in-memory record. The stored payload is therefore left as it is.
     */
    private void updateFields(MapItFastDatabase db, String title, String desc, String hexColor, String style, Double width)
    {
        try {
            TrackRecord rec = db.getGeoLineDao().get(record.id);
            if(null != title) {rec.name = title;}
            if(null != desc) {rec.description = desc;}
            if(null != hexColor) {rec.color = hexColor;}
            if(null != style) {rec.style = style;}
            if(null != width) {rec.width = width;}
            db.getGeoLineDao().update(rec);

            // mark for sync if stopped
            if(state == TrackState.STOP)
            {
                // create new or reference existing sync record
                GeoLineTracking track = db.getGeoLineTrackingDao().findByLocalId(record.id);
                if (null == track) {track = new GeoLineTracking();}
                track.localGeoLineId = record.id;
                // "U" when the line already has a nonzero server id, otherwise "I". For example, a
                // geoLineId of 0 or null gives "I".
                track.syncOperation = (null != record.geoLineId && record.geoLineId != 0) ? "U" : "I";
                track.syncIsDirty = true;
                db.getGeoLineTrackingDao().insertAll(track);
            }
        }
        catch (Exception e) {FileLogger.logError(e);}
    }

    /**
     * Builds a LineString from the vertices in key order, with x = longitude, y = latitude and z =
     * altitude, and stores it as WKB in record.payload. With a single vertex, JTS rejects the
     * LineString and throws, which every caller catches and logs, so nothing is written.
     */
    private void rebuildGeometry() {
        // convert to geometry
        List<Coordinate> points = new ArrayList<Coordinate>();
        Collection<GeoPoint> geoPoints = vertices.values();
        for (GeoPoint p : geoPoints) {points.add(new Coordinate(p.getLongitude(), p.getLatitude(), p.getAltitude()));}

        // Geometries from this factory carry SRID 4152.
        GeometryFactory factory = new GeometryFactory(new PrecisionModel(), 4152);
        LineString geom = factory.createLineString(points.toArray(new Coordinate[points.size()]));

        // now update the record
        WKBWriter writer = new WKBWriter();
        record.payload = writer.write(geom);
    }

    /**
     * Projects the vertices to UTM, buffers the line there by the given distance, projects the
     * outline back to latitude/longitude, and then both stores it and shows it as a polygon. The
     * distance is in the units of the easting/northing values. Any failure is logged and reported
     * in a dialog.
     */
    public void createBuffer(MapItFastMobile act, double distance)
    {
        try {
            List<Coordinate> points = new ArrayList<>();

            // The vertex copy is refreshed when it is missing or its size differs; if the map
            // changes during the copy, the buffer is abandoned without a message.
            if(cachedPoints == null || cachedPoints.size() != vertices.size()) {
                try{cachedPoints = new ArrayList<>(vertices.values());}
                catch (ConcurrentModificationException cme) {return;}
            }

            int zone = 0;
            char zoneLetter = 'X';
            Coordinate coord = null;

            Iterator<GeoPoint> vertexSet = cachedPoints.iterator();
            while (vertexSet.hasNext()) {
                GeoPoint p = vertexSet.next();
                LatLonPoint utm = new LatLonPoint(p.getLatitude(), p.getLongitude());

                Coordinate utmCoord = new Coordinate(utm.easting, utm.northing);

                // the zone of the first point is used for the whole line
                if (coord == null) {
                    // Only the first vertex's zone is kept, and it is used again for the inverse
                    // projection of every buffer point, so all points share one grid.
                    zone = utm.zone;
                    zoneLetter = utm.zoneLetter;
                    coord = utmCoord;
                }

                points.add(utmCoord);
            }

            // build the polyline in UTM
            GeometryFactory factory1 = new GeometryFactory(new PrecisionModel(), 4152);
            LineString geom = factory1.createLineString(points.toArray(new Coordinate[points.size()]));

            // create the buffer
            Geometry geom1 = geom.buffer(distance, 1, 2);

            // convert back to Lat/Lon
            List<Coordinate> newpoints = new ArrayList<>();
            // The buffer call uses one segment per quarter circle and flat end caps (JTS cap style
            // 2). Its coordinates are converted back one by one, keeping the first and last so
            // that the ring can be closed.
            Coordinate firstPoint = null;
            Coordinate lastPoint = null;
            for (int i = 0; i < geom1.getCoordinates().length; i++)
            {
                Coordinate point = geom1.getCoordinates()[i];
                CoordinateProjection proj = new CoordinateProjection(zone, zoneLetter, point.x, point.y);

                if(firstPoint == null) {firstPoint = new Coordinate(proj.longitude, proj.latitude);}

                lastPoint = new Coordinate(proj.longitude, proj.latitude);
                newpoints.add(lastPoint);
            }

            // close the ring if needed
            if(firstPoint != null && lastPoint != null && (firstPoint.x != lastPoint.x || firstPoint.y != lastPoint.y)) {newpoints.add(firstPoint);}
            // A JTS LinearRing must start and end on the same coordinate, which is why the first
            // point is appended above whenever the ends differ.
            LinearRing linearRing = factory1.createLinearRing(newpoints.toArray(new Coordinate[newpoints.size()]));
            Polygon polygon = new Polygon(linearRing, null, factory1);

            // create the buffer entity
            TrackRecord2 buffer = new TrackRecord2();
            buffer.projectId = act.currentProject.localProjectId;
            // The name is set only when the line has a non-blank name, for example "Creek -
            // Buffer".
            if(record.name != null && !record.name.trim().equals("")){buffer.name = record.name + " - Buffer";}
            buffer.description = "";
            buffer.startTime = DateTime.now();
            buffer.startTimeMillis = buffer.startTime.getMillis();
            buffer.endTime = DateTime.now();
            buffer.creator = Settings2.selectedFormName;

            // write this polygon back
            WKBWriter wrtier = new WKBWriter();
            buffer.geometry = wrtier.write(polygon);

            // add it to the database
            final MapItFastDatabase[] db = {MapItFastDatabase.getDatabaseWithFallback(act.getApplicationContext())};
            // The insert runs in a transaction, so the polygon row and its tracking row are
            // written together.
            db[0].runInTransaction( () -> {insertBuffer(db[0], buffer);});

            // create a polygon overlay and add it to the map
            PolygonOverlay overlay = new PolygonOverlay(buffer);
            // The overlay is added straight away, so the buffer shows without reloading the layer.
            act.mapHolder.layerOverlay.addItem(overlay);
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            AppDialogs.showDialog("Error Buffering", "There was an error while trying to buffer this line. Please try again later.", act );
        }
    }

    /**
     * Drops the E6 point list and resets drawIndex, so drawLine rebuilds and reprojects every
     * point.
     */
    public void clearPoints() {
        polyPoints = new ArrayList<PointL>();
        drawIndex = 0;
    }

    /**
     * The clamping below overwrites the bound fields themselves, keeping them inside the ranges
     * BoundingBox accepts.
     */
    public org.osmdroid.util.BoundingBox getBoundingBox() {
        // find the bounding box that includes the entire polyline
        org.osmdroid.util.BoundingBox b = null;

        // keep within the valid lat/lon range
        if (maxLat >= 90) {maxLat = 89.999999;}
        if (maxLon >= 180) {maxLon = 179.999999;}
        if (minLon <= -180) {minLon = -179.99999;}
        if (minLat <= -90) {minLat = -89.9999999;}

        // return a bounding box that fits the polyline
        try {
            // If BoundingBox throws for these values, for example with no vertices and
            // still-inverted bounds, the caller receives null.
            b = new org.osmdroid.util.BoundingBox(maxLat, maxLon, minLat, minLon);
        } catch (Exception e){
        }

        return b;
    }

    /**
     * With no vertices this returns (0, 0) rather than null.
     */
    public GeoPoint getFirstPoint()
    {
        // The first vertex in key order: key 1 for vertices loaded from a stored geometry, key 101
        // for a line built from new points.
        if(null != vertices && !vertices.isEmpty()){return vertices.values().iterator().next();}
        {return new GeoPoint(0, 0);}
    }

    public String getKind() {
        // return the kind of line
        return record.creator;
    }

    /**
     * Sums the distances between consecutive vertices in key order, skipping NaN legs, and caches
     * the total until a vertex is appended again.
     */
    public void updateDistance() {
        if (distanceDirty)
        {
            double tmpDist = 0;
            boolean first = true;
            double lastLat = 0;
            double lastLon = 0;

            try {
                Collection<GeoPoint> values = vertices.values();

                for (GeoPoint value : values) {
                    if (first) {
                        lastLat = value.getLatitude();
                        lastLon = value.getLongitude();
                        first = false;
                    }else {
                        double thisLat = value.getLatitude();
                        double thisLon = value.getLongitude();
                        // The 'M' unit is read as miles by getInfoHtml, which multiplies by 5280
                        // for feet and by 1.60934 for kilometres.
                        double dist = GeoUtils.distance(lastLat, lastLon, thisLat, thisLon, 'M');
                        if (!Double.isNaN(dist)) {tmpDist += dist;}
                        lastLat = thisLat;
                        lastLon = thisLon;
                    }
                }
            } catch (ConcurrentModificationException cme) {FileLogger.logInfo("Attempted to get distance while mapping line. CME Thrown." );}

            // If the map changes during the walk, the partial sum is stored and the dirty flag is
            // cleared anyway.
            distance = tmpDist;
            distanceDirty = false;
        }
    }

    /**
     * Returns the cached value; call updateDistance first to bring it up to date.
     */
    public double getDistance(){return distance;}

    // return formatted html that shows distance, time, synched
    public String getInfoHtml(Context context) {
        // Builds an HTML table with description, distance, start, end and optionally sync status;
        // alternate rows are shaded with the zebra color.
        StringBuilder strReturn = new StringBuilder();

        // toHexString of the ARGB color, with its first two characters (alpha) dropped; for
        // example 0xFFEEEEEE gives "ffeeeeee" and then "#eeeeee".
        String altColor = "#" + Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background)).substring(2, 8);
        String style = "<style>" +
            " #info_table tr:nth-child(even) {" +" background-color:" + altColor + ";}" + " </style>" +
            "<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\">" + "<tbody>";

        strReturn.append(style);

        // description
        String description = record.description;
        if (null != description && !description.equals("")) {
            // The description is HTML-encoded so that user text cannot inject markup into the
            // table.
            strReturn.append("<tr style=\"vertical-align:top\">" + "<td colspan=\"3\">" + TextUtils.htmlEncode(description) + "</td>" + "</tr>");
        }

        // distance
        updateDistance();
        strReturn.append("<tr style=\"vertical-align:top\">" + "<td align=\"right\"><b>Distance: </b></td>" +
            "<td width=\"35%\" style=\"width:1em;\"></td>" + "<td>");

        // Distances under one unit switch to the smaller unit; for example, 0.5 miles shows as
        // 2640 Feet, and in metric as 0.80467 km, then as 805 Meters after rounding to 0 places.
        if (!Settings2.mapDisplayMetricMeasure) {
            if (distance < 1) {
                double calcDist = GeoUtils.roundDouble(distance * 5280, 0);
                strReturn.append((int) calcDist + " Feet");
            } else {
                strReturn.append(GeoUtils.roundDouble(distance, 2) + " Miles");
            }
        } else {
            double metricDist = distance * 1.60934;
            if (metricDist < 1) {
                metricDist = GeoUtils.roundDouble(metricDist * 1000, 0);
                strReturn.append((int) metricDist + " Meters");
            } else {
                strReturn.append(GeoUtils.roundDouble(metricDist, 3) + " KM");
            }
        }

        strReturn.append("</td>" + "</tr>");

        // start
        strReturn.append("<tr style=\"vertical-align:top\">" +
            "<td width=\"35%\" align=\"right\"><b>Start: </b></td>" + "<td style=\"width:1em;\"></td>" + "<td>");
        // The time cell is written only when the value exists.
        if (null != record && null != record.time) {strReturn.append(GeoUtils.formatDateTime(record.time) + "</td>");}

        // end
        strReturn.append("<tr style=\"vertical-align:top\">" +
            "<td width=\"35%\" align=\"right\"><b>End: </b></td>" + "<td style=\"width:1em;\"></td>" + "<td>");
        if (null != record && null != record.endTime) {strReturn.append(GeoUtils.formatDateTime(record.endTime) + "</td>");}

        // synch status if logged in
        if (Settings2.showSyncStatus) {
            strReturn.append("<tr style=\"vertical-align:top\">" + "<td colspan =\"3\" width=\"35%\" align=\"left\"><b>");
            // A line counts as synchronized only when it has a server id of at least 1.
            if (null == record.geoLineId || record.geoLineId < 1) {strReturn.append("Not ");}
            strReturn.append("Synchronized</b></td></th></tr>");
        }

        return strReturn.toString();
    }

    /**
     * Returns true when the bounding rectangle of any segment, taken in key order, meets a square
     * of 20 pixels either side of the touch point.
     */
    public boolean hitTestLine(GeoPoint position, org.osmdroid.views.MapView mapView) {
        Point clickPoint = new Point(); Point vertex1 = null; RectF touchWindow = new RectF(); Path lineSegment = new Path();
        mapView.getProjection().toPixels(position, clickPoint);

        int x = clickPoint.x;
        int y = clickPoint.y;
        int radius = 20;

        // A 40x40 pixel window centred on the touch, for example (80,80)-(120,120) for a touch at
        // (100,100).
        touchWindow.set(x-radius,y-radius, x+radius, y+radius);

        for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
            Point vertex2 = new Point();
            try {
                mapView.getProjection().toPixels(entry.getValue(), vertex2);

                if (vertex1 != null) {
                    lineSegment.reset();
                    lineSegment.moveTo(vertex1.x, vertex1.y);
                    lineSegment.lineTo(vertex2.x, vertex2.y);

                    // compute bounds of line
                    RectF lineRect = new RectF();
                    // Only the segment's bounding rectangle is tested, so a touch near a long
                    // diagonal segment can count as a hit even when it is far from the segment
                    // itself.
                    lineSegment.computeBounds(lineRect, false);

                    // check for intersection of line bounds and touch window
                    if (touchWindow.intersect(lineRect)) {
                        return true;
                    }
                }

                vertex1 = vertex2;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Draws the line being edited: with fewer than three vertices only red dots of radius 10
     * appear; otherwise the path is stroked, and dots are added on each vertex while editing.
     */
    public void drawVertices(Canvas canvas, org.osmdroid.views.MapView mapView)
    {
        if(vertices.size() < 3)
        {
            for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
                Point vertex = new Point();
                GeoPoint vpoint = entry.getValue();
                mapView.getProjection().toPixels(vpoint, vertex);
                int rad = 10;
                canvas.drawCircle(vertex.x, vertex.y, rad, MapItemOverlay.redFillPaint); }

            return;
        }

        // The copy is refreshed when it is missing or its size differs; putPoint and removePoint
        // set it to null so that moved points are picked up too. If the map changes during the
        // copy, this frame is skipped.
        if(cachedPoints == null || cachedPoints.size() != vertices.size()) {
            try{cachedPoints = new ArrayList<>(vertices.values());}
            catch (ConcurrentModificationException cme) {return;} // failed, just wait for next iteration
        }

        Path path = new Path();
        boolean firstPoint = true;

        for(GeoPoint vpoint : cachedPoints)
        {
            Point vertex = new Point();
            mapView.getProjection().toPixels(vpoint, vertex);
            if (firstPoint) {
                path.moveTo(vertex.x, vertex.y);
                firstPoint = false;
            } else {
                path.lineTo(vertex.x, vertex.y);
            }
        }

        if (paint != null) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawPath(path, MapItemOverlay.highlightPaint);
        }

        // Vertex dots are drawn over the path so that each one can be found and dragged by
        // findVertexId.
        if (editing) {
            for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
                GeoPoint vpoint2 = entry.getValue();
                Point vertex2 = new Point();
                mapView.getProjection().toPixels(vpoint2, vertex2);

                int rad = 10;
                canvas.drawCircle(vertex2.x, vertex2.y, rad, MapItemOverlay.redFillPaint);
            }
        }
    }

    /**
     * Draws a finished line, or passes to drawVertices while editing. It skips lines whose bounds
     * miss the clip area, keeps the points in projected pixels, and strokes only the segments near
     * the visible area.
     */
    public void drawLine(Canvas canvas, org.osmdroid.views.MapView mapView, Rect clipRect, boolean shadow)
    {
        if (editing) {
            drawVertices(canvas, mapView);
            return;
        }

        // A line needs two vertices to draw; lines with fewer are left out.
        if (vertices.size() < 2) {return;}

        // skip the line if its bounds are not on screen
        GeoPoint topRight = new GeoPoint(maxLat, maxLon);
        GeoPoint bottomLeft = new GeoPoint(minLat, minLon);
        // The corners of the stored bounds are projected to screen pixels to form the line's
        // screen rectangle; if that rectangle neither contains nor meets clipRect, nothing is
        // drawn.
        Point pTopRight = mapView.getProjection().toPixels(topRight, null);
        Point pBottomLeft = mapView.getProjection().toPixels(bottomLeft, null);
        Rect lineRect = new Rect(pBottomLeft.x, pTopRight.y, pTopRight.x, pBottomLeft.y);
        if (!lineRect.contains(clipRect) && !lineRect.intersect(clipRect)) {return;}

        // rebuild the point list when the vertices changed
        if (polyPoints == null || polyPoints.size() != vertices.size()) {
            // The point list is rebuilt only when its count differs from the vertex count; if the
            // map changes during the rebuild, it is left partial and the next frame tries again.
            clearPoints();
            try {
                for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
                    GeoPoint value = entry.getValue();
                    if (value == null) {continue;}
                    // Latitude and longitude are stored as truncated microdegrees, for example
                    // 45.1234567 becomes 45123456; null vertices are skipped.
                    polyPoints.add(new PointL((int) (value.getLatitude() * 1E06), (int) (value.getLongitude() * 1E06)));
                }
            } catch (ConcurrentModificationException cme) {
                FileLogger.writeLog("V", "Polyline", "Unable to draw line - busy adding points.");
            } catch (Exception ex) {}
        }

        // The shadow pass only refreshes the point list and draws nothing.
        if (shadow) {return;}

        int size = polyPoints.size();
        // With a single usable point, each vertex is drawn as a red dot instead of a line.
        if (size < 2) {
            if (size == 1) {
                for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
                    Point vertex = new Point();
                    GeoPoint vpoint = entry.getValue();
                    mapView.getProjection().toPixels(vpoint, vertex);
                    canvas.drawCircle(vertex.x, vertex.y, 10, MapItemOverlay.redFillPaint);
                }
            }
            return;
        }

        org.osmdroid.views.Projection projection = mapView.getProjection();

        // project the points not yet projected
        while (drawIndex < size) {
            // Only points added since the last draw are converted; each PointL is overwritten with
            // its projected pixel coordinates.
            PointL pt = polyPoints.get(drawIndex);
            projection.toProjectedPixels(pt.x, pt.y, pt);
            drawIndex++;
        }

        // visible area in projected coordinates
        BoundingBox box = projection.getBoundingBox();
        // The visible map area, expressed in the same projected pixel space as polyPoints, so the
        // two can be compared directly.
        PointL topLeft = projection.toProjectedPixels(box.getLatNorth(), box.getLonWest(), null);
        PointL bottomRight = projection.toProjectedPixels(box.getLatSouth(), box.getLonEast(), null);
        RectL clipBounds = new RectL(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

        // build the path from the visible segments only
        path.rewind();
        // The walk runs from the last point back to the first. tmpBounds spans every point since
        // the last one drawn, so skipped short steps still count toward visibility.
        PointL lastPoint = polyPoints.get(size - 1);
        tmpBounds.set(lastPoint.x, lastPoint.y, lastPoint.x, lastPoint.y);
        Point screenPoint0 = null;
        for (int i = size - 2; i >= 0; i--) {
            PointL pt = polyPoints.get(i);
            tmpBounds.union(pt.x, pt.y);
            // When the run since the last drawn point lies wholly outside the view, the path is
            // broken and the next visible segment starts with a new moveTo.
            if (!RectL.intersects(clipBounds, tmpBounds)) {
                lastPoint = pt;
                screenPoint0 = null;
            } else {
                if (screenPoint0 == null) {
                    screenPoint0 = projection.toPixelsFromProjected(lastPoint, tmpPoint1);
                    path.moveTo(screenPoint0.x, screenPoint0.y);
                }
                Point screenPoint1 = projection.toPixelsFromProjected(pt, tmpPoint2);

                // skip segments shorter than a pixel
                if (Math.abs(screenPoint1.x - screenPoint0.x) + Math.abs(screenPoint1.y - screenPoint0.y) > 1) {
                    // A step is drawn only when it moves more than one pixel in x plus y; shorter
                    // steps are merged into the next one.
                    path.lineTo(screenPoint1.x, screenPoint1.y);
                    screenPoint0.x = screenPoint1.x;
                    screenPoint0.y = screenPoint1.y;
                    tmpBounds.set(pt.x, pt.y, pt.x, pt.y);
                    lastPoint = pt;
                }
            }
        }

        if (paint != null) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawPath(path, MapItemOverlay.highlightPaint);
        }
    }

    /**
     * Sets the stroke from the record: the parsed color, or the highlight color when it is missing
     * or fails to parse; the width; and a dash effect for the "Dashed" style.
     */
    public void updatePaint(){      // Not Thread Safe
        paint = new Paint();

        // set the color
        if (record.color == null) {
            paint.setColor(MapItemOverlay.highlightPaint.getColor());
        } else {
            try {
                paint.setColor(Color.parseColor(record.color));
            } catch (Exception ex) {
                paint.setColor(MapItemOverlay.highlightPaint.getColor());
            }
        }

        // set the width
        if ((record.width == null) || !(record.width > 0)) {
            // A missing or non-positive width gives 15 pixels; otherwise the stored width is
            // scaled by 1.5, so 4 gives 6.
            paint.setStrokeWidth(10 + 5);
        } else {
            paint.setStrokeWidth(record.width.floatValue() * 1.5f);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // get the style
        if ("Dashed".equals(record.style)) {
            // Dashes of 5 pixels drawn with gaps of 5 pixels.
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[] {5.0f, 5.0f}, 0.0f));
        }

    }

    /// TrackControl Implementation

    // track location changes
    @Override
    public void updateLocation(Location location, Context context) {

        // any location at all?
        if (null == location) return;

        // same location?
        if (lastLocation != null) {
            // A fix with the same latitude, longitude and altitude as the last accepted fix is
            // ignored, so a stationary device adds no vertices.
            if (lastLocation.getLatitude() == location.getLatitude()
                    && lastLocation.getLongitude() == location.getLongitude()
                    && lastLocation.getAltitude() == location.getAltitude()) {

                return;
            }
        }

        // paused
        if (state == TrackState.STOP || state == TrackState.PAUSED) return;

        // add the point
        lastLocation = location;
        // Only fixes that pass the checks above become vertices, and lastLocation is updated only
        // here. Start time is set on the first vertex and end time on every vertex.
        GeoPoint gPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        distanceDirty = true;
        if (vertices.isEmpty()) {
            record.time = DateTime.now();
        }
        record.endTime = DateTime.now();

        // The id is increased before use, so the first appended vertex gets key 101 and each later
        // one a larger key, which keeps appended points at the end.
        nextVertexId++;
        try {
            vertices.put(nextVertexId, gPoint);
        } catch (NullPointerException npe) {
            FileLogger.logInfo("NPE Caught when inserting vertex on polyline.");
        }

        // set bounds
        maxLat = Math.max(gPoint.getLatitude(), maxLat);
        minLat = Math.min(gPoint.getLatitude(), minLat);
        maxLon = Math.max(gPoint.getLongitude(), maxLon);
        minLon = Math.min(gPoint.getLongitude(), minLon);

        // post to DB
        if (Settings2.autoSavePolysWhenMapping && ++pointsSinceSave > 20) {
            // The counter increases only while autosave is on and the save runs when it passes 20.
            // Starting from 0, the 21st accepted point triggers updateRecord and the counter goes
            // back to 0.
            final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(context.getApplicationContext());
            db.runInTransaction( () -> {updateRecord(db);});
            pointsSinceSave = 0;
        }
    }

    /**
     * Only STOP reaches the database, through saveTrack; GO and PAUSED just change whether
     * updateLocation accepts fixes.
     */
    @Override
    public void setState(TrackState state, MapItFastMobile act) {
        this.state = state;

        // save when the track is stopped
        if (state == TrackState.STOP) {
            final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(act.getApplicationContext());
            db.runInTransaction( () -> {saveTrack(db);});
        }
    }

    /**
     * Ends tap drawing and inserts the line. This sets inserted, so a later stop updates the row
     * instead of adding a second one.
     */
    @Override
    public void finishDrawing(MapItFastMobile act) {
        editing = false;

        // Do insert
        final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(act.getApplicationContext());
        db.runInTransaction( () -> {insertRecord(db);});
    }

    /**
     * Updates the in-memory fields that are not null, and rebuilds the paint only when color,
     * style or width changed.
     */
    @Override
    public void createTrack(String title, String description, String hexColor, String fillColor, String style, Double width, MapItFastMobile act) {
        // update local record
        boolean updatedStyle = false;
        if (title != null) {record.name = title;}
        if (description != null) {record.description = description;}
        if (hexColor != null) {record.color = hexColor; updatedStyle = true;}
        if (style != null) {record.style = style; updatedStyle = true;}
        if (width != null) {record.width = width; updatedStyle = true;}

        // update on the map
        if (updatedStyle) {updatePaint();}

        // update the database
        if (!editing) {
            // While editing there is no row yet; the values kept in record are stored by the
            // insert in finishDrawing.
            final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(act.getApplicationContext());
            db.runInTransaction( () -> {updateFields(db, title, description, hexColor, style, width);});
        }
    }

    @Override
    public Integer getId() {
        return record.id;
    }

    /**
     * Appends a tapped point. It is ignored when null or when not editing; duplicate points are
     * accepted.
     */
    @Override
    public void addPoint(GeoPoint point) {
        if (point == null) return;
        if(!editing) return;

        distanceDirty = true;
        if (vertices.isEmpty()) {
            record.time = DateTime.now();
        }
        record.endTime = DateTime.now();

        nextVertexId++;
        vertices.put(nextVertexId, point);

        // set bounds
        maxLat = Math.max(point.getLatitude(), maxLat);
        minLat = Math.min(point.getLatitude(), minLat);
        maxLon = Math.max(point.getLongitude(), maxLon);
        minLon = Math.min(point.getLongitude(), minLon);
    }

    /**
     * Sets the vertex under an existing or new key; the key decides where the point falls in the
     * line. The bounds and distance are not updated.
     */
    @Override
    public void putPoint(Integer vertexKey, GeoPoint location) {
        vertices.put(vertexKey, location);
        cachedPoints = null; // force points to be recached
    }

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    @Override
    public void removePoint(Integer id) {
        try{vertices.remove(id);} catch (Exception ex){FileLogger.logError(ex);}
        cachedPoints = null; // force points to be recached
    }

    /**
     * Stores the server id that updateFields uses to choose "U" and deleteRecord uses to queue a
     * server delete.
     */
    @Override
    public void setServerId(Integer id) {
        record.geoLineId = id;
    }

    /**
     * Returns the key of the first vertex, in key order, whose 40x40 pixel window around its
     * screen position contains the touch, or null when none does.
     */
    @Override
    public Integer findVertexId(GeoPoint position, org.osmdroid.views.MapView mapView) {
        for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
            int radius = 20;

            RectF touchWindow = new RectF();
            touchWindow.set(-radius, -radius, radius, radius);

            Point vertex = new Point();
            mapView.getProjection().toPixels(entry.getValue(), vertex);
            touchWindow.offset(vertex.x, vertex.y);

            Point clickPoint = new Point();
            mapView.getProjection().toPixels(position, clickPoint);

            if (touchWindow.contains(clickPoint.x, clickPoint.y)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Deletion runs in one transaction, so the queued delete request and the local removal are
     * written together.
     */
    @Override
    public void deleteTrack(MapItFastMobile act){
        final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(act.getApplicationContext());
        db.runInTransaction( () -> {deleteRecord(db);});
    }

    /**
     * Always false, whatever the current track state.
     */
    @Override
    public boolean isRecording(){return false;}

    /**
     * Notes are the record's description, the same text getInfoHtml shows.
     */
    public String getNotes() {
        return record.description;
    }

    @Override
    public String getTitle() {
        return record.name;
    }
}
