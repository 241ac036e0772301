/*
 * Builds two settings dialogs on the main MapItFastMobile activity and starts a layer-loading
 * task. The basemap dialog pairs a provider spinner with a second spinner. The provider listener
 * rebuilds the second spinner's entries, reading custom basemaps from the layers database. Select
 * applies the choice to mobile.mapHolder and stores it under the MapProvider and MapType
 * preferences. The display dialog loads colors into fields on mobile and checkbox states from
 * preferences; Save writes them back and calls applyPreferences. Cancel in either dialog returns
 * to SettingsMenu, and the display dialog also returns there after Save.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.MapLayersLoader;

import com.dorlero.MapItFast.Activities.CustomBasemapAdminActivity;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemap;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemapDataAccess;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.ColorPickerDialog;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.IntOption;

import java.util.ArrayList;
import java.util.List;

import app.database2.BaseDatabase;
import app.database2.LayersDatabase;
import app.map.MapProvider;

public class MapDialogs {

    /**
     * Shows the basemap picker. The provider spinner lists every MapProvider title and starts on
     * the title that matches the current basemapType. Its selection listener fills optionsList2,
     * and Select reads both spinners to switch the basemap. The manage button is added only when
     * the account level is not FREE.
     */
    public static void showBasemapDialog(MapItFastMobile mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mobile);
        builder
                .setTitle("Select Basemap")
                .setMessage("Please select basemap provider.");


        // optionsList2 options (spinner)
        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Seeds the type spinner with the current provider's type names. The provider listener
        // replaces this adapter with IntOption entries whenever a provider is selected, and the
        // Select handler reads the type selection as an IntOption.
        ArrayAdapter adapter2 = new ArrayAdapter(mobile, android.R.layout.simple_spinner_item, mobile.mapHolder.basemapType.types);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner optionsList2 = new Spinner(mobile);
        optionsList2.setLayoutParams(spinnerLayoutParams);
        optionsList2.setAdapter(adapter2);

        LinearLayout l = new LinearLayout(mobile);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutParams(spinnerLayoutParams);

        // options (spinner), listed by provider title
        MapProvider[] providers = MapProvider.values();
        // titles and providers are both built from MapProvider.values() in the same order, so
        // spinner position j corresponds to providers[j].
        String[] titles = new String[providers.length];
        for (int j = 0; j < providers.length; j++) {
            titles[j] = providers[j].title;
        }
        ArrayAdapter adapter = new ArrayAdapter(mobile, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner optionsList = new Spinner(mobile);
        optionsList.setLayoutParams(spinnerLayoutParams);
        optionsList.setAdapter(adapter);

        // Preselects the entry whose title equals the current basemapType title; when none
        // matches, the spinner keeps position 0. For example, if the current provider is the third
        // value, the loop breaks with i = 2.
        int i = 0;
        for (MapProvider provider : MapProvider.values()) {
            if (mobile.mapHolder.basemapType.title.equals(provider.title)) {
                optionsList.setSelection(i);
                break;
            }
            i++;
        }

        // Rebuilds the type spinner each time a provider is chosen. Android also reports the
        // initial selection set above to this listener, so the type list belongs to the provider
        // shown.
        optionsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row view comes from simple_spinner_item, which is a TextView, and the branch
                // is chosen by comparing its text with the provider titles. Any text other than
                // Bing, Google, Blank or Custom falls through to the OSM type list.
                TextView t = (TextView) view;
                ArrayAdapter adapter2 = new ArrayAdapter(mobile, android.R.layout.simple_list_item_1);
                if (t.getText().toString().equals("Bing")) {
                    int i = 0;
                    for (String s : MapProvider.BING.types) {
                        // For built-in providers, the IntOption value is the type's index in the
                        // provider's types array and the label is the type name; Select uses only
                        // the label for these.
                        adapter2.add(new IntOption(i, s));
                        i++;
                    }
                } else if (t.getText().toString().equals("Google")) {
                    int i = 0;
                    for (String s : MapProvider.GOOGLE.types) {
                        adapter2.add(new IntOption(i, s));
                        i++;
                    }
                } else if (t.getText().toString().equals("Blank")) {
                    int i = 0;
                    for (String s : MapProvider.BLANK.types) {
                        adapter2.add(new IntOption(i, s));
                        i++;
                    }
                } else if (t.getText().toString().equals("Custom")) {
                    // Custom basemaps are read from the layers database, sorted by BasemapName
                    // ascending with a fresh SelectionFilter; dal.Get fills items and sb.
                    SQLiteDatabase db = null;
                    BaseDatabase manager = LayersDatabase.getInstance(mobile);
                    List<FileBasemap> items = new ArrayList<>();
                    try {
                        db = manager.getWritableDatabase();
                        // The read runs inside a transaction that is marked successful only after
                        // Get returns. On an exception the error is logged, items keeps whatever
                        // was already added, and the finally block still ends the transaction.
                        db.beginTransaction();
                        FileBasemapDataAccess dal = new FileBasemapDataAccess(db);
                        StringBuilder sb = new StringBuilder();
                        FileBasemapDataAccess.SelectionSort selectionSort = dal.new SelectionSort();
                        selectionSort.SortList.add(dal.new SortObject(FileBasemapDataAccess.Column.BasemapName, FileBasemapDataAccess.SortDirection.Asc));
                        FileBasemapDataAccess.SelectionFilter selectionFilter = dal.new SelectionFilter();
                        dal.Get(selectionSort, selectionFilter, items, sb);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                    } finally {
                        // endTransaction is skipped when getWritableDatabase threw, since db is
                        // then still null.
                        if (db != null) {
                            db.endTransaction();
                            manager.isPendingWrite();
                        }
                    }
                    // Custom entries carry the database FileBasemapId as value and the name as
                    // label, so Select passes the id, not the name, to setBasemap.
                    for (FileBasemap fileBasemap : items) {
                        adapter2.add(new IntOption(fileBasemap.FileBasemapId, fileBasemap.BasemapName));
                    }

                    // With no rows, the list gets one placeholder whose value is 0, so pressing
                    // Select then applies Custom with the type string "0".
                    if (items.size() == 0) {
                        adapter2.add(new IntOption(0, "-- No Custom Basemaps Found --"));
                    }

                } else {
                    //this is for OSM
                    int i = 0;
                    for (String s : MapProvider.OSM.types) {
                        adapter2.add(new IntOption(i, s));
                        i++;
                    }
                }
                optionsList2.setAdapter(adapter2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        l.addView(optionsList);
        l.addView(optionsList2);

        if (mobile.accountLevel != MapItFastMobile.AccountLevel.FREE) {
            final Button manageButton = new Button(mobile);
            manageButton.setLayoutParams(spinnerLayoutParams);
            manageButton.setText("Manage Custom Basemaps");

            manageButton.setOnClickListener(v -> {
                openBasemapAdmin(mobile);
            });
            l.addView(manageButton);
        }

        builder.setView(l);
        // Select reads the provider title and the IntOption type, then records both in preferences
        // through one editor.
        builder.setPositiveButton("Select", (dialog, which) -> {
            String s = (String) optionsList.getSelectedItem();
            IntOption selectedType = (IntOption) optionsList2.getSelectedItem();
            SharedPreferences.Editor editor = mobile.getPrefs().edit();
            // The switch compares the displayed provider title. Topographic only writes the two
            // preference keys; each other branch also sets mapHolder.basemapType and calls
            // setBasemap before writing them.
            switch (s) {
                case "Topographic":
                    editor.putString("MapProvider", "Topographic");
                    editor.putString("MapType", selectedType.label);
                    break;
                case "Bing":
                    mobile.mapHolder.basemapType = MapProvider.BING;
                    mobile.mapHolder.setBasemap(mobile.mapHolder.basemapType, selectedType.label);
                    editor.putString("MapProvider", "Bing");
                    editor.putString("MapType", selectedType.label);
                    break;
                case "Google":
                    mobile.mapHolder.basemapType = MapProvider.GOOGLE;
                    mobile.mapHolder.setBasemap(mobile.mapHolder.basemapType, selectedType.label);
                    editor.putString("MapProvider", "Google");
                    editor.putString("MapType", selectedType.label);
                    break;
                case "Blank":
                    mobile.mapHolder.basemapType = MapProvider.BLANK;
                    mobile.mapHolder.setBasemap(mobile.mapHolder.basemapType, selectedType.label);
                    editor.putString("MapProvider", "Blank");
                    editor.putString("MapType", selectedType.label);
                    break;
                // Custom identifies the basemap by its id turned into a string: an entry with
                // FileBasemapId 7 gives setBasemap(CUSTOM, "7") and a MapType of "7".
                case "Custom":
                    mobile.mapHolder.basemapType = MapProvider.CUSTOM;
                    mobile.mapHolder.setBasemap(mobile.mapHolder.basemapType, selectedType.value + "");
                    editor.putString("MapProvider", "Custom");
                    editor.putString("MapType", selectedType.value + "");
                    break;
                // Any other title, the OSM entry included, selects MapProvider.OSM and stores the
                // provider name as "USGS".
                default:
                    mobile.mapHolder.basemapType = MapProvider.OSM;
                    mobile.mapHolder.setBasemap(mobile.mapHolder.basemapType, selectedType.label);
                    editor.putString("MapProvider", "USGS");
                    editor.putString("MapType", selectedType.label);
                    break;
            }
            // apply() updates the in-memory preferences at once and saves to disk in the
            // background, after the live basemap has already been switched.
            editor.apply();
            dialog.dismiss();
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel returns to the settings menu; Select only dismisses and does not
                        // reopen it.
                        SettingsMenu.showSettingsMenu(mobile);
                    }
                })
                .show();
    }

    /**
     * Starts CustomBasemapAdminActivity from the main activity. Custom entries in the basemap
     * dialog come from the provider listener, which reads the database when Custom is selected.
     */
    private static void openBasemapAdmin(MapItFastMobile mobile) {
        Intent i = new Intent(mobile, CustomBasemapAdminActivity.class);
        mobile.startActivity(i);
    }

    /**
     * Shows a scrollable table of map display options. Color fields on mobile are loaded from
     * preferences before each row is built. Each Set Color button opens a ColorPickerDialog that
     * writes the chosen color straight into its field. Save copies the fields and checkbox states
     * into preferences, asks mapHolder to apply them and reopens the settings menu.
     */
    public static void showMapDisplaySettings(MapItFastMobile mobile) {


        // general layout
        ScrollView sv = new ScrollView(mobile);
        TableLayout tl = new TableLayout(mobile);
        tl.setPadding(mobile.getResources().getDimensionPixelSize(R.dimen.dialog_margin_start), 0, 0, 0);

        // map tracks color
        TableRow tr = new TableRow(mobile);
        // Save writes back the field, not the preference, so the field is refreshed from
        // MapColorGpsLine each time the dialog opens; this drops any color that was picked earlier
        // and not saved.
        mobile.trackLineColor = mobile.getPrefs().getInt("MapColorGpsLine", -10053121);

        TextView labelTrackLines = new TextView(mobile);
        labelTrackLines.setText("Track Lines Color       ");
        tr.addView(labelTrackLines);


        final Button mybutton = new Button(mobile);
        // The button shows the current color as both its background and its text color.
        mybutton.setTextColor(ColorStateList.valueOf(mobile.trackLineColor));
        mybutton.setBackgroundColor(mobile.trackLineColor);
        mybutton.setText("Set Color");
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the field's current value, so reopening it shows the last
                // color picked in this dialog, even before Save.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mobile, mobile.trackLineColor);
                colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mybutton.setTextColor(ColorStateList.valueOf(color));
                        mybutton.setBackgroundColor(color);
                        // The chosen color lands in mobile.trackLineColor at once. Only Save
                        // persists it; after Cancel the field keeps the picked color until the
                        // dialog next reloads it.
                        mobile.trackLineColor = color;

                    }
                });
                colorPickerDialog.setExtendedMode(true);
                colorPickerDialog.show();

            }
        });
        tr.addView(mybutton);
        tl.addView(tr);

        // map lines color
        TableRow tr2 = new TableRow(mobile);
        // Same pattern as the track row, keyed by MapColorLine with Color.YELLOW as the default.
        mobile.lineColor = mobile.getPrefs().getInt("MapColorLine", Color.YELLOW);


        TextView labelColorLine = new TextView(mobile);
        labelColorLine.setText("Lines Color     ");
        tr2.addView(labelColorLine);


        final Button mybutton2 = new Button(mobile);
        mybutton2.setTextColor(ColorStateList.valueOf(mobile.lineColor));
        mybutton2.setBackgroundColor(mobile.lineColor);
        mybutton2.setText("Set Color");
        mybutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mobile, mobile.lineColor);
                colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mybutton2.setTextColor(ColorStateList.valueOf(color));
                        mybutton2.setBackgroundColor(color);
                        mobile.lineColor = color;

                    }
                });
                colorPickerDialog.setExtendedMode(true);
                colorPickerDialog.show();

            }
        });
        tr2.addView(mybutton2);
        tl.addView(tr2);

        // map polygon color
        TableRow tr3 = new TableRow(mobile);
        // Same pattern again, keyed by MapColorPolygon with Color.CYAN as the default.
        mobile.polygonColor = mobile.getPrefs().getInt("MapColorPolygon", Color.CYAN);


        TextView labelPolygonColor = new TextView(mobile);
        labelPolygonColor.setText("Polygons Color   ");
        tr3.addView(labelPolygonColor);


        final Button mybutton3 = new Button(mobile);
        mybutton3.setTextColor(ColorStateList.valueOf(mobile.polygonColor));
        mybutton3.setBackgroundColor(mobile.polygonColor);
        mybutton3.setText("Set Color");
        mybutton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mobile, mobile.polygonColor);
                colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mybutton3.setTextColor(ColorStateList.valueOf(color));
                        mybutton3.setBackgroundColor(color);
                        mobile.polygonColor = color;

                    }
                });
                colorPickerDialog.setExtendedMode(true);
                colorPickerDialog.show();

            }
        });
        tr3.addView(mybutton3);
        tl.addView(tr3);

        // The spray rows appear only when Settings2.keepScreenOn is set. Save still writes
        // sprayColor and noSprayColor either way, using whatever those fields hold.
        if (Settings2.keepScreenOn) {
            // map spray color
            TableRow tr4 = new TableRow(mobile);
            // Keyed by MapColorPolygonSpray; the picker below updates sprayColor exactly as the
            // rows above update their fields.
            mobile.sprayColor = mobile.getPrefs().getInt("MapColorPolygonSpray", -3342545);

            TextView labelSpray = new TextView(mobile);
            labelSpray.setText("Spray Color   ");
            tr4.addView(labelSpray);

            final Button mybutton4 = new Button(mobile);
            mybutton4.setTextColor(ColorStateList.valueOf(mobile.sprayColor));
            mybutton4.setBackgroundColor(mobile.sprayColor);
            mybutton4.setText("Set Color");
            mybutton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mobile, mobile.sprayColor);
                    colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                        @Override
                        public void onColorChanged(int color) {
                            mybutton4.setTextColor(ColorStateList.valueOf(color));
                            mybutton4.setBackgroundColor(color);
                            mobile.sprayColor = color;

                        }
                    });
                    colorPickerDialog.setExtendedMode(true);
                    colorPickerDialog.show();

                }
            });
            tr4.addView(mybutton4);
            tl.addView(tr4);


            // map no-spray color
            TableRow tr5 = new TableRow(mobile);
            mobile.noSprayColor = mobile.getPrefs().getInt("MapColorPolygonNoSpray", Color.BLUE);

            TextView labelNoSpray = new TextView(mobile);
            labelNoSpray.setText("No Spray Color   ");
            tr5.addView(labelNoSpray);

            final Button mybutton5 = new Button(mobile);
            mybutton5.setTextColor(ColorStateList.valueOf(mobile.noSprayColor));
            mybutton5.setBackgroundColor(mobile.noSprayColor);
            mybutton5.setText("Set Color");
            mybutton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mobile, mobile.noSprayColor);
                    colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                        @Override
                        public void onColorChanged(int color) {
                            mybutton5.setTextColor(ColorStateList.valueOf(color));
                            mybutton5.setBackgroundColor(color);
                            mobile.noSprayColor = color;

                        }
                    });
                    colorPickerDialog.setExtendedMode(true);
                    colorPickerDialog.show();

                }
            });
            tr5.addView(mybutton5);
            tl.addView(tr5);
        }
        // Each checkbox below is preloaded from its own preference key, and Save reads isChecked
        // from each. Defaults are false for auto-hide, metric and rotation, and true for the rest.
        LinearLayout lAutoHide = new LinearLayout(mobile);
        final CheckBox quickAutoFade = new CheckBox(mobile);
        quickAutoFade.setText("Auto-Hide Mapping Buttons");
        quickAutoFade.setChecked(mobile.getPrefs().getBoolean("hideQuickButtons", false));
        lAutoHide.addView(quickAutoFade);
        tl.addView(lAutoHide);

        LinearLayout lPoints = new LinearLayout(mobile);
        final CheckBox pointsVis = new CheckBox(mobile);
        pointsVis.setText("Show Points");
        pointsVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayPointsVis", true));
        lPoints.addView(pointsVis);
        tl.addView(lPoints);

        LinearLayout lLines = new LinearLayout(mobile);
        final CheckBox linesVis = new CheckBox(mobile);
        linesVis.setText("Show Lines");
        linesVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayLinesVis", true));
        lLines.addView(linesVis);
        tl.addView(lLines);

        LinearLayout lPolys = new LinearLayout(mobile);
        final CheckBox polygonsVis = new CheckBox(mobile);
        polygonsVis.setText("Show Polygons");
        polygonsVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayPolygonsVis", true));
        lPolys.addView(polygonsVis);
        tl.addView(lPolys);

        LinearLayout lPictures = new LinearLayout(mobile);
        final CheckBox picturesVis = new CheckBox(mobile);
        picturesVis.setText("Show Pictures");
        picturesVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayPicturesVis", true));
        lPictures.addView(picturesVis);
        tl.addView(lPictures);

        LinearLayout lLabels = new LinearLayout(mobile);
        final CheckBox labelsVis = new CheckBox(mobile);
        labelsVis.setText("Show Labels");
        labelsVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayLabelsVis", true));
        lLabels.addView(labelsVis);
        tl.addView(lLabels);

        LinearLayout lUsers = new LinearLayout(mobile);
        final CheckBox usersVis = new CheckBox(mobile);
        usersVis.setText("Show Users");
        usersVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayUsersVis", true));
        lUsers.addView(usersVis);
        tl.addView(lUsers);

        LinearLayout lAssets = new LinearLayout(mobile);
        final CheckBox assetsVis = new CheckBox(mobile);
        assetsVis.setText("Show Assets");
        // The assets checkbox is always created, but it is preloaded, shown and saved only when
        // Settings2.showCompass is set; otherwise MapDisplayAssetsVis is left untouched.
        if (Settings2.showCompass) {
            assetsVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayAssetsVis", true));
            lAssets.addView(assetsVis);
            tl.addView(lAssets);
        }

        LinearLayout lMetric = new LinearLayout(mobile);
        final CheckBox useMetric = new CheckBox(mobile);
        useMetric.setText("Use Metric");
        useMetric.setChecked(mobile.getPrefs().getBoolean("MapDisplayMetricMeasure", false));
        lMetric.addView(useMetric);
        tl.addView(lMetric);

        LinearLayout lNaming = new LinearLayout(mobile);
        final CheckBox namingVis = new CheckBox(mobile);
        namingVis.setText("Show Naming Dialog");
        namingVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayNaming", true));
        lNaming.addView(namingVis);
        tl.addView(lNaming);

        LinearLayout lRotation = new LinearLayout(mobile);
        final CheckBox rotationVis = new CheckBox(mobile);
        rotationVis.setText("Rotate Map");

        rotationVis.setChecked(mobile.getPrefs().getBoolean("MapDisplayRotation", false));
        lRotation.addView(rotationVis);
        tl.addView(lRotation);


        // The coordinate system is stored as the displayed name itself, so these strings double as
        // preference values; renaming one stops stored values from matching it.
        List<String> stringCoordinateSys = new ArrayList();
        stringCoordinateSys.add("Decimal Degrees");
        stringCoordinateSys.add("Degrees Minutes Seconds");
        stringCoordinateSys.add("Degrees Decimal Minutes");
        stringCoordinateSys.add("UTM");

        ArrayAdapter<String> coordinateAdapter = new ArrayAdapter(mobile, android.R.layout.simple_spinner_item, stringCoordinateSys);

        LinearLayout lCoordinate = new LinearLayout(mobile);
        final TextView txtCoordinate = new TextView(mobile);
        txtCoordinate.setText("Coordinate System: ");
        lCoordinate.addView(txtCoordinate);
        final Spinner spinnerCoordinate = new Spinner(mobile);
        spinnerCoordinate.setAdapter(coordinateAdapter);
        // Selects the entry equal to the stored MapCoordinateSys name, defaulting to "Decimal
        // Degrees".
        spinnerCoordinate.setSelection(coordinateAdapter.getPosition(mobile.getPrefs().getString("MapCoordinateSys", "Decimal Degrees")));
        lCoordinate.addView(spinnerCoordinate);
        tl.addView(lCoordinate);

        sv.addView(tl);

        AlertDialog.Builder builder = new AlertDialog.Builder(mobile);
        builder
                .setTitle("Map Display Settings")
                .setView(sv)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save writes every option through one editor; the Cancel button leaves
                        // preferences unchanged.
                        SharedPreferences.Editor edit = mobile.getPrefs().edit();


                        edit.putBoolean("MapDisplayPointsVis", pointsVis.isChecked());
                        edit.putBoolean("MapDisplayLinesVis", linesVis.isChecked());
                        edit.putBoolean("MapDisplayPolygonsVis", polygonsVis.isChecked());
                        edit.putBoolean("MapDisplayPicturesVis", picturesVis.isChecked());
                        edit.putBoolean("MapDisplayLabelsVis", labelsVis.isChecked());
                        edit.putBoolean("MapDisplayUsersVis", usersVis.isChecked());
                        edit.putBoolean("hideQuickButtons", quickAutoFade.isChecked());
                        edit.putBoolean("MapDisplayMetricMeasure", useMetric.isChecked());

                        if (Settings2.showCompass) {
                            edit.putBoolean("MapDisplayAssetsVis", assetsVis.isChecked());
                        }

                        // The colors come from the mobile fields set by the pickers, not from the
                        // buttons.
                        edit.putInt("MapColorGpsLine", mobile.trackLineColor);
                        edit.putInt("MapColorLine", mobile.lineColor);
                        edit.putInt("MapColorPolygon", mobile.polygonColor);
                        edit.putInt("MapColorPolygonSpray", mobile.sprayColor);
                        edit.putInt("MapColorPolygonNoSpray", mobile.noSprayColor);

                        edit.putBoolean("MapDisplayNaming", namingVis.isChecked());

                        edit.putBoolean("MapDisplayRotation", rotationVis.isChecked());

                        edit.putString("MapCoordinateSys", spinnerCoordinate.getSelectedItem().toString());

                        // apply() updates the in-memory preferences before it returns, so
                        // applyPreferences reads the new values even while the disk write is still
                        // pending.
                        edit.apply();
                        mobile.mapHolder.applyPreferences();

                        // The dialog closes on its own after a button click, and the settings menu
                        // is then shown again.
                        SettingsMenu.showSettingsMenu(mobile);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsMenu.showSettingsMenu(mobile);
                    }
                })
                .show();

    }

    /**
     * Starts a MapLayersLoader for the main activity, creating a new loader on every call.
     * SettingsMenu calls this for its Basemaps and Overlays entry.
     */
    public static void runBackgroundTask(MapItFastMobile mobile) {
        MapLayersLoader basemap = new MapLayersLoader(mobile);
        basemap.execute();
    }
}
