/*
 * Asks the server whether the current user may edit a given form record and, if allowed, opens
 * form entry for it. The constructor builds a spinner dialog that onPreExecute shows.
 * doInBackground reads the saved self and group permission strings, posts a protobuf
 * PermissionResponse built from the form's fields and keeps the parsed reply. onPostExecute
 * dismisses the dialog and either launches editing through the map overlay or shows a
 * permission-denied message. The activity is held weakly, and the background and post-execute
 * steps read it through get(), so it has to be alive while they run.
 */
package app.tasks;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.AppDialogs;

import app.forms.FormRecord;
import app.forms.FormListener;
import app.telvonex.SyncEngine;
import app.map.MapItemOverlay;
import app.proto.PermissionResponse;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.lang.ref.WeakReference;

public class PermissionCheckTask extends AsyncTask<Void, Void, Boolean> {
    private PermissionResponse response;
    MapItemOverlay formView;
    String formKey, formTitle;
    FormRecord form;
    FormTable formTable;
    Integer rowId;
    FormListener callback;
    androidx.appcompat.app.AlertDialog dialog;
    private WeakReference<MapItFastMobile> activityReference;

    /**
     * The loading dialog is built here, on the caller's thread, so onPreExecute only has to show
     * it.
     */
    public PermissionCheckTask(MapItFastMobile activity, MapItemOverlay formView, String formAction, String formKey, String formTitle, FormRecord form, FormTable formTable, Integer rowId, FormListener callback) {
        this.activityReference = new WeakReference<>(activity);
        this.formView = formView;
        this.formKey = formKey;
        this.formTitle = formTitle;
        this.form = form;
        this.formTable = formTable;
        this.rowId = rowId;
        this.callback = callback;
        buildLoadingDialog(activity);
    }

    /**
     * Lays out an indeterminate spinner beside a black 20sp caption, horizontally and centered
     * with 30px padding, as the whole content of an AlertDialog.
     */
    private void buildLoadingDialog(MapItFastMobile activity) {
        LinearLayout linLayout = new LinearLayout(activity);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setPadding(30, 30, 30, 30);
        linLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linLayoutParam.gravity = Gravity.CENTER;
        linLayout.setLayoutParams(linLayoutParam);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(linLayoutParam);

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;

        TextView tvText = new TextView(activity);
        tvText.setText("Checking Permissions ...");
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(20);
        tvText.setLayoutParams(llParam);

        linLayout.addView(progressBar);
        linLayout.addView(tvText);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // Cancelable, so the user can dismiss the spinner; the request still runs to completion
        // and onPostExecute still acts on the reply.
        builder.setCancelable(true);
        builder.setView(linLayout);

        dialog = builder.create();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String selfPermission = activityReference.get().getPrefs().getString("self_permission", "");
            String groupPermission = activityReference.get().getPrefs().getString("g_permission", "");
            // Maps the form table to a numeric form type: GeoLineForm 3, PictureForm 2,
            // GeoPolygonForm 4, any other value 1; the initial 4 is always overwritten by the
            // switch.
            int formType = 4;
            switch (formTable){
                case GeoLineForm:
                    formType = 3;
                    break;
                case PictureForm:
                    formType = 2;
                    break;
                case GeoPolygonForm:
                    formType = 4;
                    break;
                default:
                    formType = 1;
                    break;
            }

            // The request reuses the PermissionResponse message type, filled with the form's ids,
            // group, name and version, with action "edit" and canContribute false.
            PermissionResponse.Builder requestBuilder = PermissionResponse.newBuilder()
                    .setFormId(form.formInfoId)
                    .setProjectId(form.projectId)
                    .setSelfPermission(selfPermission)
                    .setGroupPermission(groupPermission)
                    .setFormGroup(form.formGroup)
                    .setFormType(formType)
                    .setAction("edit")
                    .setCanContribute(false)
                    .setFormName(form.formName)
                    .setVersion(String.valueOf(form.version));

            PermissionResponse request = (PermissionResponse) requestBuilder.build();

            okhttp3.Request multipartRequest = new okhttp3.Request.Builder()
                    .url(com.dorlero.MapItFast.Settings2.serverUrl("https://forms.example/api/FormPermissions"))
                    .addHeader("Content-Type", "application/x-protobuf")
                    .post(okhttp3.RequestBody.create(request.toByteArray(), SyncEngine.PROTOBUF_MEDIA_TYPE))
                    .build();

            // Execute the request and parse the response
            this.response = PermissionResponse.parseFrom(activityReference.get().syncEngine.getHttpClient().newCall(multipartRequest).execute().body().bytes());
        } catch (Exception e) {
            // Any network or parsing failure is only logged and leaves response null, which
            // onPostExecute treats as no answer from the server; the method returns true either
            // way, so its result is not used to signal failure.
            FileLogger.logThrowable(e);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(dialog != null) {
            dialog.dismiss();
        }
        // Editing opens only on a reply that says allowed; a missing reply and a denial both go to
        // the message branch.
        if (this.response != null && this.response.isAllowed()) {
            formView.launchFormEntry("MapItFast_FormAction_Edit", formKey, formTitle, form.localId, formTable, rowId, form.formInfoId, form.formName, callback, null, false);
        }
        else{
            // The server's message is shown when it is non-empty; otherwise, for example when no
            // reply arrived at all, a generic connectivity message is used.
            String message = (this.response != null && this.response.getMessage() != null && response.getMessage().length()!=0) ? this.response.getMessage() : "Unable to get response from server. Please check internet and try again.";
            AppDialogs.showDialog("Permission Denied" , message, activityReference.get());
        }

    }

    @Override
    protected void onPreExecute() {
        if(dialog != null) {
            dialog.show();
            if(dialog.getWindow() != null) {
                // After show(), the current window attributes are copied and only width and height
                // are changed to WRAP_CONTENT, so the dialog fits around the spinner and caption.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
            }
        }
    }

}
