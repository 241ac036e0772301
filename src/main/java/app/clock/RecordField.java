package app.clock;

/**
 * One column of a table definition: name, type code, field number (from 1) and dimension.
 */
public class RecordField {
    public final String name;
    public final int type;
    public final int number;
    public final int dimension;
    public final String units;

    public RecordField(String name, int type, int number, int dimension, String units) {
        this.name = name;
        this.type = type;
        this.number = number;
        this.dimension = Math.max(1, dimension);
        this.units = units;
    }

    boolean isString() {
        return type == 11 || type == 16;
    }

    /**
     * Bytes of one element (of the whole string for string types).
     */
    int elementSize() {
        switch (type) {
            case 1: case 4: case 10: case 17:
                return 1;
            case 2: case 5: case 7: case 19: case 21: case 27:
                return 2;
            case 8:
                return 3;
            case 3: case 6: case 9: case 12: case 15: case 20: case 22: case 24: case 28:
                return 4;
            case 13:
                return 6;
            case 14: case 18: case 23: case 25:
                return 8;
            case 11: case 16:
                return dimension;
            default:
                return 4;
        }
    }

    /**
     * Bytes the column takes in a record.
     */
    int byteLength() {
        return isString() ? dimension : elementSize() * dimension;
    }

    /**
     * A decoder for the element that starts index bytes into the record.
     */
    FieldValue newValue(int index) {
        switch (type) {
            case 2:
                return new BigEndianShortValue(this, index);
            case 3:
                return new UInt32BEField(this, index);
            case 4:
                return new ByteValue2(this, index);
            case 9:
                return new FloatValue(this, index, false);
            case 21:
                return new UInt16LEField(this, index);
            case 22:
                return new UInt32LEField(this, index);
            case 24:
                return new FloatValue(this, index, true);
            case 25:
                return new DoubleValue2(this, index);
            default:
                return new RawValue(this, index, type, elementSize());
        }
    }
}
