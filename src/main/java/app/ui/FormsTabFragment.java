/*
 * Shows the form records attached to one map item as a scrolling list of rows, each with a view,
 * an edit and a delete button, and sends each button to a dialog or a background task. Rows are
 * bound in createFormRow and bound again in showForm after a download. viewButton remembers the
 * button last pressed, so the download callback knows which row to refresh. Opening a form goes
 * through openFormAsync, which runs editForm inside a database transaction. editForm then shows
 * the data read-only, copies the form's folder into a fresh temporary directory and launches form
 * entry, or offers a download. Instances come from newInstance, which sets the fields that the
 * view and the handlers read.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Models.MapItemType;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.PermissionChecker;
import com.dorlero.MapItFast.Tools.RandomStringGenerator;
import com.dorlero.MapItFast.Tools.XmlPairParser;

import app.forms.FormListener;
import app.forms.FormRecord;
import app.talnobex.AssetForm;
import app.talnobex.FormInfo;
import app.talnobex.FormInfo2;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.map.MapItemOverlay;
import app.tasks.DownloadFormTask;
import app.tasks.TelvoNexTask;
import app.tasks.PermissionCheckTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fragment must be hosted inside a DialogFragment, because several handlers cast
 * getParentFragment() to DialogFragment and dismiss it before opening another screen; any other
 * parent makes that cast throw.
 */
public class FormsTabFragment extends Fragment {

    /**
     * Records to render, set only by newInstance and read once in onCreateView; rows whose
     * operation is "D" are left out of the list.
     */
    private List<FormRecord> forms;
    /**
     * Chooses which DAO confirmDelete changes, and is passed unchanged to every task and
     * form-entry launch.
     */
    private FormTable formTable;

    private MapItemType formType;
    /**
     * Taken from the app context getter and cast to the hosting activity class in newInstance; it
     * is the context for all dialogs, toasts and database access here.
     */
    private MapItFastMobile activity;
    /**
     * Set by downloadForm just before the progress dialog is shown, and dismissed by showForm when
     * the download reports back.
     */
    private Dialog progressDialog;
    /**
     * Assigned only in populateFormsList; confirmDelete removes a deleted record's row from this
     * container.
     */
    private LinearLayout formsListLayout;
    /**
     * showForm takes this button's parent as the row whose edit and delete buttons it rebinds.
     */
    private Button viewButton; //This stores the most recent button pressed
    private FormListener formCallback;
    /**
     * Receives launchFormEntry calls for editing and contribution, and is handed to the download
     * and permission tasks.
     */
    private MapItemOverlay formSender;

    protected Integer sourceId;
    /**
     * Each bindEditButton call overwrites this, so it holds the most recently bound edit button,
     * not one per row.
     */
    private ImageButton editButton;
    /**
     * Overwritten by each bindDeleteButton call, so it refers only to the last row bound.
     */
    private ImageButton deleteButton;

