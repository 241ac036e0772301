/*
 * Plain mutable holder that groups a Project, a list of error strings and four integer counters,
 * with no logic.
 */
package com.dorlero.MapItFast.BusinessObjects.Views;

import app.database.Project;

import java.util.List;

public class ProjectSyncInfo {
    public Project project;
    public List<String> errors;
    public int total;
    public int totalDirty;
    public int totalUnsync;
    public int totalTracking;

}
