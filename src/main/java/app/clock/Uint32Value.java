/*
 * Reads a four-byte field of a record as an unsigned 32-bit integer and renders it as text, float
 * or int.
 */
package app.clock;

public class Uint32Value extends FieldValue {
    protected Uint32Value(RecordField field, int index) {
        super(field, index);
    }

    @Override
    public String asText() {
        return Long.toString(this.readInt());
    }

    @Override
    public float toFloat() {
        return (float)this.readInt();
    }

    @Override
    public int toInt() {
        // Values above 2147483647 wrap negative here, e.g. bytes FF FF FF FF give 4294967295 from
        // readInt but -1 from toInt.
        return (int)this.readInt();
    }

    @Override
    public int size() {
        return 4;
    }

    // Reads four bytes at the offset in big-endian order.
    public long readInt() {
        return (long)(this.data[this.offset + 0] << 24 & -16777216 | this.data[this.offset + 1] << 16 & 16711680 | this.data[this.offset + 2] << 8 & '\uff00' | this.data[this.offset + 3] & 255) & 4294967295L;
    }
}
