package app.converters;

import org.joda.time.DateTime;

/**
 * Converts the DateTime fields of the Room entities to and from the text stored in the database
 * (ISO 8601, as DateTime.toString writes it). A null value on either side converts to null. The
 * DAO implementations use the pairs under several names; each pair does the same conversion.
 */
public class DateConverter {

    public static String dateToString(DateTime value) {
        return value == null ? null : value.toString();
    }

    public static DateTime stringToDate(String value) {
        return value == null ? null : DateTime.parse(value);
    }

    public static String toText(DateTime value) {
        return dateToString(value);
    }

    public static DateTime fromText(String value) {
        return stringToDate(value);
    }

    public static String toDbValue(DateTime value) {
        return dateToString(value);
    }

    public static DateTime fromDbValue(String value) {
        return stringToDate(value);
    }

    public static String toDbString(DateTime value) {
        return dateToString(value);
    }

    public static DateTime fromDbString(String value) {
        return stringToDate(value);
    }

    public static String toDatabaseString(DateTime value) {
        return dateToString(value);
    }

    public static DateTime fromDatabaseString(String value) {
        return stringToDate(value);
    }

    public static String toStoredString(DateTime value) {
        return dateToString(value);
    }

    public static DateTime fromStoredString(String value) {
        return stringToDate(value);
    }

    public static String fromDate(DateTime value) {
        return dateToString(value);
    }

    public static DateTime toDate(String value) {
        return stringToDate(value);
    }

    public static String fromDateTime(DateTime value) {
        return dateToString(value);
    }

    public static DateTime toDateTime(String value) {
        return stringToDate(value);
    }
}
