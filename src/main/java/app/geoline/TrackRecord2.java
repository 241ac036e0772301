package app.geoline;

import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.protobuf.ByteString;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import app.proto.FormPayload;

public class TrackRecord2 {

    public int rowId;

    public Integer rating;
    public String owner;
    public String category;

    public String title;
    public String notes;
    public String name;
    public String description;
    public Double latitude, longitude;
    public byte[] photo;
    public int sequence;
    public DateTime startTime;
    public DateTime endTime;
    public long timestamp;
    public long startTimeMillis;

    // SIMPLE ADAPTER CONVERSION FUNCTIONS

    public static TrackRecord2 fromProto(FormPayload payload, int sequence) {
        // Optional fields missing from the payload become null, except owner, which becomes an
        // empty string. Sequence comes from the caller, not the payload.
        TrackRecord2 track = new TrackRecord2();
        track.rating = payload.getRating();
        track.name = payload.getName();
        track.description = payload.getDescription();
        track.latitude = payload.hasLatitude() ? ValueConverter.unwrapDouble(payload.getLatitude()) : null;
        track.category = payload.getCategory();
        track.sequence = sequence;
        track.timestamp = payload.getTimestamp();
        track.startTime = payload.hasStartTime() ? ValueConverter.toInstant(payload.getStartTime()) : null;
        track.endTime = payload.hasEndTime() ? ValueConverter.toInstant(payload.getEndTime()) : null;
        track.owner = payload.hasOwner() ? ValueConverter.unwrapString(payload.getOwner()) : "";
        track.title = payload.getTitle();
        track.notes = payload.getNotes();
        track.photo = payload.hasPhoto() ? payload.getPhoto().toByteArray() : null;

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
                .setSequence(track.sequence)
                .setTimestamp(track.timestamp);
        // Protobuf builder setters reject null, so each nullable field is set only when it has a
        // value.
        if (track.title != null) builder.setTitle(track.title);
        if (track.notes != null) builder.setNotes(track.notes);
        if (track.name != null) builder.setName(track.name );
        if (track.description != null) builder.setDescription(track.description);
        if (track.category != null) builder.setCategory(track.category);
        // A rating of zero or less is left unset, so it reads back as the default 0, the same as
        // no rating.
        if (track.rating != null && track.rating > 0) builder.setRating(track.rating);
        // copyFrom copies the array, so later edits to photo do not change the built message.
        if (track.photo != null) builder.setPhoto(ByteString.copyFrom(track.photo));
        if (track.latitude != null) builder.setLatitude(ValueConverter.wrapDouble(track.latitude));
        if (track.startTime != null) builder.setStartTime(ValueConverter.toTimestamp(track.startTime.getMillis()));
        if (track.endTime != null) builder.setEndTime(ValueConverter.toTimestamp(track.endTime.getMillis()));
        return builder.build();
    }

}
