/*
 * Drives an expandable list from a list of group names and a map from each name to its items. Item
 * state (inUse, info) lives in the OverlayMenuItem objects themselves and is changed in place by
 * taps and import callbacks; notifyDataSetChanged then redraws. A tap goes from the row's click
 * listener to onItemTapped, which takes the basemap, id or file branch. Each branch writes the
 * result to preferences or the database and then has the map show it.
 */
package com.dorlero.MapItFast.BusinessObjects.Views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlero.MapItFast.Dialogs.EditShapefileSym;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import org.osmdroid.util.BoundingBox;

import app.database.OfflineOverlay;
import app.database2.ShapeUploader;
import app.map.MapController;
import app.map.MapProvider;
import app.map.overlay.PointOverlay;
import app.map.overlay.PolygonOverlay;
import app.map.overlay.PolylineOverlay;
import app.ui.AppDialogs;

/**
 * Adapter of the layers panel. Groups are "Basemaps", "Online Overlays" and "Offline Overlays";
 * each child row shows the item's name, its info line and a check box for inUse.
 * Tapping a basemap makes it the only basemap in use and switches the map to it (saved in the
 * MapProvider / MapType preferences). Tapping an overlay toggles it: overlays with an id are kept
 * in the MapDisplayLastLayers preference, file overlays in their stored OfflineOverlay row. The
 * first tap on an unprocessed shapefile imports it instead; a long press on a processed one opens
 * its symbology editor.
 */
public class MapLayerListAdapter extends BaseExpandableListAdapter {
    private final MapItFastMobile activity;
    private final List<String> groups;
    /**
     * Group names are keys into this map. A group name without an entry has no children.
     */
    private final LinkedHashMap<String, List<OverlayMenuItem>> itemsByGroup;
    /**
     * The caller's own list object. onItemTapped adds and removes ids in it and saves it to
     * preferences, so the caller sees the changes.
     */
    private final List<Integer> lastLayerIds;

    public MapLayerListAdapter(MapItFastMobile activity, List<String> groups,
                               LinkedHashMap<String, List<OverlayMenuItem>> itemsByGroup,
                               List<Integer> lastLayerIds) {
        this.activity = activity;
        this.groups = groups;
        this.itemsByGroup = itemsByGroup;
        this.lastLayerIds = lastLayerIds;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<OverlayMenuItem> items = itemsByGroup.get(groups.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public OverlayMenuItem getChild(int groupPosition, int childPosition) {
        return itemsByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, which change when items move, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is made.
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // This is 8 dp in pixels. With a density of 2 it is 16, so the title gets 64 px of padding
        // on the left and 16 on the other sides.
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 8);
        title.setPadding(padding * 4, padding, padding, padding);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(groups.get(groupPosition));
        return title;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final OverlayMenuItem item = getChild(groupPosition, childPosition);
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 8);
        // A new row is built on every call; convertView is not reused here.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding * 2, padding / 2, padding, padding / 2);
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setChecked(item.inUse);
        // The check box only shows inUse. Because it is neither clickable nor focusable, a tap
        // anywhere on the row reaches the row's click listener.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(activity);
        name.setText(item.name);
        TextView info = new TextView(activity);
        info.setText(item.info);
        texts.addView(name);
        texts.addView(info);
        row.addView(checkBox);
        row.addView(texts);
        // The handler gets the item object itself, so its changes to inUse and info show on the
        // next redraw.
        row.setOnClickListener(v -> onItemTapped(groupPosition, item));
        // A long press on a processed shapefile opens its symbology editor.
        row.setOnLongClickListener(v -> {
            // File rows keep their file location in stringId, and the stored row is looked up by
            // it to find a shapefile id. Returning false leaves the long press unhandled.
            OfflineOverlay overlay = item.stringId == null ? null
                    : MapItFastDatabase.getDatabase(activity).getOfflineOverlayDao().getByFileLocation(item.stringId);
            if (overlay == null || overlay.shapefileId == null)
                return false;
            Intent intent = new Intent(activity, EditShapefileSym.class);
            intent.putExtra("shapeID", overlay.shapefileId);
            activity.startActivity(intent);
            return true;
        });
        return row;
    }

