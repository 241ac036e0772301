/*
 * Builds the sync-related dialogs: a login prompt, a sync settings panel, and an HTML report of
 * each project's upload state on the device. The settings panel writes both SharedPreferences and
 * the static Settings2 fields, and what it shows and saves depends on mobile's account level. The
 * report reads counts and last error messages for every project from the local database inside one
 * transaction, renders them as a table in a WebView, and can start a ProjectSyncTask for the
 * current project. The settings dialog, and skipping login when dnc is false, return to
 * SettingsMenu, so these act as sub-screens of that menu.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.database.Project;
import app.tasks.LoginManager;
import app.tasks.ProjectSyncTask;

import com.dorlero.MapItFast.BusinessObjects.Views.ProjectSyncInfo;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class SyncDialogs {
    /**
     * Handles the login dialog's skip button; its behaviour depends on the dnc flag passed to
     * showLogin, and dialogInterface and which are the standard click arguments.
     */
    private static void onSkipLogin(boolean dnc, MapItFastMobile mobile, CheckBox cb_dnc, DialogInterface dialogInterface, int which) {
        if (dnc) {
            SharedPreferences.Editor edit = mobile.getPrefs().edit();
            // Stores the inverse of the checkbox: a checked cb_dnc saves false and an unchecked
            // one saves true.
            edit.putBoolean("showLoginInfoScreen", !cb_dnc.isChecked());
            edit.apply();
            // After saving, a separate notice dialog about registering later is shown, and its OK
            // button only closes it.
            new AlertDialog.Builder(mobile)
                    .setTitle(R.string.register_later)
                    .setMessage(R.string.register_later_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Without dnc nothing is saved and skipping simply reopens the settings menu.
            SettingsMenu.showSettingsMenu(mobile);
        }
    }

    // Collects per-project object counts and sync errors from the local database
    private static void collectSyncInfo(MapItFastDatabase database, List<ProjectSyncInfo> onLoadSyncInfo) {
        // Any exception from a DAO ends the loop and is only logged, so the list keeps the
        // projects finished before the failure and the report then shows fewer rows.
        try {
            List<Project> all = database.getProjectDao().getAll();
            for (Project pLoop : all) {
                ProjectSyncInfo syncInfo = new ProjectSyncInfo();
                syncInfo.project = pLoop;
                // Each total is a sum over four DAO groups (points, lines, polygons, pictures):
                // total and totalUnsync come from the two object-DAO calls of each group,
                // totalTracking and totalDirty from its tracking DAO.
                syncInfo.total += database.getPointDao().countByGroup(pLoop.localProjectId);
                syncInfo.totalUnsync += database.getPointDao().countRows(pLoop.localProjectId);
                syncInfo.totalTracking += database.getPointTrackingDao().countByProject(pLoop.localProjectId);
                syncInfo.totalDirty += database.getPointTrackingDao().countDirtyByProject(pLoop.localProjectId);
                syncInfo.total += database.getGeoLineDao().countByDevice(pLoop.localProjectId);
                syncInfo.totalUnsync += database.getGeoLineDao().getCount(pLoop.localProjectId);
                syncInfo.totalTracking += database.getGeoLineTrackingDao().countByProject(pLoop.localProjectId);
                syncInfo.totalDirty += database.getGeoLineTrackingDao().countDirtyByProject(pLoop.localProjectId);
                syncInfo.total += database.getGeoPolygonDao().countByParentId(pLoop.localProjectId);
                syncInfo.totalUnsync += database.getGeoPolygonDao().countAll(pLoop.localProjectId);
                syncInfo.totalTracking += database.getGeoPolygonTrackingDao().countByProject(pLoop.localProjectId);
                syncInfo.totalDirty += database.getGeoPolygonTrackingDao().countDirtyByProject(pLoop.localProjectId);
                syncInfo.total += database.getPictureDao().countByGroup(pLoop.localProjectId);
                syncInfo.totalUnsync += database.getPictureDao().countByTrip(pLoop.localProjectId);
                syncInfo.totalTracking += database.getPictureTrackingDao().countByProject(pLoop.localProjectId);
                syncInfo.totalDirty += database.getPictureTrackingDao().countDirtyByProject(pLoop.localProjectId);

                // Gather errors
                syncInfo.errors = new ArrayList<>();
                syncInfo.errors.addAll(database.getPointTrackingDao().getLastErrorsByProject(pLoop.localProjectId));
                syncInfo.errors.addAll(database.getGeoLineTrackingDao().getLastErrorsByProject(pLoop.localProjectId));
                syncInfo.errors.addAll(database.getGeoPolygonTrackingDao().getLastErrorsByProject(pLoop.localProjectId));
                syncInfo.errors.addAll(database.getPictureTrackingDao().getLastErrorsByProject(pLoop.localProjectId));

                // The entry is added only after all its queries succeed, so a project whose query
                // throws never appears half-filled.
                onLoadSyncInfo.add(syncInfo);
            }
        } catch(Exception e) {
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Closes the report; the button index is not used.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void forceSync(MapItFastMobile mobile, DialogInterface dialogInterface, int which) {
        // Syncs the project currently loaded in mobile, whichever rows the report lists.
        ProjectSyncTask task = new ProjectSyncTask(mobile.currentProject.localProjectId, mobile);
        task.execute();
    }

    public static void showLogin(MapItFastMobile mobile, boolean dnc) {
        LayoutInflater inflater = mobile.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.login_screen, null);
        // With dnc the checkbox is made visible; otherwise the need-account hint may be hidden
        // depending on account level.
        if (dnc) {
            CheckBox cb_dnc = (CheckBox) dialogView.findViewById(R.id.cb_dnc);
            cb_dnc.setVisibility(View.VISIBLE);
        } else {
            // registration hint is hidden for Enterprise and Professional accounts
            if (mobile.getAccountLevel().equals(MapItFastMobile.AccountLevel.FREE)) {
                TextView tv_need_account = (TextView) dialogView.findViewById(R.id.login_need_account);
                tv_need_account.equals(MapItFastMobile.AccountLevel.FREE);
            } else if (mobile.getAccountLevel().equals(MapItFastMobile.AccountLevel.ENTERPRISE) || mobile.getAccountLevel().equals(MapItFastMobile.AccountLevel.PROFESSIONAL)) {
                TextView tv_need_account = (TextView) dialogView.findViewById(R.id.login_need_account);
                tv_need_account.setVisibility(View.GONE);
            }
        }

        final EditText etUsername = dialogView.findViewById(R.id.login_username);
        final EditText etPassword = dialogView.findViewById(R.id.login_password);
        // Looked up outside the branch so the skip lambda can capture it in both cases;
        // onSkipLogin reads it only when dnc is true.
        CheckBox cb_dnc = (CheckBox) dialogView.findViewById(R.id.cb_dnc);

        TextView tvForgotPassword = dialogView.findViewById(R.id.forgot_password_prompt);
        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        // The string resource is parsed as HTML, and LinkMovementMethod makes its links tappable.
        tvForgotPassword.setText(Html.fromHtml(mobile.getResources().getString(R.string.forgot_password)));

        TextView tvNeedAccount = dialogView.findViewById(R.id.login_need_account);
        tvNeedAccount.setMovementMethod(LinkMovementMethod.getInstance());
        tvNeedAccount.setText(Html.fromHtml(mobile.getResources().getString(R.string.need_account)));

        // Built with create() rather than show() so the dialog window can be resized after
        // showing.
        AlertDialog d = new AlertDialog.Builder(mobile)
            .setTitle(R.string.login_to_mapitfast)
            .setView(dialogView)
            .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String username = etUsername.getText().toString();
                    String password = etPassword.getText().toString();
                    // Username and password are passed exactly as typed, without trimming; the
                    // positive button also closes the dialog as AlertDialog buttons do.
                    new LoginManager(mobile).login(username, password);
                }
            }).setNegativeButton(R.string.skip, (dialogInterface, which) -> onSkipLogin(dnc, mobile, cb_dnc, dialogInterface, which)).create();

        d.show();
        // Stretches the shown dialog's window to fill the screen in both directions.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void showSyncSettings(MapItFastMobile mobile, SharedPreferences prefs) {
        // The SSL row is added to the table for every account; the remaining rows are added only
        // for Enterprise below.
        TableLayout tl = new TableLayout(mobile);
        LinearLayout llEnabled = new LinearLayout(mobile);
        LinearLayout llUseSSL = new LinearLayout(mobile);
        final CheckBox cbUseSSL = new CheckBox(mobile);
        cbUseSSL.setText(R.string.use_ssl);
        // A missing SyncUseHttps key defaults to true; the two auto-download options also default
        // to true.
        cbUseSSL.setChecked(prefs.getBoolean("SyncUseHttps", true));
        llUseSSL.addView(cbUseSSL);
        tl.addView(llUseSSL);
        final CheckBox cbEnabled = new CheckBox(mobile);
        cbEnabled.setText(R.string.enable_synchronization);
        // Enabled and share-location start from the in-memory Settings2 values rather than from
        // prefs.
        cbEnabled.setChecked(Settings2.syncEnabled);
        llEnabled.addView(cbEnabled);

        LinearLayout llLocation = new LinearLayout(mobile);
        final CheckBox cbLocation = new CheckBox(mobile);
        cbLocation.setText(R.string.share_my_location);
        cbLocation.setChecked(Settings2.syncShareMyLocation);
        llLocation.addView(cbLocation);

        LinearLayout llForms = new LinearLayout(mobile);
        final CheckBox cbForms = new CheckBox(mobile);
        cbForms.setText(R.string.auto_download_forms);
        cbForms.setChecked(prefs.getBoolean("autoDownloadForms", true));
        llForms.addView(cbForms);

        LinearLayout llPics = new LinearLayout(mobile);
        final CheckBox cbPics = new CheckBox(mobile);
        cbPics.setText(R.string.auto_download_pictures);
        cbPics.setChecked(prefs.getBoolean("autoDownloadPics", true));
        llPics.addView(cbPics);

        // Allow project upload report
        LinearLayout llReport = new LinearLayout(mobile);
        // The report button opens showSyncReport on top of this dialog without closing it.
        Button btnGetSyncReport = new Button(mobile);
        btnGetSyncReport.setText(R.string.project_synchronization_report);
        btnGetSyncReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show sync report dialog
                showSyncReport(mobile);
            }
        });
        llReport.addView(btnGetSyncReport);

        // Other account levels see only the SSL checkbox, and saving for them writes only
        // SyncUseHttps.
        if (mobile.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
            tl.addView(llEnabled); // only allow Enterprise accounts to synchronize
            tl.addView(llLocation);
            tl.addView(llForms);
            tl.addView(llPics);
            tl.addView(llReport);
        }

        new AlertDialog.Builder(mobile)
            .setTitle(R.string.sync_settings)
            .setView(tl)
            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                // All changes go into one editor and are committed together by apply() below.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("SyncUseHttps", cbUseSSL.isChecked());
                // Settings2 is updated alongside prefs so the running app uses the new value
                // without reloading preferences.
                Settings2.syncUseHttps = cbUseSSL.isChecked();
                if (mobile.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
                    // The enabled flag goes through mobile.setSyncEnabled as well as into prefs.
                    mobile.setSyncEnabled(cbEnabled.isChecked());
                    edit.putBoolean("SyncEnabled", cbEnabled.isChecked());
                    edit.putBoolean("SyncShareMyLocation", cbLocation.isChecked());
                    edit.putBoolean("SyncUseHttps",cbUseSSL.isChecked());
                    edit.putBoolean("autoDownloadPics", cbPics.isChecked());
                    edit.putBoolean("autoDownloadForms", cbForms.isChecked());

                    Settings2.autoDownloadPics = cbPics.isChecked();
                    Settings2.autoDownloadForms = cbForms.isChecked();
                    Settings2.syncShareMyLocation = cbLocation.isChecked();
                }
                edit.apply();
                // Saving returns to the settings menu; cancel does the same below.
                SettingsMenu.showSettingsMenu(mobile);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Canceled
                    dialog.dismiss();
                    SettingsMenu.showSettingsMenu(mobile);
                }
            })
            .show();
    }

    public static void showSyncReport(MapItFastMobile mobile) {
        List<ProjectSyncInfo> onLoadSyncInfo = new ArrayList<>();
        MapItFastDatabase database = MapItFastDatabase.getDatabaseWithFallback(mobile);
        // All counts and errors are read inside one database transaction via runInTransaction.
        database.runInTransaction(() -> collectSyncInfo(database, onLoadSyncInfo));

        StringBuilder reportHtml = new StringBuilder();
        // The table has two header rows: Project and the status column span both, and Objects
        // spans the four count columns.
        reportHtml.append("<html><body>");
        reportHtml.append("<p>Please note, this doesn't include data from the server - this is only a report of the data on the device. Only the currently loaded project will synchronize. The currently loaded project is highlighted yellow.</p>");
        reportHtml.append("<div><table cellpadding=\"0\" cellspacing=\"0\" style=\"border: 1px solid #999; font-size:0.8em;\">");
        reportHtml.append("<tr style=\"background-color:#333;color:#CCC;\">");
        reportHtml.append("<th style=\"border:1px solid #999;\" rowspan=\"2\">Project</th>");
        reportHtml.append("<th style=\"border:1px solid #999;\" rowspan=\"2\"></th>");
        reportHtml.append("<th style=\"border:1px solid #999;\" colspan=\"4\">Objects</th>");
        reportHtml.append("</tr>");
        reportHtml.append("<tr style=\"background-color:#333;color:#CCC;\">");
        reportHtml.append("<th style=\"border:1px solid #999;\">Total</th>");
        reportHtml.append("<th style=\"border:1px solid #999;\">Uploaded</th>");
        reportHtml.append("<th style=\"border:1px solid #999;\">Not Uploaded</th>");
        reportHtml.append("<th style=\"border:1px solid #999;\">Pending Changes</th>");
        reportHtml.append("</tr>");
        for(ProjectSyncInfo pi: onLoadSyncInfo) {
            // The current project is matched by localProjectId and its rows are highlighted
            // yellow.
            if(pi.project.localProjectId == mobile.getCurrentProjectId()) {
                reportHtml.append("<tr style=\"background-color:#FFFF00\">"); // highlight current project
            } else {
                reportHtml.append("<tr>");
            }
            // String.valueOf turns a null title into "null", and htmlEncode escapes it before it
            // goes into the table.
            reportHtml.append("<td style=\"border:1px solid #999;\">" + TextUtils.htmlEncode(String.valueOf(pi.project.title)) + "</td>");
            if (pi.project.projectId != null && pi.project.projectId != 0) {
                reportHtml.append("<td style=\"border:1px solid #999;\">&#10004;</td>"); // ok
            } else {
                reportHtml.append("<td style=\"border:1px solid #999;\"><b>X</b></td>"); // unready for sync
            }
            String total = "" + pi.total;
            // Adds the untracked count in parentheses, e.g. total 10 and totalTracking 7 give
            // "10(3)"; when they are equal only "10" is shown.
            if(pi.total - pi.totalTracking != 0) {
                total += "(" + (pi.total - pi.totalTracking) + ")";
            }
            reportHtml.append("<td style=\"border:1px solid #999;\" align=\"right\">" + total + "</td>");
            // Uploaded is derived as total minus totalUnsync, e.g. 10 - 4 = 6, while Not Uploaded
            // shows the 4 directly.
            reportHtml.append("<td style=\"border:1px solid #999;\" align=\"right\">" + (pi.total - pi.totalUnsync) + "</td>");
            reportHtml.append("<td style=\"border:1px solid #999;\" align=\"right\">" + pi.totalUnsync + "</td>");
            reportHtml.append("<td style=\"border:1px solid #999;\" align=\"right\">" + pi.totalDirty + "</td>");
            reportHtml.append("</tr>");
            // The error row spans all six columns and uses the same highlight as its project row.
            if(pi.errors != null && pi.errors.size() > 0) {
                if(pi.project.localProjectId == mobile.getCurrentProjectId()) {
                    reportHtml.append("<tr style=\"background-color:#FFFF00\">");
                } else {
                    reportHtml.append("<tr>");
                }
                reportHtml.append("<td style=\"border:1px solid #999;\" colspan=\"6\"><ul>");
                for (String msg : pi.errors) {
                    // Null and blank messages are skipped, and the rest are HTML-encoded.
                    if (msg != null && msg.trim().length() > 0) {
                        reportHtml.append("<li style=\"color:red;\">" + ": " + TextUtils.htmlEncode(msg) + "</li>");
                    }
                }
                reportHtml.append("</ul></td></tr>");
            }
        }
        reportHtml.append("</table></div></body></html>");

        WebView wvReport = new WebView(mobile);
        // The HTML is loaded as a UTF-8 string with no base URL.
        wvReport.loadDataWithBaseURL(null, reportHtml.toString(), "text/html", "UTF-8", null);
        // Both buttons close the report; Force Sync Current also starts a sync of the current
        // project.
        new AlertDialog.Builder(mobile)
                .setTitle(R.string.project_upload_report)                                                                                                           // Set Alert title
                .setView(wvReport)                                                                                                                                  // Put webview in dialog
                .setPositiveButton("Close", (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .setNegativeButton("Force Sync Current", (dialogInterface, which) -> forceSync(mobile, dialogInterface, which))
                .show();
    }
}
