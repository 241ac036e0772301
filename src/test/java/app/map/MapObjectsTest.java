/*
 * Drives the main map screen under Robolectric through whole user jobs on map objects: placing
 * points, drawing and GPS-recording lines and polygons, naming them from a data dictionary,
 * opening the tap dialog to inspect, edit, buffer, delete or navigate, and writing GPX tracks,
 * including joining leftover temporary files at start. Each test starts from an empty database and
 * a fresh project made by the setup method. It then acts through clicks, synthetic touch events
 * and local broadcasts, and checks database rows, tracking rows, overlays and files. Background
 * work either runs inline by swapping the AsyncTask executor or is awaited with waitFor. The main
 * looper is idled after each UI step so posted work completes before the assertions.
 */
package app.map;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.Dialogs.SelectIcon;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.TestApp;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.database.DataDictionary;
import app.database.DataDictionaryItem;
import app.database.DeleteRequest;
import app.database.Icon;
import app.geoline.TrackRecord2;
import app.geoline.TrackRecord;
import app.geoline.Waypoint;
import app.proto.DictionaryEntryMessage;
import app.talnobex.PictureFormRow;

/** The map-object jobs of the main screen: points, lines, polygons, their dialog and tracks. */
@RunWith(RobolectricTestRunner.class)
public class MapObjectsTest {
    /**
     * App database singleton for the test application; cleared in setup so each test sees only the
     * rows it stores itself.
     */
    private MapItFastDatabase db;
    /**
     * Main activity started fresh for each test; the helpers read its map holder, edit overlay,
     * GPS tracker and preferences directly.
     */
    private MapItFastMobile activity;

