/*
 * Connects the map screen's buttons to their actions, including menu, zoom, search, layers, pan
 * and draw modes, save and cancel, and quick point, line, polygon and picture. It also runs up to
 * two GPS track drawings and starts camera capture. The constructor looks up the views first and
 * then attaches the two track panels' listeners. onLocationChanged feeds each fix, shifted once by
 * the activity's GPS offset, to activeDrawing, activeDrawing2 and locationTracker. The saved
 * preference keys ActivePoly and ActivePoly2 follow those two slots. When a contribute check
 * fails, a dialog keeps an action key, and handlePermissionAction uses the same key to replay the
 * action.
 */
package app.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialogs.MapDialogs;
import app.dialogs.NamingDialogs;
import app.dialogs.SettingsMenu;
import app.dialogs.SyncDialogs;

import org.osmdroid.api.IMapController;

import app.tasks.CreatePictureTask;
import app.tasks.PermissionSyncTask;
import app.tasks.RandomPolygonTask;

import app.ui.AppDialogs;
import app.ui.ProjectSearchDialog;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapItemOverlay;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.TrackControl;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Services.BackgroundService;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.RandomStringGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.osmdroid.util.GeoPoint;

/**
 * Tied to one map activity and reaches its map holder, project and preferences through it. Panel 1
 * always works with activeDrawing and panel 2 with activeDrawing2, whatever shape each one holds.
 */
public class MapEditOverlay {
    /**
     * Static, so it lasts for the whole process. openLayers sets it on the first enterprise tap,
     * so the background layer task runs once, and nothing in this class sets it back to false.
     */
    public static boolean layersLoaded;
    // Shared state for quick actions and tracking.
    public TrackControl activeDrawing = null;
    /**
     * Second track slot. startAddingShape fills it only while the first slot is taken.
     */
    public TrackControl activeDrawing2 = null;
    /**
     * This class only sets this and pendingNoteInput to null, in clearActiveDrawings.
     */
    public EditText pendingNameInput;
    public EditText pendingNoteInput;
    /**
     * Gets every offset location in onLocationChanged. clearActiveDrawings finishes the track and
     * then drops it.
     */
    public TrackLogOverlay locationTracker = null;

    // Stop tap times for the two track panels and the time offset.
    public Long lastStopTapTime = null;
    /**
     * Time of the last stop tap on panel 2, in epoch milliseconds. Null means there is no pending
     * first tap.
     */
    public Long lastStopTapTime2 = null;
    /**
     * Milliseconds added to the current time in startAddingShape. Null means no shift. The shifted
     * time is only written to the log.
     */
    public Long timeOffset = null;

    // Reference to the map activity to access shared state and UI hooks.
    private MapItFastMobile mapActivity;
    /**
     * Set in bindViews. setProjectName does nothing while this is null.
     */
    private TextView projectNameView;
    /**
     * Created on the first search tap and kept so later taps can show it again.
     */
    public ProjectSearchDialog searchPanel;
    /**
     * Static. startCamera sets it to the absolute path of the file handed to the camera as
     * EXTRA_OUTPUT, before the camera activity starts.
     */
    public static String picturePath;

    /**
     * Views must be bound first, because the mode and edit methods use the button fields. Passing
     * false, false attaches the track listeners but leaves both panels' visibility as it was.
     */
    public MapEditOverlay(MapItFastMobile mapActivity) {
        this.mapActivity = mapActivity;
        bindViews();
        bindTrackPanels(false, false);
    }

    /**
     * Calendar months start at 0, so one is added. No field is zero-padded. For example, month
     * index 2, day 5, hour 9, minute 7 and second 3 give "MIF_3-5-<year>_9.7.3_" followed by two
     * random characters and ".jpg".
     */
    public static String buildPictureFileName() {
        Calendar cal = Calendar.getInstance();
        return "MIF_" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-"
                + cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "." + cal.get(Calendar.MINUTE)
                + "." + cal.get(Calendar.SECOND) + "_" + new RandomStringGenerator(2).nextString() + ".jpg";
    }

    //open and use menu
    private void showMenu(View v) {
        SettingsMenu.showSettingsMenu(mapActivity);
    }

    //pan the map to the current location
    private void centerOnMyLocation(View v) {
        // Moves to the center stored on the layer overlay rather than asking for a new fix, then
        // turns on the GPS setting.
        mapActivity.mapHolder.mapController.animateTo(mapActivity.mapHolder.layerOverlay.center);
        Settings2.gpsEnabled = true;
    }

    //zoom the map in
    private void zoomIn(View v) {
        // The controller can be null before the map is ready. In that case the tap does nothing.
        IMapController controller = mapActivity.mapHolder.mapController;
        if (controller != null) {
            controller.zoomIn();
        }
    }

    //on long press of zoom in, run the background task when the setting is on
    private boolean startRandomPolygonTask(View v) {
        // The task starts only when Settings2.useMetricUnits is true, and it runs on the app's
        // shared background executor with the activity as its argument.
        if (Settings2.useMetricUnits) {
            (new RandomPolygonTask()).executeOnExecutor(MapItFastApp.BackgroundTaskExecutor, mapActivity);
        }
        // Returning false leaves the long press unconsumed, so the view's normal tap handling,
        // zoomIn, can still run when the finger lifts.
        return false;
    }

