/*
 * Declares what each map object provides: saving itself, reporting its logged point count,
 * distance and gallons applied, HTML info, drawing on an osmdroid map canvas with a selected
 * state, hit-testing a GeoPoint and updating from a location fix.
 */
package com.dorlero.MapItFast.MapObjects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public interface MapItem {
    boolean save();

    int getLoggedPointCount();

    String getInfoHtml();

    void draw(Canvas canvas, MapView mapView, Rect r, boolean isSelected);

    boolean containsPoint(GeoPoint geoPoint);

    void updateFromLocation(Location location, List<Double> flowRates, List<Integer> tankMixCodes, Long kFactor, double altitude,
                            List<Integer> taskIds, boolean logValues);

    Double getDistance();

    Double getGallonsApplied();
}
