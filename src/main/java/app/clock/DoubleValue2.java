/*
 * Decodes eight bytes of record data as a little-endian IEEE 754 double; the float and int views
 * narrow that double, and asText prints it.
 */
package app.clock;

public class DoubleValue2 extends FieldValue {

	protected DoubleValue2(RecordField field, int index) {
		super(field, index);
	}

	@Override
	public String asText() {
		// Formats the value at full double precision.
		return NumericUtil.formatReal(toDouble(), 15, false, false);
	}

	@Override
	public Object clone() {
		return new DoubleValue2(field, index);
	}

	@Override
	public double toDouble() {
		// Byte offset+7 is the most significant byte; each mask clears the sign bits that the long
		// cast copies into higher positions, so a negative byte only affects its own eight bits.
		return Double.longBitsToDouble(
			( (long)data[offset + 7] << 56) & 0xFF00000000000000L |
			( (long)data[offset + 6] << 48) & 0x00FF000000000000L |
			( (long)data[offset + 5] << 40) & 0x0000FF0000000000L |
			( (long)data[offset + 4] << 32) & 0x000000FF00000000L |
			( (long)data[offset + 3] << 24) & 0x00000000FF000000L |
			( (long)data[offset + 2] << 16) & 0x0000000000FF0000L |
			( (long)data[offset + 1] <<  8) & 0x000000000000FF00L |
			( (long)data[offset + 0] <<  0) & 0x00000000000000FFL
		);
	}
	
	@Override
	public float toFloat() {
		return (float)toDouble();
	}
	
	@Override
	public int toInt() {
		// Goes through float, so the integer part is taken from a value already rounded to float
		// precision.
		return (int)toFloat();
	}

	@Override
	public int size() {
		return 8;
	}
}
