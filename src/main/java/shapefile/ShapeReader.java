package shapefile;

import errors.RecordValidationException;
import errors.ShapeFormatException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import format.records.AbstractRecord;
import format.records.FormUtils;
import format.records.RecordHeader;
import shapeheader.ShapeBounds;
import shaperecords.AppLogger;
import shaperecords.ApplicatorRecord;
import shaperecords.PayloadBuilder;
import shaperecords.PointRecord;
import shaperecords.PolygonRecord;
import shaperecords.PolylineRecord;
import util.StreamUtils;

/**
 * Reads a .shp stream: the main file header first, then one record per call of nextRecord.
 * Records of the types without a record class (null shapes, multipoints, M and multipatch types)
 * are returned with their content skipped, so record n still matches row n of the .dbf file.
 */
public class ShapeReader {

	private final InputStream is;
	private final ValidationOptions options;
	private final ShapeBounds bounds;
	// Bytes of the file not yet read, counted from the file length in the header.
	private long remaining;

	public ShapeReader(final InputStream is, final ValidationOptions options) throws ShapeFormatException, IOException {
		this.is = new BufferedInputStream(is, Math.max(options.getStreamBufferSize(), 1));
		this.options = options;
		this.bounds = new ShapeBounds(this.is);
		this.remaining = bounds.getFileLength() * 2L - 100;
		options.setExpectedRecordNumber(1);
	}

	public ShapeBounds getBounds() {
		return bounds;
	}

	/**
	 * Returns the next record, or null once the file length given in the header is used up.
	 */
	public AbstractRecord nextRecord() throws ShapeFormatException, RecordValidationException, IOException {
		if (remaining < 8) {
			return null;
		}
		RecordHeader recordHeader = new RecordHeader(is, options);
		options.setExpectedRecordNumber(options.expectedRecordNumber() + 1);
		remaining -= 8 + recordHeader.getRecordLength() * 2L;
		int typeId = StreamUtils.readLittleEndianInt(is);
		FormUtils type = FormUtils.forId(typeId);
		if (type == null) {
			throw new ShapeFormatException("Invalid shape type " + typeId + ".");
		}
		switch (type) {
			case POINT:
				return new PointRecord(recordHeader, type, is, options);
			case POLYLINE:
				return new PolylineRecord(recordHeader, type, is, options);
			case POLYGON:
				return new PolygonRecord(recordHeader, type, is, options);
			case POINT_Z:
				return new ApplicatorRecord(recordHeader, type, is, options);
			case POLYLINE_Z:
				return new PayloadBuilder(recordHeader, type, is, options);
			case POLYGON_Z:
				return new AppLogger(recordHeader, type, is, options);
			default:
				return new SkippedRecord(recordHeader, type, is, options);
		}
	}

	/**
	 * A record of a type without a record class; its content is read and dropped.
	 */
	private static final class SkippedRecord extends AbstractRecord {

		SkippedRecord(final RecordHeader recordHeader, final FormUtils type, final InputStream is,
				final ValidationOptions options) throws IOException {
			super(recordHeader, type, is, options);
			StreamUtils.readFully(is, Math.max(recordHeader.getRecordLength() * 2 - 4, 0));
		}
	}
}
