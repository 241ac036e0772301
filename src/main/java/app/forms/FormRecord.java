package app.forms;

/**
 * One filled-in form attached to a map object, as the form lists show it. Built from the stored
 * form rows (PointForm, PictureForm, GeoLineForm, GeoPolygonForm, AssetForm) by their toModel /
 * toDescriptor methods.
 */
public class FormRecord {
    /** Server row id of the form; null or below 1 while the form was never sent. */
    public Integer rowId;
    public int mapObjectId;
    /** Local key of the form row. */
    public int localId;
    public int formInfoId;
    public String creator;
    public String fileLocation;
    public String fileName;
    public String formName;
    public String operation;
    /** True while the form has changes not yet sent to the server. */
    public boolean isDirty;
    /** True once the form is edited in this list; the stored rows start it as false. */
    public boolean isEdited;
    public Integer serverMapObjectId;
    /** True when the form also has an entry in the upload queue (it is pending sync). */
    public boolean hasQueueEntry;
    /** The form's upload queue entry, if any. */
    public app.talnobex.TalnoBexItem queueItem;
    /** -1 for a form known only from the upload queue (not yet downloaded to the device). */
    public int syncState;
    /** The project, form group, form version and form source sent when asking for edit permission. */
    public int projectId;
    public int formGroup;
    public int version;
    public String formSource;
}
