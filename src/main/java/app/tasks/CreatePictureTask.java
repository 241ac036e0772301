/*
 * Turns a just-captured photo file into a stored, geolocated picture record and puts it on the
 * map. In the background it first picks a location: the static last GPS fix, then the activity's
 * location, then the photo's EXIF tags. It can shift that location sideways by a user-set offset.
 * It then moves or copies the file to internal storage or to a user-chosen document tree, fills a
 * Photo and inserts it inside a database transaction. On the UI thread the resulting marker is
 * added to the layer overlay and a naming dialog opens, or an error dialog says which step failed.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import app.dialogs.NamingDialogs;
import app.geoline.Photo;
import app.map.GpsTracker;
import app.map.MapEditOverlay;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.io.File;
import java.io.IOException;

public class CreatePictureTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set only at the very end of a successful doInBackground. onPostExecute checks it as well as
     * the returned flag.
     */
    ProjectMarker picture = null;
    private Photo pictureData = null;
    /**
     * fileError and locationError choose the error text in onPostExecute, while error keeps any
     * other exception so its message can be appended.
     */
    private boolean fileError = false;
    private boolean locationError = false;
    private final ProgressDialog progressDialog;
    private MapItFastMobile activity;
    /**
     * Read from the photo in doInBackground and passed on in onPostExecute to the rotation
     * request, so it has to outlive the background step.
     */
    private ExifInterface exif;
    private Exception error = null;

    public CreatePictureTask(MapItFastMobile activity) {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(activity);
    }

    /**
     * Shifts a fix perpendicular to the heading by the user's offset, read from activity
     * preferences. When the offset is disabled, the fix is returned unchanged. The heading is the
     * fix's bearing if it has one, which is also written into the shared
     * GpsTracker.compassRotation. Otherwise it is the last stored compass rotation. The heading is
     * turned 90 degrees left or right and wrapped into 0 to 360. Example: bearing 10 with a left
     * offset gives 10 - 90 = -80, wrapped to 280.
     */
    private Location applyGpsOffset(Location fixedLocation) {
        Location offsetLocation = null;
        SharedPreferences preferences = activity.getPreferences(MapItFastMobile.MODE_PRIVATE);
        boolean isOffsetEnabled = preferences.getBoolean("gpsOffsetEnabled", false);//off by default
        boolean offsetIsLeft = preferences.getBoolean("gpsOffsetIsLeft", false);
        String offsetUnits = preferences.getString("gpsOffsetUnits", "feet");
        float offsetAmount = preferences.getFloat("gpsOffsetAmount", 0F);
        // Mean Earth radius in meters, used to turn the offset length into an angular distance.
        int earthRadius = 6371000;

        if (isOffsetEnabled) {

            float compassRotation;
            if (fixedLocation.hasBearing()) {
                GpsTracker.compassRotation = fixedLocation.getBearing();
                compassRotation = GpsTracker.compassRotation;
            } else {
                compassRotation = GpsTracker.compassRotation;
            }
            if (offsetIsLeft) {
                compassRotation -= 90;
            } else {
                compassRotation += 90;
            }
            if (compassRotation > 360) {
                compassRotation -= 360;
            }
            if (compassRotation < 0) {
                compassRotation += 360;
            }

            //convert the offset to meters, then to an angular distance
            float offsetMeters;
            if ("feet".equals(offsetUnits)) {
                offsetMeters = (float) (offsetAmount * 0.3048);//convert feet to meters
            } else {
                offsetMeters = offsetAmount;
            }


            // Meters divided by the radius gives radians. For example, 10 feet becomes 3.048 m,
            // and 3.048 / 6371000 is about 4.8e-7.
            float distance = offsetMeters / earthRadius;
            offsetLocation = GeoUtils.destinationLocation(fixedLocation, distance, compassRotation);
        }

        //if we were able to calculate an offset, use it in place of the real location
        //otherwise just use actual GPS location
        if (offsetLocation != null) {
            return offsetLocation;
        } else {
            return fixedLocation;
        }
    }


    /**
     * Creates an empty, uniquely named .jpg in the app's internal files directory.
     * File.createTempFile puts generated characters between the prefix and the suffix, so repeated
     * calls do not collide.
     */
    public static File createTempImageFile(Context context) throws IOException {
        // Create an image file name
        String imageFileName = "MIFTempImage";
        File storageDir = context.getFilesDir();
        return File.createTempFile(imageFileName,  /* prefix */ ".jpg",         /* suffix */ storageDir /* directory */);
    }

    /**
     * Stores the inserted row id in parentId. The int cast keeps only the low 32 bits of the long
     * id.
     */
    private void assignPictureId(MapItFastDatabase db) {
        try {
            // Runs inside the transaction opened in doInBackground. A failed insert is logged
            // and rethrown, so the transaction and the task fail.
            long id = db.getPictureDao().insertAndGetId(pictureData);
            this.pictureData.parentId = (int) id;
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        FileLogger.writeLog("D", "CreatePicture", "Task start");
        // The photo is read from the static path held by MapEditOverlay. If no file is there, the
        // task fails at once with a file error.
        File pictureFile = new File(MapEditOverlay.picturePath);

        if (!pictureFile.exists()) {
            FileLogger.writeLog("E", "CreatePicture", "Unable to create picture - Unable to find file!");
            fileError = true;
            return false;
        }

        try {

            FileLogger.writeLog("D", "CreatePicture", "Getting Picture Location...");
            pictureData = new Photo();

            // Get an accurate location for creating the picture
            Location gpsLocation = GpsStatusActivity.getLastLocation();
            Location location;

            // Only the static-fix branch copies altitude straight from the fix. The fallback
            // branches set latitude and longitude first and then try to get altitude separately
            // from the activity.
            if (gpsLocation != null) {
                location = applyGpsOffset(gpsLocation);

                pictureData.longitude = location.getLongitude();
                pictureData.latitude = location.getLatitude();
                pictureData.altitude = location.getAltitude();
            } else {
                if (activity != null) {
                    location = activity.getLastLocation();
                    if (location != null) {
                        location = applyGpsOffset(location);

                        pictureData.longitude = location.getLongitude();
                        pictureData.latitude = location.getLatitude();
                    }
                } else {
                    FileLogger.writeLog("W", "CreatePicture", "Possibly using inacurate location!");

                    location = GpsStatusActivity.getLastLocation();
                    if (location != null) {
                        location = applyGpsOffset(location);

                        pictureData.longitude = location.getLongitude();
                        pictureData.latitude = location.getLatitude();
                    }
                }

                if (activity != null) {
                    // wait needs this object's monitor, hence the synchronized block. The loop
                    // polls while the activity has a fix without altitude. Because the count is
                    // checked before each increment, at most six waits of 500 ms (about three
                    // seconds) happen before it gives up.
                    synchronized (this) {
                        int attemptCount = 0;
                        while (activity.getLastLocation() != null && !activity.getLastLocation().hasAltitude()) {
                            if (attemptCount > 5) {
                                break;
                            }
                            attemptCount++;
                            wait(500);
                        }
                    }
                    // If the activity has no fix by now, the NullPointerException is swallowed and
                    // altitude keeps its default value.
                    try {
                        pictureData.altitude = activity.getLastLocation().getAltitude();
                    } catch (NullPointerException e) {
                    }
                }

            }

            // Opened even when the location is already known, because the same object is used
            // later for rotation.
            exif = new ExifInterface(pictureFile.getPath());

            // An exact 0,0 latitude and longitude is treated as having no location. Only then are
            // the EXIF GPS tags tried. getLatLong fills the array as latitude then longitude, and
            // returns false when the tags are absent.
            if (pictureData.latitude == 0 && pictureData.longitude == 0) {
                FileLogger.writeLog("W", "CreatePicture", "Possibly using inacurate location! Pulling from EXIF.");

                float[] latLong = new float[2];//latitude, longitude
                boolean hasLatLong = exif.getLatLong(latLong);
                if (hasLatLong) {
                    pictureData.latitude = latLong[0];
                    pictureData.longitude = latLong[1];
                }
            }

            // Still 0,0 after the EXIF check means the picture cannot be placed, so the task stops
            // with a location error before any file is moved.
            if (pictureData.latitude == 0 && pictureData.longitude == 0) {
                locationError = true;
                return false;
            }


            String newFilePath;
            //Save to Location Drive
            String fileName = MapEditOverlay.buildPictureFileName();
            SharedPreferences prefs = activity.getPrefs();
            String locationDriveString = prefs.getString("locationPictures", null);

            // A stored location drive is a URI string. Without one, the picture goes to internal
            // storage instead.
            if (locationDriveString != null) {
                try {
                    Uri locationDriveUri = Uri.parse(locationDriveString);
                    androidx.documentfile.provider.DocumentFile locationDrive = null;
                    try {
                        locationDrive = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, locationDriveUri);
                    } catch (IllegalArgumentException e) {
                        //uri was not in content format, so try file format
                        if (locationDriveUri.toString().startsWith("file://")) {
                            locationDrive = androidx.documentfile.provider.DocumentFile.fromFile(new File(locationDriveUri.getPath()));
                        }
                    }

                    // Permissions are granted to the app's own package and made persistable so the
                    // folder stays usable across restarts. A failed persist is ignored, and the
                    // copy is still attempted.
                    activity.grantUriPermission(activity.getPackageName(), locationDriveUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        activity.getContentResolver().takePersistableUriPermission(locationDriveUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException e) {
                        //bad permissions for some reason
                    }

                    Uri internalUri = Uri.fromFile(pictureFile);
                    activity.grantUriPermission(activity.getPackageName(), internalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        activity.getContentResolver().takePersistableUriPermission(internalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception e) {
                    }
                    androidx.documentfile.provider.DocumentFile internalIntialFile = androidx.documentfile.provider.DocumentFile.fromFile(pictureFile);
                    // copyDocument returns the new document's URI as a string, which becomes
                    // filePath. Any exception in this branch ends the task with a file error.
                    newFilePath = FileUtils.copyDocument(internalIntialFile, fileName, locationDrive, "image/jpeg", activity);
                    // A folder on the file system gives a file: URI, which only a file document can read.
                    Uri newUri = Uri.parse(newFilePath);
                    androidx.documentfile.provider.DocumentFile newDf = "file".equals(newUri.getScheme()) ? androidx.documentfile.provider.DocumentFile.fromFile(new File(newUri.getPath())) : androidx.documentfile.provider.DocumentFile.fromSingleUri(activity, newUri);
                    pictureData.fileName = newDf.getName();
                    pictureData.fileSize = (int) newDf.length();
                    pictureData.filePath = newFilePath;

                    FileLogger.writeLog("I", "CreatePicture", newDf.getName());
                } catch (Exception e) {
                    FileLogger.logException(e);
                    fileError = true;
                    return false;
                }

            } else {
                //Save to Internal Drive
                FileLogger.writeLog("I", "CreatePicture", fileName + " - saved to internal");
                //Save Picture to File System
                File picturesDirectory = new File(activity.getFilesDir() + File.separator + "Pictures");
                if (!picturesDirectory.exists() && !picturesDirectory.mkdirs()) {
                    FileLogger.logInfo("Failed to make directories for picture storage internal.");
                }
                // moveFile is given the files directory as its source, so this path expects the
                // photo to sit directly there, as createTempImageFile places it. The returned path
                // becomes filePath.
                String moved = FileUtils.moveFile(activity.getFilesDir().getPath(), pictureFile.getName(), picturesDirectory.getPath(), fileName);
                File f = new File(moved);
                pictureData.fileName = f.getName();
                pictureData.fileSize = (int) f.length();
                pictureData.filePath = moved;
                FileLogger.writeLog("I", "CreatePicture", f.getName());
            }

            pictureData.title = "";
            pictureData.description = "";
            // takenAt is the time of saving, not of capture. timeMillis mirrors it in epoch
            // milliseconds.
            pictureData.takenAt = org.joda.time.DateTime.now();
            pictureData.timeMillis = pictureData.takenAt.getMillis();
            pictureData.position = activity.currentProject.localProjectId;
            pictureData.address = Settings2.selectedFormName;

            MapItFastDatabase db;
            FileLogger.writeLog("D", "CreatePicture", "Created Picture Object. Waiting for database...");
            db = MapItFastDatabase.getDatabase(activity);
            // An exception from assignPictureId propagates out of the transaction and is caught
            // below, so picture stays null and the task reports failure.
            db.runInTransaction(() -> assignPictureId(db));

            FileLogger.writeLog("D", "CreatePicture", "Inserted Picture into Database. Finishing up with context.");

            picture = new ProjectMarker(pictureData);
            return true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            error = ex;
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Both the flag and the marker are checked, so a true result without a marker still takes
        // the error branch.
        if (success && picture != null) {

            //rotate picture if samsung
            if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                FileLogger.logInfo("Attempting rotation of picture.");
                HttpRequest requestHandler = new HttpRequest(pictureData, exif, activity);
                requestHandler.executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);
            }

            activity.mapHolder.layerOverlay.addItem(picture);
            NamingDialogs.showNaming(MapItFastMobile.DrawMode.PICTURE, null, null, picture, activity);
        } else {
            String message = "An unknown error occurred. Please try again.";
            if (error != null) {
                message = message + " (DebugInfo: " + error.getMessage() + ")";
            }

            // Later assignments win. A file error message replaces a location error message, which
            // replaces the generic text and its debug suffix.
            if (locationError) {
                message = "There was a problem trying to geolocate the picture. Please try again.";
            }

            if (fileError) {
                message = "There was an error trying to access the file system. Please check your ability to write files to your save location and try again.";
            }

            AppDialogs.showDialog("Error Adding Picture", message, activity);
        }
    }

    @Override
    protected void onPreExecute() {
        FileLogger.writeLog("D", "CreatePicture", "Showing Dialog...");

        progressDialog.setMessage("Creating Picture");
        // Cancelling only dismisses the dialog. No cancel listener is set, so the task keeps
        // running and still shows its result.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
