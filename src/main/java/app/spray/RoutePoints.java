/*
 * Holds a route's map points in several collections, together with four bounding coordinates that
 * start as null, so callers must check a bound before unboxing it.
 */
package app.spray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osmdroid.util.GeoPoint;

public class RoutePoints {
	public Double northBound = null;
	public Double southBound = null;
	public Double eastBound = null;
	public Double westBound = null;

	/**
	 * TreeMap iterates in ascending integer key order, whatever order the entries were put in.
	 */
	public TreeMap<Integer, GeoPoint> sortedPoints = new TreeMap<Integer, GeoPoint>();
	public TreeMap<Integer, GeoPoint> reversedPoints = new TreeMap<Integer, GeoPoint>();

	public Map<Integer, GeoPoint> pointMap = new TreeMap<Integer, GeoPoint>();
	public List<GeoPoint> pointList = new ArrayList<GeoPoint>();

    public RoutePoints()
    {
    }
}
