/*
 * Saves the title and description typed into the Edit Project dialog for one project row. The row
 * is updated first, through the title view's text and the ViewHolder's desc field, so the list
 * shows the change at once. Where the data is stored depends on needsMigration. Flagged projects
 * are written to the legacy SQLite tables, and their tracking record is set to operation U and
 * marked dirty in the same transaction. Other projects are updated through the Room ProjectDao on
 * the database's query executor.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Adapter;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_ProjectTracking;
import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_ProjectTracking_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;

import app.database.Project;

import app.database2.BaseDatabase;
import app.database2.MapItFastDatabaseHelper;

class SaveProjectClickListener implements DialogInterface.OnClickListener {

    final ProjectListClickListener listener;
    final Be_Project_Data_Adapter.ViewHolder viewHolder;

    SaveProjectClickListener(ProjectListClickListener listener, Be_Project_Data_Adapter.ViewHolder viewHolder) {
        this.listener = listener;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        viewHolder.projTitle.setText(listener.titleText.getText().toString());
        viewHolder.desc = listener.descText.getText().toString();

        if (viewHolder.needsMigration) {
            // For migration-flagged rows, the title view's tag holds the legacy Be_Project, which
            // is edited in place and written back.
            Be_Project project = (Be_Project) viewHolder.projTitle.getTag();

            project.Title = listener.titleText.getText().toString();
            project.Description = listener.descText.getText().toString();

            BaseDatabase db = MapItFastDatabaseHelper.getInstance(MapItFastMobile.getAppContext());

            StringBuilder errors = new StringBuilder();

            SQLiteDatabase sqlDb = db.getWritableDatabase();
            sqlDb.beginTransaction();
            Be_Project_Data_Access projectDA = new Be_Project_Data_Access(sqlDb);
            Be_ProjectTracking_Data_Access projTrackingDA = new Be_ProjectTracking_Data_Access(sqlDb);

            projectDA.Update(project, errors);

            Be_ProjectTracking projectTracking = new Be_ProjectTracking();
            // The tracking record is loaded by the project's ProjectId into a fresh object; its
            // Operation and IsDirty fields are then changed and saved.
            projTrackingDA.GetForKey(project.ProjectId, projectTracking, errors);
            projectTracking.Operation = "U";
            projectTracking.IsDirty = true;
            projTrackingDA.Update(projectTracking, errors);

            // The project update and the tracking update commit together, and only after both have
            // run; the helper is closed afterwards.
            sqlDb.setTransactionSuccessful();
            sqlDb.endTransaction();

            db.closeDatabase();
        } else {
            final MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(listener.activity.getApplicationContext());
            // The Room path runs on the query executor. saveProjectEdits reads the EditTexts when the
            // task runs, not at the moment of the click.
            db.getQueryExecutor().execute(() -> saveProjectEdits(db, viewHolder, listener.titleText, listener.descText));
        }

        dialog.dismiss();
    }

    /**
     * Looks the project up again by id and changes only its title and description; if no Room
     * project has that id, nothing is written.
     */
    private static void saveProjectEdits(MapItFastDatabase db, Be_Project_Data_Adapter.ViewHolder savedHolder, EditText titleText, EditText descText) {
        Project project = db.getProjectDao().get(savedHolder.projId);

        if (project != null) {
            project.title = titleText.getText().toString();
            project.description = descText.getText().toString();

            db.getProjectDao().update(project);
        }
    }
}
