/*
 * Downloads the chemical list from the sync service on a background thread and replaces the
 * locally stored chemicals with it. doInBackground builds a JSON body from the saved user name
 * (encrypted with the task's key) and password, posts it, and removes the surrounding quotes from
 * the reply. It then parses the '~'/'|' record text inside one SQLite transaction. The UI-thread
 * callbacks run around it: onPreExecute shows the progress dialog, onProgressUpdate changes its
 * message, and onPostExecute dismisses it and can start FormUtils as the next step of a chain.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Chemical;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Chemical_Data_Access;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;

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

public class ChemicalSyncTask extends AsyncTask<Void, Integer, Boolean> {
  /**
   * Built from the constructor's context, shown in onPreExecute and updated from onProgressUpdate,
   * so the context must be able to host a dialog.
   */
  private final ProgressDialog progressDialog;
  /**
   * Encrypts the stored user name and is passed on to the chained task, so every task in the chain
   * uses the same key.
   */
  private String             key;
  private Context            context;
  /**
   * When true, onPostExecute starts the next sync task after this one finishes, whatever its
   * result.
   */
  private boolean            chainNext;

  public ChemicalSyncTask(Context context, boolean chainNext, String key) {
    progressDialog = new ProgressDialog(context);
    this.key = key;
    this.chainNext = chainNext;
    this.context = context;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    publishProgress(1);
    String result;
    SharedPreferences settings = context.getSharedPreferences("MapItFastMobile", 0);
    String encU = settings.getString("clUsr", null);
    AesEncryptor aes = new AesEncryptor();

    try {
      // Only the user name is encrypted here; the password goes out exactly as stored. If
      // encryption throws, encU becomes null and the check below ends the task.
      encU = aes.encrypt(encU, this.key);
    } catch (Exception e) {
      FileLogger.logException(e);
      encU = null;
    }

    String encP = settings.getString("clPwd", null);
    // Missing credentials end the task with FALSE before any request is made.
    if (encU == null || encP == null) {
      return Boolean.FALSE;
    }
    JSONStringer js = new JSONStringer();
    try {

      // The body has the form {"usr":"<encrypted user>","pwd":"<stored password>"}.
      js.object().key("usr").value(encU).key("pwd").value(encP).endObject();
    } catch (JSONException e) {
      FileLogger.logException(e);
    }
    // Created outside the try so that the finally block can shut down its connection manager on
    // every later path, including exceptions.
    HttpClient httpclient = new DefaultHttpClient();
    try {
      HttpPost httppost;
      if (Settings2.syncUseHttps) {
        httppost = new HttpPost(Settings2.serverUrl("https://api.example/DataSync/ValnoToData.svc/GetChemicals"));
      } else {
        httppost = new HttpPost(Settings2.serverUrl("http://api.example/DataSync/ValnoToData.svc/GetChemicals"));
      }

      httppost.setHeader("Accept", "application/json");
      httppost.setHeader("Content-type", "application/json");
      StringEntity se;

      se = new StringEntity(js.toString(), HTTP.UTF_8);
      httppost.setEntity(se);

      HttpResponse response = httpclient.execute(httppost);
      // Publishes 2 once any response arrives, before its status is checked.
      publishProgress(2);
      // Any status other than 200 is only logged, and the task still returns TRUE.
      if (response.getStatusLine().getStatusCode() == 200) {
        InputStream data;
        data = response.getEntity().getContent();
        try {
          result = FileUtils.readStream(data);
        } finally {
          data.close();
        }

        // The response body is a quoted string; strip the surrounding quotes
        if (result.endsWith("\"")) {
          // Only one quote is removed from each end, so "\"1|A\"" becomes 1|A.
          result = result.substring(0, result.length() - 1);
        }
        if (result.startsWith("\"")) {
          result = result.substring(1);
        }

        BaseDatabase dbLocal = ValnoToDatabase.getInstance(context);
        SQLiteDatabase db = null;
        StringBuilder error = new StringBuilder();

        // Deletes and writes share one transaction. setTransactionSuccessful is reached only if
        // nothing throws, so a failure part way through makes endTransaction roll back, and the
        // previously stored chemicals remain.
        try {
          db = dbLocal.getWritableDatabase();
          db.beginTransaction();

          Be_Chemical_Data_Access chemicalDao = new Be_Chemical_Data_Access(db);

          List<Be_Chemical> storedChemicals = new ArrayList<Be_Chemical>();
          // Loads every stored chemical with the DAO's default sort and filter and deletes each
          // one, so after a commit the table holds only what this response lists.
          chemicalDao.Get(chemicalDao.new SelectionSort(),chemicalDao.new SelectionFilter(), storedChemicals, error);
          for (Be_Chemical storedChemical:storedChemicals) {
            chemicalDao.Delete(storedChemical,error);
          }
          // Records are separated by '~', fields by '|'
          String[] pems = result.split("~");

          for (String pem : pems) {
            // split without a limit drops trailing empty strings, so a record whose last fields
            // are empty can fall below seven items and be skipped.
            String[] items = pem.split("\\|");
            // For example, 12|Herb\/A|gallon|gal||3.5|123-4 has seven items. It gives id 12, name
            // Herb/A, Conversion 1.0 from the empty field, CostOfUnit 3.5, and ActiveIngredient "
            // ".
            if (items.length >= 7) {
              int id = 0;
              try {
                // A non-numeric id is logged and leaves id at 0, so that record is skipped, just
                // like a record whose id really is 0.
                id = Integer.parseInt(items[0].trim());
              } catch (NumberFormatException me) {
                FileLogger.logException(new Exception("Unable to parse string: " + pem + " id:\"" + items[0] + "\""));
              }
              if (id == 0) {
                continue;
              }
              Be_Chemical chemical = new Be_Chemical();
              // A null ChemicalId after the lookup means no row has this id, so the record is
              // inserted; otherwise the loaded row is overwritten and updated.
              chemicalDao.GetForKey(id, chemical, error);
              if (chemical.ChemicalId == null) {
                chemical.ChemicalId = id;
                // The Java literal "\\/" is a backslash followed by a slash, so escaped slashes in
                // the text become plain slashes.
                chemical.ChemicalName = items[1].replace("\\/", "/");
                chemical.UnitName = items[2].replace("\\/", "/");
                chemical.UnitAbbre = items[3].replace("\\/", "/");
                if (items[4].trim().length() > 0) {
                  // Non-numeric text makes parseDouble throw, which reaches the catch below and
                  // rolls back the whole transaction.
                  chemical.Conversion = Double.parseDouble(items[4].trim());
                } else {
                  chemical.Conversion = 1.0;
                }
                if (items[5].trim().length() > 0) {
                  chemical.CostOfUnit = Double.parseDouble(items[5].trim());
                } else {
                  chemical.CostOfUnit = 1.0;
                }
                chemical.EPA = items[6].replace("\\/", "/");
                if (items.length > 7) {
                  chemical.ActiveIngredient = items[7].replace("\\/", "/");
                } else {
                  chemical.ActiveIngredient = " ";
                }
                chemicalDao.Insert(chemical, error);
              } else {
                chemical.ChemicalName = items[1].replace("\\/", "/");
                chemical.UnitName = items[2].replace("\\/", "/");
                chemical.UnitAbbre = items[3].replace("\\/", "/");
                if (items[4].trim().length() > 0) {
                  chemical.Conversion = Double.parseDouble(items[4].trim());
                } else {
                  chemical.Conversion = 1.0;
                }
                if (items[5].trim().length() > 0) {
                  chemical.CostOfUnit = Double.parseDouble(items[5].trim());
                } else {
                  chemical.CostOfUnit = 1.0;
                }
                chemical.EPA = items[6].replace("\\/", "/");
                if (items.length > 7) {
                  chemical.ActiveIngredient = items[7].replace("\\/", "/");
                } else {
                  chemical.ActiveIngredient = " ";
                }
                chemicalDao.Update(chemical, error);
              }
            }
          }
          db.setTransactionSuccessful();
        } catch (Exception e) {
          FileLogger.logException(e);
        } finally {
          if (db != null) {
            db.endTransaction();
            dbLocal.isPendingWrite();
          }
        }
      } else {
        FileLogger.logInfo("Error on status code: " + response.getStatusLine().getStatusCode());
      }

      // Returns TRUE even after a non-200 status or a rolled-back save, because those paths only
      // log.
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
    // Runs on the UI thread after doInBackground; the Boolean result is not checked before
    // chaining.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (chainNext) {
      // Passes true and the same key, so the next task can keep the chain going.
      FormUtils chained = new FormUtils(context, true, key);
      chained.execute();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... message) {
    // Maps a stage number to a dialog message; doInBackground publishes 1 before connecting and 2
    // after the response.
    switch (message[0]) {
      case 4:
        progressDialog.setMessage("Chemical Complete!");
        break;
      case 3:
        progressDialog.setMessage("Saving Chemical Data");
        break;
      case 2:
        progressDialog.setMessage("Getting Chemical Data");
        break;
      case 1:
        progressDialog.setMessage("Connecting to Chemical Data");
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
