/*
 * Builds the app's alert dialogs as static helpers: plain, resource-titled, HTML and linkified
 * message boxes, a single-instance message box, GPS, cache-size and new-version prompts, and a
 * picker of the forms the user may contribute to. The form picker stores the target shape id and
 * form table in static fields, loads the form list from the database and filters it by contribute
 * permission. When a row is tapped, it checks the form definition file and starts form entry in a
 * fresh temporary directory. The message helpers catch and log any exception from showing the
 * dialog instead of throwing it. The picker and its tap handler cast their Context to
 * MapItFastMobile, so they need that activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.PermissionChecker;
import com.dorlero.MapItFast.Tools.RandomStringGenerator;

import app.dialogs.SettingsMenu;
import app.talnobex.FormInfo;
import app.map.MapItemOverlay;
import app.tasks.ClearCacheTask;

import app.forms.FormListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDialogs {

    /**
     * Shape id of the object the next added form attaches to. It is written by showAvailableForms
     * and read by onFormSelected when entry is launched, and it is one value for the whole
     * process.
     */
    public static Integer pendingFormId = 0;
    /**
     * Form table that goes with pendingFormId, with the same writer and reader. It stays null
     * until the first showAvailableForms call.
     */
    public static FormTable pendingFormTable = null;
    /**
     * Dialog last shown by showSingleDialog, kept so that the next call can close it first. It is
     * null when none is open.
     */
    private static AlertDialog currentDialog;

    /**
     * Shows a Yes/Cancel prompt under the confirmation title. onYes runs on Yes, and Cancel only
     * closes the prompt.
     */
    private static void showConfirmation(String message, DialogInterface.OnClickListener onYes, MapItFastMobile context) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.confirmation_needed)

                .setMessage(message)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                    }
                }).show();
    }

    /**
     * Reports the tile cache size of the map's current tile source. For example, size "12.5" gives
     * "<source name> cache size: 12.5 MB". Close goes back to the settings menu, and Clear Cache
     * asks for confirmation before anything is deleted.
     */
    public static void showCacheSizeDialog(String size, final MapItFastMobile context) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Cache Size")

                .setMessage(context.mapHolder.mapView.getTileProvider().getTileSource().name() + " cache size: " + size + " MB")
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Returns to the settings menu after closing this dialog.
                        SettingsMenu.showSettingsMenu(context);
                    }
                })
                .setPositiveButton("Clear Cache", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConfirmation("Are you sure you wish to delete all cached tiles?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface confirmDialog, int which) {
                                        // On Yes, the cache-size dialog is closed and the tile
                                        // deletion runs in ClearCacheTask. On Cancel, nothing is
                                        // deleted.
                                        dialog.dismiss();
                                        new ClearCacheTask(context).execute();
                                    }
                                }, context);
                    }
                })
                .show();
    }

    /**
     * Appends every stored form descriptor to list. The list is raw because showAvailableForms
     * passes a List<FormInfo>. An exception from the read is logged and swallowed, so the caller
     * just sees fewer or no forms.
     */
    private static void collectForms(List list, MapItFastDatabase db) {
        try {
            list.addAll(db.getFormXmlDao().getAll());
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Handles a tap in the form picker. Three checks run in order, and each one shows a toast and
     * closes the picker when it fails: the form definition path is set, the file at that path
     * exists, and the user may contribute to this form. A new entry is launched only when all
     * three pass.
     */
    private static void onFormSelected(Context context, AlertDialog dialog, MapItemOverlay actionHandler,
                                       FormListener formData, Integer itemId, AdapterView<?> adapterView, View view, int position, long id) {
        FormInfo formInfo = (FormInfo) adapterView.getItemAtPosition(position);
        // Make sure form template exists before continuing
        if (formInfo.typeName == null) {
            Toast.makeText(context, "The form definition has not been synchronized yet. Please wait for a little bit and try again later.", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else if (!new File(formInfo.typeName).exists()) {
            Toast.makeText(context, "The form definition no longer exists on the device. The form may have been manually deleted or MapItFast does not have write access.", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else if (!PermissionChecker.checkPermission(formInfo.formInfoId, null, (MapItFastMobile) context, "check_contribute_permissions")) {
            // The denial message resource is a format string that takes the form name.
            Toast.makeText(context, String.format(context.getResources().getString(R.string.contribute_form_permission_denied), formInfo.formName), Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else {
            // Create a temporary directory for the new form entry
            RandomStringGenerator nameGenerator = new RandomStringGenerator(12);
            String guid = nameGenerator.nextString();
            String tmpName = MapItFastApp.TEMP_FORMS_PATH + File.separator + guid;

            File tmpDir = new File(tmpName);
            if (!tmpDir.exists()) {
                // A failed mkdirs is only logged. The launch below still goes ahead with the same
                // path.
                if (!tmpDir.mkdirs())
                    FileLogger.logException(new Exception("Unable to make directories! Dir: " + tmpDir));
            }

            tmpName = tmpDir.getPath() + File.separator + guid + ".xml";

            //Launch Form system
            actionHandler.launchFormEntry("MapItFast_FormAction_Add", tmpName, formInfo.typeName, 0, pendingFormTable, pendingFormId, formInfo.formInfoId, formInfo.formName, formData, itemId, false);
            dialog.dismiss();
        }
    }

    /**
     * Logs the disabled provider, then offers Cancel or a jump to the system location settings
     * screen. Nothing here rechecks the provider after the user returns.
     */
    public static void showGpsDisabledDialog(String provider, final MapItFastMobile context) {
        FileLogger.writeLog("E", "MifDialogs", "Error - Provider disabled: " + provider);
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS Provider");
        builder.setMessage(provider + ": GPS Provider is currently disabled or is having a problem getting your last known location. Please check your settings by touching the Settings button.");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).show();
    }

    /**
     * Resolves both string resources from context, then delegates to showDialog.
     */
    public static void showResourceDialog(int title, int message, Context context) {
        showDialog(context.getString(title), context.getString(message), context);
    }

    public static void showTitledDialog(int title, String message, Context context) {
        showDialog(context.getString(title), message, context);
    }

    /**
     * Shows a titled message with a single Close button. Any exception from show is logged and not
     * thrown, so callers get no signal when no dialog appeared.
     */
    public static void showDialog(String title, String message, Context context) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(context.getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        try {
            builder.show();
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Works like showDialog, but the message is parsed by Html.fromHtml, so its tags render as
     * styled text.
     */
    public static void showHtmlDialog(int title, String html, Context context) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(Html.fromHtml(html));
        builder.setNegativeButton(context.getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        try {
            builder.show();
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Wraps every pattern matched by Linkify.ALL in message as a link span before building the
     * dialog.
     */
    public static void showLinkifiedDialog(String title, String message, Context context) {
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.ALL);
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(s);
        builder.setNegativeButton(context.getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        try {
            // The message TextView exists only once the dialog is shown, so the LinkMovementMethod
            // that makes the spans tappable is set after show. If that view lookup fails, the
            // exception is logged and the dialog stays up.
            AlertDialog dialog = builder.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }

    }

    /**
     * Keeps at most one dialog from this method on screen. An open one is dismissed before the new
     * one is built and stored in currentDialog.
     */
    public static void showSingleDialog(String title, String message, Context context) {
        if (currentDialog != null) currentDialog.dismiss();

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared when the current dialog is dismissed, including the Close button and back
                // press, so the next call does not dismiss a closed dialog.
                if (currentDialog == dialog) currentDialog = null;
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        try {
            currentDialog = builder.show();
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Opens a list of the forms the user may contribute to for shape shapeId in formTable. Both
     * values go into the static pending fields first, because the tap handler reads them later.
     * When no form passes the permission filter, an explanatory linkified dialog appears instead
     * of the list.
     */
    public static void showAvailableForms(final Context context, FormTable formTable, int shapeId, final MapItemOverlay actionHandler,
                                          final FormListener formData, final Integer itemId) {

        pendingFormId = shapeId;
        pendingFormTable = formTable;

        //Create a dialog to show available forms
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Available Forms");

        LinearLayout rootPanel = new LinearLayout(context);
        rootPanel.setOrientation(LinearLayout.VERTICAL);

        //Set layout params
        rootPanel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // Get the list of forms we have permission to contribute to
        List<FormInfo> availableForms = new ArrayList<>();
                // All forms are read inside a database transaction, and then each one is checked
                // for contribute permission. For example, 5 stored forms with 2 permitted give a
                // two-row list.
                MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(context.getApplicationContext());
        List<FormInfo> allForms = new ArrayList<>();
        db.runInTransaction(() -> collectForms(allForms, db));
        for (FormInfo formInfo: allForms) {
            if (PermissionChecker.checkPermission(formInfo.formInfoId, null, (MapItFastMobile) context, "check_contribute_permissions")) {
                availableForms.add(formInfo);
            }
        }
        // The list is empty when no forms are stored, when none are permitted, or when the read
        // failed and collectForms logged it.
        if (availableForms.size() == 0) {
            showLinkifiedDialog("No forms available", "There are currently no forms found on your device. Please enable a form in Strider as a MapItFast Form. " +
                    "After this is done, it may take up to 20 minutes to become available on your device.", context);

        } else {
            // The ListView goes into the vertical rootPanel, which becomes the dialog's custom
            // view.
            ListView formsList = new ListView(context);

            //Set ListAdapter
            ArrayAdapter<FormInfo> adapter = new ArrayAdapter<FormInfo>(context, android.R.layout.simple_list_item_1, availableForms);
            // ArrayAdapter with simple_list_item_1 shows each FormInfo through its toString().
            formsList.setAdapter(adapter);

            rootPanel.addView(formsList);

            builder.setView(rootPanel);

            // The click listener is attached after show because it needs the shown dialog in order
            // to close it when a form is chosen.
            final AlertDialog dialog = builder.show();

            //Add the action when an item is selected
            formsList.setOnItemClickListener((adapterView, view, position, id) -> onFormSelected(context, dialog, actionHandler, formData, itemId, adapterView, view, position, id));
        }
    }

    /**
     * Puts the message in its own TextView instead of the dialog message. That lets
     * LinkMovementMethod be set before showing, so the linked web URL can be tapped.
     */
    public static void showNewVersionDialog(final MapItFastMobile context) {
        TextView message = new TextView(context);
        String text = "There is a new version of MapItFast available. " +
                "Please download the latest version to avoid any issues.\n\n" +
                "https://play.google.com/store/apps/details?id=com.dorlero.MapItFast" + "\n\n";

        final SpannableString s = new SpannableString(text);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Version");
        builder.setView(message);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        try {
            builder.show();
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }
}
