/*
 * Keeps the running main screen in a static field for code that needs a Context. onCreate builds
 * the map controller, edit overlay, GPS tracker, Bluetooth controller, sync engine and rating
 * prompt, and onDestroy tears them down. A bound background service supplies locations, and a
 * local broadcast receiver takes its broadcasts. The stored account level sets flags in Settings2
 * and decides whether the spray dashboard exists. Menu codes arrive through handleOptionsAction
 * and results of started activities through onActivityResult, each switched by code to a dialog,
 * task or stored value.
 */
package com.dorlero.MapItFast;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlero.MapItFast.Dialogs.MenuDialogs.PermissionsDialog;
import com.dorlero.MapItFast.MapObjects.DeviceMarker;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.MapObjects.TimedMarker;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Services.BackgroundService;
import com.dorlero.MapItFast.Services.GPSReceiver;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FormLaunchParams;
import com.dorlero.MapItFast.Tools.GeoUtils;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.List;

import app.bluetooth.BluetoothController;
import app.database.Project;
import app.database2.ShapeUploader;
import app.dialogs.AboutDialogs;
import app.dialogs.FolderSettingsDialog;
import app.dialogs.GpsSettingsDialogs;
import app.dialogs.MapDialogs;
import app.dialogs.ProjectDialogs;
import app.dialogs.SyncDialogs;
import app.forms.FormEntryResult;
import app.dialogs.ValnoToMenu;
import app.geoline.Asset;
import app.geoline.PointItem;
import app.ixdetix.ValnoToDashboard;
import app.map.GpsTracker;
import app.map.MapController;
import app.map.MapEditOverlay;
import app.tasks.CacheSizeTask;
import app.tasks.CreatePictureTask;
import app.tasks.LoadProjectTask;
import app.tasks.MigrateDatabaseTask;
import app.tasks.MovePicturesTask;
import app.telvonex.SyncEngine;
import app.ui.AppRater;
import app.ui.ProjectDownloader;

/**
 * The main screen: the map with its toolbar, the GPS header, the spray dashboard and the sync
 * status. It creates the screen's parts, joins them and routes menu codes and activity results.
 */
public class MapItFastMobile extends AppCompatActivity {

    public enum DrawMode { POINT, POLYLINE, DRAWPOLYLINE, POLYGON, DRAWPOLYGON, PICTURE }

    public enum AccountLevel { FREE, PROFESSIONAL, ENTERPRISE }

    /**
     * Set in onCreate and cleared in onDestroy. getAppContext and getContext return it, so they
     * give null before the first onCreate and after the last onDestroy.
     */
    private static MapItFastMobile instance;

    public MapController mapHolder;
    public MapEditOverlay mapEditOverlay;
    public GpsTracker gpsTracker;
    public BluetoothController bluetoothController;
    public ValnoToDashboard valnoToDashboard;
    public SyncEngine syncEngine;
    public BackgroundService backgroundService;
    public Project currentProject;
    public AccountLevel accountLevel = AccountLevel.FREE;
    public Location lastLocation;
    public boolean isLoading;
    public FormLaunchParams pendingForm;
    /**
     * The shapefile import in progress, if any. MapLayerListAdapter checks it so that only one
     * import runs at a time.
     */
    public ShapeUploader uploadTask;
    public int polygonColor, sprayColor, noSprayColor, lineColor, trackLineColor;

    /**
     * Set by the icon picker's result and handed out once by consumeSelectedIcon.
     */
    private Integer selectedIconId;
    private AppRater appRater;
    private GPSReceiver gpsReceiver;

