/*
 * Builds and shows the ValnoTo main menu as a dialog holding a list of coded items, and opens a
 * chooser for picking a text file. showMenu reads two stored preferences to decide which items
 * appear and adds the firmware item only for a connected engine of version 2 or later. Taps and
 * long presses are dispatched by each item's integer code to the dashboard held by the context, to
 * preference writes or to background tasks. Results of the file chooser and the reprogramming
 * screen return to the context under request codes 16 and 259.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.monitor.ValnoToEngine;
import app.ixdetix.ValnoToDashboard;
import app.sync.FirmwareUpgradeTask;
import app.sync.LocationSimulatorTask;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.ValnoTo.ManageValnoTo;
import com.dorlero.MapItFast.Tools.IntOption;

public class ValnoToMenu {

    /**
     * Present a dialog to select a file, offering the Samsung My Files picker if available
     */
    public static void openFilePicker(String mimeType, MapItFastMobile context) {
        // The standard get-content intent, limited to openable documents, is used either on its
        // own or as an extra choice beside the vendor picker.
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType(mimeType);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // A vendor-specific pick action, which carries the MIME type in an extra rather than
        // through setType; it is offered only when an installed activity resolves it.
        Intent myFilesIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        myFilesIntent.putExtra("CONTENT_TYPE", mimeType);
        myFilesIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent fileIntent;
        // When the vendor action resolves, the chooser wraps it and lists the standard intent as
        // an initial extra choice so that both pickers appear; otherwise only the standard intent
        // is offered.
        if (context.getPackageManager().resolveActivity(myFilesIntent, 0) != null) {
            fileIntent = Intent.createChooser(myFilesIntent, "Open file");
            fileIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {getContentIntent});
        } else {
            fileIntent = Intent.createChooser(getContentIntent, "Open file");
        }
        try {
            // Request code 16 is what the context's result callback uses to tell the picked file
            // apart from other results.
            context.startActivityForResult(fileIntent, 16);
        } catch (android.content.ActivityNotFoundException ex) {
            // If no activity can handle the chooser, a short toast is shown instead of a picker.
            Toast.makeText(context.getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a Dialog and ListView for the ValnoTo main menu
     */
    public static void showMenu(final MapItFastMobile context) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("ValnoTo Menu");

        // The UI item reads "Hide" unless slShowUI was stored as false, and the testing item stays
        // out of the list unless slShowTesting was stored as true.
        final boolean showUI = context.getPrefs().getBoolean("slShowUI", true);
        final boolean showTesting = context.getPrefs().getBoolean("slShowTesting", false);

        // Each IntOption pairs a code with its label, and both listeners switch on that code
        // rather than on list position, so items can be added conditionally without shifting the
        // dispatch.
        final ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(context, android.R.layout.simple_list_item_1);
        adapter.add(new IntOption(401, "Get ValnoTo Lists From Server"));
        adapter.add(new IntOption(405, "Refresh List of SprayLoggers"));
        adapter.add(new IntOption(406, "Totals/Reprogramming"));
        
        // Only one of codes 402 and 403 is ever present, matching the stored UI visibility.
        if (showUI) {
            adapter.add(new IntOption(402, "Hide ValnoTo UI"));
        } else {
            adapter.add(new IntOption(403, "Show ValnoTo UI"));
        }
        // Each step short-circuits the next, so the cast and getVersion() are reached only when a
        // unit is connected and its engine is a ValnoToEngine of version 2 or later.
        if (context.valnoToDashboard != null && context.valnoToDashboard.getConnectedUnit() != null && context.valnoToDashboard.getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) context.valnoToDashboard.getConnectedUnit().worker).getVersion() >= 2) // OTA ready
            adapter.add(new IntOption(407, "Update E3B Firmware"));
        
        if (showTesting)
            adapter.add(new IntOption(404, "Start Mock Data CSV"));

        adapter.add(new IntOption(408, "Job Details / Force Sync"));

        final ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // Codes 401, 402, 403, 405 and 407, and 406 when a unit is connected, close the menu;
        // codes 404 and 408 leave it open behind whatever they start.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            switch (adapter.getItem(position).value) {
                case 401:
                    context.valnoToDashboard.startAutoSetup();
                    dialog.dismiss();
                    break;

                case 402:
                    // The hidden state is stored before the dashboard is hidden, so the next time
                    // the menu is built it offers code 403 instead.
                    final SharedPreferences.Editor prefs = context.getPrefs().edit();
                    prefs.putBoolean("slShowUI", false);
                    prefs.apply();
                    if (context.valnoToDashboard != null) {
                        context.valnoToDashboard.setDashboardVisible(false);
                    }
                    dialog.dismiss();
                    break;
                    
                case 403:
                    final SharedPreferences.Editor prefs2 = context.getPrefs().edit();
                    prefs2.putBoolean("slShowUI", true);
                    prefs2.apply();
                    if (context.valnoToDashboard != null) {
                        context.valnoToDashboard.setDashboardVisible(true);
                    }
                    dialog.dismiss();
                    break;
                    
                case 404:
                    openFilePicker("text/*", context);
                    break;
                    
                case 405:
                    context.valnoToDashboard.scanDevices();
                    dialog.dismiss();
                    break;
                    
                case 406:
                    // Reprogramming needs a connected unit; without one, an error dialog appears
                    // over the menu, which stays open.
                    if (context.valnoToDashboard.getConnectedUnit() == null) {
                        AppDialogs.showDialog("Unable to program", "Unable to program unit. Please connect to one first.", context);
                    } else {
                        dialog.dismiss();
                        context.startActivityForResult(new Intent(context, ManageValnoTo.class), 259);
                    }
                    break;
                    
                case 407:
                    // The upgrade task receives the unit that is connected at the moment of the
                    // tap.
                    app.sync.FirmwareUpgradeTask upgradeTask = new app.sync.FirmwareUpgradeTask(context, context.valnoToDashboard.getConnectedUnit());
                    upgradeTask.execute();
                    dialog.dismiss();
                    break;
                    
                case 408:
                    context.valnoToDashboard.openJobDetails();
                    break;
            }
        });
        
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // The listener returns true only for the codes it handles, so long presses on other
            // items are left to normal handling.
            switch (adapter.getItem(position).value) {
                case 402:
                case 403:
                    // tap and hold on either of these options to switch showTesting flag
                    final SharedPreferences.Editor prefs2 = context.getPrefs().edit();
                    // showTesting holds the value read when this menu was built, so each long
                    // press flips the stored flag; the change shows the next time the menu is
                    // built.
                    prefs2.putBoolean("slShowTesting", !showTesting);
                    prefs2.apply();
                    dialog.dismiss();
                    return true;
                    
                case 404:
                    // A long press on the mock data item runs the location simulator on the shared
                    // background executor instead of opening the file picker.
                    new LocationSimulatorTask(context.valnoToDashboard).executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);
                    dialog.dismiss();
                    return true;
                    
            }
            
            return false;
        });
        dialog.setContentView(listView);        
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The listener returns true for every key, including the back key's press, so the
                // dialog's own back handling never runs; only the release of back closes the menu
                // and returns to the settings menu.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    SettingsMenu.showSettingsMenu(context);
                } 
                return true;
            }
        });

        // present the dialog to the user
        dialog.show();
    }
}
