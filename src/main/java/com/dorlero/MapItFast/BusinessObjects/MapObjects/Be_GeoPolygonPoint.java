/*
 * Holds one vertex of a polygon feature: an OrdinalNumber, the GeoPolygonId matching a
 * Be_GeoPolygon, and nullable latitude, longitude and elevation. ToString lists all five fields
 * for debugging.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

public class Be_GeoPolygonPoint
{
	public Integer OrdinalNumber;
    public Integer GeoPolygonId;
    public Double Latitude;
    public Double Longitude;
    public Double Elevation;

	/**
	 * Values print through Double.toString, which switches to exponent form for very small or very
	 * large magnitudes. For example, an Elevation of 0.0001 appears as "Elevation: 1.0E-4 ".
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GeoPolygonPoint");
		if (OrdinalNumber == null)
			sb.append(String.format("%s: null ", "OrdinalNumber"));
		else
			sb.append(String.format("%s: %s ", "OrdinalNumber", OrdinalNumber.toString()));
		if (GeoPolygonId == null)
			sb.append(String.format("%s: null ", "GeoPolygonId"));
		else
			sb.append(String.format("%s: %s ", "GeoPolygonId", GeoPolygonId.toString()));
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
