package shaperecords;

import java.io.IOException;
import java.io.InputStream;

import format.records.FormUtils;
import format.records.RecordHeader;
import shapefile.ValidationOptions;

/**
 * A polygon record; its parts are rings, laid out as in a polyline record.
 */
public class PolygonRecord extends PolylineRecord {

	public PolygonRecord(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
	}
}