    /**
     * Runs before every test: wipes all tables, starts the activity and creates a project named
     * Field, so getCurrentProjectId has a value for the storing helpers.
     */
    @Before
    public void startWithProject() {
        db = MapItFastDatabase.getDatabase(RuntimeEnvironment.getApplication());
        db.clearAllTables();
        activity = TestApp.start().get();
        // From here AsyncTasks run inline on the calling thread, so the project creation started
        // next completes synchronously; idling the looper afterwards delivers whatever it posted
        // back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.createNewProject("Field", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default executor; tests that need background work finished later either
        // swap it again, as reloadProject does, or poll with waitFor.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** A fix as the GPS receiver hands it to the activity. */
    private Location fix(double lat, double lon) {
        // The same Location object is handed to the activity and to the static holder of the GPS
        // screen, so callers that change the returned object, such as setting a bearing, change
        // what the activity holds.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        activity.lastLocation = location;
        GpsStatusActivity.setLastLocation(location);
        return location;
    }

    private View namingDialogView() {
        // The naming dialog is a fragment found by tag; the assert turns a missing dialog into a
        // readable failure instead of a null pointer on the next line.
        DialogFragment naming = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        assertNotNull("naming dialog shown", naming);
        return naming.getDialog().getWindow().getDecorView();
    }

    private void nameAndConfirm(String name) {
        View dialog = namingDialogView();
        ((EditText) dialog.findViewById(R.id.naming_tool_name_input)).setText(name);
        // Pressing the positive button confirms the typed name; the idle then runs what the
        // confirm posted, such as storing the new object.
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the map at the given screen pixel. */
    private GeoPoint tap(int x, int y) {
        MapView map = activity.mapHolder.mapView;
        // Down and up share one pixel and are 50 ms apart, well inside the long-press timeout, so
        // the map sees a tap rather than a long press or a drag.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The geo position under the tapped pixel is read from the projection after the idle;
        // callers compare stored coordinates with it to 1e-9 degrees.
        return (GeoPoint) map.getProjection().fromPixels(x, y);
    }

    /** A fix broadcast by the background service, as the GPS receiver gets it. */
    private void broadcastFix(double lat, double lon) {
        // The broadcast carries the location under these action and extra strings; fix also
        // updates the activity and GPS screen holders before sending.
        Intent intent = new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast");
        intent.putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", fix(lat, lon));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the GPS screen's last location holds exactly these coordinates; exact
        // double comparison works because the same literal values are passed through unchanged.
        waitFor(() -> GpsStatusActivity.getLastLocation() != null
                && GpsStatusActivity.getLastLocation().getLatitude() == lat && GpsStatusActivity.getLastLocation().getLongitude() == lon);
    }

    /** A polygon of the current project stored as the sync would leave it: a square of the given side in degrees. */
    private int storePolygon(String name, double south, double west, double side) {
        // Writes the row straight into the database without any map interaction, so reloadProject
        // is needed before the polygon appears on the map.
        TrackRecord2 rec = new TrackRecord2();
        rec.projectId = activity.getCurrentProjectId();
        rec.name = name;
        rec.description = "";
        rec.startTime = DateTime.now();
        // Coordinates are x = longitude, y = latitude; the ring lists the four corners
        // counter-clockwise from south-west and repeats the first, five coordinates in all. For
        // south 40.0, west -100.0, side 0.001 the corners reach 40.001 and -99.999.
        GeometryFactory factory = new GeometryFactory(new PrecisionModel(), 4152);
        rec.geometry = new WKBWriter().write(factory.createPolygon(new Coordinate[]{new Coordinate(west, south),
                new Coordinate(west + side, south), new Coordinate(west + side, south + side),
                new Coordinate(west, south + side), new Coordinate(west, south)}));
        // The DAO returns the new row id as a long; it is narrowed to int for the int-keyed
        // lookups in the tests.
        return (int) db.getGeoPolygonDao().insert(rec);
    }

    private int storePoint(String name, double lat, double lon, Integer serverId) {
        // The project id goes into position, which findByGroup is then queried with, and the
        // server id into sortOrder: null marks a point never synced, while 77 in the delete test
        // is the id its server delete is queued under.
        Waypoint point = new Waypoint();
        point.position = activity.getCurrentProjectId();
        point.name = name;
        point.note = "";
        point.latitude = lat;
        point.longitude = lon;
        point.altitude = 0.0;
        // Starts at 3; the icon tests later find the picked icon id in this field.
        point.photoCount = 3;
        point.sortOrder = serverId;
        point.date = DateTime.now();
        return (int) db.getPointDao().insertAndGetId(point);
    }

    /** Loads the current project onto the map again, as the project list does. */
    private void reloadProject() {
        // Same inline-executor swap as in setup, so the project has finished loading onto the map
        // when the method returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.loadProject(activity.getCurrentProjectId(), true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Taps the map where the given position is shown and waits out the double-tap time. */
    private void tapOn(GeoPoint position, int dy) {
        // Converts the geo position to its current screen pixel, so the tap lands on the object
        // whatever zoom and centre the map has; dy shifts the tap vertically, and the point tests
        // pass -5 to tap five pixels above the point's position.
        Point pixel = activity.mapHolder.mapView.getProjection().toPixels(position, null);
        tap(pixel.x, pixel.y + dy);
        // Advancing the looper clock 500 ms lets a pending double-tap wait run out, so the
        // single-tap handling that opens the object dialog fires before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The map object dialog's INFO tab. */
    private View infoTab() {
        // The INFO tab is taken as the first child fragment of the object dialog; a change in tab
        // order would send callers looking for their buttons in the wrong view.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog");
        assertNotNull("object dialog shown", dialog);
        return dialog.getChildFragmentManager().getFragments().get(0).getView();
    }

    private View latestDialog(String tag) {
        // Unlike namingDialogView there is no assert here, so a missing fragment fails with a null
        // pointer.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void quickPointIsAddedAtTheFixMovedByTheGpsOffsetNamedAndStored() {
        // The position must be known before the quick point button is pressed, since the point is
        // placed from it.
        fix(48.0, 11.0);
        activity.gpsTracker.offsetEnabled = true;
        activity.gpsTracker.offsetAmount = 10;
        activity.gpsTracker.offsetUnits = "meters";
        activity.gpsTracker.offsetLeft = false;
        // Compass rotation 0 faces north, so an offset to the right (offsetLeft false) moves the
        // point due east and leaves its latitude as it was.
        GpsTracker.compassRotation = 0;
        activity.findViewById(R.id.ibQuickPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Well");

        List<Waypoint> points = db.getPointDao().findByGroup(activity.getCurrentProjectId());
        assertEquals(1, points.size());
        Waypoint point = points.get(0);
        assertEquals("Well", point.name);
        // Latitude stays 48.0. For the longitude: cos 48° ≈ 0.6691, and 111195 × 0.6691 ≈ 74404 m
        // per degree, so 10 m adds about 0.0001344° and gives 11.0001344.
        assertEquals(48.0, point.latitude, 1e-6);
        // 10 m to the right of north is east: longitude grows by about 10 / (111320 * cos 48) degrees.
        assertEquals(11.0 + 10 / (111195 * Math.cos(Math.toRadians(48))), point.longitude, 1e-6);
        // Creating the point also adds a tracking row for the sync and a marker in the layer
        // overlay, besides the point row.
        assertNotNull(db.getPointTrackingDao().findByLocalId(point.id));
        assertNotNull(activity.mapHolder.layerOverlay.findPointById(point.id));

        // A long press arms the map: the next tap places a point there.
        activity.findViewById(R.id.ibQuickPoint).performLongClick();
        // The stored point is compared to the tapped geo position to 1e-9, so it sits exactly
        // where the tap landed, not at the GPS position still held by the activity.
        GeoPoint tapped = tap(100, 100);
        nameAndConfirm("Stile");
        // Found by name because the project now holds two points and findByGroup gives no order
        // the test relies on.
        Waypoint stile = db.getPointDao().findByGroup(activity.getCurrentProjectId()).stream().filter(p -> "Stile".equals(p.name)).findFirst().get();
        assertEquals(tapped.getLatitude(), stile.latitude, 1e-9);
        assertEquals(tapped.getLongitude(), stile.longitude, 1e-9);
    }

    @Test
    public void polygonDrawnByTappingVerticesIsSavedWithItsArea() throws Exception {
        // A long press on the polygon button starts a hand-drawn polygon; naming comes first, and
        // taps add vertices only after switching to add-vertex mode.
        activity.findViewById(R.id.ibQuickPolygon).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Pond");
        activity.findViewById(R.id.modeAddVert).performClick();
        // Four taps 200 px apart on screen make a square; their geo positions feed the expected
        // area below.
        GeoPoint a = tap(50, 50), b = tap(250, 50), c = tap(250, 250), d = tap(50, 250);
        // Captured before saving, so the area can still be read from this object afterwards.
        PolygonOverlay polygon = (PolygonOverlay) activity.mapHolder.layerOverlay.currentTrackItem;
        activity.findViewById(R.id.btnPolySave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<TrackRecord2> rows = db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId());
        assertEquals(1, rows.size());
        assertEquals("Pond", rows.get(0).name);
        Geometry shape = new WKBReader().read(rows.get(0).geometry);
        // Four vertices closed into a ring give five coordinates.
        assertEquals(5, shape.getCoordinates().length);
        assertNotNull(db.getGeoPolygonTrackingDao().findByLocalId(rows.get(0).rowId));
        // The area on the sphere of the tapped square, in square metres.
        double height = (a.getLatitude() - d.getLatitude()) * 111195;
        double width = (b.getLongitude() - a.getLongitude()) * 111195 * Math.cos(Math.toRadians((a.getLatitude() + d.getLatitude()) / 2));
        assertEquals(width * height, polygon.getArea(), width * height * 0.01);
        // Once the polygon is stored, the save button is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPolySave).getVisibility());
    }

    @Test
    public void movingOrRemovingAVertexWhileDrawingAPolygonChangesItsArea() {
        // A fixed zoom keeps the pixel-to-distance scale stable while the drawn shapes are
        // compared.
        activity.mapHolder.mapController.setZoom(15.0);
        activity.findViewById(R.id.ibQuickPolygon).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Pond");
        activity.findViewById(R.id.modeAddVert).performClick();
        tap(50, 50);
        tap(250, 50);
        tap(250, 250);
        tap(50, 250);
        PolygonOverlay polygon = (PolygonOverlay) activity.mapHolder.layerOverlay.currentTrackItem;
        // The square's area is the reference; the later checks compare ratios to it, so the exact
        // scale cancels out.
        double square = polygon.getArea();
        // Dragging the third vertex 200 px to the right makes a trapezoid of one and a half squares.
        MapView map = activity.mapHolder.mapView;
        long t = SystemClock.uptimeMillis();
        // Down on the third vertex, a move 200 px right, and up there: a drag, which moves the
        // vertex. Corners (50,50), (250,50), (450,250), (50,250) have parallel sides of 200 and
        // 400 px at a height of 200, so the area is 60000 px² against 40000 for the square.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 250, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 450, 250, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 450, 250, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(square * 1.5, polygon.getArea(), square * 0.02);
        // Removing the moved vertex leaves the triangle of the other three: half a square.
        tap(450, 250);
        // The tap on the vertex opens a removal confirmation and its positive button removes it.
        // The remaining (50,50), (250,50), (50,250) span 200 × 200 / 2 = 20000 px², half of 40000;
        // the tolerance is 2 % of the square.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(square / 2, polygon.getArea(), square * 0.02);
    }

    @Test
    public void polygonAndLineRecordedFromGpsInTheTwoPanelsAreStoredWhenStopped() throws Exception {
        // A known position is needed before the quick buttons start GPS-based recording.
        fix(48.0, 11.0);
        // A plain click, unlike the long press of the drawing tests, starts a polygon recorded
        // from GPS in panel 1; the quick line click then starts a line recorded in panel 2.
        activity.findViewById(R.id.ibQuickPolygon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Field edge");
        activity.findViewById(R.id.ibQuickLine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Fence");
        SharedPreferences prefs = activity.getPrefs();
        // The ids of the recordings in progress are kept in preferences, one key per panel; they
        // are read now because stopping removes the keys.
        int polygonId = prefs.getInt("ActivePoly", 0), lineId = prefs.getInt("ActivePoly2", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addPolyLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addPolyLayout2).getVisibility());

        // The line sits in activeDrawing2, the second panel's slot; its private vertices map is
        // counted by reflection to know when each broadcast position has been taken, so renaming
        // that field breaks the test.
        MapPolyline fence = (MapPolyline) activity.mapEditOverlay.activeDrawing2;
        broadcastFix(48.0, 11.0);
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(fence, "vertices").size() == 1);
        broadcastFix(48.001, 11.0);
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(fence, "vertices").size() == 2);
        // Only panel 1 is paused; the line in panel 2 keeps recording, which is why its count
        // still rises to 3.
        activity.findViewById(R.id.trackBasedPause).performClick();
        broadcastFix(48.0015, 11.0005);   // panel 1 is paused: only the line takes it
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(fence, "vertices").size() == 3);
        // After resume the two remaining broadcasts reach both recordings, so the line ends with
        // all five positions.
        activity.findViewById(R.id.trackBasedResume).performClick();
        broadcastFix(48.001, 11.001);
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(fence, "vertices").size() == 4);
        broadcastFix(48.0, 11.001);
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(fence, "vertices").size() == 5);
        // The panels are stopped in turn, each stop button clicked twice, with an idle after each
        // panel so its save completes before the next.
        for (int panel = 1; panel <= 2; panel++) {
            View stop = activity.findViewById(panel == 1 ? R.id.trackBasedStop : R.id.trackBasedStop2);
            stop.performClick();
            stop.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Stopping removes both preference keys and hides panel 1's controls.
        assertTrue(!prefs.contains("ActivePoly") && !prefs.contains("ActivePoly2"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addPolyLayout).getVisibility());
        TrackRecord2 polygon = db.getGeoPolygonDao().get(polygonId);
        assertEquals("Field edge", polygon.name);
        // Five vertices (resume adds the fix taken while paused) closed into a ring.
        assertEquals(6, new WKBReader().read(polygon.geometry).getCoordinates().length);
        assertNotNull(db.getGeoPolygonTrackingDao().findByLocalId(polygonId));
        // The line's geometry is written in the background, so the test polls until both the row
        // and its payload exist.
        waitFor(() -> db.getGeoLineDao().get(lineId) != null && db.getGeoLineDao().get(lineId).payload != null);
        TrackRecord line = db.getGeoLineDao().get(lineId);
        assertEquals("Fence", line.name);
        // Five positions and no closing point: a line keeps exactly the coordinates it took.
        assertEquals(5, new WKBReader().read(line.payload).getCoordinates().length);
        assertNotNull(db.getGeoLineTrackingDao().findByLocalId(lineId));
        // Both drawing slots are empty once the recordings end.
        assertTrue(activity.mapEditOverlay.activeDrawing == null && activity.mapEditOverlay.activeDrawing2 == null);
    }

    @Test
    public void namingOffersTheListsNamesForTheKindAndSavesNewNames() {
        // Builds dictionary 5 with a point item Oak (icon 9, used once), a line item Hedge and,
        // through the proto conversion, a point item Old oak with icon 503 and no use count.
        DataDictionary list = new DataDictionary();
        list.id = 5;
        list.title = "Trees";
        db.getDataDictionaryDao().insertAll(list);
        DataDictionaryItem oak = new DataDictionaryItem();
        oak.itemId = 50;
        oak.dictionaryId = 5;
        oak.title = "Oak";
        oak.isPoint = true;
        oak.isLine = oak.isPolygon = oak.isPicture = false;
        oak.iconId = 9;
        oak.timesUsed = 1;
        DataDictionaryItem hedge = new DataDictionaryItem();
        hedge.itemId = 51;
        hedge.dictionaryId = 5;
        hedge.title = "Hedge";
        hedge.isLine = true;
        hedge.isPoint = hedge.isPolygon = hedge.isPicture = false;
        db.getDataDictionaryItemDao().insert(oak, hedge);
        // An entry stored as the sync stores the server's entries: no use count yet.
        db.getDataDictionaryItemDao().insert(DataDictionaryItem.fromProto(DictionaryEntryMessage.newBuilder()
                .setId(52).setDataDictionaryId(5).setTitle("Old oak").setIsPoint(true).setIconId(503).build()));
        // Makes dictionary 5 the list the naming dialog offers.
        activity.getPrefs().edit().putInt("lastUsedList", 5).commit();
        fix(48.0, 11.0);

        activity.findViewById(R.id.ibQuickPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView names = namingDialogView().findViewById(R.id.naming_tool_listview);
        assertEquals(2, names.getAdapter().getCount());   // only the point names of the list
        // Row 0 is picked and confirmed; the asserts at the end show it was Oak, whose use count
        // goes from 1 to 2 and whose icon 9 is set on the new point.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        namingDialogView().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three points is placed at its own position.
        fix(48.002, 11.0);
        activity.findViewById(R.id.ibQuickPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        names = namingDialogView().findViewById(R.id.naming_tool_listview);
        // Row 1 is Old oak: its use count goes from none to 1, and its icon 503 is copied to the
        // point.
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        namingDialogView().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fix(48.001, 11.0);
        activity.findViewById(R.id.ibQuickPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A typed name that is not in the list is stored as a new item of the list.
        nameAndConfirm("Birch");

        List<Waypoint> points = db.getPointDao().findByGroup(activity.getCurrentProjectId());
        assertEquals(9, points.stream().filter(p -> p.name.equals("Oak")).findFirst().get().photoCount);   // the list item's icon
        assertEquals(503, points.stream().filter(p -> p.name.equals("Old oak")).findFirst().get().photoCount);
        assertEquals(2, (int) db.getDataDictionaryItemDao().getByDataDictionaryId(5).stream().filter(i -> i.itemId == 50).findFirst().get().timesUsed);
        assertEquals(1, (int) db.getDataDictionaryItemDao().getByDataDictionaryId(5).stream().filter(i -> i.itemId == 52).findFirst().get().timesUsed);
        DataDictionaryItem birch = db.getDataDictionaryItemDao().getByDataDictionaryId(5).stream().filter(i -> "Birch".equals(i.title)).findFirst().get();
        // The new item is point-only and has a negative item id, unlike the ids 50 to 52 of the
        // entries stored beforehand.
        assertTrue(birch.isPoint && !birch.isLine && birch.itemId < 0);
    }

    @Test
    public void tappingAPolygonOpensItsInfoWithAreaAndSyncState() {
        // 0.001 degree square at 40N: about 111.2 m by 85.2 m, 9473 square metres, 2.3 acres.
        storePolygon("Meadow", 40.0, -100.0, 0.001);
        // Reloading puts the stored row on the map; the tap at the square's centre opens its
        // object dialog.
        reloadProject();
        tapOn(new GeoPoint(40.0005, -99.9995), 0);

        // The INFO tab renders HTML in a WebView; its last loaded data is Base64 text, and flag 0
        // decodes it with default options. For the area: 9473 m² / 4046.86 m² per acre ≈ 2.34,
        // shown with one decimal.
        String html = new String(android.util.Base64.decode(shadowOf((WebView) infoTab().findViewById(R.id.info_tab_text)).getLastLoadData().data, 0));
        assertTrue(html, html.contains("<b>Area: </b></td><td style=\"width:1em;\"></td><td>2.3   Acres"));
        // No sync has run for the stored row, and the info reports that state.
        assertTrue(html, html.contains("Not Synchronized"));
    }

    @Test
    public void bufferingAPolygonStoresAndDrawsALargerPolygonAroundIt() throws Exception {
        storePolygon("Meadow", 40.0, -100.0, 0.001);
        reloadProject();
        tapOn(new GeoPoint(40.0005, -99.9995), 0);
        // The buffer button of the INFO tab opens a distance dialog under the same tag as the
        // naming dialog.
        infoTab().findViewById(R.id.on_tap_buffer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View buffer = latestDialog("MapItFastAlertDialog");
        ((EditText) buffer.findViewById(R.id.buffer_distance)).setText("100");   // feet is the default unit
        buffer.findViewById(R.id.custom_dialog_positive).performClick();
        // The buffer is computed and stored in the background; the wait ends when a second polygon
        // row exists.
        waitFor(() -> db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId()).size() == 2);

        // The buffered polygon takes its source's name with " - Buffer" appended.
        TrackRecord2 rec = db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId()).stream()
                .filter(r -> "Meadow - Buffer".equals(r.name)).findFirst().get();
        // 30.48 m / 111132 m per degree ≈ 0.000274° of latitude above 40.001, and 30.48 / 85395 ≈
        // 0.000357° of longitude west of -100.0, 85395 m being one degree of longitude near 40°;
        // the tolerance of 0.00002° is about 2 m.
        Geometry ring = new WKBReader().read(rec.geometry);
        // 100 ft = 30.48 m beyond the square on each side.
        assertEquals(40.001 + 30.48 / 111132, ring.getEnvelopeInternal().getMaxY(), 0.00002);
        assertEquals(-100.0 - 30.48 / 85395, ring.getEnvelopeInternal().getMinX(), 0.00002);
        // The tracking row is awaited and the overlay entry checked, so the buffer is drawn for
        // the sync and on the map as well as stored.
        waitFor(() -> db.getGeoPolygonTrackingDao().findByLocalId(rec.rowId) != null);
        assertNotNull(activity.mapHolder.layerOverlay.findPolygonById(rec.rowId));
    }

    @Test
    public void editingAPointRenamesItAndSetsTheIconPickedInSelectIcon() {
        // Icon 9 is stored so the id the picker returns refers to an existing icon.
        Icon icon = new Icon();
        icon.iconId = 9;
        icon.name = "tree";
        db.getIconDao().insert(icon);
        int id = storePoint("Old", 40.0, -100.0, null);
        reloadProject();
        activity.mapHolder.mapController.setZoom(15.0);
        // Centres the map on the point at zoom 15 so its pixel is on screen for tapOn.
        activity.mapHolder.mapController.setCenter(new GeoPoint(40.0, -100.0));
        tapOn(new GeoPoint(40.0, -100.0), -5);
        infoTab().findViewById(R.id.on_tap_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is a child fragment of the map object dialog, not of the activity, so it
        // is found through the child fragment manager.
        View edit = ((DialogFragment) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"))
                .getChildFragmentManager().findFragmentByTag("MapItFastAlertDialog")).getDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.edit_tool_name_input)).setText("Gate");
        // The icon field starts the icon picker for a result; the shadow captures that intent, and
        // the test answers it with IconId 9 as if the user had chosen it.
        edit.findViewById(R.id.edit_tool_icon_input).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectIcon.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("IconId", 9));
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Waypoint point = db.getPointDao().get(id);
        assertEquals("Gate", point.name);
        assertEquals(9, point.photoCount);
        // After editing a point that was never synced, its tracking row keeps operation I.
        assertEquals("I", db.getPointTrackingDao().findByLocalId(id).syncOperation);
    }

    @Test
    public void aPointOfAnotherCreatorHasNoEditWhereOnlyTheSelectedFormsObjectsMayBeEdited() {
        Waypoint point = db.getPointDao().get(storePoint("Old", 40.0, -100.0, null));
        // The point's address is set to another value and, after reloading, the project's edit
        // permission to 4; with both in place, pressing edit opens no edit dialog.
        point.address = "someone else";
        db.getPointDao().update(point);
        reloadProject();
        activity.currentProject.editPermission = 4;
        activity.mapHolder.mapController.setZoom(15.0);
        activity.mapHolder.mapController.setCenter(new GeoPoint(40.0, -100.0));
        tapOn(new GeoPoint(40.0, -100.0), -5);
        infoTab().findViewById(R.id.on_tap_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The missing edit child fragment shows that the edit action was refused.
        assertNull(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"))
                .getChildFragmentManager().findFragmentByTag("MapItFastAlertDialog"));
    }

    @Test
    public void deletingASyncedPointRemovesItsRowsAndFormFilesAndQueuesTheServerDelete() throws Exception {
        // A second point that has to survive, so the delete is shown to remove only the tapped
        // point.
        int keep = storePoint("Well", 41.0, -101.0, null);
        // Server id 77 marks this point as synced, so deleting it has to queue a server delete
        // under that id.
        int id = storePoint("Gate", 40.0, -100.0, 77);
        // A form file in its own folder and a form row pointing at the point; both are expected to
        // go with it.
        File form = new File(activity.getFilesDir(), "forms/gate_1/gate.xml");
        form.getParentFile().mkdirs();
        form.createNewFile();
        PictureFormRow row = new PictureFormRow();
        row.localId = 1;
        row.formInfoId = 4;
        row.mapObjectId = id;
        row.fileLocation = form.getPath();
        db.getPointFormDao().insert(row);
        reloadProject();
        activity.mapHolder.mapController.setZoom(15.0);
        activity.mapHolder.mapController.setCenter(new GeoPoint(40.0, -100.0));
        tapOn(new GeoPoint(40.0, -100.0), -5);
        infoTab().findViewById(R.id.on_tap_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms in the delete dialog; the delete finishes in the background, hence the wait on
        // the point row.
        latestDialog("MapItFastAlertDialog").findViewById(R.id.custom_dialog_positive).performClick();
        waitFor(() -> db.getPointDao().get(id) == null);

        DeleteRequest request = db.getDeleteRequestDao().getByServerIdAndType(77, 1);
        assertNotNull(request);
        // The whole form folder is removed, not only the file, and no form row remains for the
        // point.
        assertTrue(!form.getParentFile().exists() && db.getPointFormDao().getByMapObjectId(id).isEmpty());
        assertEquals(null, activity.mapHolder.layerOverlay.findPointById(id));
        assertNotNull("the project's other points stay", db.getPointDao().get(keep));
    }

    @Test
    public void navigatingToAPolygonSendsItsCentreToTheNavigationApp() {
        storePolygon("Meadow", 40.0, -100.0, 0.001);
        reloadProject();
        tapOn(new GeoPoint(40.0005, -99.9995), 0);
        infoTab().findViewById(R.id.on_tap_navigation).performClick();

        // The intent data is a navigation URI ending in q=lat,lon; stripping the prefix and
        // splitting on the comma yields latitude and longitude. The square from 40.0 to 40.001 and
        // from -100.0 to -99.999 has its centre at 40.0005, -99.9995.
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        String[] target = navigation.getDataString().replace("google.navigation:q=", "").split(",");
        assertEquals(40.0005, Double.parseDouble(target[0]), 0.0002);
        assertEquals(-99.9995, Double.parseDouble(target[1]), 0.0002);
    }

    @Test
    public void gpxTrackStartedOnTheGpsScreenIsWrittenToTheTracksFolderAndCrashLeftoversAreJoinedAtStart() throws Exception {
        // Clicking the info table starts the GPS status screen; the test builds that activity from
        // the captured intent and runs it to the resumed state.
        activity.findViewById(R.id.infoTable).performClick();
        GpsStatusActivity gps = Robolectric.buildActivity(GpsStatusActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        gps.findViewById(R.id.btnTrack).performClick();
        AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The name field is found by child position in the dialog's view, the field at index 1 of
        // the first row, so a change in that layout breaks the lookup.
        ViewGroup nameRow = (ViewGroup) ((ViewGroup) ((ViewGroup) shadowOf(start).getView()).getChildAt(0)).getChildAt(0);
        ((EditText) nameRow.getChildAt(1)).setText("Walk");
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The track overlay's private pendingPoints list counts the positions taken; the two
        // positions give the bounds checked below.
        TrackLogOverlay walk = activity.mapEditOverlay.locationTracker;
        broadcastFix(48.0, 11.0);
        waitFor(() -> ReflectionHelpers.<List<?>>getField(walk, "pendingPoints").size() == 1);
        broadcastFix(48.001, 11.002);
        waitFor(() -> ReflectionHelpers.<List<?>>getField(walk, "pendingPoints").size() == 2);
        // The second click on the track button ends the track and writes the GPX file.
        gps.findViewById(R.id.btnTrack).performClick();

        // Exactly one file whose name begins with the track name and an underscore is expected.
        File[] tracks = new File(MapItFastApp.TRACKS_PATH).listFiles((dir, name) -> name.startsWith("Walk_"));
        assertEquals(1, tracks.length);
        String gpx = new String(java.nio.file.Files.readAllBytes(tracks[0].toPath()));
        assertTrue(gpx, tracks[0].getName().endsWith(".gpx") && gpx.contains("<name>Walk</name>"));
        // The bounds come from the two positions: latitudes 48.0 and 48.001, longitudes 11.0 and
        // 11.002.
        assertTrue(gpx, gpx.contains("<bounds minlat=\"48.0\" maxlat=\"48.001\" minlon=\"11.0\" maxlon=\"11.002\"/>"));
        assertTrue(gpx, gpx.contains("<trkpt lat=\"48.001\" lon=\"11.002\">") && gpx.trim().endsWith("</trkseg></trk></gpx>"));

        // A track cut short by a crash: points were written but the header was not finished.
        File leftover = new File(MapItFastApp.TRACKS_PATH, "Lost_20250101.10.00.00.miftmp");
        // Only point elements are written, with no header or closing tags, as an interrupted
        // recording would leave them.
        java.nio.file.Files.write(leftover.toPath(), "<trkpt lat=\"1.0\" lon=\"2.0\"></trkpt>".getBytes());
        // Starting the app again joins the leftover: the .miftmp file becomes a .gpx of the same
        // base name with a track segment around its points, and the temporary file is deleted.
        TestApp.start();
        String recovered = new String(java.nio.file.Files.readAllBytes(new File(MapItFastApp.TRACKS_PATH, "Lost_20250101.10.00.00.gpx").toPath()));
        assertTrue(recovered, recovered.contains("<trkseg>") && recovered.contains("<trkpt lat=\"1.0\"") && !leftover.exists());
    }

    @Test
    public void leftoversOfATrackWhoseJoinFailedAreJoinedOnceAtStart() throws Exception {
        // finishTrack had completed both pieces and written part of the gpx when the join failed.
        File header = new File(MapItFastApp.TRACKS_PATH, "Cut_20250101.10.00.00.mifhtmp");
        File points = new File(MapItFastApp.TRACKS_PATH, "Cut_20250101.10.00.00.miftmp");
        File gpx = new File(MapItFastApp.TRACKS_PATH, "Cut_20250101.10.00.00.gpx");
        header.getParentFile().mkdirs();
        java.nio.file.Files.write(header.toPath(), "<gpx version=\"1.1\">\n<metadata>\n</metadata>\n<trk>\n<trkseg>".getBytes());
        java.nio.file.Files.write(points.toPath(), "<trkpt lat=\"1.0\" lon=\"2.0\"></trkpt></trkseg></trk></gpx>".getBytes());
        java.nio.file.Files.write(gpx.toPath(), "<gpx version=\"1.1\">\n<metadata>\n".getBytes());
        // At start the .gpx has to be rebuilt from the two pieces rather than extended from its
        // partial content.
        TestApp.start();
        String recovered = new String(java.nio.file.Files.readAllBytes(gpx.toPath()));
        // Each opening or closing tag must occur exactly once. split with limit -1 keeps trailing
        // empty strings, so occurrences equal parts minus one even when the tag ends the text:
        // "a</gpx>" splits into "a" and "", giving 1.
        for (String tag : new String[]{"<gpx ", "</metadata>", "<trk>", "</gpx>"})
            assertEquals(recovered, 1, recovered.split(tag, -1).length - 1);
        // Both temporary pieces are removed after the join.
        assertTrue(recovered, recovered.trim().endsWith("</gpx>") && !points.exists() && !header.exists());
    }

    @Test
    public void longPressOnZoomInWithTheDebugSettingFeedsTwoGeneratedPolygonsThroughGpsRecording() throws Exception {
        // Metric units are switched on for the generated run and switched back in finally, so
        // later tests see the default even if this one fails.
        Settings2.useMetricUnits = true;
        try {
            activity.findViewById(R.id.zoom_in_button).performLongClick();
            // The long press starts a background task that feeds generated positions; the first
            // wait sees recording start, the second waits until both polygons have ended.
            waitFor(() -> activity.mapEditOverlay.activeDrawing != null, 10000);
            // One fix every 50 ms, about 1000 per polygon: the task takes close to two minutes.
            waitFor(() -> activity.mapEditOverlay.activeDrawing == null, 180000);
        } finally {
            Settings2.useMetricUnits = false;
        }
        List<TrackRecord2> rows = db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId());
        // Two generated polygons are expected, both under the same name.
        assertEquals(2, rows.size());
        for (TrackRecord2 row : rows) {
            assertEquals("AGT_DBTEST", row.name);
            // The generated square path: 4 x 249 steps of 0.005 degrees, closed; the GPS filters may
            // drop a few fixes depending on timing.
            Geometry ring = new WKBReader().read(row.geometry);
            // 4 × 249 steps give 996 positions plus the closing coordinate, 997 in all; the bound
            // of 900 leaves room for dropped positions.
            assertTrue(ring.getCoordinates().length > 900);
            // The envelope height is 249 × 0.005 = 1.245 degrees.
            assertEquals(249 * 0.005, ring.getEnvelopeInternal().getHeight(), 1e-6);
            assertNotNull(db.getGeoPolygonTrackingDao().findByLocalId(row.rowId));
        }
    }

    @Test
    public void gpsOffsetMovesTheFixToTheChosenSideOfTravelInBothHemispheres() {
        // The offset is checked through applyGpsOffset directly, without placing any object.
        activity.gpsTracker.offsetEnabled = true;
        activity.gpsTracker.offsetUnits = "meters";
        activity.gpsTracker.offsetAmount = 100;
        // Metres per degree of longitude at 40° are 111195 × cos 40° ≈ 111195 × 0.7660 ≈ 85180, so
        // 100 m is east ≈ 0.001174°.
        double east = 100 / (111195 * Math.cos(Math.toRadians(40)));
        // Run at an eastern and a western longitude, so the sign of the longitude is shown not to
        // change the direction of the shift.
        for (double lon : new double[]{11.0, -100.0}) {
            Location heading = fix(40.0, lon);
            // Bearing 0 is north: right of travel is east, left is west.
            heading.setBearing(0);
            activity.gpsTracker.offsetLeft = false;
            assertEquals(lon + east, activity.applyGpsOffset(heading).getLongitude(), 1e-6);
            assertEquals(40.0, activity.applyGpsOffset(heading).getLatitude(), 1e-6);
            activity.gpsTracker.offsetLeft = true;
            assertEquals(lon - east, activity.applyGpsOffset(heading).getLongitude(), 1e-6);
            heading.setBearing(90);   // heading east, left is north
            // 100 / 111195 ≈ 0.000899° of latitude is added when moving north.
            assertEquals(40.0 + 100 / 111195.0, activity.applyGpsOffset(heading).getLatitude(), 1e-6);
        }
        // In feet the same amount is 100 × 0.3048 = 30.48 m, so the shift is east × 0.3048 ≈
        // 0.000358°.
        activity.gpsTracker.offsetUnits = "feet";
        activity.gpsTracker.offsetLeft = false;
        Location heading = fix(40.0, 11.0);
        heading.setBearing(0);
        assertEquals(11.0 + east * 0.3048, activity.applyGpsOffset(heading).getLongitude(), 1e-6);
    }

    @Test
    public void cancellingTheNamingDialogUndoesTheNewObject() {
        fix(48.0, 11.0);
        activity.findViewById(R.id.ibQuickPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the point's naming dialog stores no point.
        namingDialogView().findViewById(R.id.custom_dialog_negative).performClick();
        activity.findViewById(R.id.ibQuickPolygon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A GPS polygon already has its row and preference key before it is named, so cancelling
        // has to delete that row.
        int polygonId = activity.getPrefs().getInt("ActivePoly", 0);
        assertNotNull(db.getGeoPolygonDao().get(polygonId));
        namingDialogView().findViewById(R.id.custom_dialog_negative).performClick();
        // A long press on the line button starts a drawn line, whose naming is cancelled too.
        activity.findViewById(R.id.ibQuickLine).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        namingDialogView().findViewById(R.id.custom_dialog_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The polygon row is removed in the background, hence the wait.
        waitFor(() -> db.getGeoPolygonDao().get(polygonId) == null);
        assertTrue(db.getPointDao().findByGroup(activity.getCurrentProjectId()).isEmpty());
        // No object is left in the layer overlay, the drawing slot is empty, and both polygon
        // panel controls are hidden.
        assertEquals(0, activity.mapHolder.layerOverlay.size());
        assertTrue(activity.mapEditOverlay.activeDrawing == null && !activity.getPrefs().contains("ActivePoly"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addPolyLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPolySave).getVisibility());
    }

    @Test
    public void lineDrawnByVerticesIsMeasuredAndATapOnAVertexOffersToRemoveIt() throws Exception {
        // A drawn line, named Ditch, takes vertices from taps without switching to add-vertex
        // mode.
        activity.findViewById(R.id.ibQuickLine).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Ditch");
        GeoPoint a = tap(50, 50);
        tap(150, 150);
        GeoPoint c = tap(250, 50);
        // Tapping the second vertex again asks whether to remove it; confirming leaves the first
        // and third taps.
        tap(150, 150);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before saving so its id and distance stay available afterwards.
        MapPolyline line = (MapPolyline) activity.mapHolder.layerOverlay.currentTrackItem;
        activity.findViewById(R.id.btnPolySave).performClick();

        TrackRecord rec = db.getGeoLineDao().get(line.getId());
        assertEquals("Ditch", rec.name);
        Coordinate[] vertices = new WKBReader().read(rec.payload).getCoordinates();
        // Two vertices remain, the first and third taps, the second matched to the third tap's
        // longitude.
        assertEquals(2, vertices.length);
        assertEquals(c.getLongitude(), vertices[1].x, 1e-9);
        assertNotNull(db.getGeoLineTrackingDao().findByLocalId(line.getId()));
        // The distance is recomputed before it is read.
        line.updateDistance();
        // Miles along the parallel between the two kept vertices.
        double miles = (c.getLongitude() - a.getLongitude()) * 69.09 * Math.cos(Math.toRadians(a.getLatitude()));
        // 69.09 miles per degree of longitude at the equator, scaled by the cosine of a's
        // latitude; a and c lie on one screen row, so the line runs along the parallel; the
        // tolerance is 1 %.
        assertEquals(miles, line.getDistance(), miles * 0.01);
    }

    @Test
    public void buffersOfPointsAndLinesReachTheDistanceInMetresInBothHemispheres() throws Exception {
        // A point in the southern hemisphere at -33.9, 18.4 and a north-south line near 40°N, both
        // stored directly.
        storePoint("Well", -33.9, 18.4, null);
        TrackRecord track = new TrackRecord();
        track.projectId = activity.getCurrentProjectId();
        track.name = "Fence";
        track.time = DateTime.now();
        // The line comes from a factory without an SRID, x = longitude, running from 40.0 to
        // 40.001 at -100.0.
        track.payload = new WKBWriter().write(new GeometryFactory().createLineString(
                new Coordinate[]{new Coordinate(-100.0, 40.0), new Coordinate(-100.0, 40.001)}));
        db.getGeoLineDao().insert(track);
        reloadProject();
        // Buffers the loaded point by 100 and the line by 50; the test relies on overlay index 1
        // holding the line.
        activity.mapHolder.layerOverlay.findPointById(db.getPointDao().findByGroup(activity.getCurrentProjectId()).get(0).id).addBuffer(activity, 100);
        ((MapPolyline) activity.mapHolder.layerOverlay.getItem(1)).createBuffer(activity, 50);

        // Both buffers are written in the background; the wait ends when two polygon rows exist.
        waitFor(() -> db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId()).size() == 2);
        for (TrackRecord2 rec : db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId())) {
            org.locationtech.jts.geom.Envelope box = new WKBReader().read(rec.geometry).getEnvelopeInternal();
            if (rec.name.equals("Well - Buffer")) {
                // For the point: 100 / 110950 ≈ 0.000901° north, and 100 / (111320 × cos 33.9°) =
                // 100 / (111320 × 0.8300) ≈ 0.001082° east.
                assertEquals(-33.9 + 100 / 110950.0, box.getMaxY(), 0.00002);
                assertEquals(18.4 + 100 / (111320 * Math.cos(Math.toRadians(33.9))), box.getMaxX(), 0.00002);
            } else {
                assertEquals("Fence - Buffer", rec.name);
                // For the line: 50 / 85395 ≈ 0.000586° west of -100.0, while the north edge stays
                // at 40.001, so the buffer does not reach past the line's end.
                assertEquals(-100.0 - 50 / 85395.0, box.getMinX(), 0.00002);
                assertEquals(40.001, box.getMaxY(), 0.000001);   // flat ends
            }
        }
    }

    @Test
    public void polygonsJustDrawnOrRecordedAreFinishedShapesThatCanBeMeasuredAndBuffered() {
        activity.findViewById(R.id.ibQuickPolygon).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Drawn");
        // Three taps make a triangle, and saving finishes the drawn polygon.
        tap(50, 50);
        tap(250, 50);
        tap(250, 250);
        PolygonOverlay drawn = (PolygonOverlay) activity.mapHolder.layerOverlay.currentTrackItem;
        activity.findViewById(R.id.btnPolySave).performClick();
        fix(48.0, 11.0);
        activity.findViewById(R.id.ibQuickPolygon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nameAndConfirm("Walked");
        // The GPS polygon is watched through its private pointMap, a SparseArray whose size counts
        // the positions taken.
        PolygonOverlay walked = (PolygonOverlay) activity.mapEditOverlay.activeDrawing;
        broadcastFix(48.0, 11.0);
        waitFor(() -> ReflectionHelpers.<android.util.SparseArray<?>>getField(walked, "pointMap").size() == 1);
        broadcastFix(48.001, 11.0);
        waitFor(() -> ReflectionHelpers.<android.util.SparseArray<?>>getField(walked, "pointMap").size() == 2);
        broadcastFix(48.001, 11.001);
        waitFor(() -> ReflectionHelpers.<android.util.SparseArray<?>>getField(walked, "pointMap").size() == 3);
        // Stopping finishes the walked polygon, a right triangle with legs of 0.001° north and
        // 0.001° east: about 111.2 m by 74.4 m at 48°, so about 4137 m², checked to within 50 m².
        View stop = activity.findViewById(R.id.trackBasedStop);
        stop.performClick();
        stop.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Half of a 111 m by 74 m rectangle.
        assertEquals(111.2 * 74.4 / 2, walked.getArea(), 50);
        // Both just-finished polygons are buffered by 10; the wait counts the rows whose names end
        // in " - Buffer".
        drawn.buffer(activity, 10);
        walked.buffer(activity, 10);
        waitFor(() -> db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId()).stream()
                .filter(r -> r.name != null && r.name.endsWith(" - Buffer")).count() == 2);
    }

    @Test
    public void editingAPolygonStoresTheFillColourPickedInTheColourPicker() {
        int id = storePolygon("Meadow", 40.0, -100.0, 0.001);
        reloadProject();
        tapOn(new GeoPoint(40.0005, -99.9995), 0);
        infoTab().findViewById(R.id.on_tap_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ((DialogFragment) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"))
                .getChildFragmentManager().findFragmentByTag("MapItFastAlertDialog")).getDialog().getWindow().getDecorView();
        // The colour field opens a dialog; its swatches and buttons are found by child position in
        // the content view, so a change in that layout breaks these lookups.
        edit.findViewById(R.id.edit_tool_color_input).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        swatches.getChildAt(3).performClick();   // the current colour, black, white, red...
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
        // The button at index 1 applies the chosen swatch, as the stored colour below shows.
        buttons.getChildAt(1).performClick();
        edit.findViewById(R.id.custom_dialog_positive).performClick();

        // The colour is stored as an ARGB hex string, and #FFFF0000 is opaque red; the test polls
        // because the edit is saved after the click returns.
        waitFor(() -> "#FFFF0000".equals(db.getGeoPolygonDao().get(id).fillColor));
        // The name stays as it was, since only the colour changed.
        assertEquals("Meadow", db.getGeoPolygonDao().get(id).name);
        assertNotNull(db.getGeoPolygonTrackingDao().findByLocalId(id));
    }
}
