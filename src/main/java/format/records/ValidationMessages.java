package format.records;

import shapefile.ShapeReader;

/**
 * <p>Common messages for validation errors.
 */
public class ValidationMessages {

	/**
	 * Hint on how to change the validation preferences.
	 */
	public static final String HINT = "You can change the validation preferences using "
			+ "the additional constructor of the "
			+ ShapeReader.class.getName() + " class.";
}
