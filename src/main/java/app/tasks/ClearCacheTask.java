/*
 * Deletes the on-disk tile cache folder of the basemap currently chosen on the hosting activity,
 * working off the UI thread. A progress dialog is shown before the work and a result dialog after
 * it. The folder is the osmdroid tile cache root plus the current tile source's path base, so only
 * that one source's tiles are removed.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.File;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
    private final ProgressDialog progressDialog;
    private MapItFastMobile activity;

    public ClearCacheTask(MapItFastMobile activity) {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        File cacheFile;

        // The folder is picked from the basemap type. The two named cases use the activity's own
        // tile source objects and skip deletion when that source is null. Every other type falls
        // back to the name of osmdroid's default tile source.
        switch (activity.mapHolder.basemapType) {
            case GOOGLE:
                if (activity.mapHolder.googleTileSource != null) {
                    cacheFile = new File(Configuration.getInstance().getOsmdroidTileCache() + "/" + activity.mapHolder.googleTileSource.pathBase());
                } else {
                    cacheFile = null;
                }
                break;

            case BING:
                if (activity.mapHolder.bingTileSource != null) {
                    cacheFile = new File(Configuration.getInstance().getOsmdroidTileCache() + "/" + activity.mapHolder.bingTileSource.pathBase());
                } else {
                    cacheFile = null;
                }
                break;

            default:
                cacheFile = new File(Configuration.getInstance().getOsmdroidTileCache() + "/" + TileSourceFactory.DEFAULT_TILE_SOURCE.name());
        }

        // A null folder means the selected source object does not exist, so nothing is deleted.
        if (cacheFile != null) {
            FileUtils.deleteRecursive(cacheFile);
        }

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success) {
            AppDialogs.showDialog("Cache Cleared", "The map cache has been cleared.", activity);
        } else {
            AppDialogs.showDialog("Delete Failed", "Clearing the cache has failed. Please try again later.", activity);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Deleting Data...");
        progressDialog.show();
    }
}
