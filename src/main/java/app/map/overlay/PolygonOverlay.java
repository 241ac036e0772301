/*
 * Represents one polygon feature as an osmdroid overlay item: its vertices, kept in input order
 * under integer keys, and a latitude/longitude bounding box are both built in the constructor.
 * draw skips polygons whose projected bounding box misses the visible rectangle, copies the
 * vertices into a cached list, projects each to pixels and paints a closed path; polygons with
 * fewer than three vertices are drawn as separate dots instead. containsPoint runs an even-odd
 * ray-casting test in degrees, independent of the map projection. buildDescription turns database
 * attributes for the feature into HTML lines, loading them once.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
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

public class PolygonOverlay extends OverlayItem implements TrackControl {
    /**
     * The min fields start at the largest double and the max fields at its negative, so the first
     * vertex sets both ends of each range; with no vertices they keep these extremes.
     */
    public double minLatitude = Double.MAX_VALUE;
    public double maxLatitude = -Double.MAX_VALUE;
    public double minLongitude = Double.MAX_VALUE;
    public double maxLongitude = -Double.MAX_VALUE;
    private Paint fillPaint;
    private Paint strokePaint = null;

    /**
     * Snapshot of the vertex values that draw reuses between frames instead of copying the map on
     * every draw.
     */
    private List<GeoPoint> cachedPoints;
    private HashMap<String, String> attributes = null;
    /**
     * A TreeMap iterates in ascending key order, and the constructor's keys count up from 0, so
     * iteration matches the input order that defines the polygon's edges.
     */
    private Map<Integer, GeoPoint> vertices = new TreeMap<Integer, GeoPoint>();
    public Integer featureId;

    public PolygonOverlay(List<LatLonPoint> inputPolygon, String color) {
        super("", "", new GeoPoint(0.0, 0.0));
        fillPaint = new Paint();
        // color must be a non-null string Color.parseColor accepts; otherwise construction throws.
        fillPaint.setColor(Color.parseColor(color));
        Integer idx = 0;
        // A null input gives a polygon with no vertices, which containsPoint reports as never
        // containing anything.
        if (inputPolygon != null) {
            for (LatLonPoint point : inputPolygon) {
                //Convert to our format
                vertices.put(idx, new GeoPoint(point.getLatitude(), point.getLongitude()));

                double lat = point.getLatitude();
                double lon = point.getLongitude();
                maxLatitude = Math.max(lat, maxLatitude);
                minLatitude = Math.min(lat, minLatitude);
                maxLongitude = Math.max(lon, maxLongitude);
                minLongitude = Math.min(lon, minLongitude);

                idx++;
            }
        }
    }

    // Ray-casting point-in-polygon test
    public boolean containsPoint(GeoPoint point, MapView m_mapView) {
        // The map view is not consulted; the test works purely on latitude and longitude.
        if (vertices.size() < 1) return false;

        double x = point.getLongitude();
        double y = point.getLatitude();

        int i = 0, j = 0;
        // vertX receives each vertex's latitude and vertY its longitude, and the test below
        // compares them with y (latitude) and x (longitude) accordingly.
        double[] vertX = new double[vertices.size()];
        double[] vertY = new double[vertices.size()];
        for (Map.Entry<Integer, GeoPoint> pointEntry : vertices.entrySet()) {
            vertX[i] = pointEntry.getValue().getLatitude();
            vertY[i] = pointEntry.getValue().getLongitude();
            j++;
            i++;
        }

        boolean isIn = false;

        // j trails i by one, starting at the last vertex, so every edge including the closing one
        // is visited once. An edge toggles isIn when it straddles the point's latitude and the
        // point's longitude lies below the edge's longitude at that latitude. For a square with
        // corners at 0 and 10 and the point at (5,5), only the two edges at longitude 0 and 10
        // straddle latitude 5; 5 < 10 toggles, 5 < 0 does not, so the result is true. The straddle
        // check guarantees vertX[j] differs from vertX[i], so the division never divides by zero.
        for (i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            if (((vertX[i] > y) != (vertX[j] > y)) &&
                    (x < (vertY[j] - vertY[i]) * (y - vertX[i]) / (vertX[j] - vertX[i]) + vertY[i])) {
                isIn = !isIn;
            }
        }
        return isIn;
    }

    public void draw(Canvas canvas, MapView mapView, Rect rectangle, boolean shadow) {
        // With one or two vertices no area exists, so each vertex is marked with a 10-pixel red
        // dot and no path is built.
        if (vertices.size() < 3) {
            for (Map.Entry<Integer, GeoPoint> entry : vertices.entrySet()) {
                Point screenPoint = new Point();
                GeoPoint point = entry.getValue();
                mapView.getProjection().toPixels(point, screenPoint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, 10, MapItemOverlay.redFillPaint);
            }
            return;
        }
        GeoPoint pBoundingBoxTopLeft = new GeoPoint(maxLatitude, maxLongitude);
        GeoPoint pBoundingBoxBottomRight = new GeoPoint(minLatitude, minLongitude);


        Projection projection = mapView.getProjection();
        Point pScreenTopLeft = projection.toPixels(pBoundingBoxTopLeft, null);
        Point pScreenBottomRight = mapView.getProjection().toPixels(pBoundingBoxBottomRight, null);
        // The screen rectangle takes its left from the minimum longitude, its top from the maximum
        // latitude, its right from the maximum longitude and its bottom from the minimum latitude.
        Rect rBoundingBox = new Rect(pScreenBottomRight.x, pScreenTopLeft.y, pScreenTopLeft.x, pScreenBottomRight.y);

        // Rect.intersect overwrites rBoundingBox when it returns true, which is harmless because
        // the box is not read again after this check.
        if (!rBoundingBox.contains(rectangle) && !rBoundingBox.intersect(rectangle))
            return;

        // The copy is refreshed only when the vertex count changes, so a vertex replaced in place
        // keeps its old position in the cache until the count differs.
        if ((cachedPoints == null) || (cachedPoints.size() != vertices.size())) {
            try {
                cachedPoints = new ArrayList<GeoPoint>(vertices.values());
            } catch (ConcurrentModificationException ex) {
                return;
            }
        }

        Path path = new Path();
        Point start = null;
        for (GeoPoint point : cachedPoints) {
            Point pScreenPos = new Point();
            mapView.getProjection().toPixels(point, pScreenPos);
            if (start == null) {
                path.moveTo(pScreenPos.x, pScreenPos.y);
                start = new Point(pScreenPos.x, pScreenPos.y);
            } else path.lineTo(pScreenPos.x, pScreenPos.y);

        }
        // Adding a final segment back to the first vertex closes the outline.
        if (start != null) {
            path.lineTo(start.x, start.y);
        }
        // The fill is painted before the stroke so the outline stays visible; the shared polygon
        // paint is used only when neither paint is set.
        if ((fillPaint != null) || (strokePaint != null)) {
            if (fillPaint != null)
                canvas.drawPath(path, fillPaint);
            if (strokePaint != null)
                canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, MapItemOverlay.polygonFillPaint);
        }
    }

    public String buildDescription(Context context) {
        // featureId must be set before the first call; attributes are fetched under the "POLYGON"
        // type once and cached, and the context must be the MapItFastMobile activity.
        if (attributes == null) {
            attributes = ((MapItFastMobile) context).mapHolder.databaseAdapter.getAttrs("POLYGON", this.featureId);
        }
        StringBuilder text = new StringBuilder();
        for (String name : attributes.keySet()) {
            text.append("<b>")
                    .append(name)
                    .append(": ")
                    .append("</b>")
                    .append(attributes.get(name))
                    .append("<br/>");
        }
        return text.toString();
    }

    @Override
    public Integer findVertexId(GeoPoint location, MapView mapView) {
        return null;
    }

    @Override
    public void updateLocation(Location location, Context context) {

    }

    @Override
    public void setState(TrackState state, MapItFastMobile mapItFastMobile) {

    }

    @Override
    public void finishDrawing(MapItFastMobile mapItFastMobile) {

    }

    @Override
    public void createTrack(String description, String categoryName, String trackName, String icon, String color, Double maxTimePeriod, MapItFastMobile mapItFastMobile) {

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
    public boolean isRecording() {
        return false;
    }

    @Override
    public Integer getId() {
        return null;
    }

    @Override
    public void deleteTrack(MapItFastMobile mapItFastMobile) {

    }
}
