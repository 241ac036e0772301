package shaperecords;

import java.io.IOException;
import java.io.InputStream;

import format.records.FormUtils;
import format.records.RecordHeader;
import shapefile.ValidationOptions;

/**
 * A PointZ record: x and y as in a point record, followed by z and m, which are not kept.
 */
public class ApplicatorRecord extends PointRecord {

	public ApplicatorRecord(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
	}
}
