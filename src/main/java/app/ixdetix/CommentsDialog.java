/*
 * Shows the comments stored for one project in a list dialog and lets the user write a new one.
 * The constructor reads matching CommentRecord rows through ApplicationCommentDao inside a
 * transaction on the ValnoToDatabase singleton, then builds the dialog. Its Add Comment button
 * passes the same ids to showAddCommentDialog, whose Save button inserts a new record in its own
 * transaction. Null ids are turned into -1 first, so both the query and the insert use -1 in their
 * place.
 */
package app.ixdetix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import app.database2.ValnoToDatabase;
import app.spray.ApplicationCommentDao;
import app.spray.CommentRecord;

import java.util.ArrayList;
import java.util.List;

public class CommentsDialog {

    /**
     * All the work happens during construction: the query runs on the calling thread before the
     * dialog is shown, and the object keeps no state afterwards.
     */
    public CommentsDialog(final MapItFastMobile mapItFastCoreActivity,
                          Integer projectId,
                          Integer applicationId)
    {
        // A null projectId becomes -1, so the query below then matches only rows whose
        // ValnoToProjectId is -1.
        if(null == projectId)
        {
            projectId = -1;
        }

        if(null == applicationId)
        {
            applicationId = -1;
        }

        // Final copies are needed because the parameters are reassigned above, and the anonymous
        // click listener can only capture effectively final locals.
        final Integer applicationIdValue = applicationId;
        final Integer projectIdValue = projectId;

        // Filled in place by commentDao.query; if the query throws, the dialog still opens with
        // whatever the list held at that point.
        final List<CommentRecord> comments = new ArrayList<>();

        ValnoToDatabase loggerDatabase =
                ValnoToDatabase.getInstance(mapItFastCoreActivity);
        SQLiteDatabase db = null;

        StringBuilder sb = new StringBuilder();
        try
        {
            db = loggerDatabase.getReadableDatabase();
            db.beginTransaction();

            ApplicationCommentDao commentDao = new ApplicationCommentDao(db);
            // Only the project id is filtered on, so applicationId plays no part in which comments
            // are listed.
            ApplicationCommentDao.WhereClause where =
                    commentDao.new WhereClause();

            where.conditions.add(commentDao.new WhereCondition(
                    ApplicationCommentDao.CommentColumn.ValnoToProjectId,
                    projectId,
                    ApplicationCommentDao.CompareOp.EqualTo));

            commentDao.query(
                    commentDao.new OrderBy(),
                    where,
                    comments,
                    sb);

            // Reached only when the query did not throw; without it, endTransaction in the finally
            // block rolls the transaction back.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
        }
        finally
        {
            // db stays null when getReadableDatabase itself throws, and then there is no
            // transaction to end.
            if(null != db)
            {
                db.endTransaction();
                loggerDatabase.isPendingWrite();
            }
        }

        // ArrayAdapter shows each record by its toString() text in the simple_spinner_item layout.
        ArrayAdapter<CommentRecord> adapter = new ArrayAdapter<>(
                mapItFastCoreActivity,
                android.R.layout.simple_spinner_item,
                comments);

        new AlertDialog.Builder(mapItFastCoreActivity)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Add Comment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These are the -1-substituted ids, so a comment added after a null id was
                        // passed is stored with -1 for that id.
                        showAddCommentDialog(
                                mapItFastCoreActivity,
                                projectIdValue,
                                applicationIdValue);
                        // The list dialog closes once the add dialog opens, so it is not redrawn
                        // with the new comment; reopening it runs the query again.
                        dialog.dismiss();
                    }
                })
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    // Tapping a listed comment does nothing; the adapter is only for display.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setTitle(R.string.sl_comments_dialog_title)
                .create()
                .show();

    }

    /**
     * The record is written only when Save is pressed; Cancel discards the typed text.
     */
    private void showAddCommentDialog(final MapItFastMobile mapItFastCoreActivity,
                                      final Integer projectId,
                                      final Integer applicationId)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mapItFastCoreActivity);
        dialogBuilder.setTitle(R.string.sl_comments_dialog_title);

        final EditText input = new EditText(mapItFastCoreActivity);


        // Together these settings give a box at least five and at most ten lines tall, where Enter
        // inserts a newline instead of an editor action and longer text scrolls inside the field.
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setLines(5);
        input.setMaxLines(10);
        input.setVerticalScrollBarEnabled(true);
        input.setMovementMethod(ScrollingMovementMethod.getInstance());
        input.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);




        dialogBuilder.setView(input);

        dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is stored as typed, so an empty box still produces a record.
                String commentText = input.getText().toString();

                ValnoToDatabase loggerDatabase =
                        ValnoToDatabase.getInstance(mapItFastCoreActivity);
                SQLiteDatabase db = null;

                StringBuilder sb = new StringBuilder();
                try
                {
                    db = loggerDatabase.getReadableDatabase();
                    db.beginTransaction();

                    ApplicationCommentDao commentDao = new ApplicationCommentDao(db);
                    CommentRecord comment = new CommentRecord();

                    // The record links the text to both ids and starts with onServer false; a
                    // failing insert is logged and rolled back without any message to the user.
                    comment.comment = commentText;
                    comment.applicationNumber = applicationId;
                    comment.onServer = false;
                    comment.valnoToProjectId = projectId;

                    commentDao.insert(comment, sb);

                    db.setTransactionSuccessful();


                } catch (Exception e) {
                    FileLogger.logException(e);
                } finally {
                    if (null != db) {
                        db.endTransaction();
                        loggerDatabase.isPendingWrite();
                    }
                }

            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogBuilder.show();
    }
}
