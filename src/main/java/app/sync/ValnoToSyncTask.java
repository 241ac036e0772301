/*
 * Uploads one locally stored job and its unsent field data to a remote JSON service as an
 * AsyncTask, with progress shown in a dialog. The background step first reads everything it will
 * send inside one database transaction, committing and closing it before any network call. It then
 * posts the project, each application, and each application's spray lines, not-sprayed lines,
 * comments and weather records in that order, stopping at the first failure. Each stage writes a
 * numeric result code and an optional message into fields, which onPostExecute maps to the dialog
 * text it shows the user. The shared fields sentCount, totalCount and applicationNumber carry the
 * counters that onProgressUpdate reads on the UI thread.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

import app.forms.sync.SyncRequest.Action;
import app.forms.sync.SyncRequest.DataType;
import app.forms.sync.SyncResult;
import app.spray.ApplicationCommentDao;
import app.spray.ApplicatorTable;
import app.spray.CommentRecord;
import app.spray.JobRecord;
import app.spray.NoSprayLineRepository;
import app.spray.ProjectApplicationStore;
import app.spray.SprayLineDatabase;
import app.spray.SprayProjectStore;
import app.spray.SprayRecord;
import app.spray.SprayRecord2;
import app.spray.SprayRecord4;
import app.spray.SprayReport;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.ixdetix.sync.SyncJsonHelper;
import app.ixdetix.sync.ValnoToSync;
import app.ixdetix.sync.ValnoToSync2;
import app.ixdetix.sync.ChemicalSyncTask;

/**
 * Runs with no input, reports an integer stage code as progress, and returns true only when every
 * stage finishes without error; the detailed outcome is left in resultCode and resultMessage for
 * onPostExecute.
 */
public class ValnoToSyncTask extends AsyncTask<Void, Integer, Boolean> {



    /**
     * Called from onPostExecute after the dialog is dismissed and before the result dialog is
     * built; stays null unless assigned elsewhere, in which case nothing is notified.
     */
    private SyncFinishedListener finishedListener;

    /**
     * Callback fired once per run when the task finishes, whether it succeeded or failed.
     */
    public interface SyncFinishedListener {
        void onSyncFinished();
    }

    /**
     * Built from the context in the constructor, shown in onPreExecute and dismissed in
     * onPostExecute, so the task must be created on the UI thread with a context that can host a
     * dialog.
     */
    private final ProgressDialog progressDialog;
    /**
     * Key passed to AesEncryptor to encrypt the stored user name before it goes into each request
     * body.
     */
    private String encryptionKey;
    /**
     * Passed on to the per-record response handlers, which receive the raw server response after
     * each post.
     */
    private ValnoToSync2 dataStore;
    private Context context;
    /**
     * Outcome of the run: 0 for success, 1 to 8 for the stage that failed, 99 for any other
     * exception and 100 for running out of memory; onPostExecute turns it into the user message.
     */
    private int resultCode = 0;
    /**
     * Position of the record now being sent within the current list, reset to 0 before each of the
     * four record lists and incremented before each post, so the first record reports 1 of
     * totalCount.
     */
    private int sentCount;
    private int totalCount;
    /**
     * Application number now being sent, written before progress code 3 so the progress text names
     * the right application.
     */
    private int applicationNumber;
    /**
     * Extra detail appended to the final message; holds the server error text or the exception
     * message from the failing step, and stays empty on success.
     */
    private String resultMessage = "";
    /**
     * Local id of the job to upload, used to load the project row and passed to onUploadFinished
     * when the task ends.
     */
    private int jobId;
    /**
     * Result code and message are reset here so a fresh task starts in the success state; the work
     * itself begins only when the task is executed.
     */
    public ValnoToSyncTask(int jobId, Context context, ValnoToSync2 dataStore, String encryptionKey)
    {
        progressDialog = new ProgressDialog(context);
        this.encryptionKey = encryptionKey;
        this.dataStore = dataStore;
        this.context = context;
        this.jobId = jobId;
        resultCode = 0;
        resultMessage = "";
    }

