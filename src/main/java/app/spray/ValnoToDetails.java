/*
 * Plain holder of public fields with no behavior; boxed fields such as lowestGpm, channel and
 * lastSeenMillis start null, while kFactorCode and sequence start at zero.
 */
package app.spray;

public class ValnoToDetails {
    public org.joda.time.DateTime connectTime;
    public int kFactorCode;
    public int sequence;
    public Double lowestGpm;
    public Double highestGpm;
    public Double averageGpm;
    public Integer channel;
    public String mode;
    public String status;
    public String label;
    public String vendor;
    public String model;
    public Integer serialNumber;
    public String location;
    public String notes;
    public String units;
    public Long lastSeenMillis;
    public Double totalVolume;
    public Double lastGpm;
}
