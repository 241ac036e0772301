/*
 * Sync-tracking record for a geo line: its id, last sync time, last user, operation and dirty
 * flag. ToString writes each field as "name: value " and prints null for missing ones instead of
 * throwing.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Calendar;

public class Be_GeoLineTracking {

    public Integer GeoLineId;
    public Calendar SyncTime;
    public String LastUser;

    public String Operation;
    public Boolean IsDirty;

    public String ToString(){
        StringBuilder sb = new StringBuilder();
        sb.append("GeoLineTracking");
        // Example: GeoLineId 5 with all else null gives GeoLineTrackingGeoLineId: 5 SyncTime: null
        // LastUser: null Operation: null IsDirty: null, ending in a space.
        if (GeoLineId == null) sb.append( "GeoLineId: null ");
        else sb.append(String.format("%s: %s ", "GeoLineId", GeoLineId.toString()));
        // Calendar.toString prints a verbose field dump rather than a formatted date.
        if (SyncTime == null) sb.append( "SyncTime: null ");
        else  sb.append(String.format("%s: %s ", "SyncTime", SyncTime.toString()));
        if (LastUser == null) sb.append("LastUser: null ");
        else sb.append(String.format("%s: %s ", "LastUser", LastUser));
        if (Operation == null) sb.append( "Operation: null ");
        else  sb.append(String.format("%s: %s ", "Operation", Operation));
        if (IsDirty == null) sb.append( "IsDirty: null ");
        else  sb.append(String.format("%s: %s ", "IsDirty", IsDirty.toString()));

        return sb.toString();

    }
}