    /**
     * backgroundService stays null until the service binds, and notifyBackgroundService does
     * nothing until then.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backgroundService = ((BackgroundService.ServiceBinder) service).getService();
            // Location updates are requested as soon as the service binds, and again after a
            // location permission is granted.
            backgroundService.requestLocationUpdates();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backgroundService = null;
        }
    };

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the parts built below can reach this context through the static getters.
        instance = this;
        Settings2.loadPreferences(this);
        MapItFastApp.createDirs(this);
        // This runs before mapHolder exists, so its own updateDashboard call is skipped. The
        // explicit updateDashboard call after the map is built covers it.
        updateAccountLevel();

        // Runs before setContentView, so this configuration is in place when the layout is
        // inflated.
        MapController.configure(this);
        setContentView(R.layout.activity_main);
        mapHolder = new MapController(this);
        mapEditOverlay = new MapEditOverlay(this);
        gpsTracker = new GpsTracker(this);
        bluetoothController = new BluetoothController(this);
        updateDashboard();
        syncEngine = new SyncEngine(this);
        appRater = new AppRater(this);
        TrackLogOverlay.recoverFiles();

        gpsReceiver = new GPSReceiver(this);
        // The receiver listens only for the local broadcast action named here, and onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsReceiver,
                new IntentFilter("com.dorlero.MapItFast.Services.backgroundservice.broadcast"));
        // BIND_AUTO_CREATE creates the service if needed. The connection fills in
        // backgroundService later, once binding completes.
        bindService(new Intent(this, BackgroundService.class), serviceConnection, BIND_AUTO_CREATE);

        // The first start that finds a project in the legacy database moves the shared data and that project to Room.
        Integer legacyProjectId = MigrateDatabaseTask.findLegacyProjectId(this);
        if (legacyProjectId != null) {
            new MigrateDatabaseTask(this, legacyProjectId).execute();
        }
        // The permission screen opens only when both fine and coarse location are denied; either
        // one being granted is enough to skip it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionsDialog.class));
        }
    }

    /**
     * The location permission asked for by PermissionsDialog: once granted, the GPS source starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two location permission request codes are handled, and only the first grant
        // result is checked.
        if ((requestCode == 36865 || requestCode == 36866) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            notifyBackgroundService();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown follows onCreate in reverse: the receiver, the service binding, Bluetooth, the
        // dashboard and the sync engine are released before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
        unbindService(serviceConnection);
        bluetoothController.destroy();
        if (valnoToDashboard != null) {
            valnoToDashboard.release();
        }
        syncEngine.shutdown();
        // Cleared only if it still points here, so a newer screen that has already set itself in
        // its onCreate keeps the reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public SharedPreferences getPrefs() {
        // Every caller gets the same private preferences file named here, so a value written in
        // one place is read everywhere.
        return getSharedPreferences("MapItFastMobile", MODE_PRIVATE);
    }

    public AccountLevel getAccountLevel() {
        return accountLevel;
    }

    /**
     * The level comes from the one that the last successful login stored.
     */
    public void updateAccountLevel() {
        String level = getPrefs().getString("clLvl", null);
        // The forms (cloud) features show once a login is stored.
        Settings2.showScaleBar = level != null;
        // Starts at FREE, which stays when there is no stored level or no match. The loop keeps
        // the last enum value whose name the stored text contains, in the declared order FREE,
        // PROFESSIONAL, ENTERPRISE. So "PROFESSIONAL" gives PROFESSIONAL, and text containing both
        // "FREE" and "ENTERPRISE" gives ENTERPRISE. The match is case-sensitive.
        accountLevel = AccountLevel.FREE;
        for (AccountLevel l : AccountLevel.values()) {
            if (level != null && level.contains(l.name())) {
                accountLevel = l;
            }
        }
        // Asset positions and the spray logger (ValnoTo) come with the enterprise level.
        Settings2.showCompass = Settings2.keepScreenOn = accountLevel == AccountLevel.ENTERPRISE;
        // Before onCreate has built the map, the dashboard is left alone.
        if (mapHolder != null) {
            updateDashboard();
        }
    }

    /**
     * The spray dashboard is on the map only while the account level gives the spray logger.
     */
    private void updateDashboard() {
        // keepScreenOn is the flag updateAccountLevel sets for the enterprise level. The dashboard
        // is created only once. When the flag goes off, it is released, hidden and dropped; any
        // other call changes nothing.
        if (Settings2.keepScreenOn && valnoToDashboard == null) {
            valnoToDashboard = new ValnoToDashboard(this);
        } else if (!Settings2.keepScreenOn && valnoToDashboard != null) {
            valnoToDashboard.release();
            valnoToDashboard.setDashboardVisible(false);
            valnoToDashboard = null;
        }
    }

