/*
 * Shows a dialog that names a newly placed point, picture, line or polygon, and then finishes
 * creating that map object. showNaming loads every data dictionary list, creating a "Default" list
 * with id -1 when none exists. It fills a spinner with those lists and a list view with the chosen
 * list's items, filtered by draw mode. The chosen list id lives in the "lastUsedList" preference,
 * which showNaming, the spinner listener and saveNewName all read. On Done, confirmNaming saves
 * the typed name into that list, applies a matching item's icon or styles to the object, and warns
 * if that object type is hidden on the map; Cancel discards the object instead. When the
 * "MapDisplayNaming" preference is false, the dialog is skipped and objects are created with empty
 * names.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.adapters.NameListAdapter;
import app.database.DataDictionary;
import app.database.DataDictionaryItem;
import app.ui.MapItDialog;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapItemOverlay;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.MapObjects.TrackControl;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Static helpers only, with no fields; all shared state sits on the MapItFastMobile instance, its
 * mapEditOverlay and its preferences.
 */
public class NamingDialogs {

    /**
     * POINT and any mode not listed fall into the default branch and get the point label, while
     * each DRAW variant shares the label of its plain line or polygon counterpart.
     */
    public static int getAddLabel(MapItFastMobile.DrawMode mode){
        switch (mode) {
            case POINT:
            default:
                return R.string.add_point;
            case POLYLINE:
            case DRAWPOLYLINE:
                return R.string.add_line;
            case POLYGON:
            case DRAWPOLYGON:
                return R.string.add_polygon;
            case PICTURE:
                return R.string.add_picture;
        }
    }

