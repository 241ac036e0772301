/*
 * Copies lookup data from the legacy SQLite databases and a Realm store into the Room database,
 * then starts ProjectMigrationTask for one project. findLegacyProjectId decides whether migration
 * is needed and which project id to pass. doInBackground copies data dictionaries, their items,
 * icons, form permissions, forms, layers and offline overlays in that order; it reads each legacy
 * table fully into a list and inserts the list as one array. A shared StringBuilder collects read
 * errors, and success needs both no exception and an empty builder. onPostExecute chains the
 * project migration whatever the result.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.ui.AppDialogs;

import app.database.DataDictionary;
import app.database.DataDictionary2;
import app.database.DataDictionaryItem;
import app.database.Icon;
import app.database.OfflineOverlay;
import app.database2.BaseDatabase;
import app.database2.FormsDatabase;
import app.database2.LayersDatabase;
import app.database2.MapItFastDatabaseHelper;
import app.talnobex.FormInfo;
import app.talnobex.FormPermissions;

import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionary;
import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionaryItem;
import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionaryItem_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_DataDictionary_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Icon;
import com.dorlero.MapItFast.BusinessObjects.Be_Icon_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Forms.Be_FormPermissions;
import com.dorlero.MapItFast.BusinessObjects.Forms.Be_FormPermissions_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormXml;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormXmlDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Layers.Layer;
import com.dorlero.MapItFast.BusinessObjects.Layers.LayerDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Layers.OfflineLayer;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.FileLogger;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MigrateDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Passed unchanged to ProjectMigrationTask once this task finishes.
     */
    Integer projectId = null;

    private MapItFastMobile activity;
    private ProgressDialog progressDialog;

    /**
     * The int parameter unboxes its argument, so a null from findLegacyProjectId must be handled
     * before this constructor is called.
     */
    public MigrateDatabaseTask(MapItFastMobile activity,int pId) {
        this.activity = activity;
        projectId = pId;
        progressDialog = new ProgressDialog(this.activity);
    }

    /**
     * The first project left in the legacy database while Room holds no project yet, or null when
     * there is nothing to migrate.
     */
    public static Integer findLegacyProjectId(MapItFastMobile activity) {
        // Any project already in Room ends the check without opening the legacy database.
        if (!MapItFastDatabase.getDatabase(activity).getProjectDao().getAll().isEmpty()) {
            return null;
        }
        MapItFastDatabaseHelper helper = MapItFastDatabaseHelper.getInstance(activity);
        List<Be_Project> projects = new ArrayList<Be_Project>();
        try {
            Be_Project_Data_Access projectDa = new Be_Project_Data_Access(helper.getReadableDatabase());
            // Reads every legacy project with the default sort and filter. Errors collected in the
            // throwaway StringBuilder are ignored, and an exception leaves the list empty, so the
            // method returns null.
            projectDa.Get(projectDa.new SelectionSort(), projectDa.new SelectionFilter(), projects, new StringBuilder());
        } catch (Exception ex) {
            FileLogger.logException(ex);
        } finally {
            // The helper's database is closed even when the read fails.
            helper.closeDatabase();
        }
        // The first project in the order Get returned is the one that gets migrated.
        return projects.isEmpty() ? null : projects.get(0).ProjectId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MapItFastDatabase room = MapItFastDatabase.getDatabase(activity);
        MapItFastDatabaseHelper mapItFastDatabaseHelper = MapItFastDatabaseHelper.getInstance(activity);
        LayersDatabase layersHelper = LayersDatabase.getInstance(activity);
        StringBuilder errors = new StringBuilder();
        FormsDatabase formsHelper = FormsDatabase.getInstance(activity);
        // The Realm instance uses the layer database's configuration and is closed in finally on
        // every path.
        Realm realm = Realm.getInstance(LayersDatabase.getInstance(activity).getRealmConfiguration());

        SQLiteDatabase _db = null, _layerDB = null, _formsDB = null;
        try {
            // The forms database is opened writable and the other two readable; if one open
            // throws, the later handles stay null and finally skips them.
            _db = mapItFastDatabaseHelper.getReadableDatabase();
            _layerDB = layersHelper.getReadableDatabase();
            _formsDB = formsHelper.getWritableDatabase();
            // The transactions are never marked successful, so the old databases stay unchanged.
            _formsDB.beginTransaction();
            _db.beginTransaction();
            _layerDB.beginTransaction();

            Be_DataDictionary_Data_Access datad = new Be_DataDictionary_Data_Access(_db);
            // Get fills raw lists whose elements are cast one by one below; an element of the
            // wrong type throws into the catch and fails the migration.
            ArrayList datas = new ArrayList();
            // Read problems are appended to errors, which is checked before reporting success. A
            // failed read leaves its list short, and the migration then returns false.
            datad.Get(datad.new SelectionSort(), datad.new SelectionFilter(), datas, errors);

            Be_DataDictionaryItem_Data_Access datai = new Be_DataDictionaryItem_Data_Access(_db);
            ArrayList datais = new ArrayList();
            datai.Get(datai.new SelectionSort(), datai.new SelectionFilter(), datais, errors);

            List<DataDictionary> dictionaries = new ArrayList<DataDictionary>();
            List<DataDictionaryItem> dictionaryItems = new ArrayList<DataDictionaryItem>();

            // Each legacy dictionary maps one-to-one onto a Room DataDictionary and keeps its id,
            // so the copied items still reach their dictionary through dictionaryId.
            for (int i = 0; i < datas.size(); i++) {
                Be_DataDictionary s = (Be_DataDictionary) datas.get(i);
                DataDictionary oldFashioned = new DataDictionary();
                oldFashioned.creator = s.Creator;
                oldFashioned.id = s.DataDictionaryId;
                oldFashioned.description = s.Description;
                oldFashioned.title = s.Title;
                dictionaries.add(oldFashioned);
            }

            for (int i = 0; i < datais.size(); i = i + 1) {
                // Every item field is copied across, including its own id, its dictionary id and
                // its icon id.
                Be_DataDictionaryItem sd = (Be_DataDictionaryItem) datais.get(i);
                DataDictionaryItem oldFashioned = new DataDictionaryItem();
                oldFashioned.color = sd.Color;
                oldFashioned.dictionaryId = sd.DataDictionaryId;
                oldFashioned.itemId = sd.DataDictionaryItemId;
                oldFashioned.description = sd.Description;
                oldFashioned.fillColor = sd.FillColor;
                oldFashioned.iconId = sd.IconId;
                oldFashioned.isLine = sd.IsLine;
                oldFashioned.isPicture = sd.IsPicture;
                oldFashioned.isPoint = sd.IsPoint;
                oldFashioned.isPolygon = sd.IsPolygon;
                oldFashioned.style = sd.Style;
                oldFashioned.timesUsed = sd.TimesUsed;
                oldFashioned.title = sd.Title;
                oldFashioned.width = sd.Width;
                dictionaryItems.add(oldFashioned);
            }

            DataDictionary[] dictionaryArray = new DataDictionary[dictionaries.size()];
            dictionaryArray = dictionaries.toArray(dictionaryArray);

            DataDictionaryItem[] dictionaryItemArray = new DataDictionaryItem[dictionaryItems.size()];
            dictionaryItemArray = dictionaryItems.toArray(dictionaryItemArray);

            // Dictionaries are inserted before their items, and each whole table goes in with a
            // single array call.
            room.getDataDictionaryDao().insertAll(dictionaryArray);

            room.getDataDictionaryItemDao().insert(dictionaryItemArray);

            Be_Icon_Data_Access IconData_Access = new Be_Icon_Data_Access(_db);

            ArrayList icons = new ArrayList();

            IconData_Access.Get(IconData_Access.new SelectionSort(), IconData_Access.new SelectionFilter(), icons, errors);

            List<Icon> iconList = new ArrayList<Icon>();
            for (int i = 0; i < icons.size(); i++) {
                Be_Icon ia = (Be_Icon) icons.get(i);
                Icon oldFashioned = new Icon();
                oldFashioned.iconId = ia.IconId;
                oldFashioned.location = ia.Location;
                oldFashioned.name = ia.Name;
                // A decode failure, including a null IconData, is logged, and the icon is still
                // inserted with imageData left as constructed.
                try {
                    oldFashioned.imageData = android.util.Base64.decode(ia.IconData, android.util.Base64.DEFAULT);
                } catch (Exception ex) {
                    FileLogger.logException(ex);
                }
                iconList.add(oldFashioned);
            }

            Icon[] iconsArray = new Icon[iconList.size()];
            iconsArray = iconList.toArray(iconsArray);

            room.getIconDao().insert(iconsArray);

            Be_FormPermissions_Data_Access FormPermission_Data_Access = new Be_FormPermissions_Data_Access(_db);
            List<Be_FormPermissions> foundPermissions = new ArrayList<Be_FormPermissions>();
            FormPermission_Data_Access.Get(FormPermission_Data_Access.new SelectionSort(), FormPermission_Data_Access.new SelectionFilter(), foundPermissions, errors);
            List<FormPermissions> permissionsList = new ArrayList<FormPermissions>();
            // Each permission keeps its formInfoId, which ties it to the forms copied next.
            for (int j = 0; j < foundPermissions.size(); j++) {
                Be_FormPermissions fp = foundPermissions.get(j);
                FormPermissions formPermissions = new FormPermissions();
                formPermissions.contributePermission = fp.ContributePermission;
                formPermissions.deletePermission = fp.DeletePermission;
                formPermissions.editPermission = fp.EditPermission;
                formPermissions.viewPermission = fp.ViewPermission;
                formPermissions.formInfoId = fp.FormInfoId;

                permissionsList.add(formPermissions);

            }
            FormPermissions[] permissionsListArray = new FormPermissions[permissionsList.size()];
            permissionsListArray = permissionsList.toArray(permissionsListArray);

            room.getFormPermissionsDao().insertAll(permissionsListArray);

            FormXmlDataAccess formInfoDataAccess = new FormXmlDataAccess(_formsDB);
            List<FormXml> foundForms = new ArrayList<FormXml>();
            // This access object takes plain lists for sort and filter; with empty lists it reads
            // every form from the forms database.
            formInfoDataAccess.Get(new ArrayList<>(), new ArrayList<>(), foundForms, errors);

            List<FormInfo> formInfos = new ArrayList<FormInfo>();
            for (final FormXml fx : foundForms) {
                FormInfo formInfo = new FormInfo();
                formInfo.formDescription = fx.FormDescription;
                // Target fields do not share names with their sources: formCode takes FormId,
                // active takes IsEncryptedForm, typeName takes LocalXmlLocation, sortOrder takes
                // ModelVersion and version takes UIVersion. This block is the only record of which
                // legacy column feeds which Room field.
                formInfo.formCode = fx.FormId;
                formInfo.formInfoId = fx.FormInfoId;
                formInfo.formName = fx.FormName;
                formInfo.active = fx.IsEncryptedForm;
                formInfo.typeName = fx.LocalXmlLocation;
                formInfo.sortOrder = fx.ModelVersion;
                formInfo.version = fx.UIVersion;
                formInfos.add(formInfo);
            }
            FormInfo[] dbFormInfoList = new FormInfo[formInfos.size()];
            dbFormInfoList = formInfos.toArray(dbFormInfoList);

            room.getFormXmlDao().insert(dbFormInfoList);

            // This first Realm transaction encloses the layer read and the Room insert and is
            // committed right after them.
            realm.beginTransaction();
            LayerDataAccess layerDataAccess = new LayerDataAccess(_layerDB);
            List<Layer> ld = new ArrayList<Layer>();
            List<DataDictionary2> layerList = new ArrayList<DataDictionary2>();

            layerDataAccess.Get(layerDataAccess.new SelectionSort(), layerDataAccess.new SelectionFilter(), ld, errors);

            // Each legacy layer becomes a top-level entry with a null parentId, taking kind from
            // Version and path from Description.
            for (final Layer l : ld) {
                DataDictionary2 layer = new DataDictionary2();
                layer.kind = l.Version;

                Boolean isViewing = l.IsViewing;
                layer.parentId = null;
                layer.path = l.Description;
                layer.id = l.LayerId;
                layer.name = l.Title;

                layerList.add(layer);
            }
            DataDictionary2[] layerListArray = new DataDictionary2[layerList.size()];
            layerListArray = layerList.toArray(layerListArray);

            room.getLayersetDao().insert(layerListArray);

            realm.commitTransaction();
            // The offline layers live in Realm, so they are queried inside a second Realm
            // transaction that is committed after the Room insert.
            realm.beginTransaction();
            List<OfflineLayer> oldOverlays = realm.where(OfflineLayer.class).findAll();

            List<OfflineOverlay> overlayList = new ArrayList<OfflineOverlay>();
            // Each Realm OfflineLayer is copied field by field into a plain OfflineOverlay while
            // the transaction is still open, before the results go to Room.
            for(OfflineLayer overlay : oldOverlays){
                OfflineOverlay newOverlay = new OfflineOverlay();
                newOverlay.fileLocation = overlay.getFileLocation();
                newOverlay.fileName = overlay.getFileName();
                newOverlay.active = overlay.getActive();
                newOverlay.status = overlay.getStatus();
                newOverlay.type = overlay.getType();
                newOverlay.shapefileId = overlay.getShapefileId();

                overlayList.add(newOverlay);
            }
            OfflineOverlay[] overlayArray = new OfflineOverlay[overlayList.size()];
            overlayArray = overlayList.toArray(overlayArray);

            room.getOfflineOverlayDao().insert(overlayArray);

            realm.commitTransaction();

        } catch (Exception ex) {
            FileLogger.logException(ex);
            return Boolean.FALSE;
        } finally {
            // Each end call is wrapped on its own, so an exception from one, such as ending a
            // transaction that never began, cannot stop the others or the Realm close.
            if (_db != null) {
                try {
                    _db.endTransaction();
                    mapItFastDatabaseHelper.isPendingWrite();
                } catch (Exception ignored) {
                }
            }
            if (_formsDB != null) {
                try {
                    _formsDB.endTransaction();
                    formsHelper.isPendingWrite();
                } catch (Exception ignored) {
                }
            }
            if (_layerDB != null) {
                try {
                    _layerDB.endTransaction();
                    layersHelper.isPendingWrite();
                } catch (Exception ignored) {
                }
            }
            // After an exception inside either Realm transaction, the open transaction is
            // cancelled before the instance is closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

        // A run with no exception still fails here when any Get appended to errors.
        return errors.length() == 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        FileLogger.writeLog("I", "MigrateDatabase", "Initital Database Migration Finished. Cleaning up.");
        // As with the load task's dialog, the reference is cleared only if the dialog was still
        // showing.
        if (this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                FileLogger.logException(e);
            } finally {
                this.progressDialog = null;
            }
        }

        // A failed metadata migration is reported, but the chain continues.
        if(!result){
            AppDialogs.showDialog("Migrate Failed", "Failed to migrate Meta Data. This won't really cause any issues, but will require an internet connection to download your company's data.", this.activity);
        }

        // The project migration starts here for every result, so it runs only after this task's
        // background work has ended.
        ProjectMigrationTask projectMigrationTask = new ProjectMigrationTask(this.activity, projectId);
        projectMigrationTask.execute();
    }


    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the user cannot back out between the metadata copy
        // and the project migration that follows.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Migrating Database...");
        this.progressDialog.show();
    }

}
