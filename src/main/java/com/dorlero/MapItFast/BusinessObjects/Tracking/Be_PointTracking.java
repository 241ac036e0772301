/*
 * Holds one point's tracking record in public, nullable fields and turns it into a single line of
 * text through ToString, which has to be called by name. Fields are set directly by callers.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Calendar;

public class Be_PointTracking {

    //region Properties

    public Integer PointId;
    public Calendar SyncTime;
    public String LastUser;
    public String Operation;
    public Boolean IsDirty;

    //endregion Properties

    public String ToString(){

        StringBuilder sb = new StringBuilder();

        // The label has no separator after it, so the first entry follows it directly, e.g.
        // "PointTrackingPointId: 3 ". Every entry ends in a space, so the result always ends with
        // one.
        sb.append("PointTracking");

        if (PointId == null)
            sb.append("PointId: null ");
        else
            sb.append(String.format("%s: %s ", "PointId", PointId.toString()));

        // Calendar.toString prints the calendar's full internal field dump, not a short formatted
        // date.
        if (SyncTime == null)
            sb.append("SyncTime: null ");
        else
            sb.append(String.format("%s: %s ", "SyncTime", SyncTime.toString()));

        if (LastUser == null)
            sb.append("LastUser: null ");
        else
            sb.append(String.format("%s: %s ", "LastUser", LastUser));

        if (Operation == null)
            sb.append("Operation: null ");
        else
            sb.append(String.format("%s: %s ", "Operation", Operation));

        if (IsDirty == null)
            sb.append("IsDirty: null ");
        else
            sb.append(String.format("%s: %s ", "IsDirty", IsDirty.toString()));

        return sb.toString();
    }
}
