package app.spray;

import android.location.Location;

/**
 * Holds the data row returned from the data logger.
 */
public class DataLoggerResult
{
	/**
	 * Timestamp, Location and FlowGap stay null unless they are set.
	 */
	public org.joda.time.b_2 Timestamp = null;
	public Long RecordNumber;

	/**
	 * The Flow1 fields start as null, while flows 2 to 6 start at zero, so an unset Flow1GPM
	 * prints as "null".
	 */
	public Double Flow1GPM;
	public Integer Flow1Pulses;
	public boolean AlarmFlow1;

	public Double Flow2GPM = 0.0;
	public Integer Flow2Pulses = 0;
	public boolean AlarmFlow2;

	public Double Flow3GPM = 0.0;
	public Integer Flow3Pulses = 0;
	public boolean AlarmFlow3;

	public Double Flow4GPM = 0.0;
	public Integer Flow4Pulses = 0;
	public boolean AlarmFlow4;

	public Double Flow5GPM = 0.0;
	public Integer Flow5Pulses = 0;
	public boolean AlarmFlow5;

	public Double Flow6GPM = 0.0;
	public Integer Flow6Pulses = 0;
	public boolean AlarmFlow6;

	public Double Battery = 0.0;

	public boolean StatusR;
	public boolean StatusS;
	public boolean StatusT;
	public boolean StatusU;
	public boolean StatusV;
	public boolean StatusW;
	public boolean StatusX;
	public boolean StatusY;
	public boolean StatusZ;

	public Location Location = null;
	public String FlowGap = null;

	public double pressure = 0.0;

	@Override
	public String toString()
	{
		// Only timestamp, record number, flow rates, battery, gap and pressure are printed.
		// Pulses, alarms, status flags and location are left out.
		return "DataLoggerResult{" +
				"Timestamp=" + Timestamp +
				", RecordNumber=" + RecordNumber +
				", Flow1GPM=" + Flow1GPM +
				", Flow2GPM=" + Flow2GPM +
				", Flow3GPM=" + Flow3GPM +
				", Flow4GPM=" + Flow4GPM +
				", Flow5GPM=" + Flow5GPM +
				", Flow6GPM=" + Flow6GPM +
				", Battery=" + Battery +
				", FlowGap=" + FlowGap +
				", Pressure=" + pressure +
				'}';
	}
}
