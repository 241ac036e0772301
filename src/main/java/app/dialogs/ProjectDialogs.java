/*
 * Builds the project dialogs for the map activity: a form for creating a project, a list of stored
 * projects read from two databases, a project menu, and an error prompt that offers to recreate a
 * project. The dialogs lead into one another. Cancel, Close or Back on the create and list dialogs
 * reopens the project menu, and Back on the menu opens the settings menu. Menu rows are forwarded
 * to activity.handleOptionsAction as codes 101, 102 and 107. The create form keeps its inputs on
 * activity.mapEditOverlay, where the Create New handler reads them back. Row taps in the list go
 * to ProjectListClickListener together with the caller's EditTexts.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Project;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Be_Project_Data_Adapter;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.TrackControl.TrackState;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.IntOption;

import app.database.Project;
import app.database.ProjectFolder;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ProjectUndeleteTask;

import app.database2.MapItFastDatabaseHelper;

public class ProjectDialogs {

    /**
     * Empty task; its only use is as the job submitted to the Room query executor at the start of
     * showCreateProjectDialog.
     */
    private static void doNothing() {}

    public static void showCreateProjectDialog(final MapItFastMobile activity) {

        // Check if we're on the free version, if so stop user from creating new projects
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity);
        // The submitted task is not awaited, so the project count below is still read on the
        // calling thread.
        db.getQueryExecutor().execute(ProjectDialogs::doNothing);

        // Free accounts are capped at two projects: getAll().size() > 1 means two or more already
        // exist, so with two stored projects the user gets the explanation and no form, while with
        // one the form opens. If the DAO call throws, the error is logged and the form is shown
        // anyway.
        if (activity.accountLevel == MapItFastMobile.AccountLevel.FREE) {
            try {
                if (db.getProjectDao().getAll().size() > 1) {
                    AppDialogs.showDialog("Too Many Projects", "You are only allowed to have two projects on the free version. Delete a project (Under List Projects) to create a new one.", activity);
                    return;
                }
            } catch (Exception e){
                FileLogger.logThrowable(e);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Create New Project");
        builder.setMessage("This will save your old project and create a new one. This will stop your current track/line/polygon (if any) as well.");

        // Set an EditText view to get user input
        TableLayout tl = new TableLayout(activity);
        // Only the start padding is set, from the dialog_margin_start dimension; the other three
        // sides stay 0.
        tl.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_margin_start), 0, 0, 0);
        TableRow tr = new TableRow(activity);

        final TextView projTitle = new TextView(activity);
        projTitle.setText("Title: ");
        projTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // The inputs are stored on mapEditOverlay, not kept locally, because the Create New
        // handler reads the text back from there. Each call replaces the previous EditText.
        activity.mapEditOverlay.pendingNameInput = new EditText(activity);
        activity.mapEditOverlay.pendingNameInput.setSelectAllOnFocus(true);
        activity.mapEditOverlay.pendingNameInput.setSingleLine();
        activity.mapEditOverlay.pendingNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // TextView.setWidth takes pixels, so the field is 350 px wide at every screen density.
        activity.mapEditOverlay.pendingNameInput.setWidth(350);

        ImageButton speechButton = new ImageButton(activity);
        speechButton.setBackgroundResource(R.drawable.ic_btn_speak_now);

        // Looks for any activity that handles speech recognition; an empty result disables both
        // microphone buttons instead of giving them click handlers.
        final PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (activities.size() != 0) {
            speechButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title button passes 4 and the description button passes 5 to
                    // startSpeechRecognition; the edit dialog in ProjectListClickListener uses the
                    // same pair.
                    activity.startSpeechRecognition(4);
                }
            });
        } else {
            speechButton.setEnabled(false);
        }

        tr.addView(projTitle);
        tr.addView(activity.mapEditOverlay.pendingNameInput);
        tr.addView(speechButton);

        tl.addView(tr);

        TableRow tr2 = new TableRow(activity);
        TextView projDesc = new TextView(activity);

        projDesc.setText("Desc: ");
        projDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        activity.mapEditOverlay.pendingNoteInput = new EditText(activity);
        activity.mapEditOverlay.pendingNoteInput.setSelectAllOnFocus(true);
        activity.mapEditOverlay.pendingNoteInput.setSingleLine();
        // IME_ACTION_NEXT on the title and IME_ACTION_DONE here make the keyboard move from title
        // to description and then finish.
        activity.mapEditOverlay.pendingNoteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        activity.mapEditOverlay.pendingNoteInput.setWidth(350);

        ImageButton speechButtonDesc = new ImageButton(activity);
        speechButtonDesc.setBackgroundResource(R.drawable.ic_btn_speak_now);

        if (activities.size() != 0) {
            speechButtonDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startSpeechRecognition(5);
                }
            });
        } else {
            speechButtonDesc.setEnabled(false);
        }

        tr2.addView(projDesc);
        tr2.addView(activity.mapEditOverlay.pendingNoteInput);
        tr2.addView(speechButtonDesc);

        tl.addView(tr2);

        TableRow trProjectRadio = new TableRow(activity);
        TextView projectTypeLabel = new TextView(activity);
        projectTypeLabel.setText("Project Type: ");
        projectTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        trProjectRadio.addView(projectTypeLabel);

        builder.setView(tl);

        // Cancel closes the form and goes back to the project menu.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                showProjectMenu(activity);
            }
        });

        builder.setPositiveButton("Create New", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Preference removals for the stopped drawings are collected on this editor and
                // applied once, after createNewProject.
                SharedPreferences.Editor editor = activity.getPrefs().edit();

                // Removes the head item numItems times. The count is taken first because size()
                // shrinks with every removal: 3 items give three removals of whatever sits at
                // index 0.
                int numItems = activity.mapHolder.layerOverlay.size();
                for (int k = 0; k < numItems; k++) {
                    activity.mapHolder.layerOverlay.removeItem(activity.mapHolder.layerOverlay.getItem(0));
                }

                // Finishes the first in-progress drawing. Its control panel is hidden and reset to
                // show Pause rather than Resume. The drawing is put back into the just-cleared
                // layerOverlay, as a PolygonOverlay when isRecording() is true and otherwise as a
                // MapPolyline. It is then stopped and cleared, and its ActivePoly preference key
                // is dropped.
                if (activity.mapEditOverlay.activeDrawing != null) {
                    final RelativeLayout addpolyLayout = (RelativeLayout) activity.findViewById(R.id.addPolyLayout);
                    addpolyLayout.setVisibility(View.INVISIBLE);
                    final ImageButton pauseButton = (ImageButton) addpolyLayout.findViewById(R.id.trackBasedPause);
                    pauseButton.setVisibility(View.VISIBLE);
                    final ImageButton resumeButton = (ImageButton) addpolyLayout.findViewById(R.id.trackBasedResume);
                    resumeButton.setVisibility(View.INVISIBLE);

                    if (activity.mapEditOverlay.activeDrawing.isRecording()) {
                        activity.mapHolder.layerOverlay.addItem((PolygonOverlay) activity.mapEditOverlay.activeDrawing);
                    } else {
                        activity.mapHolder.layerOverlay.addItem((MapPolyline) activity.mapEditOverlay.activeDrawing);
                    }

                    activity.mapEditOverlay.activeDrawing.setState(TrackState.STOP, activity);
                    activity.mapEditOverlay.activeDrawing = null;
                    editor.remove("ActivePoly");
                }
                // Same steps for the second drawing slot, using the addPolyLayout2 controls and
                // the ActivePoly2 key.
                if (activity.mapEditOverlay.activeDrawing2 != null) {
                    final RelativeLayout addpolyLayout = (RelativeLayout) activity.findViewById(R.id.addPolyLayout2);
                    addpolyLayout.setVisibility(View.INVISIBLE);
                    final ImageButton pauseButton = (ImageButton) addpolyLayout.findViewById(R.id.trackBasedPause2);
                    pauseButton.setVisibility(View.VISIBLE);
                    final ImageButton resumeButton = (ImageButton) addpolyLayout.findViewById(R.id.trackBasedResume2);
                    resumeButton.setVisibility(View.INVISIBLE);

                    if (activity.mapEditOverlay.activeDrawing2.isRecording()) {
                        activity.mapHolder.layerOverlay.addItem((PolygonOverlay) activity.mapEditOverlay.activeDrawing2);
                    } else {
                        activity.mapHolder.layerOverlay.addItem((MapPolyline) activity.mapEditOverlay.activeDrawing2);
                    }

                    activity.mapEditOverlay.activeDrawing2.setState(TrackState.STOP, activity);
                    activity.mapEditOverlay.activeDrawing2 = null;
                    editor.remove("ActivePoly2");
                }
                // createNewProject is called only after both drawing slots have been stopped and
                // set to null.
                activity.createNewProject(activity.mapEditOverlay.pendingNameInput.getText().toString(), activity.mapEditOverlay.pendingNoteInput.getText().toString());
                // apply() writes the key removals asynchronously and is called after
                // createNewProject has been invoked.
                editor.apply();

                Toast.makeText(activity, "New Project Created.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Gathers projects from two stores into one list for a Be_Project_Data_Adapter: the legacy
     * SQLite tables through MapItFastDatabaseHelper, and the Room database. curProjId marks the
     * active project. titleText and descText are passed on to the row click listener, which reuses
     * them in its edit dialog.
     */
    public static void showProjectsDialog(final MapItFastMobile activity, final int curProjId, final EditText titleText, final EditText descText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Projects");

        LinearLayout sv = new LinearLayout(activity);
        sv.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        sv.setLayoutParams(params2);

        ArrayList<Be_Project> projectList = new ArrayList<Be_Project>();

        // load here for projs
        MapItFastDatabaseHelper db = MapItFastDatabaseHelper.getInstance(activity);

        // fd stays null until a readable database is obtained; the finally block relies on that to
        // end the transaction and close the helper only when one was opened.
        SQLiteDatabase fd = null;
        StringBuilder errors = new StringBuilder();

        try {
            fd = db.getReadableDatabase();
            fd.beginTransaction();

            Be_Project_Data_Access dataAccess = new Be_Project_Data_Access(fd);
            Be_Project_Data_Access.SelectionSort projectSort = dataAccess.new SelectionSort();
            // Legacy projects are requested sorted by Title ascending, with a newly built
            // SelectionFilter.
            projectSort.SortList.add(dataAccess.new SortObject(Be_Project_Data_Access.Column.Title, Be_Project_Data_Access.SortDirection.Asc));
            dataAccess.Get(projectSort, dataAccess.new SelectionFilter(), projectList, errors);
            fd.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure while reading legacy projects aborts the dialog. The return still passes
            // through finally, so the transaction is ended and the helper closed.
            AppDialogs.showDialog("Problem Showing Dialog", "There was an issue getting your projects. Please try again in a few moments.", activity);
            return;
        } finally {
            if (fd != null) {
                fd.endTransaction();
                db.closeDatabase();
            }
        }

        // These Room reads are direct DAO calls made on the calling thread, unlike the executor
        // use in SaveProjectClickListener.
        MapItFastDatabase roomDb = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
        List<Project> roomProjectList = roomDb.getProjectDao().getAll();
        List<ProjectFolder> projectLayerList = roomDb.getProjectFolderDao().getAll();

        // Add a ListView
        final ListView lv = new ListView(activity);

        // Legacy Be_Project items come first, then Room Project items; the list is typed Object
        // because it holds both.
        final List<Object> allProjects = new ArrayList<>();
        allProjects.addAll(projectList);
        allProjects.addAll(roomProjectList);

        final Be_Project_Data_Adapter listViewAdapt = new Be_Project_Data_Adapter(activity, allProjects, projectLayerList, curProjId);
        lv.setAdapter(listViewAdapt);
        sv.addView(lv);

        builder.setView(sv);

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                showProjectMenu(activity);
            }
        });

        // show() returns the created dialog. That reference is needed to attach the key listener
        // and to hand to the row click listener, so that Load Project can close the list.
        final AlertDialog projectsDialog = builder.show();

        projectsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back, on key release, closes the list and reopens the project menu. The listener
                // returns true for every key, so all key events, including Back's down event, are
                // consumed and the dialog's default handling never runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    projectsDialog.dismiss();
                    showProjectMenu(activity);
                }
                return true;
            }
        });

        // Set a click listener for ListView items click
        lv.setOnItemClickListener(new ProjectListClickListener(curProjId, activity, listViewAdapt, titleText, descText, projectsDialog));
    }

    /**
     * Ignore only dismisses the prompt; Recreate dismisses it and starts a ProjectUndeleteTask for
     * projId.
     */
    public static void showProjectError(final MapItFastMobile activity, int projId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.project_error);
        builder.setMessage(R.string.project_recreate);
        builder.setNegativeButton(R.string.button_ignore, (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButton(R.string.button_recreate, (dialog, which) -> recreateProject(activity, projId, dialog, which));

        // Any exception from showing the dialog is logged instead of reaching the caller.
        try {
            builder.show();
        } catch (Exception e) {
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Menu rows are IntOption codes listed in insertion order: 102 is always first, 107 appears
     * only for ENTERPRISE accounts, and 101 is always last.
     */
    public static void showProjectMenu(final MapItFastMobile activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Project Menu");

        // Use an adapter and list for more flexibility
        final ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(activity, android.R.layout.simple_list_item_1);
        adapter.add(new IntOption(102, "List Projects on Device"));

        if (activity.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
            adapter.add(new IntOption(107, "Load Project from Website"));
        }

        adapter.add(new IntOption(101, "Create a New Project"));

        final ListView lv = new ListView(activity);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntOption thisOpt = adapter.getItem(position);

                // Each code added above has a case here; it is forwarded unchanged to
                // handleOptionsAction, and the menu then closes.
                switch (thisOpt.value) {
                    case 102:
                        activity.handleOptionsAction(102);
                        dialog.dismiss();
                        break;
                    case 107:
                        activity.handleOptionsAction(107);
                        dialog.dismiss();
                        break;
                    case 101:
                        activity.handleOptionsAction(101);
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.setContentView(lv);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog2, int keyCode, KeyEvent event) {
                // Back, on release, steps up to the settings menu. As in the projects dialog,
                // returning true swallows every key event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    SettingsMenu.showSettingsMenu(activity);
                }
                return true;
            }
        });

        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The prompt is dismissed before the ProjectUndeleteTask for projId is started.
     */
    private static void recreateProject(MapItFastMobile activity, int projId, DialogInterface dialog, int which) {
        dialog.dismiss();
        new ProjectUndeleteTask(activity, projId).execute();
    }
}
