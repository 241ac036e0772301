/*
 * Plain data holder for one timestamped reading: unit and flow meter ids, position, heading,
 * speed, status, volume, session and device details, with no behavior.
 */
package app.spray;

import org.joda.time.DateTime;

public class IxdeTixRecord   
{
	public Integer sprayUnitId;
	public Integer flowMeterNumber;
	public DateTime timestamp;
	public Integer sequence;
	public String operator;
	public Double latitude;
	public Double longitude;
	public Double heading;
	public Double speed;
	public String status;
	public String sessionName;
	public String category;
	public Double volume;
	public String comment;
	public Integer recordCount;
	public String deviceId;
	public String model;
	public String firmware;
	public Long createdMillis;
}
