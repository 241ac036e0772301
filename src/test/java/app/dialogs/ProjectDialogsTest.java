/*
 * Drives the project jobs through a main activity started under Robolectric, and reads the results
 * from two stores: the Room database and the older SQLite tables behind the legacy helper. Each
 * test seeds rows with the project, point and line helpers or with raw legacy inserts. It then
 * opens a dialog with handleOptionsAction or a row click, presses a dialog button and idles the
 * main looper. Only after that does it read the stores, the current project and the map overlay.
 * Setup and teardown empty both stores and run AsyncTask work inline, so every test starts with no
 * projects. Task results still arrive through the main looper, which is why idle follows every
 * click that saves or loads.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKBWriter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import app.database.Project;
import app.database2.MapItFastDatabaseHelper;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.tracking.GeoLineTracking;

/** The project jobs as a user starts them from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDialogsTest {
    /**
     * Room database of the test application; it is fetched again and emptied in every setup,
     * before any activity starts.
     */
    private MapItFastDatabase db;

    @Before
    public void clean() {
        // Background work of the tasks runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = MapItFastDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // clearAllTables empties every Room table and keeps the schema. Without it, rows from an
        // earlier test would show up in the list and in counts such as getAll().size() or get(0).
        db.clearAllTables();
        // The legacy store is a separate database, and clearAllTables does not touch it, so it is
        // emptied here on its own.
        clearLegacy();
    }

    @After
    public void cleanLegacy() {
        // Legacy rows are also removed after each test, so a test that fails partway leaves none
        // for the next one.
        clearLegacy();
        // Clears the inline executor override that clean set, so later test classes get normal
        // task scheduling.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private static void clearLegacy() {
        SQLiteDatabase legacy = MapItFastDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Table names are spliced into DELETE statements. Each must exist in the legacy schema,
        // because execSQL throws on an unknown table, and that would fail setup for every test.
        for (String table : new String[] {"Project", "ProjectTracking", "Point", "PointTracking", "GeoLine", "GeoLinePoint", "Icon", "DataDictionary"}) {
            legacy.execSQL("DELETE FROM " + table);
        }
    }

    /**
     * Runs one raw legacy statement; args become execSQL's bind arguments, so each ? takes the
     * next value in order.
     */
    private static void legacyRow(String sql, Object... args) {
        MapItFastDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Runs everything queued on the paused main looper, which is where dialog clicks and posted
     * task results land. Assertions made before this see the state from before the click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a Room project that has only a title and returns the generated local id, cast from
     * the DAO's long.
     */
    private int project(String title) {
        Project p = new Project();
        p.title = title;
        return (int) db.getProjectDao().insert(p);
    }

    private int point(int projectId, String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.position = projectId;
        w.name = name;
        w.latitude = lat;
        w.longitude = lon;
        return (int) db.getPointDao().insertAndGetId(w);
    }

    private int line(int projectId, String name) {
        TrackRecord line = new TrackRecord();
        line.projectId = projectId;
        line.name = name;
        // A two-vertex line string, encoded as WKB with JTS. Coordinates are (x, y) = (longitude,
        // latitude), so the line runs from 38.0, -97.0 to 38.1, -96.9.
        line.payload = new WKBWriter().write(new GeometryFactory().createLineString(new Coordinate[] {
                new Coordinate(-97.0, 38.0), new Coordinate(-96.9, 38.1)}));
        return (int) db.getGeoLineDao().insert(line);
    }

    /**
     * Reads the most recently shown AlertDialog, so it must be called after the action that opens
     * the wanted dialog and before anything else opens one.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * String.valueOf turns a missing title into the text "null", so a mismatch fails as a plain
     * assertion rather than a NullPointerException.
     */
    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The projects list (menu 102) and its row views, made as the list shows them. */
    private static View[] listRows(MapItFastMobile activity) {
        activity.handleOptionsAction(102);
        // The list is the first child of the dialog's custom view; this index follows that layout.
        ListView list = (ListView) ((ViewGroup) shadowOf(latest()).getView()).getChildAt(0);
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position, with no
            // recycled views in between.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    /**
     * findViewById returns null when the row lacks the id, and getText then throws; a non-TextView
     * id throws ClassCastException.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void createsAProjectWithASpokenTitleAndMakesItCurrent() {
        // Registers an activity that answers the speech-recognition intent, so starting that
        // intent has a target in this environment.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "speech.recogniser";
        recogniser.activityInfo.name = "speech.recogniser.Recognise";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        MapItFastMobile activity = TestApp.start().get();

        activity.handleOptionsAction(101);
        AlertDialog dialog = latest();
        assertEquals("Create New Project", title(dialog));
        // The speech button is the third child of the row that holds the title field; the index
        // depends on that row's layout.
        ViewGroup titleRow = (ViewGroup) activity.mapEditOverlay.pendingNameInput.getParent();
        titleRow.getChildAt(2).performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Returns the phrase as the result of the exact intent that was started, in the list form
        // that EXTRA_RESULTS uses.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("North field"))));
        assertEquals("North field", activity.mapEditOverlay.pendingNameInput.getText().toString());
        activity.mapEditOverlay.pendingNoteInput.setText("Spring survey");

        // Saving runs as a task whose result is posted to the main looper, so idle must come
        // before the stored project is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // get(0) is safe only because setup left the project table empty, which makes the single
        // row the one just saved.
        Project stored = db.getProjectDao().getAll().get(0);
        assertEquals("North field", stored.title);
        assertEquals("Spring survey", stored.description);
        assertEquals(stored.localProjectId, activity.getCurrentProjectId());
        assertEquals("North field", ((TextView) activity.findViewById(R.id.projectName)).getText().toString());
        // An empty project shows the default view.
        assertEquals(5, activity.mapHolder.mapView.getZoomLevelDouble(), 0.01);
    }

    @Test
    public void freeAccountsHoldAtMostTwoProjects() {
        MapItFastMobile activity = TestApp.start().get();
        // With one stored project, a free account still gets the create dialog.
        project("One");
        activity.handleOptionsAction(101);
        assertEquals("Create New Project", title(latest()));

        // A second stored project is enough to turn the same option into the limit dialog.
        project("Two");
        activity.handleOptionsAction(101);
        assertEquals("Too Many Projects", title(latest()));

        // With the same two projects, a higher account level removes the limit.
        activity.accountLevel = MapItFastMobile.AccountLevel.PROFESSIONAL;
        activity.handleOptionsAction(101);
        assertEquals("Create New Project", title(latest()));
    }

    @Test
    public void listsRoomAndLegacyProjectsAndSavesAnEdit() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        int id = project("Field A");
        // Legacy ProjectId 7 is set explicitly because the edit check below finds the row by that
        // id.
        legacyRow("INSERT INTO Project (ProjectId, Title, Description) VALUES (?, ?, ?)", 7, "Old B", "legacy");

        // The list puts legacy rows before Room rows, so Old B is row 0 even though it was
        // inserted second.
        View[] rows = listRows(activity);
        assertEquals(2, rows.length);
        assertEquals("Old B", rowText(rows[0], R.id.projtitle));
        assertEquals("Migration Needed", rowText(rows[0], R.id.projtype));
        assertEquals("Field A", rowText(rows[1], R.id.projtitle));

        // projadmint1 on a row opens that project's edit dialog, with the row's values filled in.
        rows[1].findViewById(R.id.projadmint1).performClick();
        AlertDialog edit = latest();
        assertEquals("Edit Project", title(edit));
        assertEquals("Field A", activity.mapEditOverlay.pendingNameInput.getText().toString());
        activity.mapEditOverlay.pendingNameInput.setText("Field A2");
        activity.mapEditOverlay.pendingNoteInput.setText("corn");
        // The neutral button saves the edit; the positive button, used at the end of this test,
        // loads the project instead.
        edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Waits through the test app's helper until the Room row carries the new title, and only
        // then checks both fields.
        TestApp.waitFor("the saved edit", () -> "Field A2".equals(db.getProjectDao().get(id).title));
        assertEquals("Field A2", db.getProjectDao().get(id).title);
        assertEquals("corn", db.getProjectDao().get(id).description);

        // The same dialog on a legacy row writes back to the legacy Project table, not to Room.
        rows[0].findViewById(R.id.projadmint1).performClick();
        activity.mapEditOverlay.pendingNameInput.setText("Old B2");
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        android.database.Cursor legacy = MapItFastDatabaseHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT Title FROM Project WHERE ProjectId = 7", null);
        // moveToFirst is false when no row matched, so a missing row fails here and not as a wrong
        // title.
        assertTrue(legacy.moveToFirst());
        assertEquals("Old B2", legacy.getString(0));

        rows[1].findViewById(R.id.projadmint1).performClick();
        // The rows built earlier are reused, so Field A is still row 1 when it is loaded.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(id, activity.getCurrentProjectId());
    }

    /** A back press as the focused dialog gets it: key-down, then key-up to whichever is on top. */
    private static void pressBack() {
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets any dialog that the back key brings up appear before the caller looks for
        // it.
        idle();
    }

    @Test
    public void backStepsFromTheProjectsListToTheProjectMenuAndThenToSettings() {
        MapItFastMobile activity = TestApp.start().get();
        project("Field A");
        // Leaves the projects list open over the project menu, the state the two back presses
        // start from.
        listRows(activity);

        // The first back closes only the list, and the project menu is again the latest dialog and
        // still showing.
        pressBack();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Project Menu", String.valueOf(shadowOf(menu).getTitle()));
        assertTrue(menu.isShowing());

        // The second back closes the project menu itself and leaves the settings menu on top.
        pressBack();
        assertFalse(menu.isShowing());
        assertEquals("Settings Menu", title(latest()));
        assertTrue(latest().isShowing());
    }

    @Test
    public void loadingAProjectFromTheListShowsItsObjectsOrTheDefaultView() {
        MapItFastMobile activity = TestApp.start().get();
        int id = project("Field A");
        project("Field B");
        point(id, "Gate", 38.05, -96.95);
        line(id, "Fence");
        TrackRecord2 polygon = new TrackRecord2();
        polygon.projectId = id;
        polygon.name = "Pasture";
        // The ring repeats its first coordinate at the end, because a JTS ring must be closed; an
        // open ring would throw when the polygon is created.
        polygon.geometry = new WKBWriter().write(new GeometryFactory().createPolygon(new Coordinate[] {
                new Coordinate(-97.0, 38.0), new Coordinate(-96.9, 38.0), new Coordinate(-96.9, 38.1), new Coordinate(-97.0, 38.0)}));
        db.getGeoPolygonDao().insert(polygon);
        Photo photo = new Photo();
        photo.position = id;
        photo.title = "Culvert";
        photo.latitude = 38.02;
        photo.longitude = -96.98;
        db.getPictureDao().insertAndGetId(photo);

        // Field A is row 0 and Field B row 1 in this list; the test relies on that order.
        listRows(activity)[0].findViewById(R.id.projadmint1).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(id, activity.getCurrentProjectId());
        // One overlay entry per stored object: point, line, polygon and photo give 4.
        assertEquals(4, activity.mapHolder.layerOverlay.size());
        // The objects span latitude 38.0 to 38.1 and longitude -97.0 to -96.9, so the middle of
        // that extent and the Gate point are both 38.05, -96.95. The map zooms in past 9 and
        // centres there, within 0.05.
        assertTrue(activity.mapHolder.mapView.getZoomLevelDouble() > 9);
        assertEquals(38.05, activity.mapHolder.mapView.getMapCenter().getLatitude(), 0.05);
        assertEquals(-96.95, activity.mapHolder.mapView.getMapCenter().getLongitude(), 0.05);

        // a project without objects
        listRows(activity)[1].findViewById(R.id.projadmint1).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A project with no objects clears the overlay and falls back to zoom 5, centred near
        // 38.85, -98.85.
        assertEquals("Field B", activity.currentProject.title);
        assertEquals(0, activity.mapHolder.layerOverlay.size());
        assertEquals(5, activity.mapHolder.mapView.getZoomLevelDouble(), 0.01);
        assertEquals(38.85, activity.mapHolder.mapView.getMapCenter().getLatitude(), 0.05);
        assertEquals(-98.85, activity.mapHolder.mapView.getMapCenter().getLongitude(), 0.05);
    }

    @Test
    public void deletesAnotherProjectButNotTheCurrentOne() {
        MapItFastMobile activity = TestApp.start().get();
        int current = project("Current");
        int other = project("Other");
        point(other, "Gate", 38.0, -97.0);
        line(other, "Fence");
        legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 7, "Old B");
        // Makes Current the current project before the list is built; the delete button must
        // refuse to delete it.
        activity.loadProject(current, false);
        idle();

        // Rows are built once: the legacy Old B at 0, then Current at 1 and Other at 2.
        View[] rows = listRows(activity);
        rows[0].findViewById(R.id.ivdeleteproject).performClick();
        // A legacy row also asks for confirmation, and the confirmed delete removes legacy Project
        // row 7.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(MapItFastDatabaseHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT * FROM Project WHERE ProjectId = 7", null).moveToFirst());

        rows[1].findViewById(R.id.ivdeleteproject).performClick();
        // For the current project only a message starting "Unable to delete" appears, and the
        // project row stays.
        assertTrue(String.valueOf(shadowOf(latest()).getMessage()).startsWith("Unable to delete"));
        assertNotNull(db.getProjectDao().get(current));

        // Deleting another project asks first and then removes that project together with its
        // points and lines.
        rows[2].findViewById(R.id.ivdeleteproject).performClick();
        assertEquals("Are you sure?", title(latest()));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db.getProjectDao().get(other));
        assertTrue(db.getPointDao().findByGroup(other).isEmpty());
        assertTrue(db.getGeoLineDao().getByDevice(other).isEmpty());
        assertNotNull(db.getProjectDao().get(current));
    }

    @Test
    public void restoringAProjectDeletedOnTheServerQueuesItForUploadAndLoadsIt() {
        MapItFastMobile activity = TestApp.start().get();
        Project p = new Project();
        p.title = "Field A";
        // A non-null projectId (55) is set so that the restore has an id to clear; the check below
        // expects null.
        p.projectId = 55;
        int id = (int) db.getProjectDao().insert(p);
        int pointId = point(id, "Gate", 38.0, -97.0);
        Waypoint w = db.getPointDao().get(pointId);
        // A sortOrder of 900 is set for the same reason; after the restore the point's sortOrder
        // must be null.
        w.sortOrder = 900;
        db.getPointDao().update(w);
        int lineId = line(id, "Fence");
        activity.loadProject(id, false);
        idle();

        // Opens the error dialog for this local id directly; its positive button restores the
        // project.
        ProjectDialogs.showProjectError(activity, id);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Project restored = db.getProjectDao().get(id);
        // The restored project loses its projectId and gets the "(Restored) " prefix on its title.
        assertNull(restored.projectId);
        assertEquals("(Restored) Field A", restored.title);
        assertNull(db.getPointDao().get(pointId).sortOrder);
        GeoLineTracking tracking = db.getGeoLineTrackingDao().findByLocalId(lineId);
        assertEquals("I", tracking.syncOperation);
        assertTrue(tracking.syncIsDirty);
        assertEquals(id, activity.getCurrentProjectId());
        // Reloaded once, not on top of the objects already shown.
        assertEquals(2, activity.mapHolder.layerOverlay.size());
    }

    @Test
    public void migratingALegacyProjectMovesItsObjectsToRoomAndLoadsIt() {
        MapItFastMobile activity = TestApp.start().get();
        // A Room project is present as well, yet the legacy project is still row 0 of the list.
        project("Room project");
        legacyRow("INSERT INTO Project (ProjectId, Title, Description) VALUES (?, ?, ?)", 7, "Old B", "legacy");
        // Legacy point 31 belongs to project 7; its IconId and coordinates are what the migration
        // has to carry across.
        legacyRow("INSERT INTO Point (PointId, ProjectId, IconId, Title, Latitude, Longitude) VALUES (?, ?, ?, ?, ?, ?)", 31, 7, 3, "Old gate", 38.0, -97.0);
        // The point's tracking row has operation U and dirty 1, and the operation must survive the
        // move.
        legacyRow("INSERT INTO PointTracking (PointId, Operation, IsDirty) VALUES (?, ?, ?)", 31, "U", 1);
        legacyRow("INSERT INTO GeoLine (GeoLineId, ProjectId, Title, Width) VALUES (?, ?, ?, ?)", 41, 7, "Old fence", "2");
        legacyRow("INSERT INTO GeoLinePoint (GeoLineId, OrdinalNumber, Latitude, Longitude, Elevation) VALUES (?, ?, ?, ?, ?)", 41, 1, 38.0, -97.0, 300.0);
        legacyRow("INSERT INTO GeoLinePoint (GeoLineId, OrdinalNumber, Latitude, Longitude, Elevation) VALUES (?, ?, ?, ?, ?)", 41, 2, 38.1, -96.9, 301.0);

        View[] rows = listRows(activity);
        // Loading a legacy row migrates it to Room first, then loads the Room copy as the current
        // project.
        rows[0].findViewById(R.id.projadmint1).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Project migrated = db.getProjectDao().get(activity.getCurrentProjectId());
        assertEquals("Old B", migrated.title);
        // Legacy ProjectId 7 becomes the Room project's projectId, and legacy PointId 31 becomes
        // the point's sortOrder.
        assertEquals(Integer.valueOf(7), migrated.projectId);
        Waypoint point = db.getPointDao().findByGroup(migrated.localProjectId).get(0);
        assertEquals("Old gate", point.name);
        assertEquals(Integer.valueOf(31), point.sortOrder);
        assertEquals("U", db.getPointTrackingDao().findByLocalId(point.id).syncOperation);
        TrackRecord line = db.getGeoLineDao().getByDevice(migrated.localProjectId).get(0);
        assertEquals("Old fence", line.name);
        // The line's vertices are rebuilt into a payload; only its presence is checked here.
        assertNotNull(line.payload);
        // Two overlay entries: the migrated point and the migrated line.
        assertEquals(2, activity.mapHolder.layerOverlay.size());
        // The legacy project row is gone once the migration has succeeded.
        assertFalse(MapItFastDatabaseHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT * FROM Project WHERE ProjectId = 7", null).moveToFirst());
    }

    @Test
    public void aVersion6FormsDatabaseIsUpgradedAndItsFormsMigrated() {
        // Clears the forms database singleton, so the next getInstance opens the file written
        // below rather than an instance from an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.database2.FormsDatabase.class, "instance", null);
        java.io.File path = RuntimeEnvironment.getApplication().getDatabasePath("MapItFast_Mobile_Forms");
        // The databases folder may not exist yet in a fresh sandbox, and openOrCreateDatabase
        // needs it.
        path.getParentFile().mkdirs();
        // version 6: the four form tables without ProjectId and IsPending, FormXml without MapItFastFlags, no AssetForm
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String table : new String[] {"GeoLineForm", "PointForm", "GeoPolygonForm", "PictureForm"}) {
            old.execSQL("CREATE TABLE " + table + " (FormInfoId INTEGER not null, RowId INTEGER not null, MapObjectId INTEGER not null, FormName TEXT, "
                    + "FileLocation TEXT, FileName TEXT, SyncVersion TEXT, LastUser TEXT, Operation TEXT, IsDirty TEXT, Creator TEXT, PRIMARY KEY (FormInfoId, RowId, MapObjectId));");
        }
        old.execSQL("CREATE TABLE FormXml (FormId TEXT not null, FormInfoId INTEGER not null, FormName TEXT, ModelVersion INTEGER, UIVersion INTEGER, "
                + "FormDescription TEXT, IsEncryptedForm TEXT, LocalXmlLocation TEXT, PRIMARY KEY (FormInfoId));");
        old.execSQL("INSERT INTO FormXml (FormId, FormInfoId, FormName, ModelVersion, UIVersion, IsEncryptedForm) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"crop", 12, "Crop check", 1, 1, 0});
        // Stamps user_version 6, so an SQLiteOpenHelper opening this file sees an older version
        // and runs its upgrade.
        old.setVersion(6);
        old.close();
        // A legacy project gives the start something to migrate, which is where a failure would
        // show a Migrate Failed dialog.
        legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 7, "Old B");

        TestApp.start();
        idle();

        // getShownDialogs includes dialogs that were shown and already dismissed, so a failure
        // shown briefly is still caught.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && "Migrate Failed".equals(title((AlertDialog) shown)));
        }
        // The row written in the version 6 file reaches the Room forms table with its name intact.
        assertEquals("Crop check", db.getFormXmlDao().getAll().get(0).formName);
    }

    @Test
    public void aProjectMigrationThatFailsPartWayLeavesNoRowsBehind() {
        // The default zone is JVM-wide, so it is saved here and put back in finally; otherwise it
        // would leak into later tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:00"));   // an id that Joda's forID refuses
        try {
            legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 7, "Old B");
            // ItemTime gives the migration a time value to handle under that zone, which is the
            // step the test expects to fail.
            legacyRow("INSERT INTO Point (PointId, ProjectId, Title, ItemTime) VALUES (?, ?, ?, ?)", 1, 7, "Gate", 1700000000000L);
            TestApp.start();
            idle();
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && "Migrate Failed".equals(title((AlertDialog) d))));
            // An empty Room project table shows that the failed migration's earlier writes were
            // undone, not just the failing one.
            assertTrue(db.getProjectDao().getAll().isEmpty());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anUnsentPointWithAFormAndAPolygonKeptAsPointsAreMigrated() throws Exception {
        legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 7, "Old B");
        legacyRow("INSERT INTO Point (PointId, ProjectId, IconId, Title, Latitude, Longitude) VALUES (?, ?, ?, ?, ?, ?)", -2, 7, 1, "Gate", 40.0, -100.0);   // never sent
        // The form row goes into the forms database, pointing at the legacy point through
        // MapObjectId -2 and at project 7.
        app.database2.FormsDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO PointForm (FormInfoId, RowId, MapObjectId, ProjectId, FormName, IsDirty) VALUES (3, 1, -2, 7, 'Check', 0)");
        legacyRow("INSERT INTO GeoPolygon (GeoPolygonId, ProjectId, Title) VALUES (?, ?, ?)", 5, 7, "Meadow");
        // Only three corners are stored, with no closing point. Reading the result as a Polygon
        // below therefore needs the migration to have built a closed ring of at least four points.
        double[][] corners = {{40.0, -100.0}, {40.0, -99.99}, {40.01, -99.99}};
        for (int i = 0; i < corners.length; i++) {
            // OrdinalNumber 0, 1 and 2 fix the order of the corners.
            legacyRow("INSERT INTO GeoPolygonPoint (OrdinalNumber, GeoPolygonId, Latitude, Longitude, Elevation) VALUES (?, 5, ?, ?, 0)",
                    i, corners[i][0], corners[i][1]);
        }

        // With no Room project stored, the start migrates the legacy project and makes it current.
        MapItFastMobile activity = TestApp.start().get();
        idle();

        int pointId = db.getPointDao().findByGroup(activity.getCurrentProjectId()).get(0).id;
        // The form now refers to the point's new Room id, not to -2.
        assertEquals("Check", db.getPointFormDao().getByMapObjectId(pointId).get(0).formName);
        byte[] shape = db.getGeoPolygonDao().findAllByParentId(activity.getCurrentProjectId()).get(0).geometry;
        // WKBReader.read can throw ParseException, which is why the test method declares throws
        // Exception.
        assertEquals("Polygon", new org.locationtech.jts.io.WKBReader().read(shape).getGeometryType());
    }

    @Test
    public void theFirstStartWithLegacyDataMigratesSharedDataAndItsProjectOnce() {
        // Two legacy projects plus a shared icon and data dictionary row: the shared rows move in
        // full, but the start migrates only one project.
        legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 7, "Old B");
        legacyRow("INSERT INTO Project (ProjectId, Title) VALUES (?, ?)", 8, "Old C");
        legacyRow("INSERT INTO Icon (IconId, Name, Location, IconData) VALUES (?, ?, ?, ?)", 3, "Flag", "flag.png", "AQID");
        legacyRow("INSERT INTO DataDictionary (DataDictionaryId, Title) VALUES (?, ?)", 4, "Crops");

        MapItFastMobile activity = TestApp.start().get();
        idle();

        assertEquals("Flag", db.getIconDao().getAll().get(0).name);
        assertEquals("Crops", db.getDataDictionaryDao().getAll().get(0).title);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && "Migrate Failed".equals(title((AlertDialog) shown)));
        }
        // Old B is the single project migrated and the one loaded as current.
        assertEquals(1, db.getProjectDao().getAll().size());
        assertEquals("Old B", activity.currentProject.title);

        // A second start over the same stores must not migrate again, so the Room project count
        // stays at 1.
        TestApp.start();
        idle();
        assertEquals(1, db.getProjectDao().getAll().size());
    }
}
