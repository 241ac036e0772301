package app.clock;

/**
 * Column decoder whose constructor takes the value's byte offset within the record as type.
 */
public abstract class DataField extends FieldValue {
    protected int type;

    protected DataField(RecordField schema, int index) {
        super(schema, index);
        this.type = index;
    }
}
