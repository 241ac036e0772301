/*
 * Refreshes project permissions in the background while using an already open AlertDialog as the
 * status display. After syncProjectPermissions, if the current project allows contributing, the
 * dialog closes and the pending permission action for the project key continues on the map edit
 * overlay. Otherwise the dialog stays open with its positive button hidden and a message that
 * contributing is denied.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import app.forms.sync.TelvoNex;
import app.telvonex.SyncEngine;

import com.dorlero.MapItFast.MapItFastMobile;

public class PermissionSyncTask extends AsyncTask<Void, Void, Boolean> {
    private MapItFastMobile activity;
    private SyncEngine permissions;
    private final AlertDialog dialog;
    private String projectKey;

    public PermissionSyncTask(MapItFastMobile activity, SyncEngine permissions, DialogInterface dialog, String projectKey) {
        this.activity = activity;
        // The caller must pass an android.app.AlertDialog, since the interface is cast to it here.
        this.dialog = (AlertDialog)dialog;
        this.permissions = permissions;
        this.projectKey = projectKey;
    }

    @Override
    protected Boolean doInBackground(Void... input) {
        TelvoNex.syncProjectPermissions(permissions);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.activity.currentProject.canContribute) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.activity.mapEditOverlay.handlePermissionAction(this.projectKey);
        } else {
            // -1 is DialogInterface.BUTTON_POSITIVE.
            this.dialog.getButton(-1).setVisibility(View.INVISIBLE);
            String showHidePermission = (this.activity.currentProject.canContribute) ? "allow" : "deny";
            this.dialog.setMessage("Permissions updated. \nContribute: " + showHidePermission + "\n");

            if (!this.dialog.isShowing()) {
                this.dialog.show();
            }
        }
    }


    @Override
    protected void onPreExecute() {
        this.dialog.setMessage("Checking for updated permissions...");

        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
