/*
 * Holds one sample of a track: an OrdinalNumber, the GeoTrackId matching a Be_GeoTrack, position
 * with elevation, a DateTimeUTC timestamp, and Speed, Accuracy and Bearing readings. All fields
 * are nullable boxed types. ToString prints every field.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import java.util.Date;

public class Be_GeoTrackPoint
{
	public Integer OrdinalNumber;
    public Integer GeoTrackId;
    public Double Latitude;
    public Double Longitude;
    public Double Elevation;
    /**
     * A Date holds an instant with no zone of its own, so "UTC" only matters once the value is
     * formatted.
     */
    public Date DateTimeUTC;
    public Double Speed;
    public Double Accuracy;
    public Double Bearing;

	/**
	 * DateTimeUTC prints through Date.toString, which renders in the JVM's default zone. The
	 * printed time is therefore not UTC unless UTC is the default zone.
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GeoTrackPoint");
		if (OrdinalNumber == null)
			sb.append(String.format("%s: null ", "OrdinalNumber"));
		else
			sb.append(String.format("%s: %s ", "OrdinalNumber", OrdinalNumber.toString()));
		if (GeoTrackId == null)
			sb.append(String.format("%s: null ", "GeoTrackId"));
		else
			sb.append(String.format("%s: %s ", "GeoTrackId", GeoTrackId.toString()));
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
		if (DateTimeUTC == null)
			sb.append(String.format("%s: null ", "DateTimeUTC"));
		else
			sb.append(String.format("%s: %s ", "DateTimeUTC", DateTimeUTC.toString()));
		if (Speed == null)
			sb.append(String.format("%s: null ", "Speed"));
		else
			sb.append(String.format("%s: %s ", "Speed", Speed.toString()));
		if (Accuracy == null)
			sb.append(String.format("%s: null ", "Accuracy"));
		else
			sb.append(String.format("%s: %s ", "Accuracy", Accuracy.toString()));
		if (Bearing == null)
			sb.append(String.format("%s: null ", "Bearing"));
		else
			sb.append(String.format("%s: %s ", "Bearing", Bearing.toString()));
		return sb.toString();
	}
}
