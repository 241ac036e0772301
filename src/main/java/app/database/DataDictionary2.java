/*
 * Room entity for a data dictionary row, with a kind, a name, a path and an optional parent id
 * that links one row to another; fromProto copies a protobuf reader's fields into a new row, id
 * included.
 */
package app.database;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.proto.DataDictionaryProtoReader;

@Entity
public class DataDictionary2 {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "Kind")
    public int kind;

    @ColumnInfo(name = "Name")
    public String name;

    @ColumnInfo(name = "Path")
    public String path;

    @ColumnInfo(name = "ParentId")
    @Nullable
    public Integer parentId;

    /**
     * The proto's id is copied rather than left at 0 for generation, so the stored key matches the
     * one the proto carries.
     */
    public static DataDictionary2 fromProto(DataDictionaryProtoReader dataDictionaryProto) {
        DataDictionary2 dataDictionary = new DataDictionary2();
        dataDictionary.kind = dataDictionaryProto.getKind();
        dataDictionary.name = dataDictionaryProto.getName();
        dataDictionary.path = dataDictionaryProto.getPath();
        dataDictionary.id = dataDictionaryProto.getId();
        dataDictionary.parentId = dataDictionaryProto.getParentId();
        return dataDictionary;
    }
}
