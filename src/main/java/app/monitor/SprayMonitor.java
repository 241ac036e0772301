/*
 * Reads newline-terminated hex lines from a Bluetooth input stream on its own thread, decrypts
 * each with XxteaCipher and turns the resulting text into a DataLoggerResult passed to the
 * registered listener. run collects bytes into lines, hexToBytes and the cipher produce plain
 * text, and parseReading splits it into time, location, six pulse counts, status and alarm flags
 * and battery. Pulse counts become per-channel rates using window sizes and cut-off thresholds
 * that setFlowMeters loads from the connection's SprayReading list, starting in the constructor.
 * The listener should be set before start, because readings that arrive while it is null are
 * dropped.
 */
package app.monitor;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.spray.BluetoothConnection;
import app.spray.DataLoggerResult;
import app.spray.SprayReading;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import callbacks.Listener;

public class SprayMonitor extends Thread implements MonitorEngine {
	/**
	 * Per-channel divisor used in parseReading's rate formula; 750 applies until setFlowMeters
	 * overrides it.
	 */
	int windowSize1 = 750;
	int windowSize2 = 750;
	int windowSize3 = 750;
	int windowSize4 = 750;
	int windowSize5 = 750;
	int windowSize6 = 750;
	
	/**
	 * Per-channel cut-off: any computed rate below it is reported as 0.0.
	 */
	double threshold1 = 0.5;
	double threshold2 = 0.5;
	double threshold3 = 0.5;
	double threshold4 = 0.5;
	double threshold5 = 0.5;
	double threshold6 = 0.5;
	
	private Listener listener;
	 private String key="DEVICE_KEY_PLACEHOLDER";
	private BluetoothConnection config;
	/**
	 * Volatile so a stopMonitoring call from another thread is seen by the run loop.
	 */
	private volatile boolean stopRequested = false;

	DateTimeFormatter dateFormat = null;
	long readingCount = 0;

