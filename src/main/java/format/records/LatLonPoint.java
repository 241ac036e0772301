package format.records;

/**
 * A point of a shapefile record: x is the longitude (or easting) and y the latitude (or
 * northing).
 */
public class LatLonPoint {

	private final double x;
	private final double y;

	public LatLonPoint(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getLatitude() {
		return y;
	}

	public double getLongitude() {
		return x;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
