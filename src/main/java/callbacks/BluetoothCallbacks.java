package callbacks;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Receives the paired spray logger units a scan found. resultCode: 0 listed, 1 no adapter,
 * 2 Bluetooth off, 3 listing failed (message and exception describe the failure).
 */
public interface BluetoothCallbacks {
    void onDevicesFound(int resultCode, List<BluetoothDevice> devices, String message, Exception exception);
}
