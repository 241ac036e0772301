/*
 * Uploads the given forms on a background thread using the saved user name and password, and
 * counts each form that is refused or throws. send checks that the application has a server number
 * and that the form file exists. It then posts the form with every file in its folder and parses
 * the reply, deleting the row and folder only on success. onPostExecute drops the sent forms from
 * the adapter and shows one summary dialog.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import org.json.JSONStringer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.ixdetix.sync.ValnoToSync2;
import app.spray.FormDatabase;
import app.spray.FormRecord;
import app.spray.ProjectApplicationStore;
import app.spray.SprayRecord2;
import app.ui.AppDialogs;
import app.valnoto.FormListAdapter;

/**
 * Sends ValnoTo forms (table ValnoToForm) to the forms service, one request per form with all
 * files of the form's folder, attached to the application's server number. A form the server
 * accepted is removed from the device (row and folder) and from the list, if one is given.
 */
public class TelvoNexTask extends AsyncTask<FormRecord, Void, List<FormRecord>> {

    private final MapItFastMobile context;
    private final FormListAdapter adapter;
    private final ProgressDialog progressDialog;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute after it. It counts
     * the forms refused locally, rejected by the server, or that threw.
     */
    private int failed;

    public TelvoNexTask(MapItFastMobile context, FormListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Sending Data...");
        progressDialog.show();
    }

    @Override
    protected List<FormRecord> doInBackground(FormRecord... forms) {
        List<FormRecord> sent = new ArrayList<>();
        // When clUsr or clPwd was never saved, null is passed on to send for it.
        SharedPreferences prefs = context.getSharedPreferences("MapItFastMobile", Context.MODE_PRIVATE);
        String usr = prefs.getString("clUsr", null);
        String pwd = prefs.getString("clPwd", null);
        // Each form is handled on its own, so one failure does not stop the rest; an exception
        // counts the same as a refused form.
        for (FormRecord form : forms) {
            try {
                if (send(form, usr, pwd)) {
                    sent.add(form);
                } else {
                    failed++;
                }
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                failed++;
            }
        }
        return sent;
    }

    /**
     * Returns true when the server accepted the form and it was removed locally.
     */
    private boolean send(FormRecord form, String usr, String pwd) throws Exception {
        BaseDatabase helper = ValnoToDatabase.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        SprayRecord2 application = new SprayRecord2();
        new ProjectApplicationStore(db).load(form.applicationNumber, form.projectId, application, new StringBuilder());
        // A missing server number or one below 1 means the application is not synchronized, so the
        // form has nothing to attach to on the server.
        if (application.serverNumber == null || application.serverNumber < 1) {
            FileLogger.writeLog("E", "TelvoNex", "Application not synchronized, form not sent: " + form.fileLocation);
            return false;
        }
        File file = new File(form.fileLocation);
        // An empty form file is treated the same as a missing one.
        if (!file.exists() || file.length() <= 0) {
            FileLogger.writeLog("E", "TelvoNex", "Form files not found: " + form.fileLocation);
            return false;
        }

        app.forms.FormRecord request = new app.forms.FormRecord();
        request.formInfoId = form.formInfoId != null ? form.formInfoId : 0;
        request.mapObjectId = application.serverNumber;
        request.formName = form.formName;
        request.fileName = form.fileName;
        request.fileLocation = form.fileLocation;
        request.operation = "I";
        request.creator = usr;

        // Files are keyed by name only, so two files with the same name in different subfolders
        // leave just the last one read in the map.
        Map<String, byte[]> files = new HashMap<>();
        // Every file under the form file's folder goes with the request, not only the form file
        // itself.
        for (File aFile : FileUtils.listFilesRecursive(file.getParentFile())) {
            files.put(aFile.getName(), FileUtils.readFileBytes(aFile));
        }
        SyncRequest sr = new SyncRequest(SyncRequest.Action.INSERT, SyncRequest.DataType.FORMOBJECT, null, application.serverNumber);
        sr.setForm(FormTable.ValnoToForm);
        sr.setFormData(request);
        // The user name is encrypted with the current session token, while the password is passed
        // as read from preferences.
        JSONStringer json = app.tasks.TelvoNexTask.buildRequestJson(request, request.mapObjectId, files, FormTable.ValnoToForm.tableName,
                new AesEncryptor().encrypt(usr, ValnoToSync2.getSessionToken()), pwd);

        // The target URL is derived from the sync request, which carries the insert action, the
        // form type and the application's server number.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.telvonex.SyncEngine.buildSyncUrl(sr)).openConnection();
        String response;
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            try {
                out.write(json.toString());
            } finally {
                out.close();
            }
            // Any status other than 200 fails the form without reading a body, and the outer
            // finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                response = FileUtils.readStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }

        // The body is trimmed before parsing. A null result or one not flagged as a result fails
        // the form, and any server error it carries goes to SyncEngine.onSyncError.
        SyncResult result = ValnoToSync2.parseResponse(response.trim());
        if (result == null || !result.isResult()) {
            FileLogger.writeLog("E", "TelvoNex", "Unable to handle ValnoTo form insert. Result: " + response.trim());
            if (result != null && result.getError() != null) {
                app.telvonex.SyncEngine.onSyncError(result.getError());
            }
            return false;
        }

        // Local removal happens only after the server accepted the form, so a failed send keeps
        // the row and files for a later try. The database row is deleted first, then the whole
        // folder.
        new FormDatabase(db).delete(form, new StringBuilder());
        FileUtils.deleteRecursive(file.getParentFile());
        return true;
    }

    @Override
    protected void onPostExecute(List<FormRecord> sent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (adapter != null) {
            // Only accepted forms are removed, so the ones that failed stay listed.
            for (FormRecord form : sent) {
                adapter.removeItem(form);
            }
        }
        // One dialog covers the whole batch, showing only the number of failures and not which
        // forms failed.
        if (failed > 0) {
            AppDialogs.showDialog("Send Results", failed + " form(s) could not be sent. Please try again later.", context);
        } else {
            AppDialogs.showDialog("Send Results", "Forms sent.", context);
        }
    }
}
