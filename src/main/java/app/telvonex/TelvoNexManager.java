/*
 * Keeps the device's form records in step with the sync server, using HTTP requests with protobuf
 * bodies. Downloads happen in two stages. pullFormSession turns a project's list of server form
 * actions into queue items and applies deletes at once. pullForms, downloadForms or
 * downloadFormSession then fetch the queued forms, write their files through prepareFormFiles, and
 * insert or update the local row for each of the five form kinds. Uploads start at
 * syncFormsForProject, which reads pending rows inside one database transaction and hands them to
 * sendPendingForms, whose per-kind methods send a delete, insert or update and store the server's
 * reply on the row. All methods are static; the state they share is the database, the engine's
 * HTTP client and the per-form folders on disk.
 */
package app.telvonex;

import android.graphics.Bitmap;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.InstallationId;
import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.protobuf.ByteString;

import app.talnobex.AssetForm;
import app.talnobex.FormRecord;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.TalnoBexItem;
import app.talnobex.FormInfo2;
import app.talnobex.PictureFormRow;

import app.geoline.TrackRecord2;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.Waypoint;

import app.database.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import app.proto.Reading;
import app.proto.FormSessionResponse;
import app.proto.Event;
import app.proto.FormAction;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Has no fields. Each entry point takes the SyncEngine, which supplies the activity used to open
 * the database and the HTTP client used for every request.
 */
public class TelvoNexManager {

