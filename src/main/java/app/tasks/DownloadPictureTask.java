/*
 * Fetches one picture by id through the sync engine on a background thread and reports it to the
 * given marker. Success means a non-null picture. onPostExecute always calls onProjectUpdated with
 * the picture, which is null on failure, together with that flag.
 */
package app.tasks;

import android.os.AsyncTask;

import app.geoline.Photo;
import app.ui.InfoTabFragment;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.Tools.FileLogger;

public class DownloadPictureTask extends AsyncTask<Void, Void, Boolean> {
    private Integer pictureId;
    private ProjectMarker listener;
    private Photo picture;

    public DownloadPictureTask(Integer pictureId, InfoTabFragment infoTabFragment, ProjectMarker listener) {
        this.pictureId = pictureId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MapItFastMobile context = (MapItFastMobile) MapItFastMobile.getAppContext();
        picture = context.syncEngine.fetchPicture(pictureId);
        return picture != null;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
       listener.onProjectUpdated(this.picture, success);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FileLogger.writeLog("D", "DownloadPictureTask", "Sync: starting async picture download");
    }
}
