/*
 * Sends one form record, together with every file in its folder, to the sync server as a single
 * JSON POST, then writes the server's answer back into the local form tables. doInBackground reads
 * the stored credentials, resolves the map object's server id and chooses insert or update. It
 * builds the body with buildRequestJson, posts it and hands a 200 response to handleInsertResponse
 * or handleUpdateResponse. Those handlers apply insertFormFile or updateFormResponse inside a
 * database transaction. errorMessage carries failure text from the background step to
 * onPostExecute, which shows either a success dialog or that text.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import app.talnobex.AssetForm;
import app.talnobex.FormInfo2;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.forms.FormRecord;

import app.telvonex.SyncEngine;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.ixdetix.sync.ValnoToSync2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * AsyncTask that syncs a form and its files to the remote server.
 */

public class TelvoNexTask extends AsyncTask<Void, Void, Boolean> {
    private final ProgressDialog progressDialog;
    private Context context;
    private FormRecord formRecord;
    /**
     * Set just before most failing returns so that onPostExecute can show why the send failed.
     */
    private String errorMessage;
    private int mapObjectId;
    private FormTable formTable;


    /**
     * The mapObjectId argument only names the storage directory after an insert. The request and
     * the up-front check use formRecord.mapObjectId instead, and for a point, line, polygon or
     * picture form that object's server id.
     */
    public TelvoNexTask(Context context, FormRecord formRecord, FormTable formTable, int mapObjectId) {
        this.progressDialog = new ProgressDialog(context);
        this.context = context;
        this.formRecord = formRecord;
        this.errorMessage = null;
        this.formTable = formTable;
        this.mapObjectId = mapObjectId;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage("Sending Data...");
        this.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        AesEncryptor encryptor = new AesEncryptor();
        SharedPreferences prefs = context.getSharedPreferences("MapItFastMobile", Context.MODE_PRIVATE);
        String usr = prefs.getString("clUsr", null);
        String pwd = prefs.getString("clPwd", null);
        // A record with no operation is treated as an update. The check after the id lookup turns
        // an update with no rowId into an insert "I", because the server has no row for it yet.
        if (formRecord.operation == null) {
            formRecord.operation = "U";
        }
        // The server knows the map object by its own id: a point's PointId, a line's GeoLineId, a
        // polygon's GeoPolygonId or a picture's PictureId, read through the form's MapObjectId as
        // the background send reads it.
        Integer serverMapObjectId = formRecord.mapObjectId;
        MapItFastDatabase database = MapItFastDatabase.getDatabase(context);
        if (formTable == FormTable.PointForm) {
            // A missing local object gives null here, and the check below then reports it as not
            // synchronized.
            Waypoint point = database.getPointDao().get(formRecord.mapObjectId);
            serverMapObjectId = point == null ? null : point.sortOrder;
        } else if (formTable == FormTable.GeoLineForm) {
            TrackRecord line = database.getGeoLineDao().get(formRecord.mapObjectId);
            serverMapObjectId = line == null ? null : line.geoLineId;
        } else if (formTable == FormTable.GeoPolygonForm) {
            TrackRecord2 polygon = database.getGeoPolygonDao().get(formRecord.mapObjectId);
            serverMapObjectId = polygon == null ? null : polygon.geoPolygonId;
        } else if (formTable == FormTable.PictureForm) {
            Photo picture = database.getPictureDao().get(formRecord.mapObjectId);
            serverMapObjectId = picture == null ? null : picture.sortOrder;
        }
        // A server id that is null, zero or negative means the map object has not reached the
        // server yet, so the form cannot be attached to it.
        if (serverMapObjectId == null || serverMapObjectId < 1) {
            errorMessage = "Map Object Not Synchronized";
        }
        if (this.errorMessage != null) {
            return false;
        }
        if (formRecord.operation.equals("U") && (formRecord.rowId == null)) {
            formRecord.operation = "I";
        }

        try {
            // fileLocation must point to an existing, non-empty file. Its parent folder is the
            // form's folder, and everything inside it is sent.
            File file = new File(formRecord.fileLocation);
            if (!file.exists() || file.length() <= 0) {
                errorMessage = "Form Files not found!";
                return false;
            }
            // The handlers later find the local form row with sr.getProjectId(), formInfoId and
            // localId, so the request must carry the form data set on the next lines.
            SyncRequest sr = new SyncRequest(formRecord.operation.equals("U") ? SyncRequest.Action.UPDATE : SyncRequest.Action.INSERT, SyncRequest.DataType.FORMOBJECT, null, formRecord.mapObjectId);
            sr.setForm(formTable);
            sr.setFormData(formRecord);

            // Collect all files of the form; JPEG images are recompressed
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            // Files are keyed by bare name, so two files with the same name in different
            // subfolders share one map entry, and the one listed last is kept.
            List<File> filesList = FileUtils.listFilesRecursive(file.getParentFile());
            for (File aFile : filesList) {
                String ext = aFile.getName().toLowerCase();
                // The name is lowercased, so ".JPG" also matches, but ".jpeg" does not. Matching
                // images are re-encoded as JPEG at quality 70. An image that cannot be decoded is
                // logged and left out of the request, while the rest still go.
                if (ext.endsWith(".jpg")) {
                    Bitmap decimg = BitmapUtils.decodeFile(aFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    if (decimg != null) {
                        decimg.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    } else {
                        FileLogger.writeLog("E", "TelvoNex", "Error decoding bitmap. Cannot sync this form pic.");
                        continue;
                    }
                    byte[] ba = bos.toByteArray();
                    files.put(aFile.getName(), ba);
                } else {
                    files.put(aFile.getName(), FileUtils.readFileBytes(aFile));
                }
            }
            // serverMapObjectId is unboxed to int here, which is safe only because the earlier
            // check returned on null. The username is passed through AesEncryptor.encrypt, while
            // the password is sent as read from preferences.
            JSONStringer jp = buildRequestJson(formRecord, serverMapObjectId, files, formTable.tableName, encryptor.encrypt(usr, "ENCRYPTION_KEY_PLACEHOLDER"), pwd);
            sr.setJson(jp);

            // Generate a URL ready to receive our data
            URL url = null;
            try {
                // A URL that SyncEngine builds badly fails here, and its message is shown to the
                // user.
                url = new URL(SyncEngine.buildSyncUrl(sr));
            } catch (MalformedURLException mue) {
                FileLogger.logThrowable(mue);
                errorMessage = "Error generating URL: " + mue.getMessage();
                return false;
            }

            // Establish a connection with the target service
            URLConnection connection = null;
            try {
                connection = url.openConnection();
                connection.setDoOutput(true);
                // The cast type follows Settings2.syncUseHttps, so the scheme of the built URL
                // must match that setting. A mismatch throws ClassCastException, which the
                // IOException catch does not handle; the outer catch reports it as "Exception
                // caught". Chunk length 0 asks for the default chunk size.
                if (Settings2.syncUseHttps) {
                    ((HttpsURLConnection) connection).setChunkedStreamingMode(0);
                    ((HttpsURLConnection) connection).setRequestMethod("POST");
                } else {
                    ((HttpURLConnection) connection).setChunkedStreamingMode(0);
                    ((HttpURLConnection) connection).setRequestMethod("POST");
                }
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // Connecting may take up to 10 seconds and each read up to 60 seconds before an
                // exception ends the send.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                FileLogger.logInfo("ConnectionFailed: " + ioe.getMessage());
                errorMessage = "Internet connection failed. Please check your connection and try again. Message: " + ioe.getMessage();
                return false;
            }

            String msg = "Sync: " + (sr.getAction().formattedString + sr.getType().formattedString) + " -- id:" + sr.getProjectId();

            if (sr.getFormData() != null) {
                msg += " Form: " + sr.getFormData().toString();
            }

            // The debug log line records the action, type, id and form data before anything goes
            // over the network.
            FileLogger.writeLog("D", "DataSyncService", msg);

            // Properties must all be set before connect, and the body is written after it. The
            // body is only written when the request holds JSON.
            connection.connect();

            // Send the request body
            if (sr.getJson() != null) {
                OutputStreamWriter out = new OutputStreamWriter(
                        connection.getOutputStream());
                out.write(sr.getJson().toString());
                out.close();
            }

            // Reading the response code waits for the server to finish with the posted body.
            int responseCode = Settings2.syncUseHttps ? ((HttpsURLConnection) connection).getResponseCode() : ((HttpURLConnection) connection).getResponseCode();

            // Only HTTP 200 counts as delivered. Any other status returns false without setting
            // errorMessage.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                String response = FileUtils.readStream(inputStream);

                // Inserts also pass the constructor's mapObjectId, which names the storage folder
                // the form moves into. Updates need no move.
                if (sr.getAction() == SyncRequest.Action.INSERT) {
                    if (!handleInsertResponse(sr, response, context, mapObjectId)) {
                        errorMessage = "Failed to handle response: " + response;
                        return false;
                    }
                } else {
                    if (!handleUpdateResponse(sr, response, context)) {
                        errorMessage = "Failed to handle response: " + response;
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception error) {
            errorMessage = "Exception caught: " + error.getMessage();
            FileLogger.logThrowable(error);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // The dialog is dismissed only if it is still showing, so a dialog already gone does not
        // cause a dismiss call.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (success) {
            AppDialogs.showResourceDialog(R.string.send_results, R.string.force_send_success, context);
        } else {
            AppDialogs.showTitledDialog(R.string.send_results, this.errorMessage, context);
        }
    }

    /**
     * Produces {"obj":{FormInfoId, RowId, MapObjectId, FormName, FileName, SyncVersion, Creator,
     * LastUser, Files:[{FileName, FileBytes}]}, "tableType", "usr", "pwd"}. The Files array is
     * left out entirely when the map is null or empty.
     */
    public static JSONStringer buildRequestJson(FormRecord record, int mapObjectId, Map<String, byte[]> filesMap, String formTableName, String usr, String pwd) {
        JSONStringer output = new JSONStringer();
        try {
            output.object().key("obj").object().key("FormInfoId").value(record.formInfoId).key("RowId").value(record.rowId)
                    .key("MapObjectId").value(mapObjectId)
                    .key("FormName").value(record.formName)
                    .key("FileName").value(record.fileName)
            .key("SyncVersion").value("TODO")
            .key("Creator").value(record.creator)
                    .key("LastUser").value("TODO");
            // Each file's bytes are Base64-encoded with flag 8. A null byte array is logged and
            // skipped, and so is any entry whose encoding throws, so the array may hold fewer
            // entries than the map.
            if (filesMap != null && filesMap.size() > 0) {
                output.key("Files").array();
                for (Map.Entry<String, byte[]> entry : filesMap.entrySet()) {
                    try {
                        String fileBytesStr = null;
                        if (entry.getValue() == null) {
                            FileLogger.writeLog("E", "TelvoNex", "fileBytes are null");
                        } else{
                            fileBytesStr = android.util.Base64.encodeToString(entry.getValue(), 8);
                        }
                        if (fileBytesStr == null) {
                            FileLogger.writeLog("E", "TelvoNex", "Base64 string is null. unable to get file for stringer.");
                            continue;
                        }
                        FileLogger.writeLog("D","TelvoNex", "str length: "+fileBytesStr.length());
                        output.object()
                                .key("FileName").value(entry.getKey())
                                .key("FileBytes").value(fileBytesStr).endObject();
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                    }
                }
                output.endArray();
            }
            output.endObject().key("tableType").value(formTableName)
                    .key("usr").value(usr).key("pwd").value(pwd).endObject();
        } catch (JSONException e) {
            // On a JSONException the stringer is returned as far as it was built.
            FileLogger.logThrowable(e);
        }
        return output;
    }

    /**
     * The result is true in every path, so failures surface only in the log and through
     * SyncEngine.onSyncError. Only a result that succeeded and carries a new id changes local
     * data.
     */
    private static boolean handleInsertResponse(SyncRequest sr, String response, Context context, int mapObjId) {
        // Parse the result
        SyncResult result = ValnoToSync2.parseResponse(response.trim());
        // The folder move and the row update run inside one database transaction.
        if (result != null && result.isResult() && result.getNewId() != null) {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(context);
            db.runInTransaction(() -> {
                insertFormFile(sr, db, mapObjId, result);
            });
        } else if (result != null) {
            FileLogger.writeLog("E", "TelvoNex",
                    "Unable to handle Form insert. Result: " + response
                            .trim() + " ResultObject: " + result.toString());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
                if (result.getError().trim().toLowerCase().equals("serverdenied")) {
                    // A server denial needs no further handling here.
                }
            }
        }
        return true;
    }

    /**
     * Like the insert handler, this returns true in every path.
     */
    private static boolean handleUpdateResponse(SyncRequest sr, String response, Context context) {
        // Parse the result
        SyncResult result = ValnoToSync2.parseResponse(response.trim());
        if (result != null) {
            // A "conflict" error is handled like success: the local row is still marked clean and
            // takes the returned syncVersion. The check ignores case and surrounding spaces.
            if (result.isResult() || (result.getError() != null && result.getError().trim().toLowerCase().equals("conflict"))) {
                MapItFastDatabase db = MapItFastDatabase.getDatabase(context);
                db.runInTransaction(() -> {
                    updateFormResponse(sr, db, result);
                });
            } else {
                FileLogger.writeLog("E", "TelvoNex",
                        "Unable to handle FormObject update. Result: " + response
                                .trim() + " ResultObject: " + result.toString());
                if (result.getError() != null) {
                    // A "deleted" error is only logged. Every other error is also passed to
                    // SyncEngine.onSyncError.
                    if (!result.getError().trim().toLowerCase().equals("deleted")) {
                        SyncEngine.onSyncError(result.getError());
                    }
                    if (result.getError().trim().toLowerCase().equals("serverdenied")) {
                        // A server denial needs no further handling here.
                    }
                }
            }
        }
        return true;
    }

    /**
     * Finds the local form row by formInfoId, localId and the request's project id, using the DAO
     * for the request's form table. A missing row throws NullPointerException when its
     * fileLocation is read. Like every exception here, it is logged and ends the method with no
     * update. The form's folder is then renamed to its server-keyed location, and the row takes
     * the server's rowId and syncVersion.
     */
    private static void insertFormFile(SyncRequest sr, MapItFastDatabase db, int mapId, SyncResult result) {
        try {
            PictureFormRow pictureFormRow = null;
            GeoLineFormRecord xmlFormRecord = null;
            PictureFormRow photoFormRow = null;
            GeoLineFormRecord formInfo2 = null;
            AssetForm backupFormRecord = null;

            String oldPath = null;
            switch (sr.getForm()) {
                case PointForm:
                    pictureFormRow = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    oldPath = pictureFormRow.fileLocation;
                    break;
                case PictureForm:
                    photoFormRow = db.getPictureFormDao().findByIds(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    oldPath = photoFormRow.fileLocation;
                    break;
                case GeoPolygonForm:
                    xmlFormRecord = db.getGeoPolygonFormDao().getFormByFormInfoAndLocalId(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    oldPath = xmlFormRecord.fileLocation;
                    break;
                case GeoLineForm:
                    formInfo2 = db.getGeoLineFormDao().findByIds(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    oldPath = formInfo2.fileLocation;
                    break;
                case AssetForm:
                    backupFormRecord = db.getAssetFormDao().findByLocalAndMapObject(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    oldPath = backupFormRecord.fileLocation;
                    break;
            }
            // The form file must still exist before anything is moved; otherwise the method stops
            // with nothing changed.
            if (oldPath == null || !new File(oldPath).exists()) throw new Exception("Error inserting form, old location doesn't exist!");
            File oldFile = new File(oldPath);
            String fileName = oldFile.getName();

            // The new folder path is EXISTING_FORMS_PATH/mapId/projectId/formInfoId/newId. For
            // example, mapId 7, project 42, form info 3 and new id 915 give .../7/42/3/915.
            File newDir = new File(MapItFastApp.EXISTING_FORMS_PATH + File.separator + mapId + File.separator + sr.getProjectId() + File.separator + sr.getFormData().formInfoId + File.separator + result.getNewId());
            // The whole parent folder moves, not just the file. If renameTo fails, the row keeps
            // its old path but still takes the new rowId.
            if (oldFile.getParentFile().renameTo(newDir)) {
                // Rename success.
                oldPath = newDir.getPath()+File.separator+fileName;
            }

            switch (sr.getForm()) {
                case PointForm:
                    pictureFormRow.fileLocation = oldPath;
                    pictureFormRow.fileName = fileName;
                    pictureFormRow.rowId = result.getNewId();
                    pictureFormRow.syncVersion = result.getDetails();
                    // An "I" row is now clean. An "O" row becomes "U" and keeps its dirty flag, so
                    // a later sync sends it as an update. Any other operation leaves both values
                    // as they are.
                    if (pictureFormRow.operation.equals("I")) {
                        pictureFormRow.isDirty = false;
                    } else if (pictureFormRow.operation.equals("O")) {
                        pictureFormRow.operation = "U";
                    }
                    // The server message overwrites syncError only when it is non-empty, so an
                    // empty message leaves an earlier error in place.
                    if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        pictureFormRow.syncError = result.getMessage();
                    }
                    db.getPointFormDao().update(pictureFormRow);
                    break;
                // Picture, line, polygon and asset forms follow the same steps as point forms,
                // each through its own DAO.
                case PictureForm:
                    photoFormRow.fileLocation = oldPath;
                    photoFormRow.fileName = fileName;
                    photoFormRow.rowId = result.getNewId();
                    photoFormRow.syncVersion = result.getDetails();
                    if (photoFormRow.operation.equals("I")) {
                        photoFormRow.isDirty = false;
                    } else if (photoFormRow.operation.equals("O")) {
                        photoFormRow.operation = "U";
                    }
                    if(result.getMessage()!=null && !result.getMessage().isEmpty()){
                        photoFormRow.syncError = result.getMessage();
                    }
                    db.getPictureFormDao().update(photoFormRow);
                    break;
                case GeoLineForm:
                    formInfo2.fileLocation = oldPath;
                    formInfo2.fileName = fileName;
                    formInfo2.rowId = result.getNewId();
                    formInfo2.syncVersion = result.getDetails();
                    if (formInfo2.operation.equals("I")) {
                        formInfo2.isDirty = false;
                    } else if (formInfo2.operation.equals("O")) {
                        formInfo2.operation = "U";
                    }
                    if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        formInfo2.syncError = result.getMessage();
                    }
                    db.getGeoLineFormDao().update(formInfo2);
                    break;
                case GeoPolygonForm:
                    xmlFormRecord.fileLocation = oldPath;
                    xmlFormRecord.fileName = fileName;
                    xmlFormRecord.rowId = result.getNewId();
                    xmlFormRecord.syncVersion = result.getDetails();
                    if (xmlFormRecord.operation.equals("I")) {
                        xmlFormRecord.isDirty = false;
                    } else if (xmlFormRecord.operation.equals("O")) {
                        xmlFormRecord.operation = "U";
                    }
                    if(result.getMessage()!=null && !result.getMessage().isEmpty()){
                        xmlFormRecord.syncError = result.getMessage();
                    }
                    db.getGeoPolygonFormDao().update(xmlFormRecord);
                    break;
                case AssetForm:
                    backupFormRecord.fileLocation = oldPath;
                    backupFormRecord.fileName = fileName;
                    backupFormRecord.rowId = result.getNewId();
                    backupFormRecord.syncVersion = result.getDetails();
                    if (backupFormRecord.operation.equals("I")) {
                        backupFormRecord.isDirty = false;
                    } else if(backupFormRecord.operation.equals("O")){
                        backupFormRecord.operation = "U";
                    }
                    if(result.getMessage()!=null && !result.getMessage().isEmpty()){
                        backupFormRecord.syncError= result.getMessage();
                    }
                    db.getAssetFormDao().update(backupFormRecord);
                    break;
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            return;
        }
    }

    /**
     * Looks up the row the same way as insertFormFile. A missing row ends the method with no
     * change. Otherwise the row takes the returned syncVersion, is marked clean and records any
     * non-empty server message. Unlike an insert, it keeps its rowId, operation and file location.
     */
    private static void updateFormResponse(SyncRequest sr, MapItFastDatabase db, SyncResult result) {
        try {
            switch (sr.getForm()) {
                case PointForm:
                    PictureFormRow pictureFormRow = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    if (pictureFormRow == null) return;
                    pictureFormRow.syncVersion = result.getDetails();
                    pictureFormRow.isDirty = false;
                    if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        pictureFormRow.syncError = result.getMessage();
                    }
                    db.getPointFormDao().update(pictureFormRow);
                    break;
                case PictureForm:
                    PictureFormRow photoFormRow = db.getPictureFormDao().findByIds(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    if (photoFormRow == null) return;
                    photoFormRow.syncVersion = result.getDetails();
                    photoFormRow.isDirty = false;
                    if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        photoFormRow.syncError = result.getMessage();
                    }
                    db.getPictureFormDao().update(photoFormRow);
                    break;
                case GeoLineForm:
                    GeoLineFormRecord formInfo2 = db.getGeoLineFormDao().findByIds(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    if (formInfo2 == null) return;
                    formInfo2.syncVersion = result.getDetails();
                    formInfo2.isDirty = false;
                    if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        formInfo2.syncError = result.getMessage();
                    }
                    db.getGeoLineFormDao().update(formInfo2);
                    break;
                case GeoPolygonForm:
                    GeoLineFormRecord xmlFormRecord = db.getGeoPolygonFormDao().getFormByFormInfoAndLocalId(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    if (xmlFormRecord == null) return;
                    xmlFormRecord.syncVersion = result.getDetails();
                    xmlFormRecord.isDirty = false;
                    if(result.getMessage()!=null && !result.getMessage().isEmpty()){
                        xmlFormRecord.syncError = result.getMessage();
                    }
                    db.getGeoPolygonFormDao().update(xmlFormRecord);
                    break;
                case AssetForm:
                    AssetForm assetForm = db.getAssetFormDao().findByLocalAndMapObject(sr.getFormData().formInfoId, sr.getFormData().localId, sr.getProjectId());
                    if (assetForm == null) return;
                    assetForm.syncVersion = result.getDetails();
                    assetForm.isDirty = false;
                    if(result.getMessage()!=null && !result.getMessage().isEmpty()){
                        assetForm.syncError = result.getMessage();
                    }
                    db.getAssetFormDao().update(assetForm);
                    break;
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            return;
        }
    }
}
