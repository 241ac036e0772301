package app.sync;

import com.dorlero.MapItFast.MapItFastMobile;

import app.spray.BluetoothConnection;

/**
 * Updates a connected unit from the server: its programming, then the OTA data that a
 * ValnoToEngine unit is sent (see FlowMeterUpdateTask).
 */
public class FirmwareUpgradeTask extends FlowMeterUpdateTask {
	public FirmwareUpgradeTask(MapItFastMobile activity, BluetoothConnection unit) {
		super(activity, unit, "SPRAY_LOGGER_KEY_PLACEHOLDER");
	}
}
