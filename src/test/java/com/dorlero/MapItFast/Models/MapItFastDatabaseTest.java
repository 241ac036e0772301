/*
 * Tests the app's Room database under Robolectric by storing rows through its DAOs and reading
 * them back, one group of related tables per test. Before each test the tables are emptied, so
 * counts and first-element reads see only that test's rows. Most tests insert a row, change or
 * link it, and then check that lookups by id, owner or key return the expected values, and that
 * deleted rows read back as null. The last test opens the SQLiteOpenHelper-based
 * MapItFastDatabaseHelper on the same application context and checks that its schema contains two
 * named tables.
 */
package com.dorlero.MapItFast.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.database.DataDictionary2;
import app.database.DataDictionaryItem;
import app.database.DeleteRequest;
import app.database.Icon;
import app.database.OfflineOverlay;
import app.database.Project;
import app.database2.MapItFastDatabaseHelper;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.talnobex.FormInfo;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.TalnoBexItem;
import app.tracking.PointTracking;

/** The Room database "agterradb" as the program opens it, one DAO family per test. */
@RunWith(RobolectricTestRunner.class)
public class MapItFastDatabaseTest {
    /**
     * Kept in a field so that legacyHelperCreatesItsTables can open the helper on the same
     * application context as the Room database.
     */
    private Context context;
    private MapItFastDatabase db;

