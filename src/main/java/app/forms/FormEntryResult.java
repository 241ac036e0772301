/*
 * Takes the file the external form app wrote, records it in the form table it was launched for,
 * then reopens the map object's dialog. store is the only entry point: it checks that the instance
 * file exists and sends spray job forms to storeSprayForm. Otherwise it runs storeEdit (request
 * code 11), or moveToUnsynchronized followed by storeNew (every other code), inside one Room
 * transaction. storeEdit relies on copyBack and nextOperation to refresh the stored row, while
 * storeNew builds a fresh row for each table. When no exception reaches store, the overlay item of
 * the same map object is looked up so its dialog can be shown again.
 */
package app.forms;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.FormLaunchParams;

import org.joda.time.DateTime;
import org.osmdroid.views.overlay.OverlayItem;

import java.io.File;

import app.talnobex.AssetForm;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;

/**
 * Stores what the external form app filled in, once it returns (request 10 add, 11 edit, 13
 * duplicate), as a row of the form table the entry was launched for (MapItemOverlay.launchFormEntry
 * keeps the launch in MapItFastMobile.pendingForm). An added or duplicated form moves from its temp
 * folder to UNSYNCHRONIZED_FORMS_PATH and becomes a new dirty "I" row; an edited form is copied back
 * over the stored form's folder and its row is queued as an update. The object's dialog then opens
 * on its FORMS tab. Spray job forms (ValnoToForm) are kept in the spray database instead.
 */
public class FormEntryResult {

