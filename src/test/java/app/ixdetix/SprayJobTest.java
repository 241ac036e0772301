/*
 * Robolectric tests that drive the main activity's spray-logging dashboard end to end. setUp runs
 * before each test: it marks the account as enterprise, gives the test a fresh spray database and
 * pairs one simulated Bluetooth logger unit. Most tests then start the activity through TestApp
 * and click real views, dialogs and popup menus, idling the main looper after each click so that
 * posted work runs. connectUnit links the paired unit and answers the engine's handshake, and
 * sprayReadings feeds it records whose flow the dashboard adds up. Upload tests run a local sync
 * server and check its recorded inserts next to SQL row counts.
 */
package app.ixdetix;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Spray jobs on the dashboard: open it (menu, swipes), set up and start a job, pause and stop, comments, weather and forms, delete and upload. */
@RunWith(RobolectricTestRunner.class)
public class SprayJobTest {
    /**
     * Address of the only bonded device; connectUnit waits for the unit spinner to hold exactly
     * one entry, which is this unit.
     */
    private static final String UNIT_MAC = "00:11:22:33:44:88";

    /**
     * Set by start or startWithServer; tearDown uses it to take the activity through pause, stop
     * and destroy.
     */
    private ActivityController<MapItFastMobile> controller;
    /**
     * Stays null in tests that never start the activity, which is why tearDown checks it before
     * releasing the dashboard.
     */
    private MapItFastMobile activity;
    /**
     * Cached from the activity right after start, so tests can read job state and pulse totals
     * without going back through the activity.
     */
    private ValnoToDashboard dashboard;

    /**
     * The enterprise level, the fresh database and the bonded unit must all be in place before the
     * activity starts, because the dashboard reads them as it is created.
     */
    @Before
    public void setUp() {
        // Spray logging is shown to enterprise accounts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE").commit();
        // the spray database helper is process-wide: each test starts on its own fresh database
        TestApp.freshDatabases();
        // The helper is fetched once after freshDatabases has run, so the process-wide instance
        // exists before the activity or a test asks for it.
        app.database2.ValnoToDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The shadow device gets a name so that it has a readable entry in the dashboard's unit
        // list.
        BluetoothDevice unit = ShadowBluetoothDevice.newInstance(UNIT_MAC);
        shadowOf(unit).setName("ValnoTo E3B123");
        // The adapter is switched on before the bonded set is given, so the dashboard can list
        // paired devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(unit)));
    }

