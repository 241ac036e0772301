package shaperecords;

import java.io.IOException;
import java.io.InputStream;

import format.records.FormUtils;
import format.records.RecordHeader;
import shapefile.ValidationOptions;

/**
 * A PolylineZ record; the points are read as in a polyline record and the z and m values are not kept.
 */
public class PayloadBuilder extends PolylineRecord {

	public PayloadBuilder(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
	}
}