    /**
     * JUnit runs this before each test. clearAllTables deletes every row, so assertions such as
     * getAll().size() == 1 hold whatever order the tests run in.
     */
    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = MapItFastDatabase.getDatabase(context);
        db.clearAllTables();
    }

    /**
     * Inserts a project that has only a title and returns its row id. The DAO returns the id as a
     * long, and it is narrowed to int because the other entities here store ids as int.
     */
    private int newProject(String title) {
        Project p = new Project();
        p.title = title;
        return (int) db.getProjectDao().insert(p);
    }

    @Test
    public void projectsAreStoredUpdatedAndDeleted() {
        int id = newProject("Field A");
        Project p = db.getProjectDao().get(id);
        assertEquals("Field A", p.title);
        p.title = "Field B";
        db.getProjectDao().update(p);
        assertEquals("Field B", db.getProjectDao().get(id).title);
        assertEquals(1, db.getProjectDao().getAll().size());
        db.getProjectDao().delete(p);
        assertNull(db.getProjectDao().get(id));
    }

    @Test
    public void pointUpdateKeepsTheRowAndTrackingRowFollowsIt() {
        Waypoint w = new Waypoint();
        w.name = "Gate";
        w.position = newProject("P");
        w.latitude = 38.5;
        w.longitude = -98.2;
        int id = (int) db.getPointDao().insertAndGetId(w);
        Waypoint stored = db.getPointDao().get(id);
        stored.name = "North gate";
        db.getPointDao().update(stored);
        assertEquals("North gate", db.getPointDao().get(id).name);
        // The latitude still reads 38.5 within 1e-9, which shows that updating the name left the
        // other columns of the same row alone.
        assertEquals(38.5, db.getPointDao().get(id).latitude, 1e-9);

        PointTracking t = new PointTracking();
        t.localPointId = id;
        t.syncIsDirty = true;
        t.syncOperation = "I";
        // The tracking row points at the waypoint only through localPointId, so findByLocalId(id)
        // must find it by the waypoint's generated id.
        db.getPointTrackingDao().insertAll(t);
        assertEquals("I", db.getPointTrackingDao().findByLocalId(id).syncOperation);

        // The entity passed to delete is read back first, so it carries the generated id.
        db.getPointDao().delete(db.getPointDao().get(id));
        assertNull(db.getPointDao().get(id));
    }

    @Test
    public void linesAndPolygonsKeepTheirGeometry() {
        int project = newProject("P");
        TrackRecord line = new TrackRecord();
        line.projectId = project;
        line.name = "Fence";
        line.payload = new byte[] {1, 2, 3};
        int lineId = (int) db.getGeoLineDao().insert(line);
        TrackRecord storedLine = db.getGeoLineDao().get(lineId);
        assertEquals("Fence", storedLine.name);
        // Arrays.equals compares the contents; assertEquals on two arrays would compare references
        // and fail.
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, storedLine.payload));
        // getByDevice is called with the project id and returns one row, because this is the only
        // line stored since the tables were cleared.
        assertEquals(1, db.getGeoLineDao().getByDevice(project).size());
        db.getGeoLineDao().remove(storedLine);
        assertNull(db.getGeoLineDao().get(lineId));

        TrackRecord2 polygon = new TrackRecord2();
        polygon.name = "Pasture";
        polygon.projectId = project;
        int polyId = (int) db.getGeoPolygonDao().insert(polygon);
        // The bytes given to setPhoto are expected back in the polygon's geometry field.
        db.getGeoPolygonDao().setPhoto(polyId, new byte[] {9, 8});
        TrackRecord2 storedPolygon = db.getGeoPolygonDao().get(polyId);
        assertEquals("Pasture", storedPolygon.name);
        assertTrue(Arrays.equals(new byte[] {9, 8}, storedPolygon.geometry));
    }

    @Test
    public void pictureUpdateKeepsTheRow() {
        Photo photo = new Photo();
        photo.title = "Culvert";
        photo.fileName = "MIF_1.jpg";
        int id = (int) db.getPictureDao().insertAndGetId(photo);
        Photo stored = db.getPictureDao().get(id);
        stored.title = "Broken culvert";
        db.getPictureDao().update(stored);
        assertEquals("Broken culvert", db.getPictureDao().get(id).title);
        assertEquals("MIF_1.jpg", db.getPictureDao().get(id).fileName);
        db.getPictureDao().delete(stored);
        assertNull(db.getPictureDao().get(id));
    }

    @Test
    public void deleteRequestsIconsLayersAndDictionaries() {
        DeleteRequest request = new DeleteRequest();
        request.serverId = 77;
        request.objectType = 2;
        // The request is stored under server id 77 and type 2, and getByServerIdAndType then finds
        // it with that same pair.
        db.getDeleteRequestDao().insert(request);
        assertEquals(1, db.getDeleteRequestDao().getPendingRequests().size());
        assertNotNull(db.getDeleteRequestDao().getByServerIdAndType(77, 2));

        Icon icon = new Icon();
        icon.iconId = 5;
        icon.name = "Well";
        icon.location = "Water";
        db.getIconDao().insert(icon);
        assertEquals("Well", db.getIconDao().get(5).name);

        OfflineOverlay overlay = new OfflineOverlay();
        overlay.fileLocation = "/layers/roads.shp";
        overlay.fileName = "roads.shp";
        db.getOfflineOverlayDao().insert(overlay);
        overlay.active = true;
        // The inserted object itself, with active flipped to true, is passed to update. Reading it
        // back by file location must show the change.
        db.getOfflineOverlayDao().update(overlay);
        assertTrue(db.getOfflineOverlayDao().getByFileLocation("/layers/roads.shp").active);

        DataDictionary2 dictionary = new DataDictionary2();
        // The id is set by hand so that the item's dictionaryId of 3 refers to this dictionary.
        dictionary.id = 3;
        dictionary.name = "Weeds";
        db.getLayersetDao().insert(dictionary);
        DataDictionaryItem item = new DataDictionaryItem();
        item.itemId = 30;
        item.dictionaryId = 3;
        item.title = "Thistle";
        db.getDataDictionaryItemDao().insert(item);
        List<DataDictionaryItem> items = db.getDataDictionaryItemDao().getByDataDictionaryId(3);
        // get(0) is safe here because one item is stored for dictionary 3.
        assertEquals("Thistle", items.get(0).title);
        assertEquals("Weeds", db.getLayersetDao().getAll().get(0).name);
    }

    @Test
    public void formRowsAreInsertedAndQueued() {
        FormInfo form = new FormInfo();
        form.formInfoId = 12;
        form.formName = "Inspection";
        db.getFormXmlDao().insert(form);
        assertEquals("Inspection", db.getFormXmlDao().findByFormInfoId(12).formName);

        GeoLineFormRecord row = new GeoLineFormRecord();
        row.formInfoId = 12;
        row.mapObjectId = 4;
        row.formName = "Inspection";
        db.getGeoLineFormDao().insert(row);
        assertEquals("Inspection", db.getGeoLineFormDao().getAllForModel(4).get(0).formName);

        TalnoBexItem queued = new TalnoBexItem();
        queued.formInfoId = 12;
        queued.formRowId = 1;
        queued.mapObjectId = 4;
        queued.type = 2;
        db.getMobileTalnoBexDao().insert(queued);
        assertEquals(1, db.getMobileTalnoBexDao().getPending().size());
        // The four arguments are formInfoId 12, formRowId 1, mapObjectId 4 and type 2, the values
        // set on the queued item above.
        assertNotNull(db.getMobileTalnoBexDao().find(12, 1, 4, 2));
    }

    @Test
    public void legacyHelperCreatesItsTables() {
        // Opens the helper's own SQLite database, separate from the Room one. A count of 2 from
        // sqlite_master shows that both the Project and Icon tables exist. The try-with-resources
        // block closes the cursor.
        SQLiteDatabase legacy = MapItFastDatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor c = legacy.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
                new String[] {"Project", "Icon"})) {
            assertEquals(2, c.getCount());
        }
    }
}