    public static void store(MapItFastMobile activity, int requestCode, FormLaunchParams form) {
        // Without launch parameters or a target table there is no row to write, so the result is
        // dropped without a log entry.
        if (form == null || form.formTable == null)
            return;
        File instance = new File(form.path);
        // A missing instance file is logged, and nothing is stored or reopened.
        if (!instance.exists()) {
            FileLogger.writeLog("E", "FormEntryResult", "Form instance not found: " + form.path);
            return;
        }
        // Spray forms are kept in a separate database, so they skip both the Room transaction and
        // the dialog step.
        if (form.formTable == FormTable.ValnoToForm) {
            storeSprayForm(activity, requestCode, form, instance);
            return;
        }
        try {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
            // Only 11 counts as an edit; 10, 13 or any other code is stored as a new form.
            if (requestCode == 11) {
                // storeEdit logs its own exceptions, so a failed edit never reaches the catch
                // below and never stops the dialog from reopening.
                db.runInTransaction(() -> storeEdit(db, form, instance));
            } else {
                // The folder is moved before the transaction so that the new row can record its
                // final path; if the move fails, the row keeps the temp path.
                File stored = moveToUnsynchronized(instance);
                // An exception thrown by storeNew rolls the Room transaction back and is logged
                // below.
                db.runInTransaction(() -> storeNew(db, form, stored, activity));
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            // Returning here keeps the dialog closed when the new form was not stored.
            return;
        }
        OverlayItem item = null;
        // Only the four map object tables have a lookup here; an AssetForm or any other table
        // leaves item null and ends at the check below.
        switch (form.formTable) {
            case PointForm: item = activity.mapHolder.layerOverlay.findPointById(form.mapObjectId); break;
            case PictureForm: item = activity.mapHolder.layerOverlay.findPictureById(form.mapObjectId); break;
            case GeoLineForm: item = activity.mapHolder.layerOverlay.findLineById(form.mapObjectId); break;
            case GeoPolygonForm: item = activity.mapHolder.layerOverlay.findPolygonById(form.mapObjectId); break;
        }
        if (item == null)
            return;
        // A dialog still open from before the form app started shows the old list, so it is replaced.
        Fragment open = activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog");
        if (open instanceof DialogFragment)
            ((DialogFragment) open).dismiss();
        // tryOpenItemDialog takes the item's index in the overlay, which is found again here
        // because the item was looked up by its map object id.
        activity.mapHolder.layerOverlay.tryOpenItemDialog(activity.mapHolder.layerOverlay.indexOf(item), activity.mapHolder.mapView, 1);
    }

    /**
     * A spray job's form (SprayFormsDialog): a new one becomes a ValnoToForm row of the job
     * (mapObjectId) and its application (formId); an edited one (id = its row) is copied back over the
     * stored form's folder.
     */
    private static void storeSprayForm(MapItFastMobile activity, int requestCode, FormLaunchParams form, File instance) {
        try {
            // A new FormDatabase is wrapped around the spray database's writable connection for
            // each result.
            app.spray.FormDatabase forms = new app.spray.FormDatabase(app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase());
            app.spray.FormRecord record = new app.spray.FormRecord();
            // For an edit, form.id is the row key, and the loaded fileLocation decides where
            // copyBack writes.
            if (requestCode == 11) {
                forms.load(form.id, record, new StringBuilder());
                // Only the files are refreshed here: the spray row is not written again, and the
                // path that copyBack returns is not kept.
                copyBack(instance, record.fileLocation);
                return;
            }
            // New spray forms are moved like map forms, and the row points at wherever the file
            // ended up.
            File stored = moveToUnsynchronized(instance);
            record.formInfoId = form.formInfoId;
            // The job id travels in mapObjectId and the application number in formId.
            record.projectId = form.mapObjectId;
            record.applicationNumber = form.formId;
            record.formName = form.formName;
            record.fileLocation = stored.getPath();
            record.fileName = stored.getName();
            forms.insert(record, new StringBuilder());
        } catch (Exception ex) {
            // Failures are only logged; store returns right after this method either way.
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Moves a new form's folder from its temp place to UNSYNCHRONIZED_FORMS_PATH; the form file
     * stays where it is when the move fails.
     */
    private static File moveToUnsynchronized(File instance) {
        // The target keeps the temp folder's name: a form at tmp/f12/form.xml goes to
        // UNSYNCHRONIZED_FORMS_PATH/f12/form.xml.
        File dir = new File(MapItFastApp.UNSYNCHRONIZED_FORMS_PATH, instance.getParentFile().getName());
        // Only UNSYNCHRONIZED_FORMS_PATH itself is created; the form folder arrives there through
        // the rename.
        dir.getParentFile().mkdirs();
        // renameTo reports failure by returning false instead of throwing, so on failure the
        // caller gets the original file back.
        return instance.getParentFile().renameTo(dir) ? new File(dir, instance.getName()) : instance;
    }

    private static void storeNew(MapItFastDatabase db, FormLaunchParams form, File file, Context context) {
        // The user name comes from the clUsr preference, with Settings2.selectedFormName as the
        // fallback when it is unset; it fills both creator and lastUser.
        String user = context.getSharedPreferences("MapItFastMobile", Context.MODE_PRIVATE).getString("clUsr", Settings2.selectedFormName);
        // A table without a case here, such as ValnoToForm, writes nothing.
        switch (form.formTable) {
            case PointForm:
            case PictureForm:
                // Point and picture forms share the PictureFormRow shape and differ only in the
                // DAO that inserts them.
                PictureFormRow row = new PictureFormRow();
                row.formInfoId = form.formInfoId;
                row.mapObjectId = form.mapObjectId;
                row.formName = form.formName;
                row.creator = row.lastUser = user;
                // One timestamp serves for both creation and last update, so a new row shows the
                // two as equal.
                row.createdOn = row.lastUpdate = DateTime.now();
                // A dirty "I" row is the case that nextOperation turns into "O" if the form is
                // edited before it is synced.
                row.operation = "I";
                row.isDirty = true;
                row.fileLocation = file.getPath();
                row.fileName = file.getName();
                if (form.formTable == FormTable.PointForm) db.getPointFormDao().insert(row);
                else db.getPictureFormDao().insertAll(row);
                break;
            case GeoLineForm:
            case GeoPolygonForm:
                // Line and polygon forms share GeoLineFormRecord in the same way that point and
                // picture forms share PictureFormRow.
                GeoLineFormRecord record = new GeoLineFormRecord();
                record.formInfoId = form.formInfoId;
                record.mapObjectId = form.mapObjectId;
                record.formName = form.formName;
                record.creator = record.lastUser = user;
                record.createdOn = record.lastUpdate = DateTime.now();
                record.operation = "I";
                record.isDirty = true;
                record.fileLocation = file.getPath();
                record.fileName = file.getName();
                if (form.formTable == FormTable.GeoLineForm) db.getGeoLineFormDao().insert(record);
                else db.getGeoPolygonFormDao().insertAll(record);
                break;
            case AssetForm:
                AssetForm asset = new AssetForm();
                asset.formInfoId = form.formInfoId;
                asset.mapObjectId = form.mapObjectId;
                asset.formName = form.formName;
                asset.creator = asset.lastUser = user;
                asset.createdOn = asset.lastUpdate = DateTime.now();
                asset.operation = "I";
                asset.isDirty = true;
                asset.fileLocation = file.getPath();
                asset.fileName = file.getName();
                db.getAssetFormDao().insertAll(asset);
                break;
        }
    }

    /**
     * A row whose insert is still queued (dirty "I") becomes "O" and stays queued; any other row
     * becomes a dirty "U".
     */
    private static String nextOperation(boolean isDirty, String operation) {
        // Dirty "I" gives "O"; an "I" with isDirty false gives "U"; a dirty "U" stays "U".
        return isDirty && "I".equals(operation) ? "O" : "U";
    }

    private static String copyBack(File instance, String fileLocation) throws Exception {
        // Without a stored location there is nowhere to copy to, so the row is pointed at the
        // returned form where it lies.
        if (fileLocation == null || fileLocation.isEmpty())
            return instance.getPath();
        // The stored file's folder is the target: with fileLocation UNSYNC/f12/form.xml and
        // instance tmp/f40/form.xml, tmp/f40 is copied to UNSYNC/f12 and UNSYNC/f12/form.xml is
        // returned.
        File target = new File(fileLocation).getParentFile();
        FileUtils.copyRecursive(instance.getParentFile(), target);
        return new File(target, instance.getName()).getPath();
    }

    private static void storeEdit(MapItFastDatabase db, FormLaunchParams form, File instance) {
        try {
            switch (form.formTable) {
                case PointForm:
                case PictureForm:
                    // All three ids must match; otherwise the lookup gives null and nothing is
                    // written.
                    PictureFormRow row = form.formTable == FormTable.PointForm
                            ? db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(form.formInfoId, form.id, form.mapObjectId)
                            : db.getPictureFormDao().findByIds(form.formInfoId, form.id, form.mapObjectId);
                    if (row == null) return;
                    // copyBack may throw, and the catch below then leaves the stored row as it
                    // was.
                    row.fileLocation = copyBack(instance, row.fileLocation);
                    // fileName follows the returned path, which always ends in the instance's own
                    // file name.
                    row.fileName = new File(row.fileLocation).getName();
                    row.operation = nextOperation(row.isDirty, row.operation);
                    // The row is marked dirty whatever its state, so it counts as having unsent
                    // changes.
                    row.isDirty = true;
                    row.lastUpdate = DateTime.now();
                    if (form.formTable == FormTable.PointForm) db.getPointFormDao().update(row);
                    else db.getPictureFormDao().update(row);
                    break;
                case GeoLineForm:
                case GeoPolygonForm:
                    GeoLineFormRecord record = form.formTable == FormTable.GeoLineForm
                            ? db.getGeoLineFormDao().findByIds(form.formInfoId, form.id, form.mapObjectId)
                            : db.getGeoPolygonFormDao().getFormByFormInfoAndLocalId(form.formInfoId, form.id, form.mapObjectId);
                    if (record == null) return;
                    record.fileLocation = copyBack(instance, record.fileLocation);
                    record.fileName = new File(record.fileLocation).getName();
                    record.operation = nextOperation(record.isDirty, record.operation);
                    record.isDirty = true;
                    record.lastUpdate = DateTime.now();
                    if (form.formTable == FormTable.GeoLineForm) db.getGeoLineFormDao().update(record);
                    else db.getGeoPolygonFormDao().update(record);
                    break;
                case AssetForm:
                    AssetForm asset = db.getAssetFormDao().findByLocalAndMapObject(form.formInfoId, form.id, form.mapObjectId);
                    if (asset == null) return;
                    asset.fileLocation = copyBack(instance, asset.fileLocation);
                    asset.fileName = new File(asset.fileLocation).getName();
                    asset.operation = nextOperation(asset.isDirty, asset.operation);
                    asset.isDirty = true;
                    asset.lastUpdate = DateTime.now();
                    db.getAssetFormDao().update(asset);
                    break;
            }
        } catch (Exception ex) {
            // Logging here instead of rethrowing lets the surrounding transaction commit; nothing
            // is updated when the exception comes before the update call.
            FileLogger.logThrowable(ex);
        }
    }
}
