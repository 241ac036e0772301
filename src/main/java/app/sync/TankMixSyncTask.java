/*
 * Downloads tank mixes together with their items and rebuilds both local tables inside one
 * database transaction. doInBackground posts the stored credentials as JSON and strips the outer
 * quotes from the reply. It then deletes all items and all mixes, and parses batches separated by
 * '^', each with an id, a name and any number of item entries. Every batch and item is inserted
 * when no stored row is found, and updated otherwise. onPostExecute dismisses the progress dialog
 * and, when chaining is on, starts ChemicalSyncTask with the same context and key.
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
import app.spray.SprayBatch;
import app.spray.SprayUnitDetail;
import app.spray.TankMixDao;
import app.spray.TankMixItemDao;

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

public class TankMixSyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Built from the constructor's context; it is shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private final ProgressDialog progressDialog;

    /**
     * Encrypts the username and is passed on to ChemicalSyncTask when chaining.
     */
    private String key = null;

    /**
     * When true, the chemical sync starts after this task ends, whether or not it succeeded.
     */
    private boolean chain;
    private Context context = null;

    public TankMixSyncTask(Context context, boolean chain, String key) {
        progressDialog = new ProgressDialog(context);
        this.key = key;
        this.chain = chain;
        this.context = context;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Progress code 1 sets the connecting message; code 2 is sent after the server replies.
        publishProgress(1);
        boolean retVal = false;

        SharedPreferences settings = context.getSharedPreferences("MapItFastMobile", 0); //load preferences
        SQLiteDatabase db = null;
        String usr = settings.getString("clUsr", null);
        AesEncryptor encryptor = new AesEncryptor();

        // If encryption throws, usr becomes null, the download is skipped, and false is returned.
        try {
            usr = encryptor.encrypt(usr, key);
        } catch (Exception e) {
            FileLogger.logException(e);
            usr = null;
        }

        String pwd = settings.getString("clPwd", null);

        // Without both a username and a password, no request is made and the local tables are left
        // alone.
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
                    httppost = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetTankMixes"));
                }else{
                    httppost = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetTankMixes"));
                }

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                StringEntity se = new StringEntity(jsonOut.toString(), HTTP.UTF_8);

                httppost.setEntity(se);

                HttpResponse response = (HttpResponse) new DefaultHttpClient().execute(httppost);

                publishProgress(2);

                // A non-200 status is logged with its code in the else branch, and false is
                // returned.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    //get the response as a string
                    InputStream content = response.getEntity().getContent();

                    String jsonResults = FileUtils.readStream(content);
                    content.close();

                    // Removes the quotes that wrap the whole reply, the end quote and the start
                    // quote each on its own, before it is split.
                    if (jsonResults.endsWith("\"")) {
                        jsonResults = jsonResults.substring(0, jsonResults.length()-1);
                    }
                    if (jsonResults.startsWith("\"")) {
                        jsonResults = jsonResults.substring(1);
                    }

                    BaseDatabase myDatabase = ValnoToDatabase.getInstance(context);

                    StringBuilder errorMessage = new StringBuilder();

                    // One transaction covers the deletes and the rebuild. Any exception leaves it
                    // unmarked, so endTransaction rolls everything back and the old mixes survive.
                    try {
                        db = myDatabase.getWritableDatabase();
                        db.beginTransaction();

                        TankMixDao tankMixDao = new TankMixDao(db);
                        TankMixItemDao tankMixItemDao = new TankMixItemDao(db);
                        List<SprayUnitDetail> tankMixItems = new ArrayList<SprayUnitDetail>();

                        //Clean up all the items, they will be repopulated
                        tankMixItemDao.query(tankMixItemDao.new OrderByList(), tankMixItemDao.new WhereClause(), tankMixItems, errorMessage);

                        for (SprayUnitDetail sui : tankMixItems) {
                            tankMixItemDao.delete(sui, errorMessage);
                        }

                        List<SprayBatch> tankMixes = new ArrayList<SprayBatch>();

                        //Clean up all the tank mixes, they will be repopulated
                        tankMixDao.query(tankMixDao.new OrderByClause(), tankMixDao.new WhereClause(), tankMixes, errorMessage);

                        for (SprayBatch sb : tankMixes) {
                            tankMixDao.delete(sb, errorMessage);
                        }

                        // Format: '^' separates batches, and '|' separates the fields of a batch:
                        // id, name, then one item entry per field from index 2. For example,
                        // "5|Mix A|3~8~Left\/Boom~12.5~L" gives batch 5 named "Mix A" with one
                        // item: sprayUnitId 3, boomId 8, name "Left/Boom", width 12.5 and
                        // orientation "L".
                        String[] splitBatch = jsonResults.split("\\^");

                        for (String result : splitBatch) {
                            String[] results = result.split("\\|");
                            // A batch needs at least an id and a name. A batch with exactly two
                            // fields is stored with no items, and a batch with one field is
                            // skipped without logging.
                            if (results.length > 1) {
                                int id = GeoUtils.parseIntOrZero(results[0].trim());

                                // An id of zero means the id could not be used. The batch and all
                                // of its items are logged and skipped.
                                if (id == 0) {
                                    FileLogger.logException(new Exception("Unable to parse string: " + result + " id:\"" + results[0] + "\""));
                                } else {
                                    SprayBatch batch =  new SprayBatch();
                                    // If no stored batch is found, groupId stays null and the
                                    // batch is inserted with the server id. Otherwise only its
                                    // name is updated.
                                    tankMixDao.load(id, batch, errorMessage);

                                    if (null == batch.groupId) {
                                        batch.name = results[1].replace("\\/","/");
                                        batch.groupId = id;
                                        tankMixDao.insert(batch, errorMessage);
                                    } else {
                                        batch.name = results[1].replace("\\/","/");
                                        tankMixDao.update(batch, errorMessage);
                                    }

                                    // Starts at 2 because indices 0 and 1 hold the batch id and
                                    // the name.
                                    for (int i = 2; i < results.length; i++) {
                                        String[] tankMixItem = results[i].split("~");
                                        // Each item must have exactly five '~'-separated fields. A
                                        // malformed item is logged and skipped, and the other
                                        // items of the batch are still processed.
                                        if (tankMixItem.length == 5) {
                                            int sprayUnitId = GeoUtils.parseIntOrZero(tankMixItem[0]);
                                            int boomId = GeoUtils.parseIntOrZero(tankMixItem[1]);
                                            SprayUnitDetail sprayUnitDetail = new SprayUnitDetail();
                                            // The lookup is keyed on boomId, and the same value
                                            // becomes the new item's boomId when it is inserted.
                                            tankMixItemDao.loadById(boomId, sprayUnitDetail, errorMessage);

                                            // Width, orientation and name are set from the reply
                                            // on both the insert path and the update path.
                                            sprayUnitDetail.width = GeoUtils.parseDoubleOrZero(tankMixItem[3]);
                                            sprayUnitDetail.orientation = tankMixItem[4];
                                            sprayUnitDetail.name = tankMixItem[2].replace("\\/","/");

                                            if (null == sprayUnitDetail.boomId) {
                                                sprayUnitDetail.boomId = boomId;
                                                // sprayUnitId is assigned only when inserting; the
                                                // update path keeps whatever value was loaded.
                                                sprayUnitDetail.sprayUnitId = sprayUnitId;
                                                tankMixItemDao.insert(sprayUnitDetail, errorMessage);
                                            } else {
                                                tankMixItemDao.update(sprayUnitDetail, errorMessage);
                                            }
                                        } else {
                                            FileLogger.logException(new Exception("Unable to parse tankmixitem: " + results[i]));
                                        }
                                    }
                                }
                            }
                        }
                        // Reached only when every step above completed without throwing, and it
                        // commits the whole rebuild.
                        db.setTransactionSuccessful();
                        retVal = true;
                    } catch (Exception e) {
                        FileLogger.logException(e);
                    } finally {
                        // db is still null if getWritableDatabase threw, so there is no
                        // transaction to end.
                        if (db != null) {
                            db.endTransaction();
                            myDatabase.isPendingWrite();
                        }
                    }
                } else {
                    FileLogger.logException(new Exception("Tank mix download failed with status: " + response.getStatusLine().getStatusCode()));
                }
            } catch (Exception e) {
                FileLogger.logException(e);
            }
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Runs whatever the result, so a failed tank mix download still goes on to the chemical
        // sync.
        if (chain) {
            ChemicalSyncTask chemicalSyncTask = new ChemicalSyncTask(context, true, key);
            chemicalSyncTask.execute();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... items){
        // Only the first progress value is read; any code outside 1 to 4 shows "Unknown".
        int item = items[0];

        switch(item){
            case 1:
                progressDialog.setMessage("Connecting to Tank Mix Data");
                break;
            case 2:
                progressDialog.setMessage("Getting Tank Mix Data");
                break;
            case 3:
                progressDialog.setMessage("Saving Tank Mix Data");
                break;
            case 4:
                progressDialog.setMessage("Tank Mix Complete!");
                break;
            default:
                progressDialog.setMessage("Unknown");
                break;
        }
    }

    @Override
    protected void onPreExecute(){ progressDialog.show(); }

}
