package app.sync;

import com.dorlero.MapItFast.MapItFastMobile;

import app.monitor.ValnoToEngine;
import app.spray.BluetoothConnection;
import app.ui.AppDialogs;

/**
 * Updates the firmware of a connected ValnoToEngine unit (ValnoTo menu 407): the unit's
 * programming and OTA data come from the server as in FlowMeterUpdateTask, which sends the OTA
 * data to the unit; then the engine's firmware states are followed as the unit reports them
 * (!FirmwareReady, !FirmwareScriptRun, !FirmwareSuccess:&lt;version&gt; or !FirmwareFail1..3).
 */
public class FirmwareUpgradeTask extends FlowMeterUpdateTask {
	/** How long the unit may take from the OTA data to its success or failure report. */
	private static final long UPGRADE_LIMIT_MS = 10 * 60 * 1000;

	private final MapItFastMobile activity;
	private final BluetoothConnection unit;
	private ValnoToEngine engine;
	private ValnoToEngine.EngineState finalState;

	public FirmwareUpgradeTask(MapItFastMobile activity, BluetoothConnection unit) {
		super(activity, unit, "SPRAY_LOGGER_KEY_PLACEHOLDER");
		this.activity = activity;
		this.unit = unit;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (unit == null || !(unit.worker instanceof ValnoToEngine)) {
			return false;
		}
		engine = (ValnoToEngine) unit.worker;
		engine.setState(ValnoToEngine.EngineState.REPROGRAM_START);
		if (!super.doInBackground(params)) {
			engine.setState(ValnoToEngine.EngineState.CLASSIC);
			return false;
		}
		long deadline = System.currentTimeMillis() + UPGRADE_LIMIT_MS;
		while (System.currentTimeMillis() < deadline) {
			ValnoToEngine.EngineState state = engine.getEngineState();
			if (state == ValnoToEngine.EngineState.REPROGRAM_UPGRADE_COMPLETE
					|| state == ValnoToEngine.EngineState.REPROGRAM_FAILURE_1
					|| state == ValnoToEngine.EngineState.REPROGRAM_FAILURE_2
					|| state == ValnoToEngine.EngineState.REPROGRAM_FAILURE_3) {
				finalState = state;
				return state == ValnoToEngine.EngineState.REPROGRAM_UPGRADE_COMPLETE;
			}
			publishProgress(state == ValnoToEngine.EngineState.REPROGRAM_UPGRADE_STARTED ? 12 : 11);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		engine.setState(ValnoToEngine.EngineState.CLASSIC);
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progress[0] == 11) {
			progressDialog.setMessage("Waiting for unit");
		} else if (progress[0] == 12) {
			progressDialog.setMessage("Upgrading firmware");
		} else {
			super.onProgressUpdate(progress);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (success) {
			AppDialogs.showDialog("Firmware Updated", "Unit " + unit.deviceName + " now runs firmware version "
					+ engine.getVersion() + ".", activity);
			activity.valnoToDashboard.updateKFactors();
		} else if (finalState != null) {
			AppDialogs.showDialog("Firmware Update Failed", "Unit " + unit.deviceName + " reported failure "
					+ finalState.name().substring(finalState.name().length() - 1) + ". Please try again.", activity);
		} else {
			AppDialogs.showDialog("Firmware Update Failed", "The firmware update could not be started or did not finish. "
					+ "Please check your internet connection and the unit, then try again.", activity);
		}
	}
}
