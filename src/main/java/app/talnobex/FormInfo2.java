/*
 * Holds one form-information record as public fields and turns it into a FormRecord through
 * toModel, which copies values field by field under different names, for example parentId into
 * rowId, sortOrder into mapObjectId and id into localId.
 */
package app.talnobex;

import app.forms.FormRecord;

public class FormInfo2 {
    public int id;

    public int typeId;

    public org.joda.time.DateTime createdOn;

    public org.joda.time.DateTime lastUpdate;

    public String lastUser;

    public int sortOrder;

    public String category;

    public String description;

    public String reference;

    public Integer parentId;

    public Integer groupId;

    public String code;

    public String name;

    public int level;

    public String note;

    public boolean active;

    public String title;

    /**
     * createdOn, lastUpdate, description, reference, code and level are not carried over. The
     * result always has isEdited set to false.
     */
    public FormRecord toModel() {
        FormRecord model = new FormRecord();
        model.rowId = parentId;
        model.mapObjectId = sortOrder;
        model.localId = id;
        model.formInfoId = typeId;
        model.creator = lastUser;
        model.fileLocation = title;
        model.fileName = category;
        model.formName = name;
        // The active flag becomes the record's isDirty flag, so an active source yields a record
        // marked dirty.
        model.isDirty = active;
        model.isEdited = false;
        model.operation = note;
        model.serverMapObjectId = groupId;
        return model;
    }
}