    /**
     * Posts a JSON body to the service endpoint named by urlAppend and returns the response body
     * as a string; any status other than 200 raises an exception, so callers only ever parse a
     * body from a successful response. locId is used only in the log line.
     */
    private String postJson(JSONStringer postJson, String urlAppend, int locId ) throws Exception
    {
        HttpPost httpPost;
        // Settings2.syncUseHttps selects the scheme; both branches build the same path, with the
        // action and data type text appended, and pass it through Settings2.serverUrl before
        // creating the request.
        if (Settings2.syncUseHttps) {
            httpPost = new HttpPost(Settings2.serverUrl("https://data.example/DataSync/ValnoToData.svc/"+urlAppend));
        }
        else {
            httpPost = new HttpPost(Settings2.serverUrl("http://data.example/DataSync/ValnoToData.svc/"+urlAppend));
        }
        // Both headers declare JSON, so the service reads the body as JSON and is asked to answer
        // in JSON.
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");



        // Encodes the serialized JSON as UTF-8 so non-ASCII characters in names or comments
        // survive the request.
        StringEntity se = new StringEntity(postJson.toString(), "UTF-8");

          httpPost.setEntity(se);

        // A new client is created for every post and shut down in the finally block below, so no
        // connection is shared between records.
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        try {
          FileLogger.writeLog("D", "ValnoTo", "Sync: " + urlAppend + " -- id:" + locId);
          HttpResponse httpResponse = mHttpClient.execute(httpPost);
          // Only exactly 200 counts as success; a 201 or 204 would also fall into the exception
          // branch.
          int responseCode = httpResponse.getStatusLine().getStatusCode();
          if( responseCode == 200)
          {
              HttpEntity entity = httpResponse.getEntity();
              InputStream instream = entity.getContent();
              try {
                  // Reads the whole response into a string; the finally closes the stream even if
                  // reading fails, before the outer finally shuts down the client.
                  return FileUtils.readStream(instream);
              } finally {
                  instream.close();
              }
          }
          else
          {
              // The exception message carries the status code, and the caller's catch block copies
              // it into resultMessage for the user.
              throw new Exception("Unknown status code: " + httpResponse.getStatusLine().getStatusCode());
          }
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs off the UI thread in three phases: check credentials, prefetch all unsent data in a
     * database transaction, then post it stage by stage. Every failure path sets resultCode and
     * returns false at once, so later stages and later applications are not attempted once one
     * record fails.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {

        // Stage 1 puts "Collecting data from database" in the dialog.
        publishProgress(1);
        // Mode 0 is MODE_PRIVATE; the stored user name and password are read from the same
        // preferences file the app writes under these keys.
        SharedPreferences prefs = context.getSharedPreferences("MapItFastMobile", 0);
        String uName = prefs.getString("clUsr", null);

        AesEncryptor encryptor = new AesEncryptor();

        try{
            // Only the user name is encrypted here; the password is sent as stored.
            uName = encryptor.encrypt(uName, encryptionKey);
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            // A failed encryption is treated like a missing user name, so the check below ends the
            // run with code 1 instead of sending an unencrypted name.
            uName = null;
        }
        String uPass = prefs.getString("clPwd", null);
        // With either credential missing, nothing is read or sent and the user sees "Bad username
        // or password".
        if(uName == null || uPass == null)
        {
            resultCode = 1;
            return false;
        }


        SQLiteOpenHelper dbHelper;
        // Takes the shared database helper built from the application context, not from the
        // activity context held by this task.
        dbHelper = app.database2.ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());


        StringBuilder sb = new StringBuilder();
        SQLiteDatabase database = null;
        try {
            // All prefetch queries share this handle and the one transaction started next, so the
            // whole read sees one consistent snapshot of the local tables.
            database = dbHelper.getReadableDatabase();
            // If any step below returns or throws before the commit, the finally block at the end
            // ends this transaction without marking it successful.
            database.beginTransaction();

            // Prepare data access objects

            SprayProjectStore projectTable = new SprayProjectStore(database);

            ProjectApplicationStore applicationTable = new ProjectApplicationStore(database);
            ApplicatorTable applicatorTable = new ApplicatorTable(database);

            SprayLineDatabase sprayLineTable = new SprayLineDatabase(database);

            // Prefetch data
            List<SprayRecord2> projectApplications;

            SprayLineWeedDao sprayLineWeedDao = new SprayLineWeedDao(database);

            NoSprayLineRepository noSprayLineRepository = new NoSprayLineRepository(database);
            SprayLineTankMixDao sprayLineTankMixDao = new SprayLineTankMixDao(database);

            ApplicationCommentDao applicationCommentDao = new ApplicationCommentDao(database);

            Be_Weather_Data_Access beWeatherDataAccess = new Be_Weather_Data_Access(database);

        // Obtain project
            JobRecord job = new JobRecord();
            // Fills job in place from the row with jobId; query messages go into sb, which is
            // shared by all the queries below.
            projectTable.loadById(jobId, job, sb);
            // A null projectId means no matching job row was found, so the run ends with code 2
            // ("Project Not Found").
            if(job.projectId == null)
            {
                resultCode = 2;
                return false;
            }


            // Every application of the project is loaded, including ones with nothing new to send;
            // those later produce no posts.
            projectApplications = applicationTable.listByProject(job.projectId);


            // For each application, collects the records still to be sent and stores them on the
            // application object, so the send phase below needs no further database access.
            for (SprayRecord2 app : projectApplications) {

                FileLogger.logInfo("Getting data for JobId " +app.projectId+" Application Number "+app.applicationNumber);


                SprayLineDatabase.FilterSpec sprayLineFilterSpec = sprayLineTable.new FilterSpec();
                // Spray lines are selected by project id, application number and a null server id,
                // so lines already accepted by the server are left out.
                sprayLineFilterSpec.conditions.add(sprayLineTable.new FilterCondition(SprayLineDatabase.SprayLineColumn.ValnoToProjectId, app.projectId, SprayLineDatabase.ComparisonOperator.EqualTo));

                sprayLineFilterSpec.conditions.add(sprayLineTable.new FilterCondition(SprayLineDatabase.SprayLineColumn.ApplicationNumber, app.applicationNumber, SprayLineDatabase.ComparisonOperator.EqualTo));

                sprayLineFilterSpec.conditions.add(sprayLineTable.new FilterCondition(SprayLineDatabase.SprayLineColumn.ServerId, null, SprayLineDatabase.ComparisonOperator.EqualTo));

                // A fresh list is assigned before filling so the send phase can rely on sprayLines
                // being non-null for every application prefetched here.
                app.sprayLines = new ArrayList<SprayReport>();
                sprayLineTable.selectLines(sprayLineTable.new SortSpec(), sprayLineFilterSpec, app.sprayLines, sb);


                // For each unsent spray line, loads its weed entries into entries and its tank mix
                // rows into items; a non-empty items list later selects the second spray line
                // endpoint.
                for (SprayReport spray : app.sprayLines) {
                    // Prefetch spray related data that will need to be sent.
                    SprayLineWeedDao.WhereClause inner_clause = sprayLineWeedDao.new WhereClause();
                    inner_clause.conditions.add(sprayLineWeedDao.new WhereCondition(SprayLineWeedDao.SprayLineWeedColumn.SprayLineId, spray.recordId, SprayLineWeedDao.ComparisonOperator.EqualTo));
                    spray.entries = new ArrayList<>();
                    sprayLineWeedDao.query(inner_clause, sprayLineWeedDao.new OrderByClause(), spray.entries, sb);

                    SprayLineTankMixDao.WhereClause sprayLineTankMixFilterSpec = sprayLineTankMixDao.new WhereClause();
                    sprayLineTankMixFilterSpec.conditions.add(sprayLineTankMixDao.new WhereCondition(SprayLineTankMixDao.SprayLineColumn.SprayLineId, spray.recordId, SprayLineTankMixDao.ComparisonOperator.EqualTo));
                    spray.items = new ArrayList<>();
                    sprayLineTankMixDao.query(sprayLineTankMixFilterSpec, sprayLineTankMixDao.new OrderByClause(), spray.items, sb);
                }

                // Grab No Spray areas that will need to be sent.

                NoSprayLineRepository.WhereClause noSprayLineRepoFilterSpec = noSprayLineRepository.new WhereClause();
                // Not-sprayed lines use the same three filters as spray lines: this project, this
                // application number and no server id yet.
                noSprayLineRepoFilterSpec.conditions.add(noSprayLineRepository.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ValnoToProjectId, app.projectId, NoSprayLineRepository.ComparisonOperator.EqualTo));

                noSprayLineRepoFilterSpec.conditions.add(noSprayLineRepository.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ApplicationNumber, app.applicationNumber, NoSprayLineRepository.ComparisonOperator.EqualTo));

                noSprayLineRepoFilterSpec.conditions.add(noSprayLineRepository.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ServerId, null, NoSprayLineRepository.ComparisonOperator.EqualTo));

                app.noSprayLines = new ArrayList<SprayRecord>();
                noSprayLineRepository.query(noSprayLineRepository.new OrderingSpec(), noSprayLineRepoFilterSpec, app.noSprayLines, sb);

               // Retrieve comments for the application that are not on the server yet.

                ApplicationCommentDao.WhereClause applicationCommentFilterSpec = applicationCommentDao.new WhereClause();
                applicationCommentFilterSpec.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.ValnoToProjectId, app.projectId, ApplicationCommentDao.CompareOp.EqualTo));

                applicationCommentFilterSpec.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.ApplicationNumber, app.applicationNumber, ApplicationCommentDao.CompareOp.EqualTo));

                // Comments are picked by their OnServer flag being 0 rather than by a server id.
                applicationCommentFilterSpec.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.OnServer, 0, ApplicationCommentDao.CompareOp.EqualTo));

                app.comments = new ArrayList<CommentRecord>();
                applicationCommentDao.query(applicationCommentDao.new OrderBy(), applicationCommentFilterSpec, app.comments, sb);

               //Retrieve the weather records

                app.weatherRecords = beWeatherDataAccess.GetWeatherByProjAndAppNum(app.projectId, app.applicationNumber);


               // Prefetch applicator details needed for transfer

                if (app.serverNumber == null ) {
                    // The applicator rows are needed only when an application without a server
                    // number has spray or not-sprayed lines, because only then will the
                    // application itself be created on the server; comments or weather alone do
                    // not trigger it.
                    boolean shouldGetApplicator = false;
                    if (app.noSprayLines.size() > 0 || app.sprayLines.size() > 0) {
                        shouldGetApplicator = true;
                    }
                    if (shouldGetApplicator) {
                        // Retrieve the applicator details, if needed

                        ApplicatorTable.WhereClause applicatorFilterSpec = applicatorTable.new WhereClause();
                        // Applicators are matched on project id and application number; the list
                        // is attached to the application for use when its JSON is built.
                        applicatorFilterSpec.conditions.add(applicatorTable.new Condition(ApplicatorTable.ApplicatorColumn.ValnoToProjectId, app.projectId, ApplicatorTable.ComparisonOperator.EqualTo));
                        applicatorFilterSpec.conditions.add(applicatorTable.new Condition(ApplicatorTable.ApplicatorColumn.ApplicationNumber, app.applicationNumber, ApplicatorTable.ComparisonOperator.EqualTo));
                        app.applicators = new ArrayList<>();

                        applicatorTable.query(applicatorTable.new OrderBy(), applicatorFilterSpec, app.applicators, sb);

                    }

                }
            }



            // Marks the read-only transaction successful and closes it before any network traffic,
            // so the database is not held open during the uploads.
            database.setTransactionSuccessful();
            // After this call inTransaction is false, so the finally block does not end the
            // transaction a second time.
            database.endTransaction();
            // Stage 2 puts "Sending Job" in the dialog.
            publishProgress(2);
            // Perform transfer
            String sResponse;

            // Transfer the project, if needed


            if (job.serverId == null)
            {
                // A job with no server id is first created on the server; a job that already has
                // one skips straight to its applications.
                try
                {
                    // Project request body, carrying the encrypted user name and the stored
                    // password.
                    JSONStringer postJson = ValnoToSync.buildProjectJson(job, uName, uPass);

                    // Endpoint path is the insert action text followed by the project data type
                    // text; the local project id goes only to the log.
                    sResponse =  postJson(postJson, Action.INSERT.formattedString+DataType.SPRAY_LOGGER_PROJECT.formattedString, job.projectId);

                    // The raw response goes to this handler before it is checked below, so the
                    // handler sees error responses as well as successful ones.
                    ValnoToSync.handleProjectInsertResult(job.projectId, sResponse, dataStore.getAppContext());

                    // Whitespace is trimmed before parsing; a body that yields no result is
                    // treated the same as a server-reported error.
                    SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                    // A reply counts as success only when it parses, carries no error and reports
                    // a true result; anything else ends the run with code 3.
                    if(result == null || result.getError() != null || !result.isResult())
                    {
                        resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                        resultCode = 3;
                        return false;
                    } else
                    {
                        // The new server id is kept only in memory for the requests that follow.
                        job.serverId = result.getNewId();
                    }

                }
                catch(Exception e)
                {
                    // Network failures, non-200 statuses and parse exceptions all end here with
                    // code 3 and the exception text as detail.
                    FileLogger.logException(e);
                    resultMessage =  "Error job insert: "+ e.getMessage();
                    resultCode = 3;
                    return false;
                }
            }


            // Guards against a success reply that carried no new id, since every later request
            // needs the server job id.
            if (job.serverId == null) {
                resultMessage =  "Server Job ID still null.";
                resultCode = 3;
                return false;
            }

           // Iterate through applications, saving data for each as needed.


            for (SprayRecord2 app : projectApplications
            ) {
                // Second pass over the same application objects filled during prefetch, now
                // posting their data.
                applicationNumber = app.applicationNumber;
                publishProgress(3);

                // Is the applicator detail for this application created yet?

                if (app.serverNumber == null
                        && ((app.noSprayLines != null && app.noSprayLines.size() > 0) || (app.sprayLines != null && app.sprayLines.size() > 0)))
                {

                    // Creates the application on the server only if it has no server number and
                    // has spray or not-sprayed lines, the same condition used to prefetch
                    // applicators.
                    try
                    {
                        JSONStringer postJson = ValnoToSync.buildApplicationJson(app, job.serverId, uName, uPass);

                        // The application number stands in for a record id in the log line.
                        sResponse =  postJson(postJson, Action.INSERT.formattedString+DataType.APPLICATION.formattedString, app.applicationNumber);

                        // As with the project, this handler receives the response before it is
                        // validated.
                        ValnoToSync.handleApplicationInsertResult(app.applicationNumber, job.projectId, sResponse, dataStore);


                        SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                        if(result == null || result.getError() != null || !result.isResult())
                        {
                            resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                            resultCode = 4;
                            return false;
                        } else
                        {
                            // The new server number makes the block below send this application's
                            // records in the same run.
                            app.serverNumber = result.getNewId();
                        }

                    }
                    catch(Exception e)
                    {
                        FileLogger.logException(e);
                        resultMessage =  "Error app insert: "+ e.getMessage();
                        resultCode = 4;
                        return false;
                    }
                }

                // An application with no server number and no lines to send is skipped entirely,
                // so its comments and weather are not sent in this run.
                if (app.serverNumber != null)
                {
                   // Spray Areas

                    sentCount = 0;
                    // For example, with three unsent spray lines the dialog shows 1 of 3, 2 of 3,
                    // 3 of 3 as each one is posted.
                    totalCount = app.sprayLines != null ? app.sprayLines.size() : 0;
                    if (totalCount > 0)
                    {
                        for (SprayReport sprayRecord : app.sprayLines
                        ) {
                            sentCount++;
                            publishProgress(4);// update message
                            try
                            {

                                // Flag 8 is Base64.URL_SAFE, so the geometry bytes are encoded
                                // with '-' and '_' instead of '+' and '/'.
                                String geometry = android.util.Base64.encodeToString( sprayRecord.geometry, 8);

                                JSONStringer valnoToJson = SyncJsonHelper.buildSprayLineJson(sprayRecord, geometry, job.serverId, app.serverNumber, uName, uPass);
                                String postUrlEnding = "";
                                // Lines with tank mix rows go to the SPRAY_LINE_V2 endpoint; lines
                                // with a null or empty items list use the SPRAY_LINE endpoint.
                                if (sprayRecord.items != null && sprayRecord.items.size() != 0) {
                                    postUrlEnding = Action.INSERT.formattedString + DataType.SPRAY_LINE_V2.formattedString;
                                } else {
                                    postUrlEnding = Action.INSERT.formattedString + DataType.SPRAY_LINE.formattedString;
                                }

                                // The local record id is passed only for the log line in postJson.
                                sResponse = postJson( valnoToJson, postUrlEnding, sprayRecord.recordId);

                                // Handles the raw spray line response with the record's id and
                                // counters before the success check below.
                                SyncJsonHelper.syncSprayLine(sprayRecord.recordId, sprayRecord.sprayCount, sprayRecord.targetId, sResponse, dataStore);

                                SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                                if(result == null || result.getError() != null || !result.isResult())
                                {
                                    resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                                    resultCode = 5;
                                    return false;
                                } else
                                {
                                    sprayRecord.windDirection = result.getNewId();
                                }

                            }
                            catch(Exception e)
                            {
                                FileLogger.logException(e);
                                resultMessage =  "Error spray insert: "+ e.getMessage();
                                resultCode = 5;
                                return false;
                            }
                        }
                    }



                    // No Spray Areas
                    sentCount = 0;
                    // Not-sprayed lines follow the same pattern as spray lines, with their own
                    // count and progress code 5.
                    totalCount = app.noSprayLines != null ? app.noSprayLines.size() : 0;
                    if (totalCount > 0)
                    {
                        for (SprayRecord noSprayArea:app.noSprayLines)
                        {
                            sentCount++;
                            publishProgress(5);// udpate message

                            try
                            {

                                // Same URL-safe Base64 encoding of the geometry as for spray
                                // lines.
                                String geometry = android.util.Base64.encodeToString( noSprayArea.geometry, 8);

                                JSONStringer valnoToJson = SyncJsonHelper.buildNoSprayLineJson(noSprayArea, geometry, job.serverId, app.serverNumber, uName, uPass);

                                // The version field is passed as the log id and again to the
                                // response handler below.
                                sResponse = postJson(valnoToJson, Action.INSERT.formattedString+DataType.NO_SPRAY_LINE.formattedString, noSprayArea.version);


                                // Handles the raw not-sprayed response before it is validated; a
                                // failure after this still ends the run with code 6.
                                SyncJsonHelper.syncNoSprayLine(noSprayArea.version, noSprayArea.flowMeterNumber, noSprayArea.sprayUnitId, sResponse, dataStore);

                                SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                                if(result == null || result.getError() != null || !result.isResult())
                                {
                                    resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                                    resultCode = 6;
                                    return false;
                                } else
                                {
                                    noSprayArea.sequence = result.getNewId();
                                }
                            }
                            catch(Exception e)
                            {
                                FileLogger.logException(e);
                                resultMessage =  "Error no spray insert: "+ e.getMessage();
                                resultCode = 6;
                                return false;
                            }
                        }
                    }

                   // Application Comments

                    sentCount = 0;
                    // Comments use progress code 6 and result code 7; only the comment text, not
                    // the whole record, is placed in the body.
                    totalCount = app.comments != null ? app.comments.size() : 0;
                    if (totalCount > 0)
                    {
                        for (CommentRecord comment
                                :app.comments) {
                            sentCount++;
                            publishProgress(6);// udpate message

                            try
                            {

                                 // Body built from the comment text, the server job id and the
                                 // application server number plus credentials.
                                 JSONStringer valnoToJson = SyncJsonHelper.buildCommentJson(comment.comment, job.serverId, app.serverNumber, uName, uPass);
                                 sResponse =  postJson(valnoToJson, Action.INSERT.formattedString+DataType.COMMENT.formattedString, comment.commentId);
                                 SyncJsonHelper.syncComment(comment.commentId, sResponse, dataStore);

                                SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                                if(result == null || result.getError() != null || !result.isResult())
                                {
                                    resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                                    resultCode = 7;
                                    return false;
                                } else
                                {
                                    // Updates only the in-memory record; what the handler above
                                    // does with the response is separate.
                                    comment.onServer = true;
                                }
                            }
                            catch(Exception e)
                            {
                                FileLogger.logException(e);
                                resultMessage =  "Error app comment: "+ e.getMessage();
                                resultCode = 7;
                                return false;
                            }
                        }
                    }

                    // Weather

                    sentCount = 0;
                    // Weather records are sent last for each application, with progress code 7 and
                    // result code 8.
                    totalCount = app.weatherRecords != null ? app.weatherRecords.size() : 0;
                    if (totalCount > 0)
                    {
                        for (SprayRecord4 weatherRecord:app.weatherRecords
                                 )
                        {

                            sentCount++;
                            publishProgress(7);// udpate message

                            try
                            {

                                // The weather body is built by ChemicalSyncTask, which also
                                // handles the response below.
                                JSONStringer valnoToJson = ChemicalSyncTask.buildWeatherJson( weatherRecord, job.serverId, app.serverNumber, uName, uPass);
                                sResponse =  postJson(valnoToJson, Action.INSERT.formattedString+DataType.WEATHER_INTERVAL.formattedString, weatherRecord.getTargetId());

                                // Receives the raw response and the record's target id before the
                                // response is checked.
                                ChemicalSyncTask.syncWeatherInterval(sResponse, dataStore, weatherRecord.getTargetId());

                                SyncResult result = ValnoToSync2.parseResponse(sResponse.trim());
                                // A successful weather reply stores nothing on the record; only
                                // failures change the outcome.
                                if(result == null || result.getError() != null || !result.isResult())
                                {
                                    resultMessage =  "Server returned error: " + (result != null ? result.getError() : "");
                                    resultCode = 8;
                                    return false;
                                }
                            }
                            catch(Exception e)
                            {
                                FileLogger.logException(e);
                                resultMessage =  "Error weather insert: "+ e.getMessage();
                                resultCode = 8;
                                return false;
                            }
                        }
                    }
                }
            }

            // If we've reached this point, we're done! Sync Finished!
            return true;

        } catch (OutOfMemoryError ex) {

            // Running out of memory while loading or sending a large job maps to code 100, "Not
            // enough RAM to load this job".
            FileLogger.logError(ex);
            resultCode = 100;
        }
        catch (Exception e)
        {
            // Any exception not caught by a stage, such as a failing prefetch query, maps to code
            // 99 with its message as detail.
            resultCode = 99;
            this.resultMessage = e.getMessage();
            FileLogger.logException(e);
        }
        finally {
            // Ends a transaction left open by an early return or exception during prefetch; after
            // the commit above inTransaction is false and this does nothing.
            if( database != null &&database.inTransaction() ) {
                database.endTransaction();
            }

        }
        // Reached only after one of the two catch blocks; every other path has already returned.
        return false;
    }

    /**
     * Runs on the UI thread with the fields set by doInBackground; success is not read, the
     * message is built from resultCode alone.
     */
    @Override
    protected void onPostExecute(final Boolean success) {

        // The dialog may already be gone if it was dismissed elsewhere, so it is dismissed only
        // while showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The listener is notified before the message is built, whether or not the run succeeded.
        if(finishedListener != null) finishedListener.onSyncFinished();

        String retval;
        // Title is "Job Sent" only for code 0; every other code, including 99 and 100, gets "Error
        // sending data".
        if(resultCode == 0)
        {
            retval = "Job Sent";
        }
        else retval = "Error sending data";


        String message;
        // Each code names the stage that failed; unlisted codes show the number itself.
        switch (resultCode)
        {
            case 0:
                message =  "All job data successfully sent.";
                break;
            case 1:
                message =  "Bad username or password" ;
                break;
            case 2:
                message =  "Project Not Found" ;
                break;
            case 3:
                message =  "Project transfer failed." ;
                break;
            case 4:
                message =  "Application transfer failed." ;
                break;
            case 5:
                message =  "Spray data transfer failed.";
                break;
            case 6:
                message =  "Not-Sprayed data transfer failed." ;
                break;
            case 7:
                message =  "Application Comment transfer failed." ;
                break;
            case 8:
                message =  "Weather Sync Failed" ;
                break;

            case 99:
                message = "General Error.";
                break;
            case 100:
                message = "Not enough RAM to load this job";
                break;

            default:
                message =  "Unknown error code " + resultCode;
                break;
        }

        // Appends the server error or exception text, so a code 3 with a server reply of
        // "Job_Deleted" reads "Project transfer failed." followed by that error.
        if(resultMessage != null && !resultMessage.equals(""))
            message = message + "\n\nError information: "+ resultMessage;

        // Both markers are searched in the full message, which includes the detail text appended
        // above.
        if (message.contains("Application_Deleted")) {

            message = message + "\n\nWe have reset the application to create a new one. Please try again.";
        }
        if (message.contains("Job_Deleted")) {

            message = message + "\n\nWe have reset the job to create a new one. Please try again.";
        }


        // The context must be a ValnotoJobDetails; the result dialog is shown only when its
        // pending job list is null or empty, so a batch of uploads shows no dialog between jobs.
        if(((ValnotoJobDetails) context).pendingJobs == null || ((ValnotoJobDetails) context).pendingJobs.size() == 0)
        {
            AppDialogs.showDialog(retval, message, context);
        }
        ((ValnotoJobDetails) context).onUploadFinished(jobId);
    }

    /**
     * Runs on the UI thread each time doInBackground publishes a stage code; the counts and
     * application number are read from the shared fields at the moment this runs.
     */
    @Override
    protected void onProgressUpdate(Integer... values){
        // Only the first value is used; codes 1 to 7 match the stages published in doInBackground.
        switch (values[0]) {
            case 1:
                progressDialog.setMessage("Collecting data from database");
                break;
            case 2:
                progressDialog.setMessage("Sending Job");
                break;
            case 3:
                progressDialog.setMessage("Sending Application" + applicationNumber);
                break;
            case 4:
                progressDialog.setMessage("Application " + applicationNumber + " Sending Spray " + sentCount + " of " + totalCount );
                break;
            case 5:
                progressDialog.setMessage("Application " + applicationNumber + " Sending Not-Sprayed " + sentCount + " of " + totalCount );
                break;
            case 6:
                progressDialog.setMessage("Application " + applicationNumber + " Sending Comments " + sentCount + " of " + totalCount );
                break;
            case 7:
                progressDialog.setMessage("Application " + applicationNumber + " Sending Weather " + sentCount + " of " + totalCount );
                break;
            case 99:
                progressDialog.setMessage("Send Complete!");
                break;
            default: progressDialog.setMessage("Unknown");
                break;
        }
    }

    /**
     * Shows the progress dialog on the UI thread before doInBackground starts.
     */
    @Override
    public void onPreExecute() {
        progressDialog.show();
    }

}
