/*
 * Carries out the popup menu choices for one form row: delete, send and edit. Delete only opens a
 * confirmation dialog, and its buttons go to DeleteFormListener. Send starts a TelvoNexTask for
 * the form at once, unless the warning setting is on and the form's application is still listed as
 * pending; then it first asks through a dialog handled by SyncWarningListener. Edit checks that
 * the form definition file exists, copies the form's folder into a new temporary folder and opens
 * form entry on that copy.
 */
package app.valnoto;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormXml;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormXmlDataAccess;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.RandomStringGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.database2.BaseDatabase;
import app.database2.FormsDatabase;
import app.database2.ValnoToDatabase;
import app.spray.FormDatabase;
import app.spray.FormRecord;
import app.spray.NoSprayLineRepository;
import app.spray.SprayLineDatabase;
import app.sync.TelvoNexTask;

class FormMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
    /**
     * The menu click listener that created this one. Its adapter and holder supply the context and
     * the form being acted on, and the dialog listeners reach them through this field.
     */
    final FormMenuClickListener parent;

    FormMenuItemClickListener(FormMenuClickListener context)
    {
        this.parent = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.sl_form_delete)
        {
            // One listener object serves both buttons and tells them apart by the which argument.
            DeleteFormListener onClickListener = new DeleteFormListener(this);
            new AlertDialog.Builder(parent.adapter.context)
                    .setMessage("Are you sure you wish to delete this form? This form was not sent to the server and all information will be lost.")
                    .setPositiveButton("Yes", onClickListener)
                    .setNegativeButton("No", onClickListener)
                    .show();
        }
        else if (item.getItemId() == R.id.sl_form_send)
        {
            // When the setting is off, the pending check and its database access are skipped and
            // the form is sent at once.
            if (Settings2.slShowFormNotFullySync)
            {
                boolean casesUnsynced = false;
                BaseDatabase bdb = ValnoToDatabase.getInstance(parent.adapter.context);
                SQLiteDatabase db = null;
                try
                {
                    db = bdb.getWritableDatabase();
                    db.beginTransaction();

                    NoSprayLineRepository nosprayDB = new NoSprayLineRepository(db);
                    SprayLineDatabase slDB = new SprayLineDatabase(db);
                    // Keys are project ids and each list holds application ids, as the lookup
                    // below compares them with form.projectId and form.applicationNumber.
                    SparseArray<List<Integer>> appIds = new SparseArray<>();
                    // Both repositories add to the same map, so the check below sees entries from
                    // either one.
                    nosprayDB.loadProjectApplications(appIds);
                    slDB.collectPendingKeys(appIds);

                    // Warn when the form's application is still listed for its project
                    FormRecord form = parent.holder.form;
                    // get returns null for a project with no entry, so the null test must come
                    // before contains. For example, projectId 7 with list [3, 5] flags application
                    // number 5 but not 4.
                    if (appIds.size() > 0
                            && null != appIds.get(form.projectId)
                            && appIds.get(form.projectId).contains(form.applicationNumber))
                        casesUnsynced = true;

                    // A failure before this point is only logged and leaves casesUnsynced false,
                    // so the form is then sent without the warning.
                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    FileLogger.logThrowable(e);
                }
                finally
                {
                    if (null != db)
                    {
                        db.endTransaction();
                        bdb.isPendingWrite();
                    }
                }

                if (casesUnsynced)
                {
                    // All three buttons share one listener. Yes sends the form, do-not-show-again
                    // turns the setting off, and No does nothing.
                    SyncWarningListener warningListener = new SyncWarningListener(this);
                    new AlertDialog.Builder(parent.adapter.context)
                            .setMessage(parent.adapter.context.getString(R.string.sl_form_send_job_not_sync))
                            .setPositiveButton(R.string.yes, warningListener)
                            .setNeutralButton(R.string.do_not_show_again, warningListener)
                            .setNegativeButton(R.string.no, warningListener)
                            .show();
                }
                else
                    new TelvoNexTask((MapItFastMobile)parent.adapter.context, parent.adapter)
                    .execute(parent.holder.form);
            }
            else
                new TelvoNexTask((MapItFastMobile)parent.adapter.context, parent.adapter)
                .execute(parent.holder.form);
        }
        else if (item.getItemId() == R.id.sl_form_edit)
        {
            BaseDatabase bdb = ValnoToDatabase.getInstance(parent.adapter.context);
            BaseDatabase bdbForms = FormsDatabase.getInstance(parent.adapter.context);
            SQLiteDatabase dbForms = null;
            SQLiteDatabase db = null;
            try
            {
                // Both databases begin a transaction before any work. The finally block ends each
                // transaction that was begun, whichever step fails.
                dbForms = bdbForms.getWritableDatabase();
                dbForms.beginTransaction();
                db = bdb.getWritableDatabase();
                db.beginTransaction();

                FormXmlDataAccess xmlDB = new FormXmlDataAccess(dbForms);
                FormDatabase defDB = new FormDatabase(db);

                FormXml fxml = new FormXml();
                StringBuilder errorBuilder = new StringBuilder();
                FormRecord form = parent.holder.form;
                app.talnobex.FormInfo definition = com.dorlero.MapItFast.Models.MapItFastDatabase.getDatabaseWithFallback(parent.adapter.context).getFormXmlDao().findByFormInfoId(form.formInfoId);
                // The definition's typeName is used as the path of the local definition file. A
                // missing definition leaves the path null, and the check below reports that as not
                // yet synchronized.
                fxml.LocalXmlLocation = definition == null ? null : definition.typeName;
                FormRecord formDef = new FormRecord();
                defDB.load(form.rowId, formDef, errorBuilder);

                // A null path and a missing file show the same message, and in both cases neither
                // transaction is marked successful.
                if (fxml.LocalXmlLocation == null)
                    Toast.makeText(parent.adapter.context, "The form data has not been synchronized yet. Please wait for a little bit and try again later.", Toast.LENGTH_LONG).show();
                else if (!new File(fxml.LocalXmlLocation).exists())
                    Toast.makeText(parent.adapter.context, "The form data has not been synchronized yet. Please wait for a little bit and try again later.", Toast.LENGTH_LONG).show();
                else
                {
                    // A random 12-character name under the temporary forms folder gives each edit
                    // its own folder.
                    RandomStringGenerator generator = new RandomStringGenerator(12);
                    String tempDirPath = MapItFastApp.TEMP_FORMS_PATH + File.separator + generator.nextString();
                    File tempDir = new File(tempDirPath);
                    // Append a counter until the folder name is free
                    int count = 1;
                    while (tempDir.exists())
                    {
                        // Each retry appends to the previous name, so clashes give name_1, then
                        // name_1_2, and so on.
                        tempDir = new File(tempDir.getPath()+"_"+count++);
                    }
                    tempDir.mkdirs();

                    // The path given to the editor points inside the temporary copy, not at
                    // form.fileLocation.
                    String tempFilePath = tempDir.getPath() + File.separator + form.fileName;
                    // Without a file location there is nothing to copy, so the problem is logged
                    // and shown instead of opening the editor.
                    if (form.fileLocation != null)
                    {
                        FileUtils.copyRecursive(new File(form.fileLocation).getParentFile(), tempDir);
                        ((MapItFastMobile)parent.adapter.context).mapHolder.layerOverlay
                                .launchFormEntry("MapItFast_FormAction_Edit", tempFilePath, fxml.LocalXmlLocation, form.rowId,
                                        FormTable.ValnoToForm, form.projectId, form.formInfoId, form.formName, null, form.applicationNumber, false);
                    }
                    else
                    {
                        FileLogger.writeLog("E", "", "Unable to locate file:" + form.fileLocation);
                        Toast.makeText(parent.adapter.context, "Problem trying to edit form. We cannot locate the form on your device. Try reloading the project from the website after it is fully synchronized.", Toast.LENGTH_LONG).show();
                    }

                    // Reached after both the copy branch and the missing-location branch, so both
                    // transactions commit in either case when nothing threw.
                    db.setTransactionSuccessful();
                    dbForms.setTransactionSuccessful();
                }
            }
            catch (IOException e)
            {
                // Reached for read or write failures such as the folder copy. This catch comes
                // before the general one so these failures get the storage message.
                FileLogger.logThrowable(e);
                Toast.makeText(parent.adapter.context, "Problem trying to edit form. Unable to read/write to SD card.", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                FileLogger.logThrowable(e);
                Toast.makeText(parent.adapter.context, "Problem trying to edit form. Please try again later. Acme has been notified of this problem.", Toast.LENGTH_LONG).show();
            }
            finally
            {
                // Each transaction is ended on its own database. A null handle means its open call
                // threw or was never reached.
                if (null != dbForms)
                {
                    dbForms.endTransaction();
                    bdbForms.isPendingWrite();
                }

                if (null != db)
                {
                    db.endTransaction();
                    bdb.isPendingWrite();
                }
            }
        }
        else
        {
            // Any other menu id shows its title. The method returns true in every branch, marking
            // the click as handled.
            Toast.makeText(parent.adapter.context, "Unknown selection: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
