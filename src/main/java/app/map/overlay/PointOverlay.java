/*
 * Wraps one geographic point, copied from a Be_Shape_Point, as an osmdroid overlay item that the
 * map can draw, hit-test and describe. draw hands off to drawLabel, which projects the stored
 * point to screen pixels, paints a 10-pixel circle there and, when the point has a title, writes
 * it twice (fill paint, then outline paint) above an icon-sized offset. hitTest compares a tap
 * against a pin-sized box whose bottom edge sits on the point. buildDescription loads the
 * feature's attributes from the database on first use and reuses them on every later call.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Point;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackControl;

import java.util.HashMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import app.map.MapItemOverlay;

public class PointOverlay extends OverlayItem implements TrackControl {
    /**
     * Holds the real coordinates; the OverlayItem base is built at 0,0, so drawing and hit-testing
     * read this object rather than the base point.
     */
    private Be_Point point = new Be_Point();
    private Paint fillPaint;
    private Paint outlinePaint;
    private Paint textPaint;

    public String color;

    public Integer featureId;
    private HashMap<String, String> attributes;

    /**
     * Only longitude and latitude are copied from the shape; attributes stay null until
     * buildDescription first runs.
     */
    public PointOverlay(Be_Shape_Point be_shape_point, String color) {
        super("", "", new GeoPoint(0, 0));
        point.Longitude = be_shape_point.inner_pointData.getLongitude();
        point.Latitude = be_shape_point.inner_pointData.getLatitude();
        attributes = null;
        this.color = color;

        // A null or empty colour leaves fillPaint null, which makes drawLabel fall back to
        // MapItemOverlay.redFillPaint; any other string must be one Color.parseColor accepts, or
        // it throws IllegalArgumentException.
        if (this.color != null && !this.color.equalsIgnoreCase("")) {
            fillPaint = new Paint();
            fillPaint.setColor(Color.parseColor(this.color));
        }
    }

    /**
     * featureId must be set before the first call, because the lookup runs once and its result is
     * cached for the object's lifetime. The context must be the MapItFastMobile activity for the
     * cast to succeed. Each attribute becomes one bold label line: Name mapped to Well gives
     * "<b>Name: </b>Well<br/>". Lines follow HashMap iteration order, not insertion order.
     */
    public String buildDescription(Context context) {
        if (attributes == null) {
            attributes = ((MapItFastMobile) context).mapHolder.databaseAdapter.getAttrs("POINT", this.featureId);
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

    /**
     * The box is as wide as the green pin and as tall, centred horizontally on the point and
     * reaching upward from it. With a 40x60 pin and the point at pixel (100,200), the box runs
     * from (80,140) to (120,200).
     */
    public boolean hitTest(GeoPoint pLocation, MapView mMapView) {
        RectF hitBox = new RectF();
        hitBox.set(-MapItemOverlay.greenPin.getWidth() / 2, -MapItemOverlay.greenPin.getHeight(),
                MapItemOverlay.greenPin.getWidth() / 2, 0);
        final Point markerPosition = new Point();
        mMapView.getProjection().toPixels(point, markerPosition);
        hitBox.offset(markerPosition.x, markerPosition.y);

        final Point positionCursor = new Point();
        mMapView.getProjection().toPixels(pLocation, positionCursor);

        return hitBox.contains(positionCursor.x, positionCursor.y);
    }

    /**
     * The shadow flag is not used, and drawLabel does not use the screen rectangle either.
     */
    public void draw(Canvas canvas, MapView mapView, Rect rectangle, boolean shadow) {
        drawLabel(canvas, mapView, rectangle);
    }

    public void drawLabel(Canvas canvas, MapView mapView, Rect screenRect) {
        // Nothing is drawn, not even the circle, until the shared green pin bitmap has been
        // loaded.
        if (MapItemOverlay.greenPin != null) {
            Point mapCoords = new Point();
            // getPoint() returns the base item's point, so the title is placed from that
            // projection while the circle uses the stored coordinates.
            mapView.getProjection().toPixels(getPoint(), mapCoords);

            Point screenCoords = new Point();
            mapView.getProjection().toPixels(point, screenCoords);

            // A per-point colour wins; without one the shared red paint is used.
            if (fillPaint != null) {
                canvas.drawCircle(screenCoords.x, screenCoords.y, 10, fillPaint);
            } else {
                canvas.drawCircle(screenCoords.x, screenCoords.y, 10, MapItemOverlay.redFillPaint);
            }

            if (point.Title != null) {
                // The title offset uses the icon bitmap for this point's IconId when one is
                // registered, otherwise the green pin's size: shifted left by half its width and
                // up by its full height.
                if (MapItemOverlay.bitmapsById != null && MapItemOverlay.bitmapsById.get(point.IconId.intValue()) != null) {
                    // The title is drawn with textPaint first and outlinePaint second, so the
                    // outline stroke lands on top of the filled glyphs.
                    canvas.drawText(point.Title, mapCoords.x - MapItemOverlay.bitmapsById.get(point.IconId.intValue()).getWidth() / 2, mapCoords.y - MapItemOverlay.bitmapsById.get(point.IconId.intValue()).getHeight(), textPaint);
                    canvas.drawText(point.Title, mapCoords.x - MapItemOverlay.bitmapsById.get(point.IconId.intValue()).getWidth() / 2, mapCoords.y - MapItemOverlay.bitmapsById.get(point.IconId.intValue()).getHeight(), outlinePaint);
                } else {
                    canvas.drawText(point.Title, mapCoords.x - MapItemOverlay.greenPin.getWidth() / 2, mapCoords.y - MapItemOverlay.greenPin.getHeight(), textPaint);
                    canvas.drawText(point.Title, mapCoords.x - MapItemOverlay.greenPin.getWidth() / 2, mapCoords.y - MapItemOverlay.greenPin.getHeight(), outlinePaint);
                }
            }
        }
    }

    @Override
    public void updateLocation(Location location, Context context) {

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
    public void finishDrawing(MapItFastMobile mapItFastMobile) {

    }

    @Override
    public void createTrack(String description, String categoryName, String trackName, String icon, String color, Double maxTimePeriod, MapItFastMobile mapItFastMobile) {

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
