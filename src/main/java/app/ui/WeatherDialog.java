/*
 * Shows weather for the current spray job, lets the user save it, and fills both the dialog and
 * the host activity's dashboard from GpsStatusActivity's static weather state. insertRecentWeather
 * is a standalone helper that writes a weather row for the current job, either copied from the
 * last stored row when it is recent or with all measured values zero. newInstance stores the
 * activity, and onCreateDialog binds the views, wires the close and auto-toggle handlers and calls
 * refreshDisplay once every field is bound. The close button saves either the typed values or the
 * current automatic values, then redraws and dismisses.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;

import app.database2.ValnoToDatabase;
import app.spray.SprayJob;
import app.spray.SprayRecord4;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WeatherDialog extends DialogFragment {
    /**
     * Host activity, set by newInstance or, when null, from getActivity in onCreateDialog; its
     * valnoToDashboard.job supplies the job ids, and it also holds the dashboard TextViews.
     */
    MapItFastMobile activity;
    /**
     * Looked up in the activity's layout, not the dialog's, so refreshDisplay updates the host
     * screen's dashboard as well as the dialog.
     */
    private TextView dashboardTempText, dashboardHumidityText,dashboardWindText, dashboardWindDirText;
    /**
     * Enabled only while the automatic toggle is off (its click handler sets this), and read back
     * and parsed by the close button.
     */
    private EditText tempEntry,humidityEntry,windSpeedEntry,windDirEntry;
    private TextView tempUnitText, humidityUnitText, windSpeedUnitText, windDirText, lastUpdatedText;
    private ToggleButton autoWeatherToggle, autoInversionToggle;
    private AlertDialog.Builder dialogBuilder;
    private Button closeButton;

    /**
     * Copies the latest stored weather record under the current job when it is at most two hours
     * old; otherwise stores a record whose measured values are all zero. Requires
     * activity.valnoToDashboard.job and its pest to be set; if either is missing, the
     * NullPointerException lands in the inner catch and is logged.
     */
    public static void insertRecentWeather(MapItFastMobile activity)
    {
        // The outer try catches failures in getting the database, Errors included; the inner one
        // catches failures in reading, building and inserting the record.
        try {
            SprayRecord4 currentWeather1, tempWeather;
            // Takes the writable database from the shared ValnoToDatabase instance; this
            // method never closes it.
            SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
            Be_Weather_Data_Access weatherDataAccess = new Be_Weather_Data_Access(db);
            try {
                currentWeather1 = new SprayRecord4();
                // An empty table returns null, which goes to the else branch.
                tempWeather = weatherDataAccess.GetLast();

                // 3600000 * 2 is 7,200,000 ms, two hours, and fits in an int. Example: at 12:00 a
                // last record from 10:30 is copied, while one from 09:59 leads to the zero record
                // below.
                long twoHoursPrior = new Date(System.currentTimeMillis() - (3600000 * 2)).getTime();
                // The cutoff is taken once and tested with >=. The nested check re-reads the clock
                // and tests with a strict >, so a record exactly on the edge can pass here yet
                // insert nothing.
                if(tempWeather != null && tempWeather.getTime().getTime() >= twoHoursPrior)
                {
                    // Both formatters use the default time zone and locale. Formatting now with
                    // one and parsing it with the other yields the current time cut to whole
                    // seconds.
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                    simpleDateFormat1.setTimeZone(TimeZone.getDefault());
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                    //Verify that existing weather data was found by checking the returned
                    //weather record's time value
                    if (tempWeather.getTime() != null) {
                        //Copy the recent weather record, stamped with the current time
                        if(tempWeather.getTime().getTime() > new Date().getTime() - (3600000 * 2)) {
                            try {
                                // A parse failure is swallowed, so the copy is then saved without
                                // a time set by this code.
                                currentWeather1.setTime(simpleDateFormat2.parse(simpleDateFormat1.format(new Date())));
                            } catch (Exception e) {
                            }
                            // The new row is stamped with the current job's ids, whatever job the
                            // copied row belonged to.
                            currentWeather1.setPestId(activity.valnoToDashboard.job.record.applicationNumber);
                            currentWeather1.setSprayCount(activity.valnoToDashboard.job.record.projectId);
                            currentWeather1.setDewPoint(tempWeather.getDewPoint());
                            currentWeather1.setSynced(tempWeather.getSynced());
                            currentWeather1.setCloudCover(tempWeather.getCloudCover());
                            currentWeather1.setWindDirection(tempWeather.getWindDirection());
                            currentWeather1.setGust(tempWeather.getGust());
                            currentWeather1.setTemperatureK(tempWeather.getTemperatureK());
                            currentWeather1.setVisibility(tempWeather.getVisibility());
                            // Pressure and rainfall go through the OrZero getters; the other
                            // fields are copied as returned.
                            currentWeather1.setPressure(tempWeather.getPressureOrZero());
                            currentWeather1.setRainfall(tempWeather.getRainfallOrZero());
                            currentWeather1.setTemperature(tempWeather.getTemperature());
                            currentWeather1.setWindSpeed(tempWeather.getWindSpeed());
                            // Deleted, uploaded and active are reset for the new row, while synced
                            // keeps the source row's value.
                            currentWeather1.setDeleted(false);
                            currentWeather1.setUploaded(false);
                            currentWeather1.setActive(false);
                            weatherDataAccess.InsertWeather(activity.valnoToDashboard.job.record.applicationNumber, activity.valnoToDashboard.job.record.projectId, currentWeather1);
                            // Runs after the insert, so the weather state it loads into
                            // GpsStatusActivity can include the new row.
                            GpsStatusActivity.loadWeatherData();
                        }
                        else
                        {
                            Log.e("created job", "no new weather instance");
                        }
                    }
                }
                else
                {
                    //if there DOESN'T exist any weather data within 2 hours of now....
                    //create a new set of weather values and automatically enter as a workable log
                    currentWeather1.setTime(new Date());
                    // The job stamping matches the copy branch, but the time here is the full
                    // current Date, not cut to seconds.
                    currentWeather1.setPestId(activity.valnoToDashboard.job.record.applicationNumber);
                    currentWeather1.setSprayCount(activity.valnoToDashboard.job.record.projectId);
                    currentWeather1.setDewPoint(0.0);
                    currentWeather1.setSynced(false);
                    currentWeather1.setCloudCover(0);
                    currentWeather1.setWindDirection(0);
                    currentWeather1.setGust(0.0);
                    currentWeather1.setTemperatureK(0.0);
                    currentWeather1.setVisibility(0);
                    currentWeather1.setPressure(0.0);
                    currentWeather1.setRainfall(0);
                    currentWeather1.setTemperature(0.0);
                    currentWeather1.setWindSpeed(0.0);
                    currentWeather1.setDeleted(false);
                    currentWeather1.setUploaded(false);
                    currentWeather1.setActive(false);
                    weatherDataAccess.InsertWeather(activity.valnoToDashboard.job.record.applicationNumber, activity.valnoToDashboard.job.record.projectId, currentWeather1);
                    GpsStatusActivity.loadWeatherData();
                }
            }catch (Exception e)
            {
                // Any failure is logged three ways and not rethrown; whatever failed before
                // InsertWeather leaves no row written.
                FileLogger.logInfo("Error getting weather while opening the create project dialog: " + e.getMessage());
                e.printStackTrace();
                FileLogger.logException(e);
            }
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
        }
        catch (Error error)
        {
            // Errors are logged too and not propagated, so a caller never sees a failure from this
            // method.
            FileLogger.logError(error);
        }
    }

    //A function that can be called from an external class, this way the activity that called newInstance
    //Can be passed. It is necessary for dialog boxes in order to access the application context.
    public static WeatherDialog newInstance(MapItFastMobile activity) {
        // A dialog that the system recreates takes its activity in onCreateDialog.
        WeatherDialog frag = new WeatherDialog();
        frag.activity = activity;
        return frag;
    }

    /**
     * Copies GpsStatusActivity's current weather into the dialog fields and the host dashboard,
     * converting units according to Settings2.mapDisplayMetricMeasure. When currentWeather is null
     * it only logs. Any exception, such as a dashboard view missing from the activity, is logged
     * and the rest of the update is skipped. The view fields must already be bound, as
     * onCreateDialog ensures before its call.
     */
    public void refreshDisplay()
    {
        try
        {
            if(GpsStatusActivity.currentWeather != null) {
                Format formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                Date weatherTime = GpsStatusActivity.getWeatherTime();

                if(weatherTime == null) {
                    lastUpdatedText.setText("Last Updated: Never");
                }else {
                    lastUpdatedText.setText("Last Updated: " + formatter.format(weatherTime));
                }

                if (Settings2.mapDisplayMetricMeasure) {
                    // The temperature getter is treated as Kelvin. Math.round returns a long,
                    // which Double.toString widens, so 293.15 K shows as 20.0 C, or as 68.0 F
                    // (293.15 × 1.8 − 459.67).
                    tempEntry.setText(Double.toString(Math.round(GpsStatusActivity.getWeatherTemperature() - 273.15)));
                    tempUnitText.setText("C");
                } else {
                    tempEntry.setText(Double.toString(Math.round(GpsStatusActivity.getWeatherTemperature() * 1.8 - 459.67)));
                    tempUnitText.setText("F");
                }
                // The inversion toggle mirrors isWeatherValid on each refresh.
                autoInversionToggle.setChecked(GpsStatusActivity.isWeatherValid());

                // The humidity entry shows getWeatherCount as a whole number with a % unit.
                humidityEntry.setText(Integer.toString(GpsStatusActivity.getWeatherCount()));

                humidityUnitText.setText("%");
                Integer weatherIndex = GpsStatusActivity.getWeatherIndex();
                // An index of -10 means no direction and is shown as N/A with an empty unit. Any
                // other value shows the number, with the degree sign and getCompassDirection's
                // text as its unit.
                if (weatherIndex != -10) {
                    windDirEntry.setText(Integer.toString(weatherIndex));
                    windDirText.setText((char) 0x00B0 + GpsStatusActivity.getCompassDirection(GpsStatusActivity.getWeatherIndex()));
                } else {
                    windDirEntry.setText("N/A");
                    windDirText.setText("");
                }

                if (Settings2.mapDisplayMetricMeasure) {
                    // Metric shows the amount as m/s cut to an int. Imperial multiplies by 2.23694
                    // before the cast, so 5 m/s gives 11.18 and shows as 11 mph.
                    windSpeedEntry.setText(Integer.toString((int) GpsStatusActivity.getWeatherAmount()));
                    windSpeedUnitText.setText("m/s");
                } else {
                    windSpeedEntry.setText(Integer.toString((int) (GpsStatusActivity.getWeatherAmount() * 2.23694)));
                    windSpeedUnitText.setText("mph");
                }

                //Auto Dashboard update
                if (Settings2.mapDisplayMetricMeasure) {
                    // The metric dashboard shows whole Celsius when it is above -100, otherwise
                    // Fahrenheit when that is above -100, otherwise N/A. Example: 0 K gives
                    // -273.15 C and -459.67 F, so it shows N/A.
                    if (GpsStatusActivity.getWeatherTemperature() - 273.15 > -100.0) {
                        dashboardTempText.setText(Integer.toString((int) (GpsStatusActivity.getWeatherTemperature() - 273.15)) + " C");
                    } else if (GpsStatusActivity.getWeatherTemperature() * 1.8 - 459.67 > -100.0) {
                        // replace strips the .0 that Double.toString adds to the rounded long, so
                        // 68.0 becomes 68.
                        dashboardTempText.setText(Double.toString(Math.round(GpsStatusActivity.getWeatherTemperature() * 1.8 - 459.67)).replace(".0", "") + " F");
                    } else {
                        dashboardTempText.setText("N/A");
                    }
                } else {
                    dashboardTempText.setText(Double.toString(Math.round(GpsStatusActivity.getWeatherTemperature() * 1.8 - 459.67)).replace(".0", "") + " F");
                }

                dashboardHumidityText.setText(Integer.toString(GpsStatusActivity.getWeatherCount()) + "%");

                if (Settings2.mapDisplayMetricMeasure) {
                    // Dashboard wind floors the speed before the cast; in imperial, 5 m/s ×
                    // 2.236949 = 11.18 shows as 11 mph.
                    dashboardWindText.setText(Integer.toString((int) (Math.floor(GpsStatusActivity.getWeatherAmount()))) + " m/s");
                } else {
                    dashboardWindText.setText(Integer.toString((int) (Math.floor(GpsStatusActivity.getWeatherAmount() * 2.236949))) + " mph");
                }
                dashboardWindDirText.setText(GpsStatusActivity.getCompassDirection(GpsStatusActivity.getWeatherIndex()));
            }
            else
            {
                Log.e("UpdateWeather", "no weather data in weather");
            }
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
            Log.e("UpdateWeather", e.toString());
        }
    }

    //Specifies what the application should do when the dialog box is created
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity given to newInstance is gone after the system recreates the fragment, so
        // fall back to the attached activity; the cast requires the host to be a MapItFastMobile.
        if (activity == null)
            activity = (MapItFastMobile) getActivity();
        dialogBuilder = new AlertDialog.Builder(activity, R.style.map_it_fast_dialog_theme);
        // Inflated with a null root because the AlertDialog takes the view through setView at the
        // end.
        View view = activity.getLayoutInflater().inflate(R.layout.weather_dialog, null);
        tempEntry = (EditText) view.findViewById(R.id.window_temp_entry);
        humidityEntry = (EditText) view.findViewById(R.id.window_humidity_entry);
        windSpeedEntry = (EditText) view.findViewById(R.id.window_wind_speed_entry);
        windDirEntry = (EditText)view.findViewById(R.id.window_wind_dir_entry);
        autoWeatherToggle = (ToggleButton) view.findViewById(R.id.auto_weather_toggle);
        dashboardTempText = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic4);
        dashboardHumidityText = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic4_2);
        dashboardWindText = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic4_3);
        dashboardWindDirText = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic4_4);
        tempUnitText = (TextView)view.findViewById(R.id.window_temp_text);
        humidityUnitText = (TextView)view.findViewById(R.id.window_humidity_text);
        windSpeedUnitText = (TextView)view.findViewById(R.id.window_wind_speed_text);
        windDirText = (TextView)view.findViewById(R.id.window_wind_dir_text);
        TextView quantityText = (TextView) view.findViewById(R.id.weather_updates_quantity);
        lastUpdatedText = (TextView) view.findViewById(R.id.last_weather_update);
        closeButton = (Button) view.findViewById(R.id.weather_popup_close_btn);
        autoInversionToggle = (ToggleButton) view.findViewById(R.id.auto_weather_Inversion);

        // Saves weather from the dialog, then dismisses. It first checks the temperature and wind
        // speed entries: a temperature of N/A counts as 0, and unparsable text or a null entry is
        // logged and returns with the dialog still open. It then builds a record, from the typed
        // values when the auto toggle is off or from GpsStatusActivity.currentWeather when it is
        // on, and inserts it.
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Double temp_K = null;
                                               Double windSpeed = null;
                                               SQLiteDatabase db;
                                               try {
                                                   if (tempEntry != null) {
                                                       String tempString = tempEntry.getText().toString();
                                                       if(tempString.equals("N/A"))
                                                       {
                                                           tempString = "0";
                                                       }
                                                       temp_K = Double.parseDouble(tempString);
                                                   }
                                                   if (windSpeedEntry != null) {
                                                       windSpeed = Double.parseDouble(windSpeedEntry.getText().toString());
                                                   }
                                                   tempEntry.getText().toString();
                                               } catch (NullPointerException | NumberFormatException np) {
                                                   FileLogger.logException(np);
                                                   return;
                                               }
                                               //Get the current job's pest id and spray count
                                               Integer sprayCount = null, pestId = null;
                                               // Any failure in reading the job, such as a null
                                               // job, leaves both ids null, and the record is later
                                               // inserted under 0 and 0.
                                               try{
                                                   SprayJob jobRecord = activity.valnoToDashboard.job;
                                                   sprayCount = jobRecord.record.projectId;
                                                   pestId = jobRecord.record.applicationNumber;
                                               }
                                               catch (Exception e)
                                               {
                                                   //No current spray job, can be stored as loose record.
                                               }

                                               try {
                                                   // Gives both branches below a record to read from;
                                                   // the new empty SprayRecord4 stays in the shared
                                                   // static field.
                                                   if (GpsStatusActivity.currentWeather == null) {
                                                       GpsStatusActivity.currentWeather = new SprayRecord4();
                                                   }
                                               } catch (NullPointerException np) {
                                                   FileLogger.logException(np);
                                                   return;
                                               }

                                               try {
                                                   db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
                                                   Be_Weather_Data_Access weatherDataAccess = new Be_Weather_Data_Access(db);
                                                   // Toggle off: the values the user typed are
                                                   // converted to Kelvin and m/s and saved.
                                                   if (autoWeatherToggle.isChecked() == false) {
                                                       GpsStatusActivity.loadWeatherData();
                                                       SprayRecord4 weather3 = new SprayRecord4();
                                                       double temp_F = 0;
                                                       double windS = 0;

                                                       // Imperial: 68 °F gives (68 + 459.67) × 5/9 = 293.15
                                                       // K despite the variable's name, and 10 mph ×
                                                       // 0.44704 gives 4.4704 m/s. Metric adds 273.15 to
                                                       // Celsius and keeps m/s as typed.
                                                       if (Settings2.mapDisplayMetricMeasure == false) {
                                                           temp_F = (Double.parseDouble(tempEntry.getText().toString()) + 459.67) * (5.0 / 9.0);
                                                           windS = Double.parseDouble(windSpeedEntry.getText().toString()) * .44704;
                                                       } else {
                                                           //Convert to K:
                                                           temp_F = Double.parseDouble(tempEntry.getText().toString()) + 273.15;
                                                           windS = Double.parseDouble(windSpeedEntry.getText().toString());
                                                       }
                                                       weather3.setTime(Calendar.getInstance().getTime());
                                                       // The Kelvin temperature is stored as dew point and
                                                       // the speed as gust; humidity and direction go into
                                                       // cloud cover and wind direction.
                                                       weather3.setDewPoint(temp_F);
                                                       weather3.setGust(windS);
                                                       // If humidity or direction fails to parse, the error
                                                       // is only printed. Fields already set stay, the rest
                                                       // of this block, synced included, is not set, and
                                                       // the record is still saved.
                                                       try {
                                                           weather3.setCloudCover(Integer.parseInt(humidityEntry.getText().toString()));
                                                           weather3.setWindDirection(Integer.parseInt(windDirEntry.getText().toString()));
                                                           weather3.setSynced(true);
                                                       }
                                                       catch (Exception ex)
                                                       {
                                                           ex.printStackTrace();
                                                       }
                                                       // Without a job the record's own job fields are left
                                                       // unset, and the insert below uses 0 and 0.
                                                       if(pestId != null) {
                                                           weather3.setPestId(pestId);
                                                           weather3.setSprayCount(sprayCount);
                                                       }
                                                       // Values with no entry field in the dialog come from
                                                       // the shared current record.
                                                       weather3.setTemperatureK(GpsStatusActivity.currentWeather.getTemperatureK());
                                                       weather3.setVisibility(GpsStatusActivity.currentWeather.getVisibility());
                                                       weather3.setPressure(GpsStatusActivity.currentWeather.getPressureOrZero());
                                                       weather3.setRainfall(GpsStatusActivity.currentWeather.getRainfallOrZero());
                                                       weather3.setTemperature(GpsStatusActivity.getLastLocation().getLatitude());
                                                       weather3.setWindSpeed(GpsStatusActivity.getLastLocation().getLongitude());
                                                       weather3.setDeleted(false);
                                                       weather3.setUploaded(false);
                                                       // The record's active flag follows the inversion
                                                       // toggle.
                                                       weather3.setActive(autoInversionToggle.isChecked());
                                                       if (pestId != null)
                                                           weatherDataAccess.InsertWeather(pestId, sprayCount, weather3);
                                                       else
                                                           weatherDataAccess.InsertWeather(0, 0, weather3);
                                                       // Loads the shared weather state again after the
                                                       // insert, then redraws the dialog and dashboard from
                                                       // it.
                                                       GpsStatusActivity.loadWeatherData();
                                                       refreshDisplay();
                                                   } else {
                                                       // Toggle on: no typed values are used, and the
                                                       // record is rebuilt from currentWeather after
                                                       // loadWeatherData.
                                                       GpsStatusActivity.loadWeatherData();
                                                       Double dewPoint;
                                                       // Dew point falls back to 255.372 when it is null,
                                                       // or when gust and cloud cover are both 0. Those
                                                       // comparisons unbox, so a null gust or cloud cover
                                                       // at this point throws to the outer catch and shows
                                                       // the toast.
                                                       if (GpsStatusActivity.currentWeather.getDewPoint() != null) {
                                                           dewPoint = GpsStatusActivity.currentWeather.getDewPoint();
                                                           if (GpsStatusActivity.currentWeather.getGust() == 0 && GpsStatusActivity.currentWeather.getCloudCover() == 0) {
                                                               dewPoint = 255.372;
                                                           }
                                                       } else {
                                                           dewPoint = 255.372;
                                                       }

                                                       // A null gust, cloud cover or wind direction becomes
                                                       // 0 in the saved record.
                                                       Double gust;
                                                       if (GpsStatusActivity.currentWeather.getGust() != null) {
                                                           gust = GpsStatusActivity.currentWeather.getGust();
                                                       } else {
                                                           gust = Double.valueOf(0);
                                                       }
                                                       Integer cloudCover;
                                                       if (GpsStatusActivity.currentWeather.getCloudCover() != null) {
                                                           cloudCover = GpsStatusActivity.currentWeather.getCloudCover();
                                                       } else {
                                                           cloudCover = 0;
                                                       }
                                                       Integer windDirection;
                                                       if (GpsStatusActivity.currentWeather.getWindDirection() != null) {
                                                           windDirection = GpsStatusActivity.currentWeather.getWindDirection();
                                                       } else {
                                                           windDirection = 0;
                                                       }
                                                       SprayRecord4 weather2 = new SprayRecord4();
                                                       // The stored manual temperature is already in Kelvin.
                                                       double temp_F = dewPoint;
                                                       // Keeps the shared record's own time when it has
                                                       // one, otherwise uses now.
                                                       if(GpsStatusActivity.currentWeather.getTime() != null) {
                                                           weather2.setTime(GpsStatusActivity.currentWeather.getTime());
                                                       }
                                                       else
                                                       {
                                                           weather2.setTime(Calendar.getInstance().getTime());
                                                       }
                                                       if(pestId != null) {
                                                           weather2.setPestId(pestId);
                                                           weather2.setSprayCount(sprayCount);
                                                       }
                                                       // Unlike the manual branch, this record is always
                                                       // saved with synced false.
                                                       weather2.setSynced(false);
                                                       weather2.setDewPoint(temp_F);
                                                       weather2.setCloudCover(cloudCover);
                                                       weather2.setWindDirection(windDirection);
                                                       weather2.setGust(gust);
                                                       weather2.setTemperatureK(GpsStatusActivity.currentWeather.getTemperatureK());
                                                       weather2.setVisibility(GpsStatusActivity.currentWeather.getVisibility());
                                                       weather2.setPressure(GpsStatusActivity.currentWeather.getPressureOrZero());
                                                       weather2.setRainfall(GpsStatusActivity.currentWeather.getRainfallOrZero());
                                                       weather2.setTemperature(GpsStatusActivity.getLastLocation().getLatitude());
                                                       weather2.setWindSpeed(GpsStatusActivity.getLastLocation().getLongitude());
                                                       weather2.setDeleted(false);
                                                       weather2.setUploaded(false);
                                                       weather2.setActive(autoInversionToggle.isChecked());
                                                       if (pestId != null)
                                                           weatherDataAccess.InsertWeather(pestId, sprayCount, weather2);
                                                       else
                                                           weatherDataAccess.InsertWeather(0, 0, weather2);
                                                       // Redraws from the state loaded before the insert;
                                                       // no load follows the insert in this branch.
                                                       WeatherDialog.this.refreshDisplay();
                                                   }
                                                   // Reached only when every step above succeeded; any
                                                   // Exception or Error skips the dismiss, is logged and
                                                   // is shown to the user.
                                                   getDialog().dismiss();
                                               } catch (Exception e) {
                                                   // The dialog stays open after a failure, so the user
                                                   // can correct the entries and try again.
                                                   FileLogger.logException(e);
                                                   Toast.makeText(activity, "The weather could not be saved.", Toast.LENGTH_LONG).show();
                                               } catch (Error e) {
                                                   FileLogger.logError(e);
                                                   Toast.makeText(activity, "The weather could not be saved.", Toast.LENGTH_LONG).show();
                                               }
                                           }
                                       }
        );

        // Checked: the entries are locked, the button only closes, and a load and refresh replace
        // the entry text with the current automatic values. Unchecked: the entries unlock and the
        // button reads Update, matching the manual save branch.
        autoWeatherToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeatherDialog.this.autoWeatherToggle.isChecked()) {
                    tempEntry.setEnabled(false);
                    humidityEntry.setEnabled(false);
                    windSpeedEntry.setEnabled(false);
                    windDirEntry.setEnabled(false);
                    closeButton.setText(R.string.close);
                    GpsStatusActivity.loadWeatherData();
                    refreshDisplay();
                } else {
                    tempEntry.setEnabled(true);
                    humidityEntry.setEnabled(true);
                    windSpeedEntry.setEnabled(true);
                    windDirEntry.setEnabled(true);
                    closeButton.setText(R.string.update);
                }
            }
        });

        // Must follow every findViewById above, because refreshDisplay writes to both the dialog
        // views and the dashboard views.
        refreshDisplay();
        dialogBuilder.setView(view);
        // The dialog is built with the fully populated view, so it opens already showing the
        // current values.
        return dialogBuilder.create();
    }
}
