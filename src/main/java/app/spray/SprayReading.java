/*
 * Plain holder for one spray reading's operator, notes, label, flow rate, duration and count.
 */
package app.spray;

public class SprayReading {
    public String operatorName;
    public String notes;
    public String label;


    public double flowRate;
    public Integer durationSeconds;

    public Integer sprayCount;
}
