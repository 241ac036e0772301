package shaperecords;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import format.records.AbstractRecord;
import format.records.FormUtils;
import format.records.LatLonPoint;
import format.records.RecordHeader;
import shapefile.ValidationOptions;
import util.StreamUtils;

/**
 * A polyline record: a bounding box, then the parts, each a run of points. The polygon and the Z
 * types share this layout (the Z types append z and m values, which are not kept).
 */
public class PolylineRecord extends AbstractRecord {

	private final int[] partStarts;
	private final LatLonPoint[] points;

	public PolylineRecord(final RecordHeader recordHeader, final FormUtils shapeType,
			final InputStream is, final ValidationOptions options) throws IOException {
		super(recordHeader, shapeType, is, options);
		// The content length counts the 4-byte shape type, which the reader has already read.
		ByteBuffer content = StreamUtils.readContent(is, recordHeader.getRecordLength() * 2 - 4);
		// Bytes 0-31 hold the bounding box of this record.
		int numParts = content.getInt(32);
		int numPoints = content.getInt(36);
		partStarts = new int[numParts];
		for (int i = 0; i < numParts; i++) {
			partStarts[i] = content.getInt(40 + 4 * i);
		}
		int pointsOffset = 40 + 4 * numParts;
		points = new LatLonPoint[numPoints];
		for (int i = 0; i < numPoints; i++) {
			points[i] = new LatLonPoint(content.getDouble(pointsOffset + 16 * i),
					content.getDouble(pointsOffset + 16 * i + 8));
		}
	}

	public int getPartCount() {
		return partStarts.length;
	}

	/**
	 * The points of part i, from its start index up to the start of the next part.
	 */
	public LatLonPoint[] getPartPoints(final int i) {
		int start = partStarts[i];
		int end = (i + 1 < partStarts.length) ? partStarts[i + 1] : points.length;
		LatLonPoint[] part = new LatLonPoint[end - start];
		System.arraycopy(points, start, part, 0, end - start);
		return part;
	}
}
