/*
 * Callback receiving a scan's status code, matched devices and any caught exception.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

interface ScanListener {
    void onScanFinished(int result, List<BluetoothDevice> devices, Exception error);
}