    /**
     * Asks the server which form actions this device needs for one project and records them as
     * queue items for a later download. Delete actions are the exception: they remove the local
     * form row and its folder straight away instead of being queued.
     */
    public static void pullFormSession(int projectId, SyncEngine engine) {
        try {
            MapItFastDatabase database = MapItFastDatabase.getDatabase(engine.activity);
            Project project = database.getProjectDao().get(projectId);
            // A missing project, or one whose server id is null or below 1, has no id to put in
            // the URL, so the method returns before any request is made.
            if (project == null || project.projectId == null || project.projectId < 1) {
                return;
            }

            // The server project id goes in the path and this installation's id goes in the
            // sessionId query parameter.
            Request request = new Request.Builder()
                .url(Settings2.serverUrl("https://sync.example/api/FormSession/" + project.projectId + "?sessionId=" + InstallationId.getInstallationId(engine.activity)))
                .addHeader("Content-Type", "application/x-protobuf")
                .get()
                .build();

            // execute() blocks until the server answers. On Android this call therefore has to run
            // off the main thread.
            Response response = engine.getHttpClient().newCall(request).execute();
            // A 404 means there is no session data. The response is closed and nothing changes
            // locally. Every other status, including failures, goes on to have its body parsed.
            if (response.code() == 404) {
                response.close();
                return;
            }

            FileLogger.logInfo("Pulling Form Session data for project id " + project.projectId + " at " + org.joda.time.DateTime.now().toString());
            // A body that is not a valid message throws at this point and ends in the catch at the
            // bottom, so no action is applied.
            FormSessionResponse sessionResponse = FormSessionResponse.parseFrom(response.body().bytes());
            if (sessionResponse != null) {
                FileLogger.logInfo("Form Sync: " + sessionResponse.getActionCount() + " form actions required");
                // deletes are applied after all other actions have been queued
                List<FormAction> deleteActions = new ArrayList<>();
                for (FormAction a : sessionResponse.getActions()) {
                    // Any queue item with the same form info id, row id, map object id and type is
                    // removed first. Pulling the same session twice therefore leaves at most one
                    // queue entry per form, and the action below re-adds that entry unless it is
                    // skipped or is a delete.
                    TalnoBexItem queued = database.getMobileTalnoBexDao().find(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId(), a.getType());
                    if (queued != null) {
                        database.getMobileTalnoBexDao().delete(queued);
                    }
                    // For a delete, the old queue entry is already gone and no new one is added.
                    // Only the local row and its files are removed, in the second loop.
                    if ("D".equals(a.getOperation())) {
                        deleteActions.add(a);
                        continue;
                    }

                    // for the selected form, skip actions whose local copy already has this sync version
                    if (a.hasCreator() && ValueConverter.decodeText(a.getCreator()).equals(Settings2.selectedFormName)) {
                        // These lookups take (formInfoId, rowId, mapObjectId) in that order. A
                        // type outside the five cases, or a form with no local row, reaches the
                        // queue insert below.
                        switch (a.getType()) {
                            case SyncEngine.TYPE_POINT:
                                PictureFormRow pointForm = database.getPointFormDao().findByFormInfoIdRowIdServerMapObjectId(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                                if (pointForm != null && pointForm.syncVersion.equals(a.getSyncVersion())) {
                                    continue;
                                }
                                break;
                            case SyncEngine.TYPE_PICTURE:
                                PictureFormRow pictureForm = database.getPictureFormDao().findByIdsAndType(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                                if (pictureForm != null && pictureForm.syncVersion.equals(a.getSyncVersion())) {
                                    continue;
                                }
                                break;
                            case SyncEngine.TYPE_LINE:
                                GeoLineFormRecord lineForm = database.getGeoLineFormDao().findByIdsOrDefault(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                                if (lineForm != null && lineForm.syncVersion.equals(a.getSyncVersion())) {
                                    continue;
                                }
                                break;
                            case SyncEngine.TYPE_POLYGON:
                                GeoLineFormRecord polygonForm = database.getGeoPolygonFormDao().getFormByFormInfoAndRowId(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                                if (polygonForm != null && polygonForm.syncVersion.equals(a.getSyncVersion())) {
                                    continue;
                                }
                                break;
                            case 5:
                                AssetForm assetForm = database.getAssetFormDao().findByServerKey(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                                if (assetForm != null && assetForm.syncVersion.equals(a.getSyncVersion())) {
                                    continue;
                                }
                                break;
                        }
                    }
                    // The queue item is built straight from the action, so it carries the same
                    // four keys that the lookup above and the download code use to match it later.
                    database.getMobileTalnoBexDao().insert(TalnoBexItem.fromProto(a));
                }

                // Runs only after every non-delete action has been queued. Each delete looks up
                // the local row of its type and removes both the files and the row; if no local
                // row exists, the action is ignored.
                for (FormAction a : deleteActions) {
                    switch (a.getType()) {
                        case SyncEngine.TYPE_POINT:
                            PictureFormRow pointForm = database.getPointFormDao().findByFormInfoIdRowIdServerMapObjectId(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                            if (pointForm != null) {
                                // deleteParentDirectory catches its own errors, so the row below
                                // is still deleted when the folder cannot be removed.
                                deleteParentDirectory(pointForm.fileLocation);
                                database.getPointFormDao().delete(pointForm);
                            }
                            break;
                        case SyncEngine.TYPE_PICTURE:
                            PictureFormRow pictureForm = database.getPictureFormDao().findByIdsAndType(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                            if (pictureForm != null) {
                                deleteParentDirectory(pictureForm.fileLocation);
                                database.getPictureFormDao().delete(pictureForm);
                            }
                            break;
                        case SyncEngine.TYPE_LINE:
                            GeoLineFormRecord lineForm = database.getGeoLineFormDao().findByIdsOrDefault(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                            if (lineForm != null) {
                                deleteParentDirectory(lineForm.fileLocation);
                                database.getGeoLineFormDao().delete(lineForm);
                            }
                            break;
                        case SyncEngine.TYPE_POLYGON:
                            GeoLineFormRecord polygonForm = database.getGeoPolygonFormDao().getFormByFormInfoAndRowId(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                            if (polygonForm != null) {
                                deleteParentDirectory(polygonForm.fileLocation);
                                database.getGeoPolygonFormDao().delete(polygonForm);
                            }
                            break;
                        // Type 5 is handled through the asset-form DAO, with the same key order as
                        // the other lookups in this loop.
                        case 5:
                            AssetForm assetForm = database.getAssetFormDao().findByServerKey(a.getFormInfoId(), a.getFormRowId(), a.getMapObjectId());
                            if (assetForm != null) {
                                deleteParentDirectory(assetForm.fileLocation);
                                database.getAssetFormDao().delete(assetForm);
                            }
                            break;
                    }
                }
            }

        } catch (Exception e) {
            // Network, parse and database errors all end up here and are logged. Actions already
            // applied before the failure stay applied, and the rest wait for the next pull.
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Sends a DELETE for one form, addressed by map object id plus the fii, rid and t query
     * values. Returns null on success, or a short message that the sync methods store as "Delete
     * Failed: " followed by that message.
     */
    private static String sendFormDelete(TalnoBexItem item, SyncEngine engine) {
        item.toProto(null);
        try {
            Request.Builder requestBuilder = new Request.Builder()
                .url(Settings2.serverUrl("https://sync.example/api/TelvoNex/" + item.mapObjectId + "?fii=" + item.formInfoId + "&rid=" + item.formRowId + "&t=" + item.type))
                    .addHeader("Content-Type", "application/x-protobuf");
            FileLogger.logInfo("Sending Form Delete: " + item);
            Request request = requestBuilder.delete().build();
            Response response = engine.getHttpClient().newCall(request).execute();
            // The status code is still readable from the Response object after close(), and no
            // body is needed, so the connection is released before the checks.
            response.close();
            // A 404 counts as a failure. For example, a server 404 leaves the row's syncError as
            // "Delete Failed: Form Not Found" and keeps it dirty.
            if (response.code() == 404) {
                return "Form Not Found";
            } else if (!response.isSuccessful()) {
                return "Response fail:" + response.code();
            } else {
                return null;
            }
        } catch (Exception e) {
            // Exceptions are turned into their message rather than thrown, so one failed delete
            // does not stop the loop in sendPendingForms.
            return e.getMessage();
        }
    }

    // Deletes the folder that holds the given form file, together with its contents.
    public static void deleteParentDirectory(String oldFile) {
        try {
            // For rows written by the download code, the parent is the per-form folder built by
            // prepareFormFiles, so this removes the form file and every attachment stored beside
            // it. A null path makes the File constructor throw, which is caught and logged below.
            File guidDir = (new File(oldFile)).getParentFile();
            FileUtils.deleteRecursive(guidDir);
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Downloads every queued form in one POST and applies each returned form to the local tables.
     * Returns a one-line summary of bytes received and successful and failed forms, or an error
     * string when the request itself fails.
     */
    public static String downloadForms(List<TalnoBexItem> talnoBexItems, SyncEngine engine) {
        // Without an HTTP client nothing is sent, the queue is untouched, and the caller gets this
        // fixed message.
        if(engine.getHttpClient() == null){
            return "Failed - http client null";
        }

        int successfulForms = 0;
        int failedForms = 0;
        // Counts only the bytes of the response body; the request size is not included.
        int completedBytes = 0;
        try {

            List<FormAction> actions = new ArrayList<>();
            // Each queued item becomes an action carrying only its four keys, so the server knows
            // which forms to return.
            for (TalnoBexItem i : talnoBexItems) {
                FormAction action = FormAction.newBuilder()
                        .setFormInfoId(i.formInfoId)
                        .setFormRowId(i.formRowId)
                        .setMapObjectId(i.mapObjectId)
                        .setType(i.type)
                        .build();
                actions.add(action);
            }

            // The request reuses the session message type purely as a list of actions.
            FormSessionResponse request = FormSessionResponse.newBuilder().addAllActions(actions).build();


            Request httpRequest = new Request.Builder()
                    .url(Settings2.serverUrl("https://sync.example/api/MassTelvoNex/"))
                    .addHeader("Content-Type", "application/x-protobuf")
                    .post(RequestBody.create(request.toByteArray(), SyncEngine.PROTOBUF_MEDIA_TYPE))
                    .build();
            Response response = engine.getHttpClient().newCall(httpRequest).execute();

            // On a failed status the queue is left as it was, so the same items are requested
            // again on the next pull.
            if(!response.isSuccessful()){
                FileLogger.logInfo("Response fail:" + response.code());
                response.close();
                return "Response fail:" + response.code();
            }
            byte[] responseBuffer = response.body().bytes();
            FormSessionResponse result = FormSessionResponse.parseFrom(responseBuffer);

            // For example, a 2048-byte body with three good forms and one failed form yields
            // "Downloaded(2048 bytes): Successful: 3, Failed: 1".
            completedBytes += responseBuffer.length;
            if (result != null) {
                MapItFastDatabase database = MapItFastDatabase.getDatabase(engine.activity);
                for (FormAction action : result.getActions()) {
                    // The server reports a per-form failure through a sync version starting with
                    // "Error". That text is saved as the matching queue item's syncError, the item
                    // stays queued, and no local form row is touched.
                    if (action.getSyncVersion() != null && action.getSyncVersion().startsWith("Error")) {
                        FileLogger.logInfo("Failed to download form FII(" + action.getFormInfoId() + ") FRI(" + action.getFormRowId() + ") MOI(" + action.getMapObjectId() + ") TYPE(" + action.getType() + "): " + action.getSyncVersion());
                        // Matches on all four keys and stops at the first hit. If no queue item
                        // matches, only the failure counter changes.
                        for (TalnoBexItem i : talnoBexItems) {
                            if (i.formInfoId == action.getFormInfoId() && i.formRowId == action.getFormRowId() && action.getMapObjectId() == i.mapObjectId && i.type == action.getType()) {
                                i.syncError = action.getSyncVersion();
                                database.getMobileTalnoBexDao().update(i);
                                break;
                            }
                        }
                        failedForms++;
                        continue;
                    }

                    // Dispatches on the raw type number. A type outside 1 to 5 writes nothing, but
                    // it still counts as a success and its queue item is removed below.
                    switch (action.getType()) {
                        case 1:
                            // Case 1 works on point forms. This lookup takes (mapObjectId, rowId,
                            // formInfoId), unlike the lookups in pullFormSession, so keep that
                            // order if the call changes.
                            PictureFormRow pictureFormRow = database.getPointFormDao().findByServerIdOrPointIdRowIdFormInfoId(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                            if (pictureFormRow == null) {
                                // The files are written before the row is built, because the row's
                                // fileName and fileLocation come from the returned form file.
                                File existingForm = prepareFormFiles(action);
                                // The local point is found by its server key. When it exists, the
                                // new row links to the point's local id; otherwise mapObjectId is
                                // left unset and only serverMapObjectId ties the form to the
                                // object.
                                Waypoint w = database.getPointDao().findByKey(action.getMapObjectId());
                                PictureFormRow form = new PictureFormRow();
                                form.creator = ValueConverter.decodeText(action.getCreator());
                                form.serverMapObjectId = action.getMapObjectId();
                                // isDirty false with operation "I" records the row as already
                                // matching the server copy, the same state the upload methods set
                                // after a successful send.
                                form.isDirty = false;
                                form.operation = "I";
                                form.rowId = action.getFormRowId();
                                form.lastUser = action.getLastUser().toString();
                                form.syncVersion = action.getSyncVersion();
                                form.fileName = existingForm.getName();
                                form.formInfoId = action.getFormInfoId();
                                form.formName = action.getFormName();
                                form.fileLocation = existingForm.getAbsolutePath();
                                if(w != null){
                                    form.mapObjectId = w.id;
                                }
                                database.getPointFormDao().insert(form);
                            } else {
                                // The update branch also rewrites the folder, so files from the
                                // earlier download are replaced. lastUpdate, lastUser and creator
                                // change only when the action carries them, while the name, server
                                // id, sync version and file location are always overwritten.
                                File existingForm = prepareFormFiles(action);
                                pictureFormRow.formName = action.getFormName();
                                if (action.hasLastUpdate()) {
                                    pictureFormRow.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    pictureFormRow.lastUser = action.getLastUser().toString();
                                }
                                pictureFormRow.serverMapObjectId = action.getMapObjectId();
                                if (action.hasCreator()) {
                                    pictureFormRow.creator = ValueConverter.decodeText(action.getCreator());
                                }
                                pictureFormRow.syncVersion = action.getSyncVersion();
                                pictureFormRow.fileLocation = existingForm.getPath();
                                pictureFormRow.fileName = existingForm.getName();
                                database.getPointFormDao().update(pictureFormRow);
                            }
                            break;

                        case 2:
                            // Case 2 works on picture forms, looked up with the same key order as
                            // the point case.
                            PictureFormRow formInfo2 = database.getPictureFormDao().findByIdsAndParent(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                            if (formInfo2 == null) {
                                File existingForm = prepareFormFiles(action);
                                // For a picture form the stored mapObjectId is the photo's
                                // parentId, not the photo's own id.
                                Photo photo = database.getPictureDao().findByKey(action.getMapObjectId());
                                PictureFormRow form = new PictureFormRow();
                                form.creator = ValueConverter.decodeText(action.getCreator());
                                form.serverMapObjectId = action.getMapObjectId();
                                form.isDirty = false;
                                form.operation = "I";
                                form.rowId = action.getFormRowId();
                                form.lastUser = action.getLastUser().toString();
                                form.syncVersion = action.getSyncVersion();
                                form.fileName = existingForm.getName();
                                form.formInfoId = action.getFormInfoId();
                                form.formName = action.getFormName();
                                form.fileLocation = existingForm.getAbsolutePath();
                                // Optional fields are set only when present in the message, so a
                                // new row without lastUpdate keeps the entity's default for it.
                                if (action.hasLastUpdate()) {
                                    form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    form.lastUser = action.getLastUser().toString();
                                }
                                if(photo != null){
                                    form.mapObjectId = photo.parentId;
                                }
                                database.getPictureFormDao().insertAll(form);
                            } else {
                                File existingForm = prepareFormFiles(action);
                                formInfo2.formName = action.getFormName();
                                if (action.hasLastUpdate()) {
                                    formInfo2.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    formInfo2.lastUser = action.getLastUser().toString();
                                }
                                if (action.hasCreator()) {
                                    formInfo2.creator = ValueConverter.decodeText(action.getCreator());
                                }
                                formInfo2.serverMapObjectId = action.getMapObjectId();
                                formInfo2.syncVersion = action.getSyncVersion();
                                formInfo2.fileLocation = existingForm.getPath();
                                formInfo2.fileName = existingForm.getName();
                                database.getPictureFormDao().update(formInfo2);
                            }
                            break;

                        case 3:
                            // Case 3 works on line forms. findByIdsFirst takes (mapObjectId,
                            // rowId, formInfoId).
                            GeoLineFormRecord formRecord = database.getGeoLineFormDao().findByIdsFirst(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                            if (formRecord == null) {
                                File existingForm = prepareFormFiles(action);
                                // The line is found through getLatest on the server id, and its
                                // local id becomes the form's mapObjectId when a line exists.
                                TrackRecord tr = database.getGeoLineDao().getLatest(action.getMapObjectId());
                                GeoLineFormRecord form = new GeoLineFormRecord();
                                form.creator = ValueConverter.decodeText(action.getCreator());
                                form.serverMapObjectId = action.getMapObjectId();
                                form.isDirty = false;
                                form.operation = "I";
                                form.rowId = action.getFormRowId();
                                form.lastUser = action.getLastUser().toString();
                                form.syncVersion = action.getSyncVersion();
                                form.fileName = existingForm.getName();
                                form.formInfoId = action.getFormInfoId();
                                form.formName = action.getFormName();
                                form.fileLocation = existingForm.getAbsolutePath();
                                if (action.hasLastUpdate()) {
                                    form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    form.lastUser = action.getLastUser().toString();
                                }
                                if(tr != null){
                                    form.mapObjectId = tr.id;
                                }
                                database.getGeoLineFormDao().insertAll(form);
                            } else {
                                File existingForm = prepareFormFiles(action);
                                formRecord.formName = action.getFormName();
                                if (action.hasLastUpdate()) {
                                    formRecord.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    formRecord.lastUser = action.getLastUser().toString();
                                }
                                if (action.hasCreator()) {
                                    formRecord.creator = ValueConverter.decodeText(action.getCreator());
                                }
                                formRecord.serverMapObjectId = action.getMapObjectId();
                                formRecord.syncVersion = action.getSyncVersion();
                                formRecord.fileLocation = existingForm.getPath();
                                formRecord.fileName = existingForm.getName();
                                database.getGeoLineFormDao().update(formRecord);
                            }
                            break;
                        case 4:
                            // Case 4 works on polygon forms, which reuse the GeoLineFormRecord
                            // entity but live in the polygon form DAO.
                            GeoLineFormRecord geoLineFormRecord = database.getGeoPolygonFormDao().getFormByServerIdAndGeoPolygon(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                            if (geoLineFormRecord == null) {
                                File existingForm = prepareFormFiles(action);
                                // A found polygon links the new form through its rowId field,
                                // unlike the other kinds, which use an id field.
                                TrackRecord2 polygon = database.getGeoPolygonDao().findById(action.getMapObjectId());
                                GeoLineFormRecord form = new GeoLineFormRecord();
                                form.creator = ValueConverter.decodeText(action.getCreator());
                                form.serverMapObjectId = action.getMapObjectId();
                                form.isDirty = false;
                                form.operation = "I";
                                form.rowId = action.getFormRowId();
                                form.lastUser = action.getLastUser().toString();
                                form.syncVersion = action.getSyncVersion();
                                form.fileName = existingForm.getName();
                                form.formInfoId = action.getFormInfoId();
                                form.formName = action.getFormName();
                                form.fileLocation = existingForm.getAbsolutePath();
                                if (action.hasLastUpdate()) {
                                    form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());

                                }
                                if (action.hasLastUser()) {
                                    form.lastUser = action.getLastUser().toString();
                                }
                                if(polygon != null){
                                    form.mapObjectId = polygon.rowId;
                                }
                                database.getGeoPolygonFormDao().insertAll(form);
                            } else {
                                File existingForm = prepareFormFiles(action);
                                geoLineFormRecord.formName = action.getFormName();
                                if (action.hasLastUpdate()) {
                                    geoLineFormRecord.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    geoLineFormRecord.lastUser = action.getLastUser().toString();
                                }
                                if (action.hasCreator()) {
                                    geoLineFormRecord.creator = ValueConverter.decodeText(action.getCreator());
                                }
                                geoLineFormRecord.serverMapObjectId = action.getMapObjectId();
                                geoLineFormRecord.syncVersion = action.getSyncVersion();
                                geoLineFormRecord.fileLocation = existingForm.getPath();
                                geoLineFormRecord.fileName = existingForm.getName();
                                database.getGeoPolygonFormDao().update(geoLineFormRecord);
                            }
                            break;
                        case 5:
                            // Case 5 works on asset forms. This lookup takes (formInfoId, rowId,
                            // mapObjectId), the reverse of the point, picture, line and polygon
                            // lookups in this switch.
                            AssetForm formAsset = database.getAssetFormDao().findByServerKey(action.getFormInfoId(), action.getFormRowId(), action.getMapObjectId());
                            if (formAsset == null) {
                                File existingForm = prepareFormFiles(action);
                                AssetForm form = new AssetForm();
                                form.creator = ValueConverter.decodeText(action.getCreator());
                                form.serverMapObjectId = action.getMapObjectId();
                                form.isDirty = false;
                                form.operation = "I";
                                form.rowId = action.getFormRowId();
                                form.lastUser = action.getLastUser().toString();
                                form.syncVersion = action.getSyncVersion();
                                form.formInfoId = action.getFormInfoId();
                                form.formName = action.getFormName();
                                form.fileLocation = existingForm.getPath();
                                form.fileName = existingForm.getName();
                                if (action.hasLastUpdate()) {
                                    form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    form.lastUser = action.getLastUser().toString();
                                }
                                // No local object is looked up for assets; the server's map object
                                // id is stored directly as mapObjectId.
                                form.mapObjectId = action.getMapObjectId();
                                database.getAssetFormDao().insertAll(form);
                            } else {
                                File existingForm = prepareFormFiles(action);
                                formAsset.formName = action.getFormName();
                                if (action.hasLastUpdate()) {
                                    formAsset.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                                }
                                if (action.hasLastUser()) {
                                    formAsset.lastUser = action.getLastUser().toString();
                                }
                                if (action.hasCreator()) {
                                    formAsset.creator = ValueConverter.decodeText(action.getCreator());
                                }
                                formAsset.serverMapObjectId = action.getMapObjectId();
                                formAsset.syncVersion = action.getSyncVersion();
                                formAsset.fileLocation = existingForm.getPath();
                                formAsset.fileName = existingForm.getName();
                                database.getAssetFormDao().update(formAsset);
                            }
                            break;

                    }

                    // The queue item is removed only after its form was written, so a failure
                    // earlier in this iteration leaves it queued for another try.
                    boolean removedFormFromQueue = false;
                    for (TalnoBexItem i : talnoBexItems) {
                        if (i.formInfoId == action.getFormInfoId() && i.formRowId == action.getFormRowId() && action.getMapObjectId() == i.mapObjectId && i.type == action.getType()) {
                            database.getMobileTalnoBexDao().delete(i);
                            removedFormFromQueue = true;
                            break;
                        }
                    }
                    // The flag shows whether a queue item matched; false means the server returned
                    // a form that was not among the items sent.
                    FileLogger.logInfo("Successful download FII(" + action.getFormInfoId() + ") FRI(" + action.getFormRowId() + ") MOI(" + action.getMapObjectId() + ") TYPE(" + action.getType() + "). RemovedFromQue?" + removedFormFromQueue);
                    successfulForms++;
                }
            }

        } catch (ConnectException | UnknownHostException | SocketTimeoutException | SSLException er) {
        } catch (Exception e) {
            FileLogger.logThrowable(e);
        }

        // This line is reached after success and after any caught exception. Connect,
        // unknown-host, timeout and SSL failures are caught without logging, so the summary then
        // counts only the forms handled before the failure.
        return "Downloaded(" + completedBytes + " bytes): Successful: " + successfulForms + ", Failed: " + failedForms;
    }

    /**
     * Downloads one queued form through a GET on its own URL and applies it with the same per-type
     * insert-or-update used by downloadForms. Returns true only when a form was parsed and
     * applied, and in that case the queue item is deleted.
     */
    public static boolean downloadFormSession(TalnoBexItem talnoBexItem, SyncEngine engine) {
        boolean formFound = false;
        // Without an HTTP client the method returns false at once and the item stays queued.
        if(engine.getHttpClient() == null){
            return formFound;
        }

        try {
            // The same URL shape is used by the upload and delete requests, so one form has a
            // single address for GET, POST, PUT and DELETE.
            String url = Settings2.serverUrl("https://sync.example/api/TelvoNex/" + talnoBexItem.mapObjectId + "?fii=" + talnoBexItem.formInfoId + "&rid=" + talnoBexItem.formRowId + "&t=" + talnoBexItem.type);
            FileLogger.logInfo("GET: " + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-protobuf")
                    .get()
                    .build();
            Response response = engine.getHttpClient().newCall(request).execute();
            // A 404 returns false and leaves the queue item in place. Any other status goes on to
            // parsing.
            if (response.code() == 404) {
                response.close();
                return formFound;
            }

            // The body is expected to be a single FormAction rather than a session list.
            FormAction action = FormAction.parseFrom(response.body().bytes());
            if (action != null) {
                MapItFastDatabase database = MapItFastDatabase.getDatabase(engine.activity);
                // Each case mirrors the matching case in downloadForms, including the DAO lookup
                // order and how the local map object id is chosen.
                switch (action.getType()) {
                    case 1:
                        // Point forms are looked up by (mapObjectId, rowId, formInfoId).
                        PictureFormRow pictureFormRow = database.getPointFormDao().findByServerIdOrPointIdRowIdFormInfoId(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                        if (pictureFormRow == null) {
                            File existingForm = prepareFormFiles(action);
                            Waypoint w = database.getPointDao().findByKey(action.getMapObjectId());
                            PictureFormRow form = new PictureFormRow();
                            form.creator = ValueConverter.decodeText(action.getCreator());
                            form.serverMapObjectId = action.getMapObjectId();
                            form.isDirty = false;
                            form.operation = "I";
                            form.rowId = action.getFormRowId();
                            form.lastUser = action.getLastUser().toString();
                            form.syncVersion = action.getSyncVersion();
                            form.fileName = existingForm.getName();
                            form.formInfoId = action.getFormInfoId();
                            form.formName = action.getFormName();
                            form.fileLocation = existingForm.getAbsolutePath();
                            if(w != null){
                                form.mapObjectId = w.id;
                            }
                            database.getPointFormDao().insert(form);
                        } else {
                            File existingForm = prepareFormFiles(action);
                            pictureFormRow.formName = action.getFormName();
                            if (action.hasLastUpdate()) {
                                pictureFormRow.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                pictureFormRow.lastUser = action.getLastUser().toString();
                            }
                            pictureFormRow.serverMapObjectId = action.getMapObjectId();
                            if (action.hasCreator()) {
                                pictureFormRow.creator = ValueConverter.decodeText(action.getCreator());
                            }
                            pictureFormRow.syncVersion = action.getSyncVersion();
                            pictureFormRow.fileLocation = existingForm.getPath();
                            pictureFormRow.fileName = existingForm.getName();
                            database.getPointFormDao().update(pictureFormRow);
                        }
                        break;

                    case 2:
                        // Picture forms link to the photo's parentId when the photo is found
                        // locally.
                        PictureFormRow formInfo2 = database.getPictureFormDao().findByIdsAndParent(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                        if (formInfo2 == null) {
                            File existingForm = prepareFormFiles(action);
                            Photo photo = database.getPictureDao().findByKey(action.getMapObjectId());
                            PictureFormRow form = new PictureFormRow();
                            form.creator = ValueConverter.decodeText(action.getCreator());
                            form.serverMapObjectId = action.getMapObjectId();
                            form.isDirty = false;
                            form.operation = "I";
                            form.rowId = action.getFormRowId();
                            form.lastUser = action.getLastUser().toString();
                            form.syncVersion = action.getSyncVersion();
                            form.fileName = existingForm.getName();
                            form.formInfoId = action.getFormInfoId();
                            form.formName = action.getFormName();
                            form.fileLocation = existingForm.getAbsolutePath();
                            if (action.hasLastUpdate()) {
                                form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                form.lastUser = action.getLastUser().toString();
                            }
                            if(photo != null){
                                form.mapObjectId = photo.parentId;
                            }
                            database.getPictureFormDao().insertAll(form);
                        } else {
                            File existingForm = prepareFormFiles(action);
                            formInfo2.formName = action.getFormName();
                            if (action.hasLastUpdate()) {
                                formInfo2.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                formInfo2.lastUser = action.getLastUser().toString();
                            }
                            if (action.hasCreator()) {
                                formInfo2.creator = ValueConverter.decodeText(action.getCreator());
                            }
                            formInfo2.serverMapObjectId = action.getMapObjectId();
                            formInfo2.syncVersion = action.getSyncVersion();
                            formInfo2.fileLocation = existingForm.getPath();
                            formInfo2.fileName = existingForm.getName();
                            database.getPictureFormDao().update(formInfo2);
                        }
                        break;

                    case 3:
                        // Line forms link to the id of the latest line record for this server id.
                        GeoLineFormRecord formRecord = database.getGeoLineFormDao().findByIdsFirst(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                        if (formRecord == null) {
                            File existingForm = prepareFormFiles(action);
                            TrackRecord tr = database.getGeoLineDao().getLatest(action.getMapObjectId());
                            GeoLineFormRecord form = new GeoLineFormRecord();
                            form.creator = ValueConverter.decodeText(action.getCreator());
                            form.serverMapObjectId = action.getMapObjectId();
                            form.isDirty = false;
                            form.operation = "I";
                            form.rowId = action.getFormRowId();
                            form.lastUser = action.getLastUser().toString();
                            form.syncVersion = action.getSyncVersion();
                            form.fileName = existingForm.getName();
                            form.formInfoId = action.getFormInfoId();
                            form.formName = action.getFormName();
                            form.fileLocation = existingForm.getAbsolutePath();
                            if (action.hasLastUpdate()) {
                                form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                form.lastUser = action.getLastUser().toString();
                            }
                            if(tr != null){
                                form.mapObjectId = tr.id;
                            }
                            database.getGeoLineFormDao().insertAll(form);
                        } else {
                            File existingForm = prepareFormFiles(action);
                            formRecord.formName = action.getFormName();
                            if (action.hasLastUpdate()) {
                                formRecord.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                formRecord.lastUser = action.getLastUser().toString();
                            }
                            if (action.hasCreator()) {
                                formRecord.creator = ValueConverter.decodeText(action.getCreator());
                            }
                            formRecord.serverMapObjectId = action.getMapObjectId();
                            formRecord.syncVersion = action.getSyncVersion();
                            formRecord.fileLocation = existingForm.getPath();
                            formRecord.fileName = existingForm.getName();
                            database.getGeoLineFormDao().update(formRecord);
                        }
                        break;
                    case 4:
                        // Polygon forms link through the polygon's rowId.
                        GeoLineFormRecord geoLineFormRecord = database.getGeoPolygonFormDao().getFormByServerIdAndGeoPolygon(action.getMapObjectId(), action.getFormRowId(), action.getFormInfoId());
                        if (geoLineFormRecord == null) {
                            File existingForm = prepareFormFiles(action);
                            TrackRecord2 polygon = database.getGeoPolygonDao().findById(action.getMapObjectId());
                            GeoLineFormRecord form = new GeoLineFormRecord();
                            form.creator = ValueConverter.decodeText(action.getCreator());
                            form.serverMapObjectId = action.getMapObjectId();
                            form.isDirty = false;
                            form.operation = "I";
                            form.rowId = action.getFormRowId();
                            form.lastUser = action.getLastUser().toString();
                            form.syncVersion = action.getSyncVersion();
                            form.fileName = existingForm.getName();
                            form.formInfoId = action.getFormInfoId();
                            form.formName = action.getFormName();
                            form.fileLocation = existingForm.getAbsolutePath();
                            if (action.hasLastUpdate()) {
                                form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());

                            }
                            if (action.hasLastUser()) {
                                form.lastUser = action.getLastUser().toString();
                            }
                            if(polygon != null){
                                form.mapObjectId = polygon.rowId;
                            }
                            database.getGeoPolygonFormDao().insertAll(form);
                        } else {
                            File existingForm = prepareFormFiles(action);
                            geoLineFormRecord.formName = action.getFormName();
                            if (action.hasLastUpdate()) {
                                geoLineFormRecord.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                geoLineFormRecord.lastUser = action.getLastUser().toString();
                            }
                            if (action.hasCreator()) {
                                geoLineFormRecord.creator = ValueConverter.decodeText(action.getCreator());
                            }
                            geoLineFormRecord.serverMapObjectId = action.getMapObjectId();
                            geoLineFormRecord.syncVersion = action.getSyncVersion();
                            geoLineFormRecord.fileLocation = existingForm.getPath();
                            geoLineFormRecord.fileName = existingForm.getName();
                            database.getGeoPolygonFormDao().update(geoLineFormRecord);
                        }
                        break;
                    case 5:
                        // Asset forms store the server map object id directly as their
                        // mapObjectId.
                        AssetForm formAsset = database.getAssetFormDao().findByServerKey(action.getFormInfoId(), action.getFormRowId(), action.getMapObjectId());
                        if (formAsset == null) {
                            File existingForm = prepareFormFiles(action);
                            AssetForm form = new AssetForm();
                            form.creator = ValueConverter.decodeText(action.getCreator());
                            form.serverMapObjectId = action.getMapObjectId();
                            form.isDirty = false;
                            form.operation = "I";
                            form.rowId = action.getFormRowId();
                            form.lastUser = action.getLastUser().toString();
                            form.syncVersion = action.getSyncVersion();
                            form.formInfoId = action.getFormInfoId();
                            form.formName = action.getFormName();
                            form.fileLocation = existingForm.getPath();
                            form.fileName = existingForm.getName();
                            if (action.hasLastUpdate()) {
                                form.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                form.lastUser = action.getLastUser().toString();
                            }
                            form.mapObjectId = action.getMapObjectId();
                            database.getAssetFormDao().insertAll(form);
                        } else {
                            File existingForm = prepareFormFiles(action);
                            formAsset.formName = action.getFormName();
                            if (action.hasLastUpdate()) {
                                formAsset.lastUpdate = ValueConverter.parseDate(action.getLastUpdate());
                            }
                            if (action.hasLastUser()) {
                                formAsset.lastUser = action.getLastUser().toString();
                            }
                            if (action.hasCreator()) {
                                formAsset.creator = ValueConverter.decodeText(action.getCreator());
                            }
                            formAsset.serverMapObjectId = action.getMapObjectId();
                            formAsset.syncVersion = action.getSyncVersion();
                            formAsset.fileLocation = existingForm.getPath();
                            formAsset.fileName = existingForm.getName();
                            database.getAssetFormDao().update(formAsset);
                        }
                        break;
                }

                // The queue item is removed whatever sync version came back; the "Error" prefix
                // test exists only in downloadForms.
                database.getMobileTalnoBexDao().delete(talnoBexItem);
                formFound = true;
            }

        } catch (ConnectException | UnknownHostException | SocketTimeoutException | SSLException er) {
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            // The message is set on the passed object only; nothing in this method writes it to
            // the database.
            talnoBexItem.syncError = e.getMessage();
        }

        return formFound;
    }

    /**
     * Collects every file in the form file's folder, recursively, as a list of events to send. The
     * form file itself is included because it lives in that folder. Returns null if anything
     * throws, and the partial list is dropped.
     */
    private static List<Event> readFormPictures(String formFile) {
        File targetFile = new File(formFile);
        List<Event> e = new ArrayList<>();

        try {
            for(File f: FileUtils.listFilesRecursive(targetFile.getParentFile())){
                // Only names ending in ".jpg", in any letter case, are recompressed; ".jpeg",
                // ".png" and every other file go out as raw bytes in the else branch.
                if(f.getName().toLowerCase().endsWith(".jpg")){
                    Bitmap toSend = BitmapUtils.decodeFile(f);
                    // JPEG quality runs from 0 to 100. Each send decodes and recompresses the
                    // picture at 70, so the uploaded bytes differ from the file on disk.
                    final int COMPRESSION_QUALITY = 70;
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    if(toSend != null) {
                        toSend.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, byteArrayBitmapStream);
                        byte[] b = byteArrayBitmapStream.toByteArray();
                        e.add(Event.newBuilder().setPayload(ByteString.copyFrom(b)).setSource(f.getName()).build());
                    } else {
                        // A picture that cannot be decoded is logged and left out, and the rest of
                        // the form is still sent.
                        FileLogger.writeLog("E", "TelvoNex", "Error decoding bitmap. Cannot sync this form pic.");
                    }
                } else {
                    // The source field carries only the bare file name, so two files with the same
                    // name in different subfolders arrive with the same source.
                    e.add(Event.newBuilder().setPayload(ByteString.copyFrom(FileUtils.readFileBytes(f))).setSource(f.getName()).build());
                }
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            // Callers turn a null result into the syncError "Unable to read files to send.", and
            // nothing is uploaded for that form.
            return null;
        }
        return e;
    }

    /**
     * Downloads all pending queue items in one batch when automatic form download is enabled.
     * Errors are only logged.
     */
    public static void pullForms(SyncEngine engine) {
        // With the setting off, queued items stay queued until a download is started some other
        // way.
        if(!Settings2.autoDownloadForms){
            return;
        }
        try {
            MapItFastDatabase database = MapItFastDatabase.getDatabase(engine.activity);
            List<TalnoBexItem> queueItems = database.getMobileTalnoBexDao().getPending();

            // A null or empty queue sends no request.
            if (queueItems != null && queueItems.size() != 0) {
                FileLogger.logInfo("Pulling " + queueItems.size() + " Forms at " + org.joda.time.DateTime.now().toString());
                // The summary string is not used here. Failed items stay queued with their
                // syncError set by downloadForms.
                downloadForms(queueItems, engine);
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Uploads one project's pending form changes. It reads every pending row first, then sends
     * them.
     */
    public static void syncFormsForProject(Integer projectId, SyncEngine engine) {
        List<PictureFormRow> pointForms = new ArrayList<>();
        List<PictureFormRow> pictureForms = new ArrayList<>();
        List<GeoLineFormRecord> lineForms = new ArrayList<>();
        List<GeoLineFormRecord> polygonForms = new ArrayList<>();
        List<AssetForm> assetForms = new ArrayList<>();

        MapItFastDatabase database = MapItFastDatabase.getDatabase(engine.activity);
        // All five lists are filled inside one transaction. The network calls come later, so no
        // HTTP request runs while the transaction is open.
        database.runInTransaction(() -> {
            loadPendingLists(pointForms, database, projectId, pictureForms, lineForms, polygonForms, assetForms);
        });

        // Runs after the transaction has ended. Each sent row is written back individually by its
        // sync method.
        sendPendingForms(pointForms, pictureForms, lineForms, polygonForms, assetForms, engine);
    }

    /**
     * Sends one form with its files and returns the server's reply. Any non-success status becomes
     * an IOException whose message the calling sync method stores as syncError.
     */
    private static Reading uploadForm(TalnoBexItem formItem, List<Event> picList, SyncEngine engine, boolean isUpdate, int localIndex) throws IOException, IllegalAccessException, InvocationTargetException {
        Reading response;
        // The message is built from the queue-style item plus the events read from the form's
        // folder.
        com.google.protobuf.MessageLite protoItem = formItem.toProto(picList);
        Request.Builder requestBuilder = new Request.Builder()
                .url(Settings2.serverUrl("https://sync.example/api/TelvoNex/" + formItem.mapObjectId + "?fii=" + formItem.formInfoId + "&rid=" + formItem.formRowId + "&t=" + formItem.type))
                .addHeader("Content-Type", "application/x-protobuf");
        FileLogger.logInfo("Sending Form " + (isUpdate ? "Update" : "Insert") + ": " + formItem);
        // An update goes out as PUT to the existing row id, and a new form goes out as POST. The
        // caller decides which by checking the row id.
        if (isUpdate) {
            requestBuilder.put(RequestBody.create(protoItem.toByteArray(), SyncEngine.PROTOBUF_MEDIA_TYPE));
        } else {
            requestBuilder.post(RequestBody.create(protoItem.toByteArray(), SyncEngine.PROTOBUF_MEDIA_TYPE));
        }

        Request request = requestBuilder.build();
        Response httpResponse = engine.getHttpClient().newCall(request).execute();
        // For example, a 500 reply throws "Response fail:500", and the row keeps that text as its
        // syncError and stays dirty.
        if (!httpResponse.isSuccessful()) {
            httpResponse.close();
            throw new IOException("Response fail:" + httpResponse.code());
        }
        // The caller copies the reply's sync version, row id and form name onto the local row.
        response = Reading.parseFrom(httpResponse.body().bytes());
        return response;
    }

    /**
     * Rebuilds the folder for one downloaded form and writes every file carried by the action into
     * it. Returns the file whose name ends in "xml", or null when no such file is written.
     */
    private static File prepareFormFiles(FormAction action){
        // The folder path is map object id / form info id / row id. For example, 42, 7 and 3 give
        // EXISTING_FORMS_PATH/42/7/3, so the same form always lands in the same folder and a new
        // download replaces the old one.
        String guidPath = MapItFastApp.EXISTING_FORMS_PATH + File.separator + action.getMapObjectId() + File.separator + action.getFormInfoId() + File.separator + action.getFormRowId();
        File guidDir = new File(guidPath);
        if(!guidDir.exists()){
            // mkdirs creates every missing level of the path at once.
            guidDir.mkdirs();
        } else {
            // remove files left from an earlier download of this form
            for(File f : FileUtils.listFilesRecursive(guidDir)){
                FileLogger.logInfo("Deleting existing form file: " + f.getAbsolutePath());
                f.delete();
            }
        }

        File formToView = null;
        for(Event e : action.getFiles()){
            // A file with no source name gets a default name that ends in "xml", so it is treated
            // as the form file.
            String fileName = "tempxml.xml";
            if(e.hasSource()){
                fileName = e.getSource();
            }

            File createdFile = new File(guidPath, fileName);
            try {
                // A source name that resolves outside the form folder, for example through "..",
                // is logged and skipped, and nothing is written for it.
                if (!isInsideFolder(guidDir, createdFile)) {
                    FileLogger.logThrowable(new Exception("Form file name outside form folder: " + fileName));
                    continue;
                }
            } catch (IOException ex) {
                FileLogger.logThrowable(ex);
                continue;
            }
            // A file left over under the same name is deleted first. If that delete fails, the
            // write below still overwrites it because append is false.
            if(createdFile.exists()){
                if (!createdFile.delete()) {
                    FileLogger.logThrowable(new Exception("Unable to delete file: " + createdFile.getPath()));
                }
            }

            // The test is on the "xml" suffix in any letter case, and a later match replaces an
            // earlier one. With files "a.xml" then "b.xml", b.xml is returned.
            if(fileName.toLowerCase().endsWith("xml")){
                // The file is chosen before it is written, so it is still returned if the write
                // below fails.
                formToView = createdFile;
            }

            try {
                // The finally block closes the stream even when write throws. Write errors are
                // logged and the loop moves on to the next file.
                FileOutputStream os = new FileOutputStream(createdFile, false);
                try {
                    os.write(e.getPayload().toByteArray());
                } finally {
                    os.close();
                }
            } catch (Exception ex){
                FileLogger.logThrowable(ex);
            }
        }
        return formToView;
    }

    /**
     * Tells whether a file lies under a folder by comparing canonical paths. Canonical paths
     * resolve "." and ".." parts, and getCanonicalPath can throw IOException.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The base gets a trailing separator so that a sibling with a longer name does not pass.
        // For example, base "/f/12" would match "/f/123/x" with a plain prefix test, but "/f/12/"
        // does not.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Fills the five caller-owned lists with the rows to upload. Point, picture, line and polygon
     * rows are queried for the given project, while asset rows come from getDirty with no project
     * argument.
     */
    private static void loadPendingLists(List<PictureFormRow> pointForms, MapItFastDatabase database, Integer projectId, List<PictureFormRow> pictureForms, List<GeoLineFormRecord>lineForms, List<GeoLineFormRecord>polygonForms, List<AssetForm> assetForms) {
        try {
            // An exception here is logged and stops the remaining queries, so the later lists stay
            // empty and those kinds wait for the next sync.
            pointForms.addAll(database.getPointFormDao().getDirtyByProjectId(projectId));
            pictureForms.addAll(database.getPictureFormDao().getAllByType(projectId));
            lineForms.addAll(database.getGeoLineFormDao().getAllByInfo(projectId));
            polygonForms.addAll(database.getGeoPolygonFormDao().getDirtyFormsByProjectId(projectId));
            assetForms.addAll(database.getAssetFormDao().getDirty());
        } catch (Exception e) {
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Uploads points, pictures, lines, polygons and assets, in that order. Each sync method
     * catches its own upload errors, but any exception that escapes one, such as a database
     * failure, ends the whole pass and leaves the remaining rows for a later call.
     */
    public static void sendPendingForms(List<PictureFormRow> pointForms, List<PictureFormRow> pictureForms, List<GeoLineFormRecord> lineForms, List<GeoLineFormRecord> polygonForms, List<AssetForm> assetForms, SyncEngine engine){
        try {
            for (PictureFormRow r : pointForms) {
                syncPointFormEntry(r, engine);
            }
            for (PictureFormRow r : pictureForms) {
                syncPictureFormEntry(r, engine);

            }
            for (GeoLineFormRecord r : lineForms) {
                syncGeoLineFormEntry(r, engine);
            }
            for (GeoLineFormRecord r : polygonForms) {
                syncGeoPolygonFormEntry(r, engine);
            }
            for (AssetForm a : assetForms) {
                syncAssetFormEntry(a, engine);
            }
        } catch (Exception e){
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Uploads or deletes one asset form and saves the outcome on its row. Failures are recorded in
     * syncError instead of being thrown.
     */
    public static void syncAssetFormEntry(AssetForm a, SyncEngine engine) {
        TalnoBexItem formItem = new TalnoBexItem();
        Reading response = null;
        formItem.createdOn = a.createdOn;
        formItem.formInfoId = a.formInfoId;
        formItem.formName = a.formName;
        formItem.syncVersion = a.syncVersion;
        // Type 5 here matches the asset case in the download switches.
        formItem.type = 5;
        formItem.operation = a.operation;
        formItem.mapObjectId = a.mapObjectId;
        // syncError is cleared up front, so the check further down reflects only this attempt.
        a.syncError = null;

        if ("D".equals(formItem.operation)) {
            // The row id is sent only for deletes and updates. For a new form it stays unset and
            // the server assigns one.
            formItem.formRowId = a.rowId;
            String actionResult = sendFormDelete(formItem, engine);
            if (actionResult != null) {
                a.syncError = "Delete Failed: " + actionResult;
            } else {
                // A successful delete keeps the row locally with isDirty false; the row is not
                // removed here.
                a.isDirty = false;
                a.syncError = null;
            }
        } else {
            // The asset's files are read from the folder of its form file.
            List<Event> pictureList = readFormPictures(a.fileLocation);
            try {
                if (pictureList == null){
                    throw new Exception("Unable to read files to send.");
                }
                // A null or zero row id means the server has no copy yet, so the form is POSTed.
                // For example, rowId 0 gives a POST, and if the server replies with rowId 815,
                // that id is stored and the next change goes out as a PUT.
                if (a.rowId == null || a.rowId == 0) {
                    response = uploadForm(formItem, pictureList, engine, false, a.localId);
                } else {
                    formItem.formRowId = a.rowId;
                    response = uploadForm(formItem, pictureList, engine, true, a.localId);
                }
            } catch (Exception ex) {
                FileLogger.logThrowable(ex);
                a.syncError = ex.getMessage();
            }

            // Both conditions are needed: a caught exception sets syncError and leaves response
            // null, while a successful call returns a reply.
            if (a.syncError == null && response != null) {
                a.syncVersion = response.getSyncVersion();
                a.rowId = response.getRowId();
                a.formName = response.getFormName();
                a.isDirty = false;
                // The asset's own mapObjectId is recorded as the server id once the server has
                // accepted the form.
                a.serverMapObjectId = a.mapObjectId;
                a.syncError = null;
            }
        }
        // The row is saved whatever the result, so a failed attempt still leaves its syncError in
        // the database.
        MapItFastDatabase.getDatabase(engine.activity).getAssetFormDao().update(a);
    }

    /**
     * Uploads or deletes one line form. It follows the same steps as the asset method, but the map
     * object id comes from geoLineId.
     */
    public static void syncGeoLineFormEntry(GeoLineFormRecord r, SyncEngine engine) {
        TalnoBexItem formItem = new TalnoBexItem();
        Reading response = null;
        formItem.createdOn = r.createdOn;
        formItem.formInfoId = r.formInfoId;
        formItem.formName = r.formName;
        formItem.syncVersion = r.syncVersion;
        formItem.type = SyncEngine.TYPE_LINE;
        formItem.operation = r.operation;
        // Line forms are addressed on the server by geoLineId.
        formItem.mapObjectId = r.geoLineId;
        // Clearing syncError first keeps an error from an earlier run from blocking the success
        // branch below.
        r.syncError = null;
        if ("D".equals(formItem.operation)) {
            formItem.formRowId = r.rowId;
            String actionResult = sendFormDelete(formItem, engine);
            if (actionResult != null) {
                r.syncError = "Delete Failed: " + actionResult;
            } else {
                r.isDirty = false;
                r.syncError = null;
            }
        } else {
            // A null list from readFormPictures is turned into an exception, so it is recorded
            // like any upload failure.
            List<Event> pictureList = readFormPictures(r.fileLocation);
            try {
                if (pictureList == null){
                    throw new Exception("Unable to read files to send.");
                }
                // With no server row id yet the form is POSTed; otherwise it is PUT to that row
                // id.
                if (r.rowId == null || r.rowId == 0) {
                    response = uploadForm(formItem, pictureList, engine, false, r.localId);
                } else {
                    formItem.formRowId = r.rowId;
                    response = uploadForm(formItem, pictureList, engine, true, r.localId);
                }
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                r.syncError = e.getMessage();
            }

            if (r.syncError == null && response != null) {
                r.syncVersion = response.getSyncVersion();
                r.rowId = response.getRowId();
                r.formName = response.getFormName();
                r.isDirty = false;
                // After success the server id is set from geoLineId, the same id used in the
                // request URL.
                r.serverMapObjectId = r.geoLineId;
                r.syncError = null;
            }
        }
        // Saved on both success and failure, so the row holds either the new server values or the
        // error text.
        MapItFastDatabase.getDatabase(engine.activity).getGeoLineFormDao().update(r);
    }

    /**
     * Uploads or deletes one polygon form. Polygon rows use the line-form entity and take their
     * map object id from geoLineId.
     */
    public static void syncGeoPolygonFormEntry(GeoLineFormRecord r, SyncEngine engine) {
        TalnoBexItem formItem = new TalnoBexItem();
        Reading response = null;
        formItem.createdOn = r.createdOn;
        formItem.formInfoId = r.formInfoId;
        formItem.formName = r.formName;
        formItem.syncVersion = r.syncVersion;
        formItem.type = SyncEngine.TYPE_POLYGON;
        formItem.operation = r.operation;
        // Polygon forms are also addressed by geoLineId, but they are sent with the polygon type.
        formItem.mapObjectId = r.geoLineId;
        r.syncError = null;
        // A row marked "D" only sends a DELETE; no files are read.
        if ("D".equals(formItem.operation)) {
            formItem.formRowId = r.rowId;
            String actionResult = sendFormDelete(formItem, engine);
            if (actionResult != null) {
                r.syncError = "Delete Failed: " + actionResult;
            } else {
                r.isDirty = false;
                r.syncError = null;
            }
        } else {
            List<Event> pictureList = readFormPictures(r.fileLocation);
            try {
                if (pictureList == null){
                    throw new Exception("Unable to read files to send.");
                }
                // A null or zero rowId sends a POST, and any other value sends a PUT to that row
                // id.
                if (r.rowId == null || r.rowId == 0) {
                    response = uploadForm(formItem, pictureList, engine, false, r.localId);
                } else {
                    formItem.formRowId = r.rowId;
                    response = uploadForm(formItem, pictureList, engine, true, r.localId);
                }
            } catch (Exception ex) {
                FileLogger.logThrowable(ex);
                r.syncError = ex.getMessage();
            }

            if (r.syncError == null && response != null) {
                r.syncVersion = response.getSyncVersion();
                r.rowId = response.getRowId();
                r.formName = response.getFormName();
                r.isDirty = false;
                // After success the server id is set from the same geoLineId used in the request.
                r.serverMapObjectId = r.geoLineId;
                r.syncError = null;
            }
        }
        // Saved through the polygon form DAO, not the line form DAO, even though the entity type
        // is shared.
        MapItFastDatabase.getDatabase(engine.activity).getGeoPolygonFormDao().update(r);
    }

    /**
     * Uploads or deletes one picture form, addressed by pictureId.
     */
    public static void syncPictureFormEntry(PictureFormRow r, SyncEngine engine) {
        TalnoBexItem formItem = new TalnoBexItem();
        Reading response = null;
        formItem.createdOn = r.createdOn;
        formItem.formInfoId = r.formInfoId;
        formItem.formName = r.formName;
        formItem.syncVersion = r.syncVersion;
        formItem.type = SyncEngine.TYPE_PICTURE;
        formItem.operation = r.operation;
        // The picture's id, not its parent, is the map object id in the request URL.
        formItem.mapObjectId = r.pictureId;
        r.syncError = null;
        if ("D".equals(formItem.operation)) {
            formItem.formRowId = r.rowId;
            String actionResult = sendFormDelete(formItem, engine);
            if (actionResult != null) {
                r.syncError = "Delete Failed: " + actionResult;
            } else {
                r.isDirty = false;
                r.syncError = null;
            }
        } else {
            // The whole folder around the form file is sent, including pictures taken for the
            // form.
            List<Event> pictureList = readFormPictures(r.fileLocation);
            try {
                if (pictureList == null){
                    throw new Exception("Unable to read files to send.");
                }
                // A row with no server row id is POSTed as a new form.
                if (r.rowId == null || r.rowId == 0) {
                    response = uploadForm(formItem, pictureList, engine, false, r.localId);
                } else {
                    formItem.formRowId = r.rowId;
                    response = uploadForm(formItem, pictureList, engine, true, r.localId);
                }
            } catch (Exception ex) {
                FileLogger.logThrowable(ex);
                r.syncError = ex.getMessage();
            }

            if (r.syncError == null && response != null) {
                r.syncVersion = response.getSyncVersion();
                r.rowId = response.getRowId();
                r.formName = response.getFormName();
                r.isDirty = false;
                // After success the server id is set from pictureId, the same id used in the
                // request.
                r.serverMapObjectId = r.pictureId;
                r.syncError = null;
            }
        }
        // Saved on success and on failure alike.
        MapItFastDatabase.getDatabase(engine.activity).getPictureFormDao().update(r);
    }

    /**
     * Uploads or deletes one point form, addressed by pointId.
     */
    public static void syncPointFormEntry(PictureFormRow r, SyncEngine engine) {
        TalnoBexItem formItem = new TalnoBexItem();
        Reading response = null;
        formItem.createdOn = r.createdOn;
        formItem.formInfoId = r.formInfoId;
        formItem.formName = r.formName;
        formItem.syncVersion = r.syncVersion;
        formItem.type = SyncEngine.TYPE_POINT;
        formItem.operation = r.operation;
        // The point's id is the map object id in the request URL.
        formItem.mapObjectId = r.pointId;
        r.syncError = null;
        // A row marked "D" sends only a DELETE, and its result decides between clearing isDirty
        // and recording "Delete Failed".
        if ("D".equals(formItem.operation)) {
            formItem.formRowId = r.rowId;
            String actionResult = sendFormDelete(formItem, engine);
            if (actionResult != null) {
                r.syncError = "Delete Failed: " + actionResult;
            } else {
                r.isDirty = false;
                r.syncError = null;
            }
        } else {
            List<Event> pictureList = readFormPictures(r.fileLocation);
            try {
                if (pictureList == null){
                    throw new Exception("Unable to read files to send.");
                }
                // A null or zero rowId sends a POST, and any other value sends a PUT to that row
                // id.
                if (r.rowId == null || r.rowId == 0) {
                    response = uploadForm(formItem, pictureList, engine, false, r.localId);
                } else {
                    formItem.formRowId = r.rowId;
                    response = uploadForm(formItem, pictureList, engine, true, r.localId);
                }
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                r.syncError = e.getMessage();
            }

            if (r.syncError == null && response != null) {
                r.syncVersion = response.getSyncVersion();
                r.rowId = response.getRowId();
                r.formName = response.getFormName();
                r.isDirty = false;
                // After success the server id is set from pointId.
                r.serverMapObjectId = r.pointId;
                r.syncError = null;
            }
        }
        // Saved on success and on failure, which makes the new sync version, row id or error text
        // visible to later passes.
        MapItFastDatabase.getDatabase(engine.activity).getPointFormDao().update(r);
    }
}
