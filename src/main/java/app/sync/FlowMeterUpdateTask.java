/*
 * Downloads flow-meter settings for one unit from the sync server and replaces the unit's stored
 * readings with them in one database transaction. It then fetches an OTA text and either forwards
 * it to the unit's engine or stores it through the spray database. All the work runs in
 * doInBackground, whose publishProgress codes 1, 2, 5, 6 and 10 set the dialog text in
 * onProgressUpdate. flowMeterLog gathers one line per saved entry for the success dialog. A
 * failure up to the reading update yields the error dialog, while a non-200 OTA reply or a failed
 * OTA store is only logged and the task still succeeds.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.monitor.ValnoToEngine;
import app.spray.BluetoothConnection;
import app.spray.ReadingStore;
import app.spray.SprayReading;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONStringer;

public class FlowMeterUpdateTask extends AsyncTask<Void, Integer, Boolean> {

	protected final ProgressDialog progressDialog;
	private Context context;
	private BluetoothConnection unit;

	/**
	 * Created at the start of doInBackground and read in onPostExecute only on success.
	 */
	private StringBuilder flowMeterLog;
	/**
	 * Key that AesEncryptor uses to encrypt the user name before it is sent.
	 */
	private String passwordKey;
	
	public FlowMeterUpdateTask(Context context, BluetoothConnection unit, String passwordKey) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		this.context = context;
		this.unit = unit;
		this.passwordKey = passwordKey;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			flowMeterLog = new StringBuilder();
			publishProgress(1); // "Connecting to Server"
			
			SharedPreferences preferences = context.getSharedPreferences("MapItFastMobile", 
					android.content.Context.MODE_PRIVATE);
			// Both stored credentials must exist. The user name is encrypted first and becomes
			// null if encryption throws, which also ends the task with false.
			String usr = preferences.getString("clUsr", null);
			
			AesEncryptor enc = new AesEncryptor();
			try {
				usr = enc.encrypt(usr, passwordKey);
			} catch (Exception e) {
				FileLogger.logException(e);
				usr = null;
			}
		
			String pwd = preferences.getString("clPwd", null);

			if (usr == null || pwd == null) {
				return false;
			}
			JSONStringer jsonUpdate = new JSONStringer();
			try {
				jsonUpdate.object().key("usr").value(usr)
				.key("pwd").value(pwd)
				.key("serial").value(unit.deviceName)
				.endObject();
			} catch (JSONException e) {
				FileLogger.logException(e);
			}
			HttpPost upLoadServer;
			if (Settings2.syncUseHttps) {
			upLoadServer = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetSprayUnitProgrammingV2"));
			} else {
			upLoadServer = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetSprayUnitProgrammingV2"));
			}

			upLoadServer.setHeader("Accept", "application/json");
			upLoadServer.setHeader("Content-type", "application/json");
			StringEntity strEntity = new StringEntity(jsonUpdate.toString(), "UTF-8");

			upLoadServer.setEntity(strEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(upLoadServer);
			
			publishProgress(2); // "Getting Programming"
			
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status skips to the else branch and returns false before any reading is
			// touched.
			if (statusCode == 200) {
				
				HttpEntity entity = response.getEntity();
				InputStream instream = entity.getContent();
				String result = FileUtils.readStream(instream);
				
				instream.close();
				if (result == null) {
					return false;
				}
				
				publishProgress(5); // "Reprogramming unit"
				
				// Strip the quotes around the returned JSON string
				if (result.endsWith("\"")) {
					// Each end is trimmed only if it is a quote, so a reply of "10,1.5;20,2"
					// becomes 10,1.5;20,2 and an unquoted reply passes unchanged.
					result = result.substring(0, result.length() - 1);
				}
				if (result.startsWith("\"")) {
					result = result.substring(1);
				}
				FileLogger.logInfo("Received SL Reprog data:" + result);
								
				// Entries are split on semicolons and fields on commas. A trailing semicolon adds
				// no empty entry, because String.split drops trailing empty strings.
				String[] logEntries = result.split(";");
				int count = logEntries.length;
				
				// Old readings are deleted and new ones saved in one transaction, so an exception
				// rolls back to the previous set and the task returns false.
				BaseDatabase qDatabase = ValnoToDatabase.getInstance(context);
				SQLiteDatabase db = null;
				try {
					db = qDatabase.getWritableDatabase();
					db.beginTransaction();
					ReadingStore rs = new ReadingStore(db);
					List<SprayReading> oldReadings = new ArrayList<SprayReading>();
					// Old readings are found by the unit's address, the same key written into
					// reading.label below.
					rs.loadReadings(unit.deviceAddress, oldReadings);
					for(SprayReading pastReading : oldReadings) {
						rs.deleteReading(pastReading);
					}
					//Flow meter numbers are one based and count only valid entries.
					int entryIndex = 1;
					for (int i = 0; i < count; i++) {
						// Example: for 10,1.5;junk;20,2 the entry junk has one field and is
						// skipped without advancing entryIndex, so the saved readings get numbers
						// 1 and 2.
						String[] strFields = logEntries[i].split(",");
						//Skip entries without both values
						if(strFields.length < 2) {
							continue;
						}
						// The K factor goes into durationSeconds and the minimum flow into
						// flowRate, the same fields the log line reads back. Unparsable text is
						// stored as 0 by the ...OrZero helpers.
						SprayReading reading = new SprayReading();
						reading.label = unit.deviceAddress;
						reading.sprayCount = entryIndex;
						
						//Item 0 = K factor
						reading.durationSeconds = GeoUtils.parseIntOrZero(strFields[0]);
						
						//Item 1 = MinGPM
						reading.flowRate = GeoUtils.parseDoubleOrZero(strFields[1]);
						
						rs.saveReading(reading);
						
						
						flowMeterLog.append("Flow Meter " + entryIndex + " KFactor/MinGPM:" + reading.durationSeconds + "/" + reading.flowRate + " \n");
						
						entryIndex++;
					}
					// Reached only if every delete and save succeeded. endTransaction in finally
					// then commits; otherwise it rolls back.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					FileLogger.logException(e);
					return false;
				} finally {
					if (db != null) {
						db.endTransaction();
						qDatabase.isPendingWrite();
					}
				}
				
				publishProgress(6); // "Getting OTA"
				
				// The OTA request carries the same credentials and serial as the programming
				// request.
				JSONStringer newUpdate = new JSONStringer();
				try {
					newUpdate.object().key("usr").value(usr)
					.key("pwd").value(pwd)
					.key("serial").value(unit.deviceName)
					.endObject();
				} catch (JSONException e) {
					FileLogger.logException(e);
				}
				HttpPost otaServer;
				if (Settings2.syncUseHttps) {
				otaServer = new HttpPost(Settings2.serverUrl("https://sync.example/DataSync/ValnoToData.svc/GetSprayUnitOTA"));
				} else {
				otaServer = new HttpPost(Settings2.serverUrl("http://sync.example/DataSync/ValnoToData.svc/GetSprayUnitOTA"));
				}

				otaServer.setHeader("Accept", "application/json");
				otaServer.setHeader("Content-type", "application/json");
				StringEntity newEntity = new StringEntity(newUpdate.toString(), "UTF-8");

				otaServer.setEntity(newEntity);
				HttpClient newClient = new DefaultHttpClient();
				HttpResponse otaResponse = newClient.execute(otaServer);
				statusCode = otaResponse.getStatusLine().getStatusCode();
				// By this point the readings are already committed, so a non-200 OTA reply is only
				// logged and the task still returns true.
				if (statusCode == 200) {
										
					entity = otaResponse.getEntity();
					instream = entity.getContent();
					result = FileUtils.readStream(instream);
					FileLogger.logInfo("OTA: " + result);
					instream.close();
					if(result != null) {
						// A unit whose worker is the engine gets the OTA text directly. Any other
						// unit has its record updated in the spray database instead.
						if(unit.worker instanceof ValnoToEngine) {
							((ValnoToEngine)unit.worker).sendOta(result);
						} else {
							StringBuilder extraInfo = new StringBuilder();
							try {
								db = qDatabase.getWritableDatabase();
								db.beginTransaction();
								app.spray.ValnoToDatabase sprayDb = new app.spray.ValnoToDatabase(db);
								// The flag is true only when the OTA text contains the exact
								// substring UseSwitchesToStopReadings,true. It is then saved with
								// the unit by sprayDb.update.
								unit.reconnecting = result.contains("UseSwitchesToStopReadings,true");
								sprayDb.update(unit, extraInfo);
								db.setTransactionSuccessful();
							} catch (Exception e) {
								// Logged only: a failed OTA store still lets the task report
								// success.
								FileLogger.logException(e);
							} finally {
								if (db != null) {
									db.endTransaction();
									qDatabase.isPendingWrite();
								}
							}
						}
					}
				} else {
					Log.e("MapItFast", "Unknown status code: " + statusCode);
				}
			} else {
				return false;
			}
			
			publishProgress(10); // "Complete!"
	
		} catch (Exception e) {
			// Network, stream and other unexpected exceptions end the task with false, and only
			// their message is logged.
			FileLogger.logInfo(e.getMessage());
			return false;
		} 
		
		return true;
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
							"Failed to get new programming from website. Please check the website for any issues" +
							" with the ValnoTo unit programming and be sure you are connected to the internet.",
							context);
		} else {
			AppDialogs.showDialog("Success", "Unit " + unit.deviceName + " ("+ unit.deviceAddress +")" + " has updated flow meters. \n" + flowMeterLog.toString(), context);
			MapItFastMobile self = (MapItFastMobile) (MapItFastMobile.getAppContext());
			// Runs only after the readings have been replaced and committed.
			self.valnoToDashboard.updateKFactors();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}


	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Codes not listed here show Unknown. This task publishes only 1, 2, 5, 6 and 10.
		switch(progress[0]) {
		case 1:  // "Connecting to Server"
			progressDialog.setMessage("Connecting to Server");
			break;
		case 2:  // "Getting Programming"
			progressDialog.setMessage("Getting Programming");
			break;
		case 5:  // "Reprogramming unit"
			progressDialog.setMessage("Reprogramming unit");
			break;
		case 6:  // "Getting OTA"
			progressDialog.setMessage("Getting OTA");
			break;
		case 10:  // "Complete!"
			progressDialog.setMessage("Complete!");
			break;
		default:
			progressDialog.setMessage("Unknown");
			break;
	}
		
	}	
}
