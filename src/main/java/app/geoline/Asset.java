/*
 * Holds one tracked asset's display settings and last known position, and builds it from a
 * protobuf Record whose generic field names map onto the asset's fields. Absent optional parts of
 * the Record get fixed fallbacks instead of failing.
 */
package app.geoline;

import app.proto.Record;

import com.dorlero.MapItFast.Tools.ValueConverter;

import org.joda.time.DateTime;

public class Asset {
    public int assetId;
    public Integer trackingDeviceId;
    public String name;
    public String extraInfo;
    public Integer iconId;
    public String lineColor;
    public Double lineWidth;
    public String lineStyle;

    public String groupId;
    public String assetType;
    public double lastLatitude;
    public double lastLongitude;
    public DateTime lastGpsTime;
    public Integer lastHeading;
    public boolean showing;

    public static Asset fromProto(Record record) {
        Asset asset = new Asset();
        asset.assetId = record.getCode();
        asset.assetType = record.getNote();
        asset.extraInfo = record.getSummary();
        // A missing range gives an empty group id, not null.
        asset.groupId = record.hasRange() ? record.getRange().toString() : "";
        asset.iconId = record.getRank();
        // A missing extra leaves the GPS time null.
        asset.lastGpsTime = record.hasExtra() ? ValueConverter.toDateTime(record.getExtra()) : null;
        asset.lastHeading = record.getWeight();
        // A missing start or end stores 0 for that coordinate, because the fields are primitive
        // doubles.
        asset.lastLatitude = record.hasStart() ? ValueConverter.unwrapDouble(record.getStart()) : 0;
        asset.lastLongitude = record.hasEnd() ? ValueConverter.unwrapDouble(record.getEnd()) : 0;
        asset.lineColor = record.getTag();
        asset.lineStyle = record.getLabel();
        // A missing origin gives a line width of 1.
        asset.lineWidth = record.hasOrigin() ? ValueConverter.unwrapDouble(record.getOrigin()) : 1;
        asset.name = record.getTitle();
        asset.trackingDeviceId = record.getLevel();
        return asset;
    }

}
