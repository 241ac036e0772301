/*
 * Reads one byte of record data as a signed integer and offers it as text, float or int.
 */
package app.clock;

public class ByteValue2 extends FieldValue {

	protected ByteValue2(RecordField field, int index) {
		super(field, index);
	}

	@Override
	public String asText() {
		return Integer.toString(toInt());
	}

	@Override
	protected Object clone() {
		return new ByteValue2(field, index);
	}

	@Override
	public float toFloat() {
		return (float)toInt();
	}
	
	@Override
	public int toInt() {
		// The cast keeps the sign, so byte 0xFF gives -1 and the range is -128 to 127.
		return (int)data[offset];
	}

	@Override
	public int size() {
		return 1;
	}
}
