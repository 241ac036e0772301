/*
 * Reads two bytes of record data as an unsigned 16-bit big-endian integer and offers it as text,
 * float or int.
 */
package app.clock;

public class BigEndianShortValue extends FieldValue {

	protected BigEndianShortValue(RecordField field, int index) {
		super(field, index);
	}

	@Override
	public String asText() {
		return Integer.toString(toInt());
	}

	@Override
	protected Object clone() {
		return new BigEndianShortValue(field, index);
	}

	@Override
	public float toFloat() {
		return (float)toInt();
	}
	
	@Override
	public int toInt() {
		int accum = 0;
		// The masks drop sign extension, so bytes 0x12, 0x34 give 4660, and the result stays
		// within 0 to 65535.
		accum |= (data[offset+0] << 8) & 0xFF00;
		accum |= (data[offset+1] << 0) & 0x00FF;
		return accum;
	}

	@Override
	public int size() {
		return 2;
	}
}
