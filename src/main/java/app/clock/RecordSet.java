/*
 * Splits one record's bytes into a decoder per value. The constructor walks the columns, giving a
 * string or single value one entry and an array one entry per element, each starting at the
 * running byte position. Names and values are kept as parallel lists, so the position lookupIndex
 * returns is valid for getValue.
 */
package app.clock;

import java.util.ArrayList;
import java.util.List;

/**
 * One table record: its number, its time and a decoder per value. Array columns give one value
 * per element, named "name(1)", "name(2)" ...
 */
public class RecordSet {
    private final Schema table;
    private final long recordNumber;
    private final Timestamp time;
    private byte[] data;
    private final List<String> names = new ArrayList<>();
    private final List<FieldValue> values = new ArrayList<>();

    RecordSet(Schema table, long recordNumber, Timestamp time, byte[] data, List<RecordField> fields) {
        this.table = table;
        this.recordNumber = recordNumber;
        this.time = time;
        this.data = data;
        // Running byte position within data. Example: an Int4 column a followed by an Int2 column
        // b of dimension 3 puts a at 0, b(1) at 4, b(2) at 6 and b(3) at 8.
        int index = 0;
        for (RecordField field : fields) {
            if (field.isString() || field.dimension == 1) {
                names.add(field.name);
                values.add(field.newValue(index));
                index += field.byteLength();
            } else {
                for (int i = 1; i <= field.dimension; i++) {
                    names.add(field.name + "(" + i + ")");
                    values.add(field.newValue(index));
                    index += field.elementSize();
                }
            }
        }
        for (FieldValue value : values) {
            value.bind(data, 0);
        }
    }

    public Schema getTable() {
        return table;
    }

    public Timestamp getTimeValue() {
        return time;
    }

    /**
     * The record number.
     */
    public long getRecordNumber() {
        return recordNumber;
    }

    /**
     * Position of the named value (case ignored), or -1.
     */
    public int lookupIndex(String name) {
        // Linear scan; when names repeat, the first match wins.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public FieldValue getValue(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    /**
     * Afterwards size is 0 and getValue throws for any index.
     */
    void clear() {
        data = null;
        values.clear();
        names.clear();
    }
}
