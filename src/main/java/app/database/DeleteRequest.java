package app.database;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import app.proto.DeleteRequestProto;

@Entity
public class DeleteRequest {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    public int id;

    @ColumnInfo(name = "ServerId")
    public int serverId;

    @ColumnInfo(name = "ObjectType")
    public int objectType;

    @ColumnInfo(name = "Error")
    @Nullable
    public String error;

    /**
     * Keeps input order; an empty list gives an empty list.
     */
    public static List<DeleteRequestProto> toProtos(List<DeleteRequest> dbReqs) {
        List<DeleteRequestProto> result = new ArrayList<>();
        for (DeleteRequest req : dbReqs) {
            result.add(toProto(req));
        }
        return result;
    }

    /**
     * Only serverId and objectType go into the message; the local id and the error stay in the
     * database row.
     */
    public static DeleteRequestProto toProto(DeleteRequest dbReq) {
        return DeleteRequestProto.newBuilder()
                .setServerId(dbReq.serverId)
                .setObjectType(dbReq.objectType)
                .build();
    }
}
