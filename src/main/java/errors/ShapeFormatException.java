package errors;

/**
 * Thrown when a shapefile does not follow the shapefile format.
 */
public class ShapeFormatException extends Exception {

	public ShapeFormatException(final String message) {
		super(message);
	}
}
