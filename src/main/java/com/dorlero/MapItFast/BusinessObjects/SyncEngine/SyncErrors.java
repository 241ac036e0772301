/*
 * Realm-stored record of the last sync error for each project: error text and when it happened.
 * The public getters and setters go through the realmGet$/realmSet$ accessors, which here read and
 * write the private fields directly.
 */
package com.dorlero.MapItFast.BusinessObjects.SyncEngine;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class SyncErrors extends RealmObject  {
    /**
     * As the primary key, ProjectId allows at most one stored row per project.
     */
    @PrimaryKey
    private int ProjectId;

    public String getError() {
        return realmGet$Error();
    }

    public void setError(String error) {
        realmSet$Error(error);
    }

    private String Error;

    public Date getLastHappened() {
        return realmGet$LastHappened();
    }

    public void setLastHappened(Date lastHappened) {
        realmSet$LastHappened(lastHappened);
    }

    private Date LastHappened;

    public int getProjectId() {
        return realmGet$ProjectId();
    }

    public void setProjectId(int projectId) {
        realmSet$ProjectId(projectId);
    }

    public String realmGet$Error() {
        return Error;
    }

    public Date realmGet$LastHappened() {
        return LastHappened;
    }

    public int realmGet$ProjectId() {
        return ProjectId;
    }

    public void realmSet$Error(String value) {
        Error=value;
    }

    public void realmSet$LastHappened(Date value) {
        LastHappened=value;
    }

    public void realmSet$ProjectId(int value) {
        ProjectId=value;
    }
}
