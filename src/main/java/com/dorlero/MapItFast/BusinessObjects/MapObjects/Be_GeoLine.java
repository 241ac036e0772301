/*
 * Holds one line feature as public fields: ids, text, a StartTime and EndTime, an optional
 * Tracking object, its vertices in PointList, a Geometry byte array and drawing attributes.
 * ToString builds a one-line debug summary of only the ids, text and time span, and leaves out
 * tracking, points, geometry and styling.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoLineTracking;

import java.util.Calendar;
import java.util.List;

public class Be_GeoLine
{
	public Integer GeoLineId;
    public Integer FeatureTypeId;
    public String Title;
    public String Description;
    public Integer ProjectId;
    public Be_GeoLineTracking Tracking;
    public Calendar StartTime;
    public Calendar EndTime;
    public List<Be_GeoLinePoint> PointList;
    public byte[] Geometry;
    public String Style;
    public String Creator;
    public String Color;
    public Double Width;

	/**
	 * The name is spelled ToString, so it does not override Object.toString, and string
	 * concatenation or logging of the object still uses the default form. The prefix is followed
	 * directly by the fields with no separator: with only GeoLineId = 7 set, the result is
	 * "GeoLineGeoLineId: 7 FeatureTypeId: null Title: null ...".
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GeoLine");
		if (GeoLineId == null)
			sb.append(String.format("%s: null ", "GeoLineId"));
		else
			sb.append(String.format("%s: %s ", "GeoLineId", GeoLineId.toString()));
		if (FeatureTypeId == null)
			sb.append(String.format("%s: null ", "FeatureTypeId"));
		else
			sb.append(String.format("%s: %s ", "FeatureTypeId", FeatureTypeId.toString()));
		if (Title == null)
			sb.append(String.format("%s: null ", "Title"));
		else
			sb.append(String.format("%s: %s ", "Title", Title));
		if (Description == null)
			sb.append(String.format("%s: null ", "Description"));
		else
			sb.append(String.format("%s: %s ", "Description", Description));
		if (ProjectId == null)
			sb.append(String.format("%s: null ", "ProjectId"));
		else
			sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));
		// Calendar.toString prints the calendar's internal field dump, not a formatted date.
		if (StartTime == null)
			sb.append(String.format("%s: null ", "StartTime"));
		else
			sb.append(String.format("%s: %s ", "StartTime", StartTime.toString()));
		if (EndTime == null)
			sb.append(String.format("%s: null ", "EndTime"));
		else
			sb.append(String.format("%s: %s ", "EndTime", EndTime.toString()));
		return sb.toString();
	}
}
