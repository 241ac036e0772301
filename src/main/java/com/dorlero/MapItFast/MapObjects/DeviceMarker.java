/*
 * Draws a device's position on an osmdroid map as an icon with an optional title label, tests
 * whether a tapped location falls on that icon, and builds an HTML table of the device's last
 * update time and coordinates. Drawing and hit testing share one rule: the icon is taken from
 * MapItemOverlay.bitmapsById by the asset's iconId, falling back to MapItemOverlay.truckIcon. The
 * icon is placed with its bottom center on the marker's point, so the tappable area matches what
 * is drawn.
 */
package com.dorlero.MapItFast.MapObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.geoline.Asset;
import app.map.MapItemOverlay;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The Asset passed in is kept for the marker's life; getStatusCode, containsPoint and drawMarker
 * read it without a null check, so it must not be null for those calls, while buildInfoHtml
 * tolerates null.
 */
public class DeviceMarker extends OverlayItem {
    private Asset deviceStatus;
    private Paint bitmapPaint;
    private Paint strokePaint;
    private Paint textPaint;

    public DeviceMarker(String uid, String description, GeoPoint currLocation, Asset asset) {
        super(uid, description, currLocation);
        deviceStatus = asset;
        initPaints();
    }

    /**
     * The paints are built once per marker and reused on every draw: a white filled paint for the
     * icon, plus a black 2-pixel stroke and a white fill, both bold, size 24 and centered, which
     * drawMarker layers to give the title an outline.
     */
    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setStrokeWidth(2);
        bitmapPaint.setARGB(255, 255, 255, 255);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setTextSize(20);
        bitmapPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(24);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public int getStatusCode() {
        return deviceStatus.assetId;
    }

    public boolean containsPoint(GeoPoint geopoint, MapView mapView) {

        // The rectangle starts in icon-relative pixels with the bottom center at the origin; for a
        // 40x60 icon it is (-20, -60, 20, 0), and after offsetting by a marker at screen point
        // (300, 500) it covers x 280..320 and y 440..500.
        RectF hitTestRect = new RectF();
        if (MapItemOverlay.bitmapsById != null && MapItemOverlay.bitmapsById.get(deviceStatus.iconId) != null) {
            hitTestRect.set(
                    -MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getWidth() / 2,
                    -MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getHeight(),
                    MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getWidth() / 2,
                    0);
        }else{
            // Without a per-icon bitmap the truck icon's size is used, matching what drawMarker
            // draws in that case; truckIcon must then be non-null.
            hitTestRect.set(
                    -MapItemOverlay.truckIcon.getWidth() / 2,
                    -MapItemOverlay.truckIcon.getHeight(),
                    MapItemOverlay.truckIcon.getWidth() / 2,
                    0);
        }
        Point hitPoint = new Point();
        mapView.getProjection().toPixels(getPoint(), hitPoint);
        hitTestRect.offset(hitPoint.x, hitPoint.y);
        // hitPoint is reused: after the offset it is overwritten with the tapped location's
        // pixels, so both points go through the same projection.
        mapView.getProjection().toPixels(geopoint, hitPoint);
        return hitTestRect.contains(hitPoint.x, hitPoint.y);

    }

    public String buildInfoHtml(){
        StringBuilder info = new StringBuilder();
        int oddColor = ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background);
        // toHexString of an ARGB color gives eight digits when alpha is at least 0x10, and
        // substring(2,8) drops the alpha pair; for 0xFFEEEEEE this yields eeeeee for the odd-row
        // CSS background.
        String oddHexColor = Integer.toHexString(oddColor).substring(2,8);
        info.append("<style> #info_table tr:nth-child(odd) { background-color:#"+ oddHexColor+";} </style>" +
                "<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\"<tbody>");

        if (deviceStatus != null && deviceStatus.lastGpsTime != null) {
            // hh with a gives a 12-hour clock with an AM/PM marker, shown in the device's default
            // time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            df.setTimeZone(TimeZone.getDefault());
            Date date = new Date();
            date.setTime(deviceStatus.lastGpsTime.getMillis());
            info.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Last Update: </b></td><td style=\"width:1em;\"></td><td>" + df.format(date)+"</td></tr>");
        }

        // Uses the overlay item's own point, not the asset's, with the formatted latitude at index
        // 0 and longitude at index 1.
        String[] latAndLon = GpsStatusActivity.formatCoordinates(mGeoPoint.getLatitude(), mGeoPoint.getLongitude());
        info.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Latitude: </b></td><td style=\"width:1em;\"></td><td>"
               +latAndLon[0] + "</td></tr>");
        info.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Longitude: </b></td><td style=\"width:1em;\"></td><td>"
                +latAndLon[1] + "</td></tr>");

        info.append("</tbody></table>");

        return info.toString();
    }

    public void drawMarker(Canvas canvas, MapView mapView) {
        // Nothing is drawn while truckIcon is null, even if a per-icon bitmap exists.
        if (MapItemOverlay.truckIcon != null) {
            Point p = new Point();

            mapView.getProjection().toPixels(getPoint(), p);
            if (MapItemOverlay.bitmapsById != null && MapItemOverlay.bitmapsById.get(deviceStatus.iconId) != null) {
                // The left edge is shifted by half the width and the top by the full height so the
                // icon's bottom center sits on the point.
                canvas.drawBitmap(MapItemOverlay.bitmapsById.get(deviceStatus.iconId), p.x - MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getWidth() / 2, p.y - MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getHeight(), bitmapPaint);
                if (Settings2.showMapLabels) {
                    // The title baseline sits at the icon's top edge; drawing the black stroke
                    // first and the white fill over it gives outlined text that stays readable on
                    // any map background.
                    canvas.drawText(getTitle(), p.x, p.y - MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getHeight(), strokePaint);
                    canvas.drawText(getTitle(), p.x, p.y - MapItemOverlay.bitmapsById.get(deviceStatus.iconId).getHeight(), textPaint);
                }
            }else {
                canvas.drawBitmap(MapItemOverlay.truckIcon, p.x - MapItemOverlay.truckIcon.getWidth() / 2, p.y - MapItemOverlay.truckIcon.getHeight(), bitmapPaint);
                if (Settings2.showMapLabels) {
                    canvas.drawText(getTitle(), p.x, p.y - MapItemOverlay.truckIcon.getHeight(), strokePaint);
                    canvas.drawText(getTitle(), p.x, p.y - MapItemOverlay.truckIcon.getHeight(), textPaint);
                }
            }
        }
    }
}
