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
    private Context context;
    private MapItFastDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = MapItFastDatabase.getDatabase(context);
        db.clearAllTables();
    }

    private int newProject(String title) {
        Project p = new Project();
        p.title = title;
        return (int) db.getCategoryDao().insert(p);
    }

    @Test
    public void projectsAreStoredUpdatedAndDeleted() {
        int id = newProject("Field A");
        Project p = db.getCategoryDao().get(id);
        assertEquals("Field A", p.title);
        p.title = "Field B";
        db.getCategoryDao().update(p);
        assertEquals("Field B", db.getCategoryDao().get(id).title);
        assertEquals(1, db.getCategoryDao().getAll().size());
        db.getCategoryDao().delete(p);
        assertNull(db.getCategoryDao().get(id));
    }

    @Test
    public void pointUpdateKeepsTheRowAndTrackingRowFollowsIt() {
        Waypoint w = new Waypoint();
        w.name = "Gate";
        w.position = newProject("P");
        w.latitude = 38.5;
        w.longitude = -98.2;
        int id = (int) db.getShapeDao().insertAndGetId(w);
        Waypoint stored = db.getShapeDao().get(id);
        stored.name = "North gate";
        db.getShapeDao().update(stored);
        assertEquals("North gate", db.getShapeDao().get(id).name);
        assertEquals(38.5, db.getShapeDao().get(id).latitude, 1e-9);

        PointTracking t = new PointTracking();
        t.localPointId = id;
        t.syncIsDirty = true;
        t.syncOperation = "I";
        db.getPointTrackingDao().insertAll(t);
        assertEquals("I", db.getPointTrackingDao().findByLocalId(id).syncOperation);

        db.getShapeDao().delete(db.getShapeDao().get(id));
        assertNull(db.getShapeDao().get(id));
    }

    @Test
    public void linesAndPolygonsKeepTheirGeometry() {
        int project = newProject("P");
        TrackRecord line = new TrackRecord();
        line.index = project;
        line.name = "Fence";
        line.payload = new byte[] {1, 2, 3};
        int lineId = (int) db.getOfflineOverlayDao().insert(line);
        TrackRecord storedLine = db.getOfflineOverlayDao().get(lineId);
        assertEquals("Fence", storedLine.name);
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, storedLine.payload));
        assertEquals(1, db.getOfflineOverlayDao().getByDevice(project).size());
        db.getOfflineOverlayDao().remove(storedLine);
        assertNull(db.getOfflineOverlayDao().get(lineId));

        TrackRecord2 polygon = new TrackRecord2();
        polygon.name = "Pasture";
        polygon.sequence = project;
        int polyId = (int) db.getGeoPolygonDao().insert(polygon);
        db.getGeoPolygonDao().setPhoto(polyId, new byte[] {9, 8});
        TrackRecord2 storedPolygon = db.getGeoPolygonDao().get(polyId);
        assertEquals("Pasture", storedPolygon.name);
        assertTrue(Arrays.equals(new byte[] {9, 8}, storedPolygon.photo));
    }

    @Test
    public void pictureUpdateKeepsTheRow() {
        Photo photo = new Photo();
        photo.title = "Culvert";
        photo.fileName = "MIF_1.jpg";
        int id = (int) db.getNoSprayDao().insertAndGetId(photo);
        Photo stored = db.getNoSprayDao().get(id);
        stored.title = "Broken culvert";
        db.getNoSprayDao().update(stored);
        assertEquals("Broken culvert", db.getNoSprayDao().get(id).title);
        assertEquals("MIF_1.jpg", db.getNoSprayDao().get(id).fileName);
        db.getNoSprayDao().delete(stored);
        assertNull(db.getNoSprayDao().get(id));
    }

    @Test
    public void deleteRequestsIconsLayersAndDictionaries() {
        DeleteRequest request = new DeleteRequest();
        request.serverId = 77;
        request.objectType = 2;
        db.getHistoryDao().insert(request);
        assertEquals(1, db.getHistoryDao().getPendingRequests().size());
        assertNotNull(db.getHistoryDao().getByServerIdAndType(77, 2));

        Icon icon = new Icon();
        icon.iconId = 5;
        icon.name = "Well";
        icon.location = "Water";
        db.getSprayDao().insert(icon);
        assertEquals("Well", db.getSprayDao().get(5).name);

        OfflineOverlay overlay = new OfflineOverlay();
        overlay.fileLocation = "/layers/roads.shp";
        overlay.fileName = "roads.shp";
        db.getTimeDao().insert(overlay);
        overlay.active = true;
        db.getTimeDao().update(overlay);
        assertTrue(db.getTimeDao().getByFileLocation("/layers/roads.shp").active);

        DataDictionary2 dictionary = new DataDictionary2();
        dictionary.id = 3;
        dictionary.name = "Weeds";
        db.getUserDao().insert(dictionary);
        DataDictionaryItem item = new DataDictionaryItem();
        item.itemId = 30;
        item.dictionaryId = 3;
        item.title = "Thistle";
        db.getExportDao().insert(item);
        List<DataDictionaryItem> items = db.getExportDao().getByDataDictionaryId(3);
        assertEquals("Thistle", items.get(0).title);
        assertEquals("Weeds", db.getUserDao().getAll().get(0).name);
    }

    @Test
    public void formRowsAreInsertedAndQueued() {
        FormInfo form = new FormInfo();
        form.formInfoId = 12;
        form.formName = "Inspection";
        db.getHeaderDao().insert(form);
        assertEquals("Inspection", db.getHeaderDao().findByFormInfoId(12).formName);

        GeoLineFormRecord row = new GeoLineFormRecord();
        row.formInfoId = 12;
        row.mapObjectId = 4;
        row.formName = "Inspection";
        db.getPictureDao().insert(row);
        assertEquals("Inspection", db.getPictureDao().getAllForModel(4).get(0).formName);

        TalnoBexItem queued = new TalnoBexItem();
        queued.formInfoId = 12;
        queued.formRowId = 1;
        queued.mapObjectId = 4;
        queued.type = 2;
        db.getAssetDao().insert(queued);
        assertEquals(1, db.getAssetDao().getPending().size());
        assertNotNull(db.getAssetDao().find(12, 1, 4, 2));
    }

    @Test
    public void legacyHelperCreatesItsTables() {
        SQLiteDatabase legacy = MapItFastDatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor c = legacy.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
                new String[] {"Project", "Icon"})) {
            assertEquals(2, c.getCount());
        }
    }
}
