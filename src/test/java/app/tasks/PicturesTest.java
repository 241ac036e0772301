/*
 * Exercises the picture features of the main activity under Robolectric: capture through a camera
 * activity registered on the shadow package manager, storage of picture rows through the picture
 * DAO, display and zoom from a marker's dialog, moving the pictures folder, and download from a
 * local SyncServer. Most tests call start() for a new current project; the download test starts
 * the activity against a running server instead. Helpers broadcast location fixes, answer the
 * capture request and write small JPEGs with ImageIO, so the app reads real files. Each test polls
 * with waitFor until a dialog tag or a database state appears, then asserts on picture rows, files
 * on disk and view visibility.
 */
package app.tasks;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.geoline.Photo;
import app.map.MapEditOverlay;
import app.proto.Catalog;
import app.telvonex.SyncEngine;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.SyncServer;

/**
 * Native graphics mode gives bitmaps real pixel data, which the zoom test's size check on the
 * decoded photo needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    /**
     * Set by start() or by the download test's own startup; every helper that touches the database
     * or views reads it, so it must be set first.
     */
    private MapItFastMobile activity;
    /**
     * Only start() sets this; the zoom test uses it to recreate the activity, after which
     * controller.get() is a different instance from activity.
     */
    private ActivityController<MapItFastMobile> controller;

    /** FileProvider keeps the folders it read in a static cache, but each test has its own data folder. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private and static, so it is reached by reflection and read with a null
        // receiver; if the library lacks a field of this name, getDeclaredField throws and every
        // test fails here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The main screen with a new current project. */
    private MapItFastMobile start() {
        // TestApp.start returns the controller, which is kept so a test can later recreate the
        // activity.
        controller = TestApp.start();
        activity = controller.get();
        // Project creation can finish after this call returns, so the wait below is what makes
        // currentProject usable by pictures() and the insert helpers.
        activity.createNewProject("Field 1", "");
        waitFor(() -> activity.currentProject != null);
        return activity;
    }

    /** What the background location service broadcasts for a fix. */
    private void sendFix(double latitude, double longitude, double altitude) {
        // Bearing 0 means heading north; the offset test relies on that to expect the offset due
        // east at the same latitude.
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setBearing(0);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis());
        // sendBroadcastSync runs the receivers before it returns, so the fix is already applied
        // when the caller takes the next step.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast")
                        .putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", fix));
    }

    /**
     * The camera app: it answers the capture intent with the result code, after writing a JPEG
     * (tagged with its own position when exif is given) to the file behind the URI it was handed.
     */
    private void takePictureWithCamera(boolean writesFile, double[] exif, int result) throws Exception {
        // Registering this activity with a filter for the capture action and the default category
        // makes the capture intent resolve to something.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);

        // The quick-picture button is what issues the capture request; the shadow records it
        // instead of launching anything.
        activity.findViewById(R.id.ibQuickPicture).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The app asks for the picture with request code 0; the result delivered below is matched
        // back to it by this code.
        assertEquals(0, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own FileProvider authority, which is why the
        // provider cache is cleared before each test.
        assertEquals("com.dorlero.MapItFast.MapItFastMobile.fileprovider", output.getAuthority());
        // the shared URI names the file the picture is read back from
        File photo = new File(MapEditOverlay.picturePath);
        // The URI path "/files/<name>" and MapEditOverlay.picturePath must name the same file, or
        // the picture written here would not be the one read back.
        assertEquals("/files/" + photo.getName(), output.getPath());
        // With writesFile false nothing is written, which gives the file-system error case in the
        // exif test.
        if (writesFile) {
            writeJpeg(photo);
            if (exif != null) {
                ExifInterface tags = new ExifInterface(photo.getPath());
                // Latitude and longitude are stored unsigned; the REF tags beside them carry the
                // hemisphere.
                tags.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(exif[0]));
                tags.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exif[0] < 0 ? "S" : "N");
                tags.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(exif[1]));
                tags.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exif[1] < 0 ? "W" : "E");
                tags.saveAttributes();
            }
        }
        // The result carries an empty data intent, so the app has to find the picture through the
        // output file rather than through the returned intent.
        shadowOf(activity).receiveResult(request.intent, result, new Intent());
    }

    /**
     * Formats an angle as an exif rational triple with zero minutes and seconds, dropping the
     * sign: 45.5 gives "455000/10000,0/1,0/1" and -122.25 gives "1222500/10000,0/1,0/1".
     */
    private static String degrees(double value) {
        return Math.round(Math.abs(value) * 10000) + "/10000,0/1,0/1";
    }

    private static void writeJpeg(File file) throws Exception {
        // A 64 x 48 image with one red pixel; its size is what the zoom test's 1200 x 900 check
        // scales from.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        // ImageIO.write returns false when no writer handles "jpg", so the assert stops the test
        // before an empty file is used.
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    /**
     * Needs start() to have set currentProject; returns the rows of that project only, as a
     * fixed-size list.
     */
    private List<Photo> pictures() {
        return Arrays.asList(MapItFastDatabase.getDatabase(activity).getPictureDao().findAllArray(activity.currentProject.localProjectId));
    }

    @Test
    public void takePictureStoresItAtTheOffsetFixAndAsksForItsName() throws Exception {
        start();
        // The offset is switched on before the fix, so the picture's position is shifted 100 m
        // from where the fix puts the device.
        activity.getPrefs().edit().putBoolean("gpsOffsetEnabled", true).putString("gpsOffsetUnits", "meters")
                .putFloat("gpsOffsetAmount", 100f).commit();
        sendFix(45.0, -122.0, 120.0);

        takePictureWithCamera(true, null, Activity.RESULT_OK);
        // The naming dialog is the sign that the picture has been stored; reading rows earlier
        // could find none.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog") != null);

        List<Photo> rows = pictures();
        assertEquals(1, rows.size());
        Photo photo = rows.get(0);
        // The row's position field holds the project's local id.
        assertEquals(activity.currentProject.localProjectId, photo.position);
        // 100 m to the right of a northward heading: east of the fix, same latitude
        assertEquals(45.0, photo.latitude, 1e-5);
        // 100 / 6371000 = 1.5696e-5 rad; dividing by cos 45° (0.7071) gives 2.2198e-5 rad, or
        // 0.0012718°, so the expected longitude is about -121.998728.
        assertEquals(-122.0 + Math.toDegrees(100.0 / 6371000 / Math.cos(Math.toRadians(45))), photo.longitude, 1e-5);
        assertEquals(120.0, photo.altitude, 1e-9);
        File kept = new File(photo.filePath);
        // With no chosen folder set, the picture goes to Pictures under the app's files dir,
        // stored as a plain path.
        assertEquals(new File(activity.getFilesDir(), "Pictures"), kept.getParentFile());
        assertTrue(kept.length() > 0);
        // fileSize has to match the bytes actually on disk.
        assertEquals((int) kept.length(), (int) photo.fileSize);
        // The capture file at picturePath is gone once the picture has been moved into place.
        assertTrue(!new File(MapEditOverlay.picturePath).exists());

        // The map marker is looked up by the row's parentId, which serves as the picture id
        // throughout these tests.
        ProjectMarker marker = activity.mapHolder.layerOverlay.findPictureById(photo.parentId);
        assertNotNull(marker);
        Fragment naming = activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        assertTrue(naming.isAdded());
    }

    /** A picture of the current project kept as a file, as the project shows it after loading. */
    private ProjectMarker loadProjectWithPicture() throws Exception {
        // mkdirs returns false when the folder already exists; that result is ignored because only
        // the folder being present matters.
        File dir = new File(activity.getFilesDir(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, "Picture_1.jpg");
        writeJpeg(file);
        return loadProjectWithPicture(file.getPath(), null);
    }

    /**
     * A null filePath with a serverId gives a picture that exists only on the server; sortOrder is
     * the field where these tests put the server id.
     */
    private ProjectMarker loadProjectWithPicture(String filePath, Integer serverId) {
        Photo photo = new Photo();
        photo.position = activity.currentProject.localProjectId;
        photo.latitude = 45.0;
        photo.longitude = -122.0;
        photo.title = "Gate";
        photo.fileName = "Picture_1.jpg";
        photo.filePath = filePath;
        photo.sortOrder = serverId;
        int id = (int) MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(photo);
        // Reloading the project is what builds the marker from the inserted row; the wait below
        // covers the reload finishing later.
        activity.loadProject(activity.currentProject.localProjectId, true);
        waitFor(() -> activity.mapHolder.layerOverlay.findPictureById(id) != null);
        return activity.mapHolder.layerOverlay.findPictureById(id);
    }

    /** A tap on the marker opens its dialog on the INFO tab. */
    private View openInfoTab(ProjectMarker marker) {
        MapView map = activity.mapHolder.mapView;
        // The tap goes 5 px above the projected point; the assert fails the test if the overlay
        // does not claim it.
        Point at = map.getProjection().toPixels(marker.getPoint(), null);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0);
        assertTrue(activity.mapHolder.layerOverlay.onSingleTapConfirmed(tap, map));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog");
        // Returns the root of the dialog's content so callers can reach the INFO tab's thumbnail,
        // download icon and progress views.
        return dialog.getDialog().findViewById(R.id.picture_thumbnail).getRootView();
    }

    @Test
    public void viewPictureShowsItZoomableFromTheInfoTab() throws Exception {
        start();
        ProjectMarker marker = loadProjectWithPicture();
        View info = openInfoTab(marker);
        ImageButton thumbnail = info.findViewById(R.id.picture_thumbnail);
        // With a readable file the thumbnail shows and the download icon is hidden; the download
        // test checks the reverse before fetching.
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.picture_download_icon).getVisibility());

        thumbnail.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment image zoom") != null);
        DialogFragment zoom = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment image zoom");
        PhotoView photo = zoom.getDialog().findViewById(R.id.photo_view);
        BitmapDrawable shown = (BitmapDrawable) photo.getDrawable();
        // the 64 x 48 photo, scaled to the 1200 px display size
        assertEquals(1200, shown.getBitmap().getWidth());
        // Scaling the 64 px width to 1200 gives 48 × 1200 / 64 = 900, so the 4:3 shape is kept.
        assertEquals(900, shown.getBitmap().getHeight());

        zoom.getDialog().findViewById(R.id.close_photo_button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment image zoom") == null);

        // the zoomed photo is open while the screen turns: the recreated dialog, without its image, closes
        thumbnail.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment image zoom") != null);
        controller.recreate();
        // The recreated activity has its own fragment manager, so the query must go through
        // controller.get(); activity still points at the destroyed one.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("fragment image zoom") == null);
    }

    @Test
    public void movePicturesFolderCopiesFilesAndWritesOutStoredPictures() throws Exception {
        start();
        ProjectMarker onFile = loadProjectWithPicture();
        // This file only supplies JPEG bytes for the row below; it is never linked to a picture
        // row.
        File stored = new File(activity.getCacheDir(), "stored.jpg");
        writeJpeg(stored);
        Photo inDatabase = new Photo();
        inDatabase.position = activity.currentProject.localProjectId;
        inDatabase.fileName = "Picture_2.jpg";
        inDatabase.imageData = Files.readAllBytes(stored.toPath());
        // This row holds its image in the database column and has no filePath, so the move has to
        // write it out as a new file.
        int storedId = (int) MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(inDatabase);
        // a picture from the server that was never downloaded has neither file nor bytes
        Photo notDownloaded = new Photo();
        notDownloaded.position = activity.currentProject.localProjectId;
        notDownloaded.fileName = "Picture_3.jpg";
        // sortOrder 77 marks the row as known to the server, and it has no file and no bytes to
        // move.
        notDownloaded.sortOrder = 77;
        int notDownloadedId = (int) MapItFastDatabase.getDatabase(activity).getPictureDao().insertAndGetId(notDownloaded);

        activity.handleOptionsAction(311);
        // Idling the main looper lets the posted dialog show, so the fragment lookup below finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment folders = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        folders.getDialog().findViewById(R.id.btnChangeFolderPictures).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The folder chooser is started with request code 50; the result below is routed back to
        // the app by that code.
        assertEquals(50, request.requestCode);
        File tree = new File(activity.getExternalFilesDir(null), "Chosen");
        tree.mkdirs();
        Uri chosen = Uri.fromFile(tree);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // Both conditions are needed: the preference shows the move was accepted, and the reshown
        // dialog shows the move finished.
        waitFor(() -> chosen.toString().equals(activity.getPrefs().getString("locationPictures", null))
                && activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog") != null);

        File copied = new File(tree, "Picture_1.jpg");
        // The file-backed picture is copied byte for byte and its row then points at the copy as a
        // file URI.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(onFile.getProject().filePath).toPath()),
                Files.readAllBytes(copied.toPath())));
        File written = new File(tree, "Picture_2.jpg");
        // The database-held picture is written out with its stored bytes; its row then gets the
        // file URI and its imageData is cleared.
        assertTrue(Arrays.equals(inDatabase.imageData, Files.readAllBytes(written.toPath())));
        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        assertEquals(Uri.fromFile(copied).toString(), db.getPictureDao().get(onFile.getProject().parentId).filePath);
        Photo moved = db.getPictureDao().get(storedId);
        assertEquals(Uri.fromFile(written).toString(), moved.filePath);
        assertEquals(null, moved.imageData);
        // A picture with neither file nor bytes is skipped: its row is unchanged and no file of
        // that name is created.
        assertEquals(null, db.getPictureDao().get(notDownloadedId).filePath);
        assertTrue(!new File(tree, "Picture_3.jpg").exists());
        // Idles again so the reshown dialog has shown the new folder before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        assertEquals(chosen.toString(), ((android.widget.TextView) shown.getDialog().findViewById(R.id.tvPictureLocation)).getText().toString());
    }

    private String awaitErrorMessage() {
        // Polls until the latest alert has the error title, since other dialogs may come before
        // it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error Adding Picture".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Dismissing and resetting the shadow keeps the next call from matching this same dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void aPictureWithoutAFixTakesItsExifPositionOrIsRefused() throws Exception {
        start();
        // a receiver without a fix reports 0,0
        sendFix(0, 0, 0);

        // A cancelled capture adds no row, even though a tagged file was written.
        takePictureWithCamera(true, new double[] {45.5, -122.25}, Activity.RESULT_CANCELED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pictures().size());

        takePictureWithCamera(true, new double[] {45.5, -122.25}, Activity.RESULT_OK);
        // the picture is done when its naming dialog shows; a later one would cover the next error
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog") != null);
        assertEquals(1, pictures().size());
        // With no fix, the row takes the exif position: 45.5 and -122.25 as written by
        // takePictureWithCamera.
        assertEquals(45.5, pictures().get(0).latitude, 1e-5);
        assertEquals(-122.25, pictures().get(0).longitude, 1e-5);

        // No fix and no exif position leads to the geolocation error.
        takePictureWithCamera(true, null, Activity.RESULT_OK);
        assertEquals("There was a problem trying to geolocate the picture. Please try again.", awaitErrorMessage());
        // When no file was written, the file-system error is shown instead.
        takePictureWithCamera(false, null, Activity.RESULT_OK);
        assertEquals("There was an error trying to access the file system. Please check your ability to write files to your save location and try again.", awaitErrorMessage());
        // Neither failed capture added a row; only the picture from the exif step is kept.
        assertEquals(1, pictures().size());
    }

    @Test
    public void downloadPictureFetchesItFromTheServerAndShowsIt() throws Exception {
        SyncServer server = new SyncServer();
        // Port 0 lets the server take any free port; the activity is pointed at it through
        // getBaseUrl.
        server.start(0);
        try {
            server.addUser("ann", "pw");
            // Automatic picture download is turned off before the activity starts, so downloading
            // the project brings the row without its image.
            RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                    .putBoolean("autoDownloadPics", false).commit();
            activity = TestApp.startWithServer(server).get();
            activity.handleOptionsAction(302);
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) login.findViewById(R.id.login_username)).setText("ann");
            ((EditText) login.findViewById(R.id.login_password)).setText("pw");
            login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The stored account level appears only after a successful login, so it marks the
            // login as done.
            waitFor(() -> activity.getPrefs().getString("clLvl", null) != null);

            // another device of the same account sent a project with a picture
            File taken = new File(activity.getCacheDir(), "taken.jpg");
            writeJpeg(taken);
            Photo photo = new Photo();
            photo.title = "Gate";
            photo.latitude = 45.0;
            photo.longitude = -122.0;
            photo.fileName = "Picture_9.jpg";
            photo.imageData = Files.readAllBytes(taken.toPath());
            // A different install id makes the project come from another device of the same
            // account.
            Catalog upload = Catalog.newBuilder().setTitle("Farm").setLocalProjectId(1).setInstallId("other-device")
                    .addAllPictures(Arrays.asList(Photo.toProto(photo))).build();
            // The project is posted with the engine's own HTTP client after the login above.
            okhttp3.Response sent = activity.syncEngine.getHttpClient().newCall(new okhttp3.Request.Builder()
                    .url(server.getBaseUrl() + "/api/MobileProject")
                    .post(okhttp3.RequestBody.create(upload.toByteArray(), SyncEngine.PROTOBUF_MEDIA_TYPE)).build()).execute();
            assertEquals(200, sent.code());

            // download the project, without its pictures
            activity.handleOptionsAction(107);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Select Project".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            ListView projects = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            // Picking the first list entry downloads that project; the wait below covers the
            // project, its row and its marker.
            projects.performItemClick(null, 0, 0);
            waitFor(() -> activity.currentProject != null && "Farm".equals(activity.currentProject.title)
                    && pictures().size() == 1 && activity.mapHolder.layerOverlay.findPictureById(pictures().get(0).parentId) != null);
            Photo row = pictures().get(0);
            // Without auto download the row has no file yet, which is why the INFO tab offers the
            // download icon.
            assertEquals(null, row.filePath);

            View info = openInfoTab(activity.mapHolder.layerOverlay.findPictureById(row.parentId));
            View download = info.findViewById(R.id.picture_download_icon);
            assertEquals(View.VISIBLE, download.getVisibility());
            download.performClick();
            // The progress view going to GONE is the sign that the download has finished.
            waitFor(() -> info.findViewById(R.id.picture_download_progress).getVisibility() == View.GONE);

            Photo saved = MapItFastDatabase.getDatabase(activity).getPictureDao().get(row.parentId);
            // The downloaded picture is saved under files/Pictures with the file name the server
            // holds.
            assertEquals(new File(activity.getFilesDir(), "Pictures/Picture_9.jpg").getPath(), saved.filePath);
            assertTrue(Arrays.equals(photo.imageData, Files.readAllBytes(new File(saved.filePath).toPath())));
            assertEquals(View.VISIBLE, info.findViewById(R.id.picture_thumbnail).getVisibility());
            assertEquals(View.INVISIBLE, download.getVisibility());
            // The marker's own picture object carries the new path too, not only the database row.
            assertEquals(saved.filePath, activity.mapHolder.layerOverlay.findPictureById(row.parentId).getProject().filePath);
        } finally {
            // The engine is shut down and the server stopped even when an assertion fails;
            // activity is null if startup threw.
            if (activity != null) activity.syncEngine.shutdown();
            server.stop();
        }
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndOffersTheDownloadAgain() throws Exception {
        // Set before start() so the engine does not fetch the picture on its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putBoolean("autoDownloadPics", false).commit();
        start();
        // a picture that is only on the server, while nobody is signed in
        ProjectMarker marker = loadProjectWithPicture(null, 12);
        View info = openInfoTab(marker);
        View download = info.findViewById(R.id.picture_download_icon);
        download.performClick();
        // The marker is busy as soon as the download begins, before the failure arrives.
        assertTrue(marker.getBusy());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.image_download_error),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // After the failure the download icon is offered again, the progress view is hidden and
        // the marker is no longer busy.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.picture_download_progress).getVisibility());
        assertTrue(!marker.getBusy());
        // A failed download leaves the row's filePath unset.
        assertEquals(null, MapItFastDatabase.getDatabase(activity).getPictureDao().get(marker.getProject().parentId).filePath);
    }

    @Test
    public void aPictureIsKeptInTheChosenFolder() throws Exception {
        start();
        File tree = new File(activity.getExternalFilesDir(null), "Chosen");
        tree.mkdirs();
        // A chosen folder stored as a file URI makes new pictures go there instead of
        // files/Pictures.
        activity.getPrefs().edit().putString("locationPictures", Uri.fromFile(tree).toString()).commit();
        sendFix(45.0, -122.0, 120.0);

        takePictureWithCamera(true, null, Activity.RESULT_OK);
        waitFor(() -> pictures().size() == 1);

        Photo photo = pictures().get(0);
        File kept = new File(tree, photo.fileName);
        // The stored name ends in ".jpg" exactly once, so the extension is not added twice.
        assertTrue(photo.fileName.endsWith(".jpg") && !photo.fileName.endsWith(".jpg.jpg"));
        // In a chosen folder filePath is a file URI, unlike the plain path used in files/Pictures.
        assertEquals(Uri.fromFile(kept).toString(), photo.filePath);
        assertEquals((int) kept.length(), (int) photo.fileSize);
        assertTrue(kept.length() > 0);
    }
}
