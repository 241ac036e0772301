// Stand-in for the DANS DBF library (nl.knaw.dans.common.dbflib): one column of a .dbf table as
// its field descriptor declares it.
package nl.knaw.dans.common.dbflib;

public class Field {
    private final String name;
    private final Type type;
    private final int length;
    private final int decimalCount;
    /** Offset of the field's bytes inside a record, after the deletion flag. */
    final int offset;

    Field(String name, Type type, int length, int decimalCount, int offset) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.decimalCount = decimalCount;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    /**
     * The field's dBase type; null for a type letter this reader does not know.
     */
    public Type getType() {
        return type;
    }

    int getLength() {
        return length;
    }

    int getDecimalCount() {
        return decimalCount;
    }
}
