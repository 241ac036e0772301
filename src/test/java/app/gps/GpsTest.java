/*
 * Robolectric tests that drive the main map screen and the GPS status screen through their GPS
 * work: simulated phone fixes, a paired Bluetooth receiver fed NMEA text over a shadow socket,
 * offset and warning controls, the GPS settings menu, foreground recording, GPX tracks, map
 * centering and rotation, and the NMEA parser on its own. setUp grants location permissions, bonds
 * two shadow devices and starts the main screen. Every controller a test starts goes into one
 * shared list, and tearDown closes them in reverse. Static state in Settings2 and
 * GpsStatusActivity outlives a test, so tearDown and some tests put it back. phoneFix and
 * openStatusScreen are the usual first steps of a test.
 */
package app.gps;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import gps.BluetoothGpsReceiver;

/** The GPS jobs of the main screen: status screen, GPS source, offset, settings, foreground, GPX track. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    /**
     * Address of the bonded receiver; connecting from the status screen must store exactly this
     * string as Settings2.gpsSource.
     */
    private static final String RECEIVER = "00:11:22:33:44:55";

    /**
     * Holds the main screen's controller first and then any status screens, so tearDown can
     * destroy them in reverse, children before the screen that started them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private MapItFastMobile activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothDevice receiver = ShadowBluetoothDevice.newInstance(RECEIVER);
        shadowOf(receiver).setName("Garmin GLO");
        // A second bonded device on another address; the status screen's receiver spinner is still
        // expected to hold one entry.
        BluetoothDevice clicker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(clicker).setName("SnapMapper A7");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(receiver, clicker)));
        // The main screen is kept at index 0 so tearDown destroys it last.
        ActivityController<MapItFastMobile> main = TestApp.start();
        controllers.add(main);
        activity = main.get();
    }

    @After
    public void tearDown() {
        // gpsSource is static, and a connect leaves it set or null, so it goes back to the empty
        // string that connectWithoutAPairedReceiverAsksForOne expects.
        Settings2.gpsSource = "";
        // The service stops listening for locations before the screens that receive its fixes are
        // destroyed.
        if (activity.backgroundService != null) {
            activity.backgroundService.removeLocationUpdates();
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        // The status screen's last fix is static; clearing it keeps a later openStatusScreen from
        // showing this test's position.
        GpsStatusActivity.setLastLocation(null);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if root has no such id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A fix from the phone's GPS, as the location manager hands it to the service's listener. */
    private void phoneFix(double lat, double lon, float bearing) {
        // Four metres is well inside the default accuracy setting of 24.384 m, so these fixes also
        // move the map centre.
        phoneFix(lat, lon, bearing, 4f);
    }

    private void phoneFix(double lat, double lon, float bearing, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setAltitude(100);
        fix.setSpeed(10f);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        // Advancing the main looper by two seconds before reading elapsed realtime makes each fix
        // carry a clock at least two seconds past the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow location manager hands the fix to the listeners registered for the GPS
        // provider, here the background service.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the main screen and the status screen's static both hold this latitude;
        // exact equality is used, so any rounding on the way would make the wait time out.
        waitFor("the fix on the main screen", () -> activity.lastLocation != null && activity.lastLocation.getLatitude() == lat
                && GpsStatusActivity.getLastLocation() != null && GpsStatusActivity.getLastLocation().getLatitude() == lat);
    }

    /** Taps the GPS header and starts the screen it asks for. */
    private GpsStatusActivity openStatusScreen() {
        // Under Robolectric a started activity is only recorded, so the intent is read back and
        // the status screen is built from it by hand.
        activity.findViewById(R.id.infoTable).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GpsStatusActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume; the controller joins the list so
        // tearDown destroys it.
        ActivityController<GpsStatusActivity> status = Robolectric.buildActivity(GpsStatusActivity.class, intent).setup();
        controllers.add(status);
        return status.get();
    }

    @Test
    public void statusScreenShowsTheLastFix() {
        phoneFix(45.5, -122.25, 90f);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.gpsAccuracy).startsWith("Accuracy: "));

        GpsStatusActivity status = openStatusScreen();
        waitFor("the refreshed status screen", () -> text(status.getWindow().getDecorView(), R.id.tvLatitudeValue).equals("45.5"));
        View root = status.getWindow().getDecorView();
        assertEquals("-122.25", text(root, R.id.tvLongitudeValue));
        // 10 m/s is 22.37 mph, shown to one decimal; 100 m is 328.08 feet, shown whole; a bearing
        // of 90 degrees reads as east.
        assertEquals("22.4 MPH", text(root, R.id.tvSpeedValue));
        assertEquals("328 Feet", text(root, R.id.tvAltitudeValue));
        assertTrue(text(root, R.id.tvOrientationValue).startsWith("E "));
    }

    @Test
    public void bluetoothReceiverChosenOnTheStatusScreenFeedsTheMap() throws Exception {
        GpsStatusActivity status = openStatusScreen();
        View root = status.getWindow().getDecorView();
        Spinner devices = root.findViewById(R.id.gpsMenuBluetooth);
        // Two devices are bonded but one entry is listed, named as set for RECEIVER in setUp.
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Garmin GLO", devices.getSelectedItem().toString());

        Button connect = root.findViewById(R.id.gpsMenuBtConnect);
        connect.performClick();
        // The click stores the receiver address as the GPS source and turns the button into its
        // disconnect label.
        assertEquals(RECEIVER, Settings2.gpsSource);
        assertEquals(app.getString(R.string.disconnect), connect.getText().toString());

        // The socket sits in private fields of the service's track logger, so the test polls
        // through reflection until it is connected.
        waitFor("the receiver's socket", () -> socket() != null && socket().isConnected());
        BluetoothSocket socket = socket();
        // The shadow socket's input stream feeder lets the fake receiver write NMEA text that the
        // app reads as if from the device. The fourth sentence is written out with a literal *00
        // checksum rather than built by sentence(), and the checks below expect the 123519
        // position: 4530.000 N is 45 degrees 30 minutes, 45.5, and 12215.000 W is -122.25.
        new BluetoothGpsReceiver(shadowOf(socket).getInputStreamFeeder()).send(
                BluetoothGpsReceiver.sentence("GPRMC,123519.00,A,4530.000,N,12215.000,W,10.0,90.0,161226,,"),
                BluetoothGpsReceiver.sentence("GPGGA,123519.00,4530.000,N,12215.000,W,2,08,0.9,100.0,M,0.0,M,,"),
                BluetoothGpsReceiver.sentence("GPRMC,123520.00,A,4531.000,N,12215.000,W,10.0,90.0,161226,,"),
                "$GPGGA,123520.00,4531.000,N,12215.000,W,2,08,0.9,100.0,M,0.0,M,,*00",
                BluetoothGpsReceiver.sentence("GPGSV,1,1,03,01,40,083,46,02,17,308,41,12,07,344,39"),
                BluetoothGpsReceiver.sentence("GPGSA,A,3,01,02,12,,,,,,,,,,2.5,1.3,2.1"));

        // The GSV sentence lists satellites 01, 02 and 12, so the count reads 3.
        waitFor("the satellites on the status screen", () -> text(root, R.id.tvGpsSat).equals("3"));
        waitFor("the fix on the main screen", () -> activity.lastLocation != null);
        assertEquals(45.5, activity.lastLocation.getLatitude(), 1e-9);
        assertEquals(-122.25, activity.lastLocation.getLongitude(), 1e-9);
        // Accuracy is HDOP times four: 0.9 x 4 = 3.6 m, which is 11.81 feet, shown as 11.8 ft; 3.6
        // m is inside the accuracy setting, so the map centre moves to 45.5.
        assertEquals(3.6f, activity.lastLocation.getAccuracy(), 1e-4);
        assertEquals(45.5, activity.mapHolder.layerOverlay.center.getLatitude(), 1e-6);
        assertEquals("Accuracy: 11.8 ft", text(activity.getWindow().getDecorView(), R.id.gpsAccuracy));
        waitFor("the status screen position", () -> text(root, R.id.tvLatitudeValue).equals("45.5"));
        // Fix quality 2 in the GGA sentence is shown as DGPS.
        assertEquals("DGPS", text(root, R.id.tvGpsCorrection));

        // A second click disconnects: the source becomes null, not the empty string, the socket
        // closes and the label returns to connect.
        connect.performClick();
        assertNull(Settings2.gpsSource);
        assertFalse(socket.isConnected());
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
    }

    @Test
    public void connectWithoutAPairedReceiverAsksForOne() {
        // An empty bonded set leaves the receiver spinner with no selection to connect to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        GpsStatusActivity status = openStatusScreen();
        Button connect = status.findViewById(R.id.gpsMenuBtConnect);
        connect.performClick();
        assertEquals(app.getString(R.string.select_a_gps_device),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Relies on gpsSource still being the empty string, as tearDown leaves it.
        assertEquals("", Settings2.gpsSource);
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
    }

    private BluetoothSocket socket() {
        // Returns null until the service has created its track logger; a logger whose socket field
        // is still null also gives null, so waitFor keeps polling.
        Object logger = ReflectionHelpers.getField(activity.backgroundService, "trackLogger");
        return logger == null ? null : ReflectionHelpers.getField(logger, "socket");
    }

    @Test
    public void offsetAndWarningAreSavedAndMoveTheFix() {
        GpsStatusActivity status = openStatusScreen();
        View root = status.getWindow().getDecorView();
        ((CheckBox) root.findViewById(R.id.enableGpsOffset)).performClick();
        root.findViewById(R.id.rbMeters).performClick();
        root.findViewById(R.id.rbOffsetLeft).performClick();
        ((EditText) root.findViewById(R.id.offsetDistance)).setText("10");
        ((CheckBox) root.findViewById(R.id.enableGpsWarn)).performClick();

        SharedPreferences prefs = activity.getPrefs();
        assertTrue(prefs.getBoolean("gpsOffsetEnabled", false));
        assertEquals("meters", prefs.getString("gpsOffsetUnits", null));
        assertTrue(prefs.getBoolean("gpsOffsetIsLeft", false));
        assertEquals(10f, prefs.getFloat("gpsOffsetAmount", 0), 0);
        assertTrue(prefs.getBoolean("GPSWarningEnabled", false));
        assertEquals("GPS Offset Enabled: 10.0 meters to the left", text(activity.getWindow().getDecorView(), R.id.gpsOffset));

        Location fix = new Location("gps");
        fix.setLatitude(45.5);
        fix.setLongitude(-122.25);
        // Bearing 0 means heading north, so an offset to the left moves the fix west: longitude
        // drops and the two points are 10 m apart within 5 cm.
        fix.setBearing(0f);
        Location moved = activity.applyGpsOffset(fix);
        assertEquals(10.0, fix.distanceTo(moved), 0.05);
        assertTrue(moved.getLongitude() < fix.getLongitude());
    }

    /** Opens entry {@code entry} of the GPS settings menu, picks {@code choice} and saves. */
    private void chooseSetting(int entry, int choice) {
        // The settings menu's view is a ListView; clicking an entry opens a second dialog whose
        // view is a Spinner of choices.
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        menu.performItemClick(null, entry, entry);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) shadowOf(dialog).getView()).setSelection(choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the save posted, so callers read preferences and Settings2 after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsSettingsAreSavedAndTheServiceSwitchesEngine() {
        // Action 304 leaves the GPS settings menu as the latest dialog, which chooseSetting reads.
        activity.handleOptionsAction(304);
        chooseSetting(0, 5);   // Position Accuracy: 40 Feet
        chooseSetting(1, 3);   // Minimum Distance: 32 Feet
        chooseSetting(2, 13);  // Minimum Time: 2 seconds
        chooseSetting(3, 1);   // GPS Engine: NMEA Based

        SharedPreferences prefs = activity.getPrefs();
        // 40 ft x 0.3048 = 12.192 m, 32 ft x 0.3048 = 9.7536 m, 2 seconds is 2000 ms, and the NMEA
        // engine is index 1.
        assertEquals(12.192f, prefs.getFloat("GPS_minAccuracy", 0), 0);
        assertEquals(9.7536f, prefs.getFloat("GPS_minDist", 0), 0);
        assertEquals(2000L, prefs.getLong("GPS_minTime", 0));
        assertEquals(1, prefs.getInt("GPS_engine", 0));
        // The same values are also copied into the Settings2 statics.
        assertEquals(12.192f, Settings2.gpsMinAccuracy, 0);
        assertEquals(9.7536f, Settings2.gpsMinDist, 0);
        assertEquals(2000L, Settings2.gpsMinTime);

        // The NMEA engine: the phone's own sentences become the fixes.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(
                BluetoothGpsReceiver.sentence("GPRMC,101500.00,A,4000.000,N,10500.000,W,0.0,0.0,161226,,"), 0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(
                BluetoothGpsReceiver.sentence("GPGGA,101500.00,4000.000,N,10500.000,W,1,07,1.0,1600.0,M,0.0,M,,"), 0);
        // With the NMEA engine the RMC and GGA pair becomes a fix: 4000.000 N is 40.0 and
        // 10500.000 W is -105.0.
        waitFor("the NMEA fix on the main screen", () -> activity.lastLocation != null);
        assertEquals(40.0, activity.lastLocation.getLatitude(), 1e-9);
        assertEquals(-105.0, activity.lastLocation.getLongitude(), 1e-9);
    }

    @Test
    public void recordingALineKeepsTheServiceInTheForeground() {
        // Creating a project completes later, so the test waits before drawing.
        activity.createNewProject("Field", "");
        waitFor("the new project", () -> activity.currentProject != null);
        // Gives the main screen a location before the quick-line button starts a line.
        phoneFix(45.5, -122.25, 0f);

        activity.findViewById(R.id.ibQuickLine).performClick();
        assertNotNull(activity.mapEditOverlay.activeDrawing);
        // Starting a line puts the service in the foreground; its notification reads Line, and the
        // first action's PendingIntent must be immutable.
        android.app.Notification notification = shadowOf(activity.backgroundService).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Line", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isImmutable());
    }

    @Test
    public void gpxTrackRecordedFromTheStatusScreen() throws Exception {
        GpsStatusActivity status = openStatusScreen();
        Button track = status.findViewById(R.id.btnTrack);
        // The track button opens a confirm dialog; its positive button starts the recorder on the
        // main screen and shows the record indicator once the looper idles.
        track.performClick();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mapEditOverlay.locationTracker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordIndicator).getVisibility());

        TrackLogOverlay tracker = activity.mapEditOverlay.locationTracker;
        phoneFix(45.5, -122.25, 0f);
        // The recorder's private pendingPoints grows by one for each fix it takes; waiting for
        // each count keeps the two fixes, 0.001 degrees of latitude apart, from racing.
        waitFor("the first fix on the track", () -> ReflectionHelpers.<List<?>>getField(tracker, "pendingPoints").size() == 1);
        phoneFix(45.501, -122.25, 0f);
        waitFor("the fixes on the track", () -> ReflectionHelpers.<List<?>>getField(tracker, "pendingPoints").size() == 2);
        // A second click stops recording, removes the tracker, hides the indicator and leaves the
        // points in a GPX file.
        track.performClick();
        assertNull(activity.mapEditOverlay.locationTracker);
        assertEquals(View.GONE, activity.findViewById(R.id.recordIndicator).getVisibility());

        // Exactly one .gpx file is expected, so TRACKS_PATH must hold no other track; listFiles
        // returns null if the folder does not exist, which fails on gpx.length.
        File[] gpx = new File(MapItFastApp.TRACKS_PATH).listFiles((dir, name) -> name.endsWith(".gpx"));
        assertEquals(1, gpx.length);
        String content = new String(Files.readAllBytes(gpx[0].toPath()));
        assertTrue(content, content.contains("lat=\"45.5\"") && content.contains("lat=\"45.501\"") && content.contains("</gpx>"));
    }

    @Test
    public void headerMovesTheMapOnlyForFixesWithinTheAccuracySetting() {
        phoneFix(45.5, -122.25, 0f);
        assertEquals(45.5, activity.mapHolder.layerOverlay.center.getLatitude(), 1e-6);
        // 50 m is 164.04 feet, shown as 164.0 ft; the header and lastLocation take the fix, but 50
        // m exceeds 24.384 m, so the map centre stays at 45.5.
        phoneFix(45.6, -122.25, 0f, 50f);  // worse than the default 80 feet (24.384 m)
        assertEquals("Accuracy: 164.0 ft", text(activity.getWindow().getDecorView(), R.id.gpsAccuracy));
        assertEquals(45.5, activity.mapHolder.layerOverlay.center.getLatitude(), 1e-6);
        assertEquals(45.6, activity.lastLocation.getLatitude(), 1e-9);
    }

    @Test
    public void headerMovesTheMapForAnyFixWhenTheAccuracySettingIsOff() {
        // 304.8 m is 1000 feet; at this value even a 500 m fix moves the map, so the setting no
        // longer filters. The finally block restores the 24.384 m default in the static.
        Settings2.gpsMinAccuracy = 304.8f;  // "1000 Feet (Off)"
        try {
            phoneFix(45.6, -122.25, 0f, 500f);
            assertEquals(45.6, activity.mapHolder.layerOverlay.center.getLatitude(), 1e-6);
        } finally {
            Settings2.gpsMinAccuracy = 24.384f;
        }
    }

    @Test
    public void rotateMapFromTheDisplaySettingsTurnsTheMapToTheHeading() {
        phoneFix(45.5, -122.25, 90f);
        // Before rotation is turned on the map stays north-up despite a 90 degree bearing.
        assertEquals(0f, activity.mapHolder.mapView.getMapOrientation(), 1e-3);
        // Action 308 opens the display settings; the Rotate Map checkbox is found by its text, and
        // the first match is used.
        activity.handleOptionsAction(308);
        AlertDialog display = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> found = new ArrayList<>();
        display.getWindow().getDecorView().findViewsWithText(found, "Rotate Map", View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) found.get(0)).setChecked(true);
        display.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phoneFix(45.6, -122.25, 90f);
        // With rotation on, the map turns by the negative bearing: 90 gives -90.
        assertEquals(-90f, activity.mapHolder.mapView.getMapOrientation(), 1e-3);
    }

    @Test
    public void accuracyAndDistanceChoicesStoreTheMetresTheirLabelsName() {
        // Runs both unit systems over the first two settings entries, accuracy and distance,
        // checking every spinner choice.
        for (boolean metric : new boolean[] {false, true}) {
            Settings2.mapDisplayMetricMeasure = metric;
            for (int entry = 0; entry < 2; entry++) {
                activity.handleOptionsAction(304);
                ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
                menu.performItemClick(null, entry, entry);
                Spinner choices = (Spinner) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
                for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                    String label = choices.getAdapter().getItem(i).toString();
                    // Each choice carries a private float value in metres.
                    float value = ReflectionHelpers.<Float>getField(choices.getAdapter().getItem(i), "value");
                    if (label.startsWith("Off")) {
                        assertEquals(0f, value, 0);
                        continue;
                    }
                    // The number is the text before the first space: 40 Feet gives 40, expecting
                    // 12.192 m within 0.05; metric labels must match their number directly, and
                    // Off must store 0.
                    float number = Float.parseFloat(label.substring(0, label.indexOf(' ')));
                    assertTrue(label, label.contains(metric ? " Meter" : " Feet"));
                    assertEquals(label, metric ? number : number * 0.3048f, value, 0.05f);
                }
            }
        }
        // Puts the static unit flag back to feet for later tests.
        Settings2.mapDisplayMetricMeasure = false;
    }

    /** Collects what the parser reports for the sentences given. */
    private static List<Location> parse(String... sentences) {
        List<Location> fixes = new ArrayList<>();
        // Only fixes are kept; onError rethrows as an AssertionError, so any parse exception fails
        // the test.
        NmeaGpsParser parser = new NmeaGpsParser(new GpsListener() {
            public void onError(Exception e) { throw new AssertionError(e); }
            public void onLocationUpdated(Location l) { fixes.add(l); }
            public void onSatellitesUpdated(List<GpsSatellite> s) { }
            public void onSentence(String sentence) { }
            public void onSatelliteCounts(int inView, int inFix) { }
            public void onStop() { }
            public void onStart() { }
        });
        for (String sentence : sentences) {
            // Sentences already starting with $ pass unchanged; others are wrapped by
            // BluetoothGpsReceiver.sentence first.
            parser.parse(sentence.startsWith("$") ? sentence : BluetoothGpsReceiver.sentence(sentence));
        }
        return fixes;
    }

    @Test
    public void nmeaFixesNeedAValidVelocityAndPositionOfTheSameTime() {
        // S and W are negative; knots become m/s; HDOP x 4 is the accuracy.
        List<Location> fixes = parse("GPRMC,081500.00,A,3345.000,S,07030.000,W,10.0,45.0,161226,,",
                "GPGGA,081500.00,3345.000,S,07030.000,W,1,06,1.5,500.0,M,0.0,M,,");
        assertEquals(1, fixes.size());
        // 3345.000 S is 33 degrees 45 minutes, -33.75; 07030.000 W is -70.5.
        assertEquals(-33.75, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(-70.5, fixes.get(0).getLongitude(), 1e-9);
        // 10 knots x 0.514444 = 5.14444 m/s; HDOP 1.5 x 4 gives 6 m accuracy.
        assertEquals(5.14444f, fixes.get(0).getSpeed(), 1e-4);
        assertEquals(6f, fixes.get(0).getAccuracy(), 1e-6);

        // A void RMC, a GGA without a fix, and parts of two different times give no fix.
        assertEquals(0, parse("GPRMC,081500.00,V,3345.000,S,07030.000,W,10.0,45.0,161226,,",
                "GPGGA,081500.00,3345.000,S,07030.000,W,1,06,1.5,500.0,M,0.0,M,,").size());
        // A GGA with fix quality 0 and no HDOP gives no fix even after a valid RMC.
        assertEquals(0, parse("GPRMC,081500.00,A,3345.000,S,07030.000,W,10.0,45.0,161226,,",
                "GPGGA,081500.00,3345.000,S,07030.000,W,0,00,,,M,,M,,").size());
        // RMC at 081500 and GGA at 081501 have different times, so they are not paired.
        assertEquals(0, parse("GPRMC,081500.00,A,3345.000,S,07030.000,W,10.0,45.0,161226,,",
                "GPGGA,081501.00,3345.000,S,07030.000,W,1,06,1.5,500.0,M,0.0,M,,").size());

        // A correction (GST) received just before the position gives the accuracy instead of HDOP.
        fixes = parse("GPGST,081500.00,0.5,0.4,0.3,30.0,0.35,0.30,0.8",
                "GPRMC,081500.00,A,3345.000,S,07030.000,W,10.0,45.0,161226,,",
                "GPGGA,081500.00,3345.000,S,07030.000,W,4,12,0.8,500.0,M,0.0,M,,");
        // GST standard deviations 0.35 and 0.30 give hypot 0.461 m, replacing the HDOP estimate of
        // 0.8 x 4 = 3.2 m.
        assertEquals((float) Math.hypot(0.35, 0.30), fixes.get(0).getAccuracy(), 1e-6);
    }
}
