/*
 * Robolectric tests that drive the main activity's spray-logger dashboard from start to finish.
 * setUp turns on the Bluetooth adapter with one paired spray unit and one unrelated device, and
 * each test starts the activity, sometimes against a local sync server. The helpers then connect
 * through the dashboard's menu and Connect button and wrap the connected socket's feeder and sink
 * in a fake unit or logger node that answers the app's queries and pushes data lines. Because the
 * engine and monitors run off the main thread, every check on their output goes through waitFor.
 * Assertions then read the dashboard text, private fields by reflection, engine states and rows in
 * the spray database.
 */
package app.monitor;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.database2.ValnoToDatabase;
import app.ixdetix.ValnoToDashboard;
import app.spray.BluetoothConnection;

/** Spray-logger units: find and connect, live readings, calibration, offline-logged data. */
@RunWith(RobolectricTestRunner.class)
public class SprayUnitTest {
    /**
     * Address of the paired spray unit made in setUp; tests compare the connected and stored
     * unit's deviceAddress against it.
     */
    private static final String UNIT_MAC = "00:11:22:33:44:88";
    /**
     * Handed to every SprayLoggerUnit built for the E3B and BP units, so the fake's framing
     * matches what the engine expects.
     */
    private static final String KEY = "REPLACE_WITH_KEY"; // the key ValnoToEngine holds

    /**
     * Kept so tearDown can pause, stop and destroy the activity that start() created.
     */
    private ActivityController<MapItFastMobile> controller;
    private MapItFastMobile activity;
    private ValnoToDashboard dashboard;

