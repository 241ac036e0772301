/*
 * Mirrors server-side forms, data dictionaries, permissions, icons, layers, project permissions,
 * the self permission and the latest version string into the local database, form files and shared
 * preferences. Each method sends one blocking GET per call, or one per form in downloadForms,
 * through the engine's HTTP client and parses the body as protobuf or JSON. The boolean methods
 * log and return false when a request or parse throws. Forms take two calls in order:
 * collectStaleFormIds compares the server list with local records and deletes records the server
 * no longer lists, then downloadForms fetches each returned id, writes its files and inserts its
 * record. Database writes run inside runInTransaction through private helpers that log and swallow
 * their own exceptions.
 */
package app.forms.sync;

import android.content.SharedPreferences;

import app.telvonex.SyncEngine;

import app.talnobex.FormInfo;
import app.talnobex.FormPermissions;

import app.database.DataDictionary;
import app.database.DataDictionary2;
import app.database.DataDictionaryItem;
import app.database.Icon;

import app.proto.DataDictionaryList;
import app.proto.DataDictionaryMessage;
import app.proto.DictionaryEntryMessage;
import app.proto.DataDictionaryProtoReader;
import app.proto.Event;
import app.proto.FormDefinitionList;
import app.proto.FormDefinitionMessage;
import app.proto.FormPermissionList;
import app.proto.FormPermissionMessage;
import app.proto.IconList;
import app.proto.IconMessage;
import app.proto.LayerList;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static-only helpers; the methods share no state beyond the database, preferences and the
 * engine's activity passed in.
 */
public class TelvoNex {

    //synchronous
    public static List<Integer> collectStaleFormIds(SyncEngine syncEngine){
        // Keyed by formInfoId; every local form the server also lists is removed from this map, so
        // whatever is left at the end is deleted as stale.
        Map<Integer, FormInfo> allFormsOnDevice = new HashMap<>();

        MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);

        // loadFormsIntoMap swallows its own errors, so a failed read leaves the map empty; then
        // every server form is queued for download and nothing is deleted.
        db.runInTransaction(() -> loadFormsIntoMap(db, allFormsOnDevice));

        List<Integer> formInfoIdsToDownload = new ArrayList<>();
        try {
            String url = Settings2.serverUrl("https://sync.example/api/FormDefinition");

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-protobuf")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();

            // The body is parsed whatever the HTTP status is; a body that is not a valid
            // FormDefinitionList throws and lands in the catch below.
            FormDefinitionList proto = FormDefinitionList.parseFrom(response.body().bytes());
            // An empty server list returns before deleteStaleForms runs, so local forms are kept
            // rather than all being deleted.
            if (proto.getItemCount() == 0) {
                return new ArrayList<>();
            }

            for (FormDefinitionMessage item : proto.getItemsList()) {
                // A form already on the device is downloaded again only when one of the checks
                // below holds; otherwise it is kept as is.
                if (allFormsOnDevice.containsKey(item.getFormInfoId())) {
                    FormInfo formInfo = allFormsOnDevice.get(item.getFormInfoId());
                    boolean addToDownloadList = false;

                    if (formInfo == null) {
                        addToDownloadList = true;
                    } else if (formInfo.version != item.getVersion()) {
                        addToDownloadList = true;
                    } else if (formInfo.typeName == null || formInfo.typeName.trim().length() < 4) {
                        addToDownloadList = true;
                    } else if (!new File(formInfo.typeName).exists()) {
                        // The record exists but its file was removed, for example after a failed
                        // write in downloadForms, so the form is fetched again.
                        addToDownloadList = true;
                    }

                    if (addToDownloadList)
                        formInfoIdsToDownload.add(item.getFormInfoId());

                    // Marks this form as seen so deleteStaleForms will not remove it.
                    allFormsOnDevice.remove(item.getFormInfoId());
                }else{
                    // Known to the server but not on the device, so it is always downloaded.
                    formInfoIdsToDownload.add(item.getFormInfoId());
                }
            }

        } catch (Exception e) {
            FileLogger.logException(e);
            // Returns the ids collected so far and skips deleteStaleForms, so a failed or partial
            // listing never deletes local forms.
            return formInfoIdsToDownload;
        }

