/*
 * Tests how weather is recorded for spray jobs against a local sync server that serves a chosen
 * weather reading. Each test starts the main activity at enterprise level with a fixed GPS fix,
 * starts a job through the dashboard, and then reads the WeatherData table directly. Values arrive
 * or are typed in Fahrenheit and mph and are checked as stored in kelvin and metres per second,
 * with isMan telling fetched rows (0) from typed ones (1). The helpers must run in order within a
 * test: startJob() before the weather dialog is opened, since enterByHand() saves against the
 * current job.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.database2.ValnoToDatabase;
import app.spray.SprayJob;
import app.spray.SprayRecord2;
import server.SyncServer;

/**
 * Weather records of spray jobs: fetched at a job's start, entered by hand, shown from the last record.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private SyncServer server;
    /**
     * The controller is kept so a test can recreate the activity as a screen rotation would.
     */
    private ActivityController<MapItFastMobile> controller;
    private MapItFastMobile activity;

    @Before
    public void freshProcess() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApp.freshDatabases();
        // Static weather from an earlier test is cleared so the first fetch is not skipped or
        // mixed with stale values.
        GpsStatusActivity.currentWeather = null;
        // Spray jobs come with the enterprise level.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE").commit();
        server = new SyncServer();
        server.start(0);
        controller = TestApp.startWithServer(server);
        activity = controller.get();
        Location fix = new Location("gps");
        fix.setLatitude(41.5);
        fix.setLongitude(-93.25);
        // This fix is the position a fetch uses; its coordinates reappear in the stored Lat and
        // Lon columns.
        GpsStatusActivity.setLastLocation(fix);
    }

    @After
    public void tearDown() {
        GpsStatusActivity.setLastLocation(null);
        // The sync engine is shut down before its server stops; activity is null if setup failed
        // before it was assigned.
        if (activity != null) activity.syncEngine.shutdown();
        server.stop();
    }

    /**
     * Returns each WeatherData row as its columns joined by "|", ordered by id, so the last entry
     * is the newest record; a SQL NULL comes out as "null".
     */
    private List<String> weatherRows(String columns) {
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT " + columns + " FROM WeatherData ORDER BY id", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    /**
     * Builds the smallest application the dashboard accepts, with a named spray unit and no
     * applicators, and idles so the weather fetch started by the job has been stored before
     * returning.
     */
    private void startJob(int applicationNumber, int jobId) {
        SprayRecord2 application = new SprayRecord2();
        application.applicationNumber = applicationNumber;
        application.projectId = jobId;
        application.sprayUnit = new app.spray.ApplicationSummary();
        application.sprayUnit.name = "Rig A";
        application.applicators = new ArrayList<>();
        activity.valnoToDashboard.setJob(new SprayJob(null, application));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dashboard's weather block and returns the dialog it opens. */
    private Dialog openWeatherDialog() {
        // This layout is the dashboard's weather block; clicking it shows the dialog fragment
        // found by tag below.
        activity.findViewById(R.id.sl_dashboard_dynamic4_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog")).getDialog();
    }

    private void enterByHand(String temp, String humidity, String wind, String direction) {
        Dialog dialog = openWeatherDialog();
        ToggleButton auto = dialog.findViewById(R.id.auto_weather_toggle);
        // Turning auto mode off makes the dialog save the typed fields instead of fetched weather.
        if (auto.isChecked()) auto.performClick();
        ((EditText) dialog.findViewById(R.id.window_temp_entry)).setText(temp);
        ((EditText) dialog.findViewById(R.id.window_humidity_entry)).setText(humidity);
        ((EditText) dialog.findViewById(R.id.window_wind_speed_entry)).setText(wind);
        ((EditText) dialog.findViewById(R.id.window_wind_dir_entry)).setText(direction);
        dialog.findViewById(R.id.weather_popup_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A closed dialog means the entry was accepted and saved.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jobStartFetchesTheCurrentWeatherAtTheLastFix() {
        server.setWeather(68.0, 40, 10.0, "270");
        startJob(2, 5);
        List<String> rows = weatherRows("AppNum, ProjId, Lat, Lon, round(Temp, 2), Humidity, round(WindSpeed, 4), WindDirection, isMan");
        // Trace: (68 + 459.67) × 5 / 9 = 293.15 K and 10 mph × 0.44704 = 4.4704 m/s; isMan 0 marks
        // a fetched record.
        assertEquals(rows.toString(), "2|5|41.5|-93.25|293.15|40|4.4704|270|0", rows.get(rows.size() - 1));
        assertEquals(293.15, GpsStatusActivity.getWeatherTemperature(), 0.01);
    }

    @Test
    public void fetchStoresNothingForAnImplausibleTemperatureAndReadsNAWindAsZero() {
        server.setWeather(130.0, 40, 10.0, "NA");
        startJob(2, 5);
        // With no weather stored yet, the job gets an all-zero record.
        assertEquals(List.of("2|5|0|0|0"), weatherRows("AppNum, ProjId, Temp, Humidity, WindSpeed"));
        int before = weatherRows("id").size();
        // 130 °F would store as (130 + 459.67) × 5 / 9 ≈ 327.59 K, so no temperature may start
        // with 327.
        assertTrue(weatherRows("round(Temp, 2)").stream().noneMatch(t -> t.startsWith("327")));

        server.setWeather(50.0, 80, 0.0, "NA");
        startJob(3, 5);
        List<String> rows = weatherRows("AppNum, round(Temp, 2), WindDirection");
        assertTrue(rows.size() > before);
        // The new row holds 50 °F as 283.15 K, and NA wind direction is stored as 0.
        assertEquals("3|283.15|0", rows.get(rows.size() - 1));
    }

    @Test
    public void weatherEnteredByHandIsStoredInKelvinAndMetresPerSecond() {
        // Imperial display makes the dashboard show °F and mph, matched below.
        Settings2.mapDisplayMetricMeasure = false;
        startJob(4, 9);
        enterByHand("68", "40", "10", "270");
        List<String> rows = weatherRows("AppNum, ProjId, round(ManTemp, 2), ManHumidity, round(ManWindSpeed, 4), ManWindDir, isMan");
        assertEquals("4|9|293.15|40|4.4704|270|1", rows.get(rows.size() - 1));
        assertEquals("68 F", ((TextView) activity.findViewById(R.id.sl_dashboard_dynamic4)).getText().toString());
        assertEquals("40%", ((TextView) activity.findViewById(R.id.sl_dashboard_dynamic4_2)).getText().toString());
        assertEquals("10 mph", ((TextView) activity.findViewById(R.id.sl_dashboard_dynamic4_3)).getText().toString());

        // A wind direction shown as N/A keeps the typed temperature and wind speed.
        enterByHand("50", "40", "5", "N/A");
        rows = weatherRows("round(ManTemp, 2), round(ManWindSpeed, 4)");
        // Trace: 50 °F gives 283.15 K and 5 mph × 0.44704 gives 2.2352 m/s.
        assertEquals("283.15|2.2352", rows.get(rows.size() - 1));

        // Without a GPS fix nothing is saved, the dialog stays open and the user is told.
        GpsStatusActivity.setLastLocation(null);
        Dialog dialog = openWeatherDialog();
        ((EditText) dialog.findViewById(R.id.window_temp_entry)).setText("50");
        ((EditText) dialog.findViewById(R.id.window_wind_speed_entry)).setText("5");
        dialog.findViewById(R.id.weather_popup_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The weather could not be saved"));
        // The row count taken after the last save must not grow when the save is refused.
        assertEquals(rows.size(), weatherRows("id").size());
    }

    @Test
    public void closingInAutoModeKeepsTheManualKelvinValueUnconverted() {
        startJob(4, 9);
        enterByHand("68", "40", "10", "270");
        Dialog dialog = openWeatherDialog();
        ToggleButton auto = dialog.findViewById(R.id.auto_weather_toggle);
        // Switching to auto before closing must leave the typed values untouched; 293.15 would
        // change if the stored kelvin were converted again as Fahrenheit.
        if (!auto.isChecked()) auto.performClick();
        dialog.findViewById(R.id.weather_popup_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = weatherRows("round(ManTemp, 2), ManHumidity, ManWindDir");
        assertEquals("293.15|40|270", rows.get(rows.size() - 1));
    }

    @Test
    public void weatherDialogOpenWhileTheScreenTurnsShowsAgainAndCloses() {
        server.setWeather(68.0, 40, 10.0, "270");
        startJob(2, 5);
        openWeatherDialog();
        // Recreating the activity rebuilds the fragment under the same tag, so the dialog is
        // looked up again from the new activity.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog")).getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.weather_popup_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gpsStatusScreenHoldsTheLastRecord() {
        startJob(4, 9);
        enterByHand("20", "55", "3", "90");
        // Clearing the static weather makes the status screen load the last record from the
        // database instead.
        GpsStatusActivity.currentWeather = null;
        activity.findViewById(R.id.infoTable).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(GpsStatusActivity.class, intent).setup();
        // Both sides are rounded to two decimals: (20 + 459.67) × 5 / 9 ≈ 266.48 K.
        assertEquals(Math.round((20 + 459.67) * 5 / 9 * 100) / 100.0, Math.round(GpsStatusActivity.getWeatherTemperature() * 100) / 100.0, 0);
        assertEquals(55, GpsStatusActivity.getWeatherCount());
        assertEquals(90, GpsStatusActivity.getWeatherIndex());
    }
}
