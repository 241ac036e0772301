/*
 * Holds one point's values in public fields and builds them from a Link record, converting time
 * and coordinate values through ValueConverter.
 */
package app.geoline;

import app.proto.Link;
import com.dorlero.MapItFast.Tools.ValueConverter;

public class PointItem {
    public String creator;
    public String description;
    public Double elevation;
    public double longitude;
    public double latitude;
    public String iconId;
    public Integer pointId;
    public String title;
    public org.joda.time.DateTime itemTime;
    public int localPointId;

    // Fields absent from the record become null, an empty title or 0.0 coordinates.
    public static PointItem fromRecord(Link record, int pointId){
        PointItem point = new PointItem();
        point.creator = record.getCreator();
        point.itemTime = record.hasItemTime() ? ValueConverter.toTime(record.getItemTime()) : null;
        point.description = record.getDescription();
        point.title = record.hasTitle() ? record.getTitle().toString() : "";
        // pointId comes from the argument, not from the record, and localPointId is never assigned
        // here, so it keeps the int default of 0.
        point.pointId = pointId;
        point.iconId = record.getIconId();
        point.longitude = record.hasLongitude() ? ValueConverter.toDouble(record.getLongitude()) : 0.0;
        point.latitude = record.hasLatitude() ? ValueConverter.toDouble(record.getLatitude()) : 0.0;
        point.elevation = record.hasElevation() ? Double.valueOf(ValueConverter.toDouble(record.getElevation())) : null;
        return point;
    }
}
