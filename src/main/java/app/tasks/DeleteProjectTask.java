/*
 * Deletes one project from the device on a background thread, behind a progress dialog that cannot
 * be cancelled. In local-only mode it deletes through the older SQLite helper and data-access
 * object inside an explicit transaction. Otherwise it clears the project's forms, map objects and
 * user locations through the newer database's DAOs, then removes the project row. A dialog appears
 * only when deletion fails.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.database.Project;
import app.database2.BaseDatabase;
import app.database2.MapItFastDatabaseHelper;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

public class DeleteProjectTask extends AsyncTask<Void, Void, Boolean> {
    private MapItFastMobile activity;
    private final ProgressDialog progressDialog;
    private int projectId;
    private boolean localOnly;

    @Deprecated
    public DeleteProjectTask(MapItFastMobile activity, int projectId, boolean localOnly) {
        this.activity = activity;
        this.projectId = projectId;
        this.localOnly = localOnly;
        this.progressDialog = new ProgressDialog(activity);
    }

    /**
     * The transaction commits only if Delete returns without throwing. Otherwise the finally block
     * ends it without setTransactionSuccessful, so the changes roll back, and false is returned
     * after the finally runs.
     */
    private boolean deleteLocalProject() {
        BaseDatabase baseDb = MapItFastDatabaseHelper.getInstance(activity);
        SQLiteDatabase db = null;

        StringBuilder deleteResults = new StringBuilder();
        Be_Project projectToDelete = new Be_Project();
        projectToDelete.ProjectId = projectId;

        try {
            db = baseDb.getWritableDatabase();
            db.beginTransaction();

            Be_Project_Data_Access projectInSqlLite = new Be_Project_Data_Access(db);
            projectInSqlLite.Delete(projectToDelete, deleteResults);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        } finally {
            // db stays null if getWritableDatabase threw. In that case no transaction was begun,
            // and none is ended.
            if (db != null) {
                db.endTransaction();
                baseDb.isPendingWrite();
            }
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (localOnly)
        {
            return deleteLocalProject();
        }

        //else server+localBacked

        try {
            // Child rows are deleted first and the project row last. No transaction wraps these
            // calls here, so a failure partway leaves earlier deletions in place and returns
            // false.
            MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
            db.getPointFormDao().deleteByProjectId(projectId);
            db.getPictureFormDao().deleteById(projectId);
            db.getGeoLineFormDao().deleteByFormId(projectId);
            db.getGeoPolygonFormDao().deleteByProjectId(projectId);
            db.getPointDao().deleteById(projectId);
            db.getPictureDao().deleteById(projectId);
            db.getGeoLineDao().deleteById(projectId);
            db.getGeoPolygonDao().deleteById(projectId);
            db.getProjectUserLocationDao().deleteByProjectId(projectId);

            // The project entity is looked up first because delete takes the entity. A missing
            // project is not treated as an error.
            Project projectToDelete = db.getProjectDao().get(projectId);
            if (projectToDelete != null) {
                db.getProjectDao().delete(projectToDelete);
            }

            return true;
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Success shows nothing; only a failure produces a dialog.
        if (!success) {
            AppDialogs.showDialog("Delete Failed", "There was a problem deleting the project. Please try again later.", activity);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting Project From Device...");
        progressDialog.show();
    }
}
