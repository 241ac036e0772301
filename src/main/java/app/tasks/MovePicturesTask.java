/*
 * Moves the picture files listed in the picture table from the current pictures folder to a folder
 * the user chose, then records the new folder in the "locationPictures" preference. onPreExecute
 * shows a non-cancelable progress dialog. doInBackground opens both locations as DocumentFiles and
 * handles each picture: it copies the file found under the picture's name in the old folder, or
 * otherwise writes the picture's database-held bytes, and then points the picture's record at the
 * new file. onPostExecute dismisses the dialog, reopens the folder settings dialog and reports any
 * failure. The preference is read for the old location first and is overwritten only when nothing
 * failed.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import app.ui.AppDialogs;

import app.dialogs.FolderSettingsDialog;

import app.geoline.Photo;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovePicturesTask extends AsyncTask<Void, Void, Boolean> {
    private MapItFastMobile activity;
    private Uri targetUri;
    private final ProgressDialog progressDialog;

    public MovePicturesTask(MapItFastMobile activity, Uri targetUri) {
        this.activity = activity;
        this.targetUri = targetUri;
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A null value means no folder was ever saved; a saved value is the URI string written at
        // the end of an earlier successful run.
        String existingLocation = activity.getPrefs().getString("locationPictures", null);

        Uri originalUri;

        if (existingLocation == null) {
            // Without a chosen folder, pictures are kept in the app's Pictures folder (CreatePictureTask).
            originalUri = Uri.fromFile(new File(activity.getFilesDir() + File.separator + "Pictures"));
        } else {
            originalUri = Uri.parse(existingLocation);
        }

        Uri newUri = targetUri;

        androidx.documentfile.provider.DocumentFile originalDocument;
        try {
            originalDocument = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, originalUri);
        } catch (IllegalArgumentException ex) {
            originalDocument = null;
            if (originalUri.toString().startsWith("file://")) {
                originalDocument = androidx.documentfile.provider.DocumentFile.fromFile(new File(originalUri.getPath()));
            }
        }

        this.activity.grantUriPermission(activity.getPackageName(), originalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            this.activity.getContentResolver().takePersistableUriPermission(originalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException ex) {
        }

        androidx.documentfile.provider.DocumentFile newDocument;
        try {
            newDocument = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, newUri);
        } catch (IllegalArgumentException ex) {
            newDocument = null;
            if (newUri.toString().startsWith("file://")) {
                newDocument = androidx.documentfile.provider.DocumentFile.fromFile(new File(newUri.getPath()));
            }
        }

        this.activity.grantUriPermission(activity.getPackageName(), newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            this.activity.getContentResolver().takePersistableUriPermission(newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException ex) {
        }

        boolean failed = false;

        // When the target equals the current location nothing is copied and the preference is just
        // written again.
        if (!newUri.equals(originalUri)) {

            androidx.documentfile.provider.DocumentFile[] foundFiles = originalDocument.listFiles();

            MapItFastDatabase db = MapItFastDatabase.getDatabase(this.activity);

            List<Photo> pictures = new ArrayList<>();

            // A failed load leaves the list empty, so nothing moves and the new location is not
            // saved.
            try {
                pictures = db.getPictureDao().getAll();
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                failed = true;
            }

            for (Photo picture : pictures) {
                androidx.documentfile.provider.DocumentFile fileMatch = null;
                // The scan does not stop at a hit, so with duplicate names the last listed file is
                // the one copied.
                for (androidx.documentfile.provider.DocumentFile file : foundFiles) {
                    if (file.getName() != null && file.getName().equals(picture.fileName)) {
                        fileMatch = file;
                    }
                }

                String newFilePath = null;

                if (fileMatch != null) {
                    // copyDocument yields the new path or null; null marks the move failed, yet
                    // the loop continues so the remaining pictures are still copied.
                    newFilePath = FileUtils.copyDocument(fileMatch, picture.fileName, newDocument, "image/jpeg", activity);
                    if (newFilePath == null) failed = true;
                } else if (db.getPictureDao().countRows(picture.parentId) > 0) {
                    byte[] bytes = picture.readImageBytes(db);
                    try {
                        newFilePath = FileUtils.saveBytes(bytes, picture.fileName, newDocument, "image/jpeg", this.activity);
                    } catch (Exception ex) {
                        FileLogger.logThrowable(ex);
                        failed = true;
                    }
                }

                // After a copy the record points at the new file and its inline image data is
                // cleared; an update error is logged but does not mark the move failed.
                if (newFilePath != null) {
                    try {
                        picture.filePath = newFilePath;
                        picture.imageData = null;
                        db.getPictureDao().update(picture);
                    } catch (Exception ex) {
                        FileLogger.logThrowable(ex);
                    }
                }
            }
        }
        // Returning here keeps the old location recorded even if some pictures were already copied
        // to the new one.
        if (failed) {
            return false;
        }
        SharedPreferences.Editor editor = this.activity.getPrefs().edit();
        editor.putString("locationPictures", targetUri.toString());
        editor.apply();
        // This method returns true only when no load or picture copy failed.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The folder settings dialog reopens whether or not the move succeeded.
        FolderSettingsDialog.showFolderSettings(activity);

        if (result.equals(false)) {
            AppDialogs.showTitledDialog(R.string.error, "There was a problem moving the pictures. You may need to re-download them.", this.activity);
        }

    }


    @Override
    protected void onPreExecute() {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Moving Pictures...");
        progressDialog.show();
    }
}