    /**
     * Runs before each test and before the activity starts, so the ENTERPRISE level is already
     * stored when the activity decides whether to build the dashboard.
     */
    @Before
    public void setUp() {
        // Spray logging is shown to enterprise accounts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE").commit();
        // Its name carries the "ValnoTo " prefix; the connected record keeps the full name in
        // lastMessage and only "E3B123" in deviceName.
        BluetoothDevice unit = ShadowBluetoothDevice.newInstance(UNIT_MAC);
        shadowOf(unit).setName("ValnoTo E3B123");
        // A second bonded device without the prefix, so connect() can assert that the unit list
        // holds exactly one entry.
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(other).setName("Garmin GLO");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Tests that need other units call setBondedDevices again, which replaces this pair.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(unit, other)));
    }

    /**
     * Releases the dashboard before destroying the activity. Both null checks are needed: a test
     * may never call start(), and a non-enterprise login leaves valnoToDashboard null.
     */
    @After
    public void tearDown() {
        if (activity != null && activity.valnoToDashboard != null) {
            activity.valnoToDashboard.release();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        start(null);
    }

    /**
     * Starts the activity through TestApp and caches the activity and its dashboard. With a server
     * the app is wired to it; with null it starts without one.
     */
    private void start(server.SyncServer srv) {
        controller = srv == null ? TestApp.start() : TestApp.startWithServer(srv);
        activity = controller.get();
        dashboard = activity.valnoToDashboard;
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null if
     * there is none. Used to reach the list inside the ValnoTo submenu dialog through its decor
     * view.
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

    /** Opens the settings menu with the menu button and hands back its list. */
    private ListView settingsMenu() {
        activity.findViewById(R.id.ibMenu).performClick();
        // The latest alert dialog is the one the menu button just opened, and its whole view is
        // the menu list.
        return (ListView) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Finds an entry by the private "value" field of each adapter item and clicks the first match.
     * It then idles the main looper so that posted work, such as the dialog the click opens, has
     * run before the caller continues. The test fails if no entry carries the code.
     */
    private static void clickCode(ListView list, int code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ReflectionHelpers.<Integer>getField(list.getAdapter().getItem(i), "value") == code) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu entry " + code);
    }

    /** Settings menu, its ValnoTo row (309), then the ValnoTo menu entry with the given code. */
    private void valnoToMenu(int code) {
        // Entry 309 opens the ValnoTo submenu as a separate dialog, and the second click is made
        // in that dialog's list.
        clickCode(settingsMenu(), 309);
        clickCode(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), code);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lists the paired units (menu 405) and connects the one shown with Connect. */
    private BluetoothConnection connect() {
        // The dashboard lists the paired units when it is created; menu 405 lists them again.
        Spinner units = activity.findViewById(R.id.sl_bt_list);
        // The first adapter must exist before it is recorded, or the identity check below could
        // pass on the first fill instead of the refresh.
        waitFor("the first unit list", () -> units.getAdapter() != null);
        Object first = units.getAdapter();
        valnoToMenu(405);
        // Compares object identity: the refresh from menu 405 installs a new adapter, so a changed
        // reference shows that the list was rebuilt.
        waitFor("the refreshed unit list", () -> units.getAdapter() != first);
        // One entry, because only the paired device whose name starts with "ValnoTo" is listed.
        assertEquals(1, units.getAdapter().getCount());

        activity.findViewById(R.id.sl_logger_connect).performClick();
        // Connecting happens in the background, so the test waits until the dashboard reports a
        // connected unit.
        waitFor("the connection", () -> dashboard.getConnectedUnit() != null);
        return dashboard.getConnectedUnit();
    }

    /** Connects the paired E3B unit and plays its end of the socket. */
    private SprayLoggerUnit connectUnit() {
        BluetoothConnection connected = connect();
        assertEquals("ValnoTo E3B123", connected.lastMessage);
        SprayLoggerUnit unit = new SprayLoggerUnit(shadowOf(connected.socket).getInputStreamFeeder(),
                shadowOf(connected.socket).getOutputStreamSink(), KEY);
        unit.reply("?VERSION", "!VER:2");
        unit.reply("?Mode", "!MODE:CLASSIC");
        // The engine asks for the firmware version and the mode (each retried every second) first.
        waitFor("the version and mode replies", () -> ((ValnoToEngine) connected.worker).getVersion() == 2
                && ReflectionHelpers.getField(connected.worker, "currentCommand") == null);
        return unit;
    }

    @Test
    public void unitFoundInTheMenuIsStoredConnectedAndMonitored() {
        // Starts below the enterprise level so the test can check that the menu lacks the ValnoTo
        // row before the level is raised.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "PROFESSIONAL").commit();
        start();
        ListView menu = settingsMenu();   // below the enterprise level there is no ValnoTo row
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertTrue(ReflectionHelpers.<Integer>getField(menu.getAdapter().getItem(i), "value") != 309);
        }
        activity.getPrefs().edit().putString("clLvl", "ENTERPRISE").commit();
        activity.updateAccountLevel();
        dashboard = activity.valnoToDashboard;
        connectUnit();

        BluetoothConnection connected = dashboard.getConnectedUnit();
        assertEquals(UNIT_MAC, connected.deviceAddress);
        assertEquals("E3B123", connected.deviceName);
        assertTrue(connected.worker instanceof ValnoToEngine);
        assertTrue(((ValnoToEngine) connected.worker).isAlive());
        // While connected, the Connect button reads Disconnect and the unit spinner is disabled,
        // so no other unit can be picked.
        assertEquals(activity.getString(R.string.disconnect), ((Button) activity.findViewById(R.id.sl_logger_connect)).getText().toString());
        assertTrue(!activity.findViewById(R.id.sl_bt_list).isEnabled());

        // The unit is stored under its MAC with its id.
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getReadableDatabase();
        // app.spray.ValnoToDatabase wraps the SQLite handle opened by
        // app.database2.ValnoToDatabase. The two share a simple name, hence the full names.
        app.spray.ValnoToDatabase units = new app.spray.ValnoToDatabase(db);
        List<BluetoothConnection> stored = new ArrayList<>();
        // Empty OrderBy and WhereClause objects read every stored unit into the list.
        units.query(units.new OrderBy(), units.new WhereClause(), stored, new StringBuilder());
        assertTrue(stored.stream().anyMatch(u -> u.deviceAddress.equals(UNIT_MAC) && u.deviceName.equals("E3B123")));
    }

    @Test
    public void theDashboardComesAndGoesWithTheEnterpriseLevel() throws Exception {
        // With no stored level, the level comes only from the server login, so each logIn below
        // decides whether the dashboard exists.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .remove("clLvl").commit();
        server.SyncServer srv = new server.SyncServer();
        srv.start(0);
        srv.addUser("bob", "pw");
        // bob is added without a level and ann as ENTERPRISE; switching between them checks both
        // directions of the change.
        srv.addUser("ann", "pw", server.SyncServer.Level.ENTERPRISE);
        try {
            start(srv);
            TestApp.logIn(activity, "bob", "pw");
            // Pressing Connect without a dashboard must do nothing visible. Idling runs any posted
            // work before the null check.
            activity.findViewById(R.id.sl_logger_connect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.valnoToDashboard);
            assertTrue(activity.findViewById(R.id.sl_dashboard_layout).getVisibility() != View.VISIBLE);
            assertTrue(activity.findViewById(R.id.sl_right_menu_show_button).getVisibility() != View.VISIBLE);

            TestApp.logIn(activity, "ann", "pw");
            assertNotNull(activity.valnoToDashboard);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_dashboard_layout).getVisibility());

            TestApp.logIn(activity, "bob", "pw");
            assertNull(activity.valnoToDashboard);
            assertTrue(activity.findViewById(R.id.sl_dashboard_layout).getVisibility() != View.VISIBLE);
        } finally {
            srv.stop();
        }
    }

    @Test
    public void readingsAreShownAndASilentUnitIsDisconnected() throws Exception {
        start();
        SprayLoggerUnit unit = connectUnit();

        // 75 pulses at the default 750 pulses per gallon in a second: 6 GPM.
        unit.sendRecord("12:00:00.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|75;30;0;0;0;0|000000000000000|42.4|");
        waitFor("the readings on the dashboard", () -> text(R.id.sl_dashboard_gpmReadings).contains("Sensor 1"));
        // Sensors with a zero count are left out, so only two lines are shown for six channels.
        assertEquals("Sensor 1: 6\nSensor 2: 2.4", text(R.id.sl_dashboard_gpmReadings));
        assertEquals("Sensor 1: 75\nSensor 2: 30", text(R.id.sl_dashboard_pulses));
        // Pressure 42.4 is shown without its decimals.
        assertEquals("42", text(R.id.sl_dashboard_pressure));
        // pulseTotal1 adds up the pulses of every record; after this single record it is 75.
        assertEquals(75.0, dashboard.pulseTotal1, 0);

        // 25 s without data: the panel turns yellow and stays so while no data comes.
        ReflectionHelpers.setField(dashboard, "lastReadingTime", System.currentTimeMillis() - 25000);
        waitFor("the yellow alert", () -> (Boolean) ReflectionHelpers.getField(dashboard, "yellowAlerted"));
        // Idles the looper every 50 ms for 3 s and checks after each pass that the yellow alert is
        // not cleared while no data arrives.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue((Boolean) ReflectionHelpers.getField(dashboard, "yellowAlerted"));
        }

        // Two minutes without data: shown as disconnected.
        ReflectionHelpers.setField(dashboard, "lastReadingTime", System.currentTimeMillis() - 121000);
        waitFor("the disconnect", () -> dashboard.getConnectedUnit() == null);
        assertEquals("Connect", ((Button) activity.findViewById(R.id.sl_logger_connect)).getText().toString());
        // A notification with id 3962 must have been posted when the silent unit was dropped.
        assertNotNull(shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(3962));
    }

    @Test
    public void calibrationFromTheServerIsStoredAndSentToTheUnit() throws Exception {
        server.SyncServer srv = serverWithLogin();
        try {
            // Three K-factor pairs separated by semicolons, with a malformed middle one. The
            // asserts below show pair one going to channel 1 and the third pair to channel 2, so
            // the bad entry is skipped.
            srv.setValnoReply("GetSprayUnitProgrammingV2", "E3B123", "\"500,0.2;bad;600,0.3\"");
            srv.setValnoReply("GetSprayUnitOTA", "E3B123", "FW|3|http://fw.example/e3b.bin");
            start(srv);
            SprayLoggerUnit unit = connectUnit();
            unit.sendRecord("12:00:00.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|75;0;0;0;0;0|000000000000000|42.6|");
            waitFor("the reading", () -> dashboard.pulseTotal1 == 75.0);

            // Menu 406 opens the unit's totals; Reprogram asks the server for the K-factors.
            valnoToMenu(406);
            // Robolectric records the started activity instead of launching it, so the test builds
            // ManageValnoTo from that intent itself.
            android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
            ActivityController<com.dorlero.MapItFast.ValnoTo.ManageValnoTo> manage =
                    org.robolectric.Robolectric.buildActivity(com.dorlero.MapItFast.ValnoTo.ManageValnoTo.class, intent).setup();
            try {
                android.app.Activity screen = manage.get();
                // The version shown comes from the "!VER:2" handshake reply.
                assertEquals("E3B123(Ver: 2)", ((TextView) screen.findViewById(R.id.sl_manage_unit_id)).getText().toString());
                // The screen's total for meter 1 is the 75 pulses of the single record sent above.
                assertTrue(((TextView) screen.findViewById(R.id.flowMeterTotal1)).getText().toString().startsWith("75.0"));

                screen.findViewById(R.id.sl_manage_reprogram_button).performClick();
                waitFor("the OTA data at the unit", () -> unit.received.contains("OTAFW|3|http://fw.example/e3b.bin"));
                ValnoToEngine engine = (ValnoToEngine) dashboard.getConnectedUnit().worker;
                waitFor("the new K-factors in the engine", () -> engine.channelInterval2 == 600);
                assertEquals(500, engine.channelInterval1);
                assertEquals(0.2, engine.threshold1, 1e-9);
                assertEquals(0.3, engine.threshold2, 1e-9);

                List<app.spray.SprayReading> stored = new ArrayList<>();
                new app.spray.ReadingStore(ValnoToDatabase.getInstance(activity).getReadableDatabase()).loadReadings(UNIT_MAC, stored);
                // After reprogramming, two readings are stored under the unit's address.
                assertEquals(2, stored.size());
            } finally {
                manage.pause().stop().destroy();
            }
        } finally {
            srv.stop();
        }
    }

    /** The stand-in server with an enterprise user whose login the app has stored. */
    private static server.SyncServer serverWithLogin() throws java.io.IOException {
        server.SyncServer srv = new server.SyncServer();
        srv.start(0);
        srv.addUser("ann", "pw", server.SyncServer.Level.ENTERPRISE);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clUsr", "ann").putString("clPwd", "pw").putString("clLvl", "ENTERPRISE").commit();
        return srv;
    }

    /** A no-spray line as the unit logs it offline: tag 1, then little-endian fields. */
    private static byte[] noSprayLine() {
        // Little-endian to match the unit's byte order. The 256-byte buffer is larger than the 114
        // bytes this line takes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(256).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        String label = "Gate";
        String wkt = "LINESTRING Z (-122.25 45.5 100, -122.24 45.5 100)";
        // The two doubles are a start time and one 60000 ms later.
        b.put((byte) 1).putInt(0).putInt(12).putInt(1).putDouble(1.7e12).putDouble(1.7e12 + 60000);
        // Lengths are char counts, which equal byte counts only because the label and WKT are
        // ASCII.
        b.putInt(label.length()).put(label.getBytes()).putDouble(3.5).putDouble(40).putDouble(5);
        b.putInt(wkt.length()).put(wkt.getBytes());
        // Cuts the array to the bytes actually written: 29 fixed header bytes, 4 + 4 for the
        // label, 24 for three doubles, and 4 + 49 for the WKT, which makes 114.
        return Arrays.copyOf(b.array(), b.position());
    }

    /** A spray line as the unit logs it offline: tag 0, then little-endian fields, one target and one tank mix. */
    private static byte[] sprayLine() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        String wkt = "LINESTRING Z (-122.25 45.5 100, -122.24 45.5 100)";
        // Unlike the no-spray line, a latitude and longitude pair comes before the two times.
        b.put((byte) 0).putInt(0).putInt(12).putInt(1).putDouble(45.5).putDouble(-122.25).putDouble(1.7e12).putDouble(1.7e12 + 60000);
        // The literal 4 is the byte length of "Nice".
        b.putInt(4).put("Nice".getBytes()).putInt(0).putDouble(3).putDouble(70).putDouble(40).putDouble(100);
        b.putInt(1).putInt(0).putInt(9);                        // target pest 9
        b.putInt(1).putInt(0).put((byte) 1).putInt(4).putDouble(2.5);   // 2.5 gallons of tank mix 4
        b.putInt(wkt.length()).put(wkt.getBytes());
        // Trimmed to 175 written bytes: 45 for the header and doubles, 44 for the name and the
        // next five fields, 12 for the target, 21 for the tank mix and 53 for the WKT.
        return Arrays.copyOf(b.array(), b.position());
    }

    private int count(String sql) {
        return TestApp.countSprayRows(activity, sql);
    }

    private int noSprayLines() {
        // Counts only rows whose geometry was stored, so a row written without its WKT does not
        // count as a stored line.
        return count("SELECT COUNT(*) FROM NoSprayLine WHERE GeometryWKB IS NOT NULL");
    }

    @Test
    public void offlineLoggedLinesAreCheckedByMd5AndStored() throws Exception {
        start();
        SprayLoggerUnit unit = connectUnit();

        // A block whose MD5 does not match is refused and nothing is stored.
        unit.sendBlock(noSprayLine(), "00000000000000000000000000000000");
        waitFor("the refusal", () -> unit.received.contains("!OLDFail1"));
        assertEquals(0, noSprayLines());

        // The one-argument form announces a digest the app accepts, as the "!OLDSuccess" wait
        // shows.
        unit.sendBlock(noSprayLine());
        waitFor("the acknowledgement", () -> unit.received.contains("!OLDSuccess"));
        assertEquals(1, noSprayLines());

        // A spray line is stored with its target and its tank-mix amount under the line's id.
        unit.sendBlock(sprayLine());
        // The first success stays in received, so the second block is confirmed only when two
        // successes are counted.
        waitFor("the second acknowledgement", () -> java.util.Collections.frequency(unit.received, "!OLDSuccess") == 2);
        // The joins require the weed and tank-mix rows to carry the same SprayLineId as the spray
        // line.
        assertEquals(1, count("SELECT COUNT(*) FROM SprayLine l JOIN SprayLineWeed w ON w.SprayLineId = l.SprayLineId"
                + " JOIN SprayLineTankMix m ON m.SprayLineId = l.SprayLineId WHERE w.TargetPestId = 9 AND m.TankMixId = 4 AND m.Gallons = 2.5"));

        // The unit goes on with its readings after the block.
        unit.sendRecord("12:00:01.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|15;0;0;0;0;0|000000000000000|5.01|");
        // This is the first reading of the test, so a total of 15 shows that the record after the
        // binary block was parsed as a normal reading.
        waitFor("the next reading", () -> dashboard.pulseTotal1 == 15.0);
    }

    @Test
    public void anOfflineBlockAnnouncedWithAnUppercaseMd5IsStored() throws Exception {
        start();
        SprayLoggerUnit unit = connectUnit();
        int before = noSprayLines();
        byte[] block = noSprayLine();
        StringBuilder md5 = new StringBuilder();
        // Formats each byte with %02X, which gives uppercase hex. b & 0xFF keeps negative bytes
        // from being sign-extended.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(block)) {
            md5.append(String.format("%02X", b & 0xFF));
        }
        unit.sendBlock(block, md5.toString());
        // Waits for either answer so that a refusal fails at the assertion below instead of timing
        // out.
        waitFor("the answer", () -> unit.received.contains("!OLDSuccess") || unit.received.contains("!OLDFail1"));
        assertTrue(unit.received.contains("!OLDSuccess"));
        assertEquals(before + 1, noSprayLines());
    }
    @Test
    public void firmwareUpdateFollowsTheUnitToItsNewVersion() throws Exception {
        server.SyncServer srv = serverWithLogin();
        try {
            srv.setValnoReply("GetSprayUnitProgrammingV2", "E3B123", "\"750,0.5\"");
            srv.setValnoReply("GetSprayUnitOTA", "E3B123", "FW|3|http://fw.example/e3b.bin");
            start(srv);
            SprayLoggerUnit unit = connectUnit();
            // The fake unit answers the app's OTA line with "!FirmwareReady", which moves the
            // engine on to waiting for the file.
            unit.reply("OTA", "!FirmwareReady");
            ValnoToEngine engine = (ValnoToEngine) dashboard.getConnectedUnit().worker;

            valnoToMenu(407);   // offered because the engine reported version 2
            waitFor("the unit waiting for its file", () -> engine.getEngineState() == ValnoToEngine.EngineState.REPROGRAM_WAITING_FOR_FILE);
            // While the unit takes its file, data lines are not read as readings.
            unit.sendRecord("12:00:00.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|75;0;0;0;0;0|000000000000000|5.01|");
            unit.sendLine("!FirmwareScriptRun");
            waitFor("the upgrade start", () -> engine.getEngineState() == ValnoToEngine.EngineState.REPROGRAM_UPGRADE_STARTED);
            assertEquals(0.0, dashboard.pulseTotal1, 0);
            // The number after the colon becomes the engine's version, checked below as 3.
            unit.sendLine("!FirmwareSuccess:3");

            waitFor("the result dialog", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Firmware Updated".equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            assertEquals(3, engine.getVersion());
        } finally {
            srv.stop();
        }
    }
    /** Opens Totals/Reprogramming (menu 406) and taps Reprogram. */
    private ActivityController<com.dorlero.MapItFast.ValnoTo.ManageValnoTo> reprogram() {
        valnoToMenu(406);
        ActivityController<com.dorlero.MapItFast.ValnoTo.ManageValnoTo> manage = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.ManageValnoTo.class, shadowOf(activity).getNextStartedActivity()).setup();
        manage.get().findViewById(R.id.sl_manage_reprogram_button).performClick();
        return manage;
    }

    @Test
    public void dataLoggerIsReadAndReprogrammedWithTheServersProgram() throws Exception {
        BluetoothDevice logger = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(logger).setName("ValnoTo CR300A1");
        // Replaces setUp's pair with this single logger, so connect() lists only it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(logger)));
        byte[] program = new byte[300];
        for (int i = 0; i < program.length; i++) {
            // Fills the program with i * 7 cut to a byte, so the bytes vary. For example, i = 40
            // gives 280, stored as 24.
            program[i] = (byte) (i * 7);
        }
        server.SyncServer srv = serverWithLogin();
        try {
            srv.setValnoReply("GetSprayUnitProgramming", "CR300A1", new com.google.gson.Gson().toJson(program));
            // A unit used before is stored ahead of this one.
            BluetoothConnection other = new BluetoothConnection();
            other.deviceAddress = "00:11:22:33:44:78";
            other.deviceName = "CR300B2";
            other.lastMessage = "ValnoTo CR300B2";
            new app.spray.ValnoToDatabase(app.database2.ValnoToDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                    .getWritableDatabase()).insert(other, new StringBuilder());
            start(srv);
            BluetoothConnection connected = connect();
            // A logger whose name does not follow the spray-unit pattern gets PublicMonitorThread
            // instead of ValnoToEngine.
            assertTrue(connected.worker instanceof PublicMonitorThread);   // data-logger link
            DataLoggerNode node = new DataLoggerNode(shadowOf(connected.socket).getInputStreamFeeder(),
                    shadowOf(connected.socket).getOutputStreamSink(), 1);

            // Live readings: the newest record of the logger's table "Public".
            node.setRecord(5, 1000000000L, new double[] {1.5, 0, 0, 0, 12.5}, new long[] {40, 0, 0, 0});
            waitFor("the logger's reading", () -> text(R.id.sl_dashboard_gpmReadings).equals("Sensor 1: 1.5"));
            assertEquals("Sensor 1: 40", text(R.id.sl_dashboard_pulses));
            assertEquals(12.5, dashboard.getLatestReadings().battery, 1e-9);
            node.setRecord(6, 1000000001L, new double[] {0, 2.25, 0, 0, 12.4}, new long[] {0, 60, 0, 0});
            // Only channel 2 is non-zero in the second record, so the display switches to a single
            // Sensor 2 line.
            waitFor("the next record", () -> text(R.id.sl_dashboard_gpmReadings).equals("Sensor 2: 2.25"));

            ActivityController<com.dorlero.MapItFast.ValnoTo.ManageValnoTo> manage = reprogram();
            try {
                waitFor("the result dialog", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                        && "Success".equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            } finally {
                manage.pause().stop().destroy();
            }
            // The server's program must arrive at the node unchanged, byte for byte, in the file
            // "CPU:slv2.bin".
            assertTrue(Arrays.equals(program, node.files.get("CPU:slv2.bin").toByteArray()));
            assertEquals(Arrays.asList("CPU:slv2.bin:13"), node.fileControls);
            // The unit reboots: the app lets it go and reconnects the reprogrammed unit.
            waitFor("the reconnect", () -> dashboard.getConnectedUnit() != null);
            // The reconnected unit must be the reprogrammed logger, not the unit stored
            // beforehand.
            assertEquals("00:11:22:33:44:77", dashboard.getConnectedUnit().deviceAddress);
        } finally {
            srv.stop();
        }
    }
    /** Picks the unit with the given label on the dashboard, connects it and plays its end of the socket. */
    private SprayLoggerUnit connectListed(String label, String key) {
        Spinner units = activity.findViewById(R.id.sl_bt_list);
        // Waits for both paired units to be listed before choosing one.
        waitFor("the unit list", () -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            if (units.getAdapter().getItem(i).equals(label)) {
                units.setSelection(i);
            }
        }
        activity.findViewById(R.id.sl_logger_connect).performClick();
        waitFor("the connection", () -> dashboard.getConnectedUnit() != null);
        BluetoothConnection connected = dashboard.getConnectedUnit();
        assertEquals(label, connected.lastMessage);
        return new SprayLoggerUnit(shadowOf(connected.socket).getInputStreamFeeder(), shadowOf(connected.socket).getOutputStreamSink(), key);
    }

    @Test
    public void eachKindOfUnitGetsItsOwnMonitor() throws Exception {
        BluetoothDevice mf = ShadowBluetoothDevice.newInstance("00:11:22:33:44:61");
        shadowOf(mf).setName("ValnoTo MF7");
        BluetoothDevice bp = ShadowBluetoothDevice.newInstance("00:11:22:33:44:62");
        shadowOf(bp).setName("ValnoTo BP3");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(mf, bp)));
        start();

        // MF: six pulse counts then the switch and alarm flags as numbers, battery last.
        SprayLoggerUnit unit = connectListed("ValnoTo MF7", "DEVICE_KEY_PLACEHOLDER");
        assertTrue(dashboard.getConnectedUnit().worker instanceof SprayMonitor);
        // 75 pulses give 6 GPM at 750 pulses per gallon. The single 1 after the six pulse counts
        // is what sets statusR.
        unit.sendRecord("12:00:00.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|75;0;0;0;0;0;1;0;0;0;0;0;0;0;0;0;0;0;0;0;0|12.6");
        waitFor("the MF reading", () -> text(R.id.sl_dashboard_gpmReadings).equals("Sensor 1: 6"));
        assertEquals(12.6, dashboard.getLatestReadings().battery, 1e-9);
        assertTrue(dashboard.getLatestReadings().statusR);

        // Press and hold disconnects; BP: one pulse count, 15000 pulses per gallon, at most 0.6 GPM.
        activity.findViewById(R.id.sl_logger_connect).performLongClick();
        // The long click drops the connection at once, with no wait.
        assertNull(dashboard.getConnectedUnit());
        unit = connectListed("ValnoTo BP3", KEY);
        assertTrue(dashboard.getConnectedUnit().worker instanceof BackpackMonitorThread);
        unit.sendRecord("12:00:01.000 12/16/2026|45.5,-122.25,100.0,0.0,0.0|250|11.9|1");
        waitFor("the BP reading", () -> text(R.id.sl_dashboard_pulses).equals("Sensor 1: 250"));
        assertEquals("Sensor 1: 0.6", text(R.id.sl_dashboard_gpmReadings));
        // The last field of the BP record becomes flowGap.
        assertEquals("1", dashboard.getLatestReadings().flowGap);
    }

    /** Connects the paired unit, starts job 7 (application 1) through Start and the setup screen. */
    private SprayLoggerUnit connectAndStartJob() {
        SprayLoggerUnit unit = connectUnit();
        TestApp.storeSprayJob(activity, null, 12);
        activity.findViewById(R.id.sl_button_start).performClick();
        ActivityController<com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity> setup = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        ((ListView) setup.get().findViewById(R.id.sl_setup_project_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        setup.pause().stop().destroy();
        assertTrue(dashboard.hasJob());
        return unit;
    }

    /**
     * Waits until the latest alert dialog shows exactly this message. String.valueOf keeps a
     * dialog without a message from throwing.
     */
    private android.app.AlertDialog waitForDialog(String message) {
        waitFor("the dialog " + message, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void offlineLoggingUnitIsToldOfPauseResumeAndStopAndTankTotalsAreSaved() throws Exception {
        // Starts from empty spray tables so the job and tank totals come only from this test.
        TestApp.freshDatabases();   // a fresh spray database
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putBoolean("slSetupNeeded", false).commit();
        start();
        connectAndStartJob();

        // 40 gallons left in tank mix 1, entered on the tank totals screen.
        activity.findViewById(R.id.sl_gallons_block).performClick();
        ActivityController<com.dorlero.MapItFast.ValnoTo.Countdown_Gallons> totals = org.robolectric.Robolectric.buildActivity(
                com.dorlero.MapItFast.ValnoTo.Countdown_Gallons.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        totals.get().findViewById(R.id.GallonCountDownToggleBtn).performClick();   // count down
        totals.get().findViewById(R.id.Update_Button_1).performClick();
        android.app.AlertDialog volume = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(volume).getView()).setText("40");
        volume.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        totals.get().findViewById(R.id.CloseBtn).performClick();
        totals.pause().stop().destroy();

        // The unit drops out and is connected again; it is not logging the open job, and the app offers to resume it there.
        activity.findViewById(R.id.sl_logger_connect).performLongClick();
        activity.findViewById(R.id.sl_logger_connect).performClick();
        waitFor("the new connection", () -> dashboard.getConnectedUnit() != null);
        BluetoothConnection connected = dashboard.getConnectedUnit();
        SprayLoggerUnit unit = new SprayLoggerUnit(shadowOf(connected.socket).getInputStreamFeeder(),
                shadowOf(connected.socket).getOutputStreamSink(), KEY);
        // "?OffProcStart" is answered with "!OffProcStarted"; every other command is echoed back
        // with "!" in front of its name.
        for (String command : new String[] {"OffProcStart", "MimicFlow", "OffProcPause", "OffProcResume", "OffProcStop"}) {
            unit.reply("?" + command, "!" + command + (command.equals("OffProcStart") ? "ed" : ""));
        }
        unit.reply("?VERSION", "!VER:2");
        unit.reply("?Mode", "!MODE:CLASSIC");
        // The app offers to resume the open job on the unit. Accepting sends OffProcStart with the
        // job as JSON.
        waitForDialog(activity.getString(R.string.sl_want_to_resume_olp)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ValnoToEngine engine = (ValnoToEngine) connected.worker;
        waitForDialog(activity.getString(R.string.sl_job_started_message));
        assertEquals(ValnoToEngine.EngineState.OFFLINE_LOGGING, engine.getEngineState());
        assertTrue(unit.received.stream().anyMatch(l -> l.startsWith("?OffProcStart:{\"JobId\":7,\"ApplicationNumber\":1,\"JobName\":\"North Field\"")));

        Button pause = activity.findViewById(R.id.sl_button_pause);
        // The same button pauses and then resumes. Each wait also requires that no command is
        // pending, so the next click is not sent while the engine still awaits a reply.
        pause.performClick();
        waitFor("the pause at the unit", () -> unit.received.contains("?OffProcPause") && ReflectionHelpers.getField(engine, "currentCommand") == null);
        pause.performClick();
        waitFor("the resume at the unit", () -> unit.received.contains("?OffProcResume") && ReflectionHelpers.getField(engine, "currentCommand") == null);
        activity.findViewById(R.id.sl_button_stop).performClick();
        waitForDialog(activity.getString(R.string.sl_job_stopped_message));
        assertTrue(unit.received.contains("?OffProcStop"));
        // Stopping sends OffProcStop, returns the engine to CLASSIC and clears the job.
        assertEquals(ValnoToEngine.EngineState.CLASSIC, engine.getEngineState());
        assertTrue(!dashboard.hasJob());
        // The 40 gallons typed on the totals screen survive the reconnect and the stop as a saved
        // preference.
        assertEquals(40f, activity.getPrefs().getFloat("slGallonsTankMix1", 0), 0);
        assertTrue(activity.getPrefs().getBoolean("TankMixCountUP_Down", false));
    }

    @Test
    public void testDataPickedInTheMenuIsReplayedToTheDashboardOnceASecond() throws Exception {
        start();
        // Press and hold Hide ValnoTo UI switches the testing entries on.
        clickCode(settingsMenu(), 309);
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (ReflectionHelpers.<Integer>getField(menu.getAdapter().getItem(i), "value") == 402) {
                menu.getOnItemLongClickListener().onItemLongClick(menu, null, i, i);
            }
        }
        valnoToMenu(404);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Entry 404 asks for a file with request code 16, and the test answers that request
        // directly with a CSV file.
        assertEquals(16, picker.requestCode);

        java.io.File csv = new java.io.File(activity.getFilesDir(), "mock.csv");
        java.nio.file.Files.write(csv.toPath(), ("lat,lng,speed,bearing,flow1,flow2,pulse1,pulse2\n"
                + "45.5,-122.25,5,90,6,0,75,0\n45.5001,-122.25,5,90,6,0,75,0\n\"45.5002\",-122.25,5,90,3,1,40,12,1\n").getBytes());
        long started = System.currentTimeMillis();
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(csv)));
        // Pulse totals add up over the rows: 75 + 75 + 40 = 190 for sensor 1, and 0 + 0 + 12 = 12
        // for sensor 2.
        waitFor("the three rows", () -> dashboard.pulseTotal1 == 190);
        // With one row per second, the third row comes at least two seconds after the first.
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals(12, dashboard.pulseTotal2, 0);
        assertEquals(45.5002, dashboard.getLatestReadings().location.getLatitude(), 1e-9);
        assertEquals("1", dashboard.getLatestReadings().flowGap);
        // The display ends on the last row's flows, 3 and 1.
        waitFor("the readings on the dashboard", () -> text(R.id.sl_dashboard_gpmReadings).equals("Sensor 1: 3\nSensor 2: 1"));
    }
}
