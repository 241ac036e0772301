// Stand-in for the DANS DBF library (nl.knaw.dans.common.dbflib): read access to a dBase (.dbf)
// file, such as the attribute table of a shapefile. Records are read from the file on demand.
package nl.knaw.dans.common.dbflib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table {
    private static final String CHARSET = "ISO-8859-1";

    private final File file;
    private RandomAccessFile input;
    private int recordCount;
    private int headerLength;
    private int recordLength;
    private final List<Field> fields = new ArrayList<>();
    private final Map<String, Field> fieldsByName = new LinkedHashMap<>();

    public Table(File file) {
        this.file = file;
    }

    /**
     * Opens the file and reads its header and field descriptors.
     */
    public void open() throws IOException {
        close();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] header = new byte[32];
            in.readFully(header);
            recordCount = littleEndianInt(header, 4);
            headerLength = (header[8] & 0xff) | ((header[9] & 0xff) << 8);
            recordLength = (header[10] & 0xff) | ((header[11] & 0xff) << 8);

            fields.clear();
            fieldsByName.clear();
            int offset = 1;
            byte[] descriptor = new byte[32];
            while (in.getFilePointer() + 1 < headerLength) {
                int first = in.read();
                if (first == -1 || first == 0x0d) {
                    break;
                }
                descriptor[0] = (byte) first;
                in.readFully(descriptor, 1, 31);
                int nameEnd = 0;
                while (nameEnd < 11 && descriptor[nameEnd] != 0) {
                    nameEnd++;
                }
                String name = new String(descriptor, 0, nameEnd, CHARSET).trim();
                Type type = Type.fromCode((char) (descriptor[11] & 0xff));
                int length = descriptor[16] & 0xff;
                int decimals = descriptor[17] & 0xff;
                if (type == Type.CHARACTER) {
                    // character fields may use the decimal byte as the high byte of the length
                    length |= decimals << 8;
                    decimals = 0;
                }
                Field field = new Field(name, type, length, decimals, offset);
                offset += length;
                fields.add(field);
                fieldsByName.put(name, field);
            }
            if (recordLength < offset) {
                recordLength = offset;
            }
        } catch (IOException e) {
            in.close();
            throw e;
        }
        input = in;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public List<Field> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * The record at index (from 0), read from the file.
     */
    public Record getRecordAt(int index) throws IOException {
        if (input == null) {
            throw new IllegalStateException("Table is not open");
        }
        if (index < 0 || index >= recordCount) {
            throw new IndexOutOfBoundsException("No record " + index + " in " + file.getName());
        }
        byte[] data = new byte[recordLength];
        input.seek((long) headerLength + (long) index * recordLength);
        input.readFully(data);
        return new Record(fieldsByName, data, CHARSET);
    }

    public void close() throws IOException {
        RandomAccessFile in = input;
        input = null;
        if (in != null) {
            in.close();
        }
    }

    private static int littleEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8)
                | ((bytes[offset + 2] & 0xff) << 16) | ((bytes[offset + 3] & 0xff) << 24);
    }
}
