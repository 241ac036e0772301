/*
 * Holds the fields of one spray application and builds a one-line text description of it, choosing
 * units from the global Settings2.mapDisplayMetricMeasure flag.
 */
package app.spray;

import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.util.List;

public class ApplicationSummary {
    public Integer projectId;
    public String name;
    public Double accuracy, sprayWidth, gpa;
    public String gpsPoint;
    public org.joda.time.DateTime time;

    public List<MapRecord> details;

    private double toLitersPerAcre(double gpa) {
       return GeoUtils.roundDouble(gpa * 3.78541, 2);
    }
    private double toFeet(double meters) {
        return GeoUtils.roundDouble(meters * 3.28084, 2);
    }

    /**
     * Metric shows gpa times 3.78541 and sprayWidth as stored; otherwise it shows gpa as stored
     * and sprayWidth times 3.28084. A null gpa or sprayWidth in a converted position throws on
     * unboxing.
     */
    public String describe() {
        if (Settings2.mapDisplayMetricMeasure) {
            return name + "    LPA: " + toLitersPerAcre(gpa) + " Spray Width: " + sprayWidth;
        } else {
            return name + "    GPA: " + gpa + " Spray Width: " + toFeet(sprayWidth);
        }

    }


}
