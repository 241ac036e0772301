package app.spray;

/**
 * One row of table ValnoToForm: a filled form file attached to a job's application.
 */
public class FormRecord {
    public int rowId;
    public Integer formInfoId;
    public Integer applicationNumber;
    public Integer projectId;
    public String formName;
    public String fileLocation;
    public String fileName;
    public String jobDetails;
}
