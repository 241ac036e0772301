/*
 * Logs traffic as a hex dump: writeByte collects up to 16 bytes per line, and dumpBuffer prints
 * them with the first byte's time, T or R for direction, hex columns and a text column. A line is
 * written when the buffer fills, when the direction flag changes, or once 300 ms have passed since
 * the last byte, checked on the next byte or by flushIfIdle. writeLine prints pending bytes before
 * its own text, so output keeps its order.
 */
package app.clock;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;

public class HexDumpLogger implements FrameListener {
	private OutputStream out;
	private byte buffer[];
	private int count;
	private ElapsedTimer elapsed;
	private boolean transmitted;
	private Calendar timestamp; 

	public HexDumpLogger(OutputStream f) {
		super();
		out = f;
		buffer = new byte[16];
		count = 0;
		elapsed = new ElapsedTimer();
	}

	private void dumpBuffer() {
		if( count > 0 && timestamp != null ) {

			// normal line
			Integer hr = timestamp.get(Calendar.HOUR_OF_DAY);
			Integer min = timestamp.get(Calendar.MINUTE);
			Integer sec = timestamp.get(Calendar.SECOND);
			Integer subsec = timestamp.get(Calendar.MILLISECOND);
			StringBuffer line = new StringBuffer();
			Formatter f = new Formatter(line);
			f.format("%1$02d:%2$02d:%3$02d.%4$03d %5$c ",
					hr, min, sec, subsec, transmitted? 'T': 'R');
			int i;
			for(i = 0; i < count; ++i ) {
				f.format("%1$02x ", new Integer(buffer[i]&0xFF));
			}
			// Pads each missing byte with three spaces so the text column lines up; a line of 5
			// bytes gets 11 pads.
			for(; i < buffer.length; ++i) {
				line.append("   ");
			}
			
			for(i = 0; i < count; ++i) {
				// Only non-negative bytes that are letters or digits print as themselves; spaces
				// and punctuation show as dots.
				if( buffer[i] >= 0 && Character.isLetterOrDigit((char)buffer[i]) )
					line.append((char)buffer[i]);
				else line.append('.');
			}

			line.append('\n');
	
			// Write errors are ignored, and the buffer is still cleared.
			try {
				out.write(line.toString().getBytes());
			} catch(Exception x) {
			}

			count = 0;
		}
	}

	@Override
	public void flushIfIdle() {
		if( elapsed.elapsedMillis() >= 300 ) {
			dumpBuffer();
		}
	}

	@Override
	public void writeLine(String s) {
		try {
			if( s.length() > 0 ) {
				dumpBuffer();
				out.write(s.getBytes("utf8"));
				out.write('\n');
			}
			out.flush();
		} catch( Exception e) {}
	}

	@Override
	public void writeByte(int c, boolean t) {
		if( elapsed.elapsedMillis() >= 300 || t != transmitted )
			dumpBuffer();

		if( count == 0 ) {
			timestamp = new GregorianCalendar();
			transmitted = t;
		}
		buffer[count++] = (byte)c;
		elapsed.restart();
		if( count >= buffer.length )
			dumpBuffer();
	}
}
