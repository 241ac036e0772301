/*
 * Plain data holder for a project: ids, title, description, permission codes, creator, last child
 * update time, and its tracking and type objects, all public and set directly by callers.
 */
package com.dorlero.MapItFast.BusinessObjects;

import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_ProjectTracking;

import java.util.Calendar;

public class Be_Project 
{
    public boolean loadFlag = false;
    public boolean isActive = false;
    
	public Integer ProjectId;
    public Integer ProjectFolderId;
	public Integer ProjectTypeId;
	public String Title;
	public String Description;
	public Integer EditPermission;
	public Integer ViewPermission;
	public Integer ContributePermission;
	public Integer DeletePermission;
	public String Creator;
	public Calendar LastChildUpdate;
	
	public Be_ProjectTracking Tracking;
    public Be_ProjectType ProjectType;
	
    public Be_Project()
	{
	}

	/**
	 * Labelled debug text; throws if ProjectId or ProjectTypeId is null.
	 */
	public String ToString()
	{
		return 
			"Project" + String.format("%s: %s ", "ProjectId", ProjectId.toString()) + 
			String.format("%s: %s ", "ProjectTypeId", ProjectTypeId.toString()) + 
			String.format("%s: %s ", "Title", Title) + 
			String.format("%s: %s ", "Description", Description);
	}

	/**
	 * Returns only Title, which may be null.
	 */
	@Override
	public String toString() {
		return Title;
	}
}
