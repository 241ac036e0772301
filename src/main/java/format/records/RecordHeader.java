/*
 * Reads a record's number and then its content length from the stream, and rejects a number that
 * differs from the expected one unless the options allow bad numbers.
 */
package format.records;

import errors.RecordValidationException;
import errors.ShapeFormatException;

import java.io.IOException;
import java.io.InputStream;

import shapefile.ValidationOptions;

import util.StreamUtils;

/**
 * Record header of a single record.
 */
public class RecordHeader {
	
	private int recordNumber;
	private int recordLength;
	
	public RecordHeader(final InputStream is, final ValidationOptions options) throws ShapeFormatException, RecordValidationException, IOException {
		recordNumber = StreamUtils.readRecordNumber(is);
		
		// Check record number.
		if ((options.allowsBadRecordNumbers() == false) && (recordNumber != options.expectedRecordNumber())) {
			throw new RecordValidationException("Invalid record number. Expected "
					+ options.expectedRecordNumber() + " but found " + recordNumber + ".");
		}
		
		recordLength = StreamUtils.readContentLength(is);
	}
	
	public int getRecordLength() {
		return recordLength;
	}
	
}
