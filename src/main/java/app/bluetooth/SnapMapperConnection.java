/*
 * Holds one device link's socket, streams and flags, and turns the unit's press and release events
 * into map edits. A press sets started; if the button is still held one second later,
 * checkSustainedStart creates a polyline trip, adds it to the map and sets recording. A release
 * within that second adds a point instead, while a later release finishes the trip.
 * BluetoothController reads started and recording for its buttons and feeds locations to trip
 * while recording; every state change asks it to refresh. disconnect releases the streams and
 * socket and ends any trip.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.Location;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.TrackControl;
import com.dorlero.MapItFast.Settings2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SnapMapperConnection implements ConnectionEventListener {

    public String address;

    public String deviceName;
    public BluetoothDevice device;

    public InputStream inputStream;
    public OutputStream outputStream;

    public BluetoothSocket socket;

    /**
     * Set by the controller before a connect task runs and cleared by onConnectResult or
     * disconnect.
     */
    public boolean connecting;
    public boolean connected;

    public MonitorThread monitor;

    /**
     * started lasts from a press until its release. recording becomes true only once the press has
     * lasted one second.
     */
    protected boolean started = false;
    boolean recording = false;

    /**
     * Marks the current press, so a delayed check can tell whether it still belongs to that press.
     */
    private long startTime;

    public MapPolyline trip;
    private Location lastLocation = null;

    /**
     * Runs on the scheduler thread and is synchronized with onStateEvent, so started and startTime
     * are read as a pair. If the unit was released and pressed again within the second, startTime
     * differs and this stale check does nothing. The trip is seeded with the location captured at
     * press time, so the line begins where the button went down.
     */
    private synchronized void checkSustainedStart(final long start) {
        if (started && startTime == start) {
            // Without an app context no trip is created, but recording is still set.
            if (MapItFastMobile.getAppContext() != null) {
                MapItFastMobile app = (MapItFastMobile)MapItFastMobile.getAppContext();
                this.trip = new MapPolyline("", "", app.currentProject.localProjectId, Settings2.selectedFormName, app);
                if (this.lastLocation != null)
                    this.trip.updateLocation(this.lastLocation, app);
                app.mapHolder.layerOverlay.addItem(this.trip);
            }
            recording = true;
        }

        if (MapItFastMobile.getAppContext() != null) {
            if (((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController != null) {
                ((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController.scheduleRefresh();
            }
        }
    }

    /**
     * Adds the current offset-corrected location as the last point, marks the trip stopped and
     * drops it. Without a trip or an app context it does nothing.
     */
    private void stopTrip() {
        if (MapItFastMobile.getAppContext() != null && trip != null) {
            MapItFastMobile app = (MapItFastMobile)MapItFastMobile.getAppContext();
            trip.updateLocation(app.applyGpsOffset(GpsStatusActivity.getLastLocation()),app);
            trip.setState(TrackControl.TrackState.STOP,app);
            trip = null;
        }
    }

    @Override
    public synchronized void onStateEvent(final int state) {
        // Repeated press events while started are ignored, so a held button starts only one timer.
        if (state == 1 && !this.started) {
            this.started = true;
            this.startTime = System.currentTimeMillis();

            // Each press gets a new single-thread scheduler. Shutting it down right after
            // scheduling still lets the delayed task run, because by default delayed tasks survive
            // shutdown; the thread then ends.
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            final long start = this.startTime;

            if (MapItFastMobile.getAppContext() != null) {
                lastLocation = ((MapItFastMobile)MapItFastMobile.getAppContext()).applyGpsOffset(GpsStatusActivity.getLastLocation());
            }

            // A trip is only started if the state is still active one second later
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    checkSustainedStart(start);
                }
            }, 1, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
        if (state == 0 && this.started) {
            this.started = false;
            recording = false;
            long now = System.currentTimeMillis();
            // For a press at t=0 released at t=400 ms, the gap is 400 with no trip, so a point is
            // added. A release at t=1500 ms stops the trip. The trip != null test also catches a
            // trip created right at the boundary, such as a gap of exactly 1000.
            if (now - this.startTime > 1000 || this.trip != null) {
                this.stopTrip();
            } else {
                if (MapItFastMobile.getAppContext() != null) {
                    if (((MapItFastMobile)MapItFastMobile.getAppContext()).mapEditOverlay != null) {
                        ((MapItFastMobile)MapItFastMobile.getAppContext()).mapEditOverlay.addPointAtLocation(false);
                    }
                }
            }
        }

        if (MapItFastMobile.getAppContext() != null) {
            if (((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController != null) {
                ((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController.scheduleRefresh();
            }
        }
    }

    /**
     * Each resource is closed, then set to null, so a second call finds nothing left to close.
     * After requestStop, a monitor that reads the cleared stream hits its null-stream catch and
     * exits.
     */
    public void disconnect() {
        if (this.monitor != null) {
            this.monitor.requestStop();
            this.monitor = null;
        }
        this.connecting = false;
        this.connected = false;
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.outputStream = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.socket = null;
        }

        this.stopTrip();

        this.started = false;
        this.recording = false;

        if (MapItFastMobile.getAppContext() != null) {
            if (((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController != null) {
                ((MapItFastMobile)MapItFastMobile.getAppContext()).bluetoothController.scheduleRefresh();
            }
        }
    }

    @Override
    public String toString() {
        // Used as the pick-list label, so the status suffix shows each entry's current state when
        // the list is built.
        String label = "Snap Mapper " + this.deviceName;
        if (this.connected) {
            label += " (Connected)";
        } else if (this.connecting) {
            label += " (Connecting)";
        } else {
            label += " (Tap To Connect)";
        }
        return label;
    }
}
