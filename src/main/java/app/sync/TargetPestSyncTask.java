/*
 * Downloads the target pest list and replaces the local pests inside one database transaction,
 * then lets the dashboard reload them. doInBackground posts the stored credentials as JSON, strips
 * the outer quotes, deletes every stored pest, and then inserts or renames one pest for each
 * '~'-separated "id|name" record. onPostExecute dismisses the dialog and starts SprayRigSyncTask
 * when chaining is on. It then calls loadPests on the application's dashboard, if one is set. The
 * result is false when the credentials are missing or when an exception escapes the request or
 * database steps.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.TargetPest;
import app.spray.TargetPestDao;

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

public class TargetPestSyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Built from the constructor's context; it is shown before the download and dismissed in
     * onPostExecute.
     */
    private final ProgressDialog progressDialog;

    /**
     * Encrypts the username and is passed to SprayRigSyncTask when chaining.
     */
    private String key = null;

    /**
     * When true, the spray rig sync is started after this task, whatever its result.
     */
    private boolean chain;
    private Context context = null;

    public TargetPestSyncTask(Context context, boolean chain, String key) {
        progressDialog = new ProgressDialog(context);
        this.key = key;
        this.chain = chain;
        this.context = context;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Code 1 shows the connecting message; code 2 follows once the server has replied.
        publishProgress(1);

        FileLogger.logInfo("Getting target pests");

        boolean retVal = false;
        SharedPreferences settings = context.getSharedPreferences("MapItFastMobile", 0); //load preferences

        SQLiteDatabase db = null;
        String usr = settings.getString("clUsr", null);
        AesEncryptor encryptor = new AesEncryptor();

        // An encryption failure is logged and nulls usr, which skips the whole download.
        try {
            usr = encryptor.encrypt(usr, key);
        } catch (Exception e) {
            FileLogger.logException(e);
            usr = null;
        }

        String pwd = settings.getString("clPwd", null);

        // Both a username and a password are needed; otherwise false is returned and nothing is
        // sent.
        if (usr != null && pwd != null) {
            JSONStringer jsonOut = new JSONStringer();

            try {
                // A JSONException is only logged, and the request is still sent.
                jsonOut.object().key("usr").value(usr).key("pwd").value(pwd).endObject();
            } catch (JSONException e) {
                FileLogger.logException(e);
            }

            try {
                HttpPost httppost;
                // Set up for HTTP comms
                if(Settings2.syncUseHttps){
                    httppost = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetWeeds"));
                }else{
                    httppost = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetWeeds"));
                }
                
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                StringEntity se = new StringEntity(jsonOut.toString(), HTTP.UTF_8);

                httppost.setEntity(se);
                HttpResponse response = (HttpResponse) new DefaultHttpClient().execute(httppost);
                publishProgress(2);

                // Only a 200 reply is parsed. Any other code is logged with the "E" tag, and the
                // stored pests stay as they are.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    //get the response as a string
                    InputStream content = response.getEntity().getContent();

                    String jsonResults = FileUtils.readStream(content);
                    content.close();

                    // Removes the quotes wrapping the reply before it is split, each end on its
                    // own.
                    if (jsonResults.endsWith("\"")) {
                        jsonResults = jsonResults.substring(0, jsonResults.length()-1);
                    }
                    if (jsonResults.startsWith("\"")) {
                        jsonResults = jsonResults.substring(1);
                    }

                    BaseDatabase myDatabase = ValnoToDatabase.getInstance(context);

                    StringBuilder errorMessage = new StringBuilder();

                    // The deletes and the rebuild share one transaction, so a failure anywhere
                    // rolls back to the previous pest list.
                    try {
                        db = myDatabase.getWritableDatabase();
                        db.beginTransaction();

                        TargetPestDao targetPestDao = new TargetPestDao(db);
                        List<TargetPest> weedTypes = new ArrayList<TargetPest>();

                        //Clean up all the items, they will be repopulated
                        targetPestDao.query(targetPestDao.new OrderBy(), targetPestDao.new Criteria(), weedTypes, errorMessage);

                        for (TargetPest tp : weedTypes) {
                            targetPestDao.delete(tp, errorMessage);
                        }

                        // Records are separated by '~' and the two fields by '|'. For example,
                        // "7|Thistle" gives id 7 and name "Thistle". Records without exactly two
                        // fields are skipped without logging.
                        String[] weedTypeList = jsonResults.split("~");

                        for (String weedType : weedTypeList) {
                            String[] weedTypeArr = weedType.split("\\|");
                            if (weedTypeArr.length == 2) {
                                // id starts at 0, so when parsing fails it stays 0 and the record
                                // is skipped after being logged.
                                int id = 0;
                                try {
                                    id = Integer.parseInt(weedTypeArr[0].trim());
                                } catch (NumberFormatException nfe) {
                                    FileLogger.logException(new Exception("Unable to parse string: " + weedType));
                                }

                                if (id != 0) {
                                    TargetPest tp = new TargetPest();
                                    // If no stored pest is found, targetPestId stays null and a
                                    // new row is inserted. Otherwise only the name is updated.
                                    targetPestDao.findById(id, tp, errorMessage);
                                    if (null == tp.targetPestId) {
                                        tp.targetPestId = id;
                                        tp.targetPestName = weedTypeArr[1].replace("\\/","/");
                                        // New pests get order 0; on the update path the loaded
                                        // order is kept.
                                        tp.pestOrder = 0;
                                        targetPestDao.insert(tp, errorMessage);
                                    } else {
                                        tp.targetPestName = weedTypeArr[1].replace("\\/","/");
                                        targetPestDao.update(tp, errorMessage);
                                    }
                                }
                            }
                        }
                        // Commits the deletes and the writes, and is reached only if nothing above
                        // threw.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        FileLogger.logException(e);
                        // Rethrown after logging, so the outer catch also runs and the result
                        // stays false. The finally block still ends the transaction first, which
                        // rolls it back.
                        throw e;
                    } finally {
                        // db is null only if opening the database failed, in which case no
                        // transaction was started.
                        if (db != null) {
                            db.endTransaction();
                            myDatabase.isPendingWrite();
                        }
                    }
                } else {
                    FileLogger.logWithTag("E", "Error on status code: " + response.getStatusLine().getStatusCode());
                }
                FileLogger.logInfo("Finished getting target pests");
                // Reached when the request and its handling finish without an exception, whatever
                // the status code was.
                retVal = true;
            } catch (Exception e) {
                FileLogger.logException(e);
                FileLogger.logInfo("Failed Getting target pests");
            }
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Runs even when the result is false, so a failed download still starts the spray rig
        // sync.
        if (chain) {
            SprayRigSyncTask sprayRigSyncTask = new SprayRigSyncTask(context, true, key);
            sprayRigSyncTask.execute();
        }
        // Reload the pests since new data has just been pulled in
        if (((MapItFastMobile)MapItFastMobile.getAppContext()).valnoToDashboard != null) {
            ((MapItFastMobile)MapItFastMobile.getAppContext()).valnoToDashboard.loadPests();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... items){
        // Only the first progress value is used; codes outside 1 to 4 show "Unknown".
        int item = items[0];

        switch(item){
            case 1:
                progressDialog.setMessage("Connecting to Target Pest Data");
                break;
            case 2:
                progressDialog.setMessage("Getting Target Pest Data");
                break;
            case 3:
                progressDialog.setMessage("Saving Target Pest Data");
                break;
            case 4:
                progressDialog.setMessage("Get Target Pests Complete!");
                break;
            default:
                progressDialog.setMessage("Unknown");
                break;
        }
    }

    @Override
    protected void onPreExecute(){ progressDialog.show(); }

}
