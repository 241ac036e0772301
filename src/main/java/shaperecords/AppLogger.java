package shaperecords;

import java.io.IOException;
import java.io.InputStream;

import format.records.FormUtils;
import format.records.RecordHeader;
import shapefile.ValidationOptions;

/**
 * A PolygonZ record; the rings are read as in a polygon record and the z and m values are not kept.
 */
public class AppLogger extends PolylineRecord {

	public AppLogger(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
	}
}
