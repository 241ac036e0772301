/*
 * Collects every stored ValnoTo form record and all job records from the ValnoToDatabase, then
 * reads form definitions from the MapItFastDatabase to give each record a readable label. The
 * labeled records are shown in a list dialog through FormListAdapter, and its add button hands the
 * caller's job and application ids to AppDialogs.showAvailableForms. When no form definitions can
 * be read, a message dialog is shown instead. Null ids become -1, which the add button treats as
 * no running job.
 */
package app.ixdetix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.database2.ValnoToDatabase;
import app.talnobex.FormInfo;
import app.spray.FormDatabase;
import app.spray.FormRecord;
import app.spray.JobRecord;
import app.spray.SprayProjectStore;
import app.valnoto.FormListAdapter;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    Lists the ValnoTo forms and lets the user add one for the running job.
 */

public class SprayFormsDialog
{
    /**
     * All reads run synchronously on the calling thread during construction; a failure in either
     * database is logged, and the dialog is built from whatever was gathered.
     */
    public SprayFormsDialog(final MapItFastMobile mapItFastCoreActivity,
                            Integer jobId,
                            Integer applicationId)
    {
        if (null == jobId) {
            jobId = -1;
        }

        if(null == applicationId)
        {
            applicationId = -1;
        }

        // Final copies let the anonymous add-button listener capture the ids after the null checks
        // have reassigned the parameters.
        final Integer applicationIdValue = applicationId;
        final Integer jobIdValue = jobId;

        final List<FormRecord> forms = new ArrayList<FormRecord>(); //ValnoTo forms

        ValnoToDatabase loggerDatabase = ValnoToDatabase.getInstance(mapItFastCoreActivity);
        SQLiteDatabase db = null;

        StringBuilder sb = new StringBuilder();
        // Keyed by projectId so each form's job is found in one lookup; a later job with the same
        // projectId replaces an earlier one.
        Map<Integer, JobRecord> jobs = new HashMap<>();
        try //Get ValnoTo forms
        {
            db = loggerDatabase.getWritableDatabase();
            db.beginTransaction();

            FormDatabase formDao = new FormDatabase(db);
            FormDatabase.OrderBy p = formDao.new OrderBy();
            FormDatabase.WhereClause w = formDao.new WhereClause();
            // The empty where clause lists every ValnoTo form, not only those of the current
            // job.
            formDao.query(p, w, forms, sb);

            // Also grab the related jobs

            SprayProjectStore jobDao = new SprayProjectStore(db);
            List<JobRecord> allJobs = new ArrayList<JobRecord>();
            // An empty condition list loads every job, so the lookup below covers any form's
            // projectId.
            jobDao.query(jobDao.new OrderClause(), jobDao.new ConditionList(), allJobs, sb);

            for (JobRecord j : allJobs)
            {
                jobs.put(j.projectId, j);
            }

            // Skipped if either query throws, and the transaction is then rolled back; if the job
            // query fails, jobs stays empty and every label shows DELETED JOB.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
        }
        finally
        {

            if(null != db)
            {
                db.endTransaction();
                loggerDatabase.isPendingWrite();
            }

        }

        // Form definitions keyed by form id
        Map<Integer, FormInfo> formInfos = new HashMap<Integer, FormInfo>();

        // Form definitions come from the separate MapItFastDatabase, read after the ValnoTo
        // transaction has ended.
        MapItFastDatabase mapItDb = MapItFastDatabase.getDatabaseWithFallback(mapItFastCoreActivity);
        try
        {
            List<FormInfo> headers = mapItDb.getFormXmlDao().getAll();

            for (FormInfo fi : headers)
            {
                // Definitions with a non-null parentId below 16 are left out, so forms that use
                // them get labeled UNKNOWN FORM.
                if (fi.parentId != null && fi.parentId.intValue() < 16)
                {
                    continue;
                }
                // A repeated formInfoId keeps the last definition read.
                formInfos.put(fi.formInfoId, fi);
            }
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
        }

        // With no definitions, only the message is shown, even if ValnoTo forms exist.
        if (formInfos.size() == 0)
        {
            AppDialogs.showResourceDialog(
                    R.string.sl_no_forms_title,
                    R.string.sl_no_forms_msg,
                    mapItFastCoreActivity);
            return;
        }

        for (FormRecord fr : forms)
        {
            // Example: a record whose formInfoId is not in formInfos, with projectId 3 for a job
            // named North and applicationNumber 2, gets UNKNOWN FORM, Job: North, App#2.
            StringBuilder display = new StringBuilder();
            if (formInfos.containsKey(fr.formInfoId))
            {
                display.append(formInfos.get(fr.formInfoId).formName);
            }
            else
            {
                display.append("UNKNOWN FORM");
            }
            display.append(", Job: ");
            if (jobs.containsKey(fr.projectId))
            {
                display.append(jobs.get(fr.projectId).getName());
            }
            else
            {
                display.append("DELETED JOB");
            }
            display.append(", App#").append(fr.applicationNumber);

            // The label is stored on the record itself, so the same list objects go straight to
            // the adapter.
            fr.jobDetails = display.toString();
        }

        final FormListAdapter formListAdapter =
                new FormListAdapter(
                        mapItFastCoreActivity,
                        R.layout.list_view_item_spray_logger_form,
                        forms);

        new AlertDialog.Builder(mapItFastCoreActivity)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Add ValnoTo Form", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either id being -1, which covers a null passed to the constructor,
                        // blocks adding; the list dialog is dismissed in both branches.
                        if(jobIdValue == -1 || applicationIdValue == -1)
                        {
                            Toast.makeText(mapItFastCoreActivity, "You must start a ValnoTo job to add a form.", Toast.LENGTH_LONG).show();
                        }
                        else {
                            AppDialogs.showAvailableForms(mapItFastCoreActivity,
                                    FormTable.ValnoToForm,
                                    jobIdValue,
                                    mapItFastCoreActivity.mapHolder.layerOverlay,
                                    null,
                                    applicationIdValue);
                        }
                        dialog.dismiss();
                    }
                })
                .setAdapter(formListAdapter, new DialogInterface.OnClickListener()
                {
                    // Tapping a listed form does nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setTitle("ValnoTo Forms").create().show();

    }

}
