package app.map;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;

import com.dorlero.MapItFast.BusinessObjects.Be_Shape_File_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemap;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemapDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Views.MapLayerListAdapter;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.modules.ZipFileArchive;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

import app.database.DataDictionary2;
import app.database.OfflineOverlay;
import app.database2.LayersDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
     * The tile overlays drawn over the basemap, by the file location or layer set id they show.
     */
    private final Map<String, TilesOverlay> tileOverlays = new HashMap<>();

    /**
     * Keeps osmdroid's files under the app's own folders and reads .mifzip tile archives as zips.
     * Call before the map view is created.
     */
    public static void configure(MapItFastMobile activity) {
        File base = new File(activity.getFilesDir(), "osmdroid");
        Configuration.getInstance().setOsmdroidBasePath(base);
        Configuration.getInstance().setOsmdroidTileCache(new File(base, "tiles"));
        Configuration.getInstance().setUserAgentValue(activity.getPackageName());
        ArchiveFileFactory.registerArchiveFileProvider(ZipFileArchive.class, "mifzip");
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
        // Shapefile features are read again for the view once the map has been moved or zoomed.
        mapView.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                MapLayerListAdapter.showShapefiles(activity);
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                MapLayerListAdapter.showShapefiles(activity);
                return true;
            }
        }));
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
        } else if (provider == MapProvider.BING) {
            // Bing's imagery sets: Hybrid is the aerial imagery with labels, Street the road map.
            BingMapTileSource.retrieveBingKey(activity);
            BingMapTileSource bing = new BingMapTileSource(null);
            bing.setStyle("Aerial".equals(type) ? BingMapTileSource.IMAGERYSET_AERIAL
                    : "Street".equals(type) ? BingMapTileSource.IMAGERYSET_ROAD : BingMapTileSource.IMAGERYSET_AERIALWITHLABELS);
            source = bingTileSource = bing;
        } else if (provider == MapProvider.GOOGLE) {
            // Google's street map tiles by x, y and zoom.
            source = googleTileSource = new OnlineTileSourceBase("Google" + type, 0, 20, 256, ".png",
                    new String[]{"https://mt0.google.com/vt/lyrs=m"}) {
                @Override
                public String getTileURLString(long index) {
                    return getBaseUrl() + "&x=" + MapTileIndex.getX(index) + "&y=" + MapTileIndex.getY(index) + "&z=" + MapTileIndex.getZoom(index);
                }
            };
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
     * Reads the display settings saved by the map display dialog and shows the tile overlays
     * turned on in the layers panel.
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
        showTileOverlays();
        mapView.invalidate();
    }

    /**
     * Draws the active tile overlay files (OfflineOverlay rows other than shapefiles) and the
     * online layer sets named in MapDisplayLastLayers over the basemap, and takes away the ones
     * turned off. A layer set's tiles are read from its stored path on the server.
     */
    private void showTileOverlays() {
        MapItFastDatabase database = MapItFastDatabase.getDatabase(activity);
        Set<String> shown = new HashSet<>();
        for (OfflineOverlay overlay : database.getOfflineOverlayDao().getAll()) {
            if (overlay.active && !"Shapefile".equals(overlay.type) && shown.add(overlay.fileLocation) && !tileOverlays.containsKey(overlay.fileLocation)) {
                addTileOverlay(overlay.fileLocation, new OfflineTileProvider(new SimpleRegisterReceiver(activity), customBasemapFiles(overlay.fileLocation)));
            }
        }
        List<String> layerIds = Arrays.asList(activity.getPrefs().getString("MapDisplayLastLayers", "").split(","));
        for (DataDictionary2 layerset : database.getLayersetDao().getAll()) {
            String key = String.valueOf(layerset.id);
            if (layerIds.contains(key) && shown.add(key) && !tileOverlays.containsKey(key)) {
                String base = Settings2.serverUrl("https://sync.example" + ("/" + layerset.path + "/").replaceAll("/+", "/"));
                addTileOverlay(key, new MapTileProviderBasic(activity, new XYTileSource(layerset.name, 0, 22, 256, ".png", new String[]{base}), new TileWriter()));
            }
        }
        for (Iterator<Map.Entry<String, TilesOverlay>> it = tileOverlays.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TilesOverlay> entry = it.next();
            if (!shown.contains(entry.getKey())) {
                mapView.getOverlays().remove(entry.getValue());
                entry.getValue().onDetach(mapView);
                it.remove();
            }
        }
    }

    /**
     * Puts the tiles of the provider over the basemap, under the map's items.
     */
    private void addTileOverlay(String key, MapTileProviderBase provider) {
        provider.setUseDataConnection(!activity.getPrefs().getBoolean("MapOffline", false));
        provider.getTileRequestCompleteHandlers().add(mapView.getTileRequestCompleteHandler());
        TilesOverlay overlay = new TilesOverlay(provider, activity);
        // Where the overlay has no tile the basemap shows through.
        overlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        overlay.setLoadingLineColor(Color.TRANSPARENT);
        mapView.getOverlays().add(0, overlay);
        tileOverlays.put(key, overlay);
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
