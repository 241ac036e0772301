/*
 * Presents the GPS settings as a chain of dialogs. showGpsSettings lists four options, and picking
 * one opens a spinner dialog for that setting and closes the list. Each setting dialog preselects
 * the stored value. On Save it writes the choice to SharedPreferences and copies it into the
 * matching static field of Settings2. Save and Cancel both reopen the GPS list, and the list's
 * Close button returns to the settings menu. The distance options hold meters whichever unit the
 * labels show, and the time options hold milliseconds.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FloatOption;
import com.dorlero.MapItFast.Tools.IntOption;

/**
 * Holds only static methods; each dialog is built against the passed activity and preferences.
 */
public class GpsSettingsDialogs {

    /**
     * Save handler for showAutoSave. An option value of 1 maps to true and any other value to
     * false, so "Save At End" (0) stores false. The boolean is written to the
     * AutoSavePolysWhenMapping preference and to Settings2, and then the GPS list is reopened.
     */
    private static void saveAutoSaveSetting(ArrayAdapter adapter, Spinner spinner, SharedPreferences prefs, MapItFastMobile mapItFastMobile, DialogInterface dialog, int which) {
        // Reads the spinner position back through the same adapter that filled it, so the position
        // and the option line up.
        IntOption item = (IntOption)adapter.getItem(spinner.getSelectedItemPosition());
        final boolean check = item.value == 1;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("AutoSavePolysWhenMapping", check);
        edit.apply();
        Settings2.autoSavePolysWhenMapping = check;
        dialog.dismiss();
        showGpsSettings(mapItFastMobile, prefs);
    }

    /**
     * Save handler for showGpsEngine. It stores the chosen engine number (0, 1 or 2) as an int
     * preference and in Settings2, then calls the activity's notifyBackgroundService before the
     * GPS list is reopened.
     */
    private static void saveGpsEngineSetting(ArrayAdapter adapter, Spinner spinner, SharedPreferences prefs, MapItFastMobile mapItFastMobile, DialogInterface dialog, int which) {
        IntOption item = (IntOption)adapter.getItem(spinner.getSelectedItemPosition());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("GPS_engine", item.value);
        edit.apply();
        Settings2.gpsEngine = item.value;
        mapItFastMobile.notifyBackgroundService();
        dialog.dismiss();

        showGpsSettings(mapItFastMobile,prefs);
    }

