/*
 * loadJobs refills the list of stored jobs from the database and mirrors it into the list view, so
 * a clicked position indexes the job. Uploads run as ValnoToSyncTask and call onUploadFinished
 * when done. While pendingJobs is not null, that callback removes the finished id and starts the
 * next one, so queued uploads run one at a time. Deletes run as DeleteJobTask and call
 * onDeleteFinished, which reloads the list.
 */
package com.dorlero.MapItFast.ValnoTo;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.ixdetix.sync.ValnoToSync2;
import app.spray.JobRecord;
import app.spray.SprayProjectStore;
import app.sync.DeleteJobTask;
import app.sync.ValnoToSyncTask;

/**
 * Lists the stored ValnoTo jobs. A job can be uploaded or deleted from the device; "Upload all"
 * queues every job in pendingJobs and uploads them one after the other.
 */
public class ValnotoJobDetails extends AppCompatActivity {

    /**
     * Ids of jobs still to upload, in order; null when no batch is running, which also stops
     * onUploadFinished from continuing a queue.
     */
    public LinkedList<Integer> pendingJobs;
    private final List<JobRecord> jobs = new ArrayList<>();
    /**
     * Holds one label per entry of jobs, at the same index.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spray_logger_jobs);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.sl_jobs_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showJobActions(jobs.get(position));
            }
        });

        ((Button) findViewById(R.id.sl_jobs_upload_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new queue replaces any earlier one, with ids in list order.
                pendingJobs = new LinkedList<>();
                for (JobRecord job : jobs) {
                    pendingJobs.add(job.projectId);
                }
                uploadNext();
            }
        });
        ((Button) findViewById(R.id.sl_jobs_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadJobs();
    }

    private void loadJobs() {
        jobs.clear();
        BaseDatabase helper = ValnoToDatabase.getInstance(this);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            jobs.addAll(new SprayProjectStore(db).getAll());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
                helper.isPendingWrite();
            }
        }
        adapter.clear();
        for (JobRecord job : jobs) {
            // The label is the job name, followed by the customer in parentheses when one is set.
            adapter.add(job.getName() + (job.getCustomer() != null ? " (" + job.getCustomer() + ")" : ""));
        }
        adapter.notifyDataSetChanged();
    }

    private void showJobActions(final JobRecord job) {
        new AlertDialog.Builder(this)
                .setTitle(job.getName())
                .setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the queue makes this a single upload, so its finish starts
                        // nothing else.
                        pendingJobs = null;
                        upload(job.projectId);
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A job known to the server is deleted by its server id, and a job that
                        // exists only locally is deleted by its record.
                        if (job.serverId != null) {
                            new DeleteJobTask(job.serverId, ValnotoJobDetails.this).execute();
                        } else {
                            new DeleteJobTask(job, ValnotoJobDetails.this).execute();
                        }
                    }
                })
                .setNeutralButton("Cancel", null)
                .show();
    }

    private void upload(int jobId) {
        ValnoToSync2 pushClient = ((MapItFastMobile) MapItFastMobile.getAppContext()).syncEngine.pushClient;
        new ValnoToSyncTask(jobId, this, pushClient, ValnoToSync2.getSessionToken()).execute();
    }

    private void uploadNext() {
        if (pendingJobs != null && pendingJobs.size() > 0) {
            // peek leaves the id at the head of the queue; it is removed only when
            // onUploadFinished reports that job.
            upload(pendingJobs.peek());
        }
    }

    /**
     * Called by DeleteJobTask once the job's rows are gone.
     */
    public void onDeleteFinished() {
        loadJobs();
    }

    /**
     * Called by ValnoToSyncTask after each upload; starts the next queued job, if any.
     */
    public void onUploadFinished(int jobId) {
        if (pendingJobs != null) {
            // Integer.valueOf makes this remove the id by value; remove with an int would remove
            // by index instead.
            pendingJobs.remove(Integer.valueOf(jobId));
            uploadNext();
        }
        // Reloads so the list shows the jobs as they stand after the upload.
        loadJobs();
    }
}
