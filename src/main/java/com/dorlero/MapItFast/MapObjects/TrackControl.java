/*
 * Declares what a recordable track offers callers: creating it with name, description and
 * line/fill styling, feeding it Location updates, switching its TrackState, editing vertices by
 * GeoPoint or index, attaching a server id, and finishing or deleting it. The interface holds no
 * state or call order of its own.
 */
package com.dorlero.MapItFast.MapObjects;

import android.content.Context;
import android.location.Location;

import com.dorlero.MapItFast.MapItFastMobile;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * TrackControl for Tracking path traveled
 *
 */
public interface TrackControl
{
    /**
     * Values accepted by setState.
     */
    enum TrackState {
        GO,
        STOP,
        PAUSED,
        RESUME
    }
    /**
     * Ends drawing and saves the drawn item
     *
     */
    public void finishDrawing(MapItFastMobile mapItFastMobile);

    public void createTrack(
            String name, String description, String color,
            String fillColor, String style, Double width, MapItFastMobile mapItFastMobile);

    public void updateLocation(Location location, Context context);

    public void setState(TrackState state, MapItFastMobile mapItFastMobile);

    /**
     * Deletes the item from the database
     *
     * @param mapItFastMobile
     */
    public void deleteTrack(MapItFastMobile mapItFastMobile);

    public boolean isRecording();

    public Integer getId();

    public Integer findVertexId(GeoPoint gp, MapView mapView);

    public void putPoint(Integer index, GeoPoint gp);

    public void addPoint(GeoPoint point);

    public void setServerId(Integer serverId);

    public void removePoint(Integer selection);

}
