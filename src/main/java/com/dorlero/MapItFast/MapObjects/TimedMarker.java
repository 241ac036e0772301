/*
 * Draws a timestamped position on an osmdroid map with the shared user icon and an optional title,
 * tests taps against that icon, and builds an HTML table with the last update time, coordinates
 * and altitude. Drawing and hit testing use MapItemOverlay.userIcon, so while it is null nothing
 * is drawn and no tap hits. The time row appears only when a timestamp was given.
 */
package com.dorlero.MapItFast.MapObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.GeoUtils;

import androidx.core.content.ContextCompat;
import app.map.MapItemOverlay;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class TimedMarker extends OverlayItem {

    Paint bitmapPaint;
    Paint outlinePaint;
    Paint textPaint;
    /**
     * May be null; buildInfoHtml then omits the time row.
     */
    org.joda.time.DateTime lastUpdate;
    /**
     * Holds the logType argument, not the snippet given to the OverlayItem.
     */
    public String description;

    public TimedMarker(String name, String snippet, GeoPoint gp, org.joda.time.DateTime date, String logType) {
        super(name, snippet, gp);
        initPaints();
        lastUpdate = date;
        this.description = logType;
    }

    /**
     * The outline and text paints share size, typeface and centre alignment, so the same string
     * drawn with both is white with a black edge.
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

    public boolean containsPoint(GeoPoint geoPoint, MapView mapView) {
        // hit area: the icon with its bottom center at the marker's position
        if (MapItemOverlay.userIcon == null)
            return false;
        RectF r = new RectF();
        r.set(-MapItemOverlay.userIcon.getWidth() / 2,
                -MapItemOverlay.userIcon.getHeight(),
                MapItemOverlay.userIcon.getWidth() / 2, 0);
        Point markerPosition = new Point();
        mapView.getProjection().toPixels(getPoint(), markerPosition);
        r.offset(markerPosition.x, markerPosition.y);

        Point p = new Point();
        mapView.getProjection().toPixels(geoPoint, p);
        float x = p.x;
        float y = p.y;

        return (r.contains(x, y));
    }

    public String buildInfoHtml() {
        StringBuilder sb = new StringBuilder();

        // Here the odd rows are striped. The first two hex digits, the alpha byte, are dropped,
        // e.g. 0xFFEEEEEE gives "eeeeee".
        sb.append("<style> #info_table tr:nth-child(odd) { background-color:#"
                + Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(),
                R.color.zebra_stripe_background)).substring(2, 8) + ";}"
                + " </style><table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\"" +
                "<tbody>");

        if (lastUpdate != null) {
            // adjust the last update for the user's time zone
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            int utcOffset = tz.getRawOffset();
            if (tz.inDaylightTime(new Date(lastUpdate.getMillis())))
                utcOffset += tz.getDSTSavings();
            org.joda.time.DateTime localUpdate = lastUpdate.plusMillis(utcOffset);

            String formattedDate = GeoUtils.formatDateTime(localUpdate);
            sb.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Since Last Update: </b></td><td style=\"width:1em;\"></td><td>"
                    + formattedDate
                    + "</td></tr>");
        }

        // mGeoPoint is the position given to the constructor. It is cast to GeoPoint below to read
        // its altitude.
        String[] labelArray = GpsStatusActivity.formatCoordinates(mGeoPoint.getLatitude(), mGeoPoint.getLongitude());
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
            sb.append((int) GeoUtils.roundDouble(((GeoPoint) this.mGeoPoint).getAltitude(), 0));
            sb.append(" Meters</td></tr>");
        } else {
            sb.append((int) GeoUtils.metersToFeet(((GeoPoint) this.mGeoPoint).getAltitude(), 0));
            sb.append(" Feet</td></tr>");
        }

        sb.append("</tbody></table>");

        return sb.toString();
    }

    /**
     * Draws nothing while userIcon is null. The title is added only when showMapLabels is set.
     */
    public void drawLabel(Canvas canvas, MapView mapView) {
        if (MapItemOverlay.userIcon != null) {
            // draw the image with the bottom center point at the lat long intersection
            Point markerPosition = new Point();
            mapView.getProjection().toPixels(getPoint(), markerPosition);
            // The icon's bottom centre sits on the marker's pixel, the same rectangle
            // containsPoint tests.
            canvas.drawBitmap(MapItemOverlay.userIcon,
                    markerPosition.x - (MapItemOverlay.userIcon.getWidth() / 2),
                    markerPosition.y - MapItemOverlay.userIcon.getHeight(),
                    bitmapPaint);

            if (Settings2.showMapLabels) {
                // getTitle returns the constructor's name. The outline is drawn first, then the
                // fill, both at the icon's top edge.
                canvas.drawText(getTitle(), markerPosition.x,
                        markerPosition.y - MapItemOverlay.userIcon.getHeight(), outlinePaint);

                canvas.drawText(getTitle(), markerPosition.x,
                        markerPosition.y - MapItemOverlay.userIcon.getHeight(), textPaint);
            }
        }
    }
}
