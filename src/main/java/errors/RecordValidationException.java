package errors;

/**
 * Thrown when a record of a shapefile fails a check of the validation options.
 */
public class RecordValidationException extends ShapeFormatException {

	public RecordValidationException(final String message) {
		super(message);
	}
}