	public SprayMonitor(BluetoothConnection config, Context context) {
		this.config = config;
		readingCount = 0;
		dateFormat = DateTimeFormat.forPattern("HH:mm:ss.SSS MM/dd/yyyy");
		if (this.config.messages == null) {
			this.config.messages = new ArrayList<SprayReading>();
		}	
		// Ensures messages is non-null, so the loop in setFlowMeters can run even when the
		// connection had no configuration.
		setFlowMeters(this.config.messages);
	}
	
	
   /**
    * Turns each pair of hex digits into one byte, high digit first, e.g. "1aff" gives {0x1a,
    * (byte)0xff}; an odd-length string throws at charAt(i+1), which the per-line catch in run
    * absorbs.
    */
   static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                                 + Character.digit(str.charAt(i+1), 16));
        }
        return data;
    }

	private void parseReading(String input) {
		// Line format: timestamp|lat,lon,altitude,speed,bearing|pulse counts and flags separated by ';'|battery
		try {
			DataLoggerResult data = new DataLoggerResult();
			data.recordNumber = readingCount;
			String rawSensorData = null;
			int startIndex = 0;

			int token_i =0;
			int nextPos = -1;
			// Walks the '|' separated fields by index; text after the last '|' is not a field here
			// and is handled as the battery below.
			while ((nextPos = input.indexOf('|', startIndex)) >= 0) {
				if (token_i == 0) {
			
					try{
						// A timestamp that does not match the formatter pattern leaves the reading
						// with a null timestamp instead of discarding it.
						data.timestamp = dateFormat.parseDateTime(input.substring(startIndex, nextPos));
					} catch (Exception ex) {
						data.timestamp = null;
					}
				}
				else if (token_i == 1) {
					if (Settings2.showLegend) {
						data.location = parseLocation(input
								.substring(startIndex, nextPos));
					} else {
						data.location = null;
					}
				} else if (token_i == 2) {
					rawSensorData = input.substring(startIndex, nextPos);
				} else if (token_i == 3) {
					data.battery = GeoUtils.parseDoubleOrZero(input.substring(
							startIndex, nextPos));
				} else {
					break;
				}
				startIndex = nextPos + 1;
				token_i++;
			}

			
			// The tail is cut to four characters before parsing, e.g. "12.67V" becomes "12.6".
			String bat = input.substring(startIndex);
			if(bat.length()>4)
			{
				bat = bat.substring(0,4);
			}
			data.battery = GeoUtils.parseDoubleOrZero(bat);

			if (rawSensorData != null) {
				// Field positions 0-5 are pulse counts for channels 1-6, 6-14 are status flags and
				// 15-20 are alarm flags; a flag is true only when its field parses to exactly 1,
				// and missing trailing fields keep their defaults.
				String[] tokens = rawSensorData.split(";");
				for (int i = 0; i < tokens.length; i++) {
					if (i == 0) {
						data.flow1Pulses= GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 1) {
						data.flow2Pulses = GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 2) {
						data.flow3Pulses = GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 3) {
						data.flow4Pulses = GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 4) {
						data.flow5Pulses = GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 5) {
						data.flow6Pulses = GeoUtils.parseIntOrZero(tokens[i]);
					} else if (i == 6) {
						data.statusR = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 7) {
						data.statusS = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 8) {
						data.statusT = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 9) {
						data.statusU = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 10) {
						data.statusV = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 11) {
						data.statusW = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 12) {
						data.statusX = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 13) {
						data.statusY = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 14) {
						data.statusZ = GeoUtils.parseIntOrZero(tokens[i])==1;
					}else if (i == 15) {
						data.alarmFlow1 = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 16) {
						data.alarmFlow2 = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 17) {
						data.alarmFlow3 = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 18) {
						data.alarmFlow4 = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 19) {
						data.alarmFlow5 = GeoUtils.parseIntOrZero(tokens[i])==1;
					} else if (i == 20) {
						data.alarmFlow6 = GeoUtils.parseIntOrZero(tokens[i])==1;
					}
				}
			}
			
			// While the connection is reconnecting and no status or alarm flag is set, all pulse
			// counts are zeroed, so every rate below comes out 0.0.
			if(this.config.reconnecting && !data.statusR && !data.statusS && !data.statusT && !data.statusU&& !data.statusV&& !data.statusW&& !data.statusX&& !data.statusY&& !data.statusZ && !data.alarmFlow1&& !data.alarmFlow2&& !data.alarmFlow3&& !data.alarmFlow4&& !data.alarmFlow5&& !data.alarmFlow6)
			{
				data.flow1Pulses=0;
				data.flow2Pulses=0;
				data.flow3Pulses=0;
				data.flow4Pulses=0;
				data.flow5Pulses=0;
				data.flow6Pulses=0;

			}
			
			// Rate is pulses times 60 over the window, e.g. 15 pulses with window 750 gives 1.2,
			// kept because it is at least 0.5, while 5 pulses gives 0.4 and becomes 0.0.
			data.flow1Gpm = (data.flow1Pulses*60.0)/(double)this.windowSize1;
			if(data.flow1Gpm<threshold1){
				data.flow1Gpm=0.0;
			}
			data.flow2Gpm = (data.flow2Pulses*60.0)/(double)this.windowSize2;
			if(data.flow2Gpm<threshold2){
				data.flow2Gpm=0.0;
			}
			
			data.flow3Gpm = (data.flow3Pulses*60.0)/(double)this.windowSize3;		
			if(data.flow3Gpm<threshold3){
				data.flow3Gpm=0.0;
			}
			
			data.flow4Gpm = (data.flow4Pulses*60.0)/(double)this.windowSize4;
			if(data.flow4Gpm<threshold4){
				data.flow4Gpm=0.0;
			}
			
			data.flow5Gpm = (data.flow5Pulses*60.0)/(double)this.windowSize5;
			if(data.flow5Gpm<threshold5){
				data.flow5Gpm=0.0;
			}
			
			data.flow6Gpm = (data.flow6Pulses*60.0)/(double)this.windowSize6;
			if(data.flow6Gpm<threshold6){
				data.flow6Gpm=0.0;
			}
			
			
			if (listener != null) {
				listener.onReadings(data);
			}
			// Counted only after the listener returns without throwing, so recordNumber numbers
			// the readings actually delivered.
			readingCount++;

		} catch (Exception ex) {
			
			if(ex.getMessage()!=null && ex.getMessage().length()>0)
			{
				Log.e("MapItFast", ex.getMessage());
			}
			ex.printStackTrace();
		}

	}

	/**
	 * Expects "lat,lon,altitude,speed,bearing"; input shorter than 10 characters yields null, e.g.
	 * "40.1,-75.2,100,10,90" gives speed 10 knots as about 5.14 m/s and bearing 90.
	 */
	public static Location parseLocation(final String input) {
		if (input != null && input.length() >= 10) {
			Location location = new Location("");
			int startIndex = 0;
			int nextComma = -1;
			int token_i = 0;
			while ((nextComma = input.indexOf(',', startIndex)) >= 0) {
				switch (token_i) {
				case 0:
					location.setLatitude(GeoUtils.parseDoubleOrZero(input
							.substring(startIndex, nextComma)));
					break;
				case 1:
					location.setLongitude(GeoUtils.parseDoubleOrZero(input
							.substring(startIndex, nextComma)));
					break;
				case 2:
					location.setAltitude(GeoUtils.parseDoubleOrZero(input
							.substring(startIndex, nextComma)));
					break;
				case 3:
					// knots to m/s
					location.setSpeed(GeoUtils.parseFloatOrZero(input.substring(
							startIndex, nextComma)) * 0.5144444f);
					break;
				case 4:
					location.setBearing(GeoUtils.parseFloatOrZero(input.substring(
							startIndex, nextComma)));
					break;
				}
				startIndex = nextComma + 1;
				token_i++;
			}
			// The text after the last comma always becomes the bearing, replacing any value set by
			// case 4.
			location.setBearing(GeoUtils.parseFloatOrZero(input.substring(startIndex)));
			location.setAccuracy(5);
			return location;
		}
		return null;
	}


	/**
	 * Maps each SprayReading with sprayCount 1-6 onto that channel's window (durationSeconds) and
	 * threshold (flowRate); other counts are ignored, and a later entry for the same channel
	 * overrides an earlier one.
	 */
	@Override
	public void setFlowMeters(List<SprayReading> messages) {
		for(int i =0; i<messages.size();i++){
			SprayReading r = messages.get(i);
			if(r.sprayCount==1){
				this.windowSize1 = r.durationSeconds;
				this.threshold1 = r.flowRate;
			}
			else if(r.sprayCount==2){
				this.windowSize2 = r.durationSeconds;
				this.threshold2 = r.flowRate;
			}
			else if(r.sprayCount==3){
				this.windowSize3 = r.durationSeconds;
				this.threshold3 = r.flowRate;
			}
			else if(r.sprayCount==4){
				this.windowSize4 = r.durationSeconds;
				this.threshold4 = r.flowRate;
			}
			else if(r.sprayCount==5){
				this.windowSize5 = r.durationSeconds;
				this.threshold5 = r.flowRate;
			}
			else if(r.sprayCount==6){
				this.windowSize6 = r.durationSeconds;
				this.threshold6 = r.flowRate;
			}
		}
	}
	
	/**
	 * Returns the six window sizes in channel order 1 to 6.
	 */
	@Override
	public List<Integer> getValues() {	
		
		List<Integer> list = new ArrayList<Integer>();
		list.add(this.windowSize1);
		list.add(this.windowSize2);
		list.add(this.windowSize3);
		list.add(this.windowSize4);
		list.add(this.windowSize5);
		list.add(this.windowSize6);
		return list;

	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void stopMonitoring() {
		// quit thread
		stopRequested = true;
	}

	@Override
	public void run() {
		FileLogger.logInfo("ValnoTo Monitor Engine Started. Info:"
				+ config.lastMessage + " " + config.deviceName);

		// Holds the current line; i is its length, and lineTooLong marks a line that overflowed
		// 1024 bytes so the rest of it is dropped up to the next newline.
		byte[] buffer = new byte[1024];
		int i = 0;
		boolean lineTooLong = false;
		while (!stopRequested && !Thread.currentThread().isInterrupted()) {
			
			try {
				// Reads only what is already available, so the loop keeps polling without blocking
				// while no data arrives.
				int readbytes = config.inputStream.available();
				if (readbytes > 0) {
					byte[] new_data = new byte[readbytes];
					int read = config.inputStream.read(new_data);
					for (int k = 0; k < read; k++) {
						if (new_data[k] == '\n') {
								if (lineTooLong) {
									i = 0;
									lineTooLong = false;
									continue;
								}
								byte[] resultBytes = new byte[i];
							    System.arraycopy(buffer, 0, resultBytes, 0, i);
								// Decode and parse errors are caught per line, so one bad line is
								// skipped without stopping the thread.
								try{
							    String input = new String(resultBytes, "US-ASCII");
							    i=0;

								// The hex text is trimmed first, so a trailing carriage return or
								// spaces do not enter hexToBytes.
								String ddata = XxteaCipher.decryptToString(hexToBytes(input.trim()), key);
								
								if(Settings2.useMetricUnits) {
									Log.d("MapItFast", "DData:"+ddata);
								}
								
								parseReading(ddata);
								
								i=0;
								} catch (Exception e) {
									
									e.printStackTrace();
								}
							continue;
						}
						if (i >= buffer.length) {
							lineTooLong = true;
							continue;
						}
						buffer[i++] = new_data[k];
					}
				}
			} catch (IOException | NullPointerException e) {
				e.printStackTrace();
				stopRequested = true;
			}
		}
		FileLogger.logInfo("ValnoTo Monitoring ended - thread is complete.");
	}
}
