/*
 * Robolectric tests that drive the map screen's layers panel, basemap dialog, custom basemap admin
 * screen and shapefile symbology screen, then check the outcome in the app database's DAOs, the
 * preferences, the map view's overlays and the shape store's SQLite file. setUp clears panel and
 * database state and points the overlays folder preference at a fresh folder. Each test writes its
 * fixture files into that folder before opening the panel, so the panel lists them. The tests use
 * three panel groups: 0 for basemaps, 1 for online layer sets and 2 for files in the overlays
 * folder. The helpers at the end build tile zips and a small two-square shapefile byte by byte,
 * and read the imported geometry back.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlero.MapItFast.Activities.CustomBasemapAdminActivity;
import com.dorlero.MapItFast.BusinessObjects.Views.OverlayMenuItem;
import com.dorlero.MapItFast.Dialogs.EditShapefileSym;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.database.DataDictionary2;
import app.database.OfflineOverlay;
import app.database2.LayersDatabase;
import app.map.MapEditOverlay;
import app.map.MapProvider;
import app.map.overlay.PolygonOverlay;
import jsqlite.Database;
import jsqlite.Stmt;
import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {
    /**
     * Folder whose file URI is stored as the locationOverlays preference; files written here
     * appear as rows of panel group 2.
     */
    private File overlaysDir;

    /**
     * Runs before each test, so the test class and each started activity see the same clean
     * settings and an empty overlays folder.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh process: no layers panel loaded yet, no open database singletons.
        MapEditOverlay.layersLoaded = false;
        TestApp.freshDatabases();
        overlaysDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "overlays");
        overlaysDir.mkdirs();
        // Stores the value ENTERPRISE under clLvl together with the overlays folder URI; commit
        // writes synchronously, so the app started afterwards reads both values.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE")
                .putString("locationOverlays", Uri.fromFile(overlaysDir).toString()).commit();
    }

    /**
     * Drops the executor override that openLayersPanel installs, so it cannot leak into the next
     * test's async tasks.
     */
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void layersPanelListsBasemapsAndFileOverlaysAndTogglingOneStoresIt() throws Exception {
        // An empty file is enough here, because only the listing and the on/off state are checked,
        // not tile reading.
        new FileOutputStream(new File(overlaysDir, "roads.mbtiles")).close();
        MapItFastMobile activity = TestApp.start().get();

        ExpandableListAdapter adapter = openLayersPanel(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_layers_menu_wrapper).getVisibility());
        assertEquals("Basemaps", adapter.getGroup(0));
        assertEquals("Bing Hybrid", ((OverlayMenuItem) adapter.getChild(0, 0)).name);
        // Group 2 holds the overlays folder's files; the .mbtiles file is its only entry, so it is
        // child 0.
        OverlayMenuItem roads = (OverlayMenuItem) adapter.getChild(2, 0);
        assertEquals("roads.mbtiles", roads.name);
        assertEquals("Offline Basemap", roads.info);
        // The first tap turns the overlay on and the second turns it off; each state is read back
        // from the stored row, keyed by the file's URI string.
        tapRow(adapter, 2, 0);
        assertTrue(stored(activity, roads.stringId).active);
        tapRow(adapter, 2, 0);
        assertFalse(stored(activity, roads.stringId).active);
    }

    @Test
    public void customBasemapIsAddedInItsAdminScreenAndChosenInTheBasemapDialog() throws Exception {
        File tiles = new File(RuntimeEnvironment.getApplication().getFilesDir(), "farm-tiles");
        tiles.mkdirs();
        // One tile entry under the folder farm gives the archive a tile set named farm at zoom 12.
        writeZip(new File(tiles, "farm.zip"), new String[]{"farm/12/1/1.png"}, new byte[][]{{1}});
        MapItFastMobile activity = TestApp.start().get();

        // Opens the basemap dialog; its body holds the provider spinner at child 0, the type
        // spinner at child 1 and the button that opens the admin screen at child 2.
        activity.handleOptionsAction(303);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog basemapDialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout body = (LinearLayout) shadowOf(basemapDialog).getView();
        ((Button) body.getChildAt(2)).performClick();
        Intent admin = shadowOf(activity).getNextStartedActivity();
        // Builds the admin screen from the intent the activity tried to start, since Robolectric
        // records started activities instead of launching them.
        CustomBasemapAdminActivity adminScreen = Robolectric.buildActivity(CustomBasemapAdminActivity.class, admin).setup().get();
        adminScreen.findViewById(R.id.cbm_addbutton).performClick();
        AlertDialog addDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) findAll(shadowOf(addDialog).getView(), android.widget.EditText.class).get(0)).setText("Farm");
        findAll(shadowOf(addDialog).getView(), Button.class).get(0).performClick();
        // The folder picker is launched wrapped in another intent, so the tree-picking action is
        // read from its EXTRA_INTENT extra.
        Intent pick = shadowOf(adminScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Hands back the tiles folder as the picked folder; the zip inside it becomes the new
        // basemap's archive.
        shadowOf(adminScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tiles)));
        addDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = adminScreen.findViewById(R.id.cbm_listview);
        assertEquals(1, list.getAdapter().getCount());

        // These are the spinners of the basemap dialog opened earlier; it stays live while the
        // admin screen is used.
        Spinner providers = (Spinner) body.getChildAt(0);
        Spinner types = (Spinner) body.getChildAt(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the custom provider refills the type spinner with the custom basemaps; idling
        // the looper lets that refill run before the selection is read.
        providers.setSelection(MapProvider.CUSTOM.ordinal(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Farm", types.getSelectedItem().toString());
        basemapDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MapProvider.CUSTOM, activity.mapHolder.basemapType);
        assertEquals("Custom", activity.getPrefs().getString("MapProvider", null));
        OfflineTileProvider provider = (OfflineTileProvider) activity.mapHolder.mapView.getTileProvider();
        // The one archive is farm.zip, the only file in the picked folder.
        assertEquals(1, provider.getArchives().length);
    }

    @Test
    public void shapefileIsImportedFromThePanelWithItsAttributesInWgs84() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        String shapeId = importFields(activity);

        OfflineOverlay fields = stored(activity, Uri.fromFile(new File(overlaysDir, "fields.zip")).toString());
        assertEquals("Processed", fields.status);
        assertTrue(fields.active);
        try (ShapeStore store = new ShapeStore()) {
            // AsText returns WKT, which firstPoint parses; ordering by id makes the first row the
            // first square written, North.
            List<String[]> polygons = store.rows("SELECT AsText(geom), id FROM geom_polygon WHERE shape_file_id = ? ORDER BY id", shapeId);
            assertEquals(2, polygons.size());
            // Zone 15N easting 500000 lies on the zone's central meridian, 93 degrees west.
            double[] corner = firstPoint(polygons.get(0)[0]);
            // The tolerances allow for the projection arithmetic: northing 4647000 in zone 15N
            // lands near 41.97 degrees north.
            assertEquals(-93.0, corner[0], 0.0005);
            assertEquals(41.97, corner[1], 0.05);
            assertEquals("North", store.rows("SELECT attr_value FROM geom_attr WHERE shape_type = 'POLYGON' AND attr_name = 'NAME' AND geom_id = ?",
                    polygons.get(0)[1]).get(0)[0]);
        }
    }

    @Test
    public void lineShapefileImportFinishesAndTheNextImportFinishesToo() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        // Shape type 3 writes the same squares as polylines, which the import stores in geom_line
        // instead of geom_polygon.
        String shapeId = importFields(activity, "lanes.zip", 3);
        try (ShapeStore store = new ShapeStore()) {
            assertEquals(2, store.rows("SELECT id FROM geom_line WHERE shape_file_id = ?", shapeId).size());
        }
        // A second import in the same activity must reach Processed as well, which shows the first
        // import left nothing behind that blocks the next.
        importFields(activity);
    }

    @Test
    public void tappingAShownShapefileFeatureShowsItsAttributes() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        String shapeId = importFields(activity);
        double[] corner;
        try (ShapeStore store = new ShapeStore()) {
            corner = firstPoint(store.rows("SELECT AsText(geom) FROM geom_polygon WHERE shape_file_id = ? ORDER BY id", shapeId).get(0)[0]);
        }
        // The square is 100 m wide: about 0.0009 degrees of latitude and, near 42 degrees north,
        // about 0.0012 degrees of longitude. Offsets of 0.0004 and 0.0005 from the south-west
        // corner therefore land inside it.
        GeoPoint inside = new GeoPoint(corner[1] + 0.0004, corner[0] + 0.0005);
        // Zoom 16 centred on the point puts the square on screen, so showShapefiles adds its
        // polygon to the layer overlay.
        activity.mapHolder.mapController.setZoom(16.0);
        activity.mapHolder.mapController.setCenter(inside);
        com.dorlero.MapItFast.BusinessObjects.Views.MapLayerListAdapter.showShapefiles(activity);

        // Searches every layer item for the polygon containing the point; if several match, the
        // last one wins, and -1 means none did.
        int index = -1;
        for (int i = 0; i < activity.mapHolder.layerOverlay.size(); i++) {
            if (activity.mapHolder.layerOverlay.getItem(i) instanceof PolygonOverlay
                    && ((PolygonOverlay) activity.mapHolder.layerOverlay.getItem(i)).containsPoint(inside, activity.mapHolder.mapView)) {
                index = i;
            }
        }
        assertNotEquals(-1, index);
        assertTrue(activity.mapHolder.layerOverlay.openItemDialog(index, activity.mapHolder.mapView));
        // The attribute dialog lists each attribute as name: value, so the North square's dialog
        // contains NAME: North.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("NAME: North"));
    }

    @Test
    public void shapefileIsColouredByAttributeFromThePanel() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        String shapeId = importFields(activity);
        ExpandableListAdapter adapter = openLayersPanel(activity);
        // A long press on the shapefile row opens the symbology screen, passing the layer's
        // shapefile id as the shapeID extra.
        adapter.getChildView(2, 0, false, null, null).performLongClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(shapeId, edit.getStringExtra("shapeID"));

        EditShapefileSym sym = Robolectric.buildActivity(EditShapefileSym.class, edit).setup().get();
        Spinner attributes = sym.findViewById(R.id.AttrSpinner);
        assertEquals("NAME", attributes.getSelectedItem().toString());
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = sym.findViewById(R.id.UniqueValuesRandomColors);
        assertEquals(3, rows.getChildCount()); // North, South and the filler row
        sym.findViewById(R.id.MainSaveBtn).performClick();
        // The save runs off the main thread, so the test polls the store every 50 ms for up to 10
        // s until it sees two distinct colours, the first differing from the import's colour
        // #bb00ff00.
        long until = System.currentTimeMillis() + 10000;
        try (ShapeStore store = new ShapeStore()) {
            List<String[]> colours;
            do {
                Thread.sleep(50);
                colours = store.rows("SELECT DISTINCT color FROM geom_polygon WHERE shape_file_id = ?", shapeId);
            } while ((colours.size() < 2 || colours.get(0)[0].equals("#bb00ff00")) && System.currentTimeMillis() < until);
            assertEquals(2, colours.size());
            assertFalse(colours.get(0)[0].equalsIgnoreCase("#bb00ff00"));
        }
    }

    @Test
    public void colouringOneShapefileLeavesAnotherWithTheSameAttributesAlone() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        String shapeId = importFields(activity);
        // A second copy of the same shapefile gives another layer with identical NAME values, so
        // colouring by value must stay limited to one shapefile id.
        String otherId = importFields(activity, "meadows.zip", 5);
        ExpandableListAdapter adapter = openLayersPanel(activity);
        // Rows in group 2 can come in any order, so the fields.zip row is found by name.
        int row = 0;
        while (!"fields.zip".equals(((OverlayMenuItem) adapter.getChild(2, row)).name)) {
            row++;
        }
        adapter.getChildView(2, row, false, null, null).performLongClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(shapeId, edit.getStringExtra("shapeID"));

        EditShapefileSym sym = Robolectric.buildActivity(EditShapefileSym.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sym.findViewById(R.id.MainSaveBtn).performClick();
        // The symbology screen clears its progressDialog field when the save ends; reading it by
        // reflection tells the test the rows are written.
        TestApp.waitFor("the save", () -> ReflectionHelpers.getField(sym, "progressDialog") == null);
        try (ShapeStore store = new ShapeStore()) {
            assertEquals(2, store.rows("SELECT DISTINCT color FROM geom_polygon WHERE shape_file_id = ?", shapeId).size());
            List<String[]> others = store.rows("SELECT DISTINCT color FROM geom_polygon WHERE shape_file_id = ?", otherId);
            // The untouched layer keeps the single colour every imported polygon gets.
            assertEquals(1, others.size());
            assertEquals("#bb00ff00", others.get(0)[0]);
        }
    }

    @Test
    public void customBasemapRowOpensEditEvenForIdOneAndOnlyItsDeleteButtonDeletes() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        CustomBasemapAdminActivity adminScreen = Robolectric.buildActivity(CustomBasemapAdminActivity.class).setup().get();
        adminScreen.findViewById(R.id.cbm_addbutton).performClick();
        AlertDialog addDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) findAll(shadowOf(addDialog).getView(), android.widget.EditText.class).get(0)).setText("Farm");
        addDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = adminScreen.findViewById(R.id.cbm_listview);
        // The first basemap added to an empty table gets id 1, so this checks that a row whose id
        // is 1 still opens the edit dialog.
        assertEquals(1L, list.getAdapter().getItemId(0));
        View row = list.getAdapter().getView(0, null, list);

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        assertEquals("Edit Custom Basemap", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The delete button lives inside the row view, so clicking it must not also count as a row
        // click; the confirm dialog's title shows which handler ran.
        row.findViewById(R.id.cbm_btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // A freshly built admin screen reads the list again from storage, which shows the delete
        // was persisted and not only removed from the adapter.
        assertEquals(0, Robolectric.buildActivity(CustomBasemapAdminActivity.class).setup().get()
                .<ListView>findViewById(R.id.cbm_listview).getAdapter().getCount());
    }

    @Test
    public void shapefileWithoutItsDbfIsReportedAndStaysUnprocessed() throws Exception {
        // The zip holds only a .shp entry and no .dbf, so the import must stop with the missing
        // DBF error.
        writeZip(new File(overlaysDir, "broken.zip"), new String[]{"broken.shp"}, new byte[][]{new byte[100]});
        MapItFastMobile activity = TestApp.start().get();
        ExpandableListAdapter adapter = openLayersPanel(activity);
        OverlayMenuItem broken = (OverlayMenuItem) adapter.getChild(2, 0);
        tapRow(adapter, 2, 0);
        // The row's info text changes from the import's background work, so the test waits for it
        // instead of idling the looper.
        TestApp.waitFor("the import's error", () -> "Shapefile: Not processed".equals(broken.info));
        assertFalse(broken.inUse);
        assertEquals("Not processed", stored(activity, broken.stringId).status);
        assertEquals("Missing DBF file.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tileOverlayFilesTurnedOnInThePanelAreDrawnOverTheBasemapAndBackAfterARestart() throws Exception {
        // Tile sets are named after the zips' top folders, so these two files give the tile sets
        // roads and parcels; both .zip and .mifzip files are listed.
        writeZip(new File(overlaysDir, "roads.zip"), new String[]{"roads/12/1/1.png"}, new byte[][]{{1}});
        writeZip(new File(overlaysDir, "parcels.mifzip"), new String[]{"parcels/12/1/1.png"}, new byte[][]{{1}});
        MapItFastMobile activity = TestApp.start().get();
        ExpandableListAdapter adapter = openLayersPanel(activity);
        tapRow(adapter, 2, 0);
        tapRow(adapter, 2, 1);
        // tileOverlayArchives sorts the names, so the order the rows were tapped in does not
        // matter.
        assertEquals(List.of("parcels", "roads"), tileOverlayArchives(activity));

        // Starting the activity again stands in for a restart; the overlays switched on before
        // must be redrawn from stored state.
        activity = TestApp.start().get();
        assertEquals(List.of("parcels", "roads"), tileOverlayArchives(activity));
        adapter = openLayersPanel(activity);
        // After a restart the two rows may be listed in either order, so the roads row is found by
        // name before it is tapped off.
        tapRow(adapter, 2, "roads.zip".equals(((OverlayMenuItem) adapter.getChild(2, 0)).name) ? 0 : 1);
        assertEquals(List.of("parcels"), tileOverlayArchives(activity));
    }

    @Test
    public void onlineLayerSetTurnedOnInThePanelIsDrawnFromItsPathOnTheServerAndBackAfterARestart() throws Exception {
        SyncServer server = new SyncServer();
        // Port 0 lets the server pick a free port.
        server.start(0);
        try {
            server.putTile("/tiles/parcels/12/1/1.png", new byte[]{7, 7});
            // the layer sets as the sync stores them
            MapItFastDatabase.getDatabase(RuntimeEnvironment.getApplication()).getLayersetDao()
                    .insert(layerset(41, "Parcels 2025", "tiles/parcels"), layerset(42, "Flood zones", "tiles/flood"));
            MapItFastMobile activity = TestApp.startWithServer(server).get();
            ExpandableListAdapter adapter = openLayersPanel(activity);
            // Layer sets go in group 1; the row tapped here is Parcels 2025 at child 1.
            assertEquals("Parcels 2025", ((OverlayMenuItem) adapter.getChild(1, 1)).name);
            tapRow(adapter, 1, 1);
            // The preference holds the id of the layer set switched on, 41 here.
            assertEquals("41", activity.getPrefs().getString("MapDisplayLastLayers", null));
            // The bytes come from the URL the overlay's tile source builds, so they prove the
            // overlay reads from the layer set's path on the server.
            assertArrayEquals(new byte[]{7, 7}, onlineTile(activity));

            activity = TestApp.startWithServer(server).get();
            assertArrayEquals(new byte[]{7, 7}, onlineTile(activity));
            tapRow(openLayersPanel(activity), 1, 1);
            // Tapping the row again after the restart turns the layer set off, removing its tile
            // overlay from the map.
            assertEquals(0, tileOverlayProviders(activity).size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void bingAndGoogleBasemapsShowTheirOwnTilesAndUsgsTopoStaysTickedInThePanel() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        // chooseBasemap takes the provider's position in the provider spinner and the type's
        // position in the type spinner.
        chooseBasemap(activity, MapProvider.BING, 1);
        MapTileProviderBase tiles = activity.mapHolder.mapView.getTileProvider();
        assertEquals("BingMapsAerial", tiles.getTileSource().name());
        // Writes a 1,500,000-byte tile into the cache of the current tile source so the cache size
        // dialog has a known size to report.
        tiles.getTileWriter().saveFile(tiles.getTileSource(), MapTileIndex.getTileIndex(5, 7, 12), new ByteArrayInputStream(new byte[1_500_000]), null);
        activity.handleOptionsAction(307);
        // The dialog first shows a placeholder message while the size is computed in the
        // background, then replaces it.
        TestApp.waitFor("the cache size", () -> !"Calculating Cache Size...".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // 1,500,000 bytes is reported as 1.5 MB, so the size is divided by 1,000,000.
        assertEquals("BingMapsAerial cache size: 1.5 MB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        chooseBasemap(activity, MapProvider.GOOGLE, 0);
        assertEquals("GoogleStreet", activity.mapHolder.mapView.getTileProvider().getTileSource().name());
        chooseBasemap(activity, MapProvider.OSM, 1);
        // Child 5 of the basemaps group is the type chosen just above; the row must show it as in
        // use.
        OverlayMenuItem topo = (OverlayMenuItem) openLayersPanel(activity).getChild(0, 5);
        assertEquals("USGS Topo", topo.name);
        assertTrue(topo.inUse);
    }

    @Test
    public void shapefileFeaturesAreDrawnWhereTheMapIsMovedAfterTheImport() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        String shapeId = importFields(activity);
        // Right after the import nothing is drawn, because the map has not yet been moved to the
        // squares.
        assertEquals(0, shapePolygons(activity));
        double[] corner;
        try (ShapeStore store = new ShapeStore()) {
            corner = firstPoint(store.rows("SELECT AsText(geom) FROM geom_polygon WHERE shape_file_id = ? ORDER BY id", shapeId).get(0)[0]);
        }
        activity.mapHolder.mapController.setZoom(15.0);
        activity.mapHolder.mapController.setCenter(new GeoPoint(corner[1], corner[0]));
        // Advances the main looper's clock by one second so the tasks posted after the move run
        // before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shapePolygons(activity));
    }

    /**
     * Drives the basemap dialog like a user: choose the provider, idle so the type spinner is
     * refilled for it, choose the type, then confirm and idle so the map switches tile source.
     */
    private static void chooseBasemap(MapItFastMobile activity, MapProvider provider, int type) {
        activity.handleOptionsAction(303);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout body = (LinearLayout) shadowOf(dialog).getView();
        ((Spinner) body.getChildAt(0)).setSelection(provider.ordinal(), false);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) body.getChildAt(1)).setSelection(type, false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the polygon items in the layer overlay, which for these tests are the drawn shapefile
     * squares.
     */
    private static int shapePolygons(MapItFastMobile activity) {
        int count = 0;
        for (int i = 0; i < activity.mapHolder.layerOverlay.size(); i++) {
            if (activity.mapHolder.layerOverlay.getItem(i) instanceof PolygonOverlay) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a layer set row with only the id, name and path filled in, the fields the panel and
     * the tile URL use.
     */
    private static DataDictionary2 layerset(int id, String name, String path) {
        DataDictionary2 layerset = new DataDictionary2();
        layerset.id = id;
        layerset.name = name;
        layerset.path = path;
        return layerset;
    }

    /** The tile providers of the tile overlays drawn over the basemap. */
    private static List<MapTileProviderBase> tileOverlayProviders(MapItFastMobile activity) {
        List<MapTileProviderBase> providers = new ArrayList<>();
        for (Overlay overlay : activity.mapHolder.mapView.getOverlays()) {
            if (overlay instanceof TilesOverlay) {
                // TilesOverlay keeps its tile provider in the private field mTileProvider, so it
                // is read by reflection.
                providers.add(ReflectionHelpers.getField(overlay, "mTileProvider"));
            }
        }
        return providers;
    }

    /** The tile sets in the archives of the map's tile overlays, sorted. */
    private static List<String> tileOverlayArchives(MapItFastMobile activity) {
        List<String> names = new ArrayList<>();
        for (MapTileProviderBase provider : tileOverlayProviders(activity)) {
            // Only offline tile overlays are expected here; the cast fails the test if an online
            // one is present.
            for (IArchiveFile archive : ((OfflineTileProvider) provider).getArchives()) {
                names.addAll(archive.getTileSources());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Tile 12/1/1 read from where the map's one tile overlay downloads it. */
    private static byte[] onlineTile(MapItFastMobile activity) throws Exception {
        List<MapTileProviderBase> providers = tileOverlayProviders(activity);
        assertEquals(1, providers.size());
        // Tile index for zoom 12, x 1, y 1, the same tile the server was given under its layer set
        // path.
        String url = ((OnlineTileSourceBase) providers.get(0).getTileSource()).getTileURLString(MapTileIndex.getTileIndex(12, 1, 1));
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Resets layersLoaded so the panel reloads instead of reusing its old rows.
     */
    private ExpandableListAdapter openLayersPanel(MapItFastMobile activity) {
        MapEditOverlay.layersLoaded = false;
        // Makes async tasks started by the click run at once on the calling thread, so the panel's
        // rows are loaded when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.ibLayers).performClick();
        // The override is removed right after the click, so later async work such as imports runs
        // normally; idling then delivers results posted to the main thread.
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.map_layers_menu);
        return list.getExpandableListAdapter();
    }

    /**
     * Pulls the first coordinate pair after the opening parentheses of a WKT string, returned as x
     * then y, that is, longitude then latitude. For example, POLYGON((-93.0 41.97, ...)) gives
     * {-93.0, 41.97}.
     */
    private static double[] firstPoint(String wkt) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\(+\\s*(-?[0-9.]+) (-?[0-9.]+)").matcher(wkt);
        assertTrue(wkt, m.find());
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    /**
     * Builds the row's view through the adapter and clicks it, which runs the same handler a tap
     * on the panel row would.
     */
    private static void tapRow(ExpandableListAdapter adapter, int group, int child) {
        adapter.getChildView(group, child, false, null, null).performClick();
    }

    /**
     * Overlay file rows are stored under their location, the file's URI string, which is also the
     * menu item's stringId.
     */
    private static OfflineOverlay stored(MapItFastMobile activity, String location) {
        return MapItFastDatabase.getDatabase(activity).getOfflineOverlayDao().getByFileLocation(location);
    }

    private String importFields(MapItFastMobile activity) throws Exception {
        return importFields(activity, "fields.zip", 5);
    }

    /**
     * Puts a zip of two UTM zone 15N squares named North and South, as polygons (shape type 5) or
     * lines (3), in the overlays folder, taps its row in the layers panel and waits for the
     * import; returns the layer's shapefile id.
     */
    private String importFields(MapItFastMobile activity, String zipName, int shapeType) throws Exception {
        // The file must exist before the panel opens, because the panel lists the folder only when
        // it loads.
        writeFieldsZip(new File(overlaysDir, zipName), shapeType);
        ExpandableListAdapter adapter = openLayersPanel(activity);
        int row = 0;
        while (!zipName.equals(((OverlayMenuItem) adapter.getChild(2, row)).name)) {
            row++;
        }
        OverlayMenuItem fields = (OverlayMenuItem) adapter.getChild(2, row);
        // A newly listed shapefile starts unprocessed; tapping its row starts the import.
        assertEquals("Shapefile: Not processed", fields.info);
        tapRow(adapter, 2, row);
        // The tap must have created the import task; the wait below then polls the row's info
        // text, which the import updates when it ends.
        assertNotNull(activity.uploadTask);
        TestApp.waitFor("the import", () -> "Shapefile: Processed".equals(fields.info));
        assertEquals("Shapefile: Processed", fields.info);
        return stored(activity, fields.stringId).shapefileId;
    }

    /**
     * Walks the view tree depth first, root included, and returns every view of the given type in
     * that order; the tests take index 0 as the first EditText or Button of a dialog.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Writes each name with the content at the same index; both arrays must be the same length.
     */
    private static void writeZip(File zip, String[] names, byte[][] contents) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    private static void writeFieldsZip(File zip, int shapeType) throws Exception {
        // South-west corners of two 100 m squares in UTM metres, 200 m apart east to west; with a
        // width of 100 m they span eastings 500000 to 500300 and northings 4647000 to 4647100, the
        // bounds given to shapeHeader.
        double[][] squares = {{500000, 4647000}, {500200, 4647000}};
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        // The .shx index holds the 100-byte header plus 8 bytes, offset and length, for each
        // record.
        ByteBuffer index = ByteBuffer.allocate(100 + 8 * squares.length);
        // Record offsets are counted in 16-bit words, and the first record starts after the
        // 100-byte header, at word 50.
        int offset = 50;
        for (int i = 0; i < squares.length; i++) {
            double x = squares[i][0], y = squares[i][1];
            // The ring runs clockwise and ends where it starts, as shapefile outer rings must; the
            // same bytes also read as a polyline when shapeType is 3.
            double[][] ring = {{x, y}, {x, y + 100}, {x + 100, y + 100}, {x + 100, y}, {x, y}};
            // Each record is an 8-byte header plus 44 bytes of type, bounds and part and point
            // counts, 4 bytes for the one part's start index and 16 bytes per point: 8 + 44 + 4 +
            // 80 = 136 bytes.
            ByteBuffer record = ByteBuffer.allocate(8 + 44 + 4 + 16 * ring.length);
            // The record number and content length are big-endian; the length is in words and
            // excludes the 8-byte header, so (44 + 4 + 80) / 2 = 64.
            record.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt((44 + 4 + 16 * ring.length) / 2);
            // The record body is little-endian: shape type, bounding box, one part, five points
            // and the part's start index 0.
            record.order(ByteOrder.LITTLE_ENDIAN).putInt(shapeType).putDouble(x).putDouble(y).putDouble(x + 100).putDouble(y + 100)
                    .putInt(1).putInt(ring.length).putInt(0);
            for (double[] p : ring) {
                record.putDouble(p[0]).putDouble(p[1]);
            }
            index.position(100 + 8 * i);
            // Record 1 is at word 50 and record 2 at 50 + 136 / 2 = 118; the lengths are 64 words,
            // matching each record's header.
            index.order(ByteOrder.BIG_ENDIAN).putInt(offset).putInt((record.capacity() - 8) / 2);
            offset += record.capacity() / 2;
            records.write(record.array());
        }
        byte[] shp = new byte[100 + records.size()];
        // The header's length field is in words: 100 + 272 = 372 bytes gives 186.
        shapeHeader(shp.length, shapeType, 500000, 4647000, 500300, 4647100).get(shp, 0, 100);
        System.arraycopy(records.toByteArray(), 0, shp, 100, records.size());
        byte[] shx = index.array();
        shapeHeader(shx.length, shapeType, 500000, 4647000, 500300, 4647100).get(shx, 0, 100);

        String[] names = {"North", "South"};
        // The .dbf is a 32-byte header, one 32-byte field descriptor, a 1-byte terminator, 11
        // bytes per record and a final end-of-file byte.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + names.length * 11 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // After the version byte and three date bytes come the record count, the header length 65
        // (32 + 32 + 1) and the record length 11, which is a deletion flag plus the 10-character
        // field.
        dbf.put((byte) 3).put((byte) 124).put((byte) 1).put((byte) 1).putInt(names.length)
                .putShort((short) 65).putShort((short) 11).put(new byte[20]);
        byte[] field = new byte[32];
        System.arraycopy("NAME".getBytes(StandardCharsets.US_ASCII), 0, field, 0, 4);
        // Offset 11 holds the field type, C for character data, and offset 16 its length, 10.
        field[11] = 'C';
        field[16] = 10;
        dbf.put(field).put((byte) 0x0d);
        for (String name : names) {
            // Each record starts with a space, the not-deleted flag, followed by the name padded
            // to 10 characters.
            dbf.put((byte) ' ').put(String.format("%-10s", name).getBytes(StandardCharsets.US_ASCII));
        }
        dbf.put((byte) 0x1a);
        // The projection name is what tells the import to read the coordinates as UTM zone 15N and
        // convert them to WGS84.
        String prj = "PROJCS[\"NAD_1983_UTM_Zone_15N\",GEOGCS[\"GCS_North_American_1983\"]]";
        writeZip(zip, new String[]{"fields.shp", "fields.shx", "fields.dbf", "fields.prj"},
                new byte[][]{shp, shx, dbf.array(), prj.getBytes(StandardCharsets.US_ASCII)});
    }

    /**
     * Builds the 100-byte header shared by .shp and .shx: the big-endian file code 9994 and, at
     * byte 24, the file length in words, then the little-endian version 1000, shape type and
     * bounding box; unwritten bytes stay zero.
     */
    private static ByteBuffer shapeHeader(int length, int shapeType, double minX, double minY, double maxX, double maxY) {
        ByteBuffer header = ByteBuffer.allocate(100);
        header.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        header.putInt(length / 2);
        header.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType)
                .putDouble(minX).putDouble(minY).putDouble(maxX).putDouble(maxY);
        // Rewinds so the caller's get copies the header from byte 0.
        header.rewind();
        return header;
    }

    /** Reads the app's shape store file directly. */
    private static final class ShapeStore implements AutoCloseable {
        /**
         * One connection per ShapeStore; try-with-resources closes it through close.
         */
        private final Database db = new Database();

        ShapeStore() throws Exception {
            File file = new File(Environment.getExternalStorageDirectory(), "DorleRo/Shapes/ShapeFile.db");
            // Opened read-only so the tests cannot change what the app wrote.
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READONLY);
        }

        /**
         * Binds the single argument to the first placeholder and returns each result row as an
         * array of column strings, an empty list when nothing matches.
         */
        List<String[]> rows(String sql, String arg) throws Exception {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, arg);
            List<String[]> rows = new ArrayList<>();
            while (stmt.step()) {
                String[] row = new String[stmt.column_count()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = stmt.column_string(i);
                }
                rows.add(row);
            }
            stmt.close();
            return rows;
        }

        @Override
        public void close() throws Exception {
            db.close();
        }
    }
}
