/*
 * Holds one spray record's time, weather readings, ids and status flags as a Realm model. The
 * weather fields are boxed so they can be unset, and most of their getters substitute a default
 * when a field is null. The id, count and time getters return the raw value. The four flags are
 * primitive booleans behind Boolean setters and getters.
 */
package app.spray;

import java.util.Date;

public class SprayRecord4 implements io.realm.RealmModel {
    private Date time;
    private Double temperatureK;
    private Double windSpeed;
    private Double temperature;
    private Double pressure;
    private Double dewPoint;
    private Double gust;
    private Integer sprayCount;
    private Integer pestId;
    private Integer rainfall;
    private Integer windDirection;
    private Integer cloudCover;
    private Integer humidityIndex;
    private Integer visibility;
    private Integer targetId;
    /**
     * These primitives start as false in a new record; the setters take Boolean and unbox it, so
     * passing null throws NullPointerException.
     */
    private boolean synced;
    private boolean deleted;
    private boolean uploaded;
    private boolean active;

    //region getters and setters
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setCloudCover(Integer cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setDewPoint(Double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setWindDirection(Integer windDirection) {
        this.windDirection = windDirection;
    }

    public void setGust(Double gust) {
        this.gust = gust;
    }

    public void setHumidityIndex(Integer humidityIndex) {
        this.humidityIndex = humidityIndex;
    }

    public void setSprayCount(Integer sprayCount) {
        this.sprayCount = sprayCount;
    }

    public void setTemperatureK(Double temperatureK) {
        this.temperatureK = temperatureK;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public Date getTime() {
        return time;
    }

    /**
     * May return null; no default is substituted here, unlike the weather getters.
     */
    public Integer getPestId() {
        return pestId;
    }

    /**
     * Maps an unset rainfall to 0, so a caller cannot tell a missing value from a recorded zero.
     */
    public Integer getRainfallOrZero(){
        if(rainfall != null)
            return rainfall;
        return 0;
    }

    public Integer getTargetId() {
        return targetId;
    }

    /**
     * Boxes a primitive, so this and the other flag getters never return null.
     */
    public Boolean getActive() {
        return active;
    }

    public Boolean getSynced() {
        return synced;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    /**
     * An unset temperature reads as 0.0, the same null-to-default pattern the other weather
     * getters follow.
     */
    public Double getTemperature() {
        if(temperature != null)
            return temperature;
        return 0.0;
    }

    public Double getWindSpeed() {
        if(windSpeed != null)
            return windSpeed;
        return 0.0;
    }

    public Integer getCloudCover() {
        if(cloudCover != null)
            return cloudCover;
        return 0;
    }

    public Double getDewPoint() {
        if(dewPoint != null)
            return dewPoint;
        return 0.0;
    }

    public Integer getWindDirection() {
        if(windDirection != null)
            return windDirection;
        return 0;
    }

    public Double getGust() {
        if(gust != null)
            return gust;
        return 0.0;
    }

    public Integer getHumidityIndex() {
        if(humidityIndex != null)
            return humidityIndex;
        return 0;
    }

    /**
     * Returns null when unset, so callers must check before unboxing.
     */
    public Integer getSprayCount() {
        return sprayCount;
    }

    /**
     * Falls back to 273.15 rather than zero, unlike the other weather getters.
     */
    public Double getTemperatureK() {
        if(temperatureK != null)
            return temperatureK;
        return 273.15;
    }

    /**
     * An unset time becomes new Date(0), zero milliseconds from the epoch, whereas getTime returns
     * null.
     */
    public Date getTimeOrEpoch(){
        if (time != null)
            return time;
        return new Date(0);
    }

    public Integer getVisibility() {
        if(visibility != null)
            return visibility;
        return 0;
    }

    /**
     * The only read path for pressure; an unset value reads as 0.0.
     */
    public Double getPressureOrZero(){
        if(pressure != null)
            return pressure;
        return 0.0;
    }

    public void setPestId(Integer pestId) {
        this.pestId = pestId;
    }

    public void setRainfall(Integer rainfall) {
        this.rainfall = rainfall;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }
}
