package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

import app.database2.ValnoToDatabase;
import app.spray.ApplicatorTable;
import app.spray.ApplicationCommentDao;
import app.spray.JobRecord;
import app.spray.NoSprayLineRepository;
import app.spray.ProjectApplicationStore;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayProjectStore;
import app.spray.SprayReport;

//Delete the local copy of the job from the database
public class DeleteJobTask extends AsyncTask<Void, Integer, Boolean>
{
    private final ProgressDialog dialog;
    private Context _context;

    private int jobId;
    private Integer localJobId;
    private int applicationId;
    private String errorInfo;

    private int currentItemCount;
    private int totalItemCount;
    private int errorCode;

    /**
     * ID is the job's server id, used to find and delete the job row. The context must be a
     * ValnotoJobDetails, because onPostExecute casts it to that type.
     */
    public DeleteJobTask(int ID, Context context) {
        dialog = new ProgressDialog(context);
        _context = context;
        errorCode = 0;
        jobId = ID;
        errorInfo = "";
    }

    /**
     * A job that was never uploaded has no server id, so it is found and deleted by its local id.
     */
    public DeleteJobTask(JobRecord localJob, Context context) {
        this(0, context);
        localJobId = localJob.projectId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The numbers passed to publishProgress are keys into the switch in onProgressUpdate, not
        // a running order. They are sent as 1, 7, 4, 5, 3, 2 and then 99.
        publishProgress(Integer.valueOf(1));

        SQLiteOpenHelper sqlHelper = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
        SQLiteDatabase db = null;
        StringBuilder error = new StringBuilder();
        boolean localDb = false;
        //Cleared when a transaction is already running, so the caller keeps control of it.
        boolean DB_TRANSACTION = true;
        boolean deleteCompleted = false;

        try {
            db = sqlHelper.getReadableDatabase();

            if (db == null || !db.isOpen()) {
                localDb = true;
                db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            // A transaction the caller already opened is left alone: nothing here begins, commits
            // or ends it, so the caller decides what the deletes become.
            if (db.inTransaction()) {
                DB_TRANSACTION = false;
            } else {
                db.beginTransaction();
            }

            //-------------
            //Delete everything stored for the job...

            JobRecord jobRecord = null;
            SprayProjectStore valnotoStore = null;
            ProjectApplicationStore applicationStore = null;
            ApplicatorTable applicatorTable = null;

            SprayLineWeedDao sprayLineWeedDao = null;
            SprayLineTankMixDao sprayLineTankMixDao = null;
            ApplicationCommentDao applicationCommentDao = null;
            NoSprayLineRepository noIxdeTixLocationsDataAccess = null;
            SprayLineDatabase sprayLineDatabase = null;
            Be_Weather_Data_Access weatherDataAccess = null;

            //Make sure all of the strings we need to clear out are initialized.
            StringBuilder appDelete = new StringBuilder();

            valnotoStore = new SprayProjectStore(db);
            applicationStore = new ProjectApplicationStore(db);
            applicatorTable = new ApplicatorTable(db);

            sprayLineDatabase = new SprayLineDatabase(db);
            sprayLineWeedDao = new SprayLineWeedDao(db);
            noIxdeTixLocationsDataAccess  = new NoSprayLineRepository(db);
            sprayLineTankMixDao = new SprayLineTankMixDao(db);
            applicationCommentDao = new ApplicationCommentDao(db);
            weatherDataAccess = new Be_Weather_Data_Access(db);

            jobRecord = new JobRecord();
            if (localJobId != null) {
                valnotoStore.loadById(localJobId, jobRecord, appDelete);
            } else {
                valnotoStore.loadByServerId(jobId, jobRecord, appDelete);
            }
            // The local row id keys the child tables and the weather rows, while the server id in
            // jobId keys the job row. The two ids must not be swapped.
            int jobRecordId = jobRecord.projectId;

            //Get the list of spray lines of this job.
            SprayLineDatabase.FilterSpec filterSpec = sprayLineDatabase.new FilterSpec();
            filterSpec.conditions.add(sprayLineDatabase.new FilterCondition(SprayLineDatabase.SprayLineColumn.ValnoToProjectId, jobRecordId, SprayLineDatabase.ComparisonOperator.EqualTo));
            List<SprayReport> sprayLines = new ArrayList<SprayReport>();

            // The spray line ids are read before any delete. Weed and tank mix rows are found only
            // through these ids, and the lines themselves are removed later.
            sprayLineDatabase.selectLines(sprayLineDatabase.new SortSpec(), filterSpec, sprayLines, error);

            //Now loop through each spray line in this job and delete tank mix and weeds
            //data from the local SQLite database.
            //---------------------------------------
            // Weeds and Tank Mix data
            //---------------------------------------
            publishProgress(7);

            // If the job has no spray lines, this loop does nothing and deletion goes on with the
            // tables keyed by project.
            for(SprayReport sprayReport : sprayLines)
            {
                //SprayLineWeed
                sprayLineWeedDao.deleteBySprayLineId(sprayReport.recordId, appDelete);

                //TankMix
                sprayLineTankMixDao.deleteBySprayLineId(sprayReport.recordId, appDelete);
            }

            //Delete that Weather too ---------------------------------------
            weatherDataAccess.DeleteAllFromJob(jobRecord.projectId, appDelete);

            //Clear comments
            applicationCommentDao.clearProject(jobRecord.projectId);

            //Delete applicators
            applicatorTable.deleteByProjectId(jobRecord.projectId);

            //Delete the spray/not sprayed data ---------------------------------------
            publishProgress(4);

            //Spray
            sprayLineDatabase.clearProject(jobRecord.projectId);

            //Not-Sprayed
            publishProgress(5);
            // Rows keyed by the project id are cleared here, before the application rows and the
            // job row they belong to.
            noIxdeTixLocationsDataAccess.deleteByProjectId(jobRecord.projectId);

            //---------------------------------------
            // Deleted the application information
            //---------------------------------------
            publishProgress(3);
            applicationStore.deleteByProject(jobRecord.projectId);

            //---------------------------------------
            // Deleted the job information
            //---------------------------------------
            publishProgress(2);

            // The job row goes last, after every table keyed by its ids, so no child rows are left
            // without a parent.
            if (localJobId != null) {
                db.delete("ValnoToProject", "ValnoToProjectId=?", new String[] {String.valueOf(localJobId)});
            } else {
                valnotoStore.deleteByServerId(jobId, appDelete);
            }
            deleteCompleted = true;
        } catch (Exception e) {
            errorCode = 99;
            FileLogger.logThrowable(e);
        } finally {
            // This runs only when this task began the transaction itself.
            if (DB_TRANSACTION)	{
                if(db != null && deleteCompleted) {
                    db.setTransactionSuccessful();
                }
            }

            if (db != null)
            {
                // Ending here commits this task's own transaction when every delete ran, and
                // rolls it back otherwise. A transaction opened by the caller stays open.
                if (DB_TRANSACTION)
                    if (db.inTransaction())
                        db.endTransaction();

                // Only a connection opened by this task is closed. The helper's shared database
                // stays open.
                if (localDb)
                    if (db.isOpen()) {
                        db.close();
                    }
            }
        }

        // 99 selects the completion message in onProgressUpdate.
        publishProgress(99);
        // The result is true even when the try block threw. Failures are recorded through
        // FileLogger and errorCode.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        ((ValnotoJobDetails)_context).onDeleteFinished();

        String errorMessage = "";
        String errorDialogTitle = "Job Sent";

        // Any nonzero code changes the title. The code also picks the message in the switch below.
        if (errorCode != 0)
            errorDialogTitle = "Error sending data";

        switch (errorCode)
        {
            case 99:
                errorMessage = "General Error.";
                break;
            case 0:
                errorMessage = "All job data successfully deleted.";
                break;
            case 1:
                errorMessage = "Bad username or password";
                break;
            case 2:
                errorMessage = "Project Not Found";
                break;
            case 3:
                errorMessage = "Project transfer failed.";
                break;
            case 4:
                errorMessage = "Application transfer failed.";
                break;
            case 5:
                errorMessage = "Spray data transfer failed.";
                break;
            case 6:
                errorMessage = "Not-Sprayed data transfer failed.";
                break;
            case 7:
                errorMessage = "Application Comment transfer failed.";
                break;
            case 8:
                errorMessage = "Weather Sync Failed";
                break;
            case 100:
                errorMessage = "Not enough RAM to load this job";
                break;
            default:
                errorMessage = "Unknown error code " + errorCode;
        }

        // The extra detail is added before the marker checks below, so markers found in errorInfo
        // also add their guidance.
        if (errorInfo != null && !errorInfo.equals("")) {
            errorMessage = errorMessage + "\n\nError information: " + errorInfo;
        }

        // The marker text is matched anywhere in the message, whether it comes from the code text
        // or from errorInfo.
        if (errorMessage.contains("Application_Deleted")) {
            errorMessage = errorMessage + "\n\nWe have reset the application to create a new one. Please try again.";

        }

        if (errorMessage.contains("Job_Deleted")) {
            errorMessage = errorMessage + "\n\nWe have reset the job to create a new one. Please try again.";
        }

        AppDialogs.showDialog(errorDialogTitle, errorMessage, _context );
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Only the first value passed to publishProgress is read.
        switch(values[0])
        {
            case 99:
                dialog.setMessage("Send Complete!");
                break;
            case 1:
                dialog.setMessage("Collecting data from database");
                break;
            case 2:
                dialog.setMessage("Deleting Job");
                break;
            case 3:
                dialog.setMessage("Deleting Application" + applicationId);
                break;
            case 4:
                dialog.setMessage("Application " + applicationId + " Deleting Spray " + currentItemCount + " of " + totalItemCount);
                break;
            case 5:
                dialog.setMessage("Application " + applicationId + " Deleting Not-Sprayed " + currentItemCount + " of " + totalItemCount);
                break;
            case 6:
                dialog.setMessage("Application " + applicationId + " Deleting Comments " + currentItemCount + " of " + totalItemCount);
                break;
            case 7:
                dialog.setMessage("Application " + applicationId + " Deleting Weather " + currentItemCount + " of " + totalItemCount);
                break;
            default:
                dialog.setMessage("Unknown");
                break;
        }
    }

    @Override
    public void onPreExecute() {
        // The dialog was built in the constructor with the same context, so it appears before
        // doInBackground starts.
        dialog.show();
    }
}
