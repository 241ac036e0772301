/*
 * Sync-tracking record for a geo track: id, last sync time as a Date, last user, operation and
 * dirty flag. ToString lists every field as "name: value " and writes null for missing values
 * rather than throwing.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Date;

public class Be_GeoTrackTracking {

    public Integer GeoTrackId;
    public Date SyncTime;
    public String LastUser;

    public String Operation;
    public Boolean IsDirty;

    public String ToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GeoTrackTracking");
        // Example: GeoTrackId 9 with others null gives GeoTrackTrackingGeoTrackId: 9 SyncTime:
        // null LastUser: null Operation: null IsDirty: null.
        if (GeoTrackId == null) sb.append("GeoTrackId: null ");
        else sb.append(String.format("%s: %s ", "GeoTrackId", GeoTrackId.toString()));
        if (SyncTime == null) sb.append("SyncTime: null ");
        else sb.append(String.format("%s: %s ", "SyncTime", SyncTime.toString()));
        if (LastUser == null) sb.append("LastUser: null ");
        else sb.append(String.format("%s: %s ", "LastUser", LastUser));
        if (Operation == null) sb.append("Operation: null ");
        else sb.append(String.format("%s: %s ", "Operation", Operation));
        if (IsDirty == null) sb.append("IsDirty: null ");
        else sb.append(String.format("%s: %s ", "IsDirty", IsDirty.toString()));

        return sb.toString();

    }


}
