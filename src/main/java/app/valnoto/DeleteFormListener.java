/*
 * Handles the Yes and No buttons of the delete-form confirmation dialog. On Yes it deletes the
 * form record inside a database transaction, then removes the form's folder and its list row. On
 * No it closes the dialog. It reaches the adapter and the row's form through its parent menu-item
 * listener and that listener's parent menu-click listener.
 */
package app.valnoto;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.File;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.FormDatabase;

class DeleteFormListener implements DialogInterface.OnClickListener
{
    private final FormMenuItemClickListener parent;

    DeleteFormListener(FormMenuItemClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // parent.parent is the FormMenuClickListener, which holds the adapter and the row
                // holder whose form is being deleted.
                BaseDatabase bdb = ValnoToDatabase.getInstance(parent.parent.adapter.context);
                SQLiteDatabase db = null;
                boolean deleted = false;
                try
                {
                    db = bdb.getWritableDatabase();
                    db.beginTransaction();
                    StringBuilder errorBuilder = new StringBuilder();
                    FormDatabase formDB = new FormDatabase(db);
                    // A false result from delete becomes an exception carrying the collected error
                    // text, so it takes the same logging and toast path as a thrown error.
                    if (!formDB.delete(parent.parent.holder.form, errorBuilder))
                        throw new Exception(errorBuilder.toString());

                    db.setTransactionSuccessful();
                    // Set only after the transaction is marked successful, so a failed delete
                    // leaves it false and the row stays in the list.
                    deleted = true;
                    try
                    {
                        // Deletes the folder holding the form file. A failure here, including one
                        // from a null filePath, is only logged since the record is already deleted.
                        FileUtils.deleteRecursive(new File(parent.parent.holder.form.fileLocation).getParentFile());
                    }
                    catch (Exception e)
                    {
                        FileLogger.logThrowable(e);
                    }
                }
                catch (Exception e)
                {
                    FileLogger.logThrowable(e);
                    Toast.makeText(parent.parent.adapter.context, "Problem deleting form. Please try again later. Acme has been notified of this issue.", Toast.LENGTH_LONG).show();
                }
                finally
                {
                    // db is null when getWritableDatabase threw, and then no transaction is open;
                    // otherwise endTransaction commits when the transaction was marked successful
                    // and rolls back when it was not.
                    if (null != db)
                    {
                        db.endTransaction();
                        bdb.isPendingWrite();
                    }
                }

                // Runs after the finally block, so the row is removed only when the record was deleted.
                if (deleted)
                {
                    parent.parent.adapter.remove(parent.parent.holder.form);
                    parent.parent.adapter.notifyDataSetChanged();
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}
