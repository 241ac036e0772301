/*
 * Activity that shows the connected unit's six flow-meter pulse totals, each with a derived
 * volume, plus the accumulated sprayed volume and the numbers of active switches and flow alarms,
 * all read from the shared valnoToDashboard object on the application context. onCreate binds the
 * views, captures the unit's worker and renders everything once. It then starts a Timer that ticks
 * every second on a background thread and posts updateDisplay to a main-thread Handler, which
 * repeats the same rendering. onDestroy cancels that timer. Buttons zero the shared totals, launch
 * a flow-meter update or reprogram task on the app's background executor, and open a pressure
 * calibration dialog, while a switch toggles a GPS minimum-distance flag; both settings are
 * written to SharedPreferences and mirrored in static Settings2 fields.
 */
package com.dorlero.MapItFast.ValnoTo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import java.util.ConcurrentModificationException;
import java.util.Timer;
import java.util.TimerTask;

import app.monitor.MonitorEngine;
import app.monitor.ValnoToEngine;

import app.spray.BluetoothConnection;
import app.spray.DataLoggerResult;

import app.sync.FlowMeterUpdateTask;
import app.sync.ReprogramTask;

public class ManageValnoTo extends AppCompatActivity {


    /**
     * Each of these six labels shows one raw pulse total, followed by a bracketed volume when the
     * worker supplies a divisor for that sensor.
     */
    private TextView flowMeterTotal1;
    private TextView flowMeterTotal2;
    private TextView flowMeterTotal3;
    private TextView flowMeterTotal4;
    private TextView flowMeterTotal5;
    private TextView flowMeterTotal6;
    /**
     * Shows the sum of sprayedVolumes rounded to one decimal, multiplied into liters when metric
     * units are selected.
     */
    private TextView accTotalGallons;
    /**
     * Shows the comma-separated numbers of set switches (1 to 9) and flow alarms (10 to 15),
     * inserted into the sl_active_flow_switches format string.
     */
    private TextView activeSwitchList;


    /**
     * Ticks every 1000 ms on its own background thread. It is created in onCreate and cancelled in
     * onDestroy, which stops new refresh posts once the activity is destroyed.
     */
    private Timer refreshTimer;
    /**
     * Worker of the connected unit, captured once in onCreate; its getValues() supply the
     * per-sensor divisors. It stays null when no unit is connected, and then every volume suffix
     * stays empty.
     */
    private MonitorEngine sprayController;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnables posted from the timer thread run where views may be touched.
     */
    final Handler uiHandler = new Handler();

    /**
     * Repeats the rendering that ends onCreate, so a change to either copy has to be made in both
     * or the first frame and later refreshes will differ.
     */
    final Runnable updateDisplay = new Runnable() {
        @Override
        public void run() {
            String vol1Text = "";
            String vol2Text = "";
            String vol3Text = "";
            String vol4Text = "";
            String vol5Text = "";
            String vol6Text = "";
            // Only the first six values are used; further values just advance sensorIndex, and if
            // there are fewer than six, the remaining labels get no suffix.
            if (sprayController != null && sprayController.getValues() != null) {

                int sensorIndex = 1;
                for (Integer value : sprayController.getValues()) {
                    // A zero divisor is replaced by 1, so the shown volume equals the raw pulse
                    // total instead of the infinite result of dividing a double by zero.
                    if (value == 0) value = 1;
                    if (sensorIndex == 1) {
                        // Volume is the pulse total divided by this sensor's value. For example,
                        // 450 pulses with a value of 300 gives 1.5, shown as " (1.50 gallons)", or
                        // in metric 1.5 × 3.78541 = 5.678, shown as " (5.68 liters)".
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal1 / value);
                        if (Settings2.useMetricUnits) {
                            vol1Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol1Text = String.format(" (%.2f gallons)", vol);
                        }
                    }
                    if (sensorIndex == 2) {
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal2 / value);
                        if (Settings2.useMetricUnits) {
                            vol2Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol2Text = String.format(" (%.2f gallons)", vol);
                        }
                    }
                    if (sensorIndex == 3) {
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal3 / value);
                        if (Settings2.useMetricUnits) {
                            vol3Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol3Text = String.format(" (%.2f gallons)", vol);
                        }
                    }

                    if (sensorIndex == 4) {
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal4 / value);
                        if (Settings2.useMetricUnits) {
                            vol4Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol4Text = String.format(" (%.2f gallons)", vol);
                        }

                    }

