package shapefile;

/**
 * Options for reading a shapefile: whether record numbers out of sequence are accepted, the
 * record number the next record must carry, and the buffer size of the stream.
 */
public class ValidationOptions {

	private boolean allowBadRecordNumbers = false;
	private int expectedRecordNumber = 1;
	private int streamBufferSize = 8192;

	public boolean allowsBadRecordNumbers() {
		return allowBadRecordNumbers;
	}

	public void setAllowBadRecordNumbers(final boolean allowBadRecordNumbers) {
		this.allowBadRecordNumbers = allowBadRecordNumbers;
	}

	public int expectedRecordNumber() {
		return expectedRecordNumber;
	}

	void setExpectedRecordNumber(final int expectedRecordNumber) {
		this.expectedRecordNumber = expectedRecordNumber;
	}

	public int getStreamBufferSize() {
		return streamBufferSize;
	}

	public void setStreamBufferSize(final int streamBufferSize) {
		this.streamBufferSize = streamBufferSize;
	}
}
