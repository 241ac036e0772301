package app.geoline;

import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.protobuf.ByteString;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import app.proto.FormPayload;

public class TrackRecord2 {

    public int rowId;

    public Integer geoPolygonId;
    public String creator;
    public String style;

    public String color;
    public String fillColor;
    public String name;
    public String description;
    public Double width, calcArea;
    public byte[] geometry;
    public int projectId;
    public DateTime startTime;
    public DateTime endTime;
    public long timestamp;
    public long startTimeMillis;

    // SIMPLE ADAPTER CONVERSION FUNCTIONS

    public static TrackRecord2 fromProto(FormPayload payload, int projectId) {
        // Optional fields missing from the payload become null, except creator, which becomes an
        // empty string. projectId comes from the caller, not the payload.
        TrackRecord2 track = new TrackRecord2();
        track.geoPolygonId = payload.getRating();
        track.name = payload.getName();
        track.description = payload.getDescription();
        track.width = payload.hasLatitude() ? ValueConverter.unwrapDouble(payload.getLatitude()) : null;
        track.style = payload.getCategory();
        track.projectId = projectId;
        track.timestamp = payload.getTimestamp();
        track.startTime = payload.hasStartTime() ? ValueConverter.toInstant(payload.getStartTime()) : null;
        track.endTime = payload.hasEndTime() ? ValueConverter.toInstant(payload.getEndTime()) : null;
        track.creator = payload.hasOwner() ? ValueConverter.unwrapString(payload.getOwner()) : "";
        track.color = payload.getTitle();
        track.fillColor = payload.getNotes();
        track.geometry = payload.hasPhoto() ? payload.getPhoto().toByteArray() : null;

        // Keep the start time as epoch millis
        if (track.startTime != null) track.startTimeMillis = track.startTime.getMillis();
        return track;
    }

    public static List<FormPayload> toProtoList(List<TrackRecord2> list) {
        List<FormPayload> payloads = new ArrayList<>();
        // Keeps the input order. An empty list gives an empty list, and a null element fails
        // inside toProto.
        for (TrackRecord2 p : list) payloads.add(TrackRecord2.toProto(p));
        return payloads;
    }

    public static FormPayload toProto(TrackRecord2 track) {
        FormPayload.Builder builder = FormPayload.newBuilder()
                .setRowId(track.rowId)
                .setSequence(track.projectId)
                .setTimestamp(track.timestamp);
        // Protobuf builder setters reject null, so each nullable field is set only when it has a
        // value.
        if (track.color != null) builder.setTitle(track.color);
        if (track.fillColor != null) builder.setNotes(track.fillColor);
        if (track.name != null) builder.setName(track.name );
        if (track.description != null) builder.setDescription(track.description);
        if (track.style != null) builder.setCategory(track.style);
        // A geoPolygonId of zero or less is left unset, so it reads back as the default 0, the same as
        // no geoPolygonId.
        if (track.geoPolygonId != null && track.geoPolygonId > 0) builder.setRating(track.geoPolygonId);
        // copyFrom copies the array, so later edits to geometry do not change the built message.
        if (track.geometry != null) builder.setPhoto(ByteString.copyFrom(track.geometry));
        if (track.width != null) builder.setLatitude(ValueConverter.wrapDouble(track.width));
        if (track.startTime != null) builder.setStartTime(ValueConverter.toTimestamp(track.startTime.getMillis()));
        if (track.endTime != null) builder.setEndTime(ValueConverter.toTimestamp(track.endTime.getMillis()));
        return builder.build();
    }

}
