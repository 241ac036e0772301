/*
 * Represents one polygon map feature and keeps its on-screen shape, its stored TrackRecord2 row
 * and its sync tracking in step. A polygon is built vertex by vertex into the id-ordered pointMap,
 * from taps through addPoint and putPoint or from GPS fixes through updateLocation, or it is
 * loaded from the record's serialized geometry. finishDrawing or setState(STOP) then serializes
 * the vertices, saves the row, queues a sync insert and moves drawingPolygon into polygons. After
 * that move, hit tests, area, center and drawing read polygons instead. The minLat, maxLat, minLon
 * and maxLon fields are shared by every path: they gate rendering, set the area projection's
 * parallels and form the bounding box.
 */
package com.dorlero.MapItFast.MapObjects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import app.database.DeleteRequest;
import app.ui.AppDialogs;
import app.geoline.TrackRecord2;
import app.map.MapItemOverlay;
import app.telvonex.SyncEngine;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import app.tracking.GeoPolygonTracking;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.CoordinateProjection;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * One polygon feature backed by a TrackRecord2. It is drawn by hand, collected from GPS, or loaded
 * from stored geometry. In the first two cases vertices live in pointMap until finishDrawing() (drawn)
 * or setState(STOP) (collected) moves the polygon into polygons.
 */
public class PolygonOverlay extends org.osmdroid.views.overlay.OverlayItem implements TrackControl
{
    /**
     * Finished shapes. The stored-record constructor fills this list from the geometry, and
     * finishDrawing or setState(STOP) set it to hold drawingPolygon as its only entry. It stays
     * null on the drawing and GPS paths until then.
     */
    private List<org.osmdroid.views.overlay.Polygon> polygons;
    /**
     * The in-progress shape built from pointMap. It is non-null exactly while pointMap is, and
     * drawOverlay and applyStyle test it to choose the drawing path.
     */
    private org.osmdroid.views.overlay.Polygon drawingPolygon;

    /**
     * Last vertex accepted by addPoint. It is used only to drop an immediate exact repeat.
     */
    private GeoPoint lastPoint;
    /**
     * Snapshot of the pointMap values handed to drawingPolygon. drawDrawing rebuilds it when it is
     * null or its size differs from pointMap, so putPoint resets it to force a rebuild after a
     * same-size change.
     */
    private List<GeoPoint> cachedPoints;

    /**
     * The persisted feature. Its rowId is the local key for every DAO call here, and its geometry,
     * colors and calcArea drive loading, styling and area.
     */
    private TrackRecord2 record;

    /**
     * Vertices keyed by id while drawing or collecting; null once finishDrawing() or setState(STOP) runs
     * and for stored polygons.
     */
    private SparseArray<GeoPoint> pointMap;

    /**
     * Last fix accepted by updateLocation. A new fix with identical latitude, longitude and
     * altitude is skipped.
     */
    private Location lastLocation = null;

    /**
     * Cached area result, valid while areaStale is false.
     */
    private double area = 0;

    /**
     * Rebuilt by applyStyle from record.fillColor and record.color. Each paint is null when its
     * color string is unset or failed to parse.
     */
    private Paint fillPaint = null;
    private Paint strokePaint = null;

    /**
     * Initialized inverted so the first vertex sets both ends of each range. toOverlayPolygon,
     * addPoint, putPoint and updateLocation only ever widen them.
     */
    public double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;       // The BoundingBox used by the Track Save Dialog.

    /**
     * drawing is true only for the tap-drawing constructor, until finishDrawing succeeds. It gates
     * addPoint and decides whether createTrack writes to the database. gpsMode makes the GPS path
     * insert the row up front and save the geometry periodically.
     */
    private boolean drawing = false, gpsMode;

    /**
     * Starts true so the first area request computes. It is set again whenever the vertex set
     * changes.
     */
    private boolean areaStale = true;

    /**
     * Last id handed out. addPoint and updateLocation pre-increment it, so the first generated id
     * is 2. SparseArray keeps its keys sorted, so these rising ids keep vertices in arrival order.
     */
    private int pointSeq = 1;   // The identifier (sequence) for the currently serialized GeoPoint.

    /**
     * Accepted GPS points since the geometry was last written. It is counted only in gpsMode.
     */
    private int unsyncedPoints = 0;

    /*
    DRAWING MODE POLYGON - this is a call to start a new polygon by drawing it.
    */
    public PolygonOverlay(int seq, String owner)
    {
        // Title and snippet start empty and the item point is fixed at 0,0. The feature's real
        // position comes only from its vertices.
        super("", "", new GeoPoint(0.0, 0.0));

        // Nothing is written to the database yet; finishDrawing does the insert. state keeps its
        // STOP initializer, so updateLocation ignores fixes and vertices arrive only through
        // addPoint and putPoint.
        drawing = true;
        this.record = new TrackRecord2();
        this.record.projectId = seq;
        this.record.name = "";
        this.record.description = "";
        this.record.startTime = DateTime.now();
        this.record.startTimeMillis = this.record.startTime.getMillis();
        this.record.creator = owner;

        pointMap = new SparseArray<GeoPoint>();
        drawingPolygon = new org.osmdroid.views.overlay.Polygon();
        // Stroke and fill both take polygonFillPaint's color until applyStyle runs with the
        // record's colors.
        drawingPolygon.setFillColor(MapItemOverlay.polygonFillPaint.getColor());
        drawingPolygon.setStrokeColor(MapItemOverlay.polygonFillPaint.getColor());
        drawingPolygon.setStrokeWidth(1);
    }

    /*
    GPS MODE POLYGON - starts a new polygon collected from locations. In GPS mode the record is inserted at once.
    */
    public PolygonOverlay(String name, String description, int seq, String owner, MapItFastMobile activity, boolean gpsMode)
    {
        super(name, description, new GeoPoint(0.0, 0.0));

        // Entering GO before record exists works, because setState reads record only on STOP. GO
        // lets updateLocation accept fixes, while drawing stays false, so addPoint ignores taps.
        setState(TrackState.GO, activity);
        this.gpsMode = gpsMode;
        this.record = new TrackRecord2();
        this.record.projectId = seq;
        this.record.name = name;
        this.record.description = description;
        this.record.startTime = DateTime.now();
        this.record.startTimeMillis = this.record.startTime.getMillis();
        this.record.creator = owner;
        // With gpsMode the row is inserted now, so updateLocation and the later STOP can overwrite
        // its geometry by rowId. Without gpsMode the row is first inserted on STOP.
        if (gpsMode)
        {
            record.rowId = (int) MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext()).getGeoPolygonDao().insert(record);
            FileLogger.logInfo("Inserted GeoPolygon(GPS_Create). Local ID " + record.rowId);
        }

