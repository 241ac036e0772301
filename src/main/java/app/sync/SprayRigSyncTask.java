/*
 * Downloads the spray rig list from the sync service and replaces the local copy inside one
 * database transaction. doInBackground reads the stored credentials, posts them as JSON, strips
 * the surrounding quotes from the reply, deletes every rig the query returns, then inserts or
 * updates one row per parsed record. Progress messages go to a dialog that is shown in
 * onPreExecute and dismissed in onPostExecute. When chaining is on, onPostExecute then starts
 * RigBoomSyncTask with the same context and key. The Boolean result is set true only right after
 * the transaction is marked successful.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.GeoUtils;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.ApplicationSummary;
import app.spray.SprayRigDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONStringer;

public class SprayRigSyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Built from the constructor's context; it is shown before the background work and dismissed
     * after it.
     */
    private final ProgressDialog progressDialog;

    /**
     * Used to encrypt the username, and handed unchanged to the next task in the chain.
     */
    private String key = null;

    /**
     * When true, onPostExecute starts the rig boom sync after this task ends, whatever the result.
     */
    private boolean chain;
    private Context context = null;

    public SprayRigSyncTask(Context context, boolean chain, String key) {
        progressDialog = new ProgressDialog(context);
        this.key = key;
        this.chain = chain;
        this.context = context;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Step 1 shows the connecting message; step 2 is published once the server responds.
        publishProgress(1);
        boolean retVal = false;

        SharedPreferences settings = context.getSharedPreferences("MapItFastMobile", 0); //load preferences
        SQLiteDatabase db = null;
        String usr = settings.getString("clUsr", null);
        // Any exception from encryption sets usr to null. The request is then skipped and the
        // result stays false.
        AesEncryptor encryptor = new AesEncryptor();

        try {
            usr = encryptor.encrypt(usr, key);
        } catch (Exception e) {
            FileLogger.logException(e);
            usr = null;
        }
        
        String pwd = settings.getString("clPwd", null);
        
        // Both credentials must be present; otherwise nothing is sent, nothing local changes, and
        // false is returned.
        if (usr != null && pwd != null) {
            JSONStringer jsonOut = new JSONStringer();

            try {
                // A JSONException is only logged, and the request is still sent.
                jsonOut.object().key("usr").value(usr).key("pwd").value(pwd).endObject();
            } catch (JSONException e) {
                FileLogger.logException(e);
            }

            // Kept in a local variable so that the finally block can shut its connection manager
            // down on every path.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httppost;
                // Set up for HTTP comms
                if(Settings2.syncUseHttps){
                    // The flag only chooses between the two scheme variants of the same GetRigs
                    // path before serverUrl is applied.
                    httppost = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetRigs"));
                }else{
                    httppost = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetRigs"));
                }

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                StringEntity se = new StringEntity(jsonOut.toString(), HTTP.UTF_8);

                httppost.setEntity(se);

                HttpResponse response = (HttpResponse) httpClient.execute(httppost);

                publishProgress(2);

                // Any status other than 200 skips parsing, so the local rigs stay untouched and
                // false is returned.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    //get the response as a string
                    InputStream content = response.getEntity().getContent();
                    
                    String jsonResults;
                    // The finally block closes the stream even if reading it throws.
                    try {
                        jsonResults = FileUtils.readStream(content);
                    } finally {
                        content.close();
                    }

                    // The reply arrives as one quoted string. The end quote and the start quote
                    // are removed separately, so a reply quoted on only one side is also handled.
                    // For example, "\"1|a\"" becomes "1|a".
                    if (jsonResults.endsWith("\"")) {
                        jsonResults = jsonResults.substring(0, jsonResults.length()-1);
                    }
                    if (jsonResults.startsWith("\"")) {
                        jsonResults = jsonResults.substring(1);
                    }

                    BaseDatabase myDatabase = ValnoToDatabase.getInstance(context);

                    StringBuilder errorMessage = new StringBuilder();

                    // All deletes and writes share one transaction. If anything throws,
                    // endTransaction runs without setTransactionSuccessful, the changes roll back,
                    // and the previous rigs remain.
                    try {
                        db = myDatabase.getWritableDatabase();
                        db.beginTransaction();

                        SprayRigDatabase sprayRigDb = new SprayRigDatabase(db);
                        List<ApplicationSummary> items = new ArrayList<ApplicationSummary>();
                        // Every rig the query returns is deleted before the server list is written
                        // back.
                        sprayRigDb.query(sprayRigDb.new OrderBy(), sprayRigDb.new WhereClause(), items, errorMessage);
                        for (ApplicationSummary item : items) {
                            sprayRigDb.delete(item, errorMessage);
                        }

                        // Records are separated by '~' and fields by '|'. A record with other than
                        // seven fields is skipped without logging. For example, "12|Rig
                        // A|30|15|t|p|0.5" gives id 12, name "Rig A", spray width 30, gpa 15 and
                        // accuracy 0.5.
                        String[] splitResults = jsonResults.split("~");

                        for (String result : splitResults) {
                            String[] results = result.split("\\|");
                            if (results.length == 7) {
                                int id = GeoUtils.parseIntOrZero(results[0].trim());

                                // An id of zero is treated as unparseable: the record is logged
                                // and skipped.
                                if (id == 0) {
                                    FileLogger.logException(new Exception("Unable to parse string: " + result));
                                } else {
                                    ApplicationSummary application =  new ApplicationSummary();
                                    // The branch below tells insert from update by whether
                                    // projectId is still null after this load.
                                    sprayRigDb.loadById(id, application, errorMessage);
                                    // Turns the reply's escaped "\/" back into "/".
                                    application.name = results[1].replace("\\/","/");
                                    application.sprayWidth = GeoUtils.parseDoubleOrZero(results[2]);
                                    application.gpa = GeoUtils.parseDoubleOrZero(results[3]);
                                    application.time = GeoUtils.parseDate(results[4]);
                                    application.gpsPoint = results[5];
                                    application.accuracy = GeoUtils.parseDoubleOrZero(results[6]);

                                    if (null == application.projectId) {
                                        // New rows take the server id as their projectId.
                                        application.projectId = id;
                                        sprayRigDb.insert(application, errorMessage);
                                    } else {
                                        sprayRigDb.update(application, errorMessage);
                                    }
                                }
                            }
                        }
                        // Reached only when no exception occurred; it commits the deletes and the
                        // writes together.
                        db.setTransactionSuccessful();
                        retVal = true;
                    } catch (Exception e) {
                        FileLogger.logException(e);
                    } finally {
                        // db is null only if getWritableDatabase threw, and in that case no
                        // transaction was begun.
                        if (db != null) {
                            db.endTransaction();
                            myDatabase.isPendingWrite();
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logException(e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Runs even when the result is false, so a failed rig download still moves on to the rig
        // boom sync.
        if (chain) {
            RigBoomSyncTask rigBoomSyncTask = new RigBoomSyncTask(context, true, key);
            rigBoomSyncTask.execute();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... items){
        // Only the first value is used; codes outside 1 to 4 show "Unknown".
        int item = items[0];

        switch(item){
            case 1:
                progressDialog.setMessage("Connecting to Spray Rig Data");
                break;
            case 2:
                progressDialog.setMessage("Getting Spray Rig Data");
                break;
            case 3:
                progressDialog.setMessage("Saving Spray Rig Data");
                break;
            case 4:
                progressDialog.setMessage("Get Spray Rigs Complete!");
                break;
            default:
                progressDialog.setMessage("Unknown");
                break;
        }
    }

    @Override
    protected void onPreExecute(){ progressDialog.show(); }

}
