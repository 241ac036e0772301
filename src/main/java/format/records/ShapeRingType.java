/*
 * Maps each ring kind to an integer id from 0 to 5, and back.
 */
package format.records;

/**
 * Enumeration type for the ring types.
 */
public enum ShapeRingType {
	
	TRIANGLE_STRIP (0), TRIANGLE_FAN (1), OUTER_RING (2), INNER_RING (3), FIRST_RING (4), RING (5);
	
	private int id;
	
	private ShapeRingType(int id) {
		this.id = id;
	}
	
	public static ShapeRingType forId(int id) {
		// forId scans every constant and returns null for an unknown id, such as 6.
		for (ShapeRingType type : values()) if (type.getId() == id) return type;
		return null;
	}
	
	public int getId() {
		return id;
	}
}
