/*
 * Runs one project's sync on a background thread and streams progress text into a console view
 * laid over the activity's main layout. onPreExecute builds the console and enables the activity's
 * sync engine. doInBackground waits for the engine's ready flag and claims it, then checks
 * network, server and login. It then sends the project record, its points, pictures, lines and
 * polygons, pulls map and list updates, sends dirty forms and drains the form download queue. One
 * Catalog builder keeps the project fields for all of these sends, and onPostExecute or
 * onCancelled releases the engine claim and disables the engine.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.InstallationId;

import app.database.Project;
import app.dialogs.ProjectDialogs;
import app.talnobex.FormInfo2;
import app.talnobex.FormRecord;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.telvonex.TelvoNexManager;
import app.telvonex.SyncEngine;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.proto.Catalog;
import app.proto.Range;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic types: no input, String progress chunks shown in the console, and a Boolean result that
 * onPostExecute does not read.
 */
public class ProjectSyncTask extends AsyncTask<Void, String, Boolean> {
    /**
     * Local project key; the project row and every point, picture, line, polygon and form query
     * below are looked up by it, and pullSession and pullFormSession receive it too.
     */
    int projectId;
    /**
     * Held weakly so the task does not keep the activity alive; the sync engine, database context,
     * map overlay and views are all reached through it.
     */
    WeakReference<MapItFastMobile> activityRef;
    /**
     * Console widgets are created in onPreExecute, so they are null until that runs; the progress
     * and completion handlers use them on the UI thread.
     */
    TextView consoleView;
    AppCompatButton cancelButton;
    RelativeLayout consoleLayout;
    /**
     * Set only when the server answers a known-id project send with an error containing "Project
     * Deleted"; onPostExecute then shows the project error dialog.
     */
    private boolean projectDeleted =false;
    // Set once this run holds the engine; only then does its end set ready back to true.
    private boolean claimedEngine;

    public ProjectSyncTask(int id, MapItFastMobile ref) {
        this.projectId = id;
        activityRef = new WeakReference<>(ref);
    }

    private void cancelSync() {
        // cancel(true) also interrupts the background thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute. Stages after the wait loop only notice cancellation at the
        // isCancelled checks between them.
        cancel(true);
    }
    private boolean isNetworkConnected () {
        ConnectivityManager cm = (ConnectivityManager) activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected; reaching the server is
        // checked separately by canReachServer.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    private void removeConsoleView(View view) {
        // Used as the close button's handler after a finished run; the console stays on screen
        // until the user taps it.
        RelativeLayout layout = activityRef.get().findViewById(R.id.mifMainLayout);
        layout.removeView(consoleLayout);
    }

    private void onCancelClicked(View view) {
        cancelSync();
    }

