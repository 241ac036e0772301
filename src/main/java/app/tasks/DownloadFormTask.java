/*
 * Syncs one form record with the server and then opens it. In the background it pushes either the
 * queued item or the record itself through the sync engine. On success it reloads the stored row
 * for the given form table, inside a database transaction, into result. On the UI thread it copies
 * the form's folder into a temporary folder. Depending on an edit permission check, it then
 * launches form entry and shows the form editable, or shows it without edit. Failure paths hand
 * null to the callback.
 */
package app.tasks;

import android.os.AsyncTask;

import app.forms.FormListener;
import app.forms.FormRecord;
import app.map.MapItemOverlay;
import app.ui.FormsTabFragment;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.PermissionChecker;

import java.io.File;

public class DownloadFormTask extends AsyncTask<Void, Void, Boolean> {

    private String formName;
    private FormRecord formItem;
    private FormTable formTable;
    private Integer formId;
    private FormListener formListener;
    private MapItemOverlay formActions;
    private FormsTabFragment callback;
    private FormRecord result;

    public DownloadFormTask(String formName, FormRecord formItem, FormTable formTable, Integer formId, MapItemOverlay formActions, FormListener formListener, FormsTabFragment callback) {
        this.formName = formName;
        this.formItem = formItem;
        this.formTable = formTable;
        this.formId = formId;
        this.formActions = formActions;
        this.formListener = formListener;
        this.callback = callback;
        this.result = null;
    }

    /**
     * Looks up the local row by form info id, row id and server map object id, using the DAO that
     * matches formTable, and converts it to a FormRecord. No match, or an exception, leaves result
     * null. Exceptions are logged and not rethrown, so the transaction still completes.
     */
    private void loadFormRecord(MapItFastDatabase db) {
        try {
            switch (formTable) {

                case PointForm: {
                    app.talnobex.PictureFormRow formRow;
                    formRow = db.getPointFormDao().findByFormInfoIdRowIdServerMapObjectId(formItem.formInfoId, formItem.rowId, formItem.serverMapObjectId);

                    if (formRow != null) {
                        result = formRow.toModel();
                    }
                    break;
                }

                case PictureForm: {
                    app.talnobex.PictureFormRow formRow;
                    formRow = db.getPictureFormDao().findByIdsAndType(formItem.formInfoId, formItem.rowId, formItem.serverMapObjectId);

                    if (formRow != null) {
                        result = formRow.toModel();
                    }
                    break;
                }

                case GeoLineForm: {
                    app.talnobex.GeoLineFormRecord formRecord = null;
                    formRecord = db.getGeoLineFormDao().findByIdsOrDefault(formItem.formInfoId, formItem.rowId, formItem.serverMapObjectId);

                    if (formRecord != null) {
                        result = formRecord.toDescriptor();
                    }
                    break;
                }

                case GeoPolygonForm: {
                    app.talnobex.GeoLineFormRecord geoFormRecord = db.getGeoPolygonFormDao().getFormByFormInfoAndRowId(formItem.formInfoId, formItem.rowId, formItem.serverMapObjectId);

                    if (geoFormRecord != null) {
                        result = geoFormRecord.toDescriptor();
                    }
                    break;
                }

                case AssetForm: {
                    app.talnobex.AssetForm assetForm = db.getAssetFormDao().findByServerKey(formItem.formInfoId, formItem.rowId, formItem.serverMapObjectId);

                    if (assetForm != null) {
                        result = assetForm.toModel();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MapItFastMobile context = (MapItFastMobile) MapItFastMobile.getAppContext();

        boolean success;
        // A record with a queue item is pushed as a queued form; otherwise the record itself is
        // pushed.
        if (formItem.queueItem != null) {
            success = context.syncEngine.pushForm(formItem.queueItem, formTable);
        } else {
            success =  context.syncEngine.pushRecord(formItem, formTable);
        }

        if (success) {
            MapItFastDatabase db;
            db = MapItFastDatabase.getDatabaseWithFallback(context.getApplicationContext());
            db.runInTransaction(() -> loadFormRecord(db));
        }

        return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (success) {
            // Marked as downloaded before the copy, so it stays so even if opening the form fails below.
            formItem.syncState = 0;

            try {
                File tempFormFolder = FormsTabFragment.createTempFormDir();
                // When the row lookup found nothing, result is null and this dereference throws.
                // The catch below then reports null to the callback.
                String newFormPath = tempFormFolder.getPath() + File.separator + result.fileName;

                File formFile = new File(result.fileLocation);

                // A missing source file is only logged. The folder copy still runs on its parent,
                // and any exception from it lands in the catch.
                if (!formFile.exists()) {
                    FileLogger.writeLog("E", "", "Unable to locate file:" + result.fileLocation);
                }

                // The whole folder holding the form file is copied, so files beside it travel too.
                // newFormPath names the file inside the temporary folder.
                File originalFile = formFile.getParentFile();
                FileUtils.copyRecursive(originalFile, tempFormFolder);

                // With edit rights, form entry is launched on the temporary copy and the form is
                // shown with the second argument false. Without them, the form is shown with that
                // argument true, which is the no-edit case.
                if (PermissionChecker.checkPermission(result.formInfoId, result.creator, (MapItFastMobile) MapItFastMobile.getAppContext(), "check_edit_permissions")) {
                    formActions.launchFormEntry("MapItFast_FormAction_Edit", newFormPath, formName, result.localId, formTable, formId, result.formInfoId, String.valueOf(result.mapObjectId), formListener, null, false);
                    callback.showForm(result, false);
                } else {
                    //failed permissions, show form with no edit permission
                    callback.showForm(result, true);
                }
            } catch (Exception e) {
                FileLogger.logException(e);
                callback.showForm(null, false);
            }
        } else {
            callback.showForm(null, false);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FileLogger.writeLog("D", "DownloadFormTask", "Sync: starting async form download");
    }
}
