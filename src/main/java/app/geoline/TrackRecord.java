/*
 * Carries one track entry of a project and converts it to and from the protobuf Item message.
 * fromProto copies Item fields onto differently named fields (deviceId to geoLineId, altitude to
 * width, comment to style, place to creator, url to color) and takes projectId from its caller.
 * toProto and toProtoList go the other way and set only the non-null fields, so absent values keep
 * the message defaults. creator and timeMillis are filled by fromProto but not written back by
 * toProto.
 */
package app.geoline;

import app.proto.Item;

import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TrackRecord {
    public int id;
    public int projectId;
    public DateTime time;
    public DateTime endTime;
    public Double width;
    public Integer geoLineId;
    public byte[] payload;
    public String name;
    public String description;
    public String style;
    public String creator;
    public long timestamp;
    public String color;

    /**
     * Mirrors time.getMillis() when fromProto sees a time; otherwise it stays 0.
     */
    public long timeMillis;

    public static TrackRecord fromProto(Item item, int projectId) {
        TrackRecord record = new TrackRecord();
        record.geoLineId = item.getDeviceId();
        // An absent width stays null.
        record.width = item.hasAltitude() ? ValueConverter.unwrapDouble(item.getAltitude()) : null;
        record.style = item.getComment();
        record.description = item.getDescription();
        // projectId comes from the argument, not the item. id is never read from the proto and stays
        // 0.
        record.projectId = projectId;
        record.name = item.getName();
        record.payload = item.hasPayload() ? item.getPayload().toByteArray() : null;
        // An absent creator becomes an empty string, not null.
        record.creator = item.hasPlace() ? ValueConverter.unwrapString(item.getPlace()) : "";
        record.timestamp = item.getTimestamp();
        record.time = item.hasTime() ? ValueConverter.toDateTime(item.getTime()) : null;
        record.endTime = item.hasEndTime() ? ValueConverter.toDateTime(item.getEndTime()) : null;
        record.color = item.getUrl();
        // Runs only when a time was present, so a record without one keeps timeMillis at 0.
        if (record.time != null) {
            record.timeMillis = record.time.getMillis();
        }
        return record;
    }

    /**
     * Builds one Item per record in list order; an empty list gives an empty list.
     */
    public static List<Item> toProtoList(List<TrackRecord> list) {
        List<Item> items = new ArrayList<>();
        for (TrackRecord record : list) {
            items.add(toProto(record));
        }
        return items;
    }

    public static Item toProto(TrackRecord item) {
        // id, projectId (sent as index) and timestamp are always set, even when they are 0.
        Item.Builder builder = Item.newBuilder()
                .setId(item.id)
                .setIndex(item.projectId)
                .setTimestamp(item.timestamp);
        if (item.color != null)
            builder.setUrl(item.color);
        if (item.name != null)
            builder.setName(item.name);
        if (item.description != null)
            builder.setDescription(item.description);
        if (item.style != null)
            builder.setComment(item.style);
        // A geoLineId of 0 or less is not sent, so the message keeps the proto default.
        if (item.geoLineId != null && item.geoLineId > 0)
            builder.setDeviceId(item.geoLineId);
        if (item.payload != null)
            builder.setPayload(ByteString.copyFrom(item.payload));
        if (item.width != null)
            builder.setAltitude(ValueConverter.wrapDouble(item.width));
        // Both times travel as epoch milliseconds through ValueConverter.
        if (item.time != null)
            builder.setTime(ValueConverter.toProtoTimestamp(item.time.getMillis()));
        if (item.endTime != null)
            builder.setEndTime(ValueConverter.toProtoTimestamp(item.endTime.getMillis()));
        return builder.build();
    }

}
