/*
 * Tracks paired trigger units by MAC address and manages each one's lifecycle. startScan runs a
 * DeviceScanTask, whose result reaches onScanFinished; that method adds new devices to the shared
 * connections map and shows a pick list. Tapping an entry either disconnects it or launches a
 * SocketConnectTask that reports to onConnectResult, which starts a MonitorThread on success. The
 * constructor registers a receiver for ACL disconnect broadcasts, so destroy must be called to
 * unregister it and close open links. refreshTask repaints the quick point and line buttons from
 * every connection's started and recording flags.
 */
package app.bluetooth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothController implements ScanListener, ConnectListener {

    private MapItFastMobile activity;

    ImageButton lineButton;
    ImageButton pointButton;

    public Map<String, SnapMapperConnection> connections;

    /**
     * Looks up the dropped device by MAC in connections. An unknown address is still logged, but
     * nothing is closed. The foreground state is refreshed either way, so the background service
     * reflects the links that remain.
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    SnapMapperConnection c = connections.get(device.getAddress());
                    Log.d("MapItFast", "SnapMapper disconnected: " + device.getName() + " MAC:" + device.getAddress());
                    if(c != null) {
                        c.disconnect();
                    }
                    if (activity != null) {
                        if (activity.backgroundService != null) {
                            activity.backgroundService.updateForegroundState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the controller. scheduleRefresh posts
     * refreshTask there, so callers on worker threads never touch the button views directly.
     */
    private final Handler handler = new Handler();
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A unit that is started but not yet recording is still inside its one-second press
            // window, so it lights the point button. Once recording, it lights the line button
            // instead. With several units, both buttons can be lit at once.
            boolean pointPressed = false;
            boolean lineRecording = false;
            for (Map.Entry<String, SnapMapperConnection> e : connections.entrySet()) {
                if (e.getValue().started) {
                    if(e.getValue().recording) {
                        lineRecording = true;
                    } else {
                        pointPressed = true;
                    }
                }
            }
            // A button is null when bindButtons found no matching view, and its state is then
            // simply not shown.
            if (pointButton != null) {
                if (pointPressed) {
                    pointButton.setImageResource(R.drawable.android_point_highlight);
                } else {
                    pointButton.setImageResource(R.drawable.android_point);
                }
            }
            if (lineButton != null) {
                if (lineRecording) {
                    lineButton.setImageResource(R.drawable.android_line_highlight);
                } else {
                    lineButton.setImageResource(R.drawable.android_line);
                }
            }
        }
    };

    /**
     * The disconnect receiver is registered on the activity before any connection exists, and
     * destroy unregisters it from the same activity. bindButtons only finds the buttons if the
     * layout is already inflated; it can be called again later.
     */
    public BluetoothController(MapItFastMobile app) {
        this.activity = app;
        connections = new HashMap<String, SnapMapperConnection>();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        app.registerReceiver(disconnectReceiver, filter);
        bindButtons();
    }

    @Override
    public void onConnectResult(String addr, boolean result) {
        // Called on the main thread when SocketConnectTask finishes. addr comes from an entry in
        // the pick list, which was built from connections. On success, the MonitorThread takes
        // over reading the input stream.
        SnapMapperConnection connection = connections.get(addr);
        connection.connecting = false;
        connection.connected = result;
        if (result) {
            connection.monitor = new MonitorThread(connection);
            connection.monitor.start();
            AppDialogs.showDialog("SnapMapper Connected", "Successfully connected to SnapMapper.",
                    activity);
        } else {
            AppDialogs.showDialog("SnapMapper Connect Failed", "Failed to connect to SnapMapper. Please check that the unit is powered on and is not being used by another user.", activity);
        }
        if (activity.backgroundService != null) {
            activity.backgroundService.updateForegroundState();
        }
    }

    @Override
    public void onScanFinished(int result, List<BluetoothDevice> foundDevices, Exception error) {
        // Failure codes 1 and 2 arrive with an empty list and so also land here. result and error
        // are not read otherwise.
        if (foundDevices.size() == 0) {
            AppDialogs.showDialog("SnapMapper", "No SnapMapper devices found. Please pair the SnapMapper with your android device first, then check this menu again.", activity);

            return;
        }

        for (BluetoothDevice d : foundDevices) {
            String deviceName = d.getName();
            // The label is the second space-separated word when there is one: "Unit 0421" shows as
            // "0421". A one-word name is kept whole.
            String[] nameParts = deviceName.split(" ");
            if (nameParts.length > 1) {
                deviceName = nameParts[1];
            }

            // Existing entries are left untouched, so a rescan keeps an open link and its state.
            // Devices that are no longer paired stay in the map.
            if (!connections.containsKey(d.getAddress())) {
                SnapMapperConnection connection = new SnapMapperConnection();
                connection.device = d;
                connection.deviceName = deviceName;
                connection.connected = false;
                connection.address = d.getAddress();
                connections.put(connection.address, connection);
            }
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle("SnapMapper List");

        final ArrayAdapter<SnapMapperConnection> adapter = new ArrayAdapter<SnapMapperConnection>(
                activity,
                android.R.layout.simple_list_item_1);

        // Every known entry is listed, labelled by the connection's toString with its status.
        // HashMap iteration means the order is not fixed.
        for (Map.Entry<String, SnapMapperConnection> e : connections.entrySet()) {
            adapter.add(e.getValue());
        }

        ListView mListView = new ListView(activity);
        mListView.setAdapter(adapter);

        builderSingle.setView(mListView);
        final Dialog dialog = builderSingle.show();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                SnapMapperConnection connection = adapter.getItem(position);
                if (connection != null) {
                    // A tap toggles the entry: a connected entry is disconnected, an idle one
                    // starts a connect, and one already connecting is ignored so no second socket
                    // task runs. connecting is set before the task is queued, so a repeat tap sees
                    // it.
                    if (connection.connected) {
                        connection.disconnect();
                        if (activity.backgroundService != null) {
                            activity.backgroundService.updateForegroundState();
                        }
                    } else if (!connection.connecting){
                        FileLogger.logInfo("Manually connecting " + connection.device.getAddress());
                        connection.connecting = true;
                        new SocketConnectTask(BluetoothController.this).executeOnExecutor(MapItFastApp.BackgroundTaskExecutor, connection);
                        Toast.makeText(activity, "Connecting to SnapMapper " + connection.deviceName, Toast.LENGTH_LONG).show();
                    }
                }
                // Every click closes the list, so a status change is only visible after the next
                // scan rebuilds it.
                dialog.dismiss();
            }
        });
    }

    public void bindButtons(){
        lineButton = (ImageButton)activity.findViewById(R.id.ibQuickLine);
        pointButton = (ImageButton)activity.findViewById(R.id.ibQuickPoint);
    }

    public void scheduleRefresh() {
        handler.post(refreshTask);
    }

    /**
     * Sends each new location to the trip of every recording connection. A connection whose trip
     * was never created, because there was no app context, is skipped.
     */
    public void updateTrips(Location l) {
        for (Map.Entry<String, SnapMapperConnection> e : connections.entrySet()) {
            if (e.getValue().recording) {
                if (e.getValue().trip != null) {
                    e.getValue().trip.updateLocation(l, activity);
                }
            }
        }
    }

    /**
     * Results arrive later at onScanFinished. execute uses AsyncTask's default executor, while
     * connects go to the app's background executor.
     */
    public void startScan() {
        DeviceScanTask scan = new DeviceScanTask(activity, this);
        scan.execute();
        Toast.makeText(activity, "Finding SnapMapper units.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true at the first connected entry. An entry that is still connecting does not count.
     */
    public boolean hasConnection() {
        for (Map.Entry<String, SnapMapperConnection> e : connections.entrySet()) {
            if (e.getValue().connected) return true;
        }
        return false;
    }

    /**
     * Call once per construction, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered. Only connected entries are disconnected here.
     */
    public void destroy() {
        FileLogger.logInfo("Destroying SnapMapper Handler");

        // Unregister broadcast listeners
        activity.unregisterReceiver(disconnectReceiver);

        if (connections != null) {
            for (Map.Entry<String, SnapMapperConnection> e : connections.entrySet()) {
                if (e.getValue().connected) {
                    e.getValue().disconnect();
                }
            }
        }
    }
}
