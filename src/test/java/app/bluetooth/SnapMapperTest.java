/*
 * Robolectric tests of the clicker feature reached through settings action 310 at the ENTERPRISE
 * account level. Each test pairs shadow Bluetooth devices, starts the activity, opens the scan
 * list and clicks a row to connect. It then feeds button presses through the shadow socket's input
 * stream and simulates phone fixes through the shadow LocationManager. Results are checked in
 * dialogs, the foreground notification, connection fields and the database, and results that
 * arrive later are awaited with waitFor. tearDown clears the static last location that phoneFix
 * waits on.
 */
package app.bluetooth;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.WKBReader;

import app.geoline.TrackRecord;
import app.geoline.Waypoint;

/** SnapMapper clicker jobs, from the Settings menu code 310, at the ENTERPRISE level. */
@RunWith(RobolectricTestRunner.class)
public class SnapMapperTest {
    /**
     * Address of the clicker under test; connections are looked up by this address.
     */
    private static final String CLICKER = "00:11:22:33:44:66";

    private Application app;
    private ActivityController<MapItFastMobile> controller;
    private MapItFastMobile activity;
    private BluetoothDevice clicker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Written before start() so the activity reads the ENTERPRISE level; start asserts that it
        // did.
        app.getSharedPreferences("MapItFastMobile", 0).edit().putString("clLvl", "ENTERPRISE").commit();
        clicker = device(CLICKER, "SnapMapper A7");
        // Three paired devices, of which the first test expects only the A7 and B2 rows to be
        // listed. A test may call pair again before start to replace this set.
        pair(clicker, device("00:11:22:33:44:77", "ClickBeetle B2"), device("00:11:22:33:44:55", "Garmin GLO"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // phoneFix waits for the static last location to reach its latitude, so a location left
        // over from an earlier test could end that wait too early.
        GpsStatusActivity.setLastLocation(null);
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void pair(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    private void start() {
        controller = TestApp.start();
        activity = controller.get();
        assertEquals(MapItFastMobile.AccountLevel.ENTERPRISE, activity.accountLevel);
    }

    /** Settings menu code 310, then the list the scan shows. */
    private ListView scan() {
        // The dialog shown before the action is kept so the wait can tell when a new one appears;
        // the wait compares the reference, not the content.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.handleOptionsAction(310);
        waitFor("the scan result", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Connects the clicker from the list and hands back its end of the socket. */
    private SnapMapperClicker connect() {
        ListView list = scan();
        // Row order is not fixed, so the row naming A7 is found before clicking.
        int row = list.getAdapter().getItem(0).toString().contains("A7") ? 0 : 1;
        list.performItemClick(null, row, row);
        SnapMapperConnection connection = activity.bluetoothController.connections.get(CLICKER);
        waitFor("the connection", () -> connection.connected);
        // SnapMapperClicker writes to the feeder of the shadow socket's input stream, so its press
        // and release reach the app as data from the device.
        return new SnapMapperClicker(shadowOf(connection.socket).getInputStreamFeeder());
    }

    private void projectWithFix(double lat, double lon) throws InterruptedException {
        activity.createNewProject("Field", "");
        waitFor("the new project", () -> activity.currentProject != null);
        phoneFix(lat, lon);
    }

    private void phoneFix(double lat, double lon) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        // Idling the main looper for two seconds first runs pending main-thread work and advances
        // the clock. Each fix then gets an elapsed-realtime stamp two seconds past the previous
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Matching on latitude keeps an earlier fix at another latitude from ending the wait; the
        // exact compare holds because the same double was set.
        waitFor("the fix", () -> GpsStatusActivity.getLastLocation() != null && GpsStatusActivity.getLastLocation().getLatitude() == lat);
    }

    @Test
    public void pairedClickersAreListedAndTheChosenOneConnects() {
        start();
        ListView list = scan();
        assertEquals(2, list.getAdapter().getCount());
        String rows = list.getAdapter().getItem(0) + "|" + list.getAdapter().getItem(1);
        assertTrue(rows, rows.contains("Snap Mapper A7 (Tap To Connect)") && rows.contains("Snap Mapper B2 (Tap To Connect)"));

        connect();
        assertEquals("SnapMapper Connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // scanRows reopens the scan after connecting, so the row text shows the new state.
        assertTrue(scanRows().contains("Snap Mapper A7 (Connected)"));
        assertTrue(activity.bluetoothController.hasConnection());
        assertEquals("SnapMapper", shadowOf(activity.backgroundService).getLastForegroundNotification()
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPairedDeviceWithoutANameLeavesTheClickersListed() {
        // The system has no cached name for the first paired device.
        pair(device("00:11:22:33:44:88", null), clicker, device("00:11:22:33:44:77", "ClickBeetle B2"));
        start();
        ListView list = scan();
        // The unnamed device does not stop the listing; there are still two rows, as with only
        // named devices.
        assertEquals(2, list.getAdapter().getCount());
    }

    private String scanRows() {
        ListView list = scan();
        return list.getAdapter().getItem(0) + "|" + list.getAdapter().getItem(1);
    }

    /**
     * With no clicker among the paired devices, action 310 shows a message dialog instead of a
     * list and opens no connection.
     */
    @Test
    public void noPairedClickerShowsTheCodesMessage() {
        pair(device("00:11:22:33:44:55", "Garmin GLO"));
        start();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.handleOptionsAction(310);
        waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("SnapMapper", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(activity.bluetoothController.connections.isEmpty());
    }

    @Test
    public void aTapAddsAQuickPointAtTheFix() throws Exception {
        start();
        projectWithFix(45.5, -122.25);
        SnapMapperClicker clicker = connect();
        // A press followed at once by a release is a tap, and the one stored point carries the
        // project fix, 45.5, -122.25.
        clicker.press();
        clicker.release();

        MapItFastDatabase db = MapItFastDatabase.getDatabase(app);
        int project = activity.currentProject.localProjectId;
        waitFor("the stored point", () -> db.getPointDao().findByGroup(project).size() == 1);
        Waypoint point = db.getPointDao().findByGroup(project).get(0);
        assertEquals(45.5, point.latitude, 1e-9);
        assertEquals(-122.25, point.longitude, 1e-9);
    }

    @Test
    public void holdingDrawsALineFedByFixesAndReleaseStoresIt() throws Exception {
        start();
        projectWithFix(45.5, -122.25);
        SnapMapperClicker clicker = connect();
        SnapMapperConnection connection = activity.bluetoothController.connections.get(CLICKER);
        clicker.press();
        waitFor("the line to start", () -> connection.recording && connection.trip != null);
        phoneFix(45.501, -122.25);
        // vertices is a private map read by reflection. It already holds the start position, so
        // the first new fix brings it to 2 and the second to 3.
        waitFor("the first fix on the line", () -> ReflectionHelpers.<java.util.Map<?, ?>>getField(connection.trip, "vertices").size() == 2);
        phoneFix(45.502, -122.25);
        waitFor("the fixes on the line", () -> ReflectionHelpers.<java.util.Map<?, ?>>getField(connection.trip, "vertices").size() == 3);
        clicker.release();
        waitFor("the line to stop", () -> !connection.started && connection.trip == null);

        MapItFastDatabase db = MapItFastDatabase.getDatabase(app);
        int project = activity.currentProject.localProjectId;
        waitFor("the stored line", () -> {
            List<TrackRecord> lines = db.getGeoLineDao().getByDevice(project);
            return lines.size() == 1 && lines.get(0).payload != null;
        });
        // The stored payload is WKB. The decoded line keeps all three vertices in order, with
        // latitude as y, from the start fix at 45.5 to the last fix at 45.502.
        Coordinate[] vertices = new WKBReader().read(db.getGeoLineDao().getByDevice(project).get(0).payload).getCoordinates();
        assertEquals(3, vertices.length);
        assertEquals(45.5, vertices[0].y, 1e-9);
        assertEquals(45.502, vertices[2].y, 1e-9);
        // Holding records only a line, so no quick point is stored.
        assertEquals(0, db.getPointDao().findByGroup(project).size());
    }

    @Test
    public void aDroppedLinkIsNoticedAndShown() {
        start();
        connect();
        SnapMapperConnection connection = activity.bluetoothController.connections.get(CLICKER);
        // The monitor thread is taken before the broadcast so that the same thread can be awaited
        // after the disconnect.
        MonitorThread monitor = connection.monitor;

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, clicker));
        // The broadcast is handled only when the paused main looper idles, so the asserts that
        // follow see the handled disconnect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connection.connected);
        assertFalse(activity.bluetoothController.hasConnection());
        assertTrue(shadowOf(activity.backgroundService).isForegroundStopped());
        waitFor("the monitor to end", () -> !monitor.isAlive());
        assertTrue(scanRows().contains("Snap Mapper A7 (Tap To Connect)"));
    }
}
