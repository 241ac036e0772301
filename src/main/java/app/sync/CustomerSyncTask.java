/*
 * Fetches the customer list from the sync service in the background and rebuilds the local
 * customer table from it, using the same credential body, quote stripping and '~'/'|' record
 * format as the other sync tasks. Each record is an id and a name stored as a ProjectRef. All
 * stored customers are deleted and the received ones are inserted or updated in a single
 * transaction. onPostExecute dismisses the dialog and, when chaining, starts TargetPestSyncTask
 * with the same key.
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
import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.CustomerDao;
import app.spray.ProjectRef;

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

public class CustomerSyncTask extends AsyncTask<Void, Integer, Boolean> {
  private final ProgressDialog progressDialog;
  /**
   * Encrypts the saved user name and is passed on unchanged to TargetPestSyncTask.
   */
  private String             key;
  private Context            context;
  /**
   * When true, onPostExecute starts TargetPestSyncTask whether or not this task succeeded.
   */
  private boolean            chainNext;

  public CustomerSyncTask(Context context, boolean chainNext, String key) {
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
      // If encryption throws, encU is set to null, so the task returns FALSE below without
      // contacting the server.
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

      // Produces {"usr":"<encrypted user>","pwd":"<stored password>"}; the password is not
      // re-encrypted here.
      js.object().key("usr").value(encU).key("pwd").value(encP).endObject();
    } catch (JSONException e) {
      FileLogger.logException(e);
    }
    try {
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost;
      if (Settings2.syncUseHttps) {
        httppost = new HttpPost(Settings2.serverUrl("https://api.example/DataSync/ValnoToData.svc/GetCustomers"));
      } else {
        httppost = new HttpPost(Settings2.serverUrl("http://api.example/DataSync/ValnoToData.svc/GetCustomers"));
      }

      httppost.setHeader("Accept", "application/json");
      httppost.setHeader("Content-type", "application/json");
      StringEntity se;

      se = new StringEntity(js.toString(), HTTP.UTF_8);
      httppost.setEntity(se);

      HttpResponse response = httpclient.execute(httppost);
      // Stage 2 is published as soon as a response exists, whatever its status code.
      publishProgress(2);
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
          result = result.substring(0, result.length() - 1);
        }
        if (result.startsWith("\"")) {
          // After both checks, "\"7|North\"" becomes 7|North; only one quote is removed at each
          // end.
          result = result.substring(1);
        }

        BaseDatabase dbLocal = ValnoToDatabase.getInstance(context);
        SQLiteDatabase db = null;
        StringBuilder error = new StringBuilder();

        // If anything inside throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back both the deletions and the new rows.
        try {
          db = dbLocal.getWritableDatabase();
          db.beginTransaction();

          CustomerDao customerDao = new CustomerDao(db);

          List<ProjectRef> storedCustomers = new ArrayList<ProjectRef>();
          // Reads every stored customer with the DAO's default order and conditions so each can be
          // deleted before the response is applied.
          customerDao.query(customerDao.new OrderClauseList(),customerDao.new ConditionList(), storedCustomers, error);
          for (ProjectRef storedCustomer : storedCustomers) {
            customerDao.delete(storedCustomer,error);
          }
          // Records are separated by '~', fields by '|'
          String[] pems = result.split("~");

          for (String pem : pems) {
            String[] items = pem.split("\\|");

            // Only records with exactly two fields are used. Because split drops trailing empty
            // strings, 5| gives one item and is skipped, while 7|North\/Field gives id 7 and name
            // North/Field.
            if (items.length == 2) {
              int id = 0;
              try {
                // A parse failure is logged and leaves id at 0, which the check below treats as a
                // record to skip.
                id = Integer.parseInt(items[0].trim());
              } catch (NumberFormatException me) {
                FileLogger.logException(new Exception("Unable to parse string: " + pem + " id:\"" + items[0] + "\""));
              }
              if (id == 0) {
                continue;
              }
              ProjectRef customer = new ProjectRef();
              customerDao.find(id, customer, error);
              // A null projectId after find selects insert; otherwise the found row's name is
              // replaced and updated.
              if (customer.projectId == null) {
                customer.projectId = id;
                customer.projectName = items[1].replace("\\/", "/");
                customerDao.insert(customer, error);
              } else {
                customer.projectName = items[1].replace("\\/", "/");
                customerDao.update(customer, error);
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
      }else {
        FileLogger.logInfo("Error on status code: " + response.getStatusLine().getStatusCode());
      }

      // TRUE is returned after a non-200 status or a rolled-back save too; only a missing
      // credential or an exception in the request path gives FALSE.
      return Boolean.TRUE;
    } catch (Exception e) {
      FileLogger.logException(e);
      return Boolean.FALSE;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // Runs on the UI thread once doInBackground returns, so dismissing the dialog here is allowed.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (chainNext) {
      TargetPestSyncTask chained = new TargetPestSyncTask(context, true, key);
	chained.execute();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... message) {
    // doInBackground publishes 1 before the request and 2 after the response.
    switch (message[0]) {
      case 4:
        progressDialog.setMessage("Complete!");
        break;
      case 3:
        progressDialog.setMessage("Saving Customer Data");
        break;
      case 2:
        progressDialog.setMessage("Getting Customer Data");

        break;
      case 1:
        progressDialog.setMessage("Connecting to Customer Data");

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
