// Stand-in for the DANS DBF library (nl.knaw.dans.common.dbflib): one row of a .dbf table, read
// by field name. Blank values read as null.
package nl.knaw.dans.common.dbflib;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Record {
    private final Map<String, Field> fields;
    private final byte[] data;
    private final String charset;

    Record(Map<String, Field> fields, byte[] data, String charset) {
        this.fields = fields;
        this.data = data;
        this.charset = charset;
    }

    /**
     * The field's text with trailing blanks removed; null when the field is blank.
     */
    public String getStringValue(String fieldName) {
        String text = text(field(fieldName));
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\0')) {
            end--;
        }
        return end == 0 ? null : text.substring(0, end);
    }

    /**
     * A DATE field (yyyyMMdd) as a Date; null when blank or not a date.
     */
    public Date getDateValue(String fieldName) {
        String text = text(field(fieldName)).trim();
        if (text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A NUMBER or FLOAT field: a Long when the field has no decimals and holds a whole number,
     * otherwise a Double; null when blank or not a number.
     */
    public Number getNumberValue(String fieldName) {
        Field field = field(fieldName);
        String text = text(field).trim();
        if (text.isEmpty() || text.startsWith("*")) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(text);
            if (field.getDecimalCount() == 0 && value.scale() <= 0) {
                return value.longValueExact();
            }
            return value.doubleValue();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /**
     * The field's characters exactly as stored, padding included.
     */
    public String getRawValue(Field field) {
        return text(field(field.getName()));
    }

    private Field field(String fieldName) {
        Field field = fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("No such field: " + fieldName);
        }
        return field;
    }

    private String text(Field field) {
        try {
            return new String(data, field.offset, field.getLength(), charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, field.offset, field.getLength());
        }
    }
}
