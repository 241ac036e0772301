/*
 * Decodes one binary message into a SprayRecord: ids, start and end times, a label, speed,
 * humidity, wind speed and a WKT geometry that is stored as WKB bytes. parse reads every field in
 * one fixed order through StreamReader, so the byte layout must match that order exactly. It
 * returns null instead of throwing when any step fails.
 */
package app.spray;

import com.dorlero.MapItFast.Tools.StreamReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;

public class SprayRecord
{
	public Integer version;
	public Integer sprayUnitId;
	public Integer flowMeterNumber;
	public byte[] geometry;
	public Double distance;
	public DateTime startTime;
	public DateTime endTime;
	public Double windSpeed;
	public Double humidity;
	public Integer sequence;
	public Double speed;
	public String label;
	public Double altitude;

	public static SprayRecord parse(byte[] buffer)
	{
		try
		{
			// Raw offset of the default time zone in milliseconds, without daylight saving, added
			// to both times below; for a zone at UTC+2 this is 7,200,000.
			final int stamp_offset = (new GregorianCalendar().getTimeZone().getRawOffset());

			// Reading starts at index 1, so the first byte of the buffer is skipped.
			final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 1, buffer.length-1);
			final DataInputStream dis = new DataInputStream(bais);

			SprayRecord record = new SprayRecord();

			// the leading value is read but not stored
			StreamReader.readInt(dis);
			record.sprayUnitId = StreamReader.readInt(dis);
			record.flowMeterNumber = StreamReader.readInt(dis);
			// The sum is truncated to whole milliseconds and read by DateTime as epoch
			// milliseconds.
			record.startTime = new DateTime((long) (StreamReader.readDouble(dis) + stamp_offset));
			record.endTime = new DateTime((long)(StreamReader.readDouble(dis) + stamp_offset));
			
			// Length-prefixed text: an int count, then that many chars; a count of 0 leaves the
			// label empty.
			int len = StreamReader.readInt(dis);
			record.label = "";
			for (int i = 0; i < len; i++)
			{
				record.label += StreamReader.readChar(dis);
			}

			// These three doubles must be read in this order: speed, humidity, wind speed.
			record.speed = StreamReader.readDouble(dis);
			record.humidity = StreamReader.readDouble(dis);
			record.windSpeed = StreamReader.readDouble(dis);
			
			len =  StreamReader.readInt(dis);
			String wkt = "";
			for (int i = 0; i < len; i++)
				wkt += StreamReader.readChar(dis);

			// Removes every " Z" before parsing, so "POINT Z (1 2 3)" becomes "POINT (1 2 3)".
			wkt = wkt.replace(" Z", "");

			PrecisionModel pm = (new PrecisionModel());
			// The parsed geometry takes the SRID given to this factory.
			GeometryFactory gf = (new GeometryFactory(pm, 4152));
			org.locationtech.jts.io.WKTReader wkt_reader = (new org.locationtech.jts.io.WKTReader(gf));

			Geometry geo = (wkt_reader.read(wkt));
			
			org.locationtech.jts.io.WKBWriter bw = (new org.locationtech.jts.io.WKBWriter());
			// The default WKBWriter emits two-dimensional WKB without the SRID.
			record.geometry = (bw.write(geo));
			
			// Distance is always 0 here; version, sequence and altitude stay null.
			record.distance = 0d;
			
			return record;
		}
		catch (Exception e)
		{
			// Any failure, including a null or short buffer or bad WKT, ends here and the method
			// returns null, so callers must check for it.
			e.printStackTrace();
		}

		return null;
	}
}
