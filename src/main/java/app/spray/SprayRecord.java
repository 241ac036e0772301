package app.spray;

import com.dorlero.MapItFast.Tools.DataReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;

import org.joda.time.b_2;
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
	public b_2 startTime;
	public b_2 endTime;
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
			// Raw offset of the default time zone in ms, without daylight saving. Example: at
			// UTC+2 a stored 0.0 becomes 7,200,000.
			final int stamp_offset = (new GregorianCalendar().getTimeZone().getRawOffset());

			// The first byte of the buffer is skipped; every field below is read from the second
			// byte on.
			final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 1, buffer.length-1);
			final DataInputStream dis = new DataInputStream(bais);

			SprayRecord record = new SprayRecord();

			// the leading value is read but not stored
			DataReader.readInt(dis);
			record.sprayUnitId = DataReader.readInt(dis);
			record.flowMeterNumber = DataReader.readInt(dis);
			// Reads must stay in this exact order to match the byte layout. The double is shifted
			// by the zone offset, then truncated to long.
			record.startTime = new b_2((long) (DataReader.readDouble(dis) + stamp_offset));
			record.endTime = new b_2((long)(DataReader.readDouble(dis) + stamp_offset));
			
			int len = DataReader.readInt(dis);
			record.label = "";
			for (int i = 0; i < len; i++)
			{
				record.label += DataReader.readChar(dis);
			}

			record.speed = DataReader.readDouble(dis);
			record.humidity = DataReader.readDouble(dis);
			record.windSpeed = DataReader.readDouble(dis);
			
			len =  DataReader.readInt(dis);
			String wkt = "";
			for (int i = 0; i < len; i++)
				wkt += DataReader.readChar(dis);

			// Drops " Z" tokens, e.g. "POINT Z (1 2 3)" becomes "POINT (1 2 3)".
			wkt = wkt.replace(" Z", "");

			PrecisionModel pm = (new PrecisionModel());
			GeometryFactory gf = (new GeometryFactory(pm, 4152));
			w6.l_2 wkt_reader = (new w6.l_2(gf));

			Geometry geo = (wkt_reader.r(wkt));
			
			w6.k_2 bw = (new w6.k_2());
			record.geometry = (bw.b(geo));
			
			// Version, sequence and altitude are never set here and stay null.
			record.distance = 0d;
			
			return record;
		}
		catch (Exception e)
		{
			// Any read or parse failure prints the trace and returns null instead of a partial
			// record.
			e.printStackTrace();
		}

		return null;
	}
}
