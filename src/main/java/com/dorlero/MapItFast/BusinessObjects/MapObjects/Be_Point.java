/*
 * Holds one point feature with ids, an IconId, text, an ItemTime, a position, a colour, a creator
 * and an optional Tracking object. Through IGeoPoint it passes its boxed Latitude and Longitude to
 * osmdroid as primitive doubles and as integer microdegrees. ToString prints only the ids, text,
 * time and position; Color, Creator and Tracking are left out.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PointTracking;

import java.util.Calendar;

import org.osmdroid.api.IGeoPoint;

/**
 * Point feature that also acts as an osmdroid IGeoPoint, exposing its coordinates through the getters below.
 */
public class Be_Point implements IGeoPoint
{
	public Integer PointId;
    public Integer ProjectId;
    public Integer IconId;
    public String Title;
    public String Description;
    public Be_PointTracking Tracking;
    public Calendar ItemTime;
    public Double Latitude;
    public Double Longitude;
    public Double Elevation;
	public String Color;
    public String Creator;

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Point");
		if (PointId == null)
			sb.append(String.format("%s: null ", "PointId"));
		else
			sb.append(String.format("%s: %s ", "PointId", PointId.toString()));
		if (ProjectId == null)
			sb.append(String.format("%s: null ", "ProjectId"));
		else
			sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));
		if (IconId == null)
			sb.append(String.format("%s: null ", "IconId"));
		else
			sb.append(String.format("%s: %s ", "IconId", IconId.toString()));
		if (Title == null)
			sb.append(String.format("%s: null ", "Title"));
		else
			sb.append(String.format("%s: %s ", "Title", Title));
		if (Description == null)
			sb.append(String.format("%s: null ", "Description"));
		else
			sb.append(String.format("%s: %s ", "Description", Description));
		if (ItemTime == null)
			sb.append(String.format("%s: null ", "ItemTime"));
		else
			sb.append(String.format("%s: %s ", "ItemTime", ItemTime.toString()));
		if (Latitude == null)
			sb.append(String.format("%s: null ", "Latitude"));
		else
			sb.append(String.format("%s: %s ", "Latitude", Latitude.toString()));
		if (Longitude == null)
			sb.append(String.format("%s: null ", "Longitude"));
		else
			sb.append(String.format("%s: %s ", "Longitude", Longitude.toString()));
		if (Elevation == null)
			sb.append(String.format("%s: null ", "Elevation"));
		else
			sb.append(String.format("%s: %s ", "Elevation", Elevation.toString()));
		return sb.toString();
	}
	
	/**
	 * Returning Latitude unboxes it, so a null Latitude throws NullPointerException here. Set the
	 * coordinates before the object is used as an IGeoPoint.
	 */
	@Override
	public double getLatitude() {
		return Latitude;
	}
	
	/**
	 * The same unboxing rule as getLatitude applies here: a null Longitude throws
	 * NullPointerException.
	 */
	@Override
	public double getLongitude() {
		return Longitude;
	}

	/**
	 * Scales degrees by one million and casts to int, which truncates toward zero. For example,
	 * 45.12345678 becomes 45123456.78 and returns 45123456, while -73.9999999 returns -73999999. A
	 * null Latitude throws NullPointerException on unboxing, and latitudes within ±90 fit easily
	 * in an int.
	 */
	public int getLatitudeE6() {
		return (int) (Latitude*1E6);
	}

	/**
	 * Uses the same truncating scale as getLatitudeE6. Longitudes within ±180 give at most
	 * 180000000 in magnitude, well below the int limit of about 2.1 billion.
	 */
	public int getLongitudeE6() {
		return (int) (Longitude*1E6);
	}
	
}