        pointMap = new SparseArray<GeoPoint>();
        drawingPolygon = new org.osmdroid.views.overlay.Polygon();
        drawingPolygon.setFillColor(MapItemOverlay.polygonFillPaint.getColor());
        drawingPolygon.setStrokeColor(MapItemOverlay.polygonFillPaint.getColor());
        drawingPolygon.setStrokeWidth(1);
    }

    /*
    STORED POLYGON - loads the polygons from the record's serialized geometry.
    */
    public PolygonOverlay(TrackRecord2 record)
    {
        super(record.name, record.description, new GeoPoint(0.0, 0.0));

        // A loaded feature has no pointMap or drawingPolygon, so every query goes through
        // polygons.
        pointMap = null;
        drawingPolygon = null;
        polygons = new ArrayList<>();
        state = TrackState.STOP;
        this.record = record;
        if (record.geometry != null)
        {
            try
            {
                // record.geometry carries the serialized geometry. Only Polygon and MultiPolygon are
                // loaded; any other type, or a read failure, leaves polygons empty.
                Geometry geometry = new WKBReader().read(record.geometry);
                if (geometry instanceof Polygon)
                    polygons.add(toOverlayPolygon((Polygon) geometry));
                else if (geometry instanceof MultiPolygon)
                {
                    // Each member of a MultiPolygon is a Polygon, so the cast holds. Every
                    // member's exterior ring widens the shared bounds through toOverlayPolygon.
                    GeometryCollection collection = (MultiPolygon) geometry;
                    for (int i = 0; i < collection.getNumGeometries(); i++)
                        polygons.add(toOverlayPolygon((Polygon) collection.getGeometryN(i)));
                }
            }
            catch (Exception e)
            {
                FileLogger.logInfo("Unable to load Polygon: " + e.getMessage());
            }
        }
        // Colors every loaded polygon from the stored colors. toOverlayPolygon sets none, so
        // polygonFillPaint's color is used when the record has none.
        applyStyle();
    }

    /*
    Converts a JTS polygon (shell and holes) into a drawable polygon, extending the bounds.
    */
    private org.osmdroid.views.overlay.Polygon toOverlayPolygon(Polygon shellPolygon)
    {
        org.osmdroid.views.overlay.Polygon returnVal = new org.osmdroid.views.overlay.Polygon();
        returnVal.setStrokeWidth(1f);
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        // JTS coordinates hold x as longitude and y as latitude, so each pair is swapped into
        // GeoPoint(lat, lon). Only the exterior ring widens the bounds, since holes lie inside it.
        for (Coordinate refPT:shellPolygon.getExteriorRing().getCoordinates())
        {
            points.add(new GeoPoint(refPT.y, refPT.x));
            maxLat = Math.max(refPT.y, maxLat);
            minLat = Math.min(refPT.y, minLat);
            maxLon = Math.max(refPT.x, maxLon);
            minLon = Math.min(refPT.x, minLon);
        }
        returnVal.setPoints(points);

        // Holes are converted the same way but leave the bounds alone. getArea subtracts them,
        // while isHit never looks at them.
        List<List<GeoPoint>> containedVertices = new ArrayList<List<GeoPoint>>();
        for (int i = 0; i < shellPolygon.getNumInteriorRing(); i++)
        {
            List<GeoPoint> ringVx = new ArrayList<GeoPoint>();
            for (Coordinate refPT:shellPolygon.getInteriorRingN(i).getCoordinates())
                ringVx.add(new GeoPoint(refPT.y, refPT.x));
            containedVertices.add(ringVx);
        }
        returnVal.setHoles(containedVertices);
        return returnVal;
    }

    /*
        PRIVATE - Draws the polygon while it is being drawn
    */
    private void drawDrawing(Canvas canvas, MapView map, Rect shadowRect, boolean isShadow)
    {
        // With fewer than three vertices there is no area to fill, so each vertex is shown as a
        // red dot of radius 10 pixels at its screen position.
        if (pointMap.size() < 3 )   // Just the vertices when it's not complicated enough to draw.
            for (int i = 0; i < pointMap.size(); i++)
            {
                Point pPt = new Point();
                GeoPoint gPtNew = pointMap.valueAt(i);
                map.getProjection().toPixels(gPtNew, pPt);
                canvas.drawCircle(pPt.x, pPt.y, 10, MapItemOverlay.redFillPaint);
            }
        else            // We have enough vertices to draw a litle polygon, let's do it.
        {
            // The list is rebuilt only when it is missing or the count changed. Because
            // SparseArray iterates in ascending key order, the outline follows vertex ids, not
            // insertion time.
            if (cachedPoints == null || cachedPoints.size() != pointMap.size())
                try
                {
                    cachedPoints = new ArrayList<>();
                    for (int i = 0; i < pointMap.size(); i++)
                        cachedPoints.add(pointMap.valueAt(i));
                    drawingPolygon.setPoints(cachedPoints);
                }
                catch (ConcurrentModificationException cme)
                {
                    // A ConcurrentModificationException while copying abandons this frame before
                    // drawingPolygon gets the partial list.
                    return;     // Cancel frame render.
                }

            drawingPolygon.draw(canvas, map, isShadow);

            // drawing is false for GPS-collected polygons, so only tap-drawn ones show vertex dots
            // once they have three or more vertices.
            if (drawing)            // The point vertices are still drawn
            {
                for (int i = 0; i < pointMap.size(); i++)
                {
                    GeoPoint gPtNew = pointMap.valueAt(i);
                    Point pPt = new Point();
                    map.getProjection().toPixels(gPtNew, pPt);
                    canvas.drawCircle(pPt.x, pPt.y, 10, MapItemOverlay.redFillPaint);
                }
            }
        }
    }

    /*
        PRIVATE - Is the selected point in this drawing polygon?
    */
    private boolean containsPointDrawing(GeoPoint point, MapView map)
    {
        try
        {
            // An empty drawing contains nothing.
            if (pointMap.size() < 1)
                return false;
            boolean result = false;
            double pointx = point.getLongitude(), pointy = point.getLatitude();

            // polyCorneX is filled with latitudes and polyCorneY with longitudes, matching pointy
            // as latitude and pointx as longitude below.
            double[] polyCorneX = new double[pointMap.size()];
            double[] polyCorneY = new double[pointMap.size()];

            int i;
            for (i = 0; i < pointMap.size(); i++)
            {
                polyCorneX[i] = pointMap.valueAt(i).getLatitude();
                polyCorneY[i] = pointMap.valueAt(i).getLongitude();
            }

            // Even-odd ray casting: j trails k and starts at the last vertex, so the closing edge
            // is tested first. An edge whose latitudes straddle the point's latitude flips result
            // when the point lies west of that edge's crossing. For a unit square and the point
            // 0.5, 0.5, the edges at longitude 0 and 1 straddle it. Only the one at 1 lies east,
            // so one flip gives true.
            int j = i - 1;
            for (int k = 0; k < i; j = k++)
            {
                if ((polyCorneX[k] > pointy) != (polyCorneX[j] > pointy) && (pointx < (polyCorneY[j] - polyCorneY[k]) * (pointy - polyCorneX[k]) / (polyCorneX[j] - polyCorneX[k]) + polyCorneY[k]))
                    result = !result;
            }
            return result;
        }
        catch (Exception e)
        {
            // Any failure counts as a miss.
            return false;
        }
    }

    /*
        Inserts a polygon record and marks it for synchronization.
    */
    private static void insertPolygon(MapItFastDatabase db, TrackRecord2 record)
    {
        try
        {
            record.rowId = (int)db.getGeoPolygonDao().insert(record);
            GeoPolygonTracking trkDetail = new GeoPolygonTracking();
            trkDetail.localGeoPolygonId = record.rowId;
            trkDetail.syncIsDirty = true;
            trkDetail.syncOperation = "I";
            db.getGeoPolygonTrackingDao().insertAll(trkDetail);
        }
        catch (Exception e)
        {
            // A failure is only logged; the overlay buffer added stays on the map either way.
            FileLogger.logThrowable(e);
        }
    }

    /*
        Deletes the polygon record from the DB, queueing a server delete when it has a server id.
    */
    private void deletePolygon(MapItFastDatabase db)
    {
        try
        {
            // record.geoPolygonId is read as the server id. A positive value queues a DeleteRequest so
            // the server copy is removed too; a polygon without one is deleted locally only.
            TrackRecord2 rec = db.getGeoPolygonDao().get(record.rowId);
            // If no row has record.rowId, rec is null. The resulting exception is logged and
            // nothing is deleted.
            if (rec.geoPolygonId != null && rec.geoPolygonId > 0)
            {
                DeleteRequest dr = new DeleteRequest();
                dr.serverId = rec.geoPolygonId;
                dr.objectType = SyncEngine.TYPE_POLYGON;
                db.getDeleteRequestDao().insert(dr);
            }
            // The local row is deleted whether or not a delete request was queued; no tracking row
            // is touched here.
            db.getGeoPolygonDao().delete(rec);
        } catch (Exception e)
        {
            FileLogger.logThrowable(e);
        }
    }

    /*
        Set title and desc after initial record creation.
    */
    private void updateTitleAndDesc(MapItFastDatabase db, String name, String description, String color, String fillColor, String style, Double width)
    {
        try
        {
            // Changes are applied to the row as read from the database, so its other columns keep
            // their stored values.
            TrackRecord2 rec = db.getGeoPolygonDao().get(record.rowId);
            // A null argument leaves the stored value unchanged. color holds the stroke color and
            // fillColor holds the fill color, as applyStyle reads them.
            if (name != null)
                rec.name = name;
            if (description != null)
                rec.description = description;
            if (color != null)
                rec.color = color;
            if (fillColor != null)
                rec.fillColor = fillColor;
            if (style != null)
                rec.style = style;
            if (width != null)
                rec.width = width;
            db.getGeoPolygonDao().update(rec);
            FileLogger.logInfo("Updated GeoPolygon (setTitleAndDesc) ID " + record.rowId + "");

            // Sync tracking is touched only once recording has stopped. An existing tracking row
            // is reused, and the operation is "I" until a server id (geoPolygonId) exists, then "U".
            if (state == TrackState.STOP)
            {
                GeoPolygonTracking trkDetail = db.getGeoPolygonTrackingDao().findByLocalId(record.rowId);
                if (trkDetail == null)
                {
                    trkDetail = new GeoPolygonTracking();
                    trkDetail.localGeoPolygonId = record.rowId;
                }
                // Reads the in-memory record.geoPolygonId rather than rec, so the choice follows
                // whatever setServerId last stored.
                trkDetail.syncOperation = record.geoPolygonId == null || record.geoPolygonId == 0 ? "I" : "U";
                trkDetail.syncIsDirty = true;
                db.getGeoPolygonTrackingDao().insertAll(trkDetail);
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
        }
    }

    /*
        Computes Area.
    */
    private static Double computeArea(PlanarPoint[] vertices)
    {
        // Shoelace sum over consecutive vertex pairs, with j trailing i from the closing edge. The
        // sign depends on winding, so the absolute value is returned. A unit square
        // (0,0),(1,0),(1,1),(0,1) sums to -2, halves to -1 and returns 1. A repeated closing
        // vertex adds a zero term, so open and closed rings agree, and fewer than three vertices
        // give 0.
        Double returnVal = 0.0;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++)
            returnVal = returnVal + (vertices[j].x + vertices[i].x) * (vertices[j].y - vertices[i].y);
        returnVal = returnVal / 2;
        if (returnVal < 0)
            returnVal *= -1;
        return returnVal;
    }

    /*
        PRIVATE - Drawing area from collected points in pointMap.
    */
    private double drawingArea()
    {
        // Projects each longitude, latitude vertex with GeodeticCalculator, using the current
        // latitude bounds as its parallels, then takes the planar shoelace area. The bounds
        // already cover every vertex, because each insertion path widens them.
        GeodeticCalculator gc = new GeodeticCalculator();
        gc.setParallels(minLat, maxLat);
        List<PlanarPoint> rawVx = new ArrayList<PlanarPoint>();
        for (int i = 0; i < pointMap.size(); i++)
        {
            GeoPoint geoPt = pointMap.valueAt(i);
            rawVx.add(new PlanarPoint(geoPt.getLongitude(), geoPt.getLatitude()));
        }

        List<PlanarPoint> hackedVx = new ArrayList<PlanarPoint>();
        for (PlanarPoint hVx:rawVx)
            hackedVx.add(gc.project(hVx));

        return computeArea(hackedVx.toArray(new PlanarPoint[hackedVx.size()]));
    }

    /*
        PRIVATE - Area of a single ring.
    */
    private double ringArea(List<GeoPoint> ring)
    {
        // Same projection as drawingArea, applied to one ring. Outer rings and holes of all
        // members share parallels taken from the whole feature's bounds.
        GeodeticCalculator gc = new GeodeticCalculator();
        gc.setParallels(minLat, maxLat);
        List<PlanarPoint> rawVx = new ArrayList<PlanarPoint>();
        for (GeoPoint geoPt : ring)
            rawVx.add(new PlanarPoint(geoPt.getLongitude(), geoPt.getLatitude()));

        List<PlanarPoint> hackedVx = new ArrayList<PlanarPoint>();
        for (PlanarPoint hVx:rawVx)
            hackedVx.add(gc.project(hVx));

        return computeArea(hackedVx.toArray(new PlanarPoint[hackedVx.size()]));
    }

    /*
        PRIVATE - Interior rings of a projected polygon, projected back to WGS84.
    */
    private static LinearRing[] projectHoles(Polygon utmPolygon, int utmZn, char utmDir, GeometryFactory factory)
    {
        // Converts each interior ring from easting, northing in zone utmZn and letter utmDir back
        // to longitude, latitude coordinates. This lets holes kept or created by buffering survive
        // the round trip.
        LinearRing[] holes = new LinearRing[utmPolygon.getNumInteriorRing()];
        for (int h = 0; h < holes.length; h++)
        {
            Coordinate[] ring = utmPolygon.getInteriorRingN(h).getCoordinates();
            Coordinate[] projected = new Coordinate[ring.length];
            for (int vxNo = 0; vxNo < ring.length; vxNo++)
            {
                CoordinateProjection cp = new CoordinateProjection(utmZn, utmDir, ring[vxNo].x, ring[vxNo].y);
                projected[vxNo] = new Coordinate(cp.longitude, cp.latitude);
            }
            // The input ring ends on its first coordinate, so the projected ring also ends on its
            // first point, as createLinearRing needs.
            holes[h] = factory.createLinearRing(projected);
        }
        return holes;
    }

    /*
        PRIVATE - The vertices in pointMap, in order.
    */
    private List<GeoPoint> drawnPoints()
    {
        // The values in ascending id order, without a closing point. They become the final points
        // of drawingPolygon.
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (int i = 0; i < pointMap.size(); i++)
            points.add(pointMap.valueAt(i));
        return points;
    }

    /*
        PRIVATE - Drawing geometry (converting from pointMap)
            Serializes the drawn points as a closed polygon into the record.
    */
    private void updateGeometry()
    {
        // Coordinates are longitude, latitude, altitude in id order. The first is appended again
        // because a JTS LinearRing must be closed. With an empty pointMap nothing is appended and
        // the ring is empty.
        List<Coordinate> vertices = new ArrayList<>();
        Coordinate firstVx = null;
        for (int i = 0; i < pointMap.size(); i++)
        {
            if (firstVx == null)
                firstVx = new Coordinate(pointMap.valueAt(i).getLongitude(), pointMap.valueAt(i).getLatitude(), pointMap.valueAt(i).getAltitude());
            vertices.add(new Coordinate(pointMap.valueAt(i).getLongitude(), pointMap.valueAt(i).getLatitude(), pointMap.valueAt(i).getAltitude()));
        }
        if (firstVx != null)
            vertices.add(firstVx);          // The final point, the firstVx.

        // 4152 is passed through as the factory's SRID, and the polygon is built without holes.
        GeometryFactory factory = new GeometryFactory(new PrecisionModel(), 4152);
        LinearRing shell = factory.createLinearRing(vertices.toArray(new Coordinate[vertices.size()]));
        Polygon jtsPolygon = new Polygon(shell, null, factory);
        WKBWriter geometryWriter = new WKBWriter();
        // The WKB bytes replace record.geometry in memory only; callers store them through insert
        // or setPhoto.
        record.geometry = geometryWriter.write(jtsPolygon);
    }

    /*
        Perform a buffer.
    */
    public void buffer(MapItFastMobile activity, final double bufferRadius)
    {
        // pointMap is cleared only by finishDrawing() and setState(STOP), so a polygon that is still being
        // drawn or collected is refused.
        if (pointMap != null)   // Then don't perform the buffer. There's still an in-progress drawing record.
        {
            AppDialogs.showDialog("Error", "You cannot buffer a polygon that is still drawing.", activity);
            return;
        }
        // polygons is non-null here, because pointMap is null only for stored or finished
        // polygons.
        if (polygons.size() == 0)
        {
            AppDialogs.showDialog("Error", "Buffering failed - geometry not found.", activity);
            return;
        }

        try
        {
            // Each ring is projected to UTM easting and northing, so bufferRadius applies in those
            // planar units rather than degrees. utmZn and utmDir are overwritten by the first
            // vertex of each polygon. After the loop they hold the last polygon's zone, and every
            // buffered vertex is projected back with that one zone.
            PrecisionModel precisionModel = new PrecisionModel();
            GeometryFactory factory = new GeometryFactory(precisionModel, 4152);
            Polygon[] gmPolyArray = new Polygon[polygons.size()];

            int polyCnt = 0, utmZn = 0;
            char utmDir = 'X';

            for (org.osmdroid.views.overlay.Polygon poly : polygons)     // Project to UTM and create array of poly's.
            {
                List<Coordinate> vertices = new ArrayList<Coordinate>();
                Coordinate firstVx = null;
                for (GeoPoint gp : poly.getPoints())
                {
                    double refLat = gp.getLatitude(), refLong = gp.getLongitude();
                    LatLonPoint latLonPt = new LatLonPoint(refLat, refLong);
                    double refX = latLonPt.easting, refY = latLonPt.northing;

                    Coordinate refVx = new Coordinate(refX, refY);
                    if (firstVx == null)
                    {
                        firstVx = refVx;
                        utmZn = latLonPt.zone;
                        utmDir = latLonPt.letter;
                    }
                    vertices.add(refVx);
                }
                // The shell is closed by re-adding its first projected vertex. A ring whose points
                // already end on the first point therefore ends with it twice.
                if (firstVx != null)
                    vertices.add(firstVx);          // The final point, the firstVx.
                LinearRing shell = factory.createLinearRing(vertices.toArray(new Coordinate[vertices.size()]));
                gmPolyArray[polyCnt] = new Polygon(shell, null, factory);
                polyCnt++;
            }

            // All members are buffered together as one MultiPolygon, so buffers that overlap come
            // back merged.
            MultiPolygon gc = new MultiPolygon(gmPolyArray, factory);
            Geometry bufferedGo = gc.buffer(bufferRadius);

            List<Polygon> pList = new ArrayList<Polygon>();
            // A Polygon or MultiPolygon result has its exterior rings projected back vertex by
            // vertex, and its holes go through projectHoles. Any other result type leaves pList
            // empty.
            if (bufferedGo instanceof Polygon)     // Single polygon returned.
            {
                List<Coordinate> vertices = new ArrayList<Coordinate>();
                for (int vxNo=0;vxNo<((Polygon) bufferedGo).getExteriorRing().getCoordinates().length;vxNo++)    // Project back to WGS84
                {
                    Coordinate refPt = ((Polygon) bufferedGo).getExteriorRing().getCoordinates()[vxNo];
                    double refX = refPt.x, refY = refPt.y;
                    CoordinateProjection cp = new CoordinateProjection(utmZn, utmDir, refX, refY);
                    Coordinate refVx = new Coordinate(cp.longitude, cp.latitude);
                    vertices.add(refVx);
                }
                LinearRing shell = factory.createLinearRing(vertices.toArray(new Coordinate[vertices.size()]));
                pList.add(new Polygon(shell, projectHoles((Polygon) bufferedGo, utmZn, utmDir, factory), factory));
            }
            else if (bufferedGo instanceof MultiPolygon)
            {
                for(int i=0;i<bufferedGo.getNumGeometries();i++)
                {
                    List<Coordinate> vertices = new ArrayList<Coordinate>();
                    for (int vxNo=0;vxNo<((Polygon) bufferedGo.getGeometryN(i)).getExteriorRing().getCoordinates().length;vxNo++)    // Project back to WGS84
                    {
                        Coordinate refPt = ((Polygon) bufferedGo.getGeometryN(i)).getExteriorRing().getCoordinates()[vxNo];
                        double refX = refPt.x, refY = refPt.y;
                        CoordinateProjection cp = new CoordinateProjection(utmZn, utmDir, refX, refY);
                        Coordinate refVx = new Coordinate(cp.longitude, cp.latitude);
                        vertices.add(refVx);
                    }
                    LinearRing shell = factory.createLinearRing(vertices.toArray(new Coordinate[vertices.size()]));
                    pList.add(new Polygon(shell, projectHoles((Polygon) bufferedGo.getGeometryN(i), utmZn, utmDir, factory), factory));
                }
            }

            // An empty pList becomes the error dialog in the catch. One polygon is stored as a
            // Polygon and several as a MultiPolygon, which are the two types the stored-record
            // constructor reads.
            if (pList.size() == 0)
                throw new Exception("Polygon count after buffer was zero.");
            else if (pList.size() == 1)
                bufferedGo = pList.get(0);
            else
                bufferedGo = new MultiPolygon(pList.toArray(new Polygon[pList.size()]), factory);
            
            // The buffer becomes a new feature in the current project, and the source polygon and
            // its record are left unchanged. The name stays unset when the source name is blank.
            TrackRecord2 track2 = new TrackRecord2();
            track2.projectId = activity.currentProject.localProjectId; // Assign current map sequence id
            if (record.name != null && !record.name.trim().equals(""))
                track2.name = record.name + " - Buffer";
            track2.description = "";
            track2.startTime = DateTime.now();
            track2.startTimeMillis = track2.startTime.getMillis();
            track2.endTime = DateTime.now();
            track2.creator = Settings2.selectedFormName;
            WKBWriter geometryWriter = new WKBWriter();
            track2.geometry = geometryWriter.write(bufferedGo);
            MapItFastDatabase finalDbRef2 = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            
            // The insert runs on the database executor while the overlay is added at once. The
            // overlay shares track2, so it has a rowId only after insertPolygon has assigned it.
            finalDbRef2.getQueryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    insertPolygon(finalDbRef2, track2);
                }
            });
            activity.mapHolder.layerOverlay.addItem(new PolygonOverlay(track2));

        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            AppDialogs.showDialog("Error", "Error buffering polygon: " + e.getMessage(), activity);
        }
    }

    /*
        Return the area for the polygons, caches the value.
    */
    public double getArea()
    {
        // A stored calcArea wins over any computation, even while vertices are still changing.
        if (record.calcArea != null)
            return record.calcArea;
        // addPoint, putPoint, removePoint and updateLocation set areaStale; the cached value is reused until then.
        if (areaStale)
        {
            area = 0;
            // finishDrawing and setState(STOP) do not set areaStale, so an area computed from
            // pointMap stays cached after the vertices move into polygons.
            if (pointMap != null)        // Drawing - With points in pointMap object.
                area = area + drawingArea();
            else                        // Polygons could be non-contiguous, so enumerate polygons.
                for (org.osmdroid.views.overlay.Polygon poly:polygons)
                {
                    // Member areas are summed, so where members overlap, the overlap is counted
                    // twice.
                    area = area + ringArea(poly.getPoints());
                    for (List<GeoPoint> inner:poly.getHoles())     // Subtract interior polygons
                        area = area - ringArea(inner);
                }
            areaStale = false;
        }

        return area;
    }

    /*
            Return bounding box for a polygon feature.
    */
    public BoundingBox getBoundingBox()
    {
        // Clamps the bounds just inside the valid range before building the box. The clamp writes
        // to the fields, so it persists. With no vertex yet, the inverted starting values pass
        // through unchanged.
        if (maxLat >= 90.0)
            maxLat = 89.999999;
        if (maxLon >= 180.0)
            maxLon = 179.999999;
        if (minLon <= -180.0)
            minLon = -179.99999;
        if (minLat <= -90.0)
            minLat = -89.9999999;

        try
        {
            // osmdroid's BoundingBox constructor takes north, east, south, west in that order, and
            // any exception it throws yields null.
            return new BoundingBox(maxLat, maxLon, minLat, minLon);
        }
        catch (Exception BBoxException)
        {
            return null;
        }
    }

    /*
            RETURN CENTER POINT FOR THIS POLYGON (average of the outer vertices)
    */
    public GeoPoint getCenter()
    {
        // Drawing and GPS polygons have no polygons list until finished, so they report 0,0.
        if (polygons == null)
            return new GeoPoint(0.0, 0.0);
        // Here minLat and minLon are running sums of latitude and longitude that shadow the
        // fields. A ring ending on its first vertex weights that vertex twice. With no vertices
        // cnt stays 0 and both coordinates come out NaN.
        double minLat = 0, minLon = 0, cnt = 0;
        for (org.osmdroid.views.overlay.Polygon poly:polygons)
        {
            for (GeoPoint gp : poly.getPoints())
            {
                minLat += gp.getLatitude();
                minLon += gp.getLongitude();
                cnt++;
            }
        }
        return new GeoPoint(minLat / cnt, minLon / cnt);
    }

    /*
            RETURN TITLE FOR A POLYGON. THIS IS THE FORM NAME.
    */
    public String getTitle()
    {
        // Returns creator, which is the owner argument or, for buffers,
        // Settings2.selectedFormName; it is not record.name.
        return record.creator;
    }

    /*
            Get HTML For track info screen
    */
    public String getInfoHtml(Context context)
    {
        StringBuilder builder = new StringBuilder();
        // Integer.toHexString of the ARGB color, cut to characters 2 through 7, drops the alpha
        // digits and leaves RRGGBB. This relies on an eight-digit string, that is, an alpha of
        // 0x10 or more.
        builder.append("<style> #info_table tr:nth-child(even) { background-color:#" + Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background)).substring(2, 8) + ";} </style>");
        builder.append("<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\"><tbody>");
        // A missing or empty description adds no row; any other description is HTML-escaped.
        if (record.description == null || record.description.equals(""))
            ;
        else
            builder.append("<tr style=\"vertical-align:top\"><td colspan=\"3\">" + TextUtils.htmlEncode(record.description) + "</td></tr>");
        builder.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Area: </b></td><td style=\"width:1em;\"></td><td>");
        // A non-null record.calcArea is a stored area in square meters. It takes precedence over
        // the computed area, as in getArea.
        if (record.calcArea != null)
        {
            if (Settings2.mapDisplayMetricMeasure)
            {
                double Area = record.calcArea;
                // Above 10000 square meters the area is shown in hectares, so 25000 square meters
                // gives 2.5 before rounding to one place.
                if (Area > 10000)
                    builder.append(GeoUtils.roundDouble(Area / 10000, 1) + " Hectares");
                else
                    builder.append((int) GeoUtils.roundDouble(Area, 0) + " Square Meters");
            }
            else
            {
                // 10.7639104 converts square meters to square feet, and 43560 square feet make an
                // acre. 5000 square meters is about 53819.6 square feet, above 43559, so it shows
                // about 1.2355 acres before rounding.
                double Area = record.calcArea * 10.7639104;
                if (Area > 43559)
                    builder.append(GeoUtils.roundDouble(Area / 43560, 1) + " Acres");
                else
                    builder.append((int) GeoUtils.roundDouble(Area, 0) + " Square Feet");
            }
        }
        else
        {
            // Same computation as getArea, filling the same cache.
            if (areaStale)
            {
                area = 0;
                if (pointMap != null)        // Drawing - With points in pointMap object.
                    area = area + drawingArea();
                else                        // Polygons could be non-contiguous, so enumerate polygons.
                    for (org.osmdroid.views.overlay.Polygon poly:polygons)
                    {
                        area = area + ringArea(poly.getPoints());
                        for (List<GeoPoint> inner:poly.getHoles())     // Subtract interior polygons
                            area = area - ringArea(inner);
                    }
                areaStale = false;
            }
            if (Settings2.mapDisplayMetricMeasure)
            {
                if (area > 10000)
                    builder.append(GeoUtils.roundDouble(area / 10000, 1) + "   Hectares");
                else
                    builder.append((int) GeoUtils.roundDouble(area, 0) + " Square Meters");
            }
            else
            {
                double sqFtArea = area * 10.7639104;
                if (sqFtArea > 43559)
                    builder.append(GeoUtils.roundDouble(sqFtArea / 43560, 1) + "   Acres");
                else
                    builder.append((int) GeoUtils.roundDouble(sqFtArea, 0) + " Square Feet");
            }
        }
        builder.append("</td></tr>");

        // Each time row appears only when that time is set. The drawing and GPS paths set
        // startTime at creation, and endTime with each vertex.
        if (record.startTime != null)
            builder.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Start: </b></td><td style=\"width:1em;\"></td><td>" + GeoUtils.formatDateTime(record.startTime) + "</td></tr>");
        if (record.endTime != null)
            builder.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>End: </b></td><td style=\"width:1em;\"></td><td>" + GeoUtils.formatDateTime(record.endTime) + "</td></tr>");
        if (Settings2.showSyncStatus)
        {
            builder.append("<tr style=\"vertical-align:top\"><td colspan =\"3\" width=\"35%\" align=\"left\"><b>");
            // A missing or non-positive server id counts as not synchronized.
            if (record.geoPolygonId == null || record.geoPolygonId < 1)
                builder.append("Not ");
            builder.append("Synchronized</b></td></th></tr>");
        }
        builder.append("</tbody></table>");
        return builder.toString();
    }

    /*
        Is the point inside any of the polygons (or the drawing polygon)?
    */
    public boolean isHit(GeoPoint p, MapView mapView)
    {
        // While drawing or collecting, the test uses the live vertices rather than polygons.
        if (pointMap != null)
            return containsPointDrawing(p, mapView);
        else if (polygons == null || polygons.size() == 0)
            return false;
        double pointx = p.getLongitude(), pointy = p.getLatitude();
        boolean fBounds = false;
        try
        {
            for (org.osmdroid.views.overlay.Polygon poly:polygons)       // If there are multiple polygons, and these are overlaps, testing each of them is OK.
            {
                // Only the outer ring is tested, so a point inside a hole still counts as a hit.
                // The crossing rule is the same even-odd count as in containsPointDrawing.
                double[] polyCorneX = new double[poly.getPoints().size()];
                double[] polyCorneY = new double[poly.getPoints().size()];

                int i;
                for (i = 0; i < polyCorneX.length; i++)
                {
                    polyCorneX[i] = poly.getPoints().get(i).getLatitude();
                    polyCorneY[i] = poly.getPoints().get(i).getLongitude();
                }

                boolean result = false;
                int j = i - 1;
                for (i = 0; i < polyCorneX.length; j = i++)
                {
                    if ((polyCorneX[i] > pointy) != (polyCorneX[j] > pointy) && (pointx < (polyCorneY[j] - polyCorneY[i]) * (pointy - polyCorneX[i]) / (polyCorneX[j] - polyCorneX[i]) + polyCorneY[i]))
                        result = !result;       // Toggle the result on each edge crossing.
                }
                if (result)
                    return true;
            }
            // Reaching here means no polygon contained the point; fBounds is still false.
            return fBounds;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /*
            Validates the stored colors and applies them to the polygons and paints.
    */
    public void applyStyle()
    {
        // Each color string is test-parsed. One that Color.parseColor rejects is cleared to null,
        // so the defaults below apply and the later parse calls get only strings that already
        // parsed.
        if (record.fillColor != null)
            try
            {
                int refColor = Color.parseColor(record.fillColor);
            }
            catch (Exception colorEx)
            {
                record.fillColor = null;
            }
        if (record.color != null)
            try
            {
                int refColor = Color.parseColor(record.color);
            }
            catch (Exception colorEx)
            {
                record.color = null;
            }

        // Polygons or Polygon (Drawing mode) ?
        if (drawingPolygon != null)      // A single drawing polygon.
        {
            // While drawing, only drawingPolygon is styled; the list is styled once it exists.
            // Both fall back to polygonFillPaint's color for the stroke as well as the fill.
            if (record.fillColor == null)
                drawingPolygon.setFillColor(MapItemOverlay.polygonFillPaint.getColor());
            else
                drawingPolygon.setFillColor(Color.parseColor(record.fillColor));
            if (record.color == null)
                drawingPolygon.setStrokeColor(MapItemOverlay.polygonFillPaint.getColor());
            else
                drawingPolygon.setStrokeColor(Color.parseColor(record.color));
        } else for (org.osmdroid.views.overlay.Polygon poly : polygons)
        {
            if (record.fillColor == null)
                poly.setFillColor(MapItemOverlay.polygonFillPaint.getColor());
            else
                poly.setFillColor(Color.parseColor(record.fillColor));
            if (record.color == null)
                poly.setStrokeColor(MapItemOverlay.polygonFillPaint.getColor());
            else
                poly.setStrokeColor(Color.parseColor(record.color));
        }

        // These paints are built apart from the polygon colors above, with width 1 for fill and 3
        // for stroke. Each exists only when its color string parsed.
        if (record.fillColor == null)
            fillPaint = null;
        else
        {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStrokeWidth(1.0f);
            fillPaint.setColor(Color.parseColor(record.fillColor));
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if (record.color == null)
            strokePaint = null;
        else
        {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(3.0f);
            strokePaint.setColor(Color.parseColor(record.color));
            strokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    //region <TrackControl>

    @Override
    public boolean isRecording()
    {
        // Reports true in every state, including STOP and PAUSED.
        return true;
    }

    /**
     * Field initializers run before any constructor body, so this STOP is in place before the GPS
     * constructor calls setState(GO). Drawn polygons keep it throughout.
     */
    private TrackState state = TrackState.STOP;

    /*
        Adds a GPS location to the polygon while recording.
    */
    @Override
    public void updateLocation(Location aLocation, Context context)
    {
        // A fix is dropped when it exactly repeats the last accepted fix, or when recording is
        // stopped or paused. lastLocation changes only for accepted fixes.
        if (aLocation == null)
            return;
        if (lastLocation != null && lastLocation.getLatitude() == aLocation.getLatitude() && lastLocation.getLongitude() == aLocation.getLongitude() && lastLocation.getAltitude() == aLocation.getAltitude())
            return;        // Don't add it again if it's a dupe location.
        if (state == TrackState.STOP || state == TrackState.PAUSED)
            return;

        // Per-fix logging is tied to Settings2.useMetricUnits.
        if (Settings2.useMetricUnits)
        {
            FileLogger.logInfo("Poly AP: " + aLocation.getLatitude() + " " + aLocation.getLongitude());
        }

        lastLocation = aLocation;

        GeoPoint pt = new GeoPoint(aLocation.getLatitude(), aLocation.getLongitude());
        areaStale = true;
        // startTime is reset to the first accepted fix, and endTime follows every fix.
        if (pointMap.size() == 0)
            record.startTime = DateTime.now();
        record.endTime = DateTime.now();
        // Each fix gets a fresh id above all ids handed out so far, so it lands after the earlier
        // vertices.
        int vSeq = ++pointSeq;
        pointMap.put(vSeq, pt);
        double latitude = pt.getLatitude(), longitude = pt.getLongitude();
        maxLat = Math.max(latitude, maxLat);
        minLat = Math.min(latitude, minLat);
        maxLon = Math.max(longitude, maxLon);
        minLon = Math.min(longitude, minLon);
        // The counter rises only in gpsMode. The 21st point since the last save takes it past 20,
        // so the geometry is written every 21 points and the counter restarts at 0. A failed write
        // is logged and the count still resets.
        if (gpsMode && (++unsyncedPoints > 20))    // Periodically serialize the geometry when in GPS mode.
        {
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(context.getApplicationContext());
            try
            {
                updateGeometry();
                // Passes rowId and the new geometry bytes to setPhoto, the same call setState
                // makes on STOP in gpsMode.
                db.getGeoPolygonDao().setPhoto(record.rowId, record.geometry);
                FileLogger.logInfo("Updated GeoPolygon Geometry (20Point) ID " + record.rowId + " byteLength: " + record.geometry.length);
            }
            catch (Exception ex)
            {
                FileLogger.logThrowable(ex);
            }
            unsyncedPoints = 0;
        }
    }

    /*
        Sets the recording state. On STOP the geometry is saved and the drawing polygon becomes the final polygon.
    */
    @Override
    public void setState(TrackState state, MapItFastMobile activity)
    {
        // Only STOP has side effects; GO and PAUSED just change what updateLocation accepts.
        this.state = state;
        if (state == TrackState.STOP)
        {
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            try
            {
                updateGeometry();
                drawingPolygon.setPoints(drawnPoints());
                if (gpsMode)
                {
                    db.getGeoPolygonDao().setPhoto(record.rowId, record.geometry);
                    FileLogger.logInfo("Updated GeoPolygon Geometry (gpsFinished) ID " + record.rowId + " byteLength: " + record.geometry.length);
                } else {
                    record.rowId = (int) db.getGeoPolygonDao().insert(record);
                    FileLogger.logInfo("Inserted GeoPolygon(gpsFinished) ID " + record.rowId);
                }
                GeoPolygonTracking trkDetail = new GeoPolygonTracking();
                trkDetail.localGeoPolygonId = record.rowId;
                trkDetail.syncIsDirty = true;
                trkDetail.syncOperation = "I";
                db.getGeoPolygonTrackingDao().insertAll(trkDetail);
            }
            catch (Exception ex)
            {
                FileLogger.logThrowable(ex);
            }
            // The move into polygons happens even when saving failed, so the polygon stays
            // visible. Nulling pointMap ends vertex editing and moves isHit, getArea and buffer
            // onto the finished path.
            polygons = new ArrayList<>();
            polygons.add(drawingPolygon);       // Get the drawing polygon and move it into the collection.
            drawingPolygon = null;
            pointMap = null;
        }
    }

    /*
        End of a drawing operation. When called, serializes geometry for the polygon and inserts it.
    */
    @Override
    public void finishDrawing(MapItFastMobile activity)
    {
        // Runs once. Later calls, and calls on GPS polygons where drawing is false, return at
        // once.
        if (!drawing)
            return;
        drawing = false;

        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
        try
        {
            // Serialization and the insert come first. If anything in the block throws, the catch
            // restores drawing and the vertices stay in pointMap, so the call can be repeated.
            updateGeometry();
            record.rowId = (int)db.getGeoPolygonDao().insert(record);
            FileLogger.logInfo("Inserted GeoPolygon(drawingFinished) ID " + record.rowId);

            GeoPolygonTracking trkDetail = new GeoPolygonTracking();
            trkDetail.localGeoPolygonId = record.rowId;
            trkDetail.syncIsDirty = true;
            trkDetail.syncOperation = "I";
            db.getGeoPolygonTrackingDao().insertAll(trkDetail);

            // The saved drawing becomes the finished polygon, as setState(STOP) does for a
            // collected one.
            drawingPolygon.setPoints(drawnPoints());
            polygons = new ArrayList<>();
            polygons.add(drawingPolygon);
            drawingPolygon = null;
            pointMap = null;
        } catch (Exception e)
        {
            FileLogger.logThrowable(e);
            drawing = true;
        }
    }

    /*
        Sets title, description and style attributes of the polygon.
    */
    @Override
    public void createTrack(String name, String description, String color, String fillColor, String style, Double width, MapItFastMobile activity)
    {
        // Null arguments leave fields unchanged. The in-memory record is always updated, so while
        // drawing these values reach the row through finishDrawing's insert.
        if (name != null)
            record.name = name;
        if (description != null)
            record.description = description;
        // A change to color, fillColor, style or width counts as a style change and triggers
        // applyStyle.
        boolean changedStyle = false;
        if (color != null)
        {
            changedStyle = true;
            record.color = color;
        }
        if (fillColor != null)
        {
            changedStyle = true;
            record.fillColor = fillColor;
        }
        if (style != null)
        {
            changedStyle = true;
            record.style = style;
        }
        if (width != null)
        {
            changedStyle = true;
            record.width = width;
        }
        if (changedStyle)
            applyStyle();       // Recompute the polygon's draw colors.
        
        // After drawing, and for every GPS polygon, the change is also written to the stored row
        // on the database executor.
        if (!drawing)           // We are writing properties in geoPolygon post-drawing(post-collect GPS)
        {
            FileLogger.logWithTag("D", "setTitleAndDesc: color should match previous: " + color + "  " + fillColor);
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            
            // Effectively final copies for the anonymous Runnable. They are the raw arguments, so
            // null still means leave unchanged in updateTitleAndDesc.
            String finalName = name, finalDescription = description, finalColor = color, finalFillColor = fillColor, finalStyle = style;
            Double finalWidth = width;
            MapItFastDatabase finalDbRef = db;
            
            db.getQueryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateTitleAndDesc(finalDbRef, finalName, finalDescription, finalColor, finalFillColor, finalStyle, finalWidth);
                }});
        }
    }

    /*
        Short ID of the track.
    */
    @Override
    public Integer getId()
    {
        // The local row id set by whichever insert saved this polygon.
        return record.rowId;
    }

    /*
        Puts a point under the given id.
    */
    @Override
    public void putPoint(Integer id, GeoPoint pt)
    {
        // An id already present replaces that vertex, and a new id is placed at its sorted
        // position among the ids. The bounds only grow, so moving a vertex inward leaves them
        // wider than the shape. pointMap must still exist, so this applies only before the polygon
        // is finished.
        pointMap.put(id, pt);
        cachedPoints = null;
        areaStale = true;
        maxLat = Math.max(pt.getLatitude(), maxLat);
        minLat = Math.min(pt.getLatitude(), minLat);
        maxLon = Math.max(pt.getLongitude(), maxLon);
        minLon = Math.min(pt.getLongitude(), minLon);
    }

    public String getDescription()
    {
        return record.description;
    }

    public String getName()
    {
        return record.name;
    }

    /*
            Deletes the polygon from the database.
    */
    @Override
    public void deleteTrack(MapItFastMobile activity)
    {
        // With Settings2.useMetricUnits set, the request and the current stack trace are logged.
        if (Settings2.useMetricUnits)
        {
            FileLogger.logInfo("Request to delete polygon ID " + record.rowId);
            for (StackTraceElement ste : Thread.currentThread().getStackTrace())
                FileLogger.logInfo(ste.toString());
        }

        // The delete runs on the database executor; the overlay is not removed from the map here.
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());

        db.getQueryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deletePolygon(db);
            }});

    }

    /*
        If we find a vertex at this point, return the point id. Otherwise null.
    */
    @Override
    public Integer findVertexId(GeoPoint point, MapView mapView)
    {
        // Checks vertices in id order against a 40 by 40 pixel square centered on each. The first
        // vertex within 20 pixels of the tap on both axes wins. It reads pointMap, so it answers
        // only while drawing or collecting.
        for (int i = 0; i < pointMap.size(); i++)
        {
            RectF rf = new RectF();
            rf.set(-20, -20, 20, 20);
            Point pPt = new Point();
            mapView.getProjection().toPixels(pointMap.valueAt(i), pPt);
            rf.offset(pPt.x, pPt.y);      // Center rect around pPt
            Point pClick = new Point();
            mapView.getProjection().toPixels(point, pClick);

            if (rf.contains(pClick.x, pClick.y))
                return pointMap.keyAt(i);
        }
        return null;
    }

    //endregion

    public void drawOverlay(Canvas canvas, MapView mapView, Rect viewRect, boolean isShadow)
    {
        if (isShadow)
            return;
        // The bounds become a screen rectangle, with the north-east corner giving top and right
        // and the south-west corner giving bottom and left. Nothing is drawn unless that rectangle
        // overlaps the view. Rect.intersect also shrinks polyRect, which is not read afterwards.
        GeoPoint ne = new GeoPoint(maxLat, maxLon);
        GeoPoint sw = new GeoPoint(minLat, minLon);
        Point pNE = mapView.getProjection().toPixels(ne, null);
        Point pSW = mapView.getProjection().toPixels(sw, null);
        Rect polyRect = new Rect(pSW.x, pNE.y, pNE.x, pSW.y);
        if (polyRect.contains(viewRect) || polyRect.intersect(viewRect))     // Qualify that the screen intersects the track line before rendering.
        {
            // The drawing path takes precedence while drawingPolygon exists.
            if (drawingPolygon != null)
                drawDrawing(canvas, mapView, viewRect, isShadow);
            else
                for (org.osmdroid.views.overlay.Polygon poly:polygons)
                    poly.draw(canvas, mapView, isShadow);
        }
    }

    /*
        Add a point to the track
    */
    @Override
    public void addPoint(GeoPoint a_point)
    {
        if (a_point == null)
            return;
        // Points are accepted only until finishDrawing() clears drawing.
        if (!drawing)       // They're drawing finished, ready for attribution.
            return;
        // Only an exact latitude and longitude repeat of the previous tap is dropped. Altitude is
        // ignored here, unlike in updateLocation.
        if (lastPoint != null && lastPoint.getLatitude() == a_point.getLatitude() && lastPoint.getLongitude() == a_point.getLongitude())
            return;        // Don't add it again if it's a dupe location.

        lastPoint = a_point;

        areaStale = true;
        // Same bookkeeping as updateLocation but without the periodic save; the geometry is
        // serialized only by finishDrawing.
        if (pointMap.size() == 0)
            record.startTime = DateTime.now();
        record.endTime = DateTime.now();
        int vSeq = ++pointSeq;
        pointMap.put(vSeq, a_point);
        double latitude = a_point.getLatitude(), longitude = a_point.getLongitude();
        maxLat = Math.max(latitude, maxLat);
        minLat = Math.min(latitude, minLat);
        maxLon = Math.max(longitude, maxLon);
        minLon = Math.min(longitude, minLon);
    }

    /*
        Remove a point from the track
    */
    @Override
    public void removePoint(Integer id)
    {
        try
        {
            // Removing an absent id leaves the map unchanged. The bounds are not shrunk, so the
            // box can stay larger than the remaining vertices.
            pointMap.remove(id);
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
        }
        cachedPoints = null;
        areaStale = true;
    }

    /*
        Stores the given id on the record.
    */
    @Override
    public void setServerId(Integer id)
    {
        // record.geoPolygonId is also what deletePolygon and the sync code read as the server id.
        record.geoPolygonId = id;
    }
}
