/*
 * Tests the sync engine of the main activity under Robolectric against a SyncServer started on a
 * free port for each test. The tests cover login, the sync settings dialog, force sync through the
 * on-screen console, background sync of map objects and pictures, project download, location
 * sharing and spray-job sync. Before each test the databases are reset, the server gets two
 * accounts (the first at enterprise level), and the activity starts bound to that server; after
 * each test the engine is shut down and the server stopped. Helpers drive dialogs by their row
 * positions and poll with waitFor, while a second HTTP client logs in directly to act as another
 * device.
 */
package app.telvonex;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.SyncServer;

import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.UrlEncoder;
import com.dorlero.MapItFast.Tools.ValueConverter;

import app.database.Project;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.map.MapItemOverlay;
import app.proto.Catalog;
import app.proto.Link;
import app.proto.Record;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKBWriter;

@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {
    private SyncServer server;
    private MapItFastMobile activity;

    @Before
    public void startServer() throws Exception {
        // a fresh process: the database singletons of an earlier test are dropped
        TestApp.freshDatabases();
        // A new server on any free port for each test, so projects, assets and locations never
        // carry over between tests.
        server = new SyncServer();
        server.start(0);
        // The first account is enterprise level, which the asset and level checks depend on; the
        // second uses the default level.
        server.addUser("ann", "s3cret pw", SyncServer.Level.ENTERPRISE);
        server.addUser("bob", "pw2");
        activity = TestApp.startWithServer(server).get();
    }

    @After
    public void stopServer() {
        // activity is null if startup threw in startServer, and then only the server is stopped.
        if (activity != null) activity.syncEngine.shutdown();
        server.stop();
    }

    static String title(Dialog d) {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return String.valueOf(shadowOf((AlertDialog) d).getTitle());
    }

    private AlertDialog logIn(String user, String password) {
        // After this action the latest dialog is the login form, whose fields and positive button
        // are used below.
        activity.handleOptionsAction(302);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The regex accepts either outcome, so a failed login ends the wait as well as a
        // successful one.
        waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).matches("Login (Successful|Failed)"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void logInStoresTheTokenAndAppliesTheAccountLevel() {
        AlertDialog result = logIn("ann", "s3cret pw");
        assertEquals("Login Successful", title(result));
        SharedPreferences prefs = activity.getPrefs();
        assertEquals("ann", prefs.getString("clUsr", null));
        // The stored level value is checked only by its fixed prefix.
        assertTrue(prefs.getString("clLvl", "").startsWith("N4n49f00)999AgT3.14159"));
        assertEquals(MapItFastMobile.AccountLevel.ENTERPRISE, activity.accountLevel);
        assertEquals("ann", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertTrue(SyncEngine.isLoggedIn());
    }

    @Test
    public void aRejectedLoginShowsTheFailureAndTheLoginAgain() {
        // Wrong password, empty password and empty user name must each fail the same way.
        for (String[] attempt : new String[][] {{"bob", "wrong"}, {"bob", ""}, {"", "pw2"}}) {
            int before = ShadowDialog.getShownDialogs().size();
            AlertDialog result = logIn(attempt[0], attempt[1]);
            assertEquals("Login Failed", title(result));
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The second-to-last dialog shown is the login form again; the last is the failure
            // message.
            assertTrue(shown.get(shown.size() - 2).findViewById(R.id.login_username) != null);
            assertEquals(before + 4, shown.size());   // login, progress, login again, failure
            assertNull(activity.getPrefs().getString("clLvl", null));
            // A failed login stores "LF" under clBad and leaves no level, so the account stays
            // FREE.
            assertEquals("LF", activity.getPrefs().getString("clBad", null));
            assertEquals(MapItFastMobile.AccountLevel.FREE, activity.accountLevel);
        }
    }

    @Test
    public void syncSettingsAreSavedAndSyncIsSwitchedOn() {
        logIn("ann", "s3cret pw");
        activity.handleOptionsAction(305);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sync_settings), title(settings));
        TableLayout table = (TableLayout) shadowOf(settings).getView();
        // The checkboxes are found by row, 0 to 4, as the first child of each row; reordering the
        // rows breaks these lookups.
        CheckBox ssl = (CheckBox) ((android.view.ViewGroup) table.getChildAt(0)).getChildAt(0);
        CheckBox enabled = (CheckBox) ((android.view.ViewGroup) table.getChildAt(1)).getChildAt(0);
        CheckBox location = (CheckBox) ((android.view.ViewGroup) table.getChildAt(2)).getChildAt(0);
        CheckBox forms = (CheckBox) ((android.view.ViewGroup) table.getChildAt(3)).getChildAt(0);
        CheckBox pics = (CheckBox) ((android.view.ViewGroup) table.getChildAt(4)).getChildAt(0);
        assertFalse(ssl.isChecked());
        enabled.setChecked(true);
        location.setChecked(false);
        forms.setChecked(false);
        pics.setChecked(false);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the preferences below are already
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = activity.getPrefs();
        assertTrue(prefs.getBoolean("SyncEnabled", false));
        assertFalse(prefs.getBoolean("SyncShareMyLocation", true));
        assertFalse(prefs.getBoolean("autoDownloadForms", true));
        assertFalse(prefs.getBoolean("autoDownloadPics", true));
        assertFalse(prefs.getBoolean("SyncUseHttps", true));
        // The static Settings2 flags change at once, not only the stored preferences.
        assertTrue(Settings2.syncEnabled);
        assertTrue(Settings2.backgroundSyncEnabled);
    }

    @Test
    public void turningLocationSharingOffTakesEffectAtOnceAndShowsWhenReopened() {
        logIn("ann", "s3cret pw");
        activity.handleOptionsAction(305);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        TableLayout table = (TableLayout) shadowOf(settings).getView();
        CheckBox location = (CheckBox) ((android.view.ViewGroup) table.getChildAt(2)).getChildAt(0);
        // After login, location sharing starts switched on.
        assertTrue(location.isChecked());
        location.setChecked(false);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings2.syncShareMyLocation);

        activity.handleOptionsAction(305);
        table = (TableLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The reopened dialog reads the saved value, so the box comes back unchecked.
        assertFalse(((CheckBox) ((android.view.ViewGroup) table.getChildAt(2)).getChildAt(0)).isChecked());
    }

    /** A new current project holding a point, a line and a polygon, as the map tools store them. */
    private Project projectWithObjects(String title) {
        activity.createNewProject(title, "north block");
        // Waiting on the title as well keeps an earlier current project from ending the wait.
        waitFor(() -> activity.currentProject != null && title.equals(activity.currentProject.title));
        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        Waypoint point = new Waypoint();
        point.position = activity.currentProject.localProjectId;
        point.name = "Gate";
        point.latitude = 45.1;
        point.longitude = -93.2;
        db.getPointDao().insertAndGetId(point);
        TrackRecord line = new TrackRecord();
        line.projectId = activity.currentProject.localProjectId;
        line.name = "Fence";
        // Coordinates are x = longitude, y = latitude, encoded as WKB the way the map tools store
        // them.
        line.payload = new WKBWriter().write(new GeometryFactory().createLineString(
                new Coordinate[] {new Coordinate(-93.2, 45.1), new Coordinate(-93.21, 45.11)}));
        db.getGeoLineDao().insert(line);
        TrackRecord2 polygon = new TrackRecord2();
        polygon.projectId = activity.currentProject.localProjectId;
        polygon.name = "Block";
        // The ring is closed: its last coordinate repeats the first, and four points are the
        // fewest a JTS ring accepts.
        polygon.geometry = new WKBWriter().write(new GeometryFactory().createPolygon(new Coordinate[] {new Coordinate(-93.2, 45.1),
                new Coordinate(-93.21, 45.1), new Coordinate(-93.21, 45.11), new Coordinate(-93.2, 45.1)}));
        db.getGeoPolygonDao().insert(polygon);
        return activity.currentProject;
    }

    /** A picture file as the camera leaves it, stored in the current project. */
    private void addPicture() throws Exception {
        java.io.File file = new java.io.File(activity.getFilesDir(), "gate.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // An 8 x 8 bitmap saved as a JPEG at quality 90 gives a small, real image file for the
            // picture row.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.position = activity.currentProject.localProjectId;
        photo.title = "Gate photo";
        photo.filePath = file.getAbsolutePath();
        photo.fileName = file.getName();
        MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(photo);
    }

    /** Sync settings → report → "Force Sync Current"; returns the console text when it is done. */
    private String forceSync() {
        startForceSync();
        // Done when the console's cancel button shows the close label; the button is absent before
        // the console opens.
        waitFor(() -> activity.findViewById(R.id.btnConsoleCancel) != null
                && activity.getString(R.string.close).equals(((Button) activity.findViewById(R.id.btnConsoleCancel)).getText().toString()));
        return ((TextView) activity.findViewById(R.id.tvConsoleData)).getText().toString();
    }

    private void startForceSync() {
        // An open console is closed first so the wait in forceSync cannot end on a previous run's
        // close button.
        if (activity.findViewById(R.id.btnConsoleCancel) != null) activity.findViewById(R.id.btnConsoleCancel).performClick();
        activity.handleOptionsAction(305);
        TableLayout table = (TableLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((Button) ((android.view.ViewGroup) table.getChildAt(5)).getChildAt(0)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another device of user bob, talking to the server directly. */
    private OkHttpClient otherDevice() throws Exception {
        // The cookie jar keeps every cookie from the login response and sends all of them with
        // each later request.
        List<Cookie> jar = new java.util.ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) { jar.addAll(cookies); }
            public List<Cookie> loadForRequest(HttpUrl url) { return jar; }
        }).build();
        // The password goes through UrlEncoder; the install id "other" marks this client as a
        // separate device.
        String login = new JSONObject().put("Username", "bob").put("Password", UrlEncoder.encode("pw2")).put("InstallId", "other").toString();
        client.newCall(new Request.Builder().url(server.getBaseUrl() + "/api/Login")
                .post(RequestBody.create(login, MediaType.get("application/json"))).build()).execute().close();
        return client;
    }

    private static void post(OkHttpClient client, String url, byte[] body) throws Exception {
        // The response is closed without checking its status code.
        client.newCall(new Request.Builder().url(url).post(RequestBody.create(body, MediaType.get("application/x-protobuf"))).build()).execute().close();
    }

    @Test
    public void forceSyncSendsEachObjectOnceAndReportsIt() throws Exception {
        logIn("ann", "s3cret pw");
        Project project = projectWithObjects("Field A");
        activity.handleOptionsAction(305);
        TableLayout table = (TableLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((Button) ((android.view.ViewGroup) table.getChildAt(5)).getChildAt(0)).performClick();
        WebView report = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The report is HTML loaded into a WebView; it must name the project and contain the
        // "<b>X</b>" marker.
        String html = shadowOf(report).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Field A") && html.contains("<b>X</b>"));

        String console = forceSync();
        assertTrue(console, console.contains("Login Okay.") && console.contains("Project Added to Server")
                && console.contains("Inserted Point Ids: ") && console.contains("Inserted Line Ids: ")
                && console.contains("Finished Map Object Send"));
        // The server holds only this project, so the first id is the one just sent.
        Catalog sent = server.getProject(server.getProjectIds().get(0));
        assertEquals("Field A", sent.getTitle());
        assertEquals(1, sent.getPointsCount());     // points
        assertEquals(1, sent.getLinesCount());      // lines
        assertEquals(1, sent.getPolygonsCount());     // polygons
        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        // The local project row gets the server's project id.
        assertEquals(server.getProjectIds().get(0), db.getProjectDao().get(project.localProjectId).projectId);
        // Once sent, the project's points are no longer listed by findAllByGroup.
        assertTrue(db.getPointDao().findAllByGroup(project.localProjectId).isEmpty());
    }

    @Test
    public void aPictureKeptOnlyInTheDatabaseIsSentWithItsImageByTheBackgroundSync() throws Exception {
        logIn("ann", "s3cret pw");
        Project project = projectWithObjects("Field C");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        Photo photo = new Photo();
        photo.position = activity.currentProject.localProjectId;
        photo.title = "Stored photo";
        photo.fileName = "stored.jpg";
        photo.imageData = jpeg.toByteArray();
        MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(photo);
        // stored bytes too many for one cursor window
        Photo large = new Photo();
        large.position = activity.currentProject.localProjectId;
        // 2,500,000 zero bytes, stored in the database and not as a file.
        large.imageData = new byte[2500000];
        int largeId = (int) MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(large);

        activity.setSyncEnabled(true);
        waitFor(() -> server.getProjectIds().size() == 1
                && MapItFastDatabase.getDatabase(activity).getPointDao().findAllByGroup(project.localProjectId).isEmpty());
        Catalog sent = server.getProject(server.getProjectIds().get(0));
        // Both database-held pictures reach the server, and the small one arrives with its image
        // bytes.
        assertEquals(2, sent.getPicturesCount());
        assertTrue(sent.getPictures().get(0).getImageData().size() > 0);
        // the large picture too is marked with the server's id, its bytes kept
        waitFor(() -> MapItFastDatabase.getDatabase(activity).getPictureDao().findLatest(largeId).sortOrder != null);
        // After sync the large picture's 2,500,000 bytes can still be read back in full through
        // readImageBytes.
        assertEquals(2500000, MapItFastDatabase.getDatabase(activity).getPictureDao().findLatest(largeId).readImageBytes(MapItFastDatabase.getDatabase(activity)).length);
    }

    @Test
    public void backgroundSyncSendsNewObjectsAndBringsDownServerChanges() throws Exception {
        logIn("ann", "s3cret pw");
        Project project = projectWithObjects("Field B");
        addPicture();
        java.io.ByteArrayOutputStream asset = new java.io.ByteArrayOutputStream();
        // The asset record is written field by field by number and then parsed as Record, so these
        // numbers must match Record's schema.
        com.google.protobuf.CodedOutputStream out = com.google.protobuf.CodedOutputStream.newInstance(asset);
        out.writeInt32(1, 7);
        out.writeString(3, "Truck 7");
        out.writeMessage(101, ValueConverter.wrapDouble(45.6));
        out.writeMessage(102, ValueConverter.wrapDouble(-93.6));
        out.flush();
        server.addAsset(Record.parser().parseFrom(asset.toByteArray()));
        activity.setSyncEnabled(true);
        // the activity's engine ticks after 15 s, then every 30 s
        waitFor(() -> server.getProjectIds().size() == 1
                && MapItFastDatabase.getDatabase(activity).getPointDao().findAllByGroup(project.localProjectId).isEmpty());
        Catalog sent = server.getProject(server.getProjectIds().get(0));
        assertEquals(1, sent.getPointsCount());
        assertEquals(1, sent.getLinesCount());
        assertEquals(1, sent.getPolygonsCount());     // polygons
        assertEquals(1, sent.getPicturesCount());       // pictures
        assertTrue(sent.getPictures().get(0).getImageData().size() > 0);
        // the first run also fetched the meta lists
        waitFor(() -> server.getUserGuid("ann").equals(activity.getPrefs().getString("self_permission", null)));

        Waypoint other = new Waypoint();
        other.name = "Well";
        other.latitude = 45.3;
        other.longitude = -93.4;
        // The second account adds a point to the same server project, which the background sync
        // then has to bring down.
        post(otherDevice(), server.getBaseUrl() + "/api/MobileProject", Catalog.newBuilder().setProjectId(server.getProjectIds().get(0))
                .setTitle("Field B").addAllPoints(java.util.Collections.singletonList(Waypoint.toProto(other))).build().toByteArray());
        // Two points means the new one has been added beside the one sent earlier.
        waitFor(() -> MapItFastDatabase.getDatabase(activity).getPointDao().findByGroup(project.localProjectId).size() == 2);
        assertTrue(onMap("Well"));
        // The asset's position appears on the map only for enterprise accounts.
        waitFor(() -> onMap("Truck 7"));     // enterprise accounts see the assets' positions
    }

    @Test
    public void aProjectFromTheWebsiteIsListedDownloadedAndLoaded() throws Exception {
        logIn("ann", "s3cret pw");
        Waypoint point = new Waypoint();
        point.name = "Well";
        point.latitude = 45.3;
        point.longitude = -93.4;
        post(otherDevice(), server.getBaseUrl() + "/api/MobileProject",
                Catalog.newBuilder().setTitle("Orchard").addAllPoints(java.util.Collections.singletonList(Waypoint.toProto(point))).build().toByteArray());
        activity.handleOptionsAction(107);
        waitFor(() -> "Select Project".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        waitFor(() -> activity.currentProject != null && "Orchard".equals(activity.currentProject.title));
        assertEquals(server.getProjectIds().get(0), activity.currentProject.projectId);
        assertEquals(1, MapItFastDatabase.getDatabase(activity).getPointDao().findByGroup(activity.currentProject.localProjectId).size());
    }

    @Test
    public void myLocationIsSharedEvery15sAndOthersShowOnTheMap() throws Exception {
        long started = System.currentTimeMillis();
        logIn("ann", "s3cret pw");
        Project project = projectWithObjects("Field C");
        forceSync();
        int serverId = activity.currentProject.projectId;
        // Sleeps until 15.5 s after the test began, so a share is due when the fixes arrive.
        Thread.sleep(Math.max(0, 15500 - (System.currentTimeMillis() - started)));
        // Two fixes sent back to back must give one shared location, because they fall in the same
        // 15 s interval.
        for (int i = 0; i < 2; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(45.2 + i);
            fix.setLongitude(-93.3);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast")
                    .putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", fix));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.getLocations().size() == 1);
        // The extra half second checks that no second location is sent late.
        Thread.sleep(500);
        assertEquals(1, server.getLocations().size());
        // The first fix, 45.2, is the one shared.
        assertEquals(45.2, ValueConverter.unwrapDouble(server.getLocations().get(0).getLatitude()), 1e-9);

        // The second account reports its location for this project; after the next sync it appears
        // on the map under that account's name.
        post(otherDevice(), server.getBaseUrl() + "/api/UserLocation", Link.newBuilder().setProjectId(serverId)
                .setLatitude(ValueConverter.wrapDouble(45.5)).setLongitude(ValueConverter.wrapDouble(-93.5))
                .setItemTime(ValueConverter.wrapLong(System.currentTimeMillis())).build().toByteArray());
        forceSync();
        assertTrue(onMap("bob"));
    }

    private boolean onMap(String title) {
        MapItemOverlay overlay = activity.mapHolder.layerOverlay;
        boolean shown = false;
        // A linear scan over every overlay item; the |= keeps the result true once any title
        // matches.
        for (int i = 0; i < overlay.size(); i++) shown |= title.equals(overlay.getItem(i).getTitle());
        return shown;
    }

    @Test
    public void aCancelledForceSyncThatFailsFreesTheEngineForBackgroundSync() {
        logIn("ann", "s3cret pw");
        projectWithObjects("Field D");
        // Cancelled while another sync holds the engine: it stops waiting and leaves that sync's claim.
        activity.syncEngine.ready = false;
        startForceSync();
        activity.findViewById(R.id.btnConsoleCancel).performClick();
        waitFor(() -> activity.findViewById(R.id.btnConsoleCancel) == null);
        // The cancel does not take the claim away from the other sync.
        assertFalse(activity.syncEngine.ready);
        // The claim is handed back by hand so the next run can take the engine.
        activity.syncEngine.ready = true;

        server.stop();                              // the login check fails and the task returns early
        startForceSync();
        activity.findViewById(R.id.btnConsoleCancel).performClick();
        waitFor(() -> activity.findViewById(R.id.btnConsoleCancel) == null);
        // Even a run that fails its login check and is cancelled gives the engine back for
        // background sync.
        assertTrue(activity.syncEngine.ready);
    }

    @Test
    public void aFinishedSprayJobIsSentByTheBackgroundSync() throws Exception {
        // The session token is registered with the server before login so the spray sync's
        // requests are accepted.
        server.addCredentialKey(app.ixdetix.sync.ValnoToSync2.getSessionToken());
        logIn("ann", "s3cret pw");
        // A finished job as the dashboard leaves it: project 7, its application 1 and a logged spray line.
        TestApp.storeSprayJob(activity, null, null);
        android.database.sqlite.SQLiteDatabase db = app.database2.ValnoToDatabase.getInstance(activity).getWritableDatabase();
        android.content.ContentValues line = new android.content.ContentValues();
        line.put("SprayLineId", 1);
        line.put("ValnoToProjectId", 7);
        line.put("ApplicationNumber", 1);
        // A spray line for project 7, application 1, as the dashboard leaves it.
        db.insert("SprayLine", null, line);
        activity.setSyncEnabled(true);

        // The spray sync checks 19 s after the engine starts, then every minute; the project goes first, its application next.
        waitFor(() -> server.getValnoInserts("InsertProject").size() == 1 && count("SELECT COUNT(*) FROM ValnoToProject WHERE ServerId IS NOT NULL") == 1);
        assertTrue(server.getValnoInserts("InsertProject").get(0).contains("North Field"));
        // The application gets its ServerNumber only after the project has its ServerId.
        waitFor(() -> count("SELECT COUNT(*) FROM ProjectApplication WHERE ServerNumber IS NOT NULL") == 1);
        assertEquals(1, server.getValnoInserts("InsertApplication").size());
    }

    private int count(String sql) {
        // Runs a COUNT query on the spray database through TestApp and returns the single number.
        return TestApp.countSprayRows(activity, sql);
    }
}
