package app.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.proto.DictionaryEntryMessage;

/**
 * One value of a data dictionary (the DataDictionaryItem table), with the drawing style it gives
 * to the map objects named after it. timesUsed counts how often it was picked on this device.
 */
@Entity(tableName = "DataDictionaryItem")
public class DataDictionaryItem {
    @PrimaryKey
    @ColumnInfo(name = "DataDictionaryItemId")
    public int itemId;

    @ColumnInfo(name = "DataDictionaryId")
    public int dictionaryId;

    @ColumnInfo(name = "Title")
    public String title;

    @ColumnInfo(name = "Description")
    public String description;

    @ColumnInfo(name = "IsPoint")
    public Boolean isPoint;

    @ColumnInfo(name = "IsLine")
    public Boolean isLine;

    @ColumnInfo(name = "IsPolygon")
    public Boolean isPolygon;

    @ColumnInfo(name = "IsPicture")
    public Boolean isPicture;

    @ColumnInfo(name = "IconId")
    public Integer iconId;

    @ColumnInfo(name = "Color")
    public String color;

    @ColumnInfo(name = "FillColor")
    public String fillColor;

    @ColumnInfo(name = "Width")
    public Double width;

    @ColumnInfo(name = "Style")
    public String style;

    @ColumnInfo(name = "TimesUsed")
    public Integer timesUsed;

    /** Set by the naming dialog for the rows it lists; not stored. */
    @Ignore
    public boolean complexNamingEnabled;

    /**
     * Copies the server's fields. timesUsed is local and stays null.
     */
    public static DataDictionaryItem fromProto(DictionaryEntryMessage entryProto) {
        DataDictionaryItem item = new DataDictionaryItem();
        item.itemId = entryProto.getId();
        item.dictionaryId = entryProto.getDataDictionaryId();
        item.title = entryProto.getTitle();
        item.description = entryProto.getDescription();
        item.isPoint = entryProto.getIsPoint();
        item.isLine = entryProto.getIsLine();
        item.isPolygon = entryProto.getIsPolygon();
        item.isPicture = entryProto.getIsPicture();
        item.iconId = entryProto.getIconId();
        item.color = entryProto.getColor();
        item.fillColor = entryProto.getFillColor();
        item.width = entryProto.getWidth();
        item.style = entryProto.getStyle();
        return item;
    }
}
