package app.clock;

/**
 * Column decoder whose constructor takes the value's byte offset within the record as indexInRecord.
 */
public abstract class DataField extends FieldValue {
    protected int indexInRecord;

    protected DataField(RecordField field, int index) {
        super(field, index);
        this.indexInRecord = index;
    }
}