                    if (sensorIndex == 5) {
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal5 / value);
                        if (Settings2.useMetricUnits) {
                            vol5Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol5Text = String.format(" (%.2f gallons)", vol);
                        }
                    }

                    if (sensorIndex == 6) {
                        double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal6 / value);
                        if (Settings2.useMetricUnits) {
                            vol6Text = String.format(" (%.2f liters)", vol * 3.78541);
                        } else {
                            vol6Text = String.format(" (%.2f gallons)", vol);
                        }
                    }

                    sensorIndex++;
                }
            }


            // The raw total is always written using Java's default double text, e.g. 450.0, and
            // the suffix is appended only when it was computed above.
            flowMeterTotal1.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal1 + vol1Text);
            flowMeterTotal2.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal2 + vol2Text);
            flowMeterTotal3.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal3 + vol3Text);
            flowMeterTotal4.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal4 + vol4Text);
            flowMeterTotal5.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal5 + vol5Text);
            flowMeterTotal6.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal6 + vol6Text);

            if (Settings2.useMetricUnits) {
                // The converted value is concatenated without formatting, so it appears with all
                // of its double digits, e.g. 12.3 gallons shows as about 46.560543.
                accTotalGallons.setText(getTotalVolume() * 3.78541 + "");
            } else {
                accTotalGallons.setText(getTotalVolume() + "");
            }

            StringBuilder switchState = new StringBuilder();
            // Without a dashboard or without readings, the label shows the localized "none" string
            // instead of numbers.
            if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard != null &&
                    ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getLatestReadings() != null) {
                DataLoggerResult sensorVals = ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getLatestReadings();

                // The checks run in a fixed order, statusR through statusZ giving 1 to 9, so the
                // numbers come out ascending, each followed by a comma.
                if (sensorVals.statusR) {
                    switchState.append("1,");
                }
                if (sensorVals.statusS) {
                    switchState.append("2,");
                }
                if (sensorVals.statusT) {
                    switchState.append("3,");
                }
                if (sensorVals.statusU) {
                    switchState.append("4,");
                }
                if (sensorVals.statusV) {
                    switchState.append("5,");
                }
                if (sensorVals.statusW) {
                    switchState.append("6,");
                }
                if (sensorVals.statusX) {
                    switchState.append("7,");
                }
                if (sensorVals.statusY) {
                    switchState.append("8,");
                }
                if (sensorVals.statusZ) {
                    switchState.append("9,");
                }

                // The six flow alarms continue the numbering after the switches, alarmFlow1 as 10
                // through alarmFlow6 as 15.
                if (sensorVals.alarmFlow1) {
                    switchState.append("10,");
                }
                if (sensorVals.alarmFlow2) {
                    switchState.append("11,");
                }
                if (sensorVals.alarmFlow3) {
                    switchState.append("12,");
                }
                if (sensorVals.alarmFlow4) {
                    switchState.append("13,");
                }
                if (sensorVals.alarmFlow5) {
                    switchState.append("14,");
                }
                if (sensorVals.alarmFlow6) {
                    switchState.append("15,");
                }

                // When no flag is set, "none" is shown; otherwise the trailing comma is cut off,
                // so statusR plus alarmFlow2 gives "1,11".
                if (switchState.length() == 0) {
                    switchState.append(getString(R.string.none));
                } else {
                    switchState.setLength(switchState.length() - 1);
                }
            } else {
                switchState.append(getString(R.string.none));
            }
            activeSwitchList.setText(String.format(
                    getString(R.string.sl_active_flow_switches), switchState.toString()));

        }
    };

    /**
     * Adds up every value in sprayedVolumes and returns 0 when the map is null. If iteration or
     * unboxing throws, the stack trace is printed and the sum reached so far is returned without
     * rounding.
     */
    private double getTotalVolume() {
        double totalGallons = 0;
        try {
            if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.sprayedVolumes != null) {
                for (String channelNames : ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.sprayedVolumes.keySet()) {
                    totalGallons += ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.sprayedVolumes.get(channelNames);
                }
                // Rounds to one decimal place: 12.34 + 0.5 = 12.84, times 10 gives 128.4,
                // Math.round gives 128, and dividing by 10 gives 12.8.
                totalGallons = (double) Math.round(totalGallons * 10) / 10;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return totalGallons;
    }

    /**
     * Called from the timer thread; it only queues updateDisplay on the Handler, because the
     * TextViews must be changed on the thread that owns them.
     */
    private void postUpdate() {
        uiHandler.post(updateDisplay);
    }


    /**
     * The task choice depends on the connected device. Names starting with "MF" or "BP", a
     * ValnoToEngine worker, or address "0" use FlowMeterUpdateTask. Every other device uses
     * ReprogramTask.
     */
    private void onReprogramClick(Button reprogramButton, View v) {
        // With no connected unit, the method returns before touching the button, so it stays
        // enabled.
        BluetoothConnection connection = ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getConnectedUnit();
        if (connection == null) return;
        // The button is disabled before the task starts, which blocks further taps; nothing in
        // this class enables it again.
        reprogramButton.setEnabled(false);
        String deviceName = connection.deviceName;

        boolean is2Channelsensor = deviceName.startsWith("MF");
        boolean is3Channelsensor = deviceName.startsWith("BP");
        // True only when none of the four conditions holds. For example, "BP12" or a ValnoToEngine
        // worker leads to FlowMeterUpdateTask, while "XY1" with any other worker leads to
        // ReprogramTask. The "0" check compares deviceName.
        boolean useNewMapping = !is2Channelsensor && !is3Channelsensor && !(connection.worker instanceof ValnoToEngine) && !connection.deviceName.equals("0");

        if (!useNewMapping) {
            // Both branches pass this activity, the connection and the same key string, and run on
            // the shared MapItFastApp executor rather than on the main thread.
            new FlowMeterUpdateTask(this, connection, "SPRAY_LOGGER_KEY_PLACEHOLDER").executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);
        } else {
            new ReprogramTask(this, connection, "SPRAY_LOGGER_KEY_PLACEHOLDER").executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);
        }
    }

    /**
     * Parses the dialog text as a signed int, e.g. "-3" stores -3 under slPressureSensorCal and
     * copies it into Settings2 so running code sees it without reading preferences. Empty or
     * non-numeric text throws NumberFormatException, which is logged, and both stored values stay
     * unchanged. The dialog is dismissed in either case.
     */
    private static void savePressureCal(EditText input, DialogInterface dialog, int which) {
        String value = input.getText().toString();
        try {
            int pressureCalibration = Integer.parseInt(value);
            SharedPreferences.Editor editor = ((MapItFastMobile) MapItFastMobile.getAppContext()).getPrefs().edit();
            editor.putInt("slPressureSensorCal", pressureCalibration);
            // apply() commits the in-memory preferences at once and writes to disk asynchronously,
            // so the static field updated next agrees with the preferences right away.
            editor.apply();
            Settings2.slPressureSensorCal = pressureCalibration;
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
        }

        dialog.dismiss();
    }

    /**
     * Closes the dialog without reading the input, so the current calibration is kept.
     */
    private static void cancelPressureCal(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds the calibration dialog pre-filled with the current offset. The number class with the
     * signed flag lets the user type a leading minus for negative corrections.
     */
    private void showPressureCalDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pressure Calibration");
        builder.setMessage("Enter how far off it is. (Use the negative symbol if necessary)");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        input.setText(String.valueOf(Settings2.slPressureSensorCal));
        builder.setView(input);
        builder.setPositiveButton("Save", (dialog, which) -> {
            savePressureCal(input, dialog, which);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            cancelPressureCal(dialog, which);
        });

        builder.show();
    }

    /**
     * Runs on every toggle of the switch and stores the new state under GPS_minDistOnSL and in
     * Settings2.gpsMinDistOnSl, so both always hold the same value.
     */
    private static void setMinDistanceEnabled(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = ((MapItFastMobile) MapItFastMobile.getAppContext()).getPrefs().edit();
        editor.putBoolean("GPS_minDistOnSL", isChecked);
        editor.apply();
        Settings2.gpsMinDistOnSl = isChecked;
    }

    /**
     * The order matters here. Views are bound before any setText, sprayController is captured
     * before the first volume render, and the timer starts only after the labels have initial
     * values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_spray_logger);

        flowMeterTotal1 = (TextView) findViewById(R.id.flowMeterTotal1);
        flowMeterTotal2 = (TextView) findViewById(R.id.flowMeterTotal2);
        flowMeterTotal3 = (TextView) findViewById(R.id.flowMeterTotal3);
        flowMeterTotal4 = (TextView) findViewById(R.id.flowMeterTotal4);
        flowMeterTotal5 = (TextView) findViewById(R.id.flowMeterTotal5);
        flowMeterTotal6 = (TextView) findViewById(R.id.flowMeterTotal6);
        accTotalGallons = (TextView) findViewById(R.id.accTotalGallons);
        activeSwitchList = (TextView) findViewById(R.id.sl_manage_switch_list);

        final TextView deviceId = (TextView) findViewById(R.id.sl_manage_unit_id);
        String deviceName = null;
        // With no connected unit, deviceName and sprayController stay null, so the unit id label
        // keeps its layout text and no volumes are derived.
        if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getConnectedUnit() != null) {
            deviceName = ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getConnectedUnit().deviceName;

            sprayController = ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getConnectedUnit().worker;
            // Only ValnoToEngine exposes a version, which is appended to the unit id shown.
            if (sprayController instanceof ValnoToEngine) {
                deviceName += "(Ver: " + ((ValnoToEngine) sprayController).getVersion() + ")";
            }
        }
        // findViewById returns null when the layout has no such id, so the label is written only
        // when both the view and a name exist.
        if (deviceId != null && deviceName != null) {
            deviceId.setText(deviceName);
        }

        // The listener is attached only when the layout contains this button.
        Button reprogramBtn = (Button) findViewById(R.id.sl_manage_reprogram_button);
        if (reprogramBtn != null) {
            reprogramBtn.setOnClickListener(v -> {
                onReprogramClick(reprogramBtn, v);
            });
        }
        // Fills the labels synchronously with the same logic as updateDisplay, so they have values
        // before the first posted refresh runs.
        String vol1Text = "";
        String vol2Text = "";
        String vol3Text = "";
        String vol4Text = "";
        String vol5Text = "";
        String vol6Text = "";
        if (sprayController != null && sprayController.getValues() != null) {

            int sensorIndex = 1;
            for (Integer value : sprayController.getValues()) {
                if (value == 0) value = 1;
                if (sensorIndex == 1) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal1 / value);
                    if (Settings2.useMetricUnits) {
                        vol1Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol1Text = String.format(" (%.2f gallons)", vol);
                    }
                }
                if (sensorIndex == 2) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal2 / value);
                    if (Settings2.useMetricUnits) {
                        vol2Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol2Text = String.format(" (%.2f gallons)", vol);
                    }
                }
                if (sensorIndex == 3) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal3 / value);
                    if (Settings2.useMetricUnits) {
                        vol3Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol3Text = String.format(" (%.2f gallons)", vol);
                    }
                }

                if (sensorIndex == 4) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal4 / value);
                    if (Settings2.useMetricUnits) {
                        vol4Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol4Text = String.format(" (%.2f gallons)", vol);
                    }

                }

                if (sensorIndex == 5) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal5 / value);
                    if (Settings2.useMetricUnits) {
                        vol5Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol5Text = String.format(" (%.2f gallons)", vol);
                    }
                }

                if (sensorIndex == 6) {
                    double vol = (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal6 / value);
                    if (Settings2.useMetricUnits) {
                        vol6Text = String.format(" (%.2f liters)", vol * 3.78541);
                    } else {
                        vol6Text = String.format(" (%.2f gallons)", vol);
                    }
                }

                sensorIndex++;
            }
        }


        flowMeterTotal1.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal1 + vol1Text);
        flowMeterTotal2.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal2 + vol2Text);
        flowMeterTotal3.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal3 + vol3Text);
        flowMeterTotal4.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal4 + vol4Text);
        flowMeterTotal5.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal5 + vol5Text);
        flowMeterTotal6.setText(((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal6 + vol6Text);

        // Only the metric branch renames the title; in imperial mode the layout's own title text
        // stays.
        if (Settings2.useMetricUnits) {
            TextView unitLabel = findViewById(R.id.accTotalGallonsTitle);
            unitLabel.setText("Total Liters");
            accTotalGallons.setText(getTotalVolume() * 3.78541 + "");
        } else {
            accTotalGallons.setText(getTotalVolume() + "");
        }

        // A delay of 0 and a period of 1000 ms start the refreshes at once. TimerTask.run executes
        // on the Timer thread, which is why it only posts.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                postUpdate();
            }
        }, 0, 1000);

        // Zeros all six pulse totals and empties sprayedVolumes; the next refresh, within about a
        // second, shows the zeroed values.
        Button resetVolumeBtn = (Button) findViewById(R.id.sl_manage_reset_totals);
        resetVolumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal1 = 0.0;
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal2 = 0.0;
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal3 = 0.0;
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal4 = 0.0;
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal5 = 0.0;
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.pulseTotal6 = 0.0;

                // Clearing can meet a ConcurrentModificationException; it is caught and printed,
                // and by then the pulse totals have already been zeroed.
                if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.sprayedVolumes != null) {
                    try {
                        ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.sprayedVolumes.clear();
                    } catch (ConcurrentModificationException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Same switch and alarm list as in updateDisplay, built once so the label is filled before
        // the first tick.
        StringBuilder switchState = new StringBuilder();
        if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard != null &&
                ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getLatestReadings() != null) {
            DataLoggerResult recentData = ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.getLatestReadings();

            if (recentData.statusR) {
                switchState.append("1,");
            }
            if (recentData.statusS) {
                switchState.append("2,");
            }
            if (recentData.statusT) {
                switchState.append("3,");
            }
            if (recentData.statusU) {
                switchState.append("4,");
            }
            if (recentData.statusV) {
                switchState.append("5,");
            }
            if (recentData.statusW) {
                switchState.append("6,");
            }
            if (recentData.statusX) {
                switchState.append("7,");
            }
            if (recentData.statusY) {
                switchState.append("8,");
            }
            if (recentData.statusZ) {
                switchState.append("9,");
            }

            if (recentData.alarmFlow1) {
                switchState.append("10,");
            }
            if (recentData.alarmFlow2) {
                switchState.append("11,");
            }
            if (recentData.alarmFlow3) {
                switchState.append("12,");
            }
            if (recentData.alarmFlow4) {
                switchState.append("13,");
            }
            if (recentData.alarmFlow5) {
                switchState.append("14,");
            }
            if (recentData.alarmFlow6) {
                switchState.append("15,");
            }

            if (switchState.length() == 0) {
                switchState.append(getString(R.string.none));
            } else {
                switchState.setLength(switchState.length() - 1);
            }
        } else {
            switchState.append(getString(R.string.none));
        }
        activeSwitchList.setText(String.format(
                getString(R.string.sl_active_flow_switches), switchState.toString()));

        // Opens the calibration dialog on each tap; the value is saved only through the dialog's
        // Save button.
        Button pressureCalBtn = findViewById(R.id.sl_manage_pressure_cal_btn);
        pressureCalBtn.setOnClickListener(v -> {
            showPressureCalDialog(v);
        });

        // setChecked is called before the listener is attached, so setting the initial state does
        // not write the preference back.
        SwitchCompat cb = findViewById(R.id.sl_manage_use_min_distance);
        cb.setChecked(Settings2.gpsMinDistOnSl);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setMinDistanceEnabled(buttonView, isChecked);
        });

    }


    /**
     * Cancelling stops further ticks, and nulling the field makes a repeated call do nothing. A
     * runnable already queued on the Handler can still run once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Returns true without inflating a menu resource, so no items are added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The action_settings item is consumed without any action; every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