    public void handleOptionsAction(int code) {
        // Codes without a case do nothing.
        switch (code) {
            case 101:
                ProjectDialogs.showCreateProjectDialog(this);
                break;
            case 102:
                // The edit dialog's fields are the ones speech results (requests 4 and 5) fill.
                mapEditOverlay.pendingNameInput = new EditText(this);
                mapEditOverlay.pendingNoteInput = new EditText(this);
                ProjectDialogs.showProjectsDialog(this, getCurrentProjectId(), mapEditOverlay.pendingNameInput, mapEditOverlay.pendingNoteInput);
                break;
            case 107:
                new ProjectDownloader(this).fetchProjects();
                break;
            case 302:
                SyncDialogs.showLogin(this, false);
                break;
            case 303:
                MapDialogs.showBasemapDialog(this);
                break;
            case 304:
                GpsSettingsDialogs.showGpsSettings(this, getPrefs());
                break;
            case 305:
                SyncDialogs.showSyncSettings(this, getPrefs());
                break;
            case 306:
                AboutDialogs.showAbout(this);
                break;
            case 307:
                new CacheSizeTask(this).execute();
                break;
            case 308:
                MapDialogs.showMapDisplaySettings(this);
                break;
            case 309:
                ValnoToMenu.showMenu(this);
                break;
            case 310:
                bluetoothController.startScan();
                break;
            case 311:
                FolderSettingsDialog.showFolderSettings(this);
                break;
            case 999:
                // A due rating prompt closes the app from its own buttons.
                if (appRater.isPromptDue()) {
                    appRater.showRatingDialog();
                    break;
                }
                stopActivePolys();
                finish();
                break;
        }
    }

    public int getCurrentProjectId() {
        // 0 means there is no current project.
        return currentProject == null ? 0 : currentProject.localProjectId;
    }

    public void loadProject(Integer projectId, boolean fitBounds) {
        // The map shows one project: the objects loaded before go, except the drawings being recorded.
        for (int i = mapHolder.layerOverlay.size() - 1; i >= 0; i--) {
            OverlayItem item = mapHolder.layerOverlay.getItem(i);
            // Only these object types are removed, and the two drawings being recorded are kept.
            // Other items, such as DeviceMarker asset markers, stay on the map.
            if ((item instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay || item instanceof ProjectMarker || item instanceof MapPolyline
                    || item instanceof PolygonOverlay || item instanceof TimedMarker) && item != mapEditOverlay.activeDrawing && item != mapEditOverlay.activeDrawing2) {
                mapHolder.layerOverlay.removeItem(item);
            }
        }
        // A loaded project is shown: the map fits its objects, or takes the default view when it has none.
        LoadProjectTask task = new LoadProjectTask(this, fitBounds);
        // includeAllItems must be set before execute starts the task.
        task.includeAllItems = true;
        task.execute(projectId);
    }

    /**
     * Stores a new project and makes it the current one.
     */
    public void createNewProject(String title, String description) {
        Project project = new Project();
        project.title = title;
        project.description = description;
        project.creator = getPrefs().getString("clUsr", null);
        project.canContribute = true;
        // The row id Room returns for the insert becomes the project's local id, narrowed to int.
        // The project is then loaded and the map fits it.
        project.localProjectId = (int) MapItFastDatabase.getDatabase(this).getProjectDao().insert(project);
        loadProject(project.localProjectId, true);
    }

