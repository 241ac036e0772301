/*
 * Logs a user in through the activity's sync engine on a background thread. On success it saves
 * the credentials and refreshes the account display. Each login call starts a fresh LoginTask,
 * which sends the user and password URL-encoded. A null result, or one containing "fail", counts
 * as failure. The returned level is kept in the outer loginLevel field so onPostExecute can store
 * it. Failure reopens the login dialog and shows an error dialog.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.dialogs.SyncDialogs;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.UrlEncoder;

public class LoginManager {
    MapItFastMobile activity;

    public LoginManager(MapItFastMobile activity) {
        this.activity = activity;
        try {
            // the returned name is not used
            BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new task is needed for every call because an AsyncTask can be executed only once. user and
     * pass arrive as params[0] and params[1].
     */
    public void login(String user, String pass) {
        new LoginTask().execute(user, pass);
    }

    /**
     * Written by the background task and read in onPostExecute. It keeps the level from the last
     * successful login.
     */
    private String loginLevel;

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */

    private class LoginTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog progressDialog = new ProgressDialog(activity);
        private String username;
        private String password;
        private boolean networkError = false;

        LoginTask() {
            this.username = "";
            this.password = "";
        }

        @Override
        protected Boolean doInBackground(String... params) {
            username = null;
            password = null;

            // Fewer than two parameters raise an index exception here. It is logged, and the login
            // ends as failed.
            try {
                username = params[0];
                password = params[1];
            } catch (Exception e) {
                FileLogger.logInfo("Exception logging in(user params):" + e.getMessage());
                return false;
            }

            if (username != null && password != null) {
                String level = activity.syncEngine.login(UrlEncoder.encode(username), UrlEncoder.encode(password), true);

                if (level == null || level.contains("fail")) {
                    return false;
                }

                // Stored on the outer object because this task's onPostExecute writes it to
                // preferences.
                LoginManager.this.loginLevel = level;

                return true;
            } else {
                //bad parameters passed to this task
                FileLogger.writeLog("D", "GpsListenerService", "Login fail: Username and/or Password was null.");
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Preferences keep the username as typed and the password URL-encoded, and clBad is
            // removed. apply writes to disk asynchronously, but the in-memory values are already
            // updated when loadCredentials reads them below.
            if (success) {
                //save credentials to preferences
                SharedPreferences preferences = activity.getSharedPreferences("MapItFastMobile", MapItFastMobile.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("clUsr", this.username);

                try {
                    editor.putString("clPwd", UrlEncoder.encode(this.password));
                    editor.putString("clLvl", loginLevel);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
                editor.remove("clBad");
                editor.apply();

                if (activity != null) {
                    if (activity.mapEditOverlay != null && activity.mapEditOverlay.userNameView != null) {
                        activity.mapEditOverlay.userNameView.setText(username);
                    }
                    activity.syncEngine.loadCredentials();
                    activity.updateAccountLevel();
                }

                AppDialogs.showDialog("Login Successful", "The login was successful and cloud features have been enabled.", activity);
            } else {
                // The login dialog is reopened first, and the error dialog is shown after it.
                SyncDialogs.showLogin((MapItFastMobile) MapItFastMobile.getAppContext(), false);

                if (networkError) {
                    AppDialogs.showDialog("No Internet", "Unable to connect to the internet to try to login. Please check your device internet settings and try again.", activity);
                } else {
                    AppDialogs.showDialog("Login Failed", "The login has failed. Please check your username and password, or check to make sure internet is available, then try again.", activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Attempting Login");
            progressDialog.show();
        }
    }

}
