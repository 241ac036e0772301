/*
 * Holds one stored form row as public fields and converts it into an app.forms.FormRecord list
 * entry through toFormItem, which renames almost every value on the way.
 */
package app.talnobex;

public class FormRecord {
    public int formInfoId;

    public int modelId;

    public Integer uiId;

    public int modelVersion;

    public String formName;

    public String formCode;

    public String formTag;

    public org.joda.time.DateTime downloadDate;

    public String localLocation;

    public org.joda.time.DateTime modifiedDate;

    public String metaData;

    public boolean isEncrypted;

    public Integer mapItFastFlags;

    public String summaryText;

    public String detailText;

    public String noteText;

    public int sharedWithUserId;

    /**
     * Copies only the fields a form list entry needs. formCode, formTag, both dates, noteText and
     * sharedWithUserId are dropped, and isEdited always starts false.
     */
    public app.forms.FormRecord toFormItem() {
        app.forms.FormRecord item = new app.forms.FormRecord();
        // uiId may be null, so the entry's rowId is null in that case rather than 0.
        item.rowId = this.uiId;
        item.mapObjectId = this.modelVersion;
        // The two ids cross over: this record's formInfoId becomes the entry's localId, while
        // modelId becomes the entry's formInfoId.
        item.localId = this.formInfoId;
        item.formInfoId = this.modelId;
        item.creator = this.localLocation;
        item.fileLocation = this.summaryText;
        item.fileName = this.detailText;
        item.formName = this.formName;
        item.isDirty = this.isEncrypted;
        item.isEdited = false;
        item.operation = this.metaData;
        item.serverMapObjectId = this.mapItFastFlags;
        return item;
    }
}