    public void updateProjectTitle() {
        if (currentProject != null) {
            mapEditOverlay.setProjectName(currentProject.title);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Moves the fix sideways by the offset set on the GPS header, to the left or right of the
     * direction of travel.
     */
    public Location applyGpsOffset(Location location) {
        if (location == null || gpsTracker == null || !gpsTracker.offsetEnabled) {
            return location;
        }
        // Without a GPS bearing, the compass rotation stands in as the direction of travel.
        float bearing = location.hasBearing() ? location.getBearing() : GpsTracker.compassRotation;
        // Left adds 270 degrees and right adds 90, kept below 360. A heading of 350 gives 260 for
        // left and 80 for right.
        bearing = (bearing + (gpsTracker.offsetLeft ? 270 : 90)) % 360;
        float meters = gpsTracker.offsetAmount;
        if ("feet".equals(gpsTracker.offsetUnits)) {
            // Offsets given in feet are converted to meters; 10 feet becomes 3.048 m.
            meters = (float) (meters * 0.3048);
        }
        // Dividing the meters by the Earth's mean radius of 6,371,000 m gives the distance as an
        // angle in radians; 3.048 m is about 4.8e-7.
        return GeoUtils.destinationLocation(location, meters / 6.371E06F, bearing);
    }

    public void notifyBackgroundService() {
        if (backgroundService != null) {
            backgroundService.requestLocationUpdates();
        }
    }

    public void setRecordIndicator(boolean recording) {
        // GONE removes the indicator from the layout instead of only hiding it.
        findViewById(R.id.recordIndicator).setVisibility(recording ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the menus after the permissions they follow have changed.
     */
    public void refreshMenus() {
        invalidateOptionsMenu();
    }

    public void refreshMapOverlays() {
        mapHolder.mapView.invalidate();
    }

    public void showAssetPositions(List<Asset> assets) {
        // Old asset markers are removed first, so each asset shows once, at the position in the
        // given list.
        mapHolder.layerOverlay.removeAssets();
        for (Asset asset : assets) {
            GeoPoint position = new GeoPoint(asset.lastLatitude, asset.lastLongitude);
            mapHolder.layerOverlay.addItem(new DeviceMarker(asset.name, asset.extraInfo, position, asset));
        }
        refreshMapOverlays();
    }

    public void showUserPosition(PointItem user) {
        // Markers are matched by creator: the old marker for this user is removed, then a new one
        // is placed at the given position.
        mapHolder.layerOverlay.removeUserByName(user.creator);
        GeoPoint position = new GeoPoint(user.latitude, user.longitude);
        mapHolder.layerOverlay.addItem(new TimedMarker(user.creator, user.creator, position, user.itemTime, user.title));
        refreshMapOverlays();
    }

    public void setSyncEnabled(boolean enabled) {
        // This one switch sets both foreground and background sync.
        Settings2.syncEnabled = enabled;
        Settings2.backgroundSyncEnabled = enabled;
    }

    public void startSpeechRecognition(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The request code comes back in onActivityResult, where 4 fills the name field and 5 the
        // note field.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stops the drawings that are being recorded in the two track panels.
     */
    public void stopActivePolys() {
        if (mapEditOverlay.activeDrawing != null) {
            mapEditOverlay.activeDrawing.deleteTrack(this);
        }
        if (mapEditOverlay.activeDrawing2 != null) {
            mapEditOverlay.activeDrawing2.deleteTrack(this);
        }
    }

    /**
     * The icon chosen in SelectIcon, handed out once.
     */
    public Integer consumeSelectedIcon() {
        Integer iconId = selectedIconId;
        // Cleared, so a second call returns null until another icon is picked.
        selectedIconId = null;
        return iconId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // The camera wrote the picture to MapEditOverlay.picturePath.
                new CreatePictureTask(this).execute();
                break;
            case 4:
            case 5:
                List<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                EditText field = requestCode == 4 ? mapEditOverlay.pendingNameInput : mapEditOverlay.pendingNoteInput;
                // Only the first recognition result is used. Nothing happens when there are no
                // results or no pending field.
                if (results != null && !results.isEmpty() && field != null) {
                    field.setText(results.get(0));
                }
                break;
            case 10:
            case 11:
            case 13:
                // The external form app saved the instance that launchFormEntry prepared.
                FormEntryResult.store(this, requestCode, pendingForm);
                // Cleared so the prepared form is stored only once.
                pendingForm = null;
                break;
            case 12:
                // Gives 0 when the result carries no icon id.
                selectedIconId = data.getIntExtra("IconId", 0);
                break;
            case 48:
            case 49:
                // Keeps read access to the picked location across restarts. Code 48 saves it as
                // the overlay location and 49 as the basemap location.
                getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getPrefs().edit().putString(requestCode == 48 ? "locationOverlays" : "locationBasemaps", data.getData().toString()).apply();
                break;
            case 50:
                new MovePicturesTask(this, data.getData()).execute();
                break;
            case 16:
                // The test-data CSV picked from the ValnoTo menu is replayed to the dashboard.
                new app.ixdetix.MockDataLoader(data.getData(), this).executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);
                break;
            default:
                // Other request codes are only logged.
                FileLogger.writeLog("D", "MapItFastMobile", "Unhandled result " + requestCode);
                break;
        }
    }
}
