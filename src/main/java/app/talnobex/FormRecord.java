package app.talnobex;

public class FormRecord {
    public int formInfoId;

    public int modelId;

    /**
     * This field is boxed, so it may be null, and toFormItem passes a null through unchanged.
     */
    public Integer uiId;

    public int modelVersion;

    public String formName;

    public String formCode;

    public String formTag;

    public org.joda.time.b_2 downloadDate;

    public String localLocation;

    public org.joda.time.b_2 modifiedDate;

    public String metaData;

    public boolean isEncrypted;

    public Integer mapItFastFlags;

    public String summaryText;

    public String detailText;

    public String noteText;

    public int sharedWithUserId;

    /**
     * Copies only the fields a FormItem needs. formCode, formTag, both dates, noteText and
     * sharedWithUserId are dropped, and selected always starts false.
     */
    public m1.FormItem toFormItem() {
        m1.FormItem item = new m1.FormItem();
        item.uiId = this.uiId;
        item.modelVersion = this.modelVersion;
        item.formInfoId = this.formInfoId;
        item.modelId = this.modelId;
        item.localLocation = this.localLocation;
        item.summaryText = this.summaryText;
        item.detailText = this.detailText;
        item.formName = this.formName;
        item.isEncrypted = this.isEncrypted;
        item.selected = false;
        item.metaData = this.metaData;
        item.mapItFastFlags = this.mapItFastFlags;
        return item;
    }
}
