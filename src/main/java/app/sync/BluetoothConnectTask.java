/*
 * Opens an RFCOMM socket to a Bluetooth unit on a background thread, retrying with a 10-second
 * pause after each failure, then reports the unit's address and the outcome to a callback on the
 * UI thread. doInBackground stores the socket and both streams on the BluetoothConnection it was
 * given, so later code reads them from that same object.
 */
package app.sync;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import app.spray.BluetoothConnection;
import com.dorlero.MapItFast.Tools.FileLogger;
import callbacks.ConnectionCallback;

public class BluetoothConnectTask extends AsyncTask<BluetoothConnection, Void, Boolean> {
	/**
	 * The constructor overwrites this. It counts attempts, not retries: a value of 3 runs attempts
	 * 1, 2 and 3.
	 */
	private int maxAttempts = 3;
	/**
	 * Set only once a non-null unit arrives, so onPostExecute reports a null address when
	 * params[0] was null.
	 */
	BluetoothConnection unit;
	private ConnectionCallback callback;
	private boolean showErrors;


	public BluetoothConnectTask(ConnectionCallback callback, boolean showErrors, int maxRetries) {
		this.callback = callback;
		this.showErrors = showErrors;
		this.maxAttempts = maxRetries;
	}

	@Override
	protected Boolean doInBackground(BluetoothConnection... params) {
		BluetoothConnection unit = params[0];
		if(unit == null) {
			return false;
		}
		this.unit = unit;
		int attempt = 1;
		// The loop stops once the unit already has streams, after maxAttempts failures, or on
		// interrupt. With 3 attempts, each failure is followed by a 10 s sleep, about 30 s of
		// waiting in all.
		while (unit.inputStream == null && unit.outputStream == null && attempt <= maxAttempts) {
			FileLogger.logInfo("Attempt #" + attempt + " to connect to bluetooth ValnoTo.");
			try {
				// createRfcommSocket is called through reflection with channel 1.
				unit.socket = (BluetoothSocket) unit.device.getClass()
						.getMethod("createRfcommSocket", new Class[] { int.class }).invoke(unit.device, 1); //$NON-NLS-1$
				FileLogger.logInfo("BT  << " + unit.device.getName() + " >> CONNECTING... ");
				unit.socket.connect();
				unit.outputStream = unit.socket.getOutputStream();
				unit.inputStream = unit.socket.getInputStream();
				FileLogger.logInfo("BT  << " + unit.device.getName() + " >> IS NOW OPEN!! ");
				return true;
			} catch (Exception e1) {
				FileLogger.writeLog("E", "ValnoTo", "Bluetooth Connection Exception: " + e1.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				e1.printStackTrace();
				// Closing and nulling the failed socket lets the next attempt build a fresh one
				// and leaves no half-open socket once all attempts fail.
				if (unit.socket != null) {
					try {
						unit.socket.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					unit.socket = null;
				}
			}
			attempt++;
			try {
				//Sleep for 10 seconds
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");	//$NON-NLS-1$ //$NON-NLS-2$
				// An interrupt ends the retries and falls through to return false.
				break;					
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		callback.onConnectionResult(unit != null ? unit.deviceAddress : null, result, showErrors);
	}
}
