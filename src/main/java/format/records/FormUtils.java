package format.records;

/**
 * Enumeration type for the shape types of a shapefile record.
 */
public enum FormUtils {

	NULL (0), POINT (1), POLYLINE (3), POLYGON (5), MULTIPOINT (8), POINT_Z (11), POLYLINE_Z (13),
	POLYGON_Z (15), MULTIPOINT_Z (18), POINT_M (21), POLYLINE_M (23), POLYGON_M (25),
	MULTIPOINT_M (28), MULTIPATCH (31);

	private int id;

	private FormUtils(int id) {
		this.id = id;
	}

	/**
	 * Returns null for an id that names no shape type.
	 */
	public static FormUtils forId(int id) {
		for (FormUtils type : values()) if (type.getId() == id) return type;
		return null;
	}

	public int getId() {
		return id;
	}
}
