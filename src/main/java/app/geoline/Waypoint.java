/*
 * Carries a named map point and converts it to and from a SyncTask message whose field names
 * differ from the point's own: latitude travels in retryPolicy, longitude in backoff, altitude in
 * fallback, date in rateLimit and sortOrder in attempts. Optional values are written only when
 * present, and absent ones come back as 0, null or an empty string.
 */
package app.geoline;

import com.dorlero.MapItFast.Tools.ValueConverter;

import app.proto.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class Waypoint {

    public int id;
    public int photoCount;
    public int position;
    public long timeMillis;

    public long timestamp;
    public Integer sortOrder;

    public String name;
    public String note;
    public String address;

    public double latitude;
    public double longitude;
    /**
     * Boxed so a missing altitude stays null instead of becoming 0, unlike latitude and longitude.
     */
    public Double altitude;

    public org.joda.time.DateTime date;

    /** Converts a protobuf {@link SyncTask} into a {@link Waypoint} instance. */
    public static Waypoint fromProto(SyncTask proto, int id) {
        Waypoint waypoint = new Waypoint();

        // position comes from the id argument; id itself is never read from the message, even
        // though toProto writes it as batchSize.
        waypoint.position = id;
        waypoint.sortOrder = proto.getAttempts();
        waypoint.name = proto.getLabel();
        waypoint.note = proto.getOwner();

        waypoint.longitude = proto.hasBackoff() ? ValueConverter.toDouble(proto.getBackoff()) : (double) 0;
        waypoint.latitude = proto.hasRetryPolicy() ? ValueConverter.toDouble(proto.getRetryPolicy()) : (double) 0;
        waypoint.altitude = proto.hasFallback() ? ValueConverter.toDouble(proto.getFallback()) : null;

        waypoint.date = proto.hasRateLimit() ? ValueConverter.toDateTime(proto.getRateLimit()) : null;

        waypoint.photoCount = proto.getLimit();
        waypoint.address = proto.hasWindow() ? ValueConverter.toText(proto.getWindow()) : "";

        waypoint.timestamp = proto.getDeadline();

        if (waypoint.date != null)
            waypoint.timeMillis = waypoint.date.getMillis();

        return waypoint;
    }

    /** Converts a list of waypoint objects to their protobuf representation. */
    public static List<SyncTask> toProtoList(List<Waypoint> waypoints) {

        List<SyncTask> result = new ArrayList<>();

        for (Waypoint waypoint : waypoints)
            result.add(toProto(waypoint));

        return result;
    }

    /** Converts a {@link Waypoint} into its protobuf representation. */
    public static SyncTask toProto(Waypoint waypoint) {

        // id, position, photoCount, both coordinates and timestamp are always set; id goes into
        // batchSize and position into timeoutMs, neither of which fromProto reads back.
        SyncTask.Builder builder = SyncTask.newBuilder()
                .setBatchSize(waypoint.id)
                .setTimeoutMs(waypoint.position)
                .setLimit(waypoint.photoCount)
                .setRetryPolicy(ValueConverter.fromDouble(waypoint.latitude))
                .setBackoff(ValueConverter.fromDouble(waypoint.longitude))
                .setDeadline(waypoint.timestamp);

        if (waypoint.name != null)
            builder.setLabel(waypoint.name);

        if (waypoint.note != null)
            builder.setOwner(waypoint.note);

        if (waypoint.date != null)
            builder.setRateLimit(ValueConverter.fromMillis(waypoint.date.getMillis()));

        if (waypoint.altitude != null)
            builder.setFallback(ValueConverter.fromDouble(waypoint.altitude));

        // Only a positive sortOrder is written; 0 or a negative value is sent as if none were set.
        if (waypoint.sortOrder != null && waypoint.sortOrder > 0)
            builder.setAttempts(waypoint.sortOrder);

        return builder.build();
    }
}
