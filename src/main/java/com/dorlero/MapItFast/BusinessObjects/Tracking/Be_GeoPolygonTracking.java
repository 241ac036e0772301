/*
 * Sync-tracking record for a geo polygon: id, last sync time, last user, operation and dirty flag.
 * ToString lists every field as "name: value " and writes null for missing values rather than
 * throwing.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Calendar;

public class Be_GeoPolygonTracking {

    public Integer GeoPolygonId;
    public Calendar SyncTime;
    public String LastUser;

    public String Operation;
    public Boolean IsDirty;
    public String ToString(){
        StringBuilder sb = new StringBuilder();
        sb.append("GeoPolygonTracking");
        // Example: GeoPolygonId 3 and IsDirty true, others null, give
        // GeoPolygonTrackingGeoPolygonId: 3 SyncTime: null LastUser: null Operation: null IsDirty:
        // true.
        if (GeoPolygonId == null) sb.append( "GeoPolygonId: null ");
        else sb.append(String.format("%s: %s ", "GeoPolygonId", GeoPolygonId.toString()));
        // SyncTime prints through Calendar.toString, a long field dump.
        if (SyncTime == null) sb.append( "SyncTime: null ");
        else   sb.append(String.format("%s: %s ", "SyncTime", SyncTime.toString()));
        if (LastUser == null) sb.append( "LastUser: null ");
        else   sb.append(String.format("%s: %s ", "LastUser", LastUser));
        if (Operation == null) sb.append( "Operation: null ");
        else   sb.append(String.format("%s: %s ", "Operation", Operation));
        if (IsDirty == null) sb.append( "IsDirty: null ");
        else    sb.append(String.format("%s: %s ", "IsDirty", IsDirty.toString()));

        return sb.toString();

    }
}