    private void onItemTapped(int groupPosition, OverlayMenuItem item) {
        // Basemap types are checked first, then overlays with a numeric id, then file overlays by
        // stringId. An item that matches none of these only triggers a redraw.
        if ("olbm".equals(item.type) || "cbm".equals(item.type)) {
            selectBasemap(groupPosition, item);
        } else if (item.id != null) {
            item.inUse = !item.inUse;
            if (item.inUse) {
                // Adding only when absent keeps each id in the list once.
                if (!lastLayerIds.contains(item.id))
                    lastLayerIds.add(item.id);
            } else {
                // id is a boxed value, so this removes that id from the list rather than the
                // element at that index.
                lastLayerIds.remove(item.id);
            }
            // Example: with lastLayerIds [3, 7] and a tap that turns on id 5, the list becomes [3,
            // 7, 5] and the preference is saved as "3,7,5".
            StringBuilder ids = new StringBuilder();
            for (Integer id : lastLayerIds) {
                if (ids.length() > 0)
                    ids.append(",");
                ids.append(id);
            }
            activity.getPrefs().edit().putString("MapDisplayLastLayers", ids.toString()).apply();
            // The map reapplies its preferences after the new layer list has been saved.
            activity.mapHolder.applyPreferences();
        } else if (item.stringId != null) {
            final String fileLocation = item.stringId;
            MapItFastDatabase database = MapItFastDatabase.getDatabase(activity);
            OfflineOverlay stored = database.getOfflineOverlayDao().getByFileLocation(fileLocation);
            // Only a shapefile whose status is still "Not processed" is imported. Any other file
            // row, including one marked "Processing", is toggled like other files.
            if (stored != null && "Shapefile".equals(stored.type) && "Not processed".equals(stored.status)) {
                importShapefile(item, stored);
            } else {
                // The new state is copied into a final local so the transaction lambda can use it.
                item.inUse = !item.inUse;
                final boolean active = item.inUse;
                // The row is read again inside the transaction, so the update starts from its
                // current stored values rather than from the earlier read.
                database.runInTransaction(() -> {
                    OfflineOverlay overlay = database.getOfflineOverlayDao().getByFileLocation(fileLocation);
                    if (overlay != null) {
                        overlay.active = active;
                        database.getOfflineOverlayDao().update(overlay);
                    }
                });
                activity.mapHolder.applyPreferences();
                // Shapefile features are redrawn so that a layer turned on or off shows or
                // disappears at once.
                showShapefiles(activity);
            }
        }
        // Redraws all rows so each check box follows its item's new inUse.
        notifyDataSetChanged();
    }

    /**
     * Runs the first tap on an unprocessed shapefile: the zip is imported into the shape store
     * (activity.uploadTask draws its progress on the map); when it is done the layer is marked
     * processed and active and its features are shown.
     */
    private void importShapefile(final OverlayMenuItem item, final OfflineOverlay overlay) {
        // Only one import may run at a time. A tap while one is running just shows a message and
        // leaves the row unchanged.
        if (activity.uploadTask != null && activity.uploadTask.isRunning()) {
            AppDialogs.showDialog("Import Running", "Please wait until the running shapefile import has finished.", activity);
            return;
        }
        final MapItFastDatabase database = MapItFastDatabase.getDatabase(activity);
        // Storing "Processing" before the import starts means a later tap no longer finds "Not
        // processed". That tap toggles the row instead of importing again.
        overlay.status = "Processing";
        database.getOfflineOverlayDao().update(overlay);
        item.info = overlay.type + ": " + overlay.status;
        // The stored file location is a URI string; its path part is passed to the uploader
        // together with the file name.
        activity.uploadTask = new ShapeUploader(activity, Uri.parse(overlay.fileLocation).getPath(), overlay.fileName, new ShapeUploader.UploadListener() {
            @Override
            public void OnComplete(String title, String message) {
                finish("Processed", true, title, message);
            }

            @Override
            public void OnError(String title, String message) {
                // An error sets the status back to "Not processed", so the next tap tries the
                // import again. Success marks the layer processed and active.
                finish("Not processed", false, title, message);
            }

            private void finish(String status, boolean active, String title, String message) {
                // The row is read again by file location, so the status set here is applied to the
                // current stored values.
                OfflineOverlay stored = database.getOfflineOverlayDao().getByFileLocation(overlay.fileLocation);
                stored.status = status;
                stored.active = active;
                database.getOfflineOverlayDao().update(stored);
                // The adapter, map and dialog updates are posted to the UI thread.
                activity.runOnUiThread(() -> {
                    item.info = stored.type + ": " + status;
                    item.inUse = active;
                    notifyDataSetChanged();
                    showShapefiles(activity);
                    AppDialogs.showDialog(title, message, activity);
                });
            }
        });
        // Redraws the map once the import has been set up.
        activity.mapHolder.mapView.invalidate();
    }