    //open the search panel
    private void openSearch(View v) {
        // The first tap creates the search panel; later taps show the existing one again.
        if (searchPanel == null) {
            searchPanel = new ProjectSearchDialog(mapActivity);
            return;
        }
        searchPanel.show();
    }

    //open map layers panel
    private void openLayers(View v) {
        // Only ENTERPRISE accounts get the layers feature. Every other level sees the
        // not-logged-in dialog.
        if (mapActivity.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE)) {
            // After the first run, later enterprise taps do nothing here.
            if (!layersLoaded) {
                layersLoaded = true;
                MapDialogs.runBackgroundTask(mapActivity);
            }
            return;
        }
        AppDialogs.showDialog(mapActivity.getString(R.string.layers_not_logged_in_title), mapActivity.getString(R.string.layers_not_logged_in), mapActivity);
    }

    //switch to pan mode
    private void setPanMode(View v) {
        // dragging false is pan mode and true is vertex drawing, as setDrawMode shows. Both icons
        // are swapped so only the chosen mode looks selected.
        if (mapActivity.mapHolder.layerOverlay != null) {
            mapActivity.mapHolder.layerOverlay.dragging = false;
        }
        panModeButton.setImageResource(R.drawable.mif_pan_sel);
        addVertexModeButton.setImageResource(R.drawable.mif_draw);
    }

    //switch to vertex drawing mode
    private void setDrawMode(View v) {
        if (mapActivity.mapHolder.layerOverlay != null) {
            mapActivity.mapHolder.layerOverlay.dragging = true;
        }
        panModeButton.setImageResource(R.drawable.mif_pan);
        addVertexModeButton.setImageResource(R.drawable.mif_draw_sel);
    }

    //cancel out of a polygon or polyline drawing
    private void cancelDrawing(View v) {
        // The type test compares exact classes, so anything whose class is not exactly
        // PolygonOverlay is removed as a MapPolyline.
        if ((mapActivity.mapHolder.layerOverlay != null) && (mapActivity.mapHolder.layerOverlay.currentTrackItem != null)) {
            if (mapActivity.mapHolder.layerOverlay.currentTrackItem.getClass() == PolygonOverlay.class) {
                mapActivity.mapHolder.layerOverlay.removeItem((PolygonOverlay)mapActivity.mapHolder.layerOverlay.currentTrackItem);
            } else {
                mapActivity.mapHolder.layerOverlay.removeItem((MapPolyline)mapActivity.mapHolder.layerOverlay.currentTrackItem);
            }

            // Clearing the reference lets the long-press starters see that no drawing is open.
            mapActivity.mapHolder.layerOverlay.currentTrackItem = null;
        }

        // Hides the same four edit buttons that startPolygon and startPolyline show. The null
        // checks cover calls made before bindViews has assigned them.
        if (saveButton != null) {
            saveButton.setVisibility(View.INVISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setVisibility(View.INVISIBLE);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setVisibility(View.INVISIBLE);
        }

    }

    //save the drawing being edited and hide the edit buttons
    private void saveDrawing(View v) {
        if ((mapActivity.mapHolder.layerOverlay != null) && (mapActivity.mapHolder.layerOverlay.currentTrackItem != null)) {
            // The selected drawing is finished before the reference is cleared, because finishDrawing needs
            // the object.
            mapActivity.mapHolder.layerOverlay.currentTrackItem.finishDrawing(mapActivity);
            mapActivity.mapHolder.layerOverlay.currentTrackItem = null;
        }

        // Hides the buttons the same way cancelDrawing does, so both end the editing state in the
        // same way.
        if (saveButton != null) {
            saveButton.setVisibility(View.INVISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setVisibility(View.INVISIBLE);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setVisibility(View.INVISIBLE);
        }

    }

    //display sync report
    private void showSyncDetails(View v) {
        SyncDialogs.showSyncReport(mapActivity);
    }

    //add a picture from the camera
    private void addPicture(View v) {
        // The action key "Picture" goes with the error so handlePermissionAction can go straight
        // to startCamera.
        if (mapActivity.currentProject.canContribute) {
            startCamera();
        } else {
            showPermissionError("Picture", "Cannot add a picture, you do not have permission to contribute to this project.");
        }
    }

    //add a new polygon
    private void addPolygon(View v) {
        if (mapActivity.currentProject.canContribute) {
            // Tap path: a GPS track polygon recorded in a track panel. The long-press path below
            // starts a vertex-drawn polygon instead.
            startAddingShape("Polygon");
        } else {
            showPermissionError("Polygon", "Cannot add a polygon, you do not have permission to contribute to this project.");
        }
    }

    //start a new polygon from a long press on the map button
    private boolean startPolygonFromLongPress(View v) {
        // Only the vertex-drawn item blocks a new one. Running track slots do not.
        if (mapActivity.mapHolder.layerOverlay.currentTrackItem != null) {
            Toast.makeText(mapActivity, "Cannot start a new polygon. Already Drawing.", Toast.LENGTH_LONG).show();
        } else {
            if (mapActivity.currentProject.canContribute) {
                startPolygon();
            } else {
                showPermissionError("PolygonLongPress", "Cannot add a polygon, you do not have permission to contribute to this project.");
            }
        }
        // Returning true consumes the long press, so the tap handler does not also start a track
        // shape.
        return true;
    }

    //add a new line
    private void addLine(View v) {
        if (mapActivity.currentProject.canContribute) {
            startAddingShape("Polyline");
        } else {
            showPermissionError("Line", "Cannot add a line, you do not have permission to contribute to this project.");
        }
    }

    //start a new line from a long press on the map button
    private boolean startLineFromLongPress(View v) {
        if (mapActivity.mapHolder.layerOverlay.currentTrackItem != null) {
            Toast.makeText(mapActivity, "Cannot start a new line. Already Drawing.", Toast.LENGTH_LONG).show();
        } else {
            if (mapActivity.currentProject.canContribute) {
                startPolyline();
            } else {
                showPermissionError("LineLongPress", "Cannot add a line, you do not have permission to contribute to this project.");
            }
        }
        return true;
    }

    //add a new point directly on the map
    private void addPoint(View v) {
        // Also checks for a null activity and a null project, so it can be called before a project
        // is loaded without dereferencing currentProject.
        if ((mapActivity != null) && (mapActivity.currentProject != null) && (mapActivity.currentProject.canContribute)) {
            addPointAtLocation(true);
        } else {
            showPermissionError("Point", "Cannot add a point, you do not have permission to contribute to this project or the project is not loaded.");
        }
    }

    //add a new point from the long press on the map button
    private boolean startPointFromLongPress(View v) {
        if ((mapActivity != null) && (mapActivity.currentProject != null) && (mapActivity.currentProject.canContribute)) {
            Toast.makeText(mapActivity, "Tap on a spot to map a point.", Toast.LENGTH_LONG).show();
            // Sets the overlay flag. As the toast says, the next tap on the map places the point
            // instead of the current GPS location.
            mapActivity.mapHolder.layerOverlay.addingItem = true;
        } else {
            showPermissionError("PointLongPress", "Cannot add a point, you do not have permission to contribute to this project or the project is not loaded.");
        }
        return true;
    }

    //zoom the map out
    private void zoomOut(View v) {
        IMapController controller = mapActivity.mapHolder.mapController;
        if (controller != null) {
            controller.zoomOut();
        }
    }

    //First track based line setup, pause the current recording
    private void pauseTrackBased(TextView prs, ImageButton pause, ImageButton resume, View view) {
        // isRecording() picks the label. false gives the Line text and true gives the Polygon
        // text, the same test stopTrackBased uses to choose the PolygonOverlay cast.
        activeDrawing.setState(TrackControl.TrackState.PAUSED, mapActivity);

        if (!activeDrawing.isRecording()) {
            prs.setText("1)Adding\nLine\n(PAUSED)");
        } else {
            prs.setText("1)Adding\nPolygon\n(PAUSED)");
        }

        // Swaps the buttons so only resume is visible while paused.
        pause.setVisibility(View.INVISIBLE);
        resume.setVisibility(View.VISIBLE);
    }

    //First track based line setup, resume the current recording
    private void resumeTrackBased(TextView prs, ImageButton pause, ImageButton resume, View view) {
        activeDrawing.setState(TrackControl.TrackState.RESUME, mapActivity);

        if (!activeDrawing.isRecording()) {
            prs.setText("1)Adding\nLine");
        } else {
            prs.setText("1)Adding\nPolygon");
        }

        pause.setVisibility(View.VISIBLE);
        resume.setVisibility(View.INVISIBLE);

        // Feeds a location at once instead of waiting for the next update. It prefers
        // GpsStatusActivity's last fix, falls back to the activity's own, and feeds nothing when
        // both are null.
        if (GpsStatusActivity.getLastLocation() != null) {
            activeDrawing.updateLocation(mapActivity.applyGpsOffset(GpsStatusActivity.getLastLocation()), mapActivity);
        } else if (mapActivity.getLastLocation() != null) {
            activeDrawing.updateLocation(mapActivity.applyGpsOffset(mapActivity.getLastLocation()), mapActivity);
        }
    }

    //First track based line setup, stop the current recording
    private void stopTrackBased(RelativeLayout addPoly, ImageButton pause, ImageButton resume, View view) {
        // A second tap within 1200 ms finishes. For example, a tap at 0 ms stores 0 and a tap at
        // 800 ms finishes. A tap at 3000 ms instead shows the hint (3000 < 7000) and becomes the
        // new first tap.
        if ((lastStopTapTime != null) && ((System.currentTimeMillis() - lastStopTapTime) < 1200)) {
            addPoly.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.VISIBLE);
            resume.setVisibility(View.INVISIBLE);
            // Removes the saved slot keys, including ActivePoly, which startAddingShape wrote.
            SharedPreferences.Editor prefs = mapActivity.getPrefs().edit();
            prefs.remove("ActivePoly");
            prefs.remove("ActivePolyIsPolygon");
            prefs.apply();

            if (activeDrawing != null) {
                // The last fix is added before STOP so it becomes part of the finished shape.
                activeDrawing.updateLocation(mapActivity.applyGpsOffset(GpsStatusActivity.getLastLocation()), mapActivity);
                activeDrawing.setState(TrackControl.TrackState.STOP, mapActivity);

                // isRecording() true means the slot holds a PolygonOverlay. The dialog opens on
                // the item's index in the layer overlay.
                if (activeDrawing.isRecording()) {
                    mapActivity.mapHolder.layerOverlay.openItemDialog(
                            mapActivity.mapHolder.layerOverlay.indexOf((PolygonOverlay) activeDrawing),
                            mapActivity.mapHolder.mapView);
                } else {
                    mapActivity.mapHolder.layerOverlay.openItemDialog(
                            mapActivity.mapHolder.layerOverlay.indexOf((MapPolyline) activeDrawing),
                            mapActivity.mapHolder.mapView);
                }
                // Frees slot 1 so the next startAddingShape fills it again before slot 2.
                activeDrawing = null;
            }

            // Resets the stamp, so the next tap starts a new double tap instead of finishing
            // again.
            lastStopTapTime = null;
        } else {
            if ((lastStopTapTime != null) && ((System.currentTimeMillis() - lastStopTapTime) < 7000)) {
                Toast.makeText(mapActivity, "Double tap the stop to finish.", Toast.LENGTH_LONG).show();
            }
            lastStopTapTime = System.currentTimeMillis();
        }

        // Runs on every stop tap, including a single tap that does not finish.
        if (mapActivity.backgroundService != null) {
            mapActivity.backgroundService.updateForegroundState();
        }
    }

    //Second track based line setup, pause the current recording
    private void pauseTrackBased2(TextView prs, ImageButton pause, ImageButton resume, View view) {
        // Same as pauseTrackBased but for slot 2, with the "2)" label prefix.
        activeDrawing2.setState(TrackControl.TrackState.PAUSED, mapActivity);

        if (!activeDrawing2.isRecording()) {
            prs.setText("2)Adding\nLine\n(PAUSED)");
        } else {
            prs.setText("2)Adding\nPolygon\n(PAUSED)");
        }

        pause.setVisibility(View.INVISIBLE);
        resume.setVisibility(View.VISIBLE);
    }

    //Second track based line setup, resume the current recording
    private void resumeTrackBased2(TextView prs, ImageButton pause, ImageButton resume, View view) {
        activeDrawing2.setState(TrackControl.TrackState.RESUME, mapActivity);

        if (!activeDrawing2.isRecording()) {
            // Unlike panel 1, panel 2's resumed labels end with ": ".
            prs.setText("2)Adding\nLine: ");
        } else {
            prs.setText("2)Adding\nPolygon: ");
        }

        pause.setVisibility(View.VISIBLE);
        resume.setVisibility(View.INVISIBLE);

        // Same fallback order as panel 1: GpsStatusActivity's fix first, then the activity's.
        if (GpsStatusActivity.getLastLocation() != null) {
            activeDrawing2.updateLocation(mapActivity.applyGpsOffset(GpsStatusActivity.getLastLocation()), mapActivity);
        } else if (mapActivity.getLastLocation() != null) {
            activeDrawing2.updateLocation(mapActivity.applyGpsOffset(mapActivity.getLastLocation()), mapActivity);
        }
    }

    //Second track based line setup, stop the current recording
    private void stopTrackBased2(RelativeLayout addPoly2, ImageButton pause2, ImageButton resume2, View view) {
        // Same 1200 ms double tap and 7000 ms hint window as panel 1, but uses lastStopTapTime2
        // and the ActivePoly2 keys.
        if ((lastStopTapTime2 != null) && ((System.currentTimeMillis() - lastStopTapTime2) < 1200)) {
            addPoly2.setVisibility(View.INVISIBLE);
            pause2.setVisibility(View.VISIBLE);
            resume2.setVisibility(View.INVISIBLE);
            SharedPreferences.Editor prefs = mapActivity.getPrefs().edit();
            prefs.remove("ActivePoly2");
            prefs.remove("ActivePolyIsPolygon2");
            prefs.apply();

            if (activeDrawing2 != null) {
                activeDrawing2.updateLocation(mapActivity.applyGpsOffset(GpsStatusActivity.getLastLocation()), mapActivity);
                activeDrawing2.setState(TrackControl.TrackState.STOP, mapActivity);

                if (activeDrawing2.isRecording()) {
                    mapActivity.mapHolder.layerOverlay.openItemDialog(
                            mapActivity.mapHolder.layerOverlay.indexOf((PolygonOverlay) activeDrawing2),
                            mapActivity.mapHolder.mapView);
                } else {
                    mapActivity.mapHolder.layerOverlay.openItemDialog(
                            mapActivity.mapHolder.layerOverlay.indexOf((MapPolyline) activeDrawing2),
                            mapActivity.mapHolder.mapView);
                }
                // Frees slot 2. Slot 1 is not affected.
                activeDrawing2 = null;
            }

            lastStopTapTime2 = null;
        } else {
            if ((lastStopTapTime2 != null) && ((System.currentTimeMillis() - lastStopTapTime2) < 7000)) {
                Toast.makeText(mapActivity, "Double tap the stop to finish.", Toast.LENGTH_LONG).show();
            }
            lastStopTapTime2 = System.currentTimeMillis();
        }

        if (mapActivity.backgroundService != null) {
            mapActivity.backgroundService.updateForegroundState();
        }
    }

    /**
     * The last dialog built by showPermissionError. handlePermissionAction dereferences it, so
     * showPermissionError must have run first.
     */
    public AlertDialog permissionDialog;
    /**
     * Bound in bindViews. This class does not write to them.
     */
    public TextView   dashboardView1, dashboardView2, dashboardView3, dashboardView4;

    //show a permission error related to an action that was attempted
    private void showPermissionError(String action, String errorText) {
        // The positive button starts PermissionSyncTask with the open dialog and the action key.
        // The negative button only dismisses.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mapActivity);
        dialog.setTitle("Permission error");
        dialog.setMessage(errorText);
        dialog.setPositiveButton(mapActivity.getResources().getString(R.string.check_permissions_now),
                (dialogInterface, which) -> new PermissionSyncTask(mapActivity, mapActivity.syncEngine, dialogInterface, action).execute());
        dialog.setNegativeButton(mapActivity.getResources().getString(R.string.close),
                (dialogInterface, which) -> dialogInterface.dismiss());
        permissionDialog = dialog.create();
        // Any exception from show() is logged and not passed on, so the caller goes on as if the
        // dialog appeared.
        try {
            permissionDialog.show();
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    //start adding a track based polygon or line in the first free panel
    private void startAddingShape(String shapeType) {
        // Both shapes need a last location. Without one, the GPS dialog appears and no slot
        // changes.
        if ((mapActivity == null) || (mapActivity.getLastLocation() == null)) {
            AppDialogs.showGpsDisabledDialog("Unable to add point", mapActivity);
            return;
        }

        RelativeLayout addPoly = mapActivity.findViewById(R.id.addPolyLayout);
        RelativeLayout addPoly2 = mapActivity.findViewById(R.id.addPolyLayout2);
        // Any shapeType other than "Polyline" gives a polygon.
        MapItFastMobile.DrawMode drawMode = MapItFastMobile.DrawMode.POLYGON;
        String prsText;

        if (shapeType.equals("Polyline")) {
            prsText = "Adding\nLine";
            drawMode = MapItFastMobile.DrawMode.POLYLINE;
        } else {
            prsText = "Adding\nPolygon";
        }

        Date curTime = new Date();

        if (timeOffset != null) {
            // For example, a timeOffset of 60000 makes curTime one minute ahead of the clock. It
            // is only used in the log line below.
            curTime = new Date(System.currentTimeMillis() + timeOffset);
        }

        FileLogger.writeLog("D", "MifMobile", "cur: " + (new Date(System.currentTimeMillis()).toString()) +
                " offset: " + (curTime.toString()));

        // Uses the first free slot, and the panel label gets a "1)" or "2)" prefix. When both
        // slots are full, neither is changed.
        if (activeDrawing == null) {
            prsText = "1)" + prsText;
            if (shapeType.equals("Polyline")) {
                activeDrawing = new MapPolyline(
                        "", "",
                        mapActivity.currentProject.localProjectId, Settings2.selectedFormName, mapActivity);
                // Added to the overlay straight away so the shape is drawn while it records.
                mapActivity.mapHolder.layerOverlay.addItem((MapPolyline) activeDrawing);
            } else {
                activeDrawing = new PolygonOverlay("", "",
                        mapActivity.currentProject.localProjectId, Settings2.selectedFormName, mapActivity, Settings2.autoSavePolysWhenMapping);
                mapActivity.mapHolder.layerOverlay.addItem((PolygonOverlay) activeDrawing);
            }

            SharedPreferences.Editor prefs = mapActivity.getPrefs().edit();
            // Saves the new item's id under the slot's key. A finishing double tap on the stop
            // button removes it.
            prefs.putInt("ActivePoly", activeDrawing.getId());
            prefs.apply();

            TextView prs = addPoly.findViewById(R.id.prsText);
            prs.setText(prsText);
            addPoly.setVisibility(View.VISIBLE);
            // Naming is asked only after the drawing exists, has been added and its panel is
            // visible.
            NamingDialogs.showNaming(drawMode, null, activeDrawing, null, mapActivity);
        } else if (activeDrawing2 == null) {
            prsText = "2)" + prsText;
            if (shapeType.equals("Polyline")) {
                activeDrawing2 = new MapPolyline(
                        "", "",
                        mapActivity.currentProject.localProjectId, Settings2.selectedFormName, mapActivity);
                mapActivity.mapHolder.layerOverlay.addItem((MapPolyline) activeDrawing2);
            } else {
                activeDrawing2 = new PolygonOverlay(
                        "", "",
                        mapActivity.currentProject.localProjectId, Settings2.selectedFormName, mapActivity, Settings2.autoSavePolysWhenMapping);
                mapActivity.mapHolder.layerOverlay.addItem((PolygonOverlay) activeDrawing2);
            }
            SharedPreferences.Editor prefs = mapActivity.getPrefs().edit();
            prefs.putInt("ActivePoly2", activeDrawing2.getId());
            prefs.apply();

            TextView prs = addPoly2.findViewById(R.id.prsText2);
            prs.setText(prsText);
            addPoly2.setVisibility(View.VISIBLE);
            NamingDialogs.showNaming(drawMode, null, activeDrawing2, null, mapActivity);
        } else {
            // prsText has no slot prefix here, so the message reads "Unable to create a new
            // Adding" followed by a line break and "Line. Please finish…".
            Toast.makeText(mapActivity, "Unable to create a new " + prsText + ". Please finish with your current one before continuing.", Toast.LENGTH_LONG).show();
        }
        // Runs after every outcome, including the toast.
        if (mapActivity.backgroundService != null) {
            mapActivity.backgroundService.updateForegroundState();
        }
    }

    //add a point at the current GPS location, shifted sideways when an offset is enabled
    public void addPointAtLocation(boolean showNaming) {
        if ((mapActivity == null) || (mapActivity.getLastLocation() == null)) {
            AppDialogs.showGpsDisabledDialog("Unable to add point", mapActivity);
            return;
        }
        // The last fix, not the map center, is where the point goes unless the offset replaces it.
        Location newMarkerPosition = mapActivity.getLastLocation();
        Location offsetPosition = null;

        // Uses the fix's bearing when it has one and saves it to GpsTracker.compassRotation, so
        // later fixes without a bearing reuse it. It then turns 90 degrees to the chosen side.
        if (mapActivity.gpsTracker.offsetEnabled) {
            float compassRotation = GpsTracker.compassRotation;
            if (newMarkerPosition.hasBearing()) {
                compassRotation = newMarkerPosition.getBearing();
                GpsTracker.compassRotation = compassRotation;
            }

            if (mapActivity.gpsTracker.offsetLeft) {
                compassRotation -= 90;
            } else {
                compassRotation += 90;
            }

            // Brings the bearing back into 0 to 360. For example, 30 turned left gives -60 and
            // then 300, and 300 turned right gives 390 and then 30.
            if (compassRotation > 360) {
                compassRotation = compassRotation - 360;
            }
            if (compassRotation < 0) {
                compassRotation = compassRotation + 360;
            }

            float offsetAmountMeters = mapActivity.gpsTracker.offsetAmount;
            if ("feet".equals(mapActivity.gpsTracker.offsetUnits)) {
                // Feet to meters: 10 ft becomes 3.048 m.
                offsetAmountMeters = (float)(offsetAmountMeters * 0.3048);
            }
            // Arc length divided by the earth's radius gives the angular distance. For example,
            // 3.048 m / 6,371,000 m is about 4.78e-7 rad, which is passed with the bearing to
            // destinationLocation.
            float theta = offsetAmountMeters / 6.371E06F; //earth radius in meters, rad
            offsetPosition = GeoUtils.destinationLocation(newMarkerPosition, theta, compassRotation);
        }

        if (offsetPosition != null) {
            newMarkerPosition = offsetPosition;
        }

        GeoPoint position = new GeoPoint(newMarkerPosition.getLatitude(), newMarkerPosition.getLongitude());
        double altitude = GpsTracker.altitude;
        // A fix with no altitude, or with exactly 0, falls back to GpsTracker.altitude.
        if (newMarkerPosition.hasAltitude() && newMarkerPosition.getAltitude() != 0) {
            altitude = newMarkerPosition.getAltitude();
        }
        // The flag gets !showNaming, so it is true exactly when no naming dialog follows.
        MapItemOverlay marker = new MapItemOverlay(
                position, altitude, "", "",
                mapActivity.currentProject.localProjectId, Settings2.selectedFormName, !showNaming, mapActivity);
        mapActivity.mapHolder.layerOverlay.addItem(marker);

        if (showNaming) {
            NamingDialogs.showNaming(MapItFastMobile.DrawMode.POINT, marker, null, null, mapActivity);
        }
    }

    //forget the active drawings and input fields, and finish the location track
    public void clearActiveDrawings() {
        // Only drops the references. Items already in the layer overlay and the saved ActivePoly
        // keys stay as they are.
        activeDrawing = null;
        activeDrawing2 = null;
        pendingNameInput = null;
        pendingNoteInput = null;

        if (locationTracker != null) {
            // The track is finished before its reference is dropped.
            locationTracker.finishTrack();
            locationTracker = null;
        }
    }

    //handle a permission action, based on the permission error action identifier
    public void handlePermissionAction(String action) {
        // Throws if showPermissionError never ran, because permissionDialog would still be null.
        if (permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        // Keys match those passed to showPermissionError. These cases call the actions directly,
        // without the canContribute checks the tap handlers make. Unknown keys do nothing.
        switch (action) {
            case "Picture":
                startCamera();
                break;
            case "PointLongPress":
                Toast.makeText(mapActivity, "Tap on a spot to map a point.", Toast.LENGTH_LONG).show();
                mapActivity.mapHolder.layerOverlay.addingItem = true;
                break;
            case "Point":
                mapActivity.mapEditOverlay.addPointAtLocation(true);
                break;
            case "Polygon":
                startAddingShape("Polygon");
                break;
            case "PolygonLongPress":
                startPolygon();
                break;
            case "Line":
                startAddingShape("Polyline");
                break;
            case "LineLongPress":
                startPolyline();
                break;
        }
    }

    public void onLocationChanged(Location location) {
        // The offset is applied once and the same shifted location goes to both slots and the
        // tracker.
        Location fixedLocation = mapActivity.applyGpsOffset(location);

        if (activeDrawing != null) {
            activeDrawing.updateLocation(fixedLocation, mapActivity);
        }

        if (activeDrawing2 != null) {
            activeDrawing2.updateLocation(fixedLocation, mapActivity);
        }

        if (locationTracker != null) {
            locationTracker.addLocation(fixedLocation);
        }
    }

    public void setProjectName(String name) {
        if (projectNameView != null) {
            projectNameView.setText(name);
        }
    }

    public TextView userNameView;
    /**
     * The views come from the activity's layout, so this must run after that layout is set. The
     * button fields assigned here are used without null checks by setEditButtonsVisible.
     */
    public void bindViews() {
        TextView  syncStatusTitle = mapActivity.findViewById(R.id.syncStatusTitle);
        TextView  syncStatus = mapActivity.findViewById(R.id.tvSyncStatus);
        projectNameView = mapActivity.findViewById(R.id.projectName);
        userNameView = mapActivity.findViewById(R.id.userName);

        ImageButton ibMenu = mapActivity.findViewById(R.id.ibMenu);
        ibMenu.setOnClickListener(v -> showMenu(v));

        ImageButton ibMyLocation = mapActivity.findViewById(R.id.ibMyLocation);
        ibMyLocation.setOnClickListener(v -> centerOnMyLocation(v));

        ImageButton ibQuickPicture = mapActivity.findViewById(R.id.ibQuickPicture);
        ibQuickPicture.setOnClickListener(v -> addPicture(v));

        ImageButton ibQuickPolygon = mapActivity.findViewById(R.id.ibQuickPolygon);
        ibQuickPolygon.setOnClickListener(v -> addPolygon(v));
        ibQuickPolygon.setOnLongClickListener(v -> startPolygonFromLongPress(v));

        ImageButton ibQuickLine = mapActivity.findViewById(R.id.ibQuickLine);
        ibQuickLine.setOnClickListener(v -> addLine(v));
        ibQuickLine.setOnLongClickListener(v -> startLineFromLongPress(v));

        ImageButton ibQuickPoint = mapActivity.findViewById(R.id.ibQuickPoint);
        ibQuickPoint.setOnClickListener(v -> addPoint(v));
        ibQuickPoint.setOnLongClickListener(v -> startPointFromLongPress(v));

        ImageView ivCompass = mapActivity.findViewById(R.id.ivCompass);
        // The compass is shown only when the MapDisplayRotation preference is true. It defaults to
        // false when the key is missing.
        if (mapActivity.getPrefs().getBoolean("MapDisplayRotation", false)) {
            ivCompass.setVisibility(View.VISIBLE);
        } else {
            ivCompass.setVisibility(View.INVISIBLE);
        }

        ImageButton ibZoomOut = mapActivity.findViewById(R.id.zoom_out_button);
        ibZoomOut.setOnClickListener(v -> zoomOut(v));

        ImageButton ibZoomIn = mapActivity.findViewById(R.id.zoom_in_button);
        ibZoomIn.setOnClickListener(v -> zoomIn(v));
        // The long press on zoom in starts the random polygon task. Its listener returns false, so
        // the zoom tap can still follow.
        ibZoomIn.setOnLongClickListener(v -> startRandomPolygonTask(v));

        ImageButton ibSearch = mapActivity.findViewById(R.id.search);
        ibSearch.setOnClickListener(v -> openSearch(v));

        ImageButton ibLayers = mapActivity.findViewById(R.id.ibLayers);
        ibLayers.setOnClickListener(v -> openLayers(v));

        // The four edit buttons are stored in fields because the mode, save, cancel and start
        // methods change their icons and visibility.
        panModeButton = mapActivity.findViewById(R.id.modePan);
        panModeButton.setOnClickListener(v -> setPanMode(v));

        addVertexModeButton = mapActivity.findViewById(R.id.modeAddVert);
        addVertexModeButton.setOnClickListener(v -> setDrawMode(v));

        cancelButton = mapActivity.findViewById(R.id.btnPolyCancel);
        cancelButton.setOnClickListener(v -> cancelDrawing(v));

        saveButton = mapActivity.findViewById(R.id.btnPolySave);
        saveButton.setOnClickListener(v -> saveDrawing(v));

        TableLayout syncInfoTable = mapActivity.findViewById(R.id.syncInfoTable);
        syncInfoTable.setOnClickListener(v -> showSyncDetails(v));

        // Four dashboard text views kept in public fields.
        dashboardView1 = mapActivity.findViewById(R.id.sl_dashboard_dynamic4);
        dashboardView2 = mapActivity.findViewById(R.id.sl_dashboard_dynamic4_2);
        dashboardView3 = mapActivity.findViewById(R.id.sl_dashboard_dynamic4_3);
        dashboardView4 = mapActivity.findViewById(R.id.sl_dashboard_dynamic4_4);
    }
    public ImageButton addVertexModeButton;
    public ImageButton cancelButton;
    public ImageButton saveButton;
    public ImageButton panModeButton;
    /**
     * true makes a panel visible, and false leaves it as it is. The listeners capture each panel's
     * own views, and either panel can hold a line or a polygon, despite the local names.
     */
    public void bindTrackPanels(boolean showPolygonTrack, boolean showPolylineTrack) {
        RelativeLayout polygonTrackPanel = mapActivity.findViewById(R.id.addPolyLayout);
        if (showPolygonTrack) polygonTrackPanel.setVisibility(View.VISIBLE);

        ImageButton ibTrackBasedPause = polygonTrackPanel.findViewById(R.id.trackBasedPause);
        ImageButton ibTrackBasedResume = polygonTrackPanel.findViewById(R.id.trackBasedResume);
        ImageButton ibTrackBasedStop = polygonTrackPanel.findViewById(R.id.trackBasedStop);
        TextView prsText = polygonTrackPanel.findViewById(R.id.prsText);
        ibTrackBasedPause.setOnClickListener(v -> pauseTrackBased(prsText, ibTrackBasedPause, ibTrackBasedResume, v));
        ibTrackBasedResume.setOnClickListener(v -> resumeTrackBased(prsText, ibTrackBasedPause, ibTrackBasedResume, v));
        ibTrackBasedStop.setOnClickListener(v -> stopTrackBased(polygonTrackPanel, ibTrackBasedPause, ibTrackBasedResume, v));

        RelativeLayout polylineTrackPanel = mapActivity.findViewById(R.id.addPolyLayout2);
        if (showPolylineTrack) polylineTrackPanel.setVisibility(View.VISIBLE);

        ImageButton ibTrackBasedPause2 = polylineTrackPanel.findViewById(R.id.trackBasedPause2);
        ImageButton ibTrackBasedResume2 = polylineTrackPanel.findViewById(R.id.trackBasedResume2);
        ImageButton ibTrackBasedStop2 = polylineTrackPanel.findViewById(R.id.trackBasedStop2);
        TextView prsText2 = polylineTrackPanel.findViewById(R.id.prsText2);
        ibTrackBasedPause2.setOnClickListener(v -> pauseTrackBased2(prsText2, ibTrackBasedPause2, ibTrackBasedResume2, v));
        ibTrackBasedResume2.setOnClickListener(v -> resumeTrackBased2(prsText2, ibTrackBasedPause2, ibTrackBasedResume2, v));
        ibTrackBasedStop2.setOnClickListener(v -> stopTrackBased2(polylineTrackPanel, ibTrackBasedPause2, ibTrackBasedResume2, v));
    }

    //actually open the camera to take a picture
    public void startCamera() {
        // Replaces the process VM policy with one built from an empty builder, so no StrictMode VM
        // checks stay active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if ((mapActivity == null) || (mapActivity.getLastLocation() == null)) {
            AppDialogs.showGpsDisabledDialog("Unable to add picture", mapActivity);
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try
        {
            // An existing file is deleted so the camera writes a new one. A failed delete is only
            // logged.
            file = CreatePictureTask.createTempImageFile(mapActivity);

            if ((file.exists()) && (!file.delete())) {
                FileLogger.logInfo("StartCamera: File existed but was unable to delete.");
            }

            // Saved before the camera starts, so the path is ready when the result comes back.
            picturePath = file.getAbsolutePath();
            // The camera gets a FileProvider content URI for the file rather than a raw file path.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mapActivity, "com.dorlero.MapItFast.MapItFastMobile.fileprovider", file));
            FileLogger.writeLog("D", "MifMobile", "picture path: " + Uri.fromFile(file).getPath());
        } catch (IOException exception) {
            Toast.makeText(mapActivity, "Unable to create temporary picture storage to save the image.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // resolveActivity returns null when no app can take the capture intent. The result
            // comes back to the activity with request code 0.
            if (cameraIntent.resolveActivity(mapActivity.getPackageManager()) != null) {
                mapActivity.startActivityForResult(cameraIntent, 0);
            } else {
                Toast.makeText(mapActivity,
                        "You have not given MapItFast permission to the camera. Please allow this permission to enable this feature.", Toast.LENGTH_LONG).show();
            }
        } catch (SecurityException exception) {
            Toast.makeText(mapActivity,
                    "You have not given MapItFast permission to the camera. Please allow this permission to enable this feature.", Toast.LENGTH_LONG).show();
        }
    }

    //start a new polyline element on the map
    public void startPolyline() {
        // Built with the two-argument constructor and not added to the layer overlay here. The
        // naming dialog receives it in DRAWPOLYLINE mode.
        MapPolyline newPolyline = new MapPolyline(mapActivity.currentProject.localProjectId, Settings2.selectedFormName);
        NamingDialogs.showNaming(MapItFastMobile.DrawMode.DRAWPOLYLINE, null, newPolyline, null, mapActivity);
        // Starts in vertex drawing mode, and the icons below match setDrawMode.
        mapActivity.mapHolder.layerOverlay.dragging = true;

        if (Settings2.hideQuickButtons) {
            mapActivity.mapHolder.layerOverlay.hideHint();
        }

        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setVisibility(View.VISIBLE);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setVisibility(View.VISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setImageResource(R.drawable.mif_pan);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setImageResource(R.drawable.mif_draw_sel);
        }

    }

    //start a new polygon and display naming dialog
    public void startPolygon() {
        // Same flow as startPolyline, using DRAWPOLYGON mode and a PolygonOverlay.
        PolygonOverlay newPolygon = new PolygonOverlay(
                mapActivity.currentProject.localProjectId, Settings2.selectedFormName);
        NamingDialogs.showNaming(MapItFastMobile.DrawMode.DRAWPOLYGON, null, newPolygon, null, mapActivity);
        mapActivity.mapHolder.layerOverlay.dragging = true;

        if (Settings2.hideQuickButtons) {
            mapActivity.mapHolder.layerOverlay.hideHint();
        }

        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setVisibility(View.VISIBLE);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setVisibility(View.VISIBLE);
        }

        if (panModeButton != null) {
            panModeButton.setImageResource(R.drawable.mif_pan);
        }

        if (addVertexModeButton != null) {
            addVertexModeButton.setImageResource(R.drawable.mif_draw_sel);
        }

    }

    //show or hide edit buttons
    public void setEditButtonsVisible(boolean visible) {
        // Unlike the other methods, this one has no null checks, so it needs bindViews to have
        // run.
        if (visible) {
            saveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            addVertexModeButton.setVisibility(View.VISIBLE);
            panModeButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            addVertexModeButton.setVisibility(View.INVISIBLE);
            panModeButton.setVisibility(View.INVISIBLE);
        }
    }
}
