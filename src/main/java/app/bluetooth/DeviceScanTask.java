/*
 * Lists already bonded Bluetooth devices whose names start with one of two prefixes, without
 * running discovery, and hands them to a ScanListener on the main thread. doInBackground returns a
 * status code: 0 for success, 1 for no adapter, 2 for a disabled adapter, and 3 when reading
 * bonded devices threw.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceScanTask extends AsyncTask<Void, Integer, Integer> {

    private List<BluetoothDevice> devices;
    private ScanListener listener;
    private Exception error;

    BluetoothAdapter adapter;

    public DeviceScanTask(Context c, ScanListener listener) {
        this.listener = listener;
        this.devices = new ArrayList<BluetoothDevice>();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        publishProgress(1);
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 1;
        }
        if (!adapter.isEnabled()) {
            return 2;
        }
        publishProgress(2);
        try {
            // Only the adapter's stored bond list is read, so a unit must be paired beforehand to
            // appear.
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    String name = device.getName();
                    // Devices with a null name are skipped, because the prefix test needs a name.
                    if (name != null && (name.startsWith("SnapMapper") ||
                            name.startsWith("ClickBeetle"))) {
                        devices.add(device);
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            error = ex;
            // Devices matched before the exception stay in the list and are still delivered along
            // with code 3.
            return 3;
        }
        publishProgress(3);
        adapter.cancelDiscovery();
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // error is non-null only when the result is 3.
        if (listener != null)
            listener.onScanFinished(result, devices, error);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }
}
