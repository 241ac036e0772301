package app.talnobex;

import app.telvonex.FormRecord;

public class FormInfo2 {
    public int id;

    public int typeId;

    public org.joda.time.b_2 createdOn;

    public org.joda.time.b_2 lastUpdate;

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
     * result always has modified set to false.
     */
    public FormRecord toModel() {
        FormRecord model = new FormRecord();
        model.parentId = parentId;
        model.sortOrder = sortOrder;
        model.id = id;
        model.typeId = typeId;
        model.lastUser = lastUser;
        model.title = title;
        model.category = category;
        model.name = name;
        model.active = active;
        model.modified = false;
        model.note = note;
        model.groupId = groupId;
        return model;
    }
}
