/*
 * Turns a binary spray report into a SprayReport in one sequential pass over the bytes. After
 * skipping a leading byte and an int, parse reads ids, coordinates, start and end times, two
 * length-prefixed strings, four weather doubles, two counted lists of records and items, and
 * finally WKT text that it converts to WKB. Any exception during reading prints a trace and
 * returns null instead of a partial report.
 */
package app.spray;

import com.dorlero.MapItFast.Tools.StreamReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class SprayReport {

    /**
     * WKB bytes that parse produces from the trailing WKT text.
     */
    public byte [] geometry;
    public List<SprayLineWeedRecord> entries;
    public Double altitude;
    public Double pressure;
    public Double temperature;
    public Double windSpeed;
    public Double humidity;
    public Integer windDirection;
    public org.joda.time.DateTime startTime;
    public org.joda.time.DateTime endTime;
    public byte[] rawGeometry;
    public Double latitude;
    public Double longitude;
    public Integer targetId;
    public Integer sprayCount;
    public String notes;
    public String remarks;
    public List<ReportItem> items;
    public Integer recordId;

    public static SprayReport parse(byte[] report){
        try {

            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            TimeZone timeZone = gregorianCalendar.getTimeZone();
            // The raw offset excludes daylight saving, so the same shift is applied all year
            // round.
            int millis = timeZone.getRawOffset();

            ByteArrayInputStream bais = new ByteArrayInputStream(report, 1, report.length - 1); // Ignore the first byte
            DataInputStream dais = new DataInputStream(bais);

            // Leading value is read and not used
            StreamReader.readInt(dais);

            SprayReport sprayReport = new SprayReport();

            sprayReport.targetId = StreamReader.readInt(dais);
            sprayReport.sprayCount = StreamReader.readInt(dais);

            sprayReport.latitude = StreamReader.readDouble(dais);
            sprayReport.longitude = StreamReader.readDouble(dais);

            // Each time is read as a double of milliseconds, and the raw offset is added before
            // truncating to long: for example, 1000.9 with an offset of 3600000 gives 3601000.
            sprayReport.startTime = new org.joda.time.DateTime((long) (StreamReader.readDouble(dais) + millis));
            sprayReport.endTime = new org.joda.time.DateTime((long) (StreamReader.readDouble(dais) + millis));

            // Each string is an int length followed by that many chars; a length of zero leaves an
            // empty string.
            int count = StreamReader.readInt(dais);
            sprayReport.notes = "";
            for(int i = 0; i < count; i++){
                sprayReport.notes += StreamReader.readChar(dais);
            }

            count = StreamReader.readInt(dais);
            sprayReport.remarks = "";
            for(int i = 0; i < count; i++){
                sprayReport.remarks += StreamReader.readChar(dais);
            }

            sprayReport.windSpeed = StreamReader.readDouble(dais);
            sprayReport.temperature = StreamReader.readDouble(dais);
            sprayReport.pressure = StreamReader.readDouble(dais);
            sprayReport.altitude = StreamReader.readDouble(dais);


            // Each list is prefixed by its element count; a failed ReportItem read adds null to
            // items and does not stop the loop.
            int i = StreamReader.readInt(dais);
            sprayReport.entries = new ArrayList<>();
            for (int j = 0; j < i; j++) {
                sprayReport.entries.add(SprayLineWeedRecord.read(dais));
            }

            i = StreamReader.readInt(dais);
            sprayReport.items = new ArrayList<>();
            for (int j = 0; j < i; j++) {
                sprayReport.items.add(ReportItem.read(dais));
            }

            i = StreamReader.readInt(dais);
            String wkt = "";
            for (int j = 0; j < i; j++) {
                wkt += StreamReader.readChar(dais);
            }

            // Drops the " Z" dimension tag, turning for example "POINT Z (1 2 3)" into "POINT (1 2
            // 3)".
            wkt = wkt.replace(" Z","");

            // Geometries read through this factory carry SRID 4152.
            org.locationtech.jts.geom.GeometryFactory factory = new org.locationtech.jts.geom.GeometryFactory(new org.locationtech.jts.geom.PrecisionModel(), 4152);
            org.locationtech.jts.io.WKTReader wktReader = new org.locationtech.jts.io.WKTReader(factory);
            org.locationtech.jts.geom.Geometry g = wktReader.read(wkt);


            org.locationtech.jts.io.WKBWriter writer = new org.locationtech.jts.io.WKBWriter();
            sprayReport.geometry = writer.write(g);

            // Overwrites the altitude read earlier, so that stream value serves only to advance
            // the position.
            sprayReport.altitude = 0.0;

            return sprayReport;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
