package shapeheader;

import errors.ShapeFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import util.StreamUtils;

/**
 * The 100-byte main file header of a shapefile: the file length and the lower corner of the
 * bounding box of all records.
 */
public class ShapeBounds {

	private static final int FILE_CODE = 9994;

	private int fileLength;
	private double boxMinX, boxMinY;

	public ShapeBounds(final InputStream is) throws ShapeFormatException, IOException {
		byte[] bytes = StreamUtils.readFully(is, 100);
		ByteBuffer big = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
		if (big.getInt(0) != FILE_CODE) {
			throw new ShapeFormatException("Invalid file code. Expected " + FILE_CODE + " but found " + big.getInt(0) + ".");
		}
		fileLength = big.getInt(24);
		ByteBuffer little = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		boxMinX = little.getDouble(36);
		boxMinY = little.getDouble(44);
	}

	/**
	 * The length of the whole file in 16-bit words.
	 */
	public int getFileLength() {
		return fileLength;
	}

	/**
	 * The smallest x (longitude or easting) of the bounding box.
	 */
	public double getBoxX() {
		return boxMinX;
	}

	/**
	 * The smallest y (latitude or northing) of the bounding box.
	 */
	public double getBoxY() {
		return boxMinY;
	}
}
