/*
 * Room entity for an icon keyed by a caller-supplied IconId, holding a name, a location string and
 * the image as a BLOB; fromProto builds one from an IconMessage.
 */
package app.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.proto.IconMessage;

@Entity
public class Icon {
    @PrimaryKey
    @ColumnInfo(name = "IconId")
    public int iconId;

    @ColumnInfo(name = "Name")
    public String name;

    @ColumnInfo(name = "ImageData")
    public byte[] imageData;

    @ColumnInfo(name = "Location")
    public String location;

    public static Icon fromProto(IconMessage iconProto) {
        Icon icon = new Icon();
        icon.iconId = iconProto.getIconId();
        // The protobuf bytes become a plain byte array, the type Room stores in the ImageData
        // column.
        icon.imageData = iconProto.getImageData().toByteArray();
        icon.name = iconProto.getName();
        icon.location = iconProto.getLocation();
        return icon;
    }
}