    /**
     * Puts the features of every active shapefile layer that lie in the map's view into the items
     * overlay, in place of the ones shown before.
     */
    public static void showShapefiles(MapItFastMobile activity) {
        MapController map = activity.mapHolder;
        // All shapes are removed first. This makes layers turned off since the last call disappear
        // and keeps any feature from being added twice.
        map.layerOverlay.removeAllShapes();
        // Only features inside the current view are loaded. After the view moves, another call is
        // needed to show the rest.
        BoundingBox bounds = map.mapView.getBoundingBox();
        for (OfflineOverlay overlay : MapItFastDatabase.getDatabase(activity).getOfflineOverlayDao().getAll()) {
            // Skips inactive layers, layers without a shapefile id, and overlays that are not
            // shapefiles.
            if (!overlay.active || overlay.shapefileId == null || !"Shapefile".equals(overlay.type))
                continue;
            // Null entries in the query results are skipped.
            for (PolygonOverlay polygon : map.databaseAdapter.GetPoylgonsFromShape(bounds, overlay.shapefileId))
                if (polygon != null)
                    map.layerOverlay.addItem(polygon);
            for (PolylineOverlay line : map.databaseAdapter.GetLinesFromShape(bounds, overlay.shapefileId))
                if (line != null)
                    map.layerOverlay.addItem(line);
            for (PointOverlay point : map.databaseAdapter.GetPointsFromShape(bounds, overlay.shapefileId))
                if (point != null)
                    map.layerOverlay.addItem(point);
        }
        map.mapView.invalidate();
    }

    /**
     * Built-in basemaps are named "Provider Type" (for example "Bing Aerial", "USGS Topo"); custom
     * basemaps keep their file location in stringId.
     */
    private void selectBasemap(int groupPosition, OverlayMenuItem item) {
        // Only the tapped item in its group ends up in use; every other basemap in that group is
        // cleared.
        for (OverlayMenuItem other : itemsByGroup.get(groups.get(groupPosition)))
            other.inUse = other == item;
        SharedPreferences.Editor editor = activity.getPrefs().edit();
        // A custom basemap is saved with the provider "Custom" and its file location as the type.
        if ("cbm".equals(item.type)) {
            activity.mapHolder.basemapType = MapProvider.CUSTOM;
            activity.mapHolder.setBasemap(MapProvider.CUSTOM, item.stringId);
            editor.putString("MapProvider", "Custom");
            editor.putString("MapType", item.stringId);
        } else {
            // The name is split at the first space only: "A B C" gives provider "A" and type "B
            // C". A name with no space gives an empty type.
            String[] parts = item.name.split(" ", 2);
            String providerTitle = parts[0];
            String type = parts.length > 1 ? parts[1] : "";
            // A provider title that matches no MapProvider falls back to OSM on the map, while the
            // preference still gets the title as written. If several providers match, the last one
            // wins.
            MapProvider provider = MapProvider.OSM;
            for (MapProvider p : MapProvider.values())
                if (p.title.equals(providerTitle))
                    provider = p;
            activity.mapHolder.basemapType = provider;
            activity.mapHolder.setBasemap(provider, type);
            editor.putString("MapProvider", providerTitle);
            editor.putString("MapType", type);
        }
        // Both preference keys are written in a single apply.
        editor.apply();
    }
}
