/*
 * Holds one map feature's label, note, measurements, ids, visibility, coordinate lists and points,
 * the points both as a list and keyed by index.
 */
package app.spray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osmdroid.util.GeoPoint;

public class MapRecord
{
	public String label;
	public String note;
	public Double length;
	public Double area;
	public Integer sortOrder;

	public Integer id;
	public Integer parentId;

	public List<org.locationtech.jts.geom.Coordinate> geometries = new ArrayList<>();
	public List<org.locationtech.jts.geom.Coordinate> holes = new ArrayList<org.locationtech.jts.geom.Coordinate>();

	public boolean visible;

	// points kept sorted by their index
	public Map<Integer, GeoPoint> pointsByIndex = new TreeMap<>();

	public List<GeoPoint> points = new ArrayList<>();

	/**
	 * Copies only the ids, label, length, note, area and sort order. The copy's coordinate lists,
	 * point collections and visible flag keep their empty or false defaults.
	 */
	public MapRecord copy()
	{

		MapRecord r = new MapRecord();

		r.id = this.id;
		r.parentId = this.parentId;
		r.label = this.label;
		r.length = this.length;
		r.note = this.note;
		r.area = this.area;
		r.sortOrder = this.sortOrder;

		return r;
	}
}
