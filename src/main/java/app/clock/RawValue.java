package app.clock;

import java.nio.charset.StandardCharsets;

/**
 * Decoder for the column types that have no class of their own: signed integers, FP2, IEEE4/8,
 * booleans, times and strings (type codes as in the table definition).
 */
class RawValue extends FieldValue {
    private final int type;
    /**
     * Bytes of the element; for strings this is the column's whole dimension, which bounds the
     * text.
     */
    private final int length;

    RawValue(RecordField field, int index, int type, int length) {
        super(field, index);
        this.type = type;
        this.length = length;
    }

    /**
     * Builds an unsigned value from n bytes, first byte most significant; the 0xFF mask stops each
     * byte from sign-extending, so bytes 01 02 give 258.
     */
    private long bigEndian(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (data[offset + i] & 0xFF);
        return v;
    }

    /**
     * Works like bigEndian but makes the last byte most significant, so bytes 01 02 give 513.
     */
    private long littleEndian(int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (data[offset + i] & 0xFF);
        return v;
    }

    @Override
    public double toDouble() {
        switch (type) {
            case 1: // Byte
            case 10: // Bool
            case 17: // Bool8
                return data[offset] & 0xFF;
            case 5: // Int2
                // The short cast restores the sign: bytes FF FE give 65534, which becomes -2.
                return (short) bigEndian(2);
            case 6: // Int4
                return (int) bigEndian(4);
            case 19: // Int2 LSF
                return (short) littleEndian(2);
            case 20: // Int4 LSF
                return (int) littleEndian(4);
            case 27: // Bool2
                return bigEndian(2) != 0 ? 1 : 0;
            case 28: // Bool4
                return bigEndian(4) != 0 ? 1 : 0;
            // Example: bytes 44 D2 give mantissa 1234 and exponent 2, so 12.34, or -12.34 with the
            // top bit set. Exponent 0 with mantissa 8191 or 8190 is reserved for infinity and NaN.
            case 7: { // FP2: sign, two exponent bits (decimal places), 13-bit mantissa
                int v = (int) bigEndian(2);
                int mantissa = v & 0x1FFF;
                int exponent = (v >> 13) & 0x03;
                boolean negative = (v & 0x8000) != 0;
                if (exponent == 0 && mantissa == 8191) return negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                if (exponent == 0 && mantissa == 8190) return Double.NaN;
                double d = mantissa / Math.pow(10, exponent);
                return negative ? -d : d;
            }
            case 9: // IEEE4
                return Float.intBitsToFloat((int) bigEndian(4));
            case 24: // IEEE4 LSF
                return Float.intBitsToFloat((int) littleEndian(4));
            case 18: // IEEE8
                return Double.longBitsToDouble(bigEndian(8));
            case 12: // Sec
                return (int) bigEndian(4);
            // String and time codes also land here and give 0; asText handles them.
            default:
                return 0;
        }
    }

    @Override
    public String asText() {
        if (type == 11 || type == 16) {
            // Stops at the first zero byte or after length bytes; ISO-8859-1 maps each byte to
            // exactly one char.
            int end = offset;
            while (end < offset + length && data[end] != 0) end++;
            return new String(data, offset, end - offset, StandardCharsets.ISO_8859_1);
        }
        if (type == 14 || type == 23) {
            long seconds = type == 14 ? (int) bigEndian(4) : (int) littleEndian(4);
            // Both byte orders take seconds from the first four bytes and nanoseconds from the
            // next four.
            int nanos = type == 14 ? (int) (bigEndian(8) & 0xFFFFFFFFL) : (int) (littleEndian(8) >>> 32);
            return new Timestamp(seconds, nanos).toString();
        }
        return NumericUtil.formatReal(toDouble(), 15, false, false);
    }

    @Override
    public float toFloat() {
        return (float) toDouble();
    }

    @Override
    public int toInt() {
        // The Java cast truncates toward zero, turns NaN into 0 and clamps out-of-range values.
        return (int) toDouble();
    }

    @Override
    public long asLong() {
        return (long) toDouble();
    }

    @Override
    public int size() {
        return length;
    }
}
