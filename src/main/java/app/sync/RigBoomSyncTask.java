/*
 * Downloads spray boom records in the background and replaces every locally stored boom with them.
 * The request, credential body and quote stripping follow the other sync tasks. Each '~'-separated
 * record must have exactly seven '|' fields, parsed into a MapRecord and inserted. Deletions and
 * inserts run in one transaction that commits only if every DAO call reports success.
 * onPostExecute dismisses the dialog and, when chaining, starts TankMixSyncTask.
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
import app.spray.MapRecord;
import app.spray.SprayUnitBoomDao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONStringer;

public class RigBoomSyncTask extends AsyncTask<Void, Integer, Boolean> {
  private final ProgressDialog progressDialog;
  /**
   * Encrypts the saved user name and is passed on to TankMixSyncTask when chaining.
   */
  private String             key;
  private Context            context;
  /**
   * When true, onPostExecute starts TankMixSyncTask regardless of this task's result.
   */
  private boolean            chainNext;

  public RigBoomSyncTask(Context context, boolean chainNext, String key) {
    progressDialog = new ProgressDialog(context);
    this.key = key;
    this.chainNext = chainNext;
    this.context = context;
  }

  @Override
  protected Boolean doInBackground(Void... args) {
    publishProgress(1);
    String result;
    SharedPreferences settings = context.getSharedPreferences("MapItFastMobile", 0);
    String encU = settings.getString("clUsr", null);
    AesEncryptor aes = new AesEncryptor();

    try {
      // An exception here sets encU to null, which makes the task return FALSE before any network
      // call.
      encU = aes.encrypt(encU, this.key);
    } catch (Exception e) {
      FileLogger.logException(e);
      encU = null;
    }

    String encP = settings.getString("clPwd", null);
    if (encU == null || encP == null) {
      return Boolean.FALSE;
    }
    JSONStringer js = new JSONStringer();
    try {

      // Sends {"usr":"<encrypted user>","pwd":"<stored password>"} as the request body.
      js.object().key("usr").value(encU).key("pwd").value(encP).endObject();
    } catch (JSONException e) {
      FileLogger.logException(e);
    }
    // Created before the try so that the finally block shuts down its connection manager after
    // success or failure.
    HttpClient httpclient = new DefaultHttpClient();
    try {
      HttpPost httppost;
      if (Settings2.syncUseHttps) {
        httppost = new HttpPost(Settings2.serverUrl("https://api.example/DataSync/ValnoToData.svc/GetRigBooms"));
      } else {
        httppost = new HttpPost(Settings2.serverUrl("http://api.example/DataSync/ValnoToData.svc/GetRigBooms"));
      }

      httppost.setHeader("Accept", "application/json");
      httppost.setHeader("Content-type", "application/json");
      StringEntity se;

      se = new StringEntity(js.toString(), HTTP.UTF_8);
      httppost.setEntity(se);

      HttpResponse response = httpclient.execute(httppost);
      publishProgress(2);
      // A non-200 status skips parsing entirely and still falls through to return TRUE.
      if (response.getStatusLine().getStatusCode() == 200) {
        InputStream data;
        data = response.getEntity().getContent();
        result = FileUtils.readStream(data);
        data.close();

        // The response body is a quoted string; strip the surrounding quotes
        if (result.endsWith("\"")) {
          result = result.substring(0, result.length() - 1);
        }
        if (result.startsWith("\"")) {
          // One leading and one trailing quote are removed, so "\"3|1\"" becomes 3|1.
          result = result.substring(1);
        }

        BaseDatabase dbLocal = ValnoToDatabase.getInstance(context);
        SQLiteDatabase db = null;
        StringBuilder error = new StringBuilder();
        // Combines the boolean result of every delete and insert. Because &= does not
        // short-circuit, later calls still run after a failure, but the commit is then skipped.
        boolean stored = true;

        try {
          db = dbLocal.getWritableDatabase();
          db.beginTransaction();

          SprayUnitBoomDao serverBoomDao = new SprayUnitBoomDao(db);

          List<MapRecord> storedBooms = new ArrayList<MapRecord>();
          // Loads every stored boom with the DAO's default ordering and clause, so all of them are
          // removed before the response is written.
          serverBoomDao.query(serverBoomDao.new OrderBy(),serverBoomDao.new WhereClause(), storedBooms, error);
          for (MapRecord storedBoom : storedBooms) {
            stored &= serverBoomDao.delete(storedBoom,error);
          }
          // Records are separated by '~', fields by '|' (empty fields kept)
          String[] pems = result.split("~");

          for (String pem : pems) {
            // The -1 limit keeps trailing and inner empty fields, so a record always splits into
            // its full field count. For example, 3|1|Front\/Left|12.5||-1|2 gives seven items: id
            // 3, parentId 1, label Front/Left, length 12.5, an empty note, area left unset and
            // sortOrder 2.
            String[] items = pem.split("\\|", -1);
            if (items.length == 7) {
              int id = GeoUtils.parseIntOrZero(items[0].trim());
              // A zero id is logged with the whole record text, and the record is skipped.
              if (id == 0) {
                FileLogger.logException(new Exception("Unable to parse string: " + pem));
                continue;
              }
              MapRecord record = new MapRecord();
              record.id = id;
              record.parentId = GeoUtils.parseIntOrZero(items[1].trim());
              record.label = items[2].replace("\\/", "/");
              record.length = GeoUtils.parseDoubleOrZero(items[3]);
              record.note = items[4];
              // -1 leaves area at the value a new MapRecord starts with; any other parsed value is
              // stored. The field is parsed twice, once to test and once to assign.
              if (GeoUtils.parseDoubleOrZero(items[5]) != -1) {
                record.area = GeoUtils.parseDoubleOrZero(items[5]);
              }
              if (GeoUtils.parseIntOrZero(items[6]) != -1) {
                record.sortOrder = GeoUtils.parseIntOrZero(items[6]);
              }
              // Every record is inserted with no update path, because all stored booms were
              // deleted above in the same transaction.
              stored &= serverBoomDao.insert(record, error);
            }
          }
          // Any delete or insert that reported failure keeps the transaction unmarked, so
          // endTransaction rolls everything back and the old booms stay.
          if (stored) {
            db.setTransactionSuccessful();
          }
        } catch (Exception e) {
          FileLogger.logException(e);
        } finally {
          if (db != null) {
            db.endTransaction();
            dbLocal.isPendingWrite();
          }
        }
      }

      // Returns TRUE even after a rolled-back save, because database failures are only logged.
      return Boolean.TRUE;
    } catch (Exception e) {
      FileLogger.logException(e);
      return Boolean.FALSE;
    } finally {
      httpclient.getConnectionManager().shutdown();
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // Runs on the UI thread after doInBackground; the result is not consulted before chaining.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (chainNext) {
      TankMixSyncTask chained = new TankMixSyncTask(context, true, key);
      chained.execute();

    }
  }

  @Override
  protected void onProgressUpdate(Integer... message) {
    // Only stages 1 and 2 are published by doInBackground; any other number shows Unknown.
    switch (message[0]) {
      case 4:
        progressDialog.setMessage("Get Spray Boom Complete!");
        break;
      case 3:
        progressDialog.setMessage("Saving Spray Boom Data");
        break;
      case 2:
        progressDialog.setMessage("Getting Spray Boom Data");
        break;
      case 1:
        progressDialog.setMessage("Connecting to Spray Boom Data");
        break;
      default:
        progressDialog.setMessage("Unknown");
    }
  }

  @Override
  protected void onPreExecute() {
    progressDialog.show();
  }

}