    /**
     * Each mode's branch uses only one of the object arguments: overlay for POINT, marker for
     * PICTURE, and track for the four line and polygon modes. The others may go unused for that
     * call.
     */
    @SuppressLint("UseSparseArrays")
    public static void showNaming(final MapItFastMobile.DrawMode mode, final MapItemOverlay overlay, final TrackControl track, final ProjectMarker marker, final MapItFastMobile mobile) {
        //If naming is disabled, initialize objects without showing the dialog.
        if (mobile.getPrefs().getBoolean("MapDisplayNaming", true)) {
            // -1 is both the fallback when the preference is unset and the id of the Default list,
            // so with no stored choice the dialog starts on Default.
            final int lastUsedList = mobile.getPrefs().getInt("lastUsedList", -1); //Last used list, selected in the spinner by default.
            View view = ((MapItFastMobile)MapItFastMobile.getAppContext()).getLayoutInflater().inflate(R.layout.naming_tool, null);
            final Map<Integer,DataDictionary> dictionaries = new HashMap<>();
            MapItFastDatabase mapItFastDatabase = MapItFastDatabase.getDatabaseWithFallback(mobile.getApplicationContext());
            // dictionaries is read straight after this call to build the spinner, so this relies
            // on runInTransaction having run the lambda before it returns. The same holds for
            // items below.
            mapItFastDatabase.runInTransaction(() -> {
                try {
                    //Get all dictionaries to pass to the list spinner.
                    boolean dataDictionariesWithIDNoneExist = false;
                    // Lists are keyed by id in a HashMap, so a second row with the same id would
                    // replace the first in the spinner.
                    for (DataDictionary dataDictionary : mapItFastDatabase.getDataDictionaryDao().getAll()) {
                        if (dataDictionary.id == -1) {
                            dataDictionariesWithIDNoneExist = true;
                        }
                        dictionaries.put(dataDictionary.id, dataDictionary);
                    }

                    //Create a data dictionary list with ID none if not existing yet.
                    if (!dataDictionariesWithIDNoneExist) {
                        DataDictionary dataDictionary = new DataDictionary();
                        dataDictionary.title = "Default";
                        dataDictionary.id = -1;
                        // The new Default row is inserted and also put in the map, so the spinner
                        // sees it without a second query.
                        mapItFastDatabase.getDataDictionaryDao().insertAll(dataDictionary);
                        dictionaries.put(dataDictionary.id, dataDictionary);
                    }
                }catch (Exception ex){
                    // A failure here is only logged, which can leave dictionaries empty or without
                    // Default; the size check further down stops the dialog in that case.
                    FileLogger.logException(ex);
                }
            });

            // The inputs are kept on mapEditOverlay because confirmNaming reads them from there,
            // not from the view.
            mobile.mapEditOverlay.pendingNameInput = view.findViewById(R.id.naming_tool_name_input);
            mobile.mapEditOverlay.pendingNoteInput = view.findViewById(R.id.naming_tool_desc_input);
            final Spinner spinner = view.findViewById(R.id.naming_tool_spinner);
            View divider1 = view.findViewById(R.id.dictionary_underline);
            View dataDictionary = view.findViewById(R.id.data_dictionary_fields);
            // Free accounts only lose sight of the dictionary section and its divider; the
            // spinner, list and listeners below are still built and attached.
            if(mobile.accountLevel == MapItFastMobile.AccountLevel.FREE){
                divider1.setVisibility(View.GONE);
                dataDictionary.setVisibility(View.GONE);
            }

            //Put data into array to pass to spinner and select the correct position based on the last used list.
            DataDictionary[] spinnerArray = new DataDictionary[dictionaries.values().size()];
            int selectedIndex = 0;
            int counter = 0;
            // Spinner order follows HashMap iteration, not id or title order. selectedIndex
            // becomes the position where the last used list lands, or stays 0 if that id is not
            // loaded.
            for (Map.Entry<Integer, DataDictionary> dictionary : dictionaries.entrySet()) {
                if (dictionary.getValue().id == lastUsedList) {
                    selectedIndex = counter;
                }
                spinnerArray[counter] = dictionary.getValue();
                counter++;
            }

            // ArrayAdapter shows each DataDictionary by its toString() in both the closed spinner
            // and the dropdown.
            final ArrayAdapter<DataDictionary> spinnerArrayAdapter = new ArrayAdapter<>(mobile, R.layout.custom_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setSelection(selectedIndex);

            // The map is empty only when loading the lists and creating Default both failed. The
            // method then returns without showing a dialog and leaves the placed object as it is.
            if(dictionaries.size() < 1){
                Toast.makeText(mobile, "Unable to show naming. There was an issue trying to generate a default list. Please try again later.",Toast.LENGTH_LONG).show();
                return;
            }

            //Put data into array to pass to list adapter. Filtered by spinner selected list and current drawing type.
            final List<DataDictionaryItem> items = new ArrayList<>();
            // If the stored id is not among the loaded lists, the initial items come from Default
            // (-1) instead.
            DataDictionary selectedList = dictionaries.get(lastUsedList);
            int selectedListId = lastUsedList;
            if (selectedList == null) {
                selectedList = dictionaries.get(-1);
                selectedListId = -1;
            }

            final int finalSelectedListId = selectedListId;
            // Default's id of -1, and any other non-positive list id, gives false here, so items
            // of such lists never get complex naming, whatever their own ids.
            final boolean enabled = (selectedList.id > 0);
            mapItFastDatabase.runInTransaction(() -> {
                for (DataDictionaryItem item : mapItFastDatabase.getDataDictionaryItemDao().getByDataDictionaryId(finalSelectedListId)) {
                    //Complex naming is only enabled for stored lists and items (positive ids).
                    item.complexNamingEnabled = enabled && item.itemId > 0;

                    // The three mode groups don't overlap, so an item is added at most once. POINT
                    // and PICTURE both accept items flagged as either point or picture.
                    if((mode == MapItFastMobile.DrawMode.PICTURE || mode == MapItFastMobile.DrawMode.POINT) && (item.isPicture || item.isPoint)) {
                        items.add(item);
                    }
                    if((mode == MapItFastMobile.DrawMode.POLYGON || mode == MapItFastMobile.DrawMode.DRAWPOLYGON) && item.isPolygon){
                        items.add(item);
                    }
                    if((mode == MapItFastMobile.DrawMode.POLYLINE || mode == MapItFastMobile.DrawMode.DRAWPOLYLINE) && item.isLine){
                        items.add(item);
                    }
                }
            });


            final ListView itemListView = view.findViewById(R.id.naming_tool_listview);

            // This first adapter is what the emptiness check below tests; picking another list
            // replaces it with a new adapter rather than refilling it.
            final ArrayAdapter<DataDictionaryItem> adapter = new NameListAdapter(mobile, R.layout.pointadmin,  items);
            itemListView.setAdapter(adapter);

            //Get the selected list and filter selected type for all of the available pick list items when a spinner item is selected.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Android also calls this once for the initial selection. When that position
                    // holds the stored list id, the comparison below makes the call a no-op.
                    final DataDictionary dictionary = spinnerArrayAdapter.getItem(position);
                    final int dataDictionaryId = mobile.getPrefs().getInt("lastUsedList", -1);
                    final int newDataDictionaryId = dictionary.id;

                    // Picking a different list stores it as lastUsedList at once, so Done saves
                    // the name into this list and the next dialog opens on it.
                    if (newDataDictionaryId != dataDictionaryId) {
                        final SharedPreferences.Editor prefsEdit = mobile.getPrefs().edit();
                        prefsEdit.putInt("lastUsedList", newDataDictionaryId);
                        prefsEdit.apply();

                        final List<DataDictionaryItem> items = new ArrayList<>();
                        // The id comes from a spinner entry, and every entry is a value of
                        // dictionaries, so this lookup finds it.
                        DataDictionary selectedList = dictionaries.get(newDataDictionaryId);

                        final boolean enabled = (selectedList.id > 0);
                        mapItFastDatabase.runInTransaction(() -> {
                            try {
                                // Same query and mode filter as the initial load, repeated for the
                                // newly chosen list.
                                for (DataDictionaryItem item : mapItFastDatabase.getDataDictionaryItemDao().getByDataDictionaryId(dictionary.id)) {
                                    //Complex naming is only enabled for stored lists and items (positive ids).
                                    item.complexNamingEnabled = enabled && item.itemId > 0;

                                    if ((mode == MapItFastMobile.DrawMode.PICTURE || mode == MapItFastMobile.DrawMode.POINT) && (item.isPicture || item.isPoint)) {
                                        items.add(item);
                                    }
                                    if ((mode == MapItFastMobile.DrawMode.POLYGON || mode == MapItFastMobile.DrawMode.DRAWPOLYGON) && item.isPolygon) {
                                        items.add(item);
                                    }
                                    if ((mode == MapItFastMobile.DrawMode.POLYLINE || mode == MapItFastMobile.DrawMode.DRAWPOLYLINE) && item.isLine) {
                                        items.add(item);
                                    }
                                }
                            }catch (Exception ex){
                                FileLogger.logException(ex);
                            }
                        });

                        // Visibility is recomputed because the previous list may have been hidden
                        // as empty, and the new one may or may not have items.
                        ArrayAdapter<DataDictionaryItem> adapter = new NameListAdapter(mobile, R.layout.pointadmin, items);
                        itemListView.setAdapter(adapter);

                        if (adapter.isEmpty()) {
                            itemListView.setVisibility(View.GONE);
                        } else {
                            itemListView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Do nothing
                }
            });

            //If there are no items to select, hide list view from layout.
            if (adapter.isEmpty()) {
                itemListView.setVisibility(View.GONE);
            } else {
                itemListView.setVisibility(View.VISIBLE);
            }

            //Build the dialog using the naming tool layout.
            final MapItDialog dialog = MapItDialog.newInstance(((MapItFastMobile)MapItFastMobile.getAppContext()), getAddLabel(mode), view);
            // With cancel turned off, the intended ways out are Done and Cancel, each of which
            // finishes or discards the placed object.
            dialog.getBuilder().setCancelable(false);

            // confirmNaming reads the inputs stored on mapEditOverlay and dismisses the dialog
            // itself.
            dialog.setPositiveButton(R.string.done, view1 -> confirmNaming(mobile, mapItFastDatabase, dictionaries, mode, overlay, track, marker, dialog, view1));

            dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel undoes the placement by mode: points and pictures are taken off the
                    // layer and deleted.
                    switch (mode) {
                        case POINT:
                            mobile.mapHolder.layerOverlay.removeItem(overlay);
                            overlay.remove(mobile);
                            break;
                        case PICTURE:
                            mobile.mapHolder.layerOverlay.removeItem(marker);
                            marker.deleteProject(mobile);
                            break;
                        case POLYLINE:
                        case POLYGON:
                            // Two tracks can be drawn at once. This comparison picks which slot
                            // the track occupies, and only that slot's layout, buttons,
                            // "ActivePoly" key, drawing reference and stop tap time are reset.
                            if (track == mobile.mapEditOverlay.activeDrawing) {
                                ((RelativeLayout) mobile.findViewById(R.id.addPolyLayout)).setVisibility(View.INVISIBLE);
                                ((ImageButton) mobile.findViewById(R.id.trackBasedPause)).setVisibility(View.VISIBLE);
                                ((ImageButton) mobile.findViewById(R.id.trackBasedResume)).setVisibility(View.INVISIBLE);
                                SharedPreferences.Editor prefsEdit = mobile.getPrefs().edit();
                                prefsEdit.remove("ActivePoly");
                                prefsEdit.apply();
                                mobile.mapEditOverlay.activeDrawing = null;
                                mobile.mapEditOverlay.lastStopTapTime = null;
                            } else {
                                ((RelativeLayout) mobile.findViewById(R.id.addPolyLayout2)).setVisibility(View.INVISIBLE);
                                ((ImageButton) mobile.findViewById(R.id.trackBasedPause2)).setVisibility(View.VISIBLE);
                                ((ImageButton) mobile.findViewById(R.id.trackBasedResume2)).setVisibility(View.INVISIBLE);
                                SharedPreferences.Editor prefsEdit = mobile.getPrefs().edit();
                                prefsEdit.remove("ActivePoly2");
                                prefsEdit.apply();
                                mobile.mapEditOverlay.activeDrawing2 = null;
                                mobile.mapEditOverlay.lastStopTapTime2 = null;
                            }

                            // The track is set to STOP and taken off the map before deleteTrack
                            // runs.
                            track.setState(TrackControl.TrackState.STOP, mobile);
                            // isRecording decides the cast: a recording track is removed from the
                            // layer as a PolygonOverlay, any other as a MapPolyline.
                            if (track.isRecording()) {
                                mobile.mapHolder.layerOverlay.removeItem((PolygonOverlay) track);
                            } else {
                                mobile.mapHolder.layerOverlay.removeItem((MapPolyline) track);
                            }

                            track.deleteTrack(mobile);
                            break;
                        // In these modes showNaming never adds the track to the layer;
                        // confirmNaming does that. So cancel only hides the edit buttons.
                        case DRAWPOLYGON:
                        case DRAWPOLYLINE:
                            mobile.mapEditOverlay.setEditButtonsVisible(false);
                            break;
                        default:
                            FileLogger.writeLog("E", "MifDialogs", "showNaming-cancel: type not found!");
                            break;
                    }

                    // Redraw so removed objects vanish from the map before the dialog closes.
                    mobile.mapHolder.mapView.invalidate();
                    dialog.dismiss();
                }
            });

            dialog.show( ((MapItFastMobile)MapItFastMobile.getAppContext()).getSupportFragmentManager(), "MapItFastAlertDialog");

            //Copies the selected item's name to the name input.
            itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the title is copied. The icon or styles are found later by name
                    // matching in saveNewName, so editing the text after picking can lose the
                    // match.
                    DataDictionaryItem item = (DataDictionaryItem) parent.getItemAtPosition(position);
                    mobile.mapEditOverlay.pendingNameInput.setText(item.title);
                }
            });
        }
        else{
            //Initialize objects
            switch (mode) {
                // Mirrors confirmNaming with an empty name and null icon and styles, but adds
                // nothing to any list and shows no visibility warning.
                case POINT:
                    overlay.update("", "", null, true, mobile);
                    break;
                case PICTURE:
                    marker.rename("", "",true, mobile);
                    break;
                case POLYLINE:
                case POLYGON:
                    track.createTrack("", "", null, null, null, null, mobile);
                    break;
                case DRAWPOLYGON:
                case DRAWPOLYLINE:
                    // The class is compared exactly, so only an instance whose class is
                    // PolygonOverlay itself is added as a polygon; any other track is added as a
                    // MapPolyline.
                    mobile.mapHolder.layerOverlay.currentTrackItem = track;
                    if(track.getClass() == PolygonOverlay.class){
                        mobile.mapHolder.layerOverlay.addItem((PolygonOverlay) track);
                    }
                    else{
                        mobile.mapHolder.layerOverlay.addItem((MapPolyline) track);
                    }
                    track.createTrack("", "", null, null, null, null, mobile);
                    break;
                default:
                    break;
            }
        }
    }//showNaming()


    /**
     * Reads the name and note from the inputs stored on mapEditOverlay, resolves a list item
     * through saveNewName, and then finishes the object by mode before redrawing, warning and
     * dismissing.
     */
    private static void confirmNaming(MapItFastMobile mobile, MapItFastDatabase mapItFastDatabase, Map<Integer, DataDictionary> dictionaries, MapItFastMobile.DrawMode mode, MapItemOverlay overlay, TrackControl track, ProjectMarker marker, MapItDialog dialog, View view) {
        String name;
        if(mobile.mapEditOverlay.pendingNameInput != null){
            // The name is trimmed and the note is not, so "  Oak " is saved and matched as "Oak"
            // while the note keeps its spaces. A missing input counts as an empty string.
            name = mobile.mapEditOverlay.pendingNameInput.getText().toString().trim();
        }
        else{
            name = "";
        }
        final String finalName = name;
        String note;
        if(mobile.mapEditOverlay.pendingNoteInput != null){
            note = mobile.mapEditOverlay.pendingNoteInput.getText().toString();
        }
        else{
            note = "";
        }
        List<DataDictionaryItem> dataResults = new ArrayList<>();
        // saveNewName fills dataResults inside runInTransaction, and the lines below read it at
        // once, so this relies on the call having finished before it returns. dataResults holds at
        // most one item, and only when the name matched an existing list item. A brand-new name is
        // inserted without being added, so it gets null icon and styles.
        mapItFastDatabase.runInTransaction(() -> saveNewName(finalName, mobile, dictionaries, mapItFastDatabase, mode, dataResults));

        DataDictionaryItem dataDictionaryItem = null;
        if(dataResults.size() > 0) {
            dataDictionaryItem = dataResults.get(0);
        }

        switch (mode) {
            case POINT:
                // The layer may hold its own instance with this id. That instance is updated if
                // found, otherwise the passed overlay is updated; only the matched item's iconId
                // is applied.
                MapItemOverlay item = mobile.mapHolder.layerOverlay.findPointById(overlay.getId());
                if (item != null) {
                    item.update(name, note, ((dataDictionaryItem != null) ? dataDictionaryItem.iconId : null), true, mobile);
                } else {
                    overlay.update(name, note, ((dataDictionaryItem != null) ? dataDictionaryItem.iconId : null), true, mobile);
                }
                break;
            case POLYLINE:
            case POLYGON:
                // Every style field is null when no list item matched, so an unmatched or blank
                // name passes no color, fill, style or width.
                track.createTrack(name, note, ((dataDictionaryItem != null) ? dataDictionaryItem.color : null), ((dataDictionaryItem != null) ? dataDictionaryItem.fillColor : null), ((dataDictionaryItem != null) ? dataDictionaryItem.style : null), ((dataDictionaryItem != null) ? dataDictionaryItem.width : null), mobile);
                break;
            case DRAWPOLYLINE:
            case DRAWPOLYGON:
                mobile.mapHolder.layerOverlay.currentTrackItem = track;
                if(track.getClass() == PolygonOverlay.class){
                    mobile.mapHolder.layerOverlay.addItem((PolygonOverlay) track);
                }
                else{
                    mobile.mapHolder.layerOverlay.addItem((MapPolyline) track);
                }
                track.createTrack(name, note, ((dataDictionaryItem != null) ? dataDictionaryItem.color : null), ((dataDictionaryItem != null) ? dataDictionaryItem.fillColor : null), ((dataDictionaryItem != null) ? dataDictionaryItem.style : null), ((dataDictionaryItem != null) ? dataDictionaryItem.width : null), mobile);
                break;
            case PICTURE:
                // The layer is searched by the project's parentId, and a marker found there is
                // renamed in preference to the passed one. Pictures take no icon or style from the
                // matched item.
                ProjectMarker activeMarker = mobile.mapHolder.layerOverlay.findPictureById(marker.getProject().parentId);
                if(activeMarker != null){
                    activeMarker.rename(name, note,true, mobile);
                }else{
                    marker.rename(name, note,true, mobile);
                }
                break;
            default:
                FileLogger.writeLog("E", "MifDialogs", "showNaming-addNewName: type not found! " + mode);
                break;
        }

        mobile.mapHolder.mapView.invalidate();
        // The warning follows creation, so it reports an object that now exists but is filtered
        // out of the current map display.
        showVisibilityWarning(mode, mobile);
        dialog.dismiss();
    }

    /**
     * Only shows a toast; the object stays added either way. The default branch shares POINT's
     * message, so any mode not listed gets the point text.
     */
    protected static void showVisibilityWarning(MapItFastMobile.DrawMode mode, MapItFastMobile mobile) {
        switch (mode) {
            case POINT:
            default:
                if (!mobile.mapHolder.showPoints) {
                    String mssg;
                    mssg = "Point has been added but not displaying due to your current display settings.";
                    Toast.makeText(mobile, mssg, Toast.LENGTH_LONG).show();
                }
                break;
            case PICTURE:
                if (!mobile.mapHolder.showPictures) {
                    String mssg = "Picture has been added but not displaying due to your current display settings.";
                    Toast.makeText(mobile, mssg, Toast.LENGTH_LONG).show();
                }
                break;
            case POLYLINE:
            case DRAWPOLYLINE:
                if (!mobile.mapHolder.showLines) {
                    String mssg = "Line is being added but not displaying due to your current display settings.";
                    Toast.makeText(mobile, mssg, Toast.LENGTH_LONG).show();
                }
                break;
            case POLYGON:
            case DRAWPOLYGON:
                if (!mobile.mapHolder.showPolygons) {
                    String mssg = "Polygon is being added but not displaying due to your current display settings.";
                    Toast.makeText(mobile, mssg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Looks in the last used list for an item whose title matches the name, ignoring case and
     * surrounding spaces, and whose type flags fit the mode. A match gets one more use and is
     * passed back through dataResults; otherwise a new item is inserted. Any exception is logged
     * and leaves dataResults empty.
     */
    private static void saveNewName(final String finalName, MapItFastMobile mobile, Map<Integer, DataDictionary> dictionaries, MapItFastDatabase mapItFastDatabase, MapItFastMobile.DrawMode mode, List<DataDictionaryItem> dataResults) {
        try {
            // A blank name adds nothing to any list, so the object keeps a null icon and null
            // styles.
            if (finalName.trim().length() > 0) {
                final int lastUsedList = mobile.getPrefs().getInt("lastUsedList", -1);

                DataDictionaryItem dataDictionaryItem;
                List<DataDictionaryItem> items;
                // If the stored list id is not among the loaded lists, nothing is compared and the
                // name is always inserted as new under that id.
                if (dictionaries.get(lastUsedList) != null) {
                    items = mapItFastDatabase.getDataDictionaryItemDao().getByDataDictionaryId(Objects.requireNonNull(dictionaries.get(lastUsedList)).id);
                } else {
                    items = new ArrayList<>();
                }

                boolean itemExists = false;
                dataDictionaryItem = null;
                // The loop does not stop at the first hit, so if several items match, the last one
                // in query order is used. Items with no title are skipped.
                for (DataDictionaryItem item : items) {
                    if (item.title == null) {
                        continue;
                    }

                    if((mode == MapItFastMobile.DrawMode.PICTURE || mode == MapItFastMobile.DrawMode.POINT) && (item.isPicture || item.isPoint)) {
                        // finalName arrives already trimmed from confirmNaming, so only the title
                        // is trimmed here. For example, name "oak" matches title " OAK ".
                        final String nameCheck = finalName.toLowerCase(Locale.US);
                        if (nameCheck.equals(item.title.trim().toLowerCase(Locale.US))) {
                            itemExists = true;
                            dataDictionaryItem = item;
                        }
                    }

                    if((mode == MapItFastMobile.DrawMode.POLYGON || mode == MapItFastMobile.DrawMode.DRAWPOLYGON) && item.isPolygon){
                        final String nameCheck = finalName.toLowerCase(Locale.US);
                        if (nameCheck.equals(item.title.trim().toLowerCase(Locale.US))) {
                            itemExists = true;
                            dataDictionaryItem = item;
                        }
                    }

                    if((mode == MapItFastMobile.DrawMode.POLYLINE || mode == MapItFastMobile.DrawMode.DRAWPOLYLINE) && item.isLine){
                        final String nameCheck = finalName.toLowerCase(Locale.US);
                        if (nameCheck.equals(item.title.trim().toLowerCase(Locale.US))) {
                            itemExists = true;
                            dataDictionaryItem = item;
                        }
                    }
                }

                if(!itemExists) {
                    DataDictionaryItem newItem = new DataDictionaryItem();
                    newItem.timesUsed = 1;
                    newItem.dictionaryId = lastUsedList;
                    newItem.description = "";
                    newItem.title = finalName;
                    // DRAW variants fold into line or polygon, so exactly one of the four flags is
                    // true for each of the six listed modes.
                    newItem.isLine = (mode == MapItFastMobile.DrawMode.POLYLINE || mode == MapItFastMobile.DrawMode.DRAWPOLYLINE);
                    newItem.isPicture = (mode == MapItFastMobile.DrawMode.PICTURE);
                    newItem.isPoint = (mode == MapItFastMobile.DrawMode.POINT);
                    newItem.isPolygon = (mode == MapItFastMobile.DrawMode.POLYGON || mode == MapItFastMobile.DrawMode.DRAWPOLYGON);
                    //New local items get negative ids below the current minimum.
                    int newId = (int) mapItFastDatabase.getDataDictionaryItemDao().getMinId();
                    if (newId > 0)
                        newId = 0;
                    newItem.itemId = --newId;
                    mapItFastDatabase.getDataDictionaryItemDao().insert(newItem);
                }else{
                    // Reusing a name counts as one more use of the existing item. An item with no
                    // count yet, as the server's items come, is at its first use.
                    dataDictionaryItem.timesUsed = (dataDictionaryItem.timesUsed == null ? 0 : dataDictionaryItem.timesUsed) + 1;
                    mapItFastDatabase.getDataDictionaryItemDao().update(dataDictionaryItem);
                }

                if(dataDictionaryItem != null){
                    dataResults.add(dataDictionaryItem);
                }
            }
        }catch (Exception ex){
            FileLogger.logException(ex);
        }
    }//saveNewName()

}
