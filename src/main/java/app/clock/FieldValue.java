package app.clock;

/**
 * Decoder of one column value inside a record's bytes. index is the value's byte offset within the
 * record; bind points it at a record, after which offset is its position in data.
 */
public abstract class FieldValue implements Cloneable {
    protected RecordField field;
    protected int index;
    protected byte[] data;
    protected int offset;

    protected FieldValue(RecordField field, int index) {
        this.field = field;
        this.index = index;
    }

    void bind(byte[] data, int recordStart) {
        this.data = data;
        this.offset = recordStart + index;
    }

    public RecordField getField() {
        return field;
    }

    public abstract String asText();

    public abstract float toFloat();

    public abstract int toInt();

    public abstract int size();

    public double toDouble() {
        return toFloat();
    }

    public double asDouble() {
        return toDouble();
    }

    public long asLong() {
        return toInt();
    }

    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return asText();
    }
}
