/*
 * Reads two bytes of record data as an unsigned 16-bit little-endian integer and offers it as
 * text, float or int.
 */
package app.clock;

public class LittleEndianShortValue extends FieldValue {

	protected LittleEndianShortValue(RecordField field, int index) {
		super(field, index);
	}

	@Override
	public String asText() {
		return Integer.toString(toInt());
	}

	@Override
	protected Object clone() {
		return new LittleEndianShortValue(field, index);
	}

	@Override
	public float toFloat() {
		return (float)toInt();
	}
	
	@Override
	public int toInt() {
		int accum = 0;
		// Byte offset+1 is the high byte, so bytes 0x34, 0x12 give 4660; the masks drop sign
		// extension.
		accum |= (data[offset+1] << 8) & 0xFF00;
		accum |= (data[offset] << 0) & 0x00FF;
		return accum;
	}

	@Override
	public int size() {
		return 2;
	}
}