    public static void showGpsSettings(final MapItFastMobile mapItFastMobile, SharedPreferences prefs) {
        // Built with create() rather than show(), so the list can be attached with setView
        // afterwards and the click handler below can dismiss this same instance.
        final AlertDialog dialog = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("GPS Settings")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsMenu.showSettingsMenu(mapItFastMobile);
                    }
                }).create();

        // The option numbers only act as keys for the switch below; ArrayAdapter shows each item's
        // toString() in the list.
        ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(mapItFastMobile, android.R.layout.simple_list_item_1);
        adapter.add(new IntOption(3043, "Position Accuracy"));
        adapter.add(new IntOption(3042, "Minimum Distance"));
        adapter.add(new IntOption(3041, "Minimum Time"));
        adapter.add(new IntOption(3044, "GPS Engine"));

        ListView options = new ListView(mapItFastMobile);
        options.setAdapter(adapter);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case opens the chosen setting dialog and then dismisses this list. Every
                // setting dialog calls showGpsSettings again on Save or Cancel, so the list is
                // rebuilt each time it returns.
                IntOption item = adapter.getItem(position);
                if (item != null) {
                    switch (item.value) {
                        case 3041:
                            showMinimumTime(mapItFastMobile, prefs);
                            dialog.dismiss();
                            break;
                        case 3042:
                            showMinimumDistance(mapItFastMobile, prefs);
                            dialog.dismiss();
                            break;
                        case 3043:
                            showPositionAccuracy(mapItFastMobile, prefs);
                            dialog.dismiss();
                            break;
                        case 3044:
                            showGpsEngine(mapItFastMobile, prefs);
                            dialog.dismiss();
                            break;
                        case 3045:
                            showAutoSave(mapItFastMobile, prefs);
                            dialog.dismiss();
                            break;
                        // An unmatched value does nothing, and the list stays open.
                        default:
                            return;
                    }
                }
            }
        });

        dialog.setView(options);
        dialog.show();
    }

    /**
     * Both lists store a threshold in meters. The feet list converts at 0.3048 m per foot, so "80
     * Feet" is 80 × 0.3048 = 24.384. Save writes GPS_minAccuracy and Settings2.gpsMinAccuracy.
     * Cancel writes nothing. Both buttons reopen the GPS list.
     */
    protected static void showPositionAccuracy(MapItFastMobile mapItFastMobile, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("Position Accuracy")
                .setMessage("Capture GPS position if the accuracy is better than the selected value. WARNING: The position will not update if the accuracy is set too low.");

        final ArrayAdapter<FloatOption<Float>> adapter = new ArrayAdapter<FloatOption<Float>>(mapItFastMobile, android.R.layout.simple_spinner_dropdown_item);
        // The unit flag only chooses which labels and values are offered; the stored value is
        // meters either way.
        if (Settings2.mapDisplayMetricMeasure) {
            adapter.add(new FloatOption<>(1000F, "1000 Meters (Off)"));
            adapter.add(new FloatOption<>(100F, "100 Meters"));
            adapter.add(new FloatOption<>(35F, "35 Meters"));
            adapter.add(new FloatOption<>(25F, "25 Meters (Recommended)"));
            adapter.add(new FloatOption<>(20F, "20 Meters"));
            adapter.add(new FloatOption<>(15F, "15 Meters"));
            adapter.add(new FloatOption<>(10F, "10 Meters"));
            adapter.add(new FloatOption<>(7F, "7 Meters"));
            adapter.add(new FloatOption<>(5F, "5 Meters"));
            adapter.add(new FloatOption<>(3F, "3 Meters"));
        }
        else
        {
            adapter.add(new FloatOption<>(304.8F, "1000 Feet (Off)"));
            adapter.add(new FloatOption<>(91.44F, "300 Feet"));
            adapter.add(new FloatOption<>(33.528F, "110 Feet"));
            adapter.add(new FloatOption<>(24.384F, "80 Feet (Recommended)"));
            adapter.add(new FloatOption<>(18.288F, "60 Feet"));
            adapter.add(new FloatOption<>(12.192F, "40 Feet"));
            adapter.add(new FloatOption<>(9.144F, "30 Feet"));
            adapter.add(new FloatOption<>(6.096F, "20 Feet"));
            adapter.add(new FloatOption<>(4.572F, "15 Feet"));
            adapter.add(new FloatOption<>(3.0478F, "10 Feet"));
        }

        final Spinner spinner = new Spinner(mapItFastMobile);
        spinner.setAdapter(adapter);

        // The fallback 24.384 equals the value of the feet list's "80 Feet (Recommended)" entry.
        float defaultAccuracyMin = prefs.getFloat("GPS_minAccuracy", 24.384F);

        // Preselection needs an exact match through Float.equals, which holds for values saved
        // from these same lists. With no match, such as the fallback 24.384 while the metric list
        // is shown, no selection is set and the spinner shows its first entry.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FloatOption)adapter.getItem(i)).value.equals(defaultAccuracyMin)) {
                spinner.setSelection(i);
                break;
            }
        }

        builder.setView(spinner);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FloatOption<Float> item = adapter.getItem(spinner.getSelectedItemPosition());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("GPS_minAccuracy", item.value);
                edit.apply();
                Settings2.gpsMinAccuracy = item.value;
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });
        builder.show();
    }

    /**
     * Maps the boolean preference onto two options, false to 0 and true to 1, so the spinner can
     * preselect it. Saving goes through saveAutoSaveSetting, which maps the choice back to a
     * boolean.
     */
    protected static void showAutoSave(final MapItFastMobile mapItFastMobile, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("Auto Save")
                .setMessage("This option is to automatically save the line or polygon while doing GPS mapping. This is experimental.");

        final ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(mapItFastMobile, android.R.layout.simple_spinner_dropdown_item);
        adapter.add(new IntOption(0, "Save At End (Recommended)"));
        adapter.add(new IntOption(1, "Save While Mapping"));

        final Spinner spinner = new Spinner(mapItFastMobile);
        spinner.setAdapter(adapter);

        int autoSaveSetting = prefs.getBoolean("AutoSavePolysWhenMapping", false) ? 1 : 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).value.intValue() == autoSaveSetting) {
                spinner.setSelection(i);
                break;
            }
        }

        builder.setView(spinner);
        // Lambda form of the same save-and-reopen step that the other dialogs write inline.
        builder.setPositiveButton("Save", (dialog, which) ->
                saveAutoSaveSetting(adapter, spinner, prefs, mapItFastMobile, dialog, which));

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });
        builder.show();
    }

    /**
     * Follows the same spinner pattern for GPS_minDist, with a fallback of 3, and its values are
     * meters. For example, "128 Feet" is 128 × 0.3048 = 39.0144. A value of 0 is offered as Off.
     */
    protected static void showMinimumDistance(MapItFastMobile mapItFastMobile, SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("Minimum Distance")
                .setMessage("Minimum distance required to travel before your location is updated or " +
                        "logged on your map. A greater distance equates to fewer points, but leads to a less " +
                        "accurate representation of the feature.");

        final ArrayAdapter<FloatOption<Float>> adapter = new ArrayAdapter<FloatOption<Float>>(mapItFastMobile, android.R.layout.simple_spinner_dropdown_item);
        if (Settings2.mapDisplayMetricMeasure) {
            adapter.add(new FloatOption<>(300F, "300 Meters"));
            adapter.add(new FloatOption<>(40F, "40 Meters"));
            adapter.add(new FloatOption<>(20F, "20 Meters"));
            adapter.add(new FloatOption<>(10F, "10 Meters"));
            adapter.add(new FloatOption<>(5F, "5 Meters"));
            adapter.add(new FloatOption<>(3F, "3 Meters (Recommended)"));
            adapter.add(new FloatOption<>(1F, "1 Meter"));
            adapter.add(new FloatOption<>(0F, "Off"));
        }
        else
        {
            adapter.add(new FloatOption<>(304.8F, "1000 Feet"));
            adapter.add(new FloatOption<>(39.0144F, "128 Feet"));
            adapter.add(new FloatOption<>(19.5072F, "64 Feet"));
            adapter.add(new FloatOption<>(9.7536F, "32 Feet"));
            adapter.add(new FloatOption<>(4.8768F, "16 Feet"));
            adapter.add(new FloatOption<>(3F, "10 Feet (Recommended)"));
            adapter.add(new FloatOption<>(1.524F, "5 Feet"));
            adapter.add(new FloatOption<>(0F, "Off"));
        }

        final Spinner spinner = new Spinner(mapItFastMobile);
        spinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the preference again on each pass and compares floats with ==, so only an
            // exact stored value is preselected; with no match the spinner shows its first entry.
            if (adapter.getItem(i) != null && adapter.getItem(i).value.floatValue() == prefs.getFloat("GPS_minDist", 3F)) {
                spinner.setSelection(i);
                break;
            }
        }

        builder.setView(spinner);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FloatOption<Float> item = adapter.getItem(spinner.getSelectedItemPosition());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("GPS_minDist", item.value);
                edit.apply();
                Settings2.gpsMinDist = item.value;
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });
        builder.show();
    }

    /**
     * Offers three engine numbers, 0 to 2, and preselects the stored GPS_engine value (fallback
     * 0); saving goes through saveGpsEngineSetting.
     */
    protected static void showGpsEngine(MapItFastMobile mapItFastMobile, SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("GPS Engine")
                .setMessage("Different Android devices use GPS signals in different ways. " +
                        "If you are having issues mapping objects, pick the GPS engine that works for you.");

        final ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(mapItFastMobile, android.R.layout.simple_spinner_dropdown_item);
            adapter.add(new IntOption(0, "Android Location"));
            adapter.add(new IntOption(1, "NMEA Based"));
            adapter.add(new IntOption(2, "Mixed Source"));

        final Spinner spinner = new Spinner(mapItFastMobile);
        spinner.setAdapter(adapter);

        int gpsEngineSetting = prefs.getInt("GPS_engine", 0);

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).value.intValue() == gpsEngineSetting) {
                spinner.setSelection(i);
                break;
            }
        }

        builder.setView(spinner);

        builder.setPositiveButton("Save", (dialog, which) ->
                saveGpsEngineSetting(adapter, spinner, prefs, mapItFastMobile, dialog, which));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });
        builder.show();
    }

    /**
     * The values are milliseconds, so 45000 is 45 seconds and 0 is Off. GPS_minTime is read and
     * written as a long although the options hold ints, and the fallback is 1000 ms.
     */
    protected static void showMinimumTime(MapItFastMobile mapItFastMobile, SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapItFastMobile)
                .setTitle("Minimum Time")
                .setMessage("Amount of time required before your location is updated or logged to your map. " +
                        "A greater amount of time will decrease data size for a feature, but leads to a less accurate " +
                        "representation of the feature.");

        final ArrayAdapter<IntOption> adapter = new ArrayAdapter<IntOption>(mapItFastMobile, android.R.layout.simple_spinner_dropdown_item);

        adapter.add(new IntOption(120000, "2 Minutes"));
        adapter.add(new IntOption(60000, "1 Minute"));
        adapter.add(new IntOption(45000, "45 Seconds"));
        adapter.add(new IntOption(30000, "30 seconds"));
        adapter.add(new IntOption(25000, "25 seconds"));
        adapter.add(new IntOption(20000, "20 seconds"));
        adapter.add(new IntOption(15000, "15 seconds"));
        adapter.add(new IntOption(10000, "10 seconds"));
        adapter.add(new IntOption(8000, "8 seconds"));
        adapter.add(new IntOption(6000, "6 seconds"));
        adapter.add(new IntOption(5000, "5 seconds"));
        adapter.add(new IntOption(4000, "4 seconds"));
        adapter.add(new IntOption(3000, "3 seconds"));
        adapter.add(new IntOption(2000, "2 seconds"));
        adapter.add(new IntOption(1000, "1 second (Recommended)"));
        adapter.add(new IntOption(0, "Off"));

        final Spinner spinner = new Spinner(mapItFastMobile);
        spinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            // The int option value is widened to long to compare with the stored long; with no
            // match the spinner shows its first entry, "2 Minutes".
            if (adapter.getItem(i).value.intValue() == prefs.getLong("GPS_minTime", 1000)) {
                spinner.setSelection(i);
                break;
            }
        }
        builder.setView(spinner);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntOption item = adapter.getItem(spinner.getSelectedItemPosition());
                SharedPreferences.Editor edit = prefs.edit();
                // item.value is unboxed and widened to long for putLong, so the preference keeps
                // its long type.
                edit.putLong("GPS_minTime", item.value);
                edit.apply();
                Settings2.gpsMinTime = item.value;
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGpsSettings(mapItFastMobile,prefs);
            }
        });
        builder.show();
    }
}
