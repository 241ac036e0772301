/*
 * Decides once per construction whether to ask the user for a rating, using counters kept in the
 * "apprater" preferences, and shows the dialogs that follow. The constructor picks a launch
 * threshold from the account level and calls evaluateLaunch, which counts the launch, notes
 * version changes and stores the answer that isPromptDue returns. showRatingDialog sends a high
 * star rating to the store and a low one to showFeedbackDialog. Every button ends, directly or
 * through the feedback dialog, in dismissDialog, which also finishes the activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

public class AppRater {

    private MapItFastMobile activity;
    /**
     * Launch count at which the prompt becomes due: 25 for free accounts, 50 otherwise.
     */
    private int launchThreshold;
    private SharedPreferences prefs;
    /**
     * One editor is shared by every write; savePreference commits synchronously while
     * resetLaunchCount uses apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set only by evaluateLaunch when the stored version code differs from the installed one, and
     * never cleared within an instance.
     */
    private boolean versionChanged;
    private boolean promptDue;

    public AppRater(MapItFastMobile activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("apprater", 0); // private mode
        editor = prefs.edit();

        // Free accounts are prompted after fewer launches
        if (this.activity.getAccountLevel() == MapItFastMobile.AccountLevel.FREE)
            launchThreshold = 25;
        else
            launchThreshold = 50;

        // Each AppRater counts as one launch, because evaluateLaunch increments the stored
        // counter; calling it again counts another.
        promptDue = evaluateLaunch();
    }

    /**
     * If no installed app can handle the send intent, nothing happens and no error is shown.
     */
    public void sendFeedbackEmail(String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Besides closing the dialog, this stops the active polygons and finishes the activity, so
     * every caller also leaves the screen.
     */
    public void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
        activity.stopActivePolys();
        activity.finish();
    }

    public Uri getMarketUri() {
        return Uri.parse("market://details?id=com.dorlero.MapItFast");

    }

    public Uri getWebStoreUri() {
        return Uri.parse("https://play.google.com/store/apps/details?id=com.dorlero.MapItFast");
    }

    /**
     * Example: a free account with 24 stored launches stores 25 and returns true, provided the
     * prompt is allowed and no rating is recorded for this version.
     */
    public boolean evaluateLaunch() {
        // Track version code changes
        long previousVersion = prefs.getLong("previous_version", 0);
        // With no stored version the default 0 is compared, so the first run counts as a version
        // change unless the version code is 0.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.dorlero.MapItFast", 0);
            if (previousVersion != packageInfo.versionCode) {
                versionChanged = true;
                savePreference("previous_version", (long) packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("D", "getPreferences: package name not found");
        }

        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        savePreference("launch_count",launchCount);

        // Get other values
        boolean dontShowAgain = prefs.getBoolean("dont_show_again", true);
        boolean hasRated = prefs.getBoolean("already_rated",false);

        if (!dontShowAgain) return false;

        if(hasRated && !versionChanged) return false;

        // Reset rating for new versions
        if (hasRated && versionChanged) {
            // The counter and rated flag are cleared for the new version, but the return below
            // still uses this launch's count read before the reset.
            savePreference("launch_count", 0L);
            savePreference("already_rated", false);
        }

        // Show the prompt once the launch count reaches the threshold
        return(launchCount >= launchThreshold);
    }

    public boolean isPromptDue() {
        return(promptDue);
    }

    public void resetLaunchCount() {if (editor!=null) { editor.putLong("launch_count", 0); editor.apply(); }}

    public void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.rate_map_it_fast);
        builder.setMessage(R.string.rate_sorry);

        builder.setPositiveButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String boilerPlate = activity.getResources().getString(R.string.user_feedback_subject_line);

                        sendFeedbackEmail(boilerPlate);

                        dismissDialog(dialog);
                    }
                });

        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore();

                        dismissDialog(dialog);
                    }
                });

        builder.show();
    }

    public void showRatingDialog() {
        // Restarting the count here means later launches find the prompt due only once the count
        // climbs back to the threshold.
        resetLaunchCount();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.rate_map_it_fast);
        builder.setMessage(R.string.rate_message);

        LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.rating_dialog, null);
        final RatingBar ratingBar = (RatingBar) linearLayout.findViewById(R.id.rating_bar);
        final LinearLayout buttonLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.rating_dialog_button_bar, null);
        final Button button_left = (Button) buttonLayout.findViewById(R.id.button_left);
        button_left.setText(R.string.never_again);
        final Button button_middle = (Button) buttonLayout.findViewById(R.id.button_middle);
        button_middle.setText(R.string.later);
        final Button button_right = (Button) buttonLayout.findViewById(R.id.button_right);
        button_right.setText(R.string.rate_now);
        linearLayout.addView(buttonLayout);

        builder.setView(linearLayout);

        final AlertDialog dialog = builder.create();

        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the star check, so a low rating also counts as rated until the
                // version code changes.
                savePreference("already_rated", true);

                dialog.dismiss();

                // Two stars or fewer leads to the feedback dialog; for example 2.5 stars opens the
                // store.
                if (ratingBar.getRating() <= 2)
                    showFeedbackDialog();
                else {

                    openPlayStore();

                    dismissDialog(dialog);
                }
            }
        });

        button_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLaunchCount();

                dismissDialog(dialog);
            }
        });

        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false in the flag that evaluateLaunch requires to be true, so no later
                // launch shows the prompt, even after a version change.
                if (editor != null) {
                    editor.putBoolean("dont_show_again", false);
                    editor.commit();
                }

                dismissDialog(dialog);
            }
        });
        dialog.show();
    }

    /**
     * When no activity handles the market URI, a toast is shown and the web store page is opened
     * instead.
     */
    public void openPlayStore() {

        Intent intentToStore = new Intent(Intent.ACTION_VIEW);

        try {
            intentToStore.setData(getMarketUri());
            activity.startActivity(intentToStore);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    R.string.google_play_install,
                    Toast.LENGTH_LONG).show();
            intentToStore.setData(getWebStoreUri());
            activity.startActivity(intentToStore);
        }
    }

    /**
     * Only Long and Boolean values are written; any other type still commits but stores nothing,
     * so passing 0 without the L suffix, which boxes to Integer, writes nothing.
     */
    public void savePreference(String key, Object value) {
        if (editor != null) {
            if (value instanceof Long) editor.putLong(key, (long) value);
            if (value instanceof Boolean) editor.putBoolean(key, (boolean) value);
            editor.commit();
        }
    }
}
