/*
 * Starts the main activity under Robolectric and drives its toolbar, GPS header, settings menu and
 * the dialogs and activities that the menu codes open. Results are checked through dialog titles
 * and messages, stored preferences, started intents and the map view. Setup resets the databases
 * and runs AsyncTask work inline. Teardown resets the task shadow and clears the static gpsEnabled
 * flag, because Settings2 keeps state in static fields that outlive a single test. The find and
 * withText helpers walk a view tree to reach widgets that have no id. fix builds one GPS Location
 * that serves both as a broadcast extra and as a simulated provider update.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.Activities.QuickStartActivity;
import com.dorlero.MapItFast.Dialogs.MenuDialogs.PermissionsDialog;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.TestApp;
import com.dorlero.MapItFast.Tools.ColorPickerDialog;
import com.dorlero.MapItFast.Tools.IntOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's toolbar, GPS header, settings menu and the dialogs its codes open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Before
    public void freshProcess() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApp.freshDatabases();
    }

    @After
    public void tearDown() {
        // gpsEnabled is static, and one test turns it on through the my-location button, so it is
        // reset after every test.
        ShadowPausedAsyncTask.reset();
        Settings2.gpsEnabled = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first collection of every view of the given type, root first, then children by index;
     * calls to get(0) below rely on this order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * contentEquals compares against any CharSequence the view holds, including a Spanned, which
     * String.equals would not match. When nothing matches, the error names the missing text.
     */
    private static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T view : find(root, type)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
    }

    /**
     * A complete fix of 5 m accuracy, 100 m altitude and 10 m/s speed. The header figures follow
     * from it: 5 × 3.2808 = 16.4 ft, 100 m = 328 ft, and 10 × 2.2369 = 22.4 MPH.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setAltitude(100);
        location.setSpeed(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void menuButtonOpensTheSettingsMenuAndEveryRowReachesItsDialog() {
        MapItFastMobile activity = TestApp.start().get();
        activity.findViewById(R.id.ibMenu).performClick();
        AlertDialog menu = latestAlert();
        ListView list = (ListView) shadowOf(menu).getView();
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((IntOption) list.getAdapter().getItem(i)).value);
        }
        // The expected list fixes both the set of codes and their order, so adding or moving a
        // menu row means updating it.
        assertEquals(List.of(302, 311, 100, 308, 307, 304, 305, 306, 999), codes);

        for (int i = 0; i < codes.size(); i++) {
            // The menu is reopened for each row, because picking a row closes it.
            activity.findViewById(R.id.ibMenu).performClick();
            menu = latestAlert();
            list = (ListView) shadowOf(menu).getView();
            // A null view is allowed here; the listener receives i as both position and id.
            list.performItemClick(null, i, i);
            idle();
            assertFalse("menu still open after " + codes.get(i), menu.isShowing());
            // A row passes if another dialog is now the latest, or if the activity is finishing,
            // which is what the last code, 999, does.
            assertTrue("nothing opened for " + codes.get(i),
                    ShadowDialog.getLatestDialog() != menu || activity.isFinishing());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterpriseCodesReachTheirDialogs() {
        MapItFastMobile activity = TestApp.start().get();
        activity.accountLevel = MapItFastMobile.AccountLevel.ENTERPRISE;
        for (int code : new int[]{101, 102, 303, 309}) {
            // The latest dialog is kept so that a code opening nothing leaves it unchanged and
            // fails assertNotSame.
            Dialog before = ShadowDialog.getLatestDialog();
            activity.handleOptionsAction(code);
            idle();
            assertNotSame("nothing opened for " + code, before, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Code 310 is only run: the test fails here only if it throws.
        activity.handleOptionsAction(310);
        idle();
    }

    @Test
    public void gpsFixFillsTheHeaderAndTheMapControlsMoveTheMap() {
        // Pins the static accuracy setting at 24.384 m (80 ft) before start, so the header result
        // does not depend on what an earlier test left there.
        Settings2.gpsMinAccuracy = 24.384f;
        // gpsEnabled starts false, so the my-location click below can be seen turning it on.
        Settings2.gpsEnabled = false;
        MapItFastMobile activity = TestApp.start().get();
        // The action and extra key are the strings the activity's local receiver listens for; the
        // Location travels as a Parcelable extra.
        Intent broadcast = new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast")
                .putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", fix(38.9, -94.6));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
        idle();
        assertEquals("Accuracy: 16.4 ft", ((TextView) activity.findViewById(R.id.gpsAccuracy)).getText().toString());
        assertEquals("Altitude: 328 ft", ((TextView) activity.findViewById(R.id.gpsAltitude)).getText().toString());
        assertEquals("Speed: 22.4 MPH", ((TextView) activity.findViewById(R.id.gpsSpeed)).getText().toString());

        // Tapping the header table starts the GPS status screen.
        activity.findViewById(R.id.infoTable).performClick();
        assertEquals(GpsStatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MapView map = activity.mapHolder.mapView;
        double zoom = map.getZoomLevelDouble();
        activity.findViewById(R.id.zoom_in_button).performClick();
        // Zooming is animated, so two seconds of looper time are run before the level is read; a
        // plain idle would not move the clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(zoom + 1, map.getZoomLevelDouble(), 0.01);
        activity.findViewById(R.id.zoom_out_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(zoom, map.getZoomLevelDouble(), 0.01);

        // My-location centres on the last fix, 38.9, -94.6, and turns GPS on.
        activity.findViewById(R.id.ibMyLocation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(38.9, map.getMapCenter().getLatitude(), 0.05);
        assertEquals(-94.6, map.getMapCenter().getLongitude(), 0.05);
        assertTrue(Settings2.gpsEnabled);

        // Add-vertex mode turns overlay dragging on, and pan mode turns it off.
        activity.findViewById(R.id.modeAddVert).performClick();
        assertTrue(activity.mapHolder.layerOverlay.dragging);
        activity.findViewById(R.id.modePan).performClick();
        assertFalse(activity.mapHolder.layerOverlay.dragging);
    }

    @Test
    public void aboutShowsThePrivacyTextAndALongPressExportsTheDatabase() {
        MapItFastMobile activity = TestApp.start().get();
        activity.handleOptionsAction(306);
        AlertDialog about = latestAlert();
        assertEquals("About MapItFast", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("Mobile Version 1"));
        View content = shadowOf(about).getView();

        // The About buttons are found by their label, since the test has no ids for them.
        withText(content, Button.class, "Privacy Policy").performClick();
        AlertDialog privacy = latestAlert();
        assertEquals("Privacy Policy", shadowOf(privacy).getTitle().toString());
        TextView text = find(shadowOf(privacy).getView(), TextView.class).get(0);
        assertTrue(text.getText().length() > 0);

        // External storage is created first, because the export is written straight into its root.
        Environment.getExternalStorageDirectory().mkdirs();
        File export = new File(Environment.getExternalStorageDirectory(), "dorlero.export");
        assertTrue(activity.getDatabasePath("agterradb").exists());
        // A long press on Privacy Policy copies agterradb out as dorlero.export; equal lengths
        // show that the whole file was copied.
        withText(content, Button.class, "Privacy Policy").performLongClick();
        assertTrue(export.exists());
        assertEquals(activity.getDatabasePath("agterradb").length(), export.length());

        withText(content, Button.class, "Android Help Guide").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void quickStartGuideWalksItsFourPages() {
        MapItFastMobile activity = TestApp.start().get();
        activity.handleOptionsAction(306);
        withText(shadowOf(latestAlert()).getView(), Button.class, "MapItFast Quickstart Guide").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickStartActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is replayed into a real QuickStartActivity so that its pages can be
        // driven.
        QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class, started).setup().get();
        idle();
        // openRawResource throws for an unknown id instead of returning null, so each check passes
        // only if that raw resource exists.
        for (int video : new int[]{0x7f0f0006, 0x7f0f0004, 0x7f0f0003, 0x7f0f0001}) {
            assertNotNull(quickStart.getResources().openRawResource(video));
        }
        LinearLayout dots = quickStart.findViewById(R.id.dot_indicator_layout);
        assertEquals(4, dots.getChildCount());
        assertEquals(View.VISIBLE, quickStart.findViewById(R.id.skip_button).getVisibility());
        assertEquals(View.INVISIBLE, quickStart.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.INVISIBLE, quickStart.findViewById(R.id.done_button).getVisibility());
        // Three next clicks move from page 1 to page 4, the last of the four.
        for (int page = 1; page < 4; page++) {
            quickStart.findViewById(R.id.next_button).performClick();
            idle();
        }
        assertEquals(View.VISIBLE, quickStart.findViewById(R.id.done_button).getVisibility());
        assertEquals(View.INVISIBLE, quickStart.findViewById(R.id.next_button).getVisibility());
        // getTextSize returns pixels, and dividing by scaledDensity turns that back into sp; the
        // fourth dot is expected at 50 sp, within 0.1.
        assertEquals(50f, ((TextView) dots.getChildAt(3)).getTextSize() / quickStart.getResources().getDisplayMetrics().scaledDensity, 0.1);
        quickStart.findViewById(R.id.done_button).performClick();
        assertTrue(quickStart.isFinishing());
    }

    @Test
    public void quickStartGuideKeepsWorkingAfterTheScreenTurns() {
        ActivityController<QuickStartActivity> controller = Robolectric.buildActivity(QuickStartActivity.class).setup();
        idle();
        // recreate runs the configuration-change path, and the rebuilt activity must still turn
        // pages and show back.
        controller.recreate();
        idle();
        QuickStartActivity quickStart = controller.get();
        quickStart.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(View.VISIBLE, quickStart.findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void folderSettingsOpenWhileTheScreenTurnsCloseAndOpenAgain() {
        ActivityController<MapItFastMobile> controller = TestApp.start();
        controller.get().handleOptionsAction(311);
        idle();
        controller.recreate();
        idle();
        MapItFastMobile activity = controller.get();
        // After recreate, no fragment with that tag is left, and the same code must show a new
        // one.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog"));
        activity.handleOptionsAction(311);
        idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog")).getDialog().isShowing());
    }

    @Test
    public void firstStartAsksForLocationAndAGrantStartsTheGps() {
        Settings2.gpsMinAccuracy = 24.384f;
        // Without the location permission, the first start launches PermissionsDialog as a
        // separate activity.
        MapItFastMobile activity = TestApp.startWithoutLocationPermission().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsDialog.class.getName(), started.getComponent().getClassName());

        // That activity is built from the started intent; its positive button finishes it and asks
        // the main activity for the permission with request code 36865.
        PermissionsDialog dialogActivity = Robolectric.buildActivity(PermissionsDialog.class, started).setup().get();
        AlertDialog dialog = latestAlert();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogActivity.isFinishing());
        assertEquals(36865, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant comes first, so the result callback finds the permission in place.
        // removeLocationUpdates clears the old listeners, so the check below sees only what the
        // callback registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        activity.backgroundService.removeLocationUpdates();
        activity.onRequestPermissionsResult(36865, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // The provider must be enabled for simulateLocation to reach those listeners, which fill
        // the header just as the broadcast does.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(LocationManager.GPS_PROVIDER, fix(38.9, -94.6));
        idle();
        assertEquals("Accuracy: 16.4 ft", ((TextView) activity.findViewById(R.id.gpsAccuracy)).getText().toString());
    }

    @Test
    public void fileSourcesPickersStoreTheChosenFolders() {
        MapItFastMobile activity = TestApp.start().get();
        activity.handleOptionsAction(311);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        assertEquals(activity.getString(R.string.none),
                ((TextView) dialog.getDialog().findViewById(R.id.tvOverlayLocation)).getText().toString());
        dialog.getDialog().findViewById(R.id.btnChangeFolderOverlay).performClick();
        idle();
        // The picker is wrapped: the started intent carries the document-tree intent as
        // EXTRA_INTENT.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE,
                ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AOverlays");
        // The returned tree Uri is stored verbatim under locationOverlays.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), activity.getPrefs().getString("locationOverlays", null));

        activity.handleOptionsAction(311);
        idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        // Reopening the dialog shows the stored Uri in place of the none text.
        assertEquals(tree.toString(), ((TextView) dialog.getDialog().findViewById(R.id.tvOverlayLocation)).getText().toString());
        dialog.getDialog().findViewById(R.id.btnChangeFolderBasemap).performClick();
        idle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri basemaps = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABasemaps");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(basemaps));
        // The basemap picker stores its own Uri under a separate key, locationBasemaps.
        assertEquals(basemaps.toString(), activity.getPrefs().getString("locationBasemaps", null));
    }

    @Test
    public void displaySettingsSaveColoursAndUnitsThatTheGpsHeaderUses() {
        Settings2.gpsMinAccuracy = 24.384f;
        MapItFastMobile activity = TestApp.start().get();
        activity.handleOptionsAction(308);
        AlertDialog display = latestAlert();
        assertEquals("Map Display Settings", shadowOf(display).getTitle().toString());
        View content = shadowOf(display).getView();
        withText(content, CheckBox.class, "Use Metric").setChecked(true);
        withText(content, CheckBox.class, "Show Points").setChecked(false);

        // The first Button in the content opens the colour picker whose choice is saved as
        // MapColorGpsLine.
        find(content, Button.class).get(0).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ViewGroup grid = find(root, android.widget.GridLayout.class).get(0);
        // Picks the fourth swatch; the colour saved for it is expected to be 0xFFFF0000.
        grid.getChildAt(3).performClick();
        withText(root, Button.class, activity.getString(android.R.string.ok)).performClick();

        display.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFF0000, activity.getPrefs().getInt("MapColorGpsLine", 0));
        assertTrue(activity.getPrefs().getBoolean("MapDisplayMetricMeasure", false));
        assertFalse(activity.mapHolder.showPoints);
        // Saving returns to the settings menu.
        assertEquals("Settings Menu", shadowOf(latestAlert()).getTitle().toString());

        Intent broadcast = new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast")
                .putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", fix(38.9, -94.6));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
        idle();
        // With metric on, the same 100 m altitude shows as 100 m instead of 328 ft.
        assertEquals("Altitude: 100 m", ((TextView) activity.findViewById(R.id.gpsAltitude)).getText().toString());
    }

    @Test
    public void mapCacheShowsTheTileCacheSizeAndClearsIt() throws Exception {
        MapItFastMobile activity = TestApp.start().get();
        // a tile the map downloaded, as its tile provider stores it
        org.osmdroid.tileprovider.MapTileProviderBase tiles = activity.mapHolder.mapView.getTileProvider();
        // Writes a 1,500,000-byte tile for zoom 5, x 7, y 12 through the map's own tile writer, so
        // it counts toward the cached size.
        tiles.getTileWriter().saveFile(tiles.getTileSource(), org.osmdroid.util.MapTileIndex.getTileIndex(5, 7, 12),
                new java.io.ByteArrayInputStream(new byte[1_500_000]), null);
        activity.handleOptionsAction(307);
        idle();
        AlertDialog size = latestAlert();
        assertEquals("Cache Size", shadowOf(size).getTitle().toString());
        // The 1,500,000 bytes of tile data are reported as 1.5 MB.
        assertEquals("Mapnik cache size: 1.5 MB", shadowOf(size).getMessage().toString());

        // Clearing takes two confirmations; afterwards the tile source's cache folder no longer
        // exists.
        size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(Configuration.getInstance().getOsmdroidTileCache(), "Mapnik").exists());
        assertEquals("Cache Cleared", shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void closingOnTheTwentyFifthLaunchOffersTheRatingFirst() {
        // With 24 launches stored, this start is the twenty-fifth, the launch on which closing
        // offers the rating.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 24).commit();
        MapItFastMobile activity = TestApp.start().get();
        // The rating dialog holds back the close (999).
        activity.handleOptionsAction(999);
        assertFalse(activity.isFinishing());
        AlertDialog rating = latestAlert();
        // The middle button lets the close go ahead and resets the launch count to 0.
        rating.findViewById(R.id.button_middle).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getSharedPreferences("apprater", 0).getLong("launch_count", -1));
    }

    @Test
    public void ratingRulesFollowOptOutAndRatedVersion() {
        // A user who chose "never again" is not asked, however many launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", 100).putBoolean("dont_show_again", false).commit();
        MapItFastMobile activity = TestApp.start().get();
        // Here option 999 finishes the activity at once, with no rating dialog holding it open.
        activity.handleOptionsAction(999);
        assertTrue(activity.isFinishing());

        // One who rated this version is not asked again; a low rating leads to feedback.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().clear()
                .putLong("launch_count", 30).commit();
        activity = TestApp.start().get();
        activity.handleOptionsAction(999);
        AlertDialog rating = latestAlert();
        // The right button leads to the sorry message and marks the app as already rated.
        rating.findViewById(R.id.button_right).performClick();
        assertEquals(activity.getString(R.string.rate_sorry), shadowOf(latestAlert()).getMessage().toString());
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("already_rated", false));
        activity = TestApp.start().get();
        // Because already_rated is set, the next start closes straight away.
        activity.handleOptionsAction(999);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingAPointWithoutAFixOffersTheLocationSettings() {
        MapItFastMobile activity = TestApp.start().get();
        // Creates a current project with an empty note; no fix has arrived yet, as the next check
        // confirms.
        activity.createNewProject("Field", "");
        idle();
        assertNotNull(activity.currentProject);
        assertNull(activity.getLastLocation());
        activity.findViewById(R.id.ibQuickPoint).performClick();
        AlertDialog gps = latestAlert();
        assertEquals("GPS Provider", shadowOf(gps).getTitle().toString());
        // The positive button opens the system location settings.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
