package app.clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table definition read from the station's table definition file: name, table number (id),
 * signature (format) and columns. A selection of columns (select) describes the records a collect
 * request for those columns returns.
 */
public class Schema {
    public int id;
    public String name;
    public int format;
    protected long size;
    protected byte timeType;
    protected Timestamp interval;
    private final Link link;
    private final List<RecordField> fields;
    private List<RecordField> selected;

    /**
     * Reads one table entry at the buffer's read position.
     */
    public Schema(int id, MessageBuffer tdf, Link link) throws IOException {
        this.id = id;
        this.link = link;
        this.fields = new ArrayList<>();
        int start = tdf.position();
        name = tdf.readString();
        size = tdf.readUnsignedInt();
        timeType = tdf.readByte();
        tdf.readTime(); // time into interval
        interval = tdf.readTime();
        int number = 1;
        while (true) {
            int type = tdf.readByte() & 0x7F;
            if (type == 0) break;
            String fieldName = tdf.readString();
            while (tdf.readString().length() > 0) {
                // alias names, ended by an empty one
            }
            tdf.readString(); // processing
            String units = tdf.readString();
            tdf.readString(); // description
            tdf.readUnsignedInt(); // first index
            long dimension = tdf.readUnsignedInt();
            while (tdf.readUnsignedInt() != 0) {
                // sub-dimensions, ended by zero
            }
            fields.add(new RecordField(fieldName, type, number++, (int) dimension, units));
        }
        byte[] definition = tdf.bytesFrom(start);
        format = NumericUtil.crc16(definition, definition.length);
    }

    private Schema(Schema source, List<RecordField> selected) {
        this.id = source.id;
        this.name = source.name;
        this.format = source.format;
        this.size = source.size;
        this.timeType = source.timeType;
        this.interval = source.interval;
        this.link = source.link;
        this.fields = source.fields;
        this.selected = selected;
    }

    private List<RecordField> columns() {
        return selected != null ? selected : fields;
    }

    private int recordLength() {
        int length = 0;
        for (RecordField field : columns()) length += field.byteLength();
        return length;
    }

    /**
     * True when every record carries its own time (event tables have no interval).
     */
    private boolean eachRecordTimed() {
        return interval == null || interval.getNanos() == 0;
    }

    /**
     * A view of the table with only the named columns (all when names is null or empty).
     */
    public Schema select(List<String> names) {
        if (names == null || names.isEmpty()) return this;
        List<RecordField> chosen = new ArrayList<>();
        for (RecordField field : fields) {
            for (String n : names) {
                if (field.name.equalsIgnoreCase(n)) {
                    chosen.add(field);
                    break;
                }
            }
        }
        return new Schema(this, chosen);
    }

    /**
     * Bytes that count records take in a collect response.
     */
    public int byteLength(int count) {
        if (eachRecordTimed()) return count * (8 + recordLength());
        return 8 + count * recordLength();
    }

    /**
     * Appends the field numbers of the selected columns and the closing zero to a collect request.
     */
    public void completeRequest(MessageBuffer request) {
        if (selected != null) {
            for (RecordField field : selected) request.writeShort(field.number);
        }
        request.writeShort(0);
    }

    /**
     * Reads count records, numbered from firstRecord, from the collected bytes.
     */
    public void readRecords(MessageBuffer buffer, List<RecordSet> records, long firstRecord, int count) throws IOException {
        Timestamp time = null;
        int length = recordLength();
        for (int i = 0; i < count; i++) {
            if (time == null || eachRecordTimed()) {
                time = buffer.readTime();
            } else {
                time = new Timestamp(time);
                time.addNanos(interval.getNanos());
            }
            byte[] data = buffer.readArray(length);
            records.add(new RecordSet(this, firstRecord + i, time, data, columns()));
        }
    }

    /**
     * Reads the records of a one-way data notification; the table number is already read.
     */
    public void parseRecords(List<RecordSet> records, MessageBuffer buffer) throws IOException {
        int signature = buffer.readUnsignedShort();
        if (signature != format) return;
        long firstRecord = buffer.readUnsignedInt();
        int count = buffer.readUnsignedShort() & 0x7FFF;
        readRecords(buffer, records, firstRecord, count);
    }

    /**
     * Drops a record's data once it has been handed on.
     */
    public void release(RecordSet record) {
        record.clear();
    }
}
