/*
 * Downloads a firmware image for one unit from the sync server and writes it to slv2.bin under the
 * forms root. It then sends the image over the unit's already open Bluetooth socket and asks the
 * unit to reprogram from that file. doInBackground runs the download and then a poll loop on a
 * Connection. The file-job, file-control and status callbacks talk to that loop only through the
 * finished, rebootDelayMs and failure fields. onPostExecute turns those fields into one dialog,
 * checked in order: download failure, send failure, command failure, unknown status, success.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.clock.Connection;
import app.clock.Cursor2;
import app.clock.CursorFilter;
import app.clock.FileControlCommand;
import app.clock.FileControlListener;
import app.clock.HexDumpLogger;
import app.clock.Link;
import app.clock.StationStatusQuery;
import app.clock.StatusListener;
import app.spray.BluetoothConnection;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONStringer;

public class ReprogramTask extends AsyncTask<Void, Integer, Boolean> implements CursorFilter, FileControlListener,
		StatusListener {

	private final ProgressDialog progressDialog;
	private Context context;
	/**
	 * Set by each terminating callback or after the reboot wait, and ends the poll loop.
	 */
	private boolean finished;

	private BluetoothConnection unit;

	private Connection programSession;
	private Link programCommand;
	private String programLabel;
	/**
	 * Milliseconds. Nonzero only after a successful file-control reply, where a delay of 5 becomes
	 * 5000.
	 */
	private int rebootDelayMs;
	/**
	 * These three flags pick an error dialog in onPostExecute even when doInBackground returns
	 * true.
	 */
	private boolean sendFailed = false;
	private boolean commandFailed = false;
	private boolean statusUnknown = false;	
	private String passwordKey;

	public ReprogramTask(Context context, BluetoothConnection unit, String passwordKey) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		this.context = context;
		this.unit = unit;
		this.finished = false;
		this.passwordKey = passwordKey;

	}

	@Override
	public boolean onProgress(Cursor2 job, int total, int sent) {
		FileLogger.logInfo("Sent " + sent + " bytes of " + total);
		return true;
	}

	@Override
	public void onFileControl(FileControlCommand command, int state, int delay) {
		// State 1 is the only success value. Its delay is scaled by 1000 so the poll loop can
		// reset the session and sleep that long.
		if (state == 1) {
			FileLogger.logInfo("File Control Succeeded");
			rebootDelayMs = delay * 1000;
		} else {
			FileLogger.logInfo("File Control Failed: " + state);
			commandFailed = true;
			finished = true;
		}
	}

	@Override
	public void onStatusResult(StationStatusQuery command, int state) {
		// Whatever the state, the session is reset and dropped and the loop is told to stop.
		if (state == 0) {
			FileLogger.logInfo("Program Complete! Compile Result: " + programCommand.getName());
		} else {
			FileLogger.logInfo("Failed to get program status.");
			statusUnknown = true;
		}
		programSession.reset(null, null);
		programSession = null;
		finished = true;
	}

	@Override
	public void onFinished(Cursor2 job, int state) {
		// Once the file is sent, tell the unit to reprogram itself from it
		if (state == 0) {
			publishProgress(5);
			FileLogger.logInfo("File Sent! Reprogramming unit....");
			programCommand.submit(new FileControlCommand(this, 13, programLabel));
		} else {
			FileLogger.logInfo("File send failed: " + state);
			sendFailed = true;
			finished = true;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			publishProgress(1); // "Connecting to Server"

			SharedPreferences preferences = context.getSharedPreferences("MapItFastMobile", android.content.Context.MODE_PRIVATE);
			String usr = preferences.getString("clUsr", null);
			AesEncryptor enc = new AesEncryptor();
			try {
				usr = enc.encrypt(usr, passwordKey);
			} catch (Exception e) {
				FileLogger.logException(e);
				usr = null;
			}
			String pwd = preferences.getString("clPwd", null);

			// Both stored credentials must exist. The user name is set to null if encryption
			// fails, which ends the task with false.
			if (usr == null || pwd == null) {
				return false;
			}
			JSONStringer jsonUpdate = new JSONStringer();
			try {
				jsonUpdate.object().key("usr").value(usr).key("pwd").value(pwd).key("serial").value(unit.deviceName)
						.endObject();
			} catch (JSONException e) {
				FileLogger.logException(e);
			}
			HttpPost upLoadServer;
			if (Settings2.syncUseHttps) {
				upLoadServer = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetSprayUnitProgramming"));
			} else {
				upLoadServer = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetSprayUnitProgramming"));
			}

			upLoadServer.setHeader("Accept", "application/json");
			upLoadServer.setHeader("Content-type", "application/json");
			StringEntity strEntity = new StringEntity(jsonUpdate.toString(), "UTF-8");

			upLoadServer.setEntity(strEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(upLoadServer);

			publishProgress(2); // "Getting Programming"

			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 reply enters this block; any other status falls through to the final
			// return false.
			if (statusCode == 200) {

				HttpEntity entity = response.getEntity();
				InputStream instream = entity.getContent();
				String result;
				try {
					result = FileUtils.readStream(instream);
				} finally {
					instream.close();
				}
				if (result == null) {
					return false;
				}
				Gson gson = new Gson();

				// The body is a JSON array of byte values that Gson turns into the image. A JSON
				// null gives null, which ends the task with false.
				byte[] fileData = gson.fromJson(result, byte[].class);

				if (fileData == null) {
					return false;
				}
				String app_folder = MapItFastApp.FORMS_ROOT + File.separator;
				String new_file_name = app_folder + "slv2.bin";

				File saveFile = new File(new_file_name);

				// This overwrites slv2.bin from any earlier run. Closing in finally releases the
				// file even when the write throws.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
				try {
					bos.write(fileData);
					bos.flush();
				} finally {
					bos.close();
				}

				String log_file_path = app_folder + "sl_prog_result.txt";

				// Stop the unit's own reader before taking over its socket.
				unit.worker.stopMonitoring();
				// The receiver is reset with null streams before a new Connection is built on the
				// same socket streams.
				if (unit.receiver != null) {
					unit.receiver.reset(null, null);
				}
				programSession = new Connection((short) 4079, unit.socket.getInputStream(), unit.socket.getOutputStream());
				// The session traffic is also written by HexDumpLogger to sl_prog_result.txt
				// beside the image.
				programSession.addLogger(new HexDumpLogger(new FileOutputStream(log_file_path)));
				programCommand = new Link((short) 7);
				programSession.addListener(programCommand);

				// For the saved file this gives CPU:slv2.bin, and onFinished reuses it for the
				// file-control command.
				programLabel = "CPU:" + saveFile.getName();

				FileLogger.logInfo("DataLogger Reprog: " + programLabel);
				// Create the file job in the running Receiver.
				publishProgress(4); // "Sending new programming to unit"

				programCommand.submit(new Cursor2(this, new FileInputStream(new_file_name), programLabel));

				// Starting at 1 makes the loop run at least once. It stops when poll returns 0 or
				// less, or when finished is set.
				int status = 1;

				// Don't exit till the file is actually transmittted!
				while (status > 0 && !finished) {
					status = programSession.poll();

					// A nonzero delay means the reprogram command was accepted. The session is
					// reset, the dashboard is told the unit is rebooting, the thread sleeps that
					// long, and finished ends the loop.
					if (rebootDelayMs != 0) {
						programSession.reset(null, null);
						publishProgress(6); // Unit is rebooting

						FileLogger.logInfo("Waiting for data logger to reboot. " + rebootDelayMs + "msec.");
						Thread.sleep(rebootDelayMs);
						rebootDelayMs = 0;
						finished = true; // No more programming needed.
						continue;
					}

					// Sleeps 100 ms between polls while waiting for callbacks.
					Thread.sleep(100);
				}
				// This returns true however the loop ended, failure callbacks included.
				// onPostExecute tells these cases apart from the flags.
				return true;
			}
		} catch (Exception e) {
			FileLogger.logInfo(e.getMessage());
			return false;
		}

		// Reached only after a non-200 reply.
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!success) {
			AppDialogs
					.showDialog(
							"Error",
							"Failed to get new programming from website. Please check the website for any issues with the ValnoTo unit programming.",
							context);
		} else if (sendFailed) {
			AppDialogs.showDialog("Error", "Failed to send file to ValnoTo. Please check the connection status.", context);
		} else if (commandFailed) {
			AppDialogs.showDialog("Error",
					"Failed to send reprogram command to unit. Please check the connection status and try again.", context);
		} else if (statusUnknown) {
			AppDialogs
					.showDialog(
							"Status Unknown",
							"Reprogramming of unit started, but the status is currently unknown. Please try to reconnect to the unit.",
							context);
		} else {
			AppDialogs.showDialog("Success", "Unit " + unit.deviceName + " reprogrammed and is now reconnecting.", context);
			MapItFastMobile self = (MapItFastMobile) (MapItFastMobile.getAppContext());
			// Only the success case marks the dashboard as reconnecting.
			self.valnoToDashboard.setReconnecting(true);
		}

	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

		switch (progress[0]) {
			case 1: // "Connecting to Server"
				progressDialog.setMessage("Connecting to Server");
				break;
			case 2: // "Getting Programming"
				progressDialog.setMessage("Getting Programming");
				break;
			case 3: // "Reconnecting to Data Logger"
				progressDialog.setMessage("Reconnecting to Data Logger");
				break;
			case 4: // "Sending new programming to unit"
				progressDialog.setMessage("Sending new programming to unit");
				break;
			case 5: // "Reprogramming unit"
				progressDialog.setMessage("Reprogramming unit");
				break;
			// Code 6 leaves the dialog text unchanged and notifies the dashboard instead. Codes 3
			// and 10 are never published by this task.
			case 6: // Unit is rebooting
				MapItFastMobile self = (MapItFastMobile) (MapItFastMobile.getAppContext());
				self.valnoToDashboard.onUnitRebooting();
				break;
			case 10: // "Complete!"
				progressDialog.setMessage("Complete!");
				break;
			default:
				progressDialog.setMessage("Unknown");
				break;
		}

	}
}
