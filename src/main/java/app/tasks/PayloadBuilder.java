package app.tasks;

import android.location.Location;

import java.util.Calendar;

import app.spray.SprayRecord4;

/**
 * Builds the weather record for a site and point when the weather service reply has no current
 * observation: the record carries the fix (longitude and latitude in the wind speed and
 * temperature slots, as WeatherFetchTask stores them) and the time, with no readings.
 */
public class PayloadBuilder {
    public Integer siteId;
    public Integer pointId;

    public SprayRecord4 buildWeatherRecord(Location... params) {
        SprayRecord4 record = new SprayRecord4();
        if (params != null && params.length > 0 && params[0] != null) {
            record.setWindSpeed(params[0].getLongitude());
            record.setTemperature(params[0].getLatitude());
        }
        record.setDeleted(false);
        record.setUploaded(false);
        record.setSynced(false);
        record.setActive(false);
        record.setTime(Calendar.getInstance().getTime());
        return record;
    }
}