    /**
     * Runs after every test, including failed ones, so static state and the activity do not leak
     * into the next test.
     */
    @After
    public void tearDown() {
        // The weather test sets a static last location; clearing it keeps later tests from seeing
        // a GPS fix.
        com.dorlero.MapItFast.Activities.GpsStatusActivity.setLastLocation(null);
        if (activity != null && activity.valnoToDashboard != null) {
            // The dashboard is released before the activity is destroyed, while its connection and
            // worker are still reachable.
            activity.valnoToDashboard.release();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the activity without a sync server; startWithServer is the variant used when a test
     * uploads.
     */
    private void start() {
        controller = TestApp.start();
        activity = controller.get();
        dashboard = activity.valnoToDashboard;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none; dialogs built from custom layouts keep their list somewhere under the decor view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the adapter item whose reflected int field named value equals the code and clicks that
     * position; the test fails when no item carries the code.
     */
    private static void clickCode(ListView list, int code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ReflectionHelpers.<Integer>getField(list.getAdapter().getItem(i), "value") == code) {
                // A null view is enough here because the list's click listener only needs the
                // position.
                list.performItemClick(null, i, i);
                // Idling runs whatever the click posted, such as the next dialog, before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu entry " + code);
    }

    /** Settings menu (menu button), its ValnoTo row (309), then the ValnoTo menu entry with the given code. */
    private void valnoToMenu(int code) {
        // The menu button opens an alert dialog whose view is the list of settings rows.
        activity.findViewById(R.id.ibMenu).performClick();
        clickCode((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), 309);
        // The ValnoTo submenu is a plain dialog, so its list is searched for under the window's
        // decor view and not taken from an AlertDialog.
        clickCode(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), code);
    }

    /**
     * Hiding and showing are separate menu codes, 402 and 403, and each one is checked against
     * both the layout's visibility and the stored slShowUI preference.
     */
    @Test
    public void dashboardIsHiddenAndShownFromTheValnoToMenu() {
        // The dashboard is visible on a fresh start because slShowUI is read with true as its
        // default.
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_dashboard_layout).getVisibility());

        valnoToMenu(402);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sl_dashboard_layout).getVisibility());
        // Hiding also hides the button that would reopen the right-hand menu, so nothing of the
        // dashboard stays on screen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sl_right_menu_show_button).getVisibility());
        assertFalse(activity.getPrefs().getBoolean("slShowUI", true));

        valnoToMenu(403);   // the menu now offers Show in place of Hide
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_dashboard_layout).getVisibility());
        assertTrue(activity.getPrefs().getBoolean("slShowUI", false));
    }

    /** Connects the paired unit with Connect and answers the engine's version and mode questions. */
    private app.monitor.SprayLoggerUnit connectUnit() {
        // The spinner's adapter is filled asynchronously from the bonded devices, so the test
        // polls until it holds the single paired unit.
        android.widget.Spinner units = activity.findViewById(R.id.sl_bt_list);
        waitFor("the unit list", () -> units.getAdapter() != null && units.getAdapter().getCount() == 1);
        // Connect uses the selected spinner entry, which is the only one.
        activity.findViewById(R.id.sl_logger_connect).performClick();
        // The connection object is set only once the socket is open, so the test waits for it
        // before reading its socket and worker.
        waitFor("the connection", () -> dashboard.getConnectedUnit() != null);
        app.spray.BluetoothConnection connected = dashboard.getConnectedUnit();
        // The helper reads the engine's requests from the socket's output sink and writes records
        // into its input feeder, acting as the unit at the other end.
        app.monitor.SprayLoggerUnit unit = new app.monitor.SprayLoggerUnit(shadowOf(connected.socket).getInputStreamFeeder(),
                shadowOf(connected.socket).getOutputStreamSink(), "REPLACE_WITH_KEY");
        // Answers are registered for the two questions the engine asks after connecting; without
        // them the engine never learns its version.
        unit.reply("?VERSION", "!VER:2");
        unit.reply("?Mode", "!MODE:CLASSIC");
        // Waiting for version 2 means the engine has parsed the reply, so records sent afterwards
        // are handled in that version's format.
        waitFor("the version and mode replies", () -> ((app.monitor.ValnoToEngine) connected.worker).getVersion() == 2);
        return unit;
    }

    /** A job (local id 7, server id 70) with application 1 as the lists from the server store it. */
    private void storeJob() {
        // Server id 70 differs from local id 7, which lets the weather deletion test tell the two
        // ids apart.
        storeJob(70);
    }

    private void storeJob(Integer serverId) {
        // The third argument is always null from this class.
        TestApp.storeSprayJob(activity, serverId, null);
    }

    /**
     * Reads the visible text of a dashboard TextView by id.
     */
    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Connects the unit, starts the stored job through Start and the setup screen, then sprays two passes with a gap. */
    private void sprayJob() {
        // Readings with flow log a spray line, readings without flow a no-spray line; pausing closes the line.
        sprayReadings(startStoredJob());
    }

    /** Connects the unit and starts the stored job through Start and the setup screen. */
    private app.monitor.SprayLoggerUnit startStoredJob() {
        // The unit has to be connected first, because Start with no unit only asks for one and
        // opens no setup screen.
        app.monitor.SprayLoggerUnit unit = connectUnit();
        activity.findViewById(R.id.sl_button_start).performClick();
        // Robolectric records the started activity instead of launching it, so the setup screen is
        // built by hand from the captured intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        // 258 is the request code the dashboard uses for the setup screen.
        assertEquals(258, setup.requestCode);
        ActivityController<com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity> screen = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity.class, setup.intent).setup();
        ListView jobs = screen.get().findViewById(R.id.sl_setup_project_list);
        // Stored jobs are listed as the job name followed by the application number.
        assertEquals("North Field, App#1", jobs.getAdapter().getItem(0));
        jobs.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a job ends the setup screen with RESULT_OK; the following asserts show that the
        // dashboard has taken the job by then.
        assertTrue(screen.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // The setup screen is destroyed here because nothing else drives its lifecycle.
        screen.pause().stop().destroy();

        assertTrue(dashboard.hasJob());
        assertEquals("North Field", text(R.id.sl_dashboard_project));
        assertEquals("1", text(R.id.sl_dashboard_appnum));
        assertEquals("Acme Farms", text(R.id.sl_dashboard_customer));
        // Start is hidden while a job runs, and Stop brings it back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sl_button_start).getVisibility());
        return unit;
    }

    /**
     * Sends seven records one second apart, each 0.0001 degrees of latitude north of the last,
     * with a first flow channel of 75 or 0.
     */
    private void sprayReadings(app.monitor.SprayLoggerUnit unit) {
        String[] flows = {"75", "75", "75", "0", "0", "75", "75"};
        for (int i = 0; i < flows.length; i++) {
            // Expected running total of the first flow channel: records 0 to 2 give 75, 150 and
            // 225; the two zero-flow records 3 and 4 keep 225; records 5 and 6 give 300 and 375.
            final double total = 75.0 * (i < 3 ? i + 1 : i < 5 ? 3 : i - 1);
            try {
                // Pipe-separated record: timestamp, then position, altitude and motion values,
                // then six flow channels, a status field and a final value.
                unit.sendRecord("12:00:0" + i + ".000 12/16/2026|" + (45.5 + i * 0.0001) + ",-122.25,100.0,5.0,0.0|" + flows[i]
                        + ";0;0;0;0;0|000000000000000|42.4|");
            } catch (java.io.IOException e) {
                // A write failure on the simulated socket is turned into a test failure.
                throw new AssertionError(e);
            }
            // Exact double comparison works here because every total is a whole multiple of 75;
            // waiting for each record keeps the engine from merging records before the check.
            waitFor("reading " + i, () -> dashboard.pulseTotal1 == total);
        }
    }

    /** Comments (dashboard button), Add Comment, the text, Save. */
    private void addComment(String comment) {
        // The comments button opens a list dialog for the job whose neutral button is Add Comment.
        activity.findViewById(R.id.sl_button_comments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Add Comment the latest alert dialog is the entry dialog, whose view is a single
        // EditText.
        android.app.AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(add).getView()).setText(comment);
        // The positive button saves the text as a comment of the running job's current
        // application.
        add.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the overlay's private item list by reflection and counts only the two spray line
     * classes, leaving markers and other items out.
     */
    private long sprayLinesOnMap() {
        List<org.osmdroid.views.overlay.OverlayItem> items = ReflectionHelpers.getField(activity.mapHolder.layerOverlay, "items");
        return items.stream().filter(i -> i instanceof com.dorlero.MapItFast.MapObjects.SprayLine2
                || i instanceof com.dorlero.MapItFast.MapObjects.SprayLineLogger).count();
    }

    @Test
    public void jobIsSetUpStartedPausedResumedAndStopped() {
        // Setting the field to null is harmless here, since start assigns the activity again
        // before any use.
        activity = null;
        // With slSetupNeeded false the app does not begin the first-time list download on start,
        // so the job stored below is what the setup screen shows.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putBoolean("slSetupNeeded", false).commit();   // the lists were fetched before
        start();
        storeJob();

        // Without a unit, Start only says to connect one.
        activity.findViewById(R.id.sl_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No setup screen is started, so getNextStartedActivity returns null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(dashboard.hasJob());

        sprayJob();
        // Four sprayed moves of 0.0001 degrees of latitude, 44.5 m, shown in miles.
        waitFor("the sprayed distance", () -> "0.028".equals(text(R.id.sl_dashboard_distanceSprayed)));

        // Pause, then resume.
        activity.findViewById(R.id.sl_button_pause).performClick();
        assertEquals(activity.getString(R.string.sl_resume_project), text(R.id.sl_button_pause));
        // The flows 75,75,75 then 0,0 then 75,75 give two spray runs with one no-spray run between
        // them, and pausing writes the open run so all three are in the tables.
        assertEquals(2, count("SELECT COUNT(*) FROM SprayLine WHERE ValnoToProjectId = 7"));
        assertEquals(1, count("SELECT COUNT(*) FROM NoSprayLine WHERE ValnoToProjectId = 7"));
        // The map shows each stored line, so its count matches the two tables together.
        assertEquals(3, sprayLinesOnMap());   // both spray lines and the no-spray line are drawn
        activity.findViewById(R.id.sl_button_pause).performClick();
        assertEquals(activity.getString(R.string.sl_pause_project), text(R.id.sl_button_pause));

        // A comment is added to the running job.
        addComment("Wind picked up");
        // The comment is filed under the job's local id and its current application number, which
        // is 1.
        assertEquals(1, count("SELECT COUNT(*) FROM ApplicationComment WHERE ValnoToProjectId = 7 AND ApplicationNumber = 1"
                + " AND Comment = 'Wind picked up'"));

        // A form filled for the uploaded application is still unsent.
        android.database.sqlite.SQLiteDatabase db = app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase();
        // A non-null ServerNumber marks the application as uploaded, which is what makes its forms
        // count as sendable.
        db.execSQL("UPDATE ProjectApplication SET ServerNumber = 5");
        app.spray.FormRecord form = new app.spray.FormRecord();
        form.formInfoId = 3;
        form.applicationNumber = 1;
        form.projectId = 7;
        form.formName = "Checklist";
        // The StringBuilder passed to insert receives any error text, and insert returns true on
        // success.
        assertTrue(new app.spray.FormDatabase(db).insert(form, new StringBuilder()));

        // Stop ends the job, clears the dashboard and offers to send the form.
        activity.findViewById(R.id.sl_button_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stop ends the job and clears its name and its lines from the dashboard and the map.
        assertFalse(dashboard.hasJob());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_button_start).getVisibility());
        assertEquals("", text(R.id.sl_dashboard_project));
        assertEquals(0, sprayLinesOnMap());
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's message is the unsent-forms string formatted with a count of 1, for the one
        // form inserted above.
        assertEquals(String.format(activity.getString(R.string.sl_unsent_forms), 1), shadowOf(offer).getMessage().toString());
        // The neutral button turns the offer off for good: it writes slShowFormSend false to the
        // preferences and to the static setting.
        offer.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();   // do not show again
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getPrefs().getBoolean("slShowFormSend", true));
        assertFalse(com.dorlero.MapItFast.Settings2.slShowFormSend);
        // Settings2.slShowFormSend is static and outlives the activity, so it is set back here or
        // later tests in the same process would never see the offer.
        com.dorlero.MapItFast.Settings2.slShowFormSend = true;
    }

    /** Menu 408 opens the job list; tapping the job offers Upload and Delete. */
    private ActivityController<com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails> jobDetails() {
        // Menu entry 408 starts the job list activity; it is built from the recorded intent
        // because Robolectric does not launch it.
        valnoToMenu(408);
        ActivityController<com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails> details = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails.class, shadowOf(activity).getNextStartedActivity()).setup();
        ListView jobs = details.get().findViewById(R.id.sl_jobs_list);
        // Jobs are listed as the job name with the customer in brackets.
        assertEquals("North Field (Acme Farms)", jobs.getAdapter().getItem(0));
        // Tapping a job opens a dialog whose positive button uploads and whose negative button
        // deletes.
        jobs.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * The job dialog is an androidx AlertDialog, which ShadowAlertDialog does not track, so it is
     * found through ShadowDialog and cast.
     */
    private static android.widget.Button button(int which) {
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /**
     * Runs a single-value COUNT query on the spray database through TestApp.
     */
    private int count(String sql) {
        return TestApp.countSprayRows(activity, sql);
    }

    @Test
    public void jobsLocalDataIsDeleted() {
        start();
        // The stored job has local id 7 and server id 70.
        storeJob();
        // weather is kept by local id: this job's (7) and that of a job whose local id is this job's server id
        com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access weather = new com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access(
                app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase());
        // Weather is stored for application 1 under project id 7, this job's local id.
        assertTrue(weather.InsertWeather(1, 7, new app.spray.SprayRecord4()));
        // A second row is stored under 70, this job's server id, so the test can tell which id
        // deletion goes by.
        assertTrue(weather.InsertWeather(1, 70, new app.spray.SprayRecord4()));
        deleteJob();
        assertEquals(0, count("SELECT COUNT(*) FROM WeatherData WHERE ProjId = 7"));
        // The row under 70 survives, so deletion matches weather by the local id only.
        assertEquals(1, count("SELECT COUNT(*) FROM WeatherData WHERE ProjId = 70"));
        // a job that was never uploaded has no server id
        storeJob(null);
        deleteJob();
    }

    /**
     * Deletes the only stored job through the job list and checks that its job and application
     * rows are gone.
     */
    private void deleteJob() {
        ActivityController<com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails> details = jobDetails();
        button(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView jobs = details.get().findViewById(R.id.sl_jobs_list);
        // The list is polled until it is empty, since the deletion can finish after the click
        // returns.
        waitFor("the emptied job list", () -> jobs.getAdapter().getCount() == 0);
        // Only one job is stored before each call, so every job and application row must be gone.
        assertEquals(0, count("SELECT COUNT(*) FROM ValnoToProject"));
        assertEquals(0, count("SELECT COUNT(*) FROM ProjectApplication"));
        details.pause().stop().destroy();
    }

    @Test
    public void jobIsUploadedAndItsServerIdStored() throws Exception {
        // The app is given the password wrong while the server knows the user with pw, so the
        // first upload is refused.
        server.SyncServer srv = startWithServer("wrong");
        try {
            // With no server id the job counts as never uploaded, so the upload has to insert the
            // project.
            storeJob(null);
            sprayJob();
            // Stopping the job writes its lines before the job list is opened.
            activity.findViewById(R.id.sl_button_stop).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // A refused login: the job stays unsent and the error is shown.
            ActivityController<com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails> details = jobDetails();
            // The positive button of the job dialog uploads the job.
            button(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Error sending data".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            // The failure dialog's message names the project transfer step, and the job keeps a
            // null ServerId.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Project transfer failed."));
            assertEquals(0, srv.getValnoInserts("InsertProject").size());
            assertEquals(0, count("SELECT COUNT(*) FROM ValnoToProject WHERE ServerId IS NOT NULL"));
            details.pause().stop().destroy();

            // With the right password stored, the same job is uploaded again from a new job list.
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                    .putString("clPwd", "pw").commit();
            details = jobDetails();
            button(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // ServerId is written back once the project insert succeeds, and the result dialog is
            // polled for after that.
            waitFor("the server id", () -> count("SELECT COUNT(*) FROM ValnoToProject WHERE ServerId IS NOT NULL") == 1);
            waitFor("the result", () -> "Job Sent".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            assertEquals(1, srv.getValnoInserts("InsertProject").size());
            assertTrue(srv.getValnoInserts("InsertProject").get(0).contains("North Field"));
            assertEquals(1, srv.getValnoInserts("InsertApplication").size());
            // Two spray lines and one no-spray line, matching the runs produced by sprayReadings.
            assertEquals(2, srv.getValnoInserts("InsertSprayLine").size());
            assertEquals(1, srv.getValnoInserts("InsertNoSprayLine").size());
            // Every uploaded line gets its ServerId, so none is left pending.
            assertEquals(0, count("SELECT COUNT(*) FROM SprayLine WHERE ServerId IS NULL"));
            assertEquals(0, count("SELECT COUNT(*) FROM NoSprayLine WHERE ServerId IS NULL"));
            details.pause().stop().destroy();
        } finally {
            // The server is stopped even when an assertion fails, so its port and threads do not
            // outlast the test.
            srv.stop();
        }
    }

    /**
     * Works on the database alone; the activity is never started, but setUp has already created
     * the fresh database.
     */
    @Test
    public void unsentLinesOfEachApplicationOfAJobAreCollectedForUpload() {
        // Job 7 logged spray and no-spray lines under applications 1 and 2; none is on the server yet.
        android.database.sqlite.SQLiteDatabase db = app.database2.ValnoToDatabase.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each application gets one spray and one no-spray row with matching id, project 7 and no
        // ServerId, so every row counts as unsent.
        for (int application = 1; application <= 2; application++) {
            db.execSQL("INSERT INTO SprayLine (SprayLineId, ValnoToProjectId, ApplicationNumber) VALUES (" + application + ", 7, " + application + ")");
            db.execSQL("INSERT INTO NoSprayLine (NoSprayLineId, ValnoToProjectId, ApplicationNumber) VALUES (" + application + ", 7, " + application + ")");
        }
        // Both collectors group application numbers under their project id, so the result is
        // looked up at key 7.
        android.util.SparseArray<List<Integer>> spray = new android.util.SparseArray<>();
        assertTrue(new app.spray.SprayLineDatabase(db).collectPendingKeys(spray));
        // Compared as sets because the order in which the applications are returned is not part of
        // the check.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(spray.get(7)));
        android.util.SparseArray<List<Integer>> noSpray = new android.util.SparseArray<>();
        // The no-spray repository has its own method but must give the same grouping as the spray
        // lines.
        assertTrue(new app.spray.NoSprayLineRepository(db).loadProjectApplications(noSpray));
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(noSpray.get(7)));
    }

    /**
     * A line with no entries, no items and a null second argument is turned into JSON and checked
     * as text.
     */
    @Test
    public void sprayLineWithoutLatitudeIsSentWithItsTimesInUtc() throws Exception {
        app.spray.SprayReport line = new app.spray.SprayReport();
        line.recordId = 1;
        line.entries = new java.util.ArrayList<>();
        line.items = new java.util.ArrayList<>();
        // The start is 12:00 at a UTC offset of minus eight hours, which is 20:00 UTC, and the end
        // is five minutes later.
        line.startTime = new org.joda.time.DateTime(2026, 12, 16, 12, 0, org.joda.time.DateTimeZone.forOffsetHours(-8));
        line.endTime = line.startTime.plusMinutes(5);
        String json = app.ixdetix.sync.SyncJsonHelper.buildSprayLineJson(line, null, 70, 5, "ann", "pw").toString();
        // The JSON is passed as the assertion message, so a failure prints what was built.
        assertTrue(json, json.contains("\"e\":0"));
        // Both times are written at offset +00:00, so local times are converted and not just
        // relabelled.
        assertTrue(json, json.contains("\"s\":\"2026-12-16T20:00:00+00:00\""));
        assertTrue(json, json.contains("\"t\":\"2026-12-16T20:05:00+00:00\""));
    }

    @Test
    public void newJobIsMadeOnTheSetupScreenAndStarted() {
        // Turning off setup means the hand-inserted lists below are all the setup screen offers.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putBoolean("slSetupNeeded", false).commit();
        start();
        // The customer, rig and applicator lists as the server's lists store them.
        android.database.sqlite.SQLiteDatabase db = app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase();
        // The customer, rig, tank mix and applicator rows are inserted with the same DAOs that
        // store the server's lists.
        app.spray.ProjectRef customer = new app.spray.ProjectRef();
        customer.projectId = 4;
        customer.projectName = "Acme Farms";
        assertTrue(new app.spray.CustomerDao(db).insert(customer, new StringBuilder()));
        app.spray.ApplicationSummary rig = new app.spray.ApplicationSummary();
        rig.projectId = 12;
        rig.name = "Rig 12";
        assertTrue(new app.spray.SprayRigDatabase(db).insert(rig, new StringBuilder()));
        app.spray.SprayBatch tankMix = new app.spray.SprayBatch();
        tankMix.groupId = 6;
        tankMix.name = "Mix 6";
        assertTrue(new app.spray.TankMixDao(db).insert(tankMix, new StringBuilder()));
        // Two applicators with ranks 1 and 2, so choosing the second row can be told apart from
        // the first.
        for (int id = 1; id <= 2; id++) {
            app.spray.ValnoToRecord applicator = new app.spray.ValnoToRecord();
            applicator.rank = id;
            applicator.firstName = "Applicator " + id;
            applicator.lastName = "L-" + id;
            assertTrue(new app.spray.CertifiedApplicatorStore(db).insert(applicator, new StringBuilder()));
        }

        connectUnit();
        activity.findViewById(R.id.sl_button_start).performClick();
        // The setup screen is built from the captured intent because Robolectric does not start
        // it.
        ActivityController<com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity> screen = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        android.app.Activity setup = screen.get();
        ((android.widget.EditText) setup.findViewById(R.id.sl_setup_job_name)).setText("South Field");
        ((ListView) setup.findViewById(R.id.sl_setup_applicators)).setItemChecked(1, true);
        // Create makes a new job from the typed name and the checked applicators, ends the setup
        // screen and starts the job.
        setup.findViewById(R.id.sl_setup_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        screen.pause().stop().destroy();

        assertTrue(dashboard.hasJob());
        assertEquals("South Field", text(R.id.sl_dashboard_project));
        assertEquals("Acme Farms", text(R.id.sl_dashboard_customer));
        assertEquals("Rig 12", text(R.id.sl_dashboard_sprayRig));
        // The applicators field is trimmed because the dashboard can pad the joined names.
        assertEquals("Applicator 2", text(R.id.sl_dashboard_applicators).trim());
        // A job made on the device has a negative local id, and its first application links to rig
        // 12, tank mix 6 and applicator 2.
        assertEquals(1, count("SELECT COUNT(*) FROM ValnoToProject p JOIN ProjectApplication a ON a.ValnoToProjectId = p.ValnoToProjectId"
                + " JOIN ProjectApplicationApplicators c ON c.ValnoToProjectId = p.ValnoToProjectId AND c.ApplicationNumber = 1"
                + " WHERE p.ValnoToProjectId < 0 AND p.Name = 'South Field' AND a.SprayUnitId = 12 AND a.TankMixId = 6 AND c.CertifiedApplicatorId = 2"));
    }

    /** The stand-in server with an enterprise user whose credentials the app holds, and the program started against it. */
    private server.SyncServer startWithServer(String password) throws java.io.IOException {
        // The server knows one enterprise user whose password is pw; the password argument sets
        // what the app sends, so anything else is refused.
        server.SyncServer srv = new server.SyncServer();
        srv.start(0);
        srv.addUser("ann", "pw", server.SyncServer.Level.ENTERPRISE);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clUsr", "ann").putString("clPwd", password).putBoolean("slSetupNeeded", false).commit();
        controller = TestApp.startWithServer(srv);
        activity = controller.get();
        dashboard = activity.valnoToDashboard;
        // The app's session token exists only once it has started, so it is given to the server
        // after the start.
        srv.addCredentialKey(app.ixdetix.sync.ValnoToSync2.getSessionToken());
        return srv;
    }

    /**
     * A down event at fromY and an up event 100 ms later at toY, both at x 5; the two seconds of
     * idling let posted work finish.
     */
    private static void swipe(View view, float fromY, float toY) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, fromY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 5, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void dashboardIsShownAndHiddenBySwipesOnItsReadings() {
        start();
        View readings = activity.findViewById(R.id.sl_dashboard_dynamics_layout);
        View all = activity.findViewById(R.id.sl_dashboard_all);
        // The full dashboard starts collapsed, leaving only the readings strip.
        assertEquals(View.GONE, all.getVisibility());
        // Moving up by 155 pixels expands it and moving down by 150 collapses it again.
        swipe(readings, 5, -150);   // up
        assertEquals(View.VISIBLE, all.getVisibility());
        swipe(readings, 5, 155);    // down
        assertEquals(View.GONE, all.getVisibility());
    }

    @Test
    public void commentAndWeatherOfTheRunningJobAreStoredAndSent() throws Exception {
        server.SyncServer srv = startWithServer("pw");
        try {
            android.location.Location fix = new android.location.Location("gps");
            fix.setLatitude(45.5);
            fix.setLongitude(-122.25);
            // A static last location lets the weather dialog save a position for the reading.
            com.dorlero.MapItFast.Activities.GpsStatusActivity.setLastLocation(fix);
            // Clearing the static current weather keeps any earlier reading from being used.
            com.dorlero.MapItFast.Activities.GpsStatusActivity.currentWeather = null;
            storeJob(null);
            sprayJob();   // an application is sent with its logged lines
            addComment("Wind picked up");

            // The weather block of the dashboard, conditions entered by hand.
            activity.findViewById(R.id.sl_dashboard_dynamic4_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The weather popup is a DialogFragment added under the tag MapItFastAlertDialog, so
            // its dialog is found through the fragment manager.
            android.app.Dialog weather = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("MapItFastAlertDialog")).getDialog();
            android.widget.ToggleButton auto = weather.findViewById(R.id.auto_weather_toggle);
            // Auto weather is turned off so that the hand-entered values are saved and isMan is
            // set.
            if (auto.isChecked()) auto.performClick();
            ((android.widget.EditText) weather.findViewById(R.id.window_temp_entry)).setText("68");
            ((android.widget.EditText) weather.findViewById(R.id.window_humidity_entry)).setText("40");
            ((android.widget.EditText) weather.findViewById(R.id.window_wind_speed_entry)).setText("10");
            ((android.widget.EditText) weather.findViewById(R.id.window_wind_dir_entry)).setText("270");
            // saved on a device whose date text Date.parse cannot read
            java.util.Locale locale = java.util.Locale.getDefault();
            // The default locale is JVM-wide, so it is put back in finally before other code runs
            // with it.
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            try {
                weather.findViewById(R.id.weather_popup_close_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                java.util.Locale.setDefault(locale);
            }
            // The manual reading is stored under local job 7 and application 1 with the typed
            // humidity of 40.
            assertEquals(1, count("SELECT COUNT(*) FROM WeatherData WHERE ProjId = 7 AND AppNum = 1 AND isMan = 1 AND ManHumidity = 40"));

            // The comments list of the job shows the comment.
            activity.findViewById(R.id.sl_button_comments).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Wind picked up", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
            // The comments list is dismissed so the next latest dialog comes from Stop and the job
            // list.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            activity.findViewById(R.id.sl_button_stop).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails> details = jobDetails();
            button(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Job Sent".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // The comment is sent once and then flagged OnServer, so a later upload does not send
            // it again.
            assertEquals(1, srv.getValnoInserts("InsertComment").size());
            assertTrue(srv.getValnoInserts("InsertComment").get(0).contains("Wind picked up"));
            assertEquals(1, count("SELECT COUNT(*) FROM ApplicationComment WHERE OnServer = 1"));
            // The wind direction typed as 270 appears in the weather interval that was sent.
            assertTrue(srv.getValnoInserts("InsertWeatherInterval").stream().anyMatch(w -> w.contains("\"o\":270")));
            details.pause().stop().destroy();
        } finally {
            srv.stop();
        }
    }

    /** The forms app's end: writes the instance where it was asked to and returns RESULT_OK. */
    private java.io.File fillIn(int expectedRequest, String answer) throws java.io.IOException {
        // Acts as the forms app: takes the launched intent, checks its request code and answers
        // it.
        org.robolectric.shadows.ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedRequest, launched.requestCode);
        // The app passes the file path it expects the filled form at in the MIF_TargetPath extra.
        java.io.File instance = new java.io.File(launched.intent.getStringExtra("MIF_TargetPath"));
        java.nio.file.Files.write(instance.toPath(), ("<data><note>" + answer + "</note></data>").getBytes());
        // The result is given back as if the forms app had finished, which lets the activity store
        // the form.
        shadowOf(activity).receiveResult(launched.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return instance;
    }

    /** The job's forms list (the dashboard's forms button). */
    private ListView formsList() {
        // The button with this id opens the job's forms dialog, and its list is returned.
        activity.findViewById(R.id.sl_refresh_loggers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    /** The row's menu button, then the menu entry. */
    private void formMenu(int row, int entry) {
        ListView forms = formsList();
        // A fresh row view is built for the position so its menu button can be clicked without a
        // laid-out list.
        forms.getAdapter().getView(row, null, forms).findViewById(R.id.sl_form_menu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric shows no popup on screen, so the menu item is passed straight to the popup's
        // click listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the file path of the form at the given position in FormRowId order; the cursor must
     * have a row there.
     */
    private String storedForm(int row) {
        android.database.Cursor c = app.database2.ValnoToDatabase.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT FileLocation FROM ValnoToForm ORDER BY FormRowId LIMIT 1 OFFSET " + row, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    @Test
    public void aRecycledFormRowShowsAndDeletesItsOwnForm() {
        start();
        List<app.spray.FormRecord> forms = new java.util.ArrayList<>();
        // Each form gets its own folder so that deleting one form's folder cannot touch the
        // other's.
        for (String name : new String[] {"first", "second"}) {
            app.spray.FormRecord form = new app.spray.FormRecord();
            form.rowId = forms.size() + 1;
            form.formName = name;
            java.io.File folder = new java.io.File(activity.getFilesDir(), name);
            folder.mkdirs();
            form.fileLocation = new java.io.File(folder, "form.xml").getPath();
            forms.add(form);
        }
        app.valnoto.FormListAdapter adapter = new app.valnoto.FormListAdapter(activity, 0, forms);
        ListView list = new ListView(activity);
        // The view built for row 0 is passed as the convert view for row 1, as a ListView does
        // when it recycles rows.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        // The recycled row must show the second form's name and not keep the first's.
        assertEquals("second", ((android.widget.TextView) recycled.findViewById(R.id.sl_form_name)).getText().toString());

        recycled.findViewById(R.id.sl_form_menu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The delete entry of the recycled row's menu asks for confirmation, and the positive
        // button confirms it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sl_form_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second form is removed from the adapter, and the first form's folder is left on
        // disk.
        assertEquals(1, adapter.getCount());
        assertEquals("first", adapter.getItem(0).formName);
        assertTrue(new java.io.File(activity.getFilesDir(), "first").exists());
    }

    @Test
    public void jobFormIsAddedEditedDeletedAndSent() throws Exception {
        server.SyncServer srv = startWithServer("pw");
        try {
            // The forms app is installed and the form's definition is on the device.
            android.content.pm.ResolveInfo formsApp = new android.content.pm.ResolveInfo();
            formsApp.activityInfo = new android.content.pm.ActivityInfo();
            formsApp.activityInfo.packageName = "org.odk.collect.android";
            formsApp.activityInfo.name = "org.odk.collect.android.activities.MainMenuActivity";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER), formsApp);
            // The form definition file sits under FORMS_PATH and is registered as form 3 in the
            // main database.
            java.io.File definition = new java.io.File(com.dorlero.MapItFast.MapItFastApp.FORMS_PATH, "checklist.xml");
            definition.getParentFile().mkdirs();
            java.nio.file.Files.write(definition.toPath(), "<h:html/>".getBytes());
            app.talnobex.FormInfo checklist = new app.talnobex.FormInfo();
            checklist.formInfoId = 3;
            checklist.formName = "Checklist";
            checklist.typeName = definition.getPath();
            com.dorlero.MapItFast.Models.MapItFastDatabase.getDatabase(activity).getFormXmlDao().insert(checklist);
            storeJob();
            // The job is started without readings, which is enough for forms to be filed under its
            // first application.
            startStoredJob();

            // Add: Add ValnoTo Form, the form picker, the forms app. Two forms are filled in.
            for (String answer : new String[] {"first", "second"}) {
                formsList();
                // The neutral button of the forms dialog is Add, which opens the picker of known
                // forms.
                ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ListView picker = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
                picker.performItemClick(null, 0, 0);
                // Request code 10 is used for a new form; each pass stores one more form row.
                fillIn(10, answer);
            }
            assertEquals(2, count("SELECT COUNT(*) FROM ValnoToForm WHERE ProjectId = 7 AND ApplicationNumber = 1 AND FormInfoId = 3"
                    + " AND FormName = 'Checklist'"));
            // Each form row shows the form name, the job name and the application number.
            assertEquals("Checklist, Job: North Field, App#1", ((app.spray.FormRecord) formsList().getAdapter().getItem(0)).jobDetails);

            // Edit: the forms app edits a copy, which is copied back over the stored form.
            formMenu(0, R.id.sl_form_edit);
            // Request code 11 is used for editing; the forms app edits a copy, and the result is
            // copied over the stored file.
            fillIn(11, "edited");
            assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(storedForm(0)).toPath())).contains("edited"));

            // Delete the second form: Yes removes its row and folder.
            java.io.File second = new java.io.File(storedForm(1));
            formMenu(1, R.id.sl_form_delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count("SELECT COUNT(*) FROM ValnoToForm"));
            // Deleting removes the form's whole folder, not just its file.
            assertFalse(second.getParentFile().exists());

            // Send the first once its application is on the server: the server has it, the device no longer.
            app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase().execSQL("UPDATE ProjectApplication SET ServerNumber = 5");
            formMenu(0, R.id.sl_form_send);
            // A sent form's row is removed from the device, so the test polls until none is left.
            waitFor("the sent form", () -> count("SELECT COUNT(*) FROM ValnoToForm") == 0);
            assertEquals(1, srv.getForms().size());
            assertEquals("Checklist", srv.getForms().get(0).getFormName());
            // The server files the form under map object 5, the ServerNumber set above.
            assertEquals(5, srv.getForms().get(0).getMapObjectId());
        } finally {
            srv.stop();
        }
    }
}
