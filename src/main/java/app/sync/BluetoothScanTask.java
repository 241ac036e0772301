/*
 * Collects the bonded devices with names starting with "ValnoTo" on a background thread and hands
 * them to the BluetoothCallbacks on the UI thread. doInBackground fills the device list and the
 * error, and onPostExecute passes both on with the result code.
 */
package app.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import callbacks.BluetoothCallbacks;

/**
 * Lists bonded devices whose names start with "ValnoTo"; no discovery is run. Result codes:
 * 0 listed, 1 no adapter, 2 Bluetooth off, 3 listing failed.
 */
public class BluetoothScanTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Filled only in doInBackground and read in onPostExecute. It stays empty for codes 1 and 2,
     * and may hold a partial list when code 3 is returned.
     */
    private List<BluetoothDevice> devices;
    private BluetoothCallbacks callbacks;
    private Exception error;

    BluetoothAdapter adapter;

    public BluetoothScanTask(Context c, BluetoothCallbacks callbacks) {
        this.callbacks = callbacks;
        this.devices = new ArrayList<BluetoothDevice>();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 1;
        }
        if (!adapter.isEnabled()) {
            return 2;
        }
        try {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                // A bonded device can report a null name, so the check keeps startsWith from
                // throwing.
                if (device.getName() != null && device.getName().startsWith("ValnoTo")) {
                    devices.add(device);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            error = ex;
            return 3;
        }
        // Stops any discovery in progress, since it slows the RFCOMM connect that follows.
        adapter.cancelDiscovery();
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The message is null unless the listing failed.
        if (callbacks != null)
            callbacks.onDevicesFound(result, devices, error != null ? error.getMessage() : null, error);
    }
}
