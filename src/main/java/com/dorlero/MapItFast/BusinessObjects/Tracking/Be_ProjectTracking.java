/*
 * Holds one project's tracking record in public, nullable fields and turns it into a single line
 * of text through an explicitly called ToString. Username sits outside the properties region and
 * never appears in that text.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import java.util.Calendar;

public class Be_ProjectTracking {

    //region Properties

    public Integer ProjectId;
    public Calendar SyncTime;
    public String LastUser;
    public String Operation;
    public Boolean IsDirty;

    //endregion Properties

    public String Username;

    public String ToString(){

        // Fields are written in declaration order, each as "Name: value " or "Name: null ". For
        // example, ProjectId 7 with the rest null gives "ProjectTrackingProjectId: 7 SyncTime:
        // null LastUser: null Operation: null IsDirty: null ".
        StringBuilder sb = new StringBuilder();

        sb.append("ProjectTracking");

        if (ProjectId == null)
            sb.append("ProjectId: null ");
        else
            sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));

        // Passing SyncTime straight to %s still calls its toString, so the text matches the other
        // tracking classes.
        if (SyncTime == null)
            sb.append("SyncTime: null ");
        else
            sb.append(String.format("%s: %s ", "SyncTime", SyncTime));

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
