package app.talnobex;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.forms.FormRecord;

@Entity
public class AssetForm {
    /**
     * Leave at 0 for a new row: the insert statement wraps this value in nullif(?, 0), so 0
     * becomes NULL and SQLite picks the key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "LocalId")
    public int localId;
    @ColumnInfo(name = "FormInfoId")
    public int formInfoId;
    /**
     * Nullable; null is stored as SQL NULL and read back as null, whereas 0 is a real value that
     * getDirty() selects.
     */
    @ColumnInfo(name = "RowId")
    public Integer rowId;
    @ColumnInfo(name = "MapObjectId")
    public int mapObjectId;//this is not serverMapObjectId.
    @ColumnInfo(name = "FormName")
    public String formName;
    @ColumnInfo(name = "SyncVersion")
    public String syncVersion;
    @ColumnInfo(name = "LastUser")
    public String lastUser;
    @ColumnInfo(name = "LastUpdate")
    public org.joda.time.DateTime lastUpdate;
    @ColumnInfo(name = "Creator")
    public String creator;
    @ColumnInfo(name = "CreatedOn")
    public org.joda.time.DateTime createdOn;
    @ColumnInfo(name = "Operation")
    public String operation;
    @ColumnInfo(name = "IsDirty")
    public boolean isDirty;
    /**
     * Nullable like rowId, so a row without a value stores NULL instead of 0.
     */
    @ColumnInfo(name = "ServerMapObjectId")
    public Integer serverMapObjectId;
    @ColumnInfo(name = "FileLocation")
    public String fileLocation;
    @ColumnInfo(name = "FileName")
    public String fileName;

    @ColumnInfo(name = "SyncError")
    public String syncError;

    /**
     * Copies ids, names, file fields, isDirty and operation; syncVersion, lastUser, lastUpdate,
     * createdOn and syncError are not copied, and isEdited is always false.
     */
    public FormRecord toModel() {
        FormRecord formRecord = new FormRecord();
        formRecord.rowId = rowId ;
        formRecord.mapObjectId = mapObjectId;
        formRecord.localId = localId;
        formRecord.formInfoId = formInfoId;
        formRecord.creator = creator;
        formRecord.fileLocation = fileLocation;
        formRecord.fileName = fileName;
        formRecord.formName = formName;
        formRecord.isDirty = isDirty;
        formRecord.isEdited = false;
        formRecord.operation = operation;
        formRecord.serverMapObjectId = serverMapObjectId;
        return formRecord;
    }

}
