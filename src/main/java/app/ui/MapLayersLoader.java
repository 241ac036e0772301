/*
 * Gathers the entries of the map layers menu on a background thread, then fills that menu and
 * slides it open on the UI thread. doInBackground reads preferences, the database and two storage
 * folders to build three groups: basemaps, online overlays and offline overlays. Along the way it
 * records newly found overlay files in the database. onPreExecute shows a progress dialog.
 * onPostExecute dismisses it, gives the groups and the saved layer ids to the list adapter, and
 * animates the menu panel open. The close button animates the panel shut and clears
 * MapEditOverlay.layersLoaded. The itemsByGroup and lastLayerIds fields carry the results from the
 * background step to the UI step.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.documentfile.provider.DocumentFile;

import com.dorlero.MapItFast.BusinessObjects.Views.MapLayerListAdapter;
import com.dorlero.MapItFast.BusinessObjects.Views.OverlayMenuItem;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import app.database.DataDictionary2;
import app.database.OfflineOverlay;

import app.map.MapEditOverlay;

import app.util.FileNames;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapLayersLoader extends AsyncTask<Void,Void,Void> {
    /**
     * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
     */
    private final ProgressDialog progressDialog;
    private MapItFastMobile activity;
    /**
     * Keys are group titles. LinkedHashMap keeps them in insertion order, which becomes the group
     * order in the adapter.
     */
    LinkedHashMap<String, List<OverlayMenuItem>> itemsByGroup;
    /**
     * Assigned from the local list once the saved preference has been parsed, then passed to the
     * adapter.
     */
    List<Integer> lastLayerIds;
    public MapLayersLoader(MapItFastMobile activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected Void doInBackground(Void... args) {
        // Together these two preferences mark the selected basemap. The last constructor argument
        // of each item below is its selected flag.
        String mapType = activity.getPrefs().getString("MapType", null);
        String mapProvider = activity.getPrefs().getString("MapProvider", null);
        itemsByGroup = new LinkedHashMap<>();
        List<OverlayMenuItem> basemaps = new ArrayList<>();
        // Bing Hybrid also counts as selected when no provider is saved, which makes it the
        // default.
        OverlayMenuItem bing = new OverlayMenuItem("Bing Hybrid", "Online Basemap",
                "olbm", null, null,
                mapProvider == null || ("Bing".equals(mapProvider) && "Hybrid".equals(mapType)));
        basemaps.add(bing);
        bing = new OverlayMenuItem("Bing Aerial", "Online Basemap",
                "olbm", null, null,
                "Bing".equals(mapProvider) && "Aerial".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("Bing Street", "Online Basemap",
                "olbm", null, null,
                "Bing".equals(mapProvider) && "Street".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("Google Street", "Online Basemap",
                "olbm", null, null,
                "Google".equals(mapProvider) && "Street".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("USGS Street", "Online Basemap",
                "olbm", null, null,
                "USGS".equals(mapProvider) && "Street".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("USGS Topo", "Online Basemap",
                "olbm", null, null,
                "USGS".equals(mapProvider) && "Topo".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("USGS Satellite", "Online Basemap",
                "olbm", null, null,
                "USGS".equals(mapProvider) && "Satellite".equals(mapType));
        basemaps.add(bing);
        bing = new OverlayMenuItem("Blank Grid", "Online Basemap",
                "olbm", null, null,
                "Blank".equals(mapProvider) && "Grid".equals(mapType));
        basemaps.add(bing);
//        Iterate over users basemaps directory and add those into the list
        String basemapsLoc = activity.getPrefs().getString("locationBasemaps", null);

            // Only files ending in .mbtiles, .mifzip or .zip, in any letter case, are added. If
            // the folder cannot be resolved, files is null and only the fixed online basemaps
            // remain.
            if ( basemapsLoc != null) {
                DocumentFile[] files = resolveUriFiles(basemapsLoc,activity);
                if (files != null) {
                for (DocumentFile file : files) {
                    if (file.getName() != null
                            && (file.getName().toLowerCase().endsWith(".mbtiles") ||
                            file.getName().toLowerCase().endsWith(".mifzip") ||
                            file.getName().toLowerCase().endsWith(".zip"))) {
                        OverlayMenuItem customBasemapMenuItem;
                        // For custom basemaps the saved MapType holds the file's URI string, so
                        // selection compares against that string rather than a type name.
                        customBasemapMenuItem = new OverlayMenuItem(file.getName(),
                                "SD Card Basemap",
                                "cbm", null, file.getUri().toString(),
                                "Custom".equals(mapProvider) && file.getUri().toString().equals(mapType));
                        basemaps.add(customBasemapMenuItem);
                    }
                }
                }
            }
        itemsByGroup.put("Basemaps", basemaps);
//        Prepare LastLayerIds list
         List<Integer> lastLayerIds = new ArrayList<>();
        // The value is a comma-separated list of integer ids, so "3,17" gives [3, 17]. A missing
        // or empty value gives an empty list.
        String lastLayerIdsStr = activity.getPrefs().getString("MapDisplayLastLayers", null);
        if(lastLayerIdsStr != null && lastLayerIdsStr.length() > 0) {
            String[] layerIds = lastLayerIdsStr.split(",");
            for (String layerId : layerIds) {
                lastLayerIds.add(Integer.parseInt(layerId));
            }
        }
        // The local list is copied to the field so that onPostExecute can read it.
        this.lastLayerIds = lastLayerIds;
//        Get list of Online overlays
        MapItFastDatabase database = MapItFastDatabase.getDatabase(activity);
        List<DataDictionary2> onlineOverlays = database.getLayersetDao().getAll();
        List<OfflineOverlay> offlineData = database.getOfflineOverlayDao().getAll();
        List<OverlayMenuItem> onlineOverlayList = new ArrayList<>();
        List<OverlayMenuItem> offlineOverlayList = new ArrayList<>();
        // Layersets whose parentId is 4 go to the offline group as MBTiles overlays keyed by id,
        // and all others go to the online group. Each one is preselected when its id is among the
        // last layers.
        for (DataDictionary2 overlay : onlineOverlays) {
            if(overlay.parentId != null && overlay.parentId == 4) {
                offlineOverlayList.add(new OverlayMenuItem(overlay.name, "MBTiles Overlay",
                        "ofbm", overlay.id, null, lastLayerIds.contains(overlay.id)));
            } else {
                onlineOverlayList.add(new OverlayMenuItem(overlay.name, "Online Layerset",
                        "ols", overlay.id, null, lastLayerIds.contains(overlay.id)));
            }
        }
        itemsByGroup.put("Online Overlays", onlineOverlayList);
        String locationOverlays = activity.getPrefs().getString("locationOverlays", null);
        // When no overlays folder is saved, the default folder is created if needed and its file
        // URI is stored, so later runs read the same preference.
        if (locationOverlays == null) {
            File overlaysLocFile = new File(MapItFastApp.OVERLAYS_PATH);
            if (!overlaysLocFile.exists()) {
                overlaysLocFile.mkdir();
            }
            locationOverlays = android.net.Uri.fromFile(overlaysLocFile).toString();
            SharedPreferences.Editor editor = activity.getPrefs().edit();
            editor.putString("locationOverlays", locationOverlays);
            editor.apply();
        }
        File file = new File(locationOverlays);
        DocumentFile[] files = resolveUriFiles(locationOverlays,activity);
        if(files != null) {
            for (DocumentFile cFile : files) {
                if (cFile.getName() != null
                        && (cFile.getName().toLowerCase().endsWith(".mbtiles") ||
                        cFile.getName().toLowerCase().endsWith(".mifzip") ||
                        cFile.getName().toLowerCase().endsWith(".zip"))) {
                    OfflineOverlay overlayData = null;
                    // Reuses the stored record whose fileLocation equals this file's URI string,
                    // so each file is inserted into the database only once.
                    if (offlineData != null) {

                        for (OfflineOverlay data : offlineData) {
                            if (cFile.getUri().toString().equals(data.fileLocation)) {
                                overlayData = data;
                                break;
                            }
                        }
                    }
                    // A new file gets its type from its extension, and a .zip is opened and
                    // inspected. Only a Shapefile starts with the status "Not processed", and the
                    // record is inserted right away.
                    if (overlayData == null) {
                        String type;
                        if (cFile.getName().toLowerCase().endsWith(".mbtiles")) {
                            type = "Offline Basemap";
                        } else if (cFile.getName().toLowerCase().endsWith(".mifzip")) {
                            type = "DorleRo Tiles Overlay";
                        } else {
                            type = detectOverlayType(cFile.getUri());
                        }
                        overlayData = new OfflineOverlay();
                        overlayData.fileLocation = cFile.getUri().toString();
                        overlayData.fileName = cFile.getName();
                        overlayData.active = false;
                        overlayData.status = type.equals("Shapefile") ? "Not processed" : null;
                        overlayData.type = type;
                        database.getOfflineOverlayDao().insert(overlayData);
                    }
                    // The info line is the type followed by ": status" when status is non-blank,
                    // for example "Shapefile: Not processed".
                    String status = overlayData.type;
                    String statusString = overlayData.status;
                    if (statusString != null && statusString.trim().length() > 0) {
                        status += ": " + overlayData.status;
                    }
                    // If the id parsed from the file name matches an online dataset, that
                    // dataset's name is used to find the item added above. There is no break, so
                    // the last match wins. Otherwise the URI string is compared against item
                    // names.
                    String foundedName = cFile.getUri().toString();
                    for (DataDictionary2 dataset : onlineOverlays) {
                        if (String.valueOf(dataset.id).equals(FileNames.parseId(cFile.getName()))) {
                            // found this dataset
                            foundedName = dataset.name;
                        }
                    }
                    // Any matching item from the layerset loop becomes file-backed: its numeric id
                    // is cleared, the URI becomes its stringId, and its active flag comes from the
                    // record. A file with no matching item becomes a new item named after the
                    // file.
                    boolean overlayUpdated = false;
                    for (OverlayMenuItem overlayItem : offlineOverlayList) {
                        if (overlayItem.name.equals(foundedName)) {
                            //  assign stringId in offlineOverlayList items
                            overlayItem.info = status;
                            overlayItem.type = overlayData.type;
                            overlayItem.id = null;
                            overlayItem.stringId = cFile.getUri().toString();
                            overlayItem.inUse = overlayData.active;
                            overlayUpdated = true;
                        }
                    }
                    if (!overlayUpdated) {
                        offlineOverlayList.add(new OverlayMenuItem(cFile.getName(), status, overlayData.type, null, cFile.getUri().toString(), overlayData.active));
                    }
                }
            }
        }
        itemsByGroup.put("Offline Overlays", offlineOverlayList);
        return null;
    }
    private static DocumentFile[] resolveUriFiles(String srcFileLoc, MapItFastMobile activity) {
        Uri uri = Uri.parse(srcFileLoc);
        DocumentFile documentFile = null;
        try {
            documentFile = DocumentFile.fromTreeUri(activity, uri);
        } catch (IllegalArgumentException ex) {
            if (uri.toString().startsWith("file://")) {
                documentFile = DocumentFile.fromFile(new File(uri.getPath()));
            }
        }
        try {
            activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
        try {
            // Persisting the read grant keeps access to a folder the user picked. It throws
            // SecurityException when no persistable grant exists, and that case is ignored.
            activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
        if(documentFile == null) return null;
        return documentFile.listFiles();
    }
    /**
     * Reads at most the first eleven zip entries, because count goes up after each entry and the
     * loop stops once it passes 10. Any .shp entry makes the result Shapefile, which beats image
     * tiles (.jpg, .tile, .png). With neither, or on any error while opening or reading, the
     * result stays "Unknown" and the error is logged.
     */
    private String detectOverlayType(Uri uri) {
        String type = "Unknown";
        boolean hasTiles = false;
        boolean hasShapefiles = false;
        java.util.zip.ZipInputStream dataFile = null;
        try {
            dataFile = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
            ZipEntry entry;
            int count = 0;
            while ((entry = dataFile.getNextEntry()) != null) {
                if(entry.getName().toLowerCase().endsWith(".jpg") ||
                        entry.getName().toLowerCase().endsWith(".tile") ||
                        entry.getName().toLowerCase().endsWith(".png"))
                    hasTiles = true;
                if(entry.getName().toLowerCase().endsWith(".shp"))
                    hasShapefiles = true;
                count++;
                if(count > 10) break;
            }
            if(hasShapefiles) type = "Shapefile";
            else if(hasTiles) type = "Tiles Overlay";
        } catch (java.lang.Exception e) {
            FileLogger.logException(e);
        } finally {
            if(dataFile != null)
                try {
                    dataFile.close();
                } catch (Exception ignored){}
        }
        return type;
    }

    @Override
    protected void onPostExecute(Void result) {
        // An IllegalArgumentException from dismiss is ignored, so the menu is still filled in.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) { }
        }
        ExpandableListView listView = activity.findViewById(R.id.map_layers_menu);
        // Groups reach the adapter in insertion order: Basemaps, Online Overlays, Offline
        // Overlays.
        listView.setAdapter(new MapLayerListAdapter(activity, new ArrayList<>(itemsByGroup.keySet()), itemsByGroup, lastLayerIds));

        final RelativeLayout menuLayout = activity.findViewById(R.id.map_layers_menu_wrapper);

        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int height = size.y;
        // top is 40 dp in pixels and bottom is the screen height minus top. For example, density
        // 2.0 on a 1920 px high display gives top 80 and bottom 1840.
        int top = (int) (activity.getResources().getDisplayMetrics().density * 40.0f);
        int bottom = height - top;

        // The panel is first hidden, then the bottom-edge animation makes it visible when it
        // starts and grows it from top to bottom.
        slideOutAndHide(menuLayout);
        animateBottomEdge(menuLayout, top, bottom, true);

        ImageButton closeMenuButton = activity.findViewById(R.id.map_layers_menu_close_button);

        // Copied into a final local for the lambda. Closing animates the bottom edge from this
        // value down to 0.
        final int finalBottom = bottom;
        closeMenuButton.setOnClickListener(v -> {
            closeMenu(menuLayout, finalBottom, v);
        });
    }

    /**
     * Hides the panel by animating its bottom edge from startHeight to 0, setting it GONE at the
     * end. layersLoaded is cleared at once, before the animation finishes.
     */
    private static void closeMenu(RelativeLayout menuLayout, int startHeight, View view) {
        animateBottomEdge(menuLayout, startHeight, 0, false);
        MapEditOverlay.layersLoaded = false;
    }

    @Override
    protected void onPreExecute() {
        // Cancelable, so the user can close the dialog while the task keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.loading_layers_dialog));
        progressDialog.show();
    }
    /**
     * Animates the view's bottom property with ObjectAnimator from top to bottom, so the layout's
     * own bottom is overridden frame by frame.
     */
    private static void animateBottomEdge(final View view, int top, int bottom, boolean show) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofInt(view, "bottom", top, bottom));
        // Set the time the animation takes to finish
        set.setDuration(600);
        // Set the type of Interpolation to do, accelerate, decelerate, etc
        set.setInterpolator(new LinearInterpolator());
        // Set an Animation Listener to determine the starting and ending of the animation
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            // Set the visibility of the view to visible at the start
            public void onAnimationStart(Animator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
            // Set the view visibilty at the end
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!show) {
                    view.setVisibility(View.GONE);
                }
                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }
    /**
     * Starts a 500 ms downward translation by the view's current height, keeping its end state,
     * and sets the view GONE at once in the same call rather than after the animation.
     */
    private static void slideOutAndHide(View view) {
        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, view.getHeight());
        slideOut.setDuration(500);
        slideOut.setFillAfter(true);
        view.startAnimation(slideOut);
        view.setVisibility(View.GONE);
    }
}
