package com.dorlero.MapItFast.MapObjects;

/**
 * A point in a plane: x is the easting (or longitude), y the northing (or latitude).
 */
public class PlanarPoint
{
	public double x;
	public double y;

	public PlanarPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
