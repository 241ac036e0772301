package app.geoline;

import app.proto.Item;

import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TrackRecord {
    public int id;
    public int index;
    public DateTime time;
    public DateTime endTime;
    public Double altitude;
    public Integer deviceId;
    public byte[] payload;
    public String name;
    public String description;
    public String comment;
    public String place;
    public long timestamp;
    public String url;

    /**
     * This mirrors time in milliseconds. fromProto sets it only when time is present, otherwise it
     * stays 0.
     */
    public long timeMillis;

    public static TrackRecord fromProto(Item item, int defaultIndex) {
        TrackRecord record = new TrackRecord();
        record.deviceId = item.getDeviceId();
        // An absent altitude stays null.
        record.altitude = item.hasAltitude() ? ValueConverter.unwrapDouble(item.getAltitude()) : null;
        record.comment = item.getComment();
        record.description = item.getDescription();
        // index comes from the argument, not the item. id is never read from the proto and stays
        // 0.
        record.index = defaultIndex;
        record.name = item.getName();
        // toByteArray returns a copy, so the record does not share bytes with the message.
        record.payload = item.hasPayload() ? item.getPayload().toByteArray() : null;
        // An absent place becomes an empty string, not null.
        record.place = item.hasPlace() ? ValueConverter.unwrapString(item.getPlace()) : "";
        record.timestamp = item.getTimestamp();
        record.time = item.hasTime() ? ValueConverter.toDateTime(item.getTime()) : null;
        record.endTime = item.hasEndTime() ? ValueConverter.toDateTime(item.getEndTime()) : null;
        record.url = item.getUrl();
        if (record.time != null) {
            record.timeMillis = record.time.getMillis();
        }
        return record;
    }

    /**
     * Output keeps input order. A null list throws NullPointerException.
     */
    public static List<Item> toProtoList(List<TrackRecord> list) {
        List<Item> items = new ArrayList<>();
        for (TrackRecord record : list) {
            items.add(toProto(record));
        }
        return items;
    }

    public static Item toProto(TrackRecord item) {
        Item.Builder builder = Item.newBuilder()
                .setId(item.id)
                .setIndex(item.index)
                .setTimestamp(item.timestamp);
        // Null fields are skipped because protobuf setters throw on null.
        if (item.url != null)
            builder.setUrl(item.url);
        if (item.name != null)
            builder.setName(item.name);
        if (item.description != null)
            builder.setDescription(item.description);
        if (item.comment != null)
            builder.setComment(item.comment);
        // A deviceId of 0 or less is not sent, so the message keeps the proto default.
        if (item.deviceId != null && item.deviceId > 0)
            builder.setDeviceId(item.deviceId);
        if (item.payload != null)
            builder.setPayload(ByteString.copyFrom(item.payload));
        if (item.altitude != null)
            builder.setAltitude(ValueConverter.wrapDouble(item.altitude));
        if (item.time != null)
            builder.setTime(ValueConverter.toProtoTimestamp(item.time.getMillis()));
        if (item.endTime != null)
            builder.setEndTime(ValueConverter.toProtoTimestamp(item.endTime.getMillis()));
        return builder.build();
    }

}
