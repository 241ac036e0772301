package app.map;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;

import com.dorlero.MapItFast.BusinessObjects.Be_Shape_File_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemap;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemapDataAccess;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

import app.database2.LayersDatabase;

import java.io.File;

/**
 * Holds the main screen's map: the osmdroid MapView, its controller, the overlay of the
 * project's map items, the basemap choice and the display settings.
 */
public class MapController {

    public interface TrackListener {
        void onTrackFinished(TrackLogOverlay track);
    }

    public MapView mapView;
    public IMapController mapController;
    public MapItemOverlay layerOverlay;
    public MapProvider basemapType = MapProvider.OSM;
    public OnlineTileSourceBase bingTileSource;
    public OnlineTileSourceBase googleTileSource;
    public boolean showPoints = true, showLines = true, showPolygons = true, showPictures = true;
    public View rootView;
    public TrackListener trackListener;
    /**
     * The shapefile store that the shape overlays read their attributes from.
     */
    public Be_Shape_File_Data_Access databaseAdapter;

    private final MapItFastMobile activity;

    /**
     * Keeps osmdroid's files under the app's own folders. Call before the map view is created.
     */
    public static void configure(MapItFastMobile activity) {
        File base = new File(activity.getFilesDir(), "osmdroid");
        Configuration.getInstance().setOsmdroidBasePath(base);
        Configuration.getInstance().setOsmdroidTileCache(new File(base, "tiles"));
        Configuration.getInstance().setUserAgentValue(activity.getPackageName());
    }

    public MapController(MapItFastMobile activity) {
        this.activity = activity;
        rootView = activity.findViewById(R.id.mifMainLayout);
        mapView = activity.findViewById(R.id.mapView);
        mapView.setMultiTouchControls(true);
        mapController = mapView.getController();
        mapController.setZoom(5.0);

        Drawable marker = ContextCompat.getDrawable(activity, R.drawable.mif_marker);
        layerOverlay = new MapItemOverlay(marker, activity, (TableLayout) activity.findViewById(R.id.quickButtonsTable));
        mapView.getOverlays().add(layerOverlay);
        databaseAdapter = new Be_Shape_File_Data_Access(activity, true);

        SharedPreferences prefs = activity.getPrefs();
        // Tiles come only from the cache while this setting is on.
        mapView.setUseDataConnection(!prefs.getBoolean("MapOffline", false));
        String provider = prefs.getString("MapProvider", "OSM");
        for (MapProvider p : MapProvider.values()) {
            if (p.name().equalsIgnoreCase(provider) || p.title.equalsIgnoreCase(provider)) {
                basemapType = p;
            }
        }
        setBasemap(basemapType, prefs.getString("MapType", basemapType.types[0]));
        applyPreferences();
    }

    /**
     * Shows the basemap of the provider in the given type (one of the provider's types).
     */
    public void setBasemap(MapProvider provider, String type) {
        basemapType = provider;
        ITileSource source = TileSourceFactory.MAPNIK;
        if (provider == MapProvider.OSM && "Topo".equals(type)) {
            source = TileSourceFactory.USGS_TOPO;
        } else if (provider == MapProvider.OSM && "Satellite".equals(type)) {
            source = TileSourceFactory.USGS_SAT;
        } else if (provider == MapProvider.BING && bingTileSource != null) {
            source = bingTileSource;
        } else if (provider == MapProvider.GOOGLE && googleTileSource != null) {
            source = googleTileSource;
        }
        if (provider == MapProvider.CUSTOM) {
            // A custom basemap is either a FileBasemap id (its folder of tile archives) or the
            // location of one archive file picked in the layers panel.
            mapView.setTileProvider(new OfflineTileProvider(new SimpleRegisterReceiver(activity), customBasemapFiles(type)));
        } else if (provider == MapProvider.BLANK) {
            // No tile modules: the map shows only its empty grid.
            mapView.setTileProvider(new MapTileProviderArray(source, new SimpleRegisterReceiver(activity), new MapTileModuleProviderBase[0]));
        } else {
            // Downloaded tiles are kept in one folder per source, where the map cache size and clear tasks look.
            if (!(mapView.getTileProvider() instanceof MapTileProviderBasic && mapView.getTileProvider().getTileWriter() instanceof TileWriter)) {
                mapView.setTileProvider(new MapTileProviderBasic(activity, source, new TileWriter()));
                mapView.setUseDataConnection(!activity.getPrefs().getBoolean("MapOffline", false));
            }
            mapView.setTileSource(source);
        }
        mapView.invalidate();
    }

    private File[] customBasemapFiles(String type) {
        if (type == null || !type.matches("\\d+")) {
            return new File[]{new File(String.valueOf(Uri.parse(String.valueOf(type)).getPath()))};
        }
        FileBasemap basemap = new FileBasemap();
        SQLiteDatabase db = LayersDatabase.getInstance(activity).getWritableDatabase();
        new FileBasemapDataAccess(db).GetForKey(Integer.parseInt(type), basemap, new StringBuilder());
        File[] files = new File(basemap.Files == null ? "" : basemap.Files).listFiles((dir, name) -> name.toLowerCase().endsWith(".zip")
                || name.toLowerCase().endsWith(".mbtiles") || name.toLowerCase().endsWith(".mifzip"));
        return files == null ? new File[0] : files;
    }

    /**
     * Reads the display settings saved by the map display dialog.
     */
    public void applyPreferences() {
        SharedPreferences prefs = activity.getPrefs();
        showPoints = prefs.getBoolean("MapDisplayPointsVis", true);
        showLines = prefs.getBoolean("MapDisplayLinesVis", true);
        showPolygons = prefs.getBoolean("MapDisplayPolygonsVis", true);
        showPictures = prefs.getBoolean("MapDisplayPicturesVis", true);
        Settings2.mapDisplayMetricMeasure = prefs.getBoolean("MapDisplayMetricMeasure", false);
        Settings2.hideQuickButtons = prefs.getBoolean("hideQuickButtons", false);
        Settings2.coordinateFormat = prefs.getString("MapCoordinateSys", "Decimal Degrees");
        if (!prefs.getBoolean("MapDisplayRotation", false)) {
            mapView.setMapOrientation(0);
        }
        mapView.invalidate();
    }

    public void resetOverlays() {
        setOverlayMode(View.VISIBLE);
        mapView.invalidate();
    }

    /**
     * Shows or hides the map's quick buttons (a View visibility).
     */
    public void setOverlayMode(int visibility) {
        activity.findViewById(R.id.quickButtonsTable).setVisibility(visibility);
    }

    public void zoomToBox(BoundingBox box) {
        mapView.zoomToBoundingBox(box, false);
    }
}
