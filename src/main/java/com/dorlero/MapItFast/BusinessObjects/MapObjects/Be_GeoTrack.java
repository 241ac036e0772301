/*
 * Holds the header of one track: ids, text, a StartTime and EndTime as java.util.Date, and its
 * colour, width, style and creator. Unlike the line and polygon types, it has no point list or
 * geometry; Be_GeoTrackPoint carries a matching GeoTrackId field. ToString prints every field.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import java.util.Date;

public class Be_GeoTrack
{
	public Integer GeoTrackId;
    public Integer ProjectId;
    public String Title;
    public String Description;
    public Date StartTime;
    public Date EndTime;
    public String Color;
    public Double Width;
    public String Style;
    public String Creator;

	/**
	 * StartTime and EndTime print through Date.toString, which formats in the JVM's default time
	 * zone. With only Width = 2.0 set, the result is "GeoTrackGeoTrackId: null ... Width: 2.0
	 * Style: null Creator: null ".
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GeoTrack");
		if (GeoTrackId == null)
			sb.append(String.format("%s: null ", "GeoTrackId"));
		else
			sb.append(String.format("%s: %s ", "GeoTrackId", GeoTrackId.toString()));
		if (ProjectId == null)
			sb.append(String.format("%s: null ", "ProjectId"));
		else
			sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));
		if (Title == null)
			sb.append(String.format("%s: null ", "Title"));
		else
			sb.append(String.format("%s: %s ", "Title", Title));
		if (Description == null)
			sb.append(String.format("%s: null ", "Description"));
		else
			sb.append(String.format("%s: %s ", "Description", Description));
		if (StartTime == null)
			sb.append(String.format("%s: null ", "StartTime"));
		else
			sb.append(String.format("%s: %s ", "StartTime", StartTime.toString()));
		if (EndTime == null)
			sb.append(String.format("%s: null ", "EndTime"));
		else
			sb.append(String.format("%s: %s ", "EndTime", EndTime.toString()));
		if (Color == null)
			sb.append(String.format("%s: null ", "Color"));
		else
			sb.append(String.format("%s: %s ", "Color", Color));
		if (Width == null)
			sb.append(String.format("%s: null ", "Width"));
		else
			sb.append(String.format("%s: %s ", "Width", Width.toString()));
		if (Style == null)
			sb.append(String.format("%s: null ", "Style"));
		else
			sb.append(String.format("%s: %s ", "Style", Style));
		if (Creator == null)
			sb.append(String.format("%s: null ", "Creator"));
		else
			sb.append(String.format("%s: %s ", "Creator", Creator));
		return sb.toString();
	}
}
