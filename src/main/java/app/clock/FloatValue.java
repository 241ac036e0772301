/*
 * Decodes a four-byte IEEE 754 float at the bound offset, in either byte order, and gives it as
 * text, float or truncated int.
 */
package app.clock;

/**
 * IEEE 754 single, big-endian (type 9) or little-endian (type 24).
 */
class FloatValue extends FieldValue {
    private final boolean littleEndian;

    FloatValue(RecordField field, int index, boolean littleEndian) {
        super(field, index);
        this.littleEndian = littleEndian;
    }

    @Override
    public float toFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            // Bits are gathered most significant byte first; little-endian reads offset + 3 down
            // to offset.
            int b = data[offset + (littleEndian ? 3 - i : i)] & 0xFF;
            bits = (bits << 8) | b;
        }
        return Float.intBitsToFloat(bits);
    }

    @Override
    public String asText() {
        return NumericUtil.formatReal(toFloat(), 7, false, false);
    }

    @Override
    public int toInt() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (int) toFloat();
    }

    @Override
    public int size() {
        return 4;
    }
}