        db.runInTransaction(() -> deleteStaleForms(db, allFormsOnDevice));

        return formInfoIdsToDownload;
    }

    //synchronous
    public static void downloadForms(List<Integer> formInfoIdsToDownload, SyncEngine syncEngine) {
        MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);
        // Each id is fetched and saved on its own; any exception is logged and the loop moves on
        // to the next id.
        for (Integer formInfoId : formInfoIdsToDownload) {
            FileLogger.logInfo("Downloading FormInfoId " + formInfoId);
            try {
                String url = Settings2.serverUrl("https://sync.example/api/FormDefinition/" + formInfoId);

                Request request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/x-protobuf")
                        .get()
                        .build();

                Response response = syncEngine.getHttpClient().newCall(request).execute();

                FormDefinitionMessage item = FormDefinitionMessage.parseFrom(response.body().bytes());
                // A message without form data is skipped, so no file is written and no record is
                // inserted for it.
                if (item == null || !item.hasForm()) {
                    FileLogger.logInfo("Error downloading (item null or no bytes) form info ID " + formInfoId);
                    continue;
                }
                FormInfo form = FormInfo.fromProto(item);

                String filename = MapItFastApp.FORMS_PATH + File.separator + form.formCode + ".xml";
                File file = new File(filename);
                File formsDir = new File(MapItFastApp.FORMS_PATH);
                // The canonical path must stay under the forms directory; a formCode such as
                // "../x" resolves outside it and the form is skipped.
                if (!isInsideDirectory(formsDir, file)) {
                    FileLogger.logInfo("Error downloading (invalid form code) form info ID " + formInfoId);
                    continue;
                }
                // An old file is removed first; if that fails it is only logged and the write
                // below still goes ahead.
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        Exception e = new Exception("Unable to delete file:" + file.toString());
                        FileLogger.logException(e);
                    }
                }
                // A failed write is logged and the partial file is removed. The record is still
                // inserted with typeName pointing at this path. If the file is then missing, the
                // next collectStaleFormIds run fetches the form again.
                try (FileOutputStream output = new FileOutputStream(file.getPath())) {
                    byte[] b = item.getFormData().toByteArray();
                    output.write(b);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FileLogger.logException(ex);
                    file.delete();
                }
                // Stored on the record so collectStaleFormIds can later check that this file still
                // exists.
                form.typeName = filename;

                //download media
                if(item.getMediaCount() != 0) {
                    // Media go into a sibling folder named formCode plus "-media", next to the XML
                    // file.
                    String dirPath = MapItFastApp.FORMS_PATH + File.separator + form.formCode + "-media";
                    File mediaDir = new File(dirPath);
                    if (!isInsideDirectory(formsDir, mediaDir)) {
                        FileLogger.logInfo("Error downloading (invalid media folder) form info ID " + formInfoId);
                        // This continue skips the insert for the whole form although the XML file
                        // was already written; with no record, the next collectStaleFormIds run
                        // queues the form again.
                        continue;
                    }
                    mediaDir.mkdirs();

                    for (Event mediaItem : item.getMediaList()) {
                        // Use mediaItem.getSource() and save it as a file
                        String source = mediaItem.getSource();
                        // Each media file is named by its source field, joined under the media
                        // folder.
                        filename = dirPath + File.separator + source;
                        file = new File(filename);
                        // Checked per item against the media folder, so one bad name skips only
                        // that item and the rest still save.
                        if (!isInsideDirectory(mediaDir, file)) {
                            FileLogger.logInfo("Skipping media with invalid name for form info ID " + formInfoId);
                            continue;
                        }
                        if (file.exists()) {
                            boolean deleted = file.delete();
                            if (!deleted) {
                                Exception e = new Exception("Unable to delete file:" + file.toString());
                                FileLogger.logException(e);
                            }
                        }

                        try (FileOutputStream outputStream = new FileOutputStream(file.getPath())) {
                            byte[] b = mediaItem.getPayload().toByteArray();
                            outputStream.write(b);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FileLogger.logException(ex);
                        }
                    }
                }
                // The record is inserted only after the files are handled; any exception earlier
                // in this iteration means no record for this form.
                db.getFormXmlDao().insert(form);
            } catch (Exception e) {
                FileLogger.logException(e);
                continue;//keep going
            }
        }
    }

    //synchronous
    public static boolean syncDataDictionaries(SyncEngine syncEngine){
        // Entries of every dictionary are flattened into one item list, which saveDataDictionaries
        // syncs separately from the dictionaries.
        List<DataDictionary> dataDictionaryList = new ArrayList<>();
        List<DataDictionaryItem> dataDictionaryItemList  = new ArrayList<>();

        try {
            String url = Settings2.serverUrl("https://sync.example/api/DataDictionaries");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-protobuf")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            // Parsed whatever the HTTP status is; a parse failure returns false and writes
            // nothing.
            DataDictionaryList dataDictionaryListProto = DataDictionaryList.parseFrom(response.body().bytes());
            for (DataDictionaryMessage item : dataDictionaryListProto.getItemsList()) {
                dataDictionaryList.add(DataDictionary.fromProto(item));
                for (DictionaryEntryMessage entry : item.getEntriesList()){
                    dataDictionaryItemList.add(DataDictionaryItem.fromProto(entry));
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        // An empty server list leaves local dictionaries untouched and still returns true.
        if (dataDictionaryList.size() > 0) {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);
            db.runInTransaction(() ->
                    saveDataDictionaries(db, dataDictionaryList, dataDictionaryItemList));
        }

        return true;
    }

    //synchronous
    public static boolean syncFormPermissions(SyncEngine syncEngine){
        List<FormPermissions> formPermissions = new ArrayList<>();

        try {
            String url = Settings2.serverUrl("https://sync.example/api/FormPermissions/");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-protobuf")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            FormPermissionList formPermissionListProto = FormPermissionList.parseFrom(response.body().bytes());
            for (FormPermissionMessage item : formPermissionListProto.getItemsList()) {
                formPermissions.add(FormPermissions.fromProto(item));
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        // saveFormPermissions only inserts, so an empty list writes nothing and permissions no
        // longer sent stay stored locally.
        if (formPermissions.size() > 0) {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);
            db.runInTransaction(() -> saveFormPermissions(db, formPermissions));
        }
        return true;
    }

    public static boolean syncGroupPermissions(SyncEngine syncEngine){
        try {
            String url = Settings2.serverUrl("https://sync.example/api/Permissions");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();

            Gson gson = new Gson();
            String permissionsString = response.body().string().trim();
            // Any body containing this text, in either letter case of its first letter, returns
            // false before the preference is touched.
            if (permissionsString.contains("nauthorized")) {
                return false;
            }
            // Expects a JSON array of strings; a body of null gives a null array, and the loop
            // below then throws into the catch, returning false.
            String[] items = gson.fromJson(permissionsString, String[].class);

            // Joins the entries with ";", e.g. ["a","b"] becomes "a;b"; an empty array stores an
            // empty string.
            permissionsString = "";
            for (String perm : items) {
                if (permissionsString.length() > 0)
                    permissionsString += ";";
                permissionsString += perm;
            }
            SharedPreferences.Editor et = syncEngine.activity.getPrefs().edit();
            et.putString("g_permission", permissionsString);
            et.apply();

            // Called after the preference edit so the menus are rebuilt from the new value.
            syncEngine.activity.refreshMenus();
            return true;
        }catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }
    }

    public static boolean syncIcons(SyncEngine syncEngine){
        List<Icon> iconList = new ArrayList<>();

        try {
            String url = Settings2.serverUrl("https://sync.example/api/Icons");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-protobuf")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            // Only a 200 response is parsed; any other status closes the response and returns true
            // with an empty list, so stored icons are kept.
            if (response.code() == 200) {
                IconList iconListProto = IconList.parseFrom(response.body().bytes());
                for (IconMessage icon : iconListProto.getItemsList()) {
                    iconList.add(Icon.fromProto(icon));
                }
            } else {
                response.close();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        if (iconList.size() > 0) {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);
            // saveIcons deletes every stored icon before inserting, so the server list replaces
            // the local set.
            db.runInTransaction(() -> saveIcons(db, iconList));
        }

        return true;
    }

    public static boolean syncLayers(SyncEngine syncEngine){
        List<DataDictionary2> icons = new ArrayList<>();

        try {
            String url = Settings2.serverUrl("https://sync.example/api/Layers");

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-protobuf")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            // Parsed whatever the HTTP status is; each item is turned into a DataDictionary2 and
            // collected in the list named icons.
            LayerList item = LayerList.parseFrom(response.body().bytes());
            for (DataDictionaryProtoReader icon : item.getItemsList()) {
                icons.add(DataDictionary2.fromProto(icon));
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        if (icons.size() > 0) {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);
            // saveLayers clears the layer table and inserts this list, replacing the local set.
            db.runInTransaction(() -> saveLayers(db, icons));
        }

        return true;
    }

    public static boolean syncProjectPermissions(SyncEngine syncEngine){
        // Needs a current project with an id, since the id is part of the request path.
        if(syncEngine.activity.currentProject == null || syncEngine.activity.currentProject.projectId == null){
            return false;
        }
        try {
            String url = Settings2.serverUrl("https://sync.example/api/ProjectPermissions/" +  syncEngine.activity.currentProject.projectId);

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            // Quotes are stripped so a JSON string body such as "\"a;b;c;d\"" becomes plain
            // a;b;c;d.
            String json = response.body().string().trim().replace("\"", "");

            MapItFastDatabase db = MapItFastDatabase.getDatabase(syncEngine.activity);

            String[] permissions = json.split(";");
            // Exactly four ";"-separated fields are required; the first field is not read.
            if(permissions.length != 4)
                return false;

            // Example: "x;1;2;3" gives canContribute false, editPermission 2 and deletePermission
            // 3; any value other than "1" in the second field gives true.
            syncEngine.activity.currentProject.canContribute = ("1".equals(permissions[1])) ? false : true;
            // A non-numeric field throws here and returns false, but canContribute is already
            // changed on the in-memory project and is not written to the database.
            syncEngine.activity.currentProject.editPermission = Integer.parseInt(permissions[2]);
            syncEngine.activity.currentProject.deletePermission = Integer.parseInt(permissions[3]);

            // Saves the whole currentProject object, not just the three fields.
            db.runInTransaction(() -> saveProjectPermissions(db, syncEngine));

        } catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }

        return true;
    }

    public static boolean syncSelfPermission(SyncEngine syncEngine){
        try {
            String url = Settings2.serverUrl("https://sync.example/api/Permissions/0");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            // Quotes are stripped so a JSON string body compares as a bare value.
            String json = response.body().string().trim().replace("\"", "");

            boolean looksLikeUUID = true;
            try {
                // Only a body that parses as a UUID is kept; anything else leaves the preference
                // as is and still returns true.
                UUID.fromString(json);
            } catch (IllegalArgumentException ex) {
                looksLikeUUID = false;
            }

            if (looksLikeUUID) {
                // Nothing is written when the value matches what is already held in
                // Settings2.selectedFormName.
                if (!json.equals(Settings2.selectedFormName)) {
                    SharedPreferences.Editor et = syncEngine.activity.getPrefs().edit();
                    et.putString("self_permission", json);
                    et.apply();

                    // The field is read back from the preferences just written, so it and the
                    // stored value match.
                    Settings2.selectedFormName = syncEngine.activity.getPrefs().getString("self_permission", null);
                }
            }
        }catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }
        return true;
    }

    public static boolean syncLatestVersion(SyncEngine syncEngine){
        try {
            String url = Settings2.serverUrl("https://sync.example/api/Version/1");
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .get()
                    .build();

            Response response = syncEngine.getHttpClient().newCall(request).execute();
            String json = null;
            // With no body json stays null, nothing is stored and the method returns true.
            if(response.body() != null)
                json = response.body().string().trim().replace("\"", "");

            // Values shorter than three characters are ignored and the stored version is kept.
            if (json != null && json.length() >= 3) {

                json = json.trim();
                if (json.startsWith("\""))
                    json = json.substring(1);
                if (json.endsWith("\""))
                    json = json.substring(0, json.length() - 1);

                SharedPreferences.Editor et = syncEngine.activity.getPrefs().edit();
                et.putString("latestVersionFromServer", json);
                et.apply();
            }
        }catch (Exception ex) {
            FileLogger.logException(ex);
            return false;
        }
        return true;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the prefix check.
        String base = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/forms2/a" from matching the base
        // "/forms"; the directory itself also fails the check.
        if (!base.endsWith(File.separator))
            base += File.separator;
        // Canonicalization can throw IOException, which callers in downloadForms catch per form.
        return file.getCanonicalPath().startsWith(base);
    }

    private static void loadFormsIntoMap(MapItFastDatabase db, Map<Integer, FormInfo> allFormsOnDevice){
        try {
            List<FormInfo> formInfoOnDevice = db.getFormXmlDao().getAll();

            for(FormInfo entry : formInfoOnDevice){
                // If two records share a formInfoId, the later one replaces the earlier in the
                // map.
                allFormsOnDevice.put(entry.formInfoId, entry);
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Deletes the records left in the map by collectStaleFormIds; an empty map deletes nothing.
     */
    private static void deleteStaleForms(MapItFastDatabase db, Map<Integer, FormInfo> allFormsOnDevice){
        try {
            //These are not sent down from server and thus should be removed
            db.getFormXmlDao().delete(allFormsOnDevice.values().toArray(new FormInfo[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    private static void saveDataDictionaries(MapItFastDatabase db, List<DataDictionary> dataDictionaries, List<DataDictionaryItem> dataDictionaryItems){

        try {
            List<DataDictionary> existingDataDictionaries = db.getDataDictionaryDao().getAll();
            List<DataDictionaryItem> existingDataDictionaryItems = db.getDataDictionaryItemDao().getAll();

            for (DataDictionary dbDD : existingDataDictionaries) {
                // A dictionary with id -1 is never deleted here, whatever the server sends.
                if (dbDD.id == -1)
                    continue;

                boolean found = false;
                // Linear scan of the server list for each stored dictionary, so cost grows with
                // the product of both counts.
                for (DataDictionary webDD : dataDictionaries) {
                    if (webDD.id == dbDD.id) {
                        found = true;
                        break;
                    }
                }

                if (!found) {//doesn't exist online delete it to keep in sync
                    db.getDataDictionaryDao().delete(dbDD);
                }
            }

            // Server dictionaries are written after the deletions.
            db.getDataDictionaryDao().insertAll(dataDictionaries.toArray(new DataDictionary[0]));

            for (DataDictionaryItem dbDDItem : existingDataDictionaryItems) {
                // Items with a negative itemId are never deleted here.
                if (dbDDItem.itemId < 0)
                    continue;

                boolean found = false;

                for (DataDictionaryItem webDD : dataDictionaryItems) {
                    if (webDD.itemId == dbDDItem.itemId) {
                        found = true;
                        // A matching server item takes the locally stored use count, which the
                        // server does not send.
                        webDD.timesUsed = dbDDItem.timesUsed;
                        break;
                    }
                }
                if (!found) {
                    // A local item the server no longer lists is deleted to keep in sync.
                    db.getDataDictionaryItemDao().delete(dbDDItem);
                }
            }

            // Written after the timesUsed copy above, so matched items keep their local counts.
            db.getDataDictionaryItemDao().insert(dataDictionaryItems.toArray(new DataDictionaryItem[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    private static void saveFormPermissions(MapItFastDatabase db, List<FormPermissions> formPermissions){
        try {
            // Inserts only; stored permissions missing from the server list are not removed.
            db.getFormPermissionsDao().insertAll(formPermissions.toArray(new FormPermissions[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    private static void saveIcons(MapItFastDatabase db, List<Icon> icons){
        try {
            db.getIconDao().deleteAll();
            db.getIconDao().insert(icons.toArray(new Icon[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    private static void saveLayers(MapItFastDatabase db, List<DataDictionary2> layers){
        try {
            db.getLayersetDao().deleteAll();
            db.getLayersetDao().insert(layers.toArray(new DataDictionary2[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    private static void saveProjectPermissions(MapItFastDatabase db, SyncEngine syncEngine){
        try {
            // Writes the whole current project object through the DAO's update.
            db.getProjectDao().update(syncEngine.activity.currentProject);
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }
}
