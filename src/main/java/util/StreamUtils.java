package util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the binary values of a shapefile. Header values are big-endian; record contents are
 * little-endian.
 */
public class StreamUtils {

	public static int readRecordNumber(final InputStream is) throws IOException {
		return readBigEndianInt(is);
	}

	/**
	 * The content length of a record, in 16-bit words.
	 */
	public static int readContentLength(final InputStream is) throws IOException {
		return readBigEndianInt(is);
	}

	public static int readBigEndianInt(final InputStream is) throws IOException {
		return ByteBuffer.wrap(readFully(is, 4)).order(ByteOrder.BIG_ENDIAN).getInt();
	}

	public static int readLittleEndianInt(final InputStream is) throws IOException {
		return ByteBuffer.wrap(readFully(is, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * Reads exactly count bytes; throws EOFException when the stream ends first.
	 */
	public static byte[] readFully(final InputStream is, final int count) throws IOException {
		byte[] bytes = new byte[count];
		int read = 0;
		while (read < count) {
			int n = is.read(bytes, read, count - read);
			if (n < 0) {
				throw new EOFException("Unexpected end of shapefile stream.");
			}
			read += n;
		}
		return bytes;
	}

	/**
	 * Reads count bytes of record content into a little-endian buffer.
	 */
	public static ByteBuffer readContent(final InputStream is, final int count) throws IOException {
		return ByteBuffer.wrap(readFully(is, Math.max(count, 0))).order(ByteOrder.LITTLE_ENDIAN);
	}
}
