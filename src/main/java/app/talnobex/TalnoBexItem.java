/*
 * Holds one queued form action, the row type stored by TalnoBexDaoImpl, and converts it from and
 * to the FormAction protobuf message. fromProto fills a new item for inserting. toProto builds the
 * outgoing message together with a list of events, and toString gives a short log line of the
 * identifying ids.
 */
package app.talnobex;

import app.proto.Event;
import app.proto.FormAction;
import com.dorlero.MapItFast.Tools.ValueConverter;
import java.util.List;

public class TalnoBexItem {

    public long queueId;

    public int formInfoId;

    public int formRowId;

    public int mapObjectId;

    public String formName;

    public String syncVersion;

    public String lastUser;

    public org.joda.time.DateTime lastUpdate;

    public String creator;

    public org.joda.time.DateTime createdOn;

    public String operation;

    public int type;

    public String syncError;

    public static TalnoBexItem fromProto(FormAction action) {
        // queueId stays 0 and syncError stays null, so on insert SQLite assigns the id and the new
        // item becomes part of the pending batch.
        TalnoBexItem item = new TalnoBexItem();
        item.formInfoId = action.getFormInfoId();
        item.formRowId = action.getFormRowId();
        item.mapObjectId = action.getMapObjectId();
        item.formName = action.getFormName();
        // Optional fields are copied only when the message has them; an absent one stays null
        // instead of taking the protobuf default.
        if (action.hasSyncVersion()) {
            item.syncVersion = action.getSyncVersion();
        }
        if (action.hasLastUser()) {
            item.lastUser = ValueConverter.toNullableString(action.getLastUser());
        }
        if (action.hasCreator()) {
            item.creator = ValueConverter.toNullableString(action.getCreator());
        }
        if (action.hasCreatedOn()) {
            item.createdOn = ValueConverter.toDate(action.getCreatedOn());
        }
        if (action.hasLastUpdate()) {
            item.lastUpdate = ValueConverter.toDate(action.getLastUpdate());
        }
        if (action.hasOperation()) {
            item.operation = action.getOperation();
        }
        item.type = action.getType();
        return item;
    }

    /**
     * queueId, lastUser, lastUpdate, creator, createdOn and syncError are not sent. operation and
     * syncVersion are set only when they are non-null. A null events list adds no events.
     */
    public FormAction toProto(List<Event> events) {
        FormAction.Builder builder = FormAction.newBuilder();
        builder.setFormInfoId(formInfoId)
                .setFormRowId(formRowId)
                .setMapObjectId(mapObjectId)
                .setFormName(formName)
                .setType(type);
        if (operation != null) {
            builder.setOperation(operation);
        }
        if (syncVersion != null) {
            builder.setSyncVersion(syncVersion);
        }
        if (events != null) {
            builder.addAllEvents(events);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // Only the ids and type are printed; names, users and errors are left out.
        return "MobileTalnoBex, FormInfoId: " + formInfoId + " FormRowId: " + formRowId
                + " MapObjectId: " + mapObjectId + " Type: " + type;
    }
}
