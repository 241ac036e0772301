package format.records;

import java.io.InputStream;

import shapefile.ValidationOptions;

/**
 * <p>Abstract base class with code common to every record type.
 */
public abstract class AbstractRecord {

	/**
	 * The constructor sets both fields from its arguments without null checks. Subclasses can
	 * reassign them because they are protected.
	 */
	protected RecordHeader recordHeader;
	protected FormUtils shapeType;

	/**
	 * Constructor from <code>InputStream</code>.
	 * 
	 * @param is
	 *            The InputStream of the record.
	 * @param options
	 *            The validation options.
	 */
	public AbstractRecord(final RecordHeader recordHeader,
			final FormUtils shapeType, final InputStream is,
			final ValidationOptions options) {
		this.recordHeader = recordHeader;
		this.shapeType = shapeType;
	}

	public FormUtils getShapeType() {
		return shapeType;
	}
}
