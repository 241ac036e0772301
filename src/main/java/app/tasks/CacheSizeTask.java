/*
 * Works out, off the UI thread, how much disk space the osmdroid tile cache folder of the
 * activity's current basemap takes, and shows the result in megabytes. onPreExecute shows a
 * progress dialog. doInBackground picks the folder from the basemap type, sums its size and
 * formats it. onPostExecute dismisses the dialog and passes the formatted text to
 * AppDialogs.showCacheSizeDialog.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class CacheSizeTask extends AsyncTask<String, Void, String> {
	private final ProgressDialog progressDialog;
    private MapItFastMobile mapActivity;
    /**
     * Starts at 0, so when no folder can be resolved the dialog reports "0".
     */
    private Long cacheSize;
	
	public CacheSizeTask(MapItFastMobile activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        this.mapActivity = activity;
        this.progressDialog = dialog;
        this.cacheSize = 0L;
	}
	
	@Override
	protected void onPreExecute() {
        this.progressDialog.setMessage("Calculating Cache Size...");
        this.progressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {

        File folder;
		// Bing and Google cache folders are named by their tile source's pathBase under the
		// osmdroid cache root. A null tile source leaves folder null and skips the size scan.
		// Every other basemap type uses the default tile source's name.
		switch(mapActivity.mapHolder.basemapType) {
        case BING:
            if (mapActivity.mapHolder.bingTileSource != null) {
                folder = new File(Configuration.getInstance().getOsmdroidTileCache() +
                        "/" + mapActivity.mapHolder.bingTileSource.pathBase());
            }
            else {
                folder = null;
            }
            break;
        case GOOGLE:
            if (mapActivity.mapHolder.googleTileSource != null) {
                folder = new File(Configuration.getInstance().getOsmdroidTileCache() +
                        "/" + mapActivity.mapHolder.googleTileSource.pathBase());
            }
            else {
                folder = null;
            }
            break;
        default:
            folder = new File(Configuration.getInstance().getOsmdroidTileCache() +
                            "/" + TileSourceFactory.DEFAULT_TILE_SOURCE.name());
            break;

    }
		
		if (folder != null) {
    		cacheSize = FileUtils.getDirectorySize(folder);
		}
		
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		// Bytes are divided by 1,000,000, not 1,048,576, and formatted in US locale with at most
		// two fraction digits. For example, 123456789 bytes gives "123.46".
		return nf.format(cacheSize / 1000000.0);
	}
	
	@Override	
	protected void onPostExecute(final String cacheSize) {

        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        AppDialogs.showCacheSizeDialog(cacheSize, mapActivity);
	}
}