    /**
     * Adds one batch of pictures to the builder, which still holds the project fields, and sends
     * it. Each failed Range is printed as object type, local id and error, and the server ids of
     * the rest are listed. Clearing the pictures afterwards keeps the next batch from resending
     * these.
     */
    private void reportInsertResults(Catalog.Builder builder, List<Photo> pictures) {
        builder.addAllPictures(Photo.toProtoList(pictures));
        List<Range> results = SyncEngine.sendProject(builder.build(), activityRef.get().syncEngine);
        publishProgress("Done.\n");
        StringBuilder successMessage = new StringBuilder("Inserted Picture Ids: ");
        for (Range result : results) {
            // A Range counts as failed only with a non-empty error string; an empty error is
            // treated as success and its server id is listed.
            if (result.hasError() && result.getError().length() > 0)
            {
                String errorMessage = "";
                // Error Try To Grab ID
                if (result.hasObjectType())
                    errorMessage += result.getObjectType() + " ";

                if (result.hasLocalId())
                    errorMessage += result.getLocalId() + " ";

                errorMessage += result.getError();
                publishProgress("Error: " + errorMessage + "\n");
            }
            else
                successMessage.append(result.getServerId()).append(" ");
        }
        publishProgress(successMessage + "\n");
        builder.clearPictures();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        publishProgress("Waiting for last sync to finish...");
        int attempts = 1;
        // Polls the engine's ready flag once a second; the do-while always sleeps at least once,
        // even when the engine is already free.
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt here comes from cancel(true); it is swallowed so the isCancelled
                // check below can end the run.
                e.printStackTrace();
            }
            if (isCancelled())
                return false;
            attempts++;
            // attempts starts at 1 and becomes 101 after the 100th sleep, so the wait gives up
            // after about 100 seconds without claiming the engine.
            if (attempts > 100)
            {
                publishProgress( " Error: Main sync engine would not shut down. Please try again later. If problem persists, please reboot your device.\n");
                return false;
            }
        } while (!activityRef.get().syncEngine.ready);
        publishProgress( " Done.\n");
        // Claims the engine for this run. Every early return below leaves ready false, and
        // onPostExecute or onCancelled sets it back to true.
        activityRef.get().syncEngine.ready = false;
        claimedEngine = true;
        publishProgress("Checking Internet... ");
        if (!isNetworkConnected()) {
            publishProgress( " Error: Not connected to a network.\n");
            return false;
        }
        // A connected network does not mean the server host resolves, so a DNS lookup of that host
        // follows.
        if (!canReachServer())
        {
            publishProgress( " Error: unable to find server.\n");
            return false;
        }
        publishProgress( " Done, Internet Okay.\n");
        publishProgress("Checking Login... ");
        if (activityRef.get().syncEngine == null)
        {
            publishProgress( "Failed - Sync Engine Null. Restart MapItFast.");
            return false;
        }
        if (!activityRef.get().syncEngine.ensureLogin()) {
            publishProgress( "Failed - Unable to login or login failed.");
            return false;
        }
        publishProgress( "Login Okay.\nChecking Project... ");
        // Get Project
        MapItFastDatabase db = MapItFastDatabase.getDatabase(activityRef.get());
        // The project row is read by its local id; a missing row ends the run before anything is
        // sent.
        Project p = db.getProjectDao().get(this.projectId);

        if (p == null)
        {
            publishProgress("Unable to find project in device database.");
            return false;
        }

        publishProgress(p.title + " ");

        // Reused for every send below: the project fields set here go with each batch, and each
        // object category is cleared after sending so later batches carry only their own objects.
        Catalog.Builder builder = Catalog.newBuilder();
        builder.setLocalProjectId(p.localProjectId);
        builder.setTitle(p.title);
        if (p.description != null)
            builder.setDescription(p.description);
        if (p.projectFolderId != null)
            builder.setProjectFolderId(p.projectFolderId);
        // Only a positive server id is sent; a null or non-positive id leaves the field unset.
        if (p.projectId != null && p.projectId > 0)// Server id known, send it
            builder.setProjectId(p.projectId);

        builder.setInstallId(InstallationId.getInstallationId(this.activityRef.get()));
        // Try send project
        List<Range> rs = SyncEngine.sendProject(builder.build(), activityRef.get().syncEngine);

        // Project already has a server id
        if (p.projectId != null && p.projectId != 0)
        {
            // Go through results, report errors
            for (Range range: rs) {
                // With a known server id, an error containing "Project Deleted" stops the run and
                // flags the deleted dialog; other errors are printed and the sync continues.
                if (range.hasError() && range.getError().length() > 0)
                {
                    String message = range.getError();
                    if (message.contains("Project Deleted"))
                    {
                        publishProgress("Error: Deleted On Server.");
                        projectDeleted = true;
                        return false;
                    }
                    else
                        publishProgress("Unknown Error:" + message + "\n");
                }
            }
            publishProgress(" Done.\n");
        }
        else
        {
            // A project without a server id: all errors from the send are collected, and the Range
            // whose type is TYPE_PROJECT and whose local id matches this project supplies the new
            // server id.
            List<String> errors = new ArrayList<>();
            boolean foundId = false;
            for(Range r : rs)
            {
                if (r.hasError() && r.getError().length() > 0)
                    errors.add(r.getError());
                if (r.getObjectType() == SyncEngine.TYPE_PROJECT && r.getLocalId() == p.localProjectId)//Catalog response
                {
                    if (r.hasServerId())
                    {
                        // Insert Response
                        if (r.getServerId() != 0)
                        {
                            foundId = true;
                            // Stored on the in-memory Project and in the builder, so every later
                            // batch in this run is sent under the new id.
                            p.projectId = r.getServerId();
                            builder.setProjectId(p.projectId);
                        }
                    }
                }
            }
            // Any insert error aborts before map objects are sent. With no errors and no id, the
            // run prints a failure and still continues to the later stages.
            if (errors.size() > 0)
            {
                publishProgress("Error Inserting:\n");
                for (String s :errors) {
                    publishProgress("Error: " + s + "\n");
                }
                return false;
            }
            else if(foundId)
                publishProgress(" Done. Project Added to Server.");
            else
                publishProgress("Failed. No response from method.");
        }
        if (isCancelled())
            return false;
        publishProgress("Sending Point Data... ");
        // Get Points
        List<Waypoint> points = db.getPointDao().findAllByGroup(this.projectId);
        // Both point queries are merged into one list and sent in a single request.
        points.addAll(db.getPointDao().findByTrip(this.projectId));
        // No Points
        if (points.size() == 0) {
            publishProgress("None pending send.\n");
        } else {
            publishProgress(points.size() + " Pending...");
            builder.addAllPoints(Waypoint.toProtoList(points));
            List<Range> results = SyncEngine.sendProject(builder.build(), activityRef.get().syncEngine);
            publishProgress("Done.\n");
            StringBuilder successMessage = new StringBuilder("Inserted Point Ids: ");
            for (Range result : results) {
                if (result.hasError() && result.getError().length() > 0)
                {
                    String errorMessage = "";
                    // Error Try To Grab ID
                    if (result.hasObjectType())
                        errorMessage += result.getObjectType() + " ";

                    if (result.hasLocalId())
                        errorMessage += result.getLocalId() + " ";

                    errorMessage += result.getError();
                    publishProgress("Error: " + errorMessage + "\n");
                }
                else
                    successMessage.append(result.getServerId()).append(" ");
            }
            publishProgress(successMessage + "\n");
        }
        // Cleared on both branches so the picture sends below do not repeat the points.
        builder.clearPoints();
        if (isCancelled())
            return false;
        publishProgress("Sending Picture Data... ");
        // Get Pictures
        List<Photo> pictures = new ArrayList<>();
        // temp holds the pictures whose images are loaded and counted as inserts, while pictures
        // starts with those counted as updates; the updates ride along in the first batch with no
        // image loading.
        List<Photo> temp = db.getPictureDao().findByGroup(this.projectId);
        pictures.addAll(db.getPictureDao().findByTrip(this.projectId));
        // No Pictures
        if (pictures.size() + temp.size() == 0) {
            publishProgress("None pending send.\n");
        } else {
            publishProgress(pictures.size() + " updates, " + temp.size() + " inserts...");
            // totalSize counts only image bytes gathered in this loop and is checked before the
            // next photo, so a batch can pass 5,000,000 bytes by one photo: with 2,000,000-byte
            // images, three are gathered (6,000,000), then the fourth iteration flushes those
            // three and starts a new batch.
            int totalSize = 0;
            for (Photo photo : temp)
            {
                // 5 Megabytes
                if(totalSize > 5000000)
                {
                    reportInsertResults(builder, pictures);
                    pictures = new ArrayList<>();
                    totalSize = 0;
                }
                try {
                    Bitmap bitmap = null;
                    // Image source order is the file path URI first, then bytes read from the
                    // database when the path is missing or does not decode; 1200 is passed to both
                    // decoders.
                    if (photo.filePath != null) {
                        FileLogger.logInfo(photo.filePath);
                        Uri targetUri = Uri.parse(photo.filePath);
                        bitmap = BitmapUtils.decodeUri(targetUri, activityRef.get(), 1200);
                    }
                    if (bitmap == null) {
                        // Try to read local image
                        byte[] loadedPicture = photo.readImageBytes(db);
                        // Stored byte arrays of 10 bytes or fewer are not decoded.
                        if (loadedPicture != null && loadedPicture.length > 10)
                            bitmap = BitmapUtils.decodeByteArray(loadedPicture, 1200);

                    }
                    if (bitmap == null)
                        FileLogger.logInfo("No picture path or bytes found! LocalPictureId " + photo.parentId);

                    if (bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Whatever the source, the image is re-encoded as JPEG at quality 100 and
                        // that encoding becomes the bytes sent.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        photo.imageData = bos.toByteArray();
                        FileLogger.writeLog("D", "PictureSync", "File Bytes Length: " + photo.imageData.length);
                    } else {
                        FileLogger.writeLog("E", "PictureSync", "Error decoding bitmap. Cannot sync this image.");
                    }
                } catch (Exception e) {
                    // A failure on one picture is logged and printed; the loop moves on, and the
                    // photo is still sent if it already has imageData.
                    FileLogger.logException(e);
                    publishProgress("\n Error getting picture: " + e.getMessage());
                }
                // Photos without imageData are left out of every batch and add nothing to
                // totalSize.
                if (photo.imageData != null)
                {
                    totalSize += photo.imageData.length;
                    pictures.add(photo);
                }
            }
            // Sends the last partial batch; when temp was empty this is the send that carries the
            // update-only pictures.
            if (pictures.size() > 0)
                reportInsertResults(builder, pictures);

        }
        // Lines
        if (isCancelled())
            return false;
        publishProgress("Sending Line Data... ");

        // Get Lines
        List<TrackRecord> lines = new ArrayList<>();
        List<TrackRecord> legend = db.getGeoLineDao().getAfter(this.projectId);
        // Rows from the first line query are skipped when their id matches either drawing open in
        // the map edit overlay; the null checks allow the activity, overlay or drawings to be
        // absent. Rows from the second query are added without this filter.
        for (TrackRecord k : legend) {
            if (
                    (activityRef.get() != null && activityRef.get().mapEditOverlay != null &&
                        activityRef.get().mapEditOverlay.activeDrawing != null && (activityRef.get().mapEditOverlay.activeDrawing.getId().intValue() == k.id))
                    ||
                    (activityRef.get() != null && activityRef.get().mapEditOverlay != null &&
                            activityRef.get().mapEditOverlay.activeDrawing2 != null && (activityRef.get().mapEditOverlay.activeDrawing2.getId().intValue() == k.id))
            )
            {
                // Skip, active row
            }
            else
            {
                lines.add(k);
            }
        }
        lines.addAll(db.getGeoLineDao().getRecent(this.projectId));

        // No Lines
        if (lines.size() == 0) {
            publishProgress("None pending send.\n");
        } else {
            publishProgress(lines.size() + " Pending...");
            builder.addAllLines(TrackRecord.toProtoList(lines));
            // Try send
            List<Range> results = SyncEngine.sendProject(builder.build(), activityRef.get().syncEngine);
            publishProgress("Done.\n");
            StringBuilder successMessage = new StringBuilder("Inserted Line Ids: ");
            for (Range result : results) {
                if (result.hasError() && result.getError().length() > 0)
                {
                    String errorMessage = "";
                    // Error Try To Grab ID
                    if (result.hasObjectType())
                        errorMessage += result.getObjectType() + " ";

                    if (result.hasLocalId())
                        errorMessage += result.getLocalId() + " ";

                    errorMessage += result.getError();
                    publishProgress("Error: " + errorMessage + "\n");
                }
                else
                    successMessage.append(result.getServerId()).append(" ");
            }
            publishProgress(successMessage + "\n");
        }

        // Cleared so the polygon send does not repeat the lines.
        builder.clearLines();
        // Polygon
        if (isCancelled())
            return false;
        publishProgress("Sending Polygon Data... ");

        List<TrackRecord2> groups = new ArrayList<>();
        List<TrackRecord2> trackRecord2List = db.getGeoPolygonDao().findByParentId(this.projectId);
        // Same active-drawing filter as for lines, matched on rowId; findPage results are added
        // unfiltered.
        for (TrackRecord2 k : trackRecord2List) {
            if (
                    (activityRef.get() != null && activityRef.get().mapEditOverlay != null &&
                            activityRef.get().mapEditOverlay.activeDrawing != null && (activityRef.get().mapEditOverlay.activeDrawing.getId().intValue() == k.rowId))
                            ||
                            (activityRef.get() != null && activityRef.get().mapEditOverlay != null &&
                                    activityRef.get().mapEditOverlay.activeDrawing2 != null && (activityRef.get().mapEditOverlay.activeDrawing2.getId().intValue() == k.rowId))
            )
            {
                // Skip, active row
            }
            else
            {
                groups.add(k);
            }
        }
        groups.addAll(db.getGeoPolygonDao().findPage(this.projectId));

        // No Polygons
        if (groups.size() == 0) {
            publishProgress("None pending send.\n");
        } else {
            publishProgress(groups.size() + " Pending...");
            builder.addAllPolygons(TrackRecord2.toProtoList(groups));
            // Try send
            List<Range> results = SyncEngine.sendProject(builder.build(), activityRef.get().syncEngine);
            publishProgress("Done.\n");
            StringBuilder successMessage = new StringBuilder("Inserted Polygon Ids: ");
            for (Range result : results) {
                if (result.hasError() && result.getError().length() > 0)
                {
                    String errorMessage = "";
                    // Error Try To Grab ID
                    if (result.hasObjectType())
                        errorMessage += result.getObjectType() + " ";

                    if (result.hasLocalId())
                        errorMessage += result.getLocalId() + " ";

                    errorMessage += result.getError();
                    publishProgress("Error: " + errorMessage + "\n");
                }
                else
                    successMessage.append(result.getServerId()).append(" ");
            }
            publishProgress(successMessage + "\n");
        }

        // From here on the builder holds only project fields.
        builder.clearPolygons();
        publishProgress("Finished Map Object Send.\n");
        // Map Objects Finished Try Update Lists
        // Update Session

        if (isCancelled())
            return false;
        publishProgress("Checking server for map data updates... ");
        // Pulls map updates for this project and then refreshes lists through the engine; neither
        // result is inspected here.
        activityRef.get().syncEngine.pullSession(projectId);
        publishProgress("Done!\n");
        // Update Lists
        publishProgress("Synchronizing Lists... ");
        activityRef.get().syncEngine.fetchMetaLists();
        publishProgress("Done!\n");

        // Switch to form send..
        List<PictureFormRow> pointForms;
        List<PictureFormRow> pictureForms;
        List<GeoLineFormRecord> lineForms;
        List<GeoLineFormRecord> polygonForms;
        // Clear download errors
        publishProgress("Clearing Form Download Errors... ");
        // Download errors are cleared before this run's form sends and queue download, so errors
        // present afterwards come from this run.
        db.getMobileTalnoBexDao().clearSyncErrors();
        publishProgress("Done!\n");
        if (isCancelled())
            return false;
        publishProgress("Form Send...\n");
        // Send Form Data First
        pointForms = new ArrayList<>(db.getPointFormDao().getDirtyByProjectId(projectId));
        pictureForms = new ArrayList<>(db.getPictureFormDao().getAllByType(projectId));
        lineForms = new ArrayList<>(db.getGeoLineFormDao().getAllByInfo(projectId));
        polygonForms = new ArrayList<>(db.getGeoPolygonFormDao().getDirtyFormsByProjectId(projectId));
        // One try covers all four loops, so an exception stops every remaining form send; the run
        // then goes on to the form session pull.
        try {
            // - Send Each Project Form Row To The Server
            for (PictureFormRow pointForm : pointForms) {
                publishProgress("Sending Point Form: " + pointForm.formName + "... ");
                // Read Response
                TelvoNexManager.syncPointFormEntry(pointForm, activityRef.get().syncEngine);
                if (pointForm.syncError != null)
                    publishProgress("Error: " + pointForm.syncError);
                else
                    publishProgress("Done!\n");
            }
            for (PictureFormRow pictureForm : pictureForms) {
                publishProgress("Sending Picture Form: " + pictureForm.formName + "... ");
                // Read Response
                TelvoNexManager.syncPictureFormEntry(pictureForm, activityRef.get().syncEngine);
                if (pictureForm.syncError != null)
                    publishProgress("Error: " + pictureForm.syncError);
                else
                    publishProgress("Done!\n");
            }
            for (GeoLineFormRecord lineForm : lineForms) {
                publishProgress("Sending Line Form: " + lineForm.formName + "... ");
                // Read Response
                TelvoNexManager.syncGeoLineFormEntry(lineForm, activityRef.get().syncEngine);
                if (lineForm.syncError != null)
                    publishProgress("Error: " + lineForm.syncError);
                else
                    publishProgress("Done!\n");
            }
            for (GeoLineFormRecord polygonForm : polygonForms) {
                publishProgress("Sending Polygon Form: " + polygonForm.formName + "... ");
                // Read Response
                TelvoNexManager.syncGeoPolygonFormEntry(polygonForm, activityRef.get().syncEngine);
                if (polygonForm.syncError != null)
                    publishProgress("Error: " + polygonForm.syncError);
                else
                    publishProgress("Done!\n");
            }

        }
        catch(Exception e)
        {
            publishProgress("Failed caught exception: " + e.getMessage());
            // Log error
            FileLogger.logException(e);
        }

        // Try pull form session
        publishProgress("Form Session Check... ");
        // Runs whether or not the form sends succeeded.
        TelvoNexManager.pullFormSession(this.projectId, activityRef.get().syncEngine);
        publishProgress("Done!\n");

        // The count is read once for the message; the loop below re-reads the pending queue on
        // each pass and stops when it comes back null or empty.
        int pendingDownloads = db.getMobileTalnoBexDao().getCount();
        if (pendingDownloads != 0)
        {
            // Try Download Count
            publishProgress("Form Queue - downloading " + pendingDownloads + " forms...\n");
            boolean keepGoing = true;
            // The limit is checked after each pass, so at most 101 download passes run: on the
            // pass where downloadCount is 101, the check 101 > 100 stops the loop.
            int downloadCount = 1;
            // Continuous download
            while (keepGoing)
            {
                // Get Queue
                List downloadQueue = db.getMobileTalnoBexDao().getPending();
                if (downloadQueue == null || downloadQueue.size() == 0)
                {
                    // Wants to keep going check
                    keepGoing = false;

                }
                else
                {
                    // Try download
                    Object downloadResult = TelvoNexManager.downloadForms(downloadQueue, activityRef.get().syncEngine);
                    // The result object is printed through its string form.
                    publishProgress("Form Queue Result("+ downloadCount +"): " + downloadResult + ".\n");
                }
                // Limit the number of loops
                if (downloadCount > 100)
                {
                    publishProgress("Number of loops exceeded for form queue. Force sync again to try to download more.\n");
                    keepGoing = false;
                }
                downloadCount++;

            }
            publishProgress("Form Queue - Done.\n");
        } else
            publishProgress("Form queue empty, skipping.\n");


        // onPostExecute also sets ready back to true for this claimed run, so the flag ends true
        // either way.
        activityRef.get().syncEngine.ready = true;
        return true;
    }

    /**
     * Resolves the host of the configured server URL; any exception, such as an unresolvable host,
     * yields false, and a lookup that returns yields true.
     */
    public boolean canReachServer() {
        try {
            InetAddress address = InetAddress.getByName(java.net.URI.create(com.dorlero.MapItFast.Settings2.serverUrl("https://server.example/")).getHost());
            if (address.equals("")) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e){
            return false;
        }
    }
    @Override
    protected void onPostExecute(Boolean success) {
        // Finished
        if (claimedEngine)
            activityRef.get().syncEngine.ready = true;
        // The engine is disabled whatever the outcome; onPreExecute enabled it.
        activityRef.get().syncEngine.setEnabled(false);
        FileLogger.logInfo(consoleView.getText().toString());
        cancelButton.setText(R.string.close);
        ProjectSyncTask me = this;
        // The cancel button becomes a close button that removes the console.
        cancelButton.setOnClickListener(view -> me.removeConsoleView(view));
        if (projectDeleted)
        {
            ProjectDialogs.showProjectError(activityRef.get(), this.projectId);
        }

    }

    @Override
    protected void onProgressUpdate(String... progressText) {
        // Only the first string is appended; every publishProgress call here passes exactly one.
        consoleView.append(progressText[0]);
        // A console that is not laid out yet has nothing to scroll.
        if (consoleView.getLayout() == null)
            return;
        // The top of the line after the last gives the full text height; subtracting the view
        // height gives the offset that shows the last line. For example, 900 px of text in a 600
        // px view scrolls to 300, while 400 px of text gives -200 and stays at the top.
        final int scrollAmount = consoleView.getLayout().getLineTop(consoleView.getLineCount()) - consoleView.getHeight();
        // if there is no need to scroll, scrollAmount will be <=0
        if (scrollAmount > 0)
            consoleView.scrollTo(0,scrollAmount);
        else
            consoleView.scrollTo(0, 0);
    }


    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute after cancel; it releases a claim only if this run took
        // one and removes the console at once, with no close step.
        activityRef.get().syncEngine.setEnabled(false);
        if (claimedEngine)
            activityRef.get().syncEngine.ready = true;
        RelativeLayout layout = activityRef.get().findViewById(R.id.mifMainLayout);
        layout.removeView(consoleLayout);
    }

    /**
     * Runs on the UI thread before doInBackground: it enables the engine, inflates a new console
     * for each run, wires the cancel button and adds the console over the main layout. Every
     * console field used later is set here.
     */
    @Override
    protected void onPreExecute() {
        // REBUILD CONSOLE LAYOUT
        activityRef.get().syncEngine.setEnabled(true);
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        consoleLayout = (RelativeLayout) inflater.inflate(R.layout.console_text_view, null);
        consoleView = consoleLayout.findViewById(R.id.tvConsoleData);
        // Forces scrolling on it
        consoleView.setMovementMethod(new ScrollingMovementMethod());
        cancelButton = consoleLayout.findViewById(R.id.btnConsoleCancel);
        ProjectSyncTask me = this;
        // This cancel handler is replaced by the close handler in onPostExecute.
        cancelButton.setOnClickListener(view -> me.onCancelClicked(view));
        RelativeLayout layout = activityRef.get().findViewById(R.id.mifMainLayout);
        layout.addView(consoleLayout);
    }
}
