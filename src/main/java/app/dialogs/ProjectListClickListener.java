/*
 * Handles taps on rows of the projects list. Each row's tag holds a ViewHolder with the project
 * id, a migration flag, the title view and the description. A row id of 13371337 is treated as a
 * delete: deleting the active project (curProjId) is refused, and any other project is deleted
 * through DeleteProjectTask after confirmation, with its row removed from the adapter. Any other
 * id opens an Edit Project dialog that reuses the caller's titleText and descText EditTexts. Save
 * in that dialog goes to SaveProjectClickListener. Load Project either runs ProjectMigrationTask
 * or loads the project directly, then closes the list dialog as well.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Adapter;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

import java.util.List;

import app.tasks.DeleteProjectTask;
import app.tasks.ProjectMigrationTask;

class ProjectListClickListener implements AdapterView.OnItemClickListener {

    /**
     * Id of the currently loaded project; a delete request for this id is refused.
     */
    final int curProjId;
    final MapItFastMobile activity;
    final Be_Project_Data_Adapter listViewAdapt;
    /**
     * Caller-owned EditTexts reused by every edit dialog this listener opens;
     * SaveProjectClickListener reads the edited values back through these fields.
     */
    final EditText titleText;
    final EditText descText;
    /**
     * The projects list dialog, closed together with the edit dialog when a project is loaded.
     */
    final AlertDialog projectsDialog;

    ProjectListClickListener(int curProjId, MapItFastMobile activity, Be_Project_Data_Adapter listViewAdapt, EditText titleText, EditText descText, AlertDialog projectsDialog) {
        this.curProjId = curProjId;
        this.activity = activity;
        this.listViewAdapt = listViewAdapt;
        this.titleText = titleText;
        this.descText = descText;
        this.projectsDialog = projectsDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int projListPos, long projListId) {
        //Come here when clicking a project, editing its title/desc/etc or opening the project.
        final Be_Project_Data_Adapter.ViewHolder viewHolder = (Be_Project_Data_Adapter.ViewHolder) view.getTag();

        // The row id reported by the adapter selects the action: 13371337 is the delete case, and
        // any other value opens the edit dialog.
        if (projListId == 13371337L) { //Delete from db if deletebutton.
            // Deleting the active project is refused; the user only gets a message with a Close
            // button.
            if (viewHolder.projId == curProjId) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage("Unable to delete, this is the current active project. Please load another project or create a new one, then try to delete this one again.")
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            } else { // We aren't deleting the current project, carry on
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Are you sure?")
                        .setMessage(R.string.delete_project)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // DeleteProjectTask receives the id and the migration flag. The
                                // row's object, kept as the title view's tag, is removed from the
                                // adapter right after the task is started.
                                new DeleteProjectTask(activity, viewHolder.projId, viewHolder.needsMigration).execute();

                                listViewAdapt.remove(viewHolder.projTitle.getTag());
                                listViewAdapt.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                alert.show();
            }
        } else { // The id wasn't the delete button ID, this is an edit or a load
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("Edit Project");

            TableLayout tl2 = new TableLayout(activity);
            tl2.setOrientation(TableLayout.VERTICAL);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            tl2.setLayoutParams(params2);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TableRow tr2 = new TableRow(activity);
            tr2.setLayoutParams(rowParams);

            final TextView projTitle = new TextView(activity);
            projTitle.setText("Title: ");
            projTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The shared title field is prefilled from the row's title view. Like the description
            // field, it selects all its text on focus, so typing replaces it.
            titleText.setSelectAllOnFocus(true);
            titleText.setSingleLine();
            titleText.setText(viewHolder.projTitle.getText());
            titleText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            // 250 px wide, narrower than the 350 px used in the create dialog.
            titleText.setWidth(250);

            ImageButton speechButton2 = new ImageButton(activity);
            speechButton2.setBackgroundResource(R.drawable.ic_btn_speak_now);

            final PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

            if (activities.size() != 0) {
                speechButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same request codes as the create dialog: 4 for the title, 5 for the
                        // description.
                        activity.startSpeechRecognition(4);
                    }
                });
            } else {
                speechButton2.setEnabled(false);
            }

            tr2.addView(projTitle);
            // The EditText may still be attached to the row of an earlier edit dialog, and a view
            // that has a parent cannot be added again, so it is detached first. The cast holds in
            // that case because TableRow extends LinearLayout.
            if (titleText.getParent() != null)
                ((LinearLayout) titleText.getParent()).removeView(titleText);
            tr2.addView(titleText);
            tr2.addView(speechButton2);

            tl2.addView(tr2);

            TableRow tr3 = new TableRow(activity);
            tr3.setLayoutParams(rowParams);
            TextView projDesc = new TextView(activity);

            projDesc.setText("Desc: ");
            projDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tr3.addView(projDesc);
            descText.setSelectAllOnFocus(true);
            descText.setSingleLine();
            // The description comes from the ViewHolder's desc field, which
            // SaveProjectClickListener updates on save.
            descText.setText(viewHolder.desc);
            descText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            ImageButton speechButtonDesc2 = new ImageButton(activity);
            speechButtonDesc2.setBackgroundResource(R.drawable.ic_btn_speak_now);

            if (activities.size() != 0) {
                speechButtonDesc2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startSpeechRecognition(5);
                    }
                });
            } else {
                speechButtonDesc2.setEnabled(false);
            }

            if (descText.getParent() != null)
                ((LinearLayout) descText.getParent()).removeView(descText);
            tr3.addView(descText);
            tr3.addView(speechButtonDesc2);

            tl2.addView(tr3);

            builder.setView(tl2);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            // Save sits on the neutral button. SaveProjectClickListener gets this listener so it
            // can reach the shared EditTexts and the activity.
            builder.setNeutralButton("Save", new SaveProjectClickListener(this, viewHolder));

            builder.setPositiveButton("Load Project", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Projects flagged for migration are loaded through ProjectMigrationTask; all
                    // others are loaded directly with loadProject(projId, false).
                    if (viewHolder.needsMigration) {
                        new ProjectMigrationTask(activity, viewHolder.projId).execute();
                    } else {
                        activity.loadProject(viewHolder.projId, false);
                    }

                    // Both the edit dialog and the projects list dialog are closed.
                    dialog.dismiss();
                    projectsDialog.dismiss();
                }
            });

            builder.show();
        }
    }
}
