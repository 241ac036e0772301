package app.tasks;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import app.geoline.Photo;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.File;

/**
 * Rotates a newly taken picture in place according to its EXIF orientation, off the UI thread.
 * The picture's filePath is either a document URI string or a plain file path.
 */
public class HttpRequest extends AsyncTask<Void, Void, Boolean> {
    private final Photo picture;
    private final ExifInterface exif;
    private final MapItFastMobile activity;

    public HttpRequest(Photo picture, ExifInterface exif, MapItFastMobile activity) {
        this.picture = picture;
        this.exif = exif;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (picture == null || picture.filePath == null || exif == null) return false;
        try {
            Uri uri = picture.filePath.startsWith("/") ? Uri.fromFile(new File(picture.filePath)) : Uri.parse(picture.filePath);
            return BitmapUtils.rotateImageFile(uri, exif, activity);
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        }
    }
}
