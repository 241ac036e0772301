// Stand-in for the DANS DBF library (nl.knaw.dans.common.dbflib): the dBase field types, each
// with the type letter that marks it in a .dbf field descriptor.
package nl.knaw.dans.common.dbflib;

public enum Type {
    CHARACTER('C'),
    NUMBER('N'),
    FLOAT('F'),
    DATE('D'),
    LOGICAL('L'),
    MEMO('M');

    private final char code;

    Type(char code) {
        this.code = code;
    }

    static Type fromCode(char code) {
        for (Type type : values()) {
            if (type.code == Character.toUpperCase(code)) {
                return type;
            }
        }
        return null;
    }
}
