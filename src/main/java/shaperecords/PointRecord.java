package shaperecords;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import format.records.AbstractRecord;
import format.records.FormUtils;
import format.records.RecordHeader;
import shapefile.ValidationOptions;
import util.StreamUtils;

/**
 * A point record: x and y.
 */
public class PointRecord extends AbstractRecord {

	private final double x;
	private final double y;

	public PointRecord(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
		// The content length counts the 4-byte shape type, which the reader has already read.
		ByteBuffer content = StreamUtils.readContent(is, recordHeader.getRecordLength() * 2 - 4);
		x = content.getDouble(0);
		y = content.getDouble(8);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