    /**
     * Checks delete permission again at click time, since it may have changed since the row was
     * built. Then it asks for confirmation and, on yes, removes the form's files, updates or
     * removes its database row and drops the row from the list. A denied check only shows a toast
     * naming the form.
     */
    private void confirmDelete(final FormRecord formRecord, final ConstraintLayout layout, View view) {
        //Check delete permission once more.
        if (PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_delete_permissions"))
        {
            // The view is inflated with no parent, so it takes its layout parameters from the
            // dialog that hosts it.
            TextView deleteMessageText = (TextView) activity.getLayoutInflater().inflate(R.layout.delete_message, null);
            deleteMessageText.setText(R.string.delete_form_message);
            MapItDialog dialog = MapItDialog.newInstance(activity, R.string.delete_form, deleteMessageText);
            // Tapping outside cannot close the dialog, so the user must answer yes or no.
            dialog.getBuilder().setCancelable(false);
            dialog.setPositiveButton(R.string.yes, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletes the whole folder that holds the form file, attachments included.
                        // A null fileLocation makes the File constructor throw, and any failure
                        // here is only logged so the database step still runs.
                        FileUtils.deleteRecursive(new File(formRecord.fileLocation).getParentFile());
                    } catch (Exception ex) {
                        FileLogger.logThrowable(ex);
                    }

                    // The database is fetched inside the click handler, so the lookup happens only
                    // after the user confirms.
                    MapItFastDatabase mapItFastDatabase = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());

                    try {
                        // Only the table of this form is changed
                        switch (formTable) {
                            // In every case, a row with a rowId of 1 or more is kept, marked dirty
                            // and given operation "D" with its file location blanked. A row whose
                            // rowId is null or below 1 is deleted outright.
                            case PointForm:
                                // PointForm rows are read through getPointFormDao but held in the
                                // PictureFormRow type. A null result means no row matched the
                                // three ids, and nothing is changed.
                                PictureFormRow pictureFormRow = mapItFastDatabase.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(formRecord.formInfoId, formRecord.localId, formRecord.mapObjectId);
                                if (pictureFormRow != null) {
                                    // For example, rowId 42 keeps the row as a pending "D" update,
                                    // while rowId 0 or null deletes it at once.
                                    if (pictureFormRow.rowId != null && pictureFormRow.rowId >= 1) {
                                        pictureFormRow.isDirty = true;
                                        pictureFormRow.operation = "D";
                                        pictureFormRow.fileLocation = "";
                                        mapItFastDatabase.getPointFormDao().update(pictureFormRow);
                                    } else
                                        mapItFastDatabase.getPointFormDao().delete(pictureFormRow);
                                }
                                break;
                            case PictureForm:
                                PictureFormRow pictureRow = mapItFastDatabase.getPictureFormDao().findByIds(formRecord.formInfoId, formRecord.localId, formRecord.mapObjectId);
                                if (pictureRow != null) {
                                    if (pictureRow.rowId != null && pictureRow.rowId >= 1) {
                                        pictureRow.isDirty = true;
                                        pictureRow.operation = "D";
                                        pictureRow.fileLocation = "";
                                        mapItFastDatabase.getPictureFormDao().update(pictureRow);
                                    }
                                    else
                                        mapItFastDatabase.getPictureFormDao().delete(pictureRow);
                                }
                                break;
                            case GeoLineForm:
                                GeoLineFormRecord lineFormRecord = mapItFastDatabase.getGeoLineFormDao().findByIds(formRecord.formInfoId, formRecord.localId, formRecord.mapObjectId);
                                if (lineFormRecord != null) {
                                    if (lineFormRecord.rowId != null && lineFormRecord.rowId >= 1) {
                                        lineFormRecord.isDirty = true;
                                        lineFormRecord.operation = "D";
                                        lineFormRecord.fileLocation = "";
                                        mapItFastDatabase.getGeoLineFormDao().update(lineFormRecord);
                                    } else
                                        mapItFastDatabase.getGeoLineFormDao().delete(lineFormRecord);
                                }
                                break;
                            case GeoPolygonForm:
                                // Polygon rows come from getGeoPolygonFormDao but use the
                                // GeoLineFormRecord type, with the same keep-or-delete rule as the
                                // other cases.
                                GeoLineFormRecord geoLineFormRecord = mapItFastDatabase.getGeoPolygonFormDao().getFormByFormInfoAndLocalId(formRecord.formInfoId, formRecord.localId, formRecord.mapObjectId);
                                if (geoLineFormRecord != null) {
                                    if (geoLineFormRecord.rowId != null && geoLineFormRecord.rowId >= 1) {
                                        geoLineFormRecord.isDirty = true;
                                        geoLineFormRecord.operation = "D";
                                        geoLineFormRecord.fileLocation = "";
                                        mapItFastDatabase.getGeoPolygonFormDao().update(geoLineFormRecord);
                                    } else
                                        mapItFastDatabase.getGeoPolygonFormDao().delete(geoLineFormRecord);
                                }
                                break;
                            case AssetForm:
                                // Asset rows are looked up by the same three ids, formInfoId,
                                // localId and mapObjectId, as every other case.
                                AssetForm assetForm = mapItFastDatabase.getAssetFormDao().findByLocalAndMapObject(formRecord.formInfoId, formRecord.localId, formRecord.mapObjectId);
                                if (assetForm != null) {
                                    if (assetForm.rowId != null && assetForm.rowId >= 1) {
                                        assetForm.isDirty = true;
                                        assetForm.operation = "D";
                                        assetForm.fileLocation = "";
                                        mapItFastDatabase.getAssetFormDao().update(assetForm);
                                    } else
                                        mapItFastDatabase.getAssetFormDao().delete(assetForm);
                                }
                                break;
                        }
                        // Reached only when the database step did not throw; on an exception the
                        // row stays visible and the toast below is shown instead.
                        formsListLayout.removeView(layout);
                    } catch (Exception ex) {
                        FileLogger.logThrowable(ex);
                        Toast.makeText(activity, "Problem deleting form. Please try again later. Fieldcrest has been notified of this issue.", Toast.LENGTH_LONG).show();
                    }
                    // Runs after both success and failure, so the confirmation never stays open
                    // after yes.
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.no, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown through the activity's fragment manager, so it is not tied to
            // this fragment's own child manager.
            dialog.show(activity.getSupportFragmentManager(), "MapItFastAlertDialog");
        }
        else
        {
            // The permission-denied string is a format with one placeholder that receives the form
            // name.
            String message = String.format(getResources().getString(R.string.delete_form_permission_denied), formRecord.formName);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opening for edit: records which view button started it so a later download callback can find
     * the row, then opens with forView and forPublicContribution both false.
     */
    private void openFormOnClick(FormsTabFragment formsTabFragment, Button viewButton, final FormRecord formRecord, View view) {
        formsTabFragment.viewButton = viewButton;
        openFormAsync(formRecord, false, false);
    }

    /**
     * Opens the record with forPublicContribution set, which editForm checks against the
     * contribute permission rather than the edit permission. It then closes both the confirmation
     * and the parent form-details dialog.
     */
    private void duplicateRecord(FormRecord formRecord, FormsTabFragment formsTabFragment, Button viewButton, MapItDialog dialog, View v) {
        FileLogger.logInfo("User selected Yes to duplicate record FII:" + formRecord.formInfoId + " LRow:" + formRecord.localId + " SRow:" + formRecord.rowId);
        formsTabFragment.viewButton = viewButton;
        openFormAsync(formRecord, false, true);
        dialog.dismiss();
        ((DialogFragment)getParentFragment()).dismiss();
    }
    /**
     * Closes the duplicate prompt without opening anything.
     */
    private static void dismissDialog(MapItDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Returns true so the long press is consumed and the edit button's normal click does not also
     * fire.
     */
    private boolean showDuplicateDialog(FormRecord formRecord, FormsTabFragment formsTabFragment, Button viewButton, View view) {
        TextView dialogMessageText = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        dialogMessageText.setText(R.string.create_duplicate_record);
        MapItDialog dialog = MapItDialog.newInstance(activity, R.string.duplicate_record, dialogMessageText);
        // Yes opens the record for contribution and closes this prompt and the parent dialog.
        dialog.setPositiveButton(R.string.yes, v -> duplicateRecord(formRecord, formsTabFragment, viewButton, dialog, v));
        dialog.setNegativeButton(R.string.cancel, v -> dismissDialog(dialog, v));
        dialog.show(activity.getSupportFragmentManager(), "MapItFastAlertDialog");
        return true;
    }

    /**
     * Closes the parent dialog first, then shows the list of forms available for this table and
     * source so a new one can be picked.
     */
    private void openFormDetails(View v) {
        ((DialogFragment)getParentFragment()).dismiss();
        // Passes null as the last argument to the shared forms dialog helper.
        AppDialogs.showAvailableForms(activity, formTable, sourceId, formSender, formCallback, null);
    }

    /**
     * Read-only open: forView is true, so editForm shows parsed data instead of copying files or
     * checking edit permission.
     */
    private void viewForm(FormsTabFragment formsTabFragment, Button viewButton, FormRecord formRecord, View view) {
        formsTabFragment.viewButton = viewButton;
        openFormAsync(formRecord, true, false);
    }

    private void forceSend(FormRecord formRecord, DialogInterface dialog, int which) {
        // The dialog is closed before TelvoNexTask starts, and the task runs against the current
        // project's id.
        dialog.dismiss();
        new TelvoNexTask(activity, formRecord, formTable, activity.currentProject.localProjectId).execute();
    }
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Force send is refused only for a record that has no local changes and already has a nonzero
     * server rowId. For example, isDirty false and rowId 12 gives the toast, while isDirty false
     * with rowId 0 or null still shows the dialog.
     */
    private boolean showForceSendDialog(FormRecord formRecord, View v) {
        if (!formRecord.isDirty && formRecord.rowId != null && formRecord.rowId != 0) {
            Toast.makeText(activity, "Force send not available - form does not have changes.", Toast.LENGTH_LONG).show();
            // Both paths return true so the long press does not also trigger the view click.
            return true;
        }
        // The yes handler closes this dialog and starts TelvoNexTask for the record.
        DialogInterface.OnClickListener forceSendClickListener = (dialog, which) -> forceSend(formRecord, dialog, which);
        new AlertDialog.Builder(activity)
            .setTitle(R.string.confirmation_needed)
            .setMessage(R.string.force_send_message)
            .setPositiveButton(R.string.yes, forceSendClickListener)
            .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which))
            .show();
        return true;
    }

    private static void cancelDownload(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a progress dialog that neither back nor outside taps can close, and starts
     * DownloadFormTask with this fragment as its target. The task reports back through showForm,
     * which dismisses the dialog stored in the field here.
     */
    private void downloadForm(FormInfo formInfo, FormRecord formRecord, FormsTabFragment formsTabFragment, DialogInterface dialog, int which) {
        Dialog progressDialog = new Dialog(activity);
        progressDialog.setContentView(R.layout.form_download_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // formInfo.typeName, the path of the form's raw XML, is what the task receives.
        new DownloadFormTask(formInfo.typeName, formRecord, formTable, sourceId, formSender, formCallback, formsTabFragment).execute();
        formsTabFragment.progressDialog = progressDialog;
        progressDialog.show();
    }

    /**
     * This is a temporary location in which files used during viewing/editing of
     * forms are stored.
     *
     * @return the newly created directory
     */
    public static File createTempFormDir() {
        // The folder name is 12 random characters under TEMP_FORMS_PATH.
        String tempDirName = new RandomStringGenerator(12).nextString();
        String desiredTempPath = MapItFastApp.TEMP_FORMS_PATH + File.separator + tempDirName;
        File tempFormRootDir = new File(desiredTempPath);
        int numDuplicates = 1;
        // Suffixes build on the last tried path, so clashes give abc, then abc_1, then abc_1_2,
        // and so on until an unused path is found.
        while (tempFormRootDir.exists()) {
            tempFormRootDir = new File(tempFormRootDir.getPath() + "_" + numDuplicates);
            numDuplicates++;
        }
        // Parent folders are created too, so the call does not depend on TEMP_FORMS_PATH already
        // existing.
        tempFormRootDir.mkdirs();
        return tempFormRootDir;
    }

    /**
     * Sets the fields directly on the new instance instead of through an arguments bundle. The app
     * context getter must return the main activity, or the cast throws.
     */
    public static FormsTabFragment newInstance(MapItemType formType, MapItemOverlay formSender, List<FormRecord> forms,
                                               Integer sourceId, FormTable formTable, FormListener formCallback) {
        FormsTabFragment fragment = new FormsTabFragment();
        fragment.formType = formType;
        fragment.formSender = formSender;
        fragment.activity = (MapItFastMobile) MapItFastMobile.getAppContext();
        fragment.forms = forms;
        fragment.sourceId = sourceId;
        fragment.formTable = formTable;
        fragment.formCallback = formCallback;
        return fragment;
    }

    /**
     * Closes the permission-denied dialog without further action.
     */
    private static void cancelEdit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Hands the already-copied temp path to PermissionCheckTask, which checks edit permission
     * again with the edit action name.
     */
    private void launchEditTask(final String tempFormPath, FormInfo formInfo, final FormRecord formRecord, DialogInterface dialog, int which) {
        new PermissionCheckTask(activity, formSender, "MapItFast_FormAction_Edit", tempFormPath,
                formInfo.typeName, formRecord, formTable, sourceId, formCallback).execute();
    }

    /**
     * Works out what to show for one record. It checks that the form definition exists on disk,
     * then branches on whether an upload is still queued and whether the call is for viewing.
     * Editing copies the record's folder into a new temp directory and launches form entry on the
     * copy, so the stored files are not edited in place. Every failure ends in a toast rather than
     * an exception.
     */
    private void editForm(MapItFastDatabase db, FormRecord formRecord, boolean forView, boolean forPublicContribution) {
        try {
            FormInfo formInfo = db.getFormXmlDao().findByFormInfoId(formRecord.formInfoId);

            // typeName is used below as the file path of the form definition, so a missing path
            // means the definition has not been synchronized.
            if ((null == formInfo) || (null == formInfo.typeName)) {
                Toast.makeText(activity, "The form data has not been synchronized yet. Please wait " +
                        "for a little bit and try again later.", Toast.LENGTH_LONG).show();
                return;
            }

            // The first toast ends in one period and this one in two, which is the only way to
            // tell the two sync checks apart in the UI.
            File formRawXML = new File(formInfo.typeName);
            if (!formRawXML.exists()) {
                Toast.makeText(activity, "The form data has not been synchronized yet.. Please wait " +
                        "for a little bit and try again later.", Toast.LENGTH_LONG).show();
                return;
            }

            // The below check validates that the form is pending sync
            boolean formPendingUpload = (formRecord.hasQueueEntry == true);

            if (formPendingUpload) {
                // With no local file yet, the dialog gets olderVersion false, so it shows the
                // not-ready message with only download and cancel.
                if (null == formRecord.fileLocation) {
                    // xml path is not set for new forms. lead user to the download page.
                    showEditOrDownloadDialog(null, formInfo, formRecord, null, false);
                }
                else {
                    if (forView) {
                        // Viewing a queued record skips both the copy and the permission check
                        // here.
                        viewFormData(formRecord, db);
                    }
                    else {
                        File tempFormRootDir = createTempFormDir();
                        File formLocation = new File(formRecord.fileLocation);
                        // For example, fileName "survey" gives "<temp>/survey.xml", while
                        // "survey.xml" is kept as it is.
                        String tempFormPath = tempFormRootDir.getPath() + File.separator + formRecord.fileName;
                        if (!tempFormPath.endsWith(".xml")) {
                            tempFormPath += ".xml";
                        }

                        // The whole parent folder is copied so attachments stored next to the XML
                        // come along into the temp directory.
                        FileUtils.copyRecursive(formLocation.getParentFile(), tempFormRootDir); //Copy to the temp dir

                        // Passes olderVersion true, which adds the edit-now button next to
                        // download.
                        showEditOrDownloadDialog(tempFormPath, formInfo, formRecord, tempFormRootDir, true);
                    }
                }
            } else {
                if (forView) {
                    viewFormData(formRecord, db);
                } else {
                    File tempFormRootDir = createTempFormDir();
                    // A null fileLocation throws here and ends in the general error toast.
                    File formLocation = new File(formRecord.fileLocation);
                    String formPath = tempFormRootDir.getPath() + File.separator + formRecord.fileName;
                    String tempFormPath = !formPath.endsWith(".xml") ? formPath + ".xml" : formPath;
                    // This check runs after the temp folder is created, so a missing file leaves
                    // that empty folder behind.
                    if (!formLocation.exists()) {
                        FileLogger.writeLog("E", "", "Unable to locate file:" + formRecord.fileLocation);
                        Toast.makeText(activity, "Problem trying to edit form. We cannot locate the form on your device. " +
                                "Try reloading the project from the website after it is fully synchronized.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An IOException from the copy is reported through the SD card message below.
                    FileUtils.copyRecursive(formLocation.getParentFile(), tempFormRootDir); //Copy to the temp dir
                    Resources re = this.getResources();
                    // Contribution checks check_contribute_permissions and passes true as the last
                    // launchFormEntry argument; plain editing checks check_edit_permissions and
                    // passes false.
                    if (forPublicContribution) {
                        if (PermissionChecker.checkPermissionWithDatabase(formRecord.formInfoId, formRecord.creator, activity, "check_contribute_permissions", db)) {
                            formSender.launchFormEntry("MapItFast_FormAction_Edit", tempFormPath,
                                    formInfo.typeName, formRecord.localId, formTable, sourceId, formRecord.formInfoId, formRecord.formName, formCallback, null,
                                    true);
                        } else {
                            String message = String.format(re.getString(R.string.contribute_form_permission_denied), formRecord.formName);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Both permission checks are given the open db so they run against the
                        // same transaction.
                        if (PermissionChecker.checkPermissionWithDatabase(formRecord.formInfoId, formRecord.creator, activity, "check_edit_permissions", db)) {
                            formSender.launchFormEntry("MapItFast_FormAction_Edit", tempFormPath,
                                    formInfo.typeName, formRecord.localId, formTable, sourceId, formRecord.formInfoId, formRecord.formName, formCallback, null,
                                    false);
                        } else {
                            String message = String.format(re.getString(R.string.edit_form_permission_denied), formRecord.formName);
                            // When edit is denied, the dialog offers a check-permissions-now
                            // action that runs PermissionCheckTask with the temp copy already
                            // made.
                            new AlertDialog.Builder(activity)
                                    .setTitle(message)
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> cancelEdit(dialog, which))
                                    .setPositiveButton(R.string.check_permissions_now, (dialog, which) -> launchEditTask(tempFormPath, formInfo, formRecord, dialog, which))
                                    .create().show();
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            // Read or write failures during the copy get their own storage message; every other
            // exception falls through to the general message.
            FileLogger.logThrowable(ioe);
            Toast.makeText(activity, "Problem trying to edit form. Unable to read/write to SD card.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            Toast.makeText(activity, "Problem trying to edit form. Please try again later. Fieldcrest has been notified of this problem.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called once a form download has finished. Rebinds the row buttons to the
     * form and, when opened from a pop-up, shows the form's data read-only.
     *
     * @param formRecord the downloaded form, or null if the download failed.
     * @param fromPopUp whether the form data should be shown after binding.
     */
    public void showForm(FormRecord formRecord, boolean fromPopUp) {
        // progressDialog is the one stored by downloadForm, so showForm must only be called after
        // a downloadForm call on this fragment.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (formRecord == null) {
            // A null record means the download failed, and only the error dialog is shown.
            showDownloadError();
        } else {
            // The label and enabled state change only while the fragment is visible, but the
            // rebinding below runs either way.
            if (isVisible()) {
                viewButton.setText(formRecord.formName);
                boolean canEdit = PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_edit_permissions");
                viewButton.setEnabled(canEdit);
            }
            // The row is found as viewButton's direct parent, so the view button must sit directly
            // in the row layout for the edit and delete lookups to work.
            ConstraintLayout row = (ConstraintLayout) this.viewButton.getParent();
            // Delete permission is read now rather than reused from when the row was first built.
            boolean canDelete = PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_delete_permissions");

            // The rebind targets the row that holds the most recently pressed view button.
            bindViewButton(formRecord, this.viewButton);
            bindEditButton(formRecord, row.findViewById(R.id.form_edit_btn), this.viewButton);
            bindDeleteButton(formRecord, row.findViewById(R.id.form_delete_btn), canDelete, row);

            // With fromPopUp false and view permission granted, nothing is shown. Without view
            // permission a toast appears whatever fromPopUp is.
            if (fromPopUp && PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_view_permissions")) {
                ArrayList<Pair<String, String>> keyValuePairs = XmlPairParser.parseXml(formRecord);
                showViewFormDialog(keyValuePairs, formRecord);
            } else if (!PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_view_permissions")) {
                String message = String.format(getResources().getString(R.string.view_form_permission_denied), formRecord.formName);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets the icon, enables the button only when canDelete is true, and ties the click to
     * deleting this record and removing this row.
     */
    public void bindDeleteButton (FormRecord formRecord, ImageButton deleteButton, boolean canDelete, ConstraintLayout row){
        deleteButton.setImageResource(R.drawable.delete_button_selector);
        deleteButton.setEnabled(canDelete);
        deleteButton.setOnClickListener(view -> confirmDelete(formRecord, row, view));
        this.deleteButton = deleteButton;
    }

    /**
     * A tap opens the record for editing. A long press offers to duplicate it, passing the row's
     * view button so the later callback can find the row.
     */
    public void bindEditButton (FormRecord formRecord, ImageButton editButton, Button viewButton){
        editButton.setImageResource(R.drawable.edit_button_selector);
        editButton.setOnClickListener((view)-> openFormOnClick(FormsTabFragment.this, viewButton, formRecord, view));
        editButton.setOnLongClickListener(view -> showDuplicateDialog(formRecord, this, viewButton, view));
        this.editButton = editButton;
    }

    /**
     * Builds one row from the form_row layout and binds all three buttons to the record. The
     * caller is the one that adds the row to the list.
     */
    public ConstraintLayout createFormRow(final FormRecord formRecord, LinearLayout formsListLayout, boolean canDelete) {
        ConstraintLayout row = (ConstraintLayout) getLayoutInflater().inflate(R.layout.form_row, null);
        Button viewButton = row.findViewById(R.id.form_view_btn);
        ImageButton editButton = row.findViewById(R.id.form_edit_btn);
        ImageButton deleteButton = row.findViewById(R.id.form_delete_btn);

        bindViewButton(formRecord, viewButton);
        bindEditButton(formRecord, editButton, viewButton);
        bindDeleteButton(formRecord, deleteButton, canDelete, row);
        return row;
    }

    public void bindOnTapForms(List<FormRecord> forms, View view) {
        // The button is bound only when there are records and Settings2.showScaleBar is true, the
        // same gate populateFormsList uses.
        if (forms != null && Settings2.showScaleBar) {
            ImageButton formsButton = view.findViewById(R.id.on_tap_forms_forms_tab);
            formsButton.setOnClickListener(this::openFormDetails);
        }
    }

    /**
     * A queued upload takes precedence in the label. For example, hasQueueEntry true with rowId
     * null shows the pending-sync suffix; no queue entry with rowId 0 or null shows pending-send;
     * otherwise the bare name is shown.
     */
    public void bindViewButton(final FormRecord formRecord, final Button viewButton) {
        if (formRecord.hasQueueEntry) {
            viewButton.setText(formRecord.formName + this.getResources().getString(R.string.pending_sync));
        } else if (formRecord.rowId == null || formRecord.rowId == 0) {
            viewButton.setText(formRecord.formName + this.getResources().getString(R.string.pending_send));
        } else {
            viewButton.setText(formRecord.formName);
        }
        // A tap opens the record read-only. A long press offers force send, returning true so the
        // tap does not also fire.
        viewButton.setOnClickListener(view -> viewForm(FormsTabFragment.this, viewButton, formRecord, view));
        viewButton.setOnLongClickListener(view -> showForceSendDialog(formRecord, view));
    }


    /**
     * Both variants keep the download and cancel buttons. olderVersion true adds the older-version
     * message and an edit-now button. False replaces the title and message with the not-ready
     * pair, and the caller then passes null paths.
     */
    public void showEditOrDownloadDialog(final String tempFormPath,
                                         final FormInfo formInfo, final FormRecord formRecord,
                                         final File tempFormRootDir, boolean olderVersion) {
        final FormsTabFragment formsTabFragment = this;
        // Offer to download the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.pending_download)
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDownload(dialog, which))
                .setPositiveButton(R.string.download, (dialog, which) -> downloadForm(formInfo, formRecord, formsTabFragment, dialog, which));
        // editForm passes either both temp values set with olderVersion true, or both null with
        // olderVersion false, so the edit-now button only appears alongside a temp folder.
        if (olderVersion) {
            builder.setMessage(R.string.older_form_version);
            builder.setNeutralButton(R.string.edit_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        File formLocation = new File(formRecord.fileLocation);
                        // Missing files produce a toast and stop here. An IOException from the
                        // copy below is caught at the end.
                        if (!formLocation.exists() || (null == tempFormPath) || (null == formInfo.typeName)) {
                            FileLogger.writeLog("E", "", "Unable to locate file:" + formRecord.fileLocation);
                            Toast.makeText(activity, "Problem trying to edit form. We cannot locate the form on your device. " +
                                    "Try reloading the project from the website after it is fully synchronized.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The parent dialog is closed only after a successful copy, so a failed
                        // copy leaves the details screen open behind the toast.
                        FileUtils.copyRecursive(formLocation.getParentFile(), tempFormRootDir); //Copy to the temp dir
                        ((DialogFragment) getParentFragment()).dismiss(); //Close the form details screen
                        // Without edit permission, the edit-now path shows the copied form
                        // read-only instead of doing nothing.
                        if (PermissionChecker.checkPermission(formRecord.formInfoId, formRecord.creator, activity, "check_edit_permissions")) {
                            formSender.launchFormEntry("MapItFast_FormAction_Edit", tempFormPath,
                                    formInfo.typeName, formRecord.localId, formTable, sourceId, formRecord.formInfoId, formRecord.formName,
                                    formCallback, null, false);
                        } else {
                            ArrayList<Pair<String, String>> keyValuePairs = XmlPairParser.parseXml(formRecord);
                            showViewFormDialog(keyValuePairs, formRecord);
                        }
                    } catch (IOException ioe) {
                        FileLogger.logThrowable(ioe);
                        Toast.makeText(activity, "Problem trying to edit form. Unable to read/write to SD card.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            builder.setTitle(R.string.not_ready);
            builder.setMessage(R.string.form_still_pending);
        }
        builder.show();
    }

    /**
     * A cancel button is the only way to close this dialog.
     */
    public void showDownloadError() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.form_download_error)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface popup, int which) {
                        popup.dismiss();
                    }
                }).show();
    }

    /**
     * Fills the list only when records were given and Settings2.showScaleBar is true. An empty
     * list gets a single "none" text view; rows whose operation is "D" are skipped. This is also
     * where formsListLayout is first set, which confirmDelete relies on.
     */
    public void populateFormsList(List<FormRecord> forms, View view) {
        if (forms != null && Settings2.showScaleBar) {
            activity.getLayoutInflater();
            formsListLayout = (LinearLayout) view.findViewById(R.id.forms_list);
            // The none text is added only for an empty input list, so a list made up only of "D"
            // records stays blank.
            if (forms.isEmpty()) {
                TextView formsNoneTextView = new TextView(activity);
                formsNoneTextView.setText(R.string.forms_none);
                formsListLayout.addView(formsNoneTextView);
            } else {
                for (FormRecord form : forms) {
                    PermissionChecker.checkPermission(form.formInfoId, form.creator, activity, "check_edit_permissions");
                    boolean canDelete = PermissionChecker.checkPermission(form.formInfoId, form.creator, activity, "check_delete_permissions");
                    if (!"D".equals(form.operation)) { //skip forms marked as deleted
                        ConstraintLayout row = createFormRow(form, formsListLayout, canDelete);
                        formsListLayout.addView(row);
                    }
                }
            }
        }
    }

    /**
     * Shows the parsed key/value pairs in a list inside a dialog titled with the form name and "
     * (View Only)". Tapping a row opens a second dialog with that row's full value.
     */
    public void showViewFormDialog(ArrayList<Pair<String, String>> kvPairs, FormRecord formRecord) {
        View inflatedView = activity.getLayoutInflater().inflate(R.layout.view_form_dialog, null);
        FormRowAdapter formRowAdapter = new FormRowAdapter(kvPairs, activity, formRecord);
        ListView listView = (ListView) inflatedView.findViewById(R.id.view_form_list_view);
        listView.setAdapter(formRowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static void dismissOnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is read back from the tapped row's value view, so for image rows it is
                // the file name as displayed.
                String valueToDisplay = ((TextView) view.findViewById(R.id.view_form_row_value_text)).getText().toString();
                new AlertDialog.Builder(activity).setMessage(valueToDisplay)
                        .setNegativeButton(R.string.close, (dialog, which) -> dismissOnClick(dialog, which)).show();
            }
        });
        final MapItDialog dialog = MapItDialog.newTitledInstance(activity, formRecord.formName + " (View Only)", inflatedView, true);
        // Only the close button ends the dialog, since it cannot be cancelled.
        dialog.getBuilder().setCancelable(false);
        dialog.setNegativeButton(R.string.close, new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "ViewFormDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the scroll area to a fixed height, then fills the list and binds the on-tap forms
     * button. The height is 140 dp in landscape, and in portrait 240 dp for pictures and 160 dp
     * otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.forms_tab_fragment, container, false);
        ScrollView scroll = (ScrollView) view.findViewById(R.id.forms_tab_scroll);
        ConstraintLayout.LayoutParams scrollParams = (ConstraintLayout.LayoutParams) scroll.getLayoutParams();
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        int scrollWhenBiggerDp;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            scrollWhenBiggerDp = 140;
        else
            scrollWhenBiggerDp = formType == MapItemType.PICTURE ? 240 : 160;
        // Dips become pixels, rounded to nearest; at density 2.0, 160 dp gives 160*2+0.5 = 320.5,
        // which truncates to 320 px.
        scrollParams.height = (int) (scrollWhenBiggerDp * scale + 0.5f);
        scroll.setLayoutParams(scrollParams);
        populateFormsList(forms, view);
        bindOnTapForms(forms, view);
        return view;
    }

    /**
     * Wraps the whole of editForm, its lookups, file copies and dialog calls, in one
     * db.runInTransaction call on the database it fetches.
     */
    public void openFormAsync(FormRecord formRecord, boolean forView, boolean forPublicContribution) {
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
        db.runInTransaction(() -> FormsTabFragment.this.editForm(db, formRecord, forView, forPublicContribution));
    }

    /**
     * Parses the record's XML into pairs and shows them in the read-only dialog; the database
     * argument is not read here.
     */
    public void viewFormData(FormRecord formRecord, MapItFastDatabase mapItFastDatabase) {
        ArrayList<Pair<String, String>> keyValuePairs = XmlPairParser.parseXml(formRecord);
        showViewFormDialog(keyValuePairs, formRecord);
    }

    /**
     * An inner class, so openFile can start activities through the enclosing fragment.
     */
    public class FormRowAdapter extends ArrayAdapter<Pair<String, String>> {
        private ArrayList<Pair<String, String>> resources;
        private Context context;
        private FormRecord form;

        /**
         * Keeps its own reference to the pair list, which getView indexes by position.
         */
        public FormRowAdapter(ArrayList<Pair<String, String>> keyValuePairs, Context context, FormRecord formRecord) {
            super(context, R.layout.view_form_row, keyValuePairs);
            resources = keyValuePairs;
            this.context = context;
            form = formRecord;
        }

        /**
         * Opens the URI with ACTION_VIEW, granting the receiving app both read and write access to
         * it.
         */
        private void openFile(Uri fileUri, View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }

        /**
         * Reuses convertView when given and inflates a row otherwise. Odd positions get the
         * default color and even ones the zebra color, so position 0 is striped and position 1 is
         * not.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Get the data item for this position
                Pair<String, String> resource = resources.get(position);
                // Check if an existing view is being reused, otherwise inflate the view
                View v = convertView;
                if (convertView == null) {
                    LayoutInflater inflater = ((MapItFastMobile) getContext()).getLayoutInflater();
                    v = inflater.inflate(R.layout.view_form_row, parent, false);
                }

                // Zebra striping
                if (position % 2 == 1)
                    v.setBackgroundColor(getContext().getResources().getColor(R.color.default_color));
                else
                    v.setBackgroundColor(getContext().getResources().getColor(R.color.zebra_stripe_background));

                TextView titleText = (TextView) v.findViewById(R.id.view_form_row_title_text);
                TextView valueText = (TextView) v.findViewById(R.id.view_form_row_value_text);

                // A value is treated as an image file name only if it is longer than three
                // characters and ends in lowercase "jpg" or "png". So "site.jpg" matches, while
                // "a.JPG" and the bare "png" do not.
                String toCheck = resource.second;
                if (toCheck.length() > 3 && (toCheck.substring(toCheck.length()-3).equals("jpg") ||
                        toCheck.substring(toCheck.length()-3).equals("png"))) {
                    File formLocation = new File(form.fileLocation);
                    // The file name is taken relative to the folder holding the form's XML, the
                    // same folder that editing copies.
                    File photoFile = new File(formLocation.getParentFile(), toCheck);
                    // The authority must match the FileProvider declared for the app.
                    // getUriForFile throws for files outside its configured paths, which lands in
                    // the catch below.
                    Uri photoURI = FileProvider.getUriForFile(context, "com.dorlero.MapItFast.MapItFastMobile.fileprovider", photoFile);
                    // When the image file is missing, the value falls through and is shown as
                    // plain text with no click action.
                    if (photoFile.exists()) {
                        titleText.setText(resource.first);
                        Pattern pattern = Pattern.compile(Pattern.quote(toCheck));
                        // The quoted pattern matches the whole file name, so the entire value is
                        // styled as one link; the tap itself is handled by the listener below.
                        SpannableString spannableString = new SpannableString(toCheck);
                        Linkify.addLinks(spannableString, pattern, "test");

                        valueText.setText(spannableString);
                        valueText.setOnClickListener( view -> openFile(photoURI, view));
                        return v;
                    }
                }
                titleText.setText(resource.first);
                valueText.setText(resource.second);

                // Return the completed view to render on screen
                return v;
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                return convertView;
            }
        }
    }

}
