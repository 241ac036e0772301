/*
 * Lets the user pick a server project that is not yet on the device and stores it locally.
 * fetchProjects starts ProjectListTask, which fetches the server list and fills projectIds from
 * two local stores. On success a picker opens that hides those ids, and a tap on a project starts
 * ProjectDownloadTask. That task fetches the chosen project, writes it and its child rows in one
 * Room transaction, pulls form data, and asks the activity to load the new local project. Both
 * tasks share one progress dialog and skip their UI work once the activity is finishing or
 * destroyed.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

import app.database.Project;
import app.database2.MapItFastDatabaseHelper;
import app.dialogs.ProjectDialogs;
import app.telvonex.TelvoNexManager;
import app.geoline.Photo;
import app.geoline.PointItem;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.proto.Catalog;
import app.proto.FormPayload;
import app.proto.Item;
import app.proto.Link;
import app.proto.PicturePayload;
import app.proto.SyncTask;
import app.tracking.GeoLineTracking;
import app.tracking.GeoPolygonTracking;
import app.tracking.PictureTracking;
import app.tracking.PointTracking;

import java.util.ArrayList;
import java.util.List;

public class ProjectDownloader {
    /**
     * Shared by both tasks: each onPreExecute sets its message and shows it, and each
     * onPostExecute dismisses it.
     */
    private final ProgressDialog progressDialog;
    private MapItFastMobile activity;
    /**
     * Server project ids already present locally; filled in the background by ProjectListTask and
     * read on the UI thread by showProjectPicker to filter the list.
     */
    private List<Integer> projectIds = new ArrayList<>();

    /**
     * Written by ProjectListTask.doInBackground and shown by its onPostExecute, which replaces an
     * empty or null value with a generic message.
     */
    private String errorMessage = "";

    public ProjectDownloader(MapItFastMobile activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
    }

    private void showProjectPicker(Project[] projectList) {
        final ArrayAdapter<Project> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        for (Project p : projectList) {
            // Hides projects already stored locally. For example, with server ids 3, 5 and 8 and
            // id 5 already local, only 3 and 8 are listed.
            if (!projectIds.contains(p.projectId))
                adapter.add(p);
        }
        // An empty adapter means every server project is already local, so a notice is shown
        // instead of an empty picker.
        if (adapter.getCount() == 0) {
            AppDialogs.showDialog("None Available", "All projects available for download are already on your device.", this.activity);
            return;
        }

        final ListView pickList = new ListView(activity);
        pickList.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Project");
        builder.setView(pickList);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing the picker returns the user to the project menu.
                ProjectDialogs.showProjectMenu(activity);
            }
        });
        final AlertDialog dialog = builder.create();

        pickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Project project = adapter.getItem(position);
                // The picker is dismissed before the download task starts, and that task then
                // shows the shared progress dialog.
                dialog.dismiss();

                if (project != null) {
                    new ProjectDownloadTask(project.projectId).execute();
                } else {
                    AppDialogs.showDialog("Project Not Loaded", "There was a UI issue trying to select the project. Please reload and try again.", activity);
                }
            }
        });

        boolean isFinishing = activity.isFinishing();
        boolean isDestroyed = activity.isDestroyed();
        // Showing a dialog on a finishing or destroyed activity can fail, so the picker is skipped
        // in that case.
        if (!isFinishing && !isDestroyed)
            dialog.show();
    }

    private class ProjectListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set only after a non-empty server list arrives; onPostExecute opens the picker only when
         * this is non-null and the result is true.
         */
        Project[] projects = null;
        /**
         * Marks the null-list case as a connectivity failure, which gets its own dialog instead of
         * errorMessage.
         */
        private boolean offline = false;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Getting Projects From Server...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                List<Project> projectWebList = activity.syncEngine.fetchProjectList();

                // A null list is treated as no connection, while an empty list means the server
                // was reached but has nothing to offer.
                if (projectWebList == null) {
                    this.offline = true;
                    return false;
                }

                if (projectWebList.size() == 0) {
                    errorMessage = "No projects are available for download.";
                    return false;
                }

                projects = projectWebList.toArray(new Project[0]);

                // First local source: Room project rows, where ids that are null or not positive
                // are skipped.
                List<Project> projectLocalList = MapItFastDatabase.getDatabase(activity).getProjectDao().getAll();

                for (Project p : projectLocalList) {
                    if (p.projectId != null && p.projectId > 0) {
                        projectIds.add(p.projectId);
                    }
                }

                // Second local source: the SQLite project table, read through the data access
                // layer and sorted by title. A failure here is swallowed, so only the Room ids are
                // used.
                List<Be_Project> projectAnyphList = new ArrayList<>();
                MapItFastDatabaseHelper databaseHelper = MapItFastDatabaseHelper.getInstance(activity);
                StringBuilder sbError = new StringBuilder();

                SQLiteDatabase mapItFastDatabase = null;
                try {
                    mapItFastDatabase = databaseHelper.getReadableDatabase();
                    mapItFastDatabase.beginTransaction();

                    Be_Project_Data_Access projectDataAccess = new Be_Project_Data_Access(mapItFastDatabase);
                    Be_Project_Data_Access.SelectionSort sort = projectDataAccess.new SelectionSort();
                    sort.SortList.add(projectDataAccess.new SortObject(Be_Project_Data_Access.Column.Title, Be_Project_Data_Access.SortDirection.Asc));

                    projectDataAccess.Get(sort, projectDataAccess.new SelectionFilter(), projectAnyphList, sbError);

                    mapItFastDatabase.setTransactionSuccessful();
                } catch (Exception ignored){
                } finally {
                    // The transaction is ended and the helper closed only if the database was
                    // opened; if getReadableDatabase threw, there is nothing to end.
                    if (mapItFastDatabase != null){
                        mapItFastDatabase.endTransaction();
                        databaseHelper.closeDatabase();
                    }
                }

                for (Be_Project p : projectAnyphList) {
                    // Adds only valid ids that have not already been collected.
                    if (p.ProjectId != null && p.ProjectId > 0 && !projectIds.contains(p.ProjectId)) {
                        projectIds.add(p.ProjectId);
                    }
                }

            } catch (Exception e) {
                // Any other failure is logged and its message is shown as the error.
                FileLogger.logException(e);
                errorMessage = "Unknown Error: " + e.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean isFinishing = activity.isFinishing();
            boolean isDestroyed = activity.isDestroyed();
            // Returns before touching the dialog or any UI if the activity is going away.
            if (isFinishing || isDestroyed)
                return;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result && projects != null) {
                showProjectPicker(projects);
            } else if (offline) {
                AppDialogs.showDialog("No Internet Connection", "Unable to connect to the server to get the list of projects. Please check your internet connection and try again later.", activity);
            } else {
                if (errorMessage == null || errorMessage.length() == 0)
                    errorMessage = "There was an unknown error while getting the projects from the server.";
                AppDialogs.showDialog("Error", errorMessage, activity);
            }
        }
    }

    public void fetchProjects() {
        new ProjectListTask().execute();
    }

    private class ProjectDownloadTask extends AsyncTask<Void, String, Boolean> {

        private int projectId;
        /**
         * Stays -1 if the project row is never inserted. The download then fails before form sync
         * and loadProject run.
         */
        private int localProjectId;

        boolean offline = false;

        ProjectDownloadTask(int projectId){
            this.projectId = projectId;
            this.localProjectId = -1;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Downloading Project...");
            progressDialog.show();
        }

        /**
         * Inserts the project first, because every child row is keyed by its local id. Exceptions
         * are logged and rethrown, so the surrounding Room transaction rolls back everything
         * inserted before the failure.
         */
        private void saveProjectData(Catalog projectSync, MapItFastDatabase database){
            try {
                Project project = Project.fromReader(projectSync);
                // The Room insert returns the new row id as a long, which is narrowed to int for
                // the child rows' foreign keys.
                this.localProjectId = (int) database.getProjectDao().insert(project);

                if (projectSync.getPoints() != null){
                    for (SyncTask task1 : projectSync.getPoints()) {

                        // Each child entity is built with the local project id, not the server
                        // projectId.
                        Waypoint w = Waypoint.fromProto(task1, this.localProjectId);
                        int pointId = (int) database.getPointDao().insertAndGetId(w);

                        // Each downloaded point gets a tracking row with sync version 0 and
                        // operation I, and the task's deadline value is kept as its legacy sync
                        // version.
                        PointTracking tracking = new PointTracking();
                        tracking.localPointId = pointId;
                        tracking.syncVersion = 0;
                        tracking.legacySyncVersion = task1.getDeadline();
                        tracking.syncOperation = "I";
                        database.getPointTrackingDao().insertAll(tracking);
                    }
                }

                if (projectSync.getLines() != null){
                    for (Item item : projectSync.getLines()) {
                        TrackRecord trackRecord = TrackRecord.fromProto(item, localProjectId);
                        // Lines follow the same pattern as points, with the item's timestamp as
                        // the legacy sync version.
                        int localLineId = (int) database.getGeoLineDao().insert(trackRecord);

                        GeoLineTracking lineTracking = new GeoLineTracking();
                        lineTracking.localGeoLineId = localLineId;
                        lineTracking.syncVersion = 0;

                        lineTracking.legacySyncVersion = item.getTimestamp();
                        lineTracking.syncOperation = "I";

                        database.getGeoLineTrackingDao().insertAll(lineTracking);
                    }
                }

                if (projectSync.getPolygons() != null){
                    for (FormPayload poly : projectSync.getPolygons()) {
                        TrackRecord2 polygon = TrackRecord2.fromProto(poly, localProjectId);
                        // Polygons use the payload timestamp in the same way.
                        int localPolyId = (int)database.getGeoPolygonDao().insert(polygon);

                        GeoPolygonTracking polygonTracking = new GeoPolygonTracking();
                        polygonTracking.localGeoPolygonId = localPolyId;
                        polygonTracking.syncVersion = 0;
                        polygonTracking.legacySyncVersion = poly.getTimestamp();
                        polygonTracking.syncOperation = "I";
                        database.getGeoPolygonTrackingDao().insertAll(polygonTracking);
                    }
                }

                // The folder preference is read once, and only when there are pictures; it is null
                // if it was never set.
                if (projectSync.getPictures() != null && projectSync.getPicturesCount() > 0) {
                    String imgFolderName = activity.getPrefs().getString("locationPictures", null);
                    for (PicturePayload relicPicture : projectSync.getPictures()) {
                        Photo p = Photo.fromProto(relicPicture, localProjectId);
                        // Image bytes are written to disk only when present; the picture row is
                        // inserted either way.
                        if (p.imageData != null){
                            Photo.savePicture(imgFolderName, activity, p);
                        }
                        int photoId = (int)database.getPictureDao().insertAndGetId(p);

                        PictureTracking photoTracking = new PictureTracking();
                        photoTracking.localPictureId = photoId;
                        photoTracking.syncVersion = 0;
                        photoTracking.legacySyncVersion = relicPicture.getCreatedAt();
                        photoTracking.syncOperation = "I";
                        database.getPictureTrackingDao().insertAll(photoTracking);
                    }
                }

                if (projectSync.getLinks() != null){
                    for (Link link : projectSync.getLinks()) {
                        // Links become location points and get no tracking row.
                        PointItem pointItem = PointItem.fromRecord(link, localProjectId);
                        database.getProjectUserLocationDao().savePoint(pointItem);
                    }
                }
            } catch (Exception ex){
                FileLogger.logException(ex);
                throw new RuntimeException(ex);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            publishProgress("download");

            // A null project ends the task with false, which onPostExecute reports with one of its
            // error dialogs.
            Catalog project = activity.syncEngine.fetchProject(projectId);

            if (project == null){
                return false;
            }

            publishProgress("saving");

            MapItFastDatabase mapItFastDatabase = MapItFastDatabase.getDatabase(activity);

            try {
                // runInTransaction commits only if saveProjectData returns normally; the rethrown
                // RuntimeException rolls the transaction back and is caught below as a failed
                // download.
                mapItFastDatabase.runInTransaction(() -> ProjectDownloadTask.this.saveProjectData(project,
                        mapItFastDatabase));
            } catch (RuntimeException ex) {
                return false;
            }

            // Form data is pulled outside the transaction. A failure here is only logged, so the
            // project still counts as downloaded and is loaded.
            publishProgress("forms");
            try {
                // Uses the local id set by saveProjectData.
                TelvoNexManager.pullFormSession(this.localProjectId, activity.syncEngine);
            }
            catch (Exception ex) {
                FileLogger.logException(ex);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                String message = "";
                // Keys come from publishProgress in doInBackground; an unknown key leaves the
                // message empty.
                switch (values[0]) {
                    case "download":
                        message = "Downloading Map Data";
                        break;

                    case "saving":
                        message = "Saving Map Data";
                        break;

                    case "forms":
                        message = "Downloading Form Data";
                        break;
                }

                boolean isFinishing = activity.isFinishing();
                boolean isDestroyed = activity.isDestroyed();
                // Runs on the UI thread. The message update is skipped once the activity is going
                // away, and any exception is ignored.
                if (!isFinishing && !isDestroyed)
                    progressDialog.setMessage(message);
            } catch (Exception ex){
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean isFinishing = activity.isFinishing();
            boolean isDestroyed = activity.isDestroyed();
            if ( isFinishing || isDestroyed)
                return;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!result) {
                if (offline) {
                    AppDialogs.showDialog("No Internet Connection", "Unable to connect to the server to get the list of projects. Please check your internet connection and try again.", activity);
                } else {
                    AppDialogs.showDialog("Error", "There was an unknown error while getting the projects from the server. Please try again later.", activity);
                }
            } else {
                // Opens the newly stored project by its local id.
                activity.loadProject(this.localProjectId, true);
            }
        }
    }
}
