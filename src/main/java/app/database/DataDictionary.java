package app.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.proto.DataDictionaryMessage;

/**
 * A named list of picklist values (the DataDictionary table). Its entries are DataDictionaryItem
 * rows with the same dictionary id.
 */
@Entity(tableName = "DataDictionary")
public class DataDictionary {
    @PrimaryKey
    @ColumnInfo(name = "DataDictionaryId")
    public int id;

    @ColumnInfo(name = "Title")
    public String title;

    @ColumnInfo(name = "Description")
    public String description;

    @ColumnInfo(name = "Creator")
    public String creator;

    public static DataDictionary fromProto(DataDictionaryMessage dataDictionaryProto) {
        DataDictionary dataDictionary = new DataDictionary();
        dataDictionary.id = dataDictionaryProto.getId();
        dataDictionary.title = dataDictionaryProto.getTitle();
        dataDictionary.description = dataDictionaryProto.getDescription();
        dataDictionary.creator = dataDictionaryProto.getCreator();
        return dataDictionary;
    }

    /** The list's title, as the naming dialog's spinner shows it. */
    @Override
    public String toString() {
        return title;
    }
}
