/*
 * Holds one vertex of a line feature: an OrdinalNumber, the GeoLineId matching a Be_GeoLine, and
 * latitude, longitude and elevation as boxed Doubles, so any of them may be null. ToString renders
 * all five fields as a debug string.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

public class Be_GeoLinePoint
{
	public Integer OrdinalNumber;
    public Integer GeoLineId;
    public Double Latitude;
    public Double Longitude;
    public Double Elevation;

	/**
	 * Each field prints as "Name: value " with a trailing space, so the result ends in a space. A
	 * null field prints the word null rather than throwing.
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GeoLinePoint");
		if (OrdinalNumber == null)
			sb.append(String.format("%s: null ", "OrdinalNumber"));
		else
			sb.append(String.format("%s: %s ", "OrdinalNumber", OrdinalNumber.toString()));
		if (GeoLineId == null)
			sb.append(String.format("%s: null ", "GeoLineId"));
		else
			sb.append(String.format("%s: %s ", "GeoLineId", GeoLineId.toString()));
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
}
