package app.talnobex;

import app.forms.FormRecord;

/**
 * Holds one picture form, with a field named after each PictureForm column.
 */
public class PictureFormRow {
    public int localId; //LocalId

    public int formInfoId; //FormInfoId
    public Integer rowId; //Row Id
    public int mapObjectId; // map object id


    public String formName; //form name
    public String syncVersion;
    public String lastUser; //last user
    public org.joda.time.DateTime lastUpdate; // last update time
    public String creator; //creator
    public org.joda.time.DateTime createdOn; //created date
    public String operation;
    public boolean isDirty;
    public Integer serverMapObjectId;
    public String fileLocation;
    public String fileName;
    public String syncError;
    public int pictureId;
    public int pointId; //PointId, set when the row belongs to the PointForm table

    /**
     * Copies the id, file and state fields into a FormRecord. syncVersion, lastUser, lastUpdate,
     * createdOn, syncError and pictureId are not carried over.
     */
    public FormRecord toModel(){
        FormRecord formRecord = new FormRecord();

        formRecord.rowId = rowId;
        formRecord.mapObjectId = mapObjectId;
        formRecord.localId = localId;
        formRecord.formInfoId = formInfoId;
        formRecord.creator = creator;
        formRecord.fileLocation = fileLocation;
        formRecord.fileName = fileName;
        formRecord.formName = formName;
        formRecord.isDirty = isDirty;
        // A converted record always starts as not edited, whatever this row holds.
        formRecord.isEdited = false;
        formRecord.operation = operation;
        formRecord.serverMapObjectId = serverMapObjectId;
        return formRecord;
    }
}
