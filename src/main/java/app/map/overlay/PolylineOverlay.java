/*
 * Represents one line feature as an osmdroid overlay item: the constructor stores the vertices in
 * input order under integer keys, tracks a bounding box in integer microdegrees, and prepares a
 * 12-pixel anti-aliased stroke in the given colour. hitTestLine projects the tap and every vertex
 * to pixels and reports a hit when a 40-pixel square around the tap overlaps the bounding
 * rectangle of any consecutive segment. draw skips lines whose bounds miss the visible rectangle,
 * caches the vertex list and strokes an open path through it. buildDescription renders the
 * feature's database attributes as HTML, loading them once.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackControl;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.OverlayItem;

import app.map.MapItemOverlay;
import format.records.LatLonPoint;

public class PolylineOverlay extends OverlayItem implements TrackControl {
    /**
     * Bounds are degrees multiplied by one million and truncated to int; the extreme starting
     * values let the first vertex set both ends of each range.
     */
    public int minLatitude = Integer.MAX_VALUE;
    public int maxLatitude = Integer.MIN_VALUE;
    public int minLongitude = Integer.MAX_VALUE;
    public int maxLongitude = Integer.MIN_VALUE;
    public String color;

    private Paint strokePaint = null;
    private Paint outlinePaint = null;

    /**
     * Snapshot of the vertex values that draw reuses between frames instead of copying the map on
     * every draw.
     */
    private List<GeoPoint> cachedPoints;
    private HashMap<String, String> attributes = null;
    private Map<Integer, GeoPoint> vertices = new TreeMap<Integer, GeoPoint>();
    public Integer featureId;
    /**
     * Holds the path built by the most recent draw; it is replaced on each call that passes the
     * visibility check.
     */
    Path path;

    public PolylineOverlay(List<LatLonPoint> input_points, String color) {
        super("", "", new GeoPoint(0.0, 0.0));
        this.color = color;

        strokePaint = new Paint();
        // color must be a non-null string Color.parseColor accepts; otherwise construction throws.
        strokePaint.setColor(Color.parseColor(this.color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(12);
        strokePaint.setAntiAlias(true);

        Integer idx = 0;
        // input_points must not be null; an empty list gives a line with no vertices, which
        // hitTestLine never reports as hit.
        for (LatLonPoint point : input_points) {
            //Convert to our format
            vertices.put(idx, new GeoPoint(point.getLatitude(), point.getLongitude()));

            // A latitude of 45.1234567 becomes 45123456, since the cast drops the fraction beyond
            // six decimal places.
            int pointLatitude = (int) (point.getLatitude() * 1E6);
            int pointLongitude = (int) (point.getLongitude() * 1E6);
            maxLatitude = Math.max(pointLatitude, maxLatitude);
            minLatitude = Math.min(pointLatitude, minLatitude);
            maxLongitude = Math.max(pointLongitude, maxLongitude);
            minLongitude = Math.min(pointLongitude, minLongitude);

            idx++;
        }
    }

    public boolean hitTestLine(GeoPoint location, MapView mMapView) {
        final Point markerPosition = new Point();
        RectF hitBox = new RectF();

        mMapView.getProjection().toPixels(location, markerPosition);
        final int MOVE_X_LEFT = 20;
        final int MOVE_Y_DOWN = 20;
        // The hit box is a square of 20 pixels each side of the tap: a tap projected to (100,100)
        // gives the box (80,80) to (120,120).
        hitBox.set(markerPosition.x - MOVE_X_LEFT, markerPosition.y - MOVE_Y_DOWN,
                markerPosition.x + MOVE_X_LEFT, markerPosition.y + MOVE_Y_DOWN);

        RectF curRect1 = new RectF();
        Path tPath1 = new Path();
        Point startTestPoint = null;
        for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
            Point pLineCoord = new Point();
            try {
                mMapView.getProjection().toPixels(entry.getValue(), pLineCoord);
                if (startTestPoint != null) {
                    tPath1.reset();
                    tPath1.moveTo(startTestPoint.x, startTestPoint.y);
                    tPath1.lineTo(pLineCoord.x, pLineCoord.y);

                    // Each segment is tested by its axis-aligned bounding rectangle, so on a
                    // diagonal segment a tap near the line but off it can still count as a hit.
                    tPath1.computeBounds(curRect1, false);
                    // RectF.intersect changes hitBox only when it returns true, and the method
                    // returns at once, so later segments still test the unchanged box.
                    if (hitBox.intersect(curRect1)) {
                        return true;
                    }
                }
                // The segment's end becomes the start of the next segment, linking consecutive
                // vertices in key order.
                startTestPoint = pLineCoord;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, Rect rectangle, boolean shadow) {
        // The int bounds are passed as microdegree values; left, top, right and bottom are then
        // taken in the same order as for polygons.
        GeoPoint pBoundingBoxTopLeft = new GeoPoint(maxLatitude, maxLongitude);
        GeoPoint pBoundingBoxBottomRight = new GeoPoint(minLatitude, minLongitude);
        Projection projection = mapView.getProjection();

        Point pScreenTopLeft = projection.toPixels(pBoundingBoxTopLeft, null);
        Point pScreenBottomRight = mapView.getProjection().toPixels(pBoundingBoxBottomRight, null);
        Rect rBoundingBox = new Rect(pScreenBottomRight.x, pScreenTopLeft.y, pScreenTopLeft.x, pScreenBottomRight.y);

        // Rect.intersect overwrites rBoundingBox when it returns true; the box is not read again
        // afterwards.
        if (!rBoundingBox.contains(rectangle) && !rBoundingBox.intersect(rectangle))
            return;

        // The copy is refreshed only when the vertex count changes, and a concurrent change to the
        // map skips this frame, leaving the cache for the next draw.
        if ((cachedPoints == null) || (cachedPoints.size() != vertices.size())) {
            try {
                cachedPoints = new ArrayList<GeoPoint>(vertices.values());
            } catch (ConcurrentModificationException ex) {
                return;
            }
        }

        path = new Path();
        Point start = null;

        // The path is built from the last vertex back to the first and is not closed; the reversed
        // order gives the same stroked line.
        for (int i = this.cachedPoints.size() - 1; i >= 0; i--) {
            GeoPoint geoPoint = this.cachedPoints.get(i);
            Point pScreenPos = new Point();
            mapView.getProjection().toPixels(geoPoint, pScreenPos);
            if (start == null) {
                path.moveTo(pScreenPos.x, pScreenPos.y);
                start = new Point(pScreenPos.x, pScreenPos.y);
            } else {
                path.lineTo(pScreenPos.x, pScreenPos.y);
            }
        }

        // The main stroke goes down before the optional outline; the shared highlight paint is
        // used only when neither paint is set.
        if ((strokePaint != null) || (outlinePaint != null)) {
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
            if (outlinePaint != null) {
                canvas.drawPath(path, outlinePaint);
            }
        } else {
            canvas.drawPath(path, MapItemOverlay.highlightPaint);
        }
    }

    public String buildDescription(Context context) {

        if (attributes == null) {
            // featureId must be set before the first call; attributes are fetched under the "LINE"
            // type once, cached, and the context must be the MapItFastMobile activity.
            attributes = ((MapItFastMobile) context).mapHolder.databaseAdapter.getAttrs("LINE", this.featureId);
        }
        // Each attribute produces one "<b>name: </b>value<br/>" line, in HashMap iteration order.
        String text = "";
        for (String name : attributes.keySet()) {
            text += "<b>";
            text += name;
            text += ": ";
            text += "</b>";
            text += attributes.get(name);
            text += "<br/>";
        }
        return text;
    }

    @Override
    public void addPoint(GeoPoint point) {

    }

    @Override
    public void removePoint(Integer id) {

    }

    @Override
    public void setServerId(Integer id) {

    }

    @Override
    public void putPoint(Integer id, GeoPoint point) {

    }

    @Override
    public Integer findVertexId(GeoPoint point, MapView mapView) {
        return null;
    }

    @Override
    public void setState(TrackState state, MapItFastMobile mapItFastMobile) {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void updateLocation(Location location, Context activity) {

    }

    @Override
    public void finishDrawing(MapItFastMobile mapItFastMobile) {

    }

    @Override
    public void createTrack(String description, String categoryName, String trackName, String icon, String color, Double maxTimePeriod, MapItFastMobile mapItFastMobile) {

    }

    @Override
    public void deleteTrack(MapItFastMobile mapItFastMobile) {

    }

    @Override
    public Integer getId() {
        return null;
    }
}
