package app.util;

/**
 * Helpers for names of downloaded overlay files, which start with the id of their dataset
 * (for example "42_Fields.mbtiles" or "42.mbtiles").
 */
public class FileNames {

    /**
     * Returns the leading digits of the file name as text ("42" for "42_Fields.mbtiles"), or null
     * when the name does not start with a digit.
     */
    public static String parseId(String fileName) {
        if (fileName == null)
            return null;
        int end = 0;
        while (end < fileName.length() && Character.isDigit(fileName.charAt(end)))
            end++;
        return end == 0 ? null : fileName.substring(0, end);
    }
}
