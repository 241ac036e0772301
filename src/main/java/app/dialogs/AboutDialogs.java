/*
 * Builds the About dialog and the text dialogs reached from it, and copies the app's local
 * database files to external storage. showAbout puts five buttons in a table, reads the app
 * version from the package manager, and shows both in a dialog whose Close button reopens the
 * settings menu. Three buttons call showLicense, which loads a raw resource through
 * readRawResource into a scrolling text view. The other two start an external viewer or the quick
 * start activity. A long press on the privacy button runs the four export methods in turn, and
 * each one copies a single database file through file channels and reports the result with a
 * toast.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlero.MapItFast.Activities.QuickStartActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

/**
 * Holds only static methods; the activity passed in serves as the Context for every view, dialog,
 * resource lookup and toast.
 */
public class AboutDialogs {

    /**
     * Reads the whole resource line by line. readLine drops each line ending and the loop adds
     * "\n" back, so "\r\n" endings come out as "\n" and any non-empty result ends with a newline.
     * For example, a resource holding "a\r\nb" yields "a\nb\n", and an empty resource yields an
     * empty string. An IOException is logged and not thrown, and the text read up to that point is
     * returned.
     */
    private static String readRawResource(int resource, Context context) {

        InputStream raw = context.getResources().openRawResource(resource);
        // InputStreamReader without a charset argument decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
        StringBuilder field = new StringBuilder();
        String line;

        try {
            line = reader.readLine();
            while (line != null) {
                field.append(line);
                field.append("\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            FileLogger.logException(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                FileLogger.logException(e);
            }
        }

        return field.toString();
    }

    /**
     * Builds the views and dialog against the activity, so it must run on the UI thread while the
     * activity is alive.
     */
    public static void showAbout(final MapItFastMobile mapItFastMobile){

        final Button dorleroLicense = new Button(mapItFastMobile);
        dorleroLicense.setText("Fieldcrest License");
        dorleroLicense.setClickable(true);
        dorleroLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false selects the read-only form with a single Close button, so viewing
                // the license records nothing.
                showLicense("Fieldcrest License", R.raw.dorlero_license, false, mapItFastMobile);
            }
        });

        final Button lgplLicense = new Button(mapItFastMobile);
        lgplLicense.setText("LGPL License");
        lgplLicense.setClickable(true);
        lgplLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicense("LGPL", R.raw.lgplv3, false, mapItFastMobile);
            }
        });

        final Button privacyPolicy = new Button(mapItFastMobile);
        privacyPolicy.setText("Privacy Policy");
        privacyPolicy.setClickable(true);
        // Lets the button take a long press as well as a tap; the two presses do different things.
        privacyPolicy.setLongClickable(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicense("Privacy Policy", R.raw.privacy, false, mapItFastMobile);
            }
        });
        // Long press exports the local databases to external storage
        privacyPolicy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The four exports run one after another. Each catches its own exceptions and
                // shows its own toast, so a failure in one does not stop the rest. A copy whose
                // source file is missing, or whose target directory is not writable, is skipped
                // without any message.
                AboutDialogs.exportMainDatabase(mapItFastMobile);
                AboutDialogs.exportDatabaseV2(mapItFastMobile);
                AboutDialogs.exportValnoToDatabase(mapItFastMobile);
                AboutDialogs.exportFormsDatabase(mapItFastMobile);
                // Returning true marks the long press as handled, so the tap listener does not
                // also open the privacy text.
                return true;
            }
        });

        final Button androidHelpGuide = new Button(mapItFastMobile);
        androidHelpGuide.setText("Android Help Guide");
        androidHelpGuide.setClickable(true);
        androidHelpGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri guide = Uri.parse("https://docs.example/Content/Mobile-Help-Guide.pdf");
                // ACTION_VIEW hands the URI to whichever installed app handles it; the guide is
                // not fetched by this code.
                Intent openHelp = new Intent(Intent.ACTION_VIEW, guide);
                mapItFastMobile.startActivity(openHelp);
            }
        });

        final Button quickstartGuide = new Button(mapItFastMobile);
        quickstartGuide.setText("MapItFast Quickstart Guide");
        quickstartGuide.setClickable(true);
        quickstartGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent quickStartGuideOpen = new Intent(mapItFastMobile, QuickStartActivity.class);
                mapItFastMobile.startActivity(quickStartGuideOpen);
            }
        });

        // Each button gets its own TableRow, so the buttons stack vertically in the order added:
        // help guide, license, privacy policy, LGPL, quick start.
        TableLayout aboutLayout = new TableLayout(mapItFastMobile);
        TableRow androidHelpGuideTableRow = new TableRow(mapItFastMobile);
        androidHelpGuideTableRow.addView(androidHelpGuide);
        aboutLayout.addView(androidHelpGuideTableRow);
        TableRow dorleroLicenseView = new TableRow(mapItFastMobile);
        dorleroLicenseView.addView(dorleroLicense);
        aboutLayout.addView(dorleroLicenseView);
        TableRow privacyPolicySettingView = new TableRow(mapItFastMobile);
        privacyPolicySettingView.addView(privacyPolicy);
        aboutLayout.addView(privacyPolicySettingView);
        TableRow lgplLicenseView = new TableRow(mapItFastMobile);
        lgplLicenseView.addView(lgplLicense);
        aboutLayout.addView(lgplLicenseView);
        TableRow quickstartGuideTableRow = new TableRow(mapItFastMobile);
        quickstartGuideTableRow.addView(quickstartGuide);
        aboutLayout.addView(quickstartGuideTableRow);

        String appVerString;
        try {
            PackageManager manager = mapItFastMobile.getPackageManager();
            // Flag 0 asks for no extra package details, because only versionName is read.
            PackageInfo info = manager.getPackageInfo(mapItFastMobile.getPackageName(), 0);
            appVerString = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.logException(e);
            // If the package lookup fails, the message shows "Unknown" in place of the version.
            appVerString = "Unknown";
        }

        new AlertDialog.Builder(mapItFastMobile)
                        .setTitle("About MapItFast")
                        .setMessage("MapItFast (TM)"
                                + "\nMobile Version " + appVerString
                                + "\nFieldcrest Techonologies, Inc\n")
                        .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closing the About dialog reopens the settings menu.
                                SettingsMenu.showSettingsMenu(mapItFastMobile);
                            }
                        })
                        .setView(aboutLayout).show();
    }

    /**
     * Shows the resource text in a scroll view inside a dialog that back or an outside touch
     * cannot cancel, so only its buttons close it. With requireAgreement false there is one Close
     * button. With true the user must choose Agree, which records acceptance in the activity's
     * preferences, or Decline, which ends the activity. The calls in this class pass false.
     */
    public static void showLicense(String title, int fileResourceId, boolean requireAgreement, final MapItFastMobile mapItFastMobile) {
        ScrollView dorleroLicenseContainer = new ScrollView(mapItFastMobile);
        TextView dorleroLicense = new TextView(mapItFastMobile);
        dorleroLicense.setText(readRawResource(fileResourceId, mapItFastMobile));
        dorleroLicenseContainer.addView(dorleroLicense);

        AlertDialog.Builder licenseDlgBuilder = new AlertDialog.Builder(mapItFastMobile);
        licenseDlgBuilder.setCancelable(false);
        licenseDlgBuilder.setView(dorleroLicenseContainer);
        licenseDlgBuilder.setTitle(title);

        if (requireAgreement) {
            licenseDlgBuilder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences.Editor licenseEditor = mapItFastMobile.getPrefs().edit();
                    try {
                        PackageManager manager = mapItFastMobile.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(mapItFastMobile.getPackageName(), 0);
                        // Stores the version name the user agreed to. If the lookup fails this key
                        // keeps its previous value, and only the accepted flag below is written.
                        licenseEditor.putString("dorleroLicenseAcceptVer", info.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        FileLogger.logException(e);
                    }
                    licenseEditor.putBoolean("dorleroLicenseAccepted", true);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    licenseEditor.apply();
                }
            });
            licenseDlgBuilder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining stops the active polys and then finishes the activity, and
                    // acceptance is not recorded.
                    mapItFastMobile.stopActivePolys();
                    mapItFastMobile.finish();
                }
            });
        } else {
            licenseDlgBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        licenseDlgBuilder.show();
    }

    /**
     * Copies the main database file to external storage as MapItFast_Mobile.dorlero.
     */
    @Deprecated
    private static void exportMainDatabase(MapItFastMobile mapItFastMobile) {
        try {
            // getDataDirectory gives the system data root, and the relative database path below is
            // resolved against it.
            File externalDirectory = Environment.getExternalStorageDirectory();
            File internalDirectory = Environment.getDataDirectory();

            String exportedFileName = "MapItFast_Mobile.dorlero";
            // Combined with the data directory this resolves to
            // /data/data/com.dorlero.MapItFast/databases/MapItFast_Mobile.
            String databaseFileName = "/data/com.dorlero.MapItFast/databases/MapItFast_Mobile";
            // Both the writable check and the exists check must pass, or the method returns with
            // no file written and no toast.
            if (externalDirectory.canWrite()) {
                File currentDatabase = new File(internalDirectory, databaseFileName);
                // Each export uses a different target name, so the four copies do not overwrite
                // one another.
                File exportedDatabase = new File(externalDirectory, exportedFileName);

                if (currentDatabase.exists()) {
                    FileInputStream src = new FileInputStream(currentDatabase);
                    // Opening the output stream creates the target or truncates an existing one,
                    // so each export replaces the previous copy.
                    FileOutputStream dst = new FileOutputStream(exportedDatabase);
                    FileChannel source = src.getChannel();
                    FileChannel destination = dst.getChannel();
                    // Asks for source.size() bytes starting at position 0 of the destination, so
                    // the copy mirrors the source file from its start.
                    destination.transferFrom(source, 0, source.size());

                    // The channels are closed before the streams that own them.
                    source.close();
                    destination.close();
                    dst.close();
                    src.close();

                    Toast.makeText(mapItFastMobile, "Database exported.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any exception from opening, copying or closing is reported only as a toast showing
            // its message.
            Toast.makeText(mapItFastMobile, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same copy as the main export, for the forms database, written as
     * MapItFast_Mobile_FM.dorlero.
     */
    @Deprecated
    private static void exportFormsDatabase(MapItFastMobile mapItFastMobile) {
        try {
            File externalDirectory = Environment.getExternalStorageDirectory();
            File internalDirectory = Environment.getDataDirectory();

            String exportedFileName = "MapItFast_Mobile_FM.dorlero";
            // Resolved against the data directory in the same way as the main database path.
            String databaseFileName = "/data/com.dorlero.MapItFast/databases/MapItFast_Mobile_Forms";
            if (externalDirectory.canWrite()) {
                File currentDatabase = new File(internalDirectory, databaseFileName);
                File exportedDatabase = new File(externalDirectory, exportedFileName);

                if (currentDatabase.exists()) {
                    FileInputStream src = new FileInputStream(currentDatabase);
                    FileOutputStream dst = new FileOutputStream(exportedDatabase);
                    FileChannel source = src.getChannel();
                    FileChannel destination = dst.getChannel();
                    destination.transferFrom(source, 0, source.size());

                    source.close();
                    destination.close();
                    dst.close();
                    src.close();

                    // The toast text names this export, so the user can tell the separate toasts
                    // of one long press apart.
                    Toast.makeText(mapItFastMobile, "Forms Database exported.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mapItFastMobile, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The source path comes from getDatabasePath, so the package directory is not spelled out
     * here. The copy is written as dorlero.export.
     */
    private static void exportDatabaseV2(MapItFastMobile mapItFastMobile) {
        try {
            File externalDirectory = Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();

            String exportedFileName = "dorlero.export";
            // The path is already absolute, so unlike the other exports it is opened as is and not
            // resolved against the data directory.
            String databaseFileName = mapItFastMobile.getDatabasePath("agterradb").getAbsolutePath();


            if (externalDirectory.canWrite()) {
                File currentDatabase = new File(databaseFileName);
                File exportedDatabase = new File(externalDirectory, exportedFileName);

                if (currentDatabase.exists()) {
                    FileInputStream src = new FileInputStream(currentDatabase);
                    FileOutputStream dst = new FileOutputStream(exportedDatabase);
                    FileChannel source = src.getChannel();
                    FileChannel destination = dst.getChannel();
                    destination.transferFrom(source, 0, source.size());

                    source.close();
                    destination.close();
                    dst.close();
                    src.close();

                    Toast.makeText(mapItFastMobile, "Database V2 exported.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mapItFastMobile, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same copy pattern, for the spray logger database, written as MapItFast_Mobile_SL.dorlero.
     */
    private static void exportValnoToDatabase(MapItFastMobile mapItFastMobile) {
        try {
            File externalDirectory = Environment.getExternalStorageDirectory();
            File internalDirectory = Environment.getDataDirectory();

            String exportedFileName = "MapItFast_Mobile_SL.dorlero";
            // Uses the same data-directory-relative form as the main and forms exports.
            String databaseFileName = "/data/com.dorlero.MapItFast/databases/MapItFast_ValnoTo";
            if (externalDirectory.canWrite()) {
                File currentDatabase = new File(internalDirectory, databaseFileName);
                File exportedDatabase = new File(externalDirectory, exportedFileName);

                if (currentDatabase.exists()) {
                    FileInputStream src = new FileInputStream(currentDatabase);
                    FileOutputStream dst = new FileOutputStream(exportedDatabase);
                    FileChannel source = src.getChannel();
                    FileChannel destination = dst.getChannel();
                    destination.transferFrom(source, 0, source.size());

                    source.close();
                    destination.close();
                    dst.close();
                    src.close();

                    Toast.makeText(mapItFastMobile, "SL Database exported.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mapItFastMobile, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
