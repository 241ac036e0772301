/*
 * Holds one picture's tracking record in public, nullable fields and turns it into a single line
 * of text through ToString. Callers set the fields directly, with no checks or defaults.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Calendar;

public class Be_PictureTracking {

    //region Properties

    public Integer PictureId;
    public Calendar SyncTime;
    public String LastUser;
    public String Operation;
    public Boolean IsDirty;

    //endregion Properties

    public String ToString(){

        // Spelled ToString, this is not Object.toString, so it must be called by name. The result
        // is the label, then a "Name: value " entry for each field in order. For example,
        // PictureId 5 with the rest null gives "PictureTrackingPictureId: 5 SyncTime: null
        // LastUser: null Operation: null IsDirty: null ".
        StringBuilder sb = new StringBuilder();

        sb.append("PictureTracking");

        if (PictureId == null)
            sb.append("PictureId: null ");
        else
            sb.append(String.format("%s: %s ", "PictureId", PictureId.toString()));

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
