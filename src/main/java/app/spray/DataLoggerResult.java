/*
 * Carries one logger reading as public mutable fields with no behaviour beyond toString: a
 * timestamp and record number, six flow channels that each have a rate, a pulse count and an alarm
 * flag, then battery, nine status flags, a location, flow gap text and pressure.
 */
package app.spray;

import android.location.Location;

/**
 * Holds the data row returned from the data logger.
 */
public class DataLoggerResult
{
	public org.joda.time.DateTime timestamp = null;
	public Long recordNumber;

	/**
	 * Channel 1's rate and pulse count start null, while channels 2 to 6 start at zero, so readers
	 * must null-check these two.
	 */
	public Double flow1Gpm;
	public Integer flow1Pulses;
	public boolean alarmFlow1;

	public Double flow2Gpm = 0.0;
	public Integer flow2Pulses = 0;
	public boolean alarmFlow2;

	public Double flow3Gpm = 0.0;
	public Integer flow3Pulses = 0;
	public boolean alarmFlow3;

	public Double flow4Gpm = 0.0;
	public Integer flow4Pulses = 0;
	public boolean alarmFlow4;

	public Double flow5Gpm = 0.0;
	public Integer flow5Pulses = 0;
	public boolean alarmFlow5;

	public Double flow6Gpm = 0.0;
	public Integer flow6Pulses = 0;
	public boolean alarmFlow6;

	public Double battery = 0.0;

	public boolean statusR;
	public boolean statusS;
	public boolean statusT;
	public boolean statusU;
	public boolean statusV;
	public boolean statusW;
	public boolean statusX;
	public boolean statusY;
	public boolean statusZ;

	public Location location = null;
	public String flowGap = null;

	public double pressure = 0.0;

	@Override
	public String toString()
	{
		// Prints only the timestamp, record number, six rates, battery, flow gap and pressure.
		// Pulse counts, alarms, status flags and location are left out.
		return "DataLoggerResult{" +
				"Timestamp=" + timestamp +
				", RecordNumber=" + recordNumber +
				", Flow1GPM=" + flow1Gpm +
				", Flow2GPM=" + flow2Gpm +
				", Flow3GPM=" + flow3Gpm +
				", Flow4GPM=" + flow4Gpm +
				", Flow5GPM=" + flow5Gpm +
				", Flow6GPM=" + flow6Gpm +
				", Battery=" + battery +
				", FlowGap=" + flowGap +
				", Pressure=" + pressure +
				'}';
	}
}
