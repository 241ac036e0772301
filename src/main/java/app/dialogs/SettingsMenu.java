/*
 * Builds the main settings list as a dialog of IntOption rows and routes a tapped row by its
 * integer code. showSettingsMenu fills the adapter, leaving out some rows by account level or
 * Settings2.keepScreenOn. onMenuItemClick looks up the code through that same adapter. Most codes
 * go to mobile.handleOptionsAction, three open other dialogs or tasks, and every handled code
 * dismisses the menu.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.IntOption;

public class SettingsMenu {

    /**
     * Reads the IntOption at the tapped position from the adapter that is being shown, so position
     * and code stay aligned however many conditional rows were added. Codes 100, 301 and 309 open
     * ProjectDialogs, the layer loader and ValnoToMenu; every other listed code is passed
     * unchanged to handleOptionsAction. A code with no case would leave the dialog open.
     */
    private static void onMenuItemClick(ArrayAdapter adapter, MapItFastMobile mobile, AlertDialog dialog, AdapterView parent, View view, int position, long id) {
        IntOption option = (IntOption) adapter.getItem(position);
        switch (option.value) {
            case 100:
                ProjectDialogs.showProjectMenu(mobile);
                dialog.dismiss();
                break;
            case 301:
                MapDialogs.runBackgroundTask(mobile);
                dialog.dismiss();
                break;
            case 302:
                mobile.handleOptionsAction(302);
                dialog.dismiss();
                break;
            case 303:
                mobile.handleOptionsAction(303);
                dialog.dismiss();
                break;
            case 304:
                mobile.handleOptionsAction(304);
                dialog.dismiss();
                break;
            case 305:
                mobile.handleOptionsAction(305);
                dialog.dismiss();
                break;
            case 306:
                mobile.handleOptionsAction(306);
                dialog.dismiss();
                break;
            case 999:
                mobile.handleOptionsAction(999);
                dialog.dismiss();
                break;
            case 307:
                mobile.handleOptionsAction(307);
                dialog.dismiss();
                break;
            case 308:
                mobile.handleOptionsAction(308);
                dialog.dismiss();
                break;
            case 309:
                ValnoToMenu.showMenu(mobile);
                dialog.dismiss();
                break;
            case 310:
                mobile.handleOptionsAction(310);
                dialog.dismiss();
                break;
            case 311:
                mobile.handleOptionsAction(311);
                dialog.dismiss();
                break;
        }
    }

    /**
     * The dialog is created before the list so the click lambda can capture it and dismiss it.
     * Login, file sources, project, display, cache, GPS, sync, About and Close always appear;
     * Basemaps and Overlays and SnapMapper need the enterprise level.
     */
    public static void showSettingsMenu(MapItFastMobile mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mobile);
        builder.setTitle("Settings Menu");

        final AlertDialog dialog = builder.create();

        final ArrayAdapter adapter = new ArrayAdapter(mobile, android.R.layout.simple_list_item_1);
        adapter.add(new IntOption(302, "MapItFast Login"));
        adapter.add(new IntOption(311, "File Sources"));
        adapter.add(new IntOption(100, "Select Project"));
        if (mobile.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
            adapter.add(new IntOption(301, "Basemaps and Overlays"));
        }
        adapter.add(new IntOption(308, "Display Settings"));
        adapter.add(new IntOption(307, "Map Cache"));
        adapter.add(new IntOption(304, "GPS Settings"));
        adapter.add(new IntOption(305, "Sync Settings"));
        // The ValnoTo row needs both the enterprise level and Settings2.keepScreenOn.
        if (mobile.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE) && Settings2.keepScreenOn) {
            adapter.add(new IntOption(309, "ValnoTo"));
        }
        if (mobile.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
            adapter.add(new IntOption(310, "SnapMapper"));
        }
        adapter.add(new IntOption(306, "About"));
        adapter.add(new IntOption(999, "Close MapItFast"));

        ListView listViewResult = new ListView(mobile);
        listViewResult.setAdapter(adapter);
        listViewResult.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(adapter, mobile, dialog, parent, view, position, id));

        dialog.setView(listViewResult);
        // The key listener returns true for every key, so the dialog consumes all key events, and
        // Back dismisses it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)//KEYCODE_BACK
                    dialog.dismiss();
                return true;
            }
        });
        dialog.show();
    }
}
