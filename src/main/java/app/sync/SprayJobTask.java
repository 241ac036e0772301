/*
 * Runs one command exchange with a connected unit on a background thread. doInBackground picks a
 * loop by job type, and that loop sends a text command through the link, then sleeps and resends
 * until a flag is set. handleReply sets that flag when a matching "!"-prefixed reply arrives, so
 * these flags are the state shared between the reply path and the waiting loop. Callers must
 * construct the task, call setLink (and setTargets for UPDATE_TARGETS) and then execute it.
 * onPostExecute shows result dialogs and reports completion to the link. The static buildJobJson
 * builds the payload that a START_JOB task sends.
 */
package app.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.monitor.ValnoToEngine;
import app.spray.SprayJob;
import app.spray.MapRecord;
import app.spray.SprayRecord3;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The Boolean result is true only when the unit acknowledged every command that the job type
 * sends.
 */
public class SprayJobTask extends AsyncTask<Void, Integer, Boolean> {
	private final ProgressDialog progressDialog;
	private ValnoToEngine link;
	private Context context;
	private JobType jobType;
	/**
	 * Shared by every loop and by onPostExecute's partner onProgressUpdate, which reads it for the
	 * "(Retry n)" label; each loop resets it to 0 before sending.
	 */
	private int retryCount;
	/**
	 * Each of these acknowledgement flags is set true only by handleReply and reset to false by
	 * its own loop before the first send.
	 */
	private boolean offlineStarted = false;
	private boolean stopAcked = false;
	private boolean pauseResumeAcked = false;
	private boolean targetsAcked = false;
	private boolean mimicAcked = false;
	/**
	 * Only UPDATE_TARGETS reads this list; a null list is treated as empty.
	 */
	private List<Integer> targets;
	/**
	 * Only the JSON constructor sets this; startOfflineProcessing calls toString on it, so a
	 * START_JOB task needs that constructor.
	 */
	private JSONStringer jsonBody;
	private boolean mimicFlowOn;
	/**
	 * Affects STOP_JOB only: it hides the progress dialog and the success dialog, but a failure
	 * dialog is still shown.
	 */
	public boolean quiet = false;
	/**
	 * Holds the whole "!MODE..." reply text; null means no mode reply has arrived yet.
	 */
	private String modeReply;
	private boolean versionReceived;

	/**
	 * Each value selects one command loop in doInBackground and one progress label in
	 * onProgressUpdate.
	 */
	public static enum JobType {
		START_JOB,
		STOP_JOB,
		PAUSE_JOB,
		RESUME_JOB,
		UPDATE_TARGETS,
		MIMIC_FLOW,
		GET_MODE,
		GET_VERSION
	}

	/**
	 * Pass in a context and a job to pause, resume, stop, or update targets
	 */
	public SprayJobTask(Context context, JobType jobType, boolean mimicFlow) {
		// The back key cannot close the dialog, so it closes only through the dismiss in
		// onPostExecute.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false); // Or use an OnCancelListener
		this.context = context;
		this.jobType = jobType;
		this.retryCount = 0;
		this.jsonBody = null;
		// mimicFlow is ignored for other job types, which leaves mimicFlowOn at its default false;
		// a START_JOB built here has a null jsonBody.
		if (jobType == JobType.MIMIC_FLOW) {
			this.mimicFlowOn = mimicFlow;
		}
	}

	/**
	 * Pass in a context and a job to pause, resume, stop, or update targets
	 */
	public SprayJobTask(Context context, JobType jobType) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false); // Or use an OnCancelListener
		this.context = context;
		this.jobType = jobType;
		this.retryCount = 0;
		this.jsonBody = null;
		this.mimicFlowOn = false;
	}

	/**
	 * Pass in a context and JSON of job data to start offline logging.
	 */
	public SprayJobTask(Context context, JSONStringer json, boolean mimicFlow) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false); // Or use an OnCancelListener
		this.context = context;
		// This constructor always makes a start job, whatever the caller intends.
		this.jobType = JobType.START_JOB;
		this.retryCount = 0;
		this.jsonBody = json;
		this.mimicFlowOn = mimicFlow;
	}

	//	Example
	//	{"JobId":"2016-01-01T00:00:00Z","ApplicationNumber":1,"JobName":"Job01","DefaultBoomWidth":10,"CalibratedGPA":0.2,"Customer":"Customer01","TankMix1":1,"TankMix2":null,"TankMix3":null,"TankMix4":null,"TankMix5":null,"TankMix6":null,"KFactor1":2.2,"MinGPM1":3.3,"KFactor2":null,"MinGPM2":null,"KFactor3":null,"MinGPM3":null,"KFactor4":null,"MinGPM4":null,"KFactor5":null,"MinGPM5":null,"KFactor6":null,"MinGPM6":null,"Booms":[{"SprayUnitBoomId":3,"SprayUnitId":2,"Name":"Boom01","Width":10,"Orientation":"LEFT","Offset":0.2,"FlowMeterNumber":null},{"SprayUnitBoomId":4,"SprayUnitId":2,"Name":"Boom02","Width":10,"Orientation":"RIGHT","Offset":0.2,"FlowMeterNumber":null}],"Applicators":[{"CertifiedApplicatorId":1,"ValnoToProjectId":1,"ApplicationNumber":1,"BillingRate":40}]}
	public static JSONStringer buildJobJson(SprayJob jobRecord, Integer loadNumber1,
	                 Integer loadNumber2, Integer loadNumber3, Integer loadNumber4, Integer loadNumber5,
	                 Integer loadNumber6, ValnoToEngine link) {
		// Keys are written in a fixed order, and a null Integer load number becomes a JSON null,
		// as the example above shows for TankMix2 to TankMix6.
		JSONStringer jsonWriter = new JSONStringer();
		try {
			jsonWriter.object().key("JobId").value(jobRecord.jobId)
					.key("ApplicationNumber").value(jobRecord.record.applicationNumber)
					.key("JobName").value(jobRecord.getProjectName())
					.key("DefaultBoomWidth").value(jobRecord.record.sprayUnit.sprayWidth)
					.key("CalibratedGPA").value(jobRecord.record.sprayUnit.gpa)
					.key("Customer").value(jobRecord.getCustomerName())
					.key("TankMix1").value(loadNumber1)
					.key("TankMix2").value(loadNumber2)
					.key("TankMix3").value(loadNumber3)
					.key("TankMix4").value(loadNumber4)
					.key("TankMix5").value(loadNumber5)
					.key("TankMix6").value(loadNumber6)
					.key("KFactor1").value(link.channelInterval1)
					.key("MinGPM1").value(link.threshold1)
					.key("KFactor2").value(link.channelInterval2)
					.key("MinGPM2").value(link.threshold2)
					.key("KFactor3").value(link.channelInterval3)
					.key("MinGPM3").value(link.threshold3)
					.key("KFactor4").value(link.channelInterval4)
					.key("MinGPM4").value(link.threshold4)
					.key("KFactor5").value(link.channelInterval5)
					.key("MinGPM5").value(link.threshold5)
					.key("KFactor6").value(link.channelInterval6)
					.key("MinGPM6").value(link.threshold6);

			// The Booms key is left out entirely when the boom list is empty, rather than written
			// as an empty array; the same holds for Applicators below.
			if(!jobRecord.record.sprayUnit.details.isEmpty()) {
				jsonWriter.key("Booms").array();
				for (MapRecord mapRecord : jobRecord.record.sprayUnit.details) {
					// Boom fields are mapped from generic record fields: Width from length,
					// Orientation from note, Offset from area and FlowMeterNumber from sortOrder.
					jsonWriter.object()
							.key("SprayUnitBoomId").value(mapRecord.id)
							.key("SprayUnitId").value(mapRecord.parentId)
							.key("Name").value(mapRecord.label)
							.key("Width").value(mapRecord.length)
							.key("Orientation").value(mapRecord.note)
							.key("Offset").value(mapRecord.area)
							.key("FlowMeterNumber").value(mapRecord.sortOrder)
							.endObject();
				}
				jsonWriter.endArray();
			}

			if(!jobRecord.record.applicators.isEmpty()) {
				jsonWriter.key("Applicators").array();
				for (SprayRecord3 applicator : jobRecord.record.applicators) {
					jsonWriter.object()
							.key("CertifiedApplicatorId").value(applicator.certifiedApplicatorId)
							.key("ValnoToProjectId").value(applicator.projectId)
							.key("ApplicationNumber").value(applicator.applicationNumber)
							.key("BillingRate").value(applicator.billingRate)
							.endObject();
				}
				jsonWriter.endArray();
			}
			jsonWriter.endObject();
		} catch (JSONException e) {
			// A JSON error is only logged, and the writer is still returned to the caller.
			FileLogger.logException(e);
		}
		return jsonWriter;
	}

	/**
	 * Resends "?Mode" up to five times, one second apart, and succeeds once handleReply has stored
	 * any reply that starts with "!MODE".
	 */
	private boolean queryMode() {
		modeReply = null;
		retryCount = 0;
		// The reply is checked only at the top of the loop, so a reply that arrives mid-sleep ends
		// the loop after that sleep; at worst there are five sends over about five seconds.
		while (retryCount < 5 && modeReply == null) {
			try {
				publishProgress();
				link.sendCommand("?Mode");
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop getMode (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				// An interrupted sleep is logged and still counts as one attempt.
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		if (modeReply != null) {
			return true;
		}
		return false;
	}

	/**
	 * Same five-try loop as queryMode; the parsed version number is stored on the link by
	 * handleReply, not here.
	 */
	private boolean queryVersion() {
		versionReceived = false;
		retryCount = 0;
		while (retryCount < 5 && !versionReceived) {
			try {
				publishProgress();
				link.sendCommand("?VERSION");
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop getVersion (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		return versionReceived;
	}

	/**
	 * One loop serves both commands, since a "!OffProcPause" or "!OffProcResume" reply sets the
	 * same flag.
	 */
	private boolean pauseOrResume(boolean isPause) {
		pauseResumeAcked = false;
		retryCount = 0;
		while (retryCount < 5 && !pauseResumeAcked) {
			try {
				publishProgress();
				String command;
				if (isPause) {
					command = "?OffProcPause";
				} else {
					command ="?OffProcResume";
				}
				link.sendCommand(command);
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop pauseResumeJob (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		return pauseResumeAcked;
	}

	private boolean setMimicFlow() {
		String command;

		mimicAcked = false;
		retryCount = 0;
		while (retryCount < 5 && !mimicAcked) {
			try {
				publishProgress();
				// Boolean concatenation gives "?MimicFlow:true" or "?MimicFlow:false".
				command = "?MimicFlow:" + mimicFlowOn;
				link.sendCommand(command);
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop setMimicFlow (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		return mimicAcked;
	}

	/**
	 * Waits two seconds per try instead of one, so up to about ten seconds; the engine state moves
	 * to OFFLINE_LOGGING only when the start was acknowledged.
	 */
	private boolean startOfflineProcessing() {
		offlineStarted = false;
		retryCount = 0;
		while (retryCount < 5 && !offlineStarted) {
			try {
				publishProgress();
				// The whole job JSON follows the colon in one command; it is resent unchanged on
				// each retry.
				link.sendCommand("?OffProcStart:" + jsonBody.toString());
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop SetOfflineProcessing (" + retryCount + ")");
				Thread.currentThread().sleep(2000);
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		if (offlineStarted) {
			link.setState(ValnoToEngine.EngineState.OFFLINE_LOGGING);
		}
		return offlineStarted;
	}

	/**
	 * The command is built once before the loop, so every retry sends the same text; an empty or
	 * null list gives just "?OffProcTargs:".
	 */
	private boolean updateTargets() {
		if (targets == null) {
			targets = new ArrayList<>();
		}
		targetsAcked = false;
		retryCount = 0;
		String weedString;

		// Build a string. It it might look like this: "?OffProcTargs:2;3;6;9"
		weedString = "?OffProcTargs:";
		boolean first = true;
		for (Integer str : targets) {
			// The first flag puts ";" only between values, so there is never a leading or trailing
			// separator.
			if (first) {
				first = false;
			} else {
				weedString += ";";
			}
			weedString += str.toString();
		}

		while (retryCount < 5 && !targetsAcked) {
			try {
				publishProgress();
				link.sendCommand(weedString);
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop setWeeds (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		return targetsAcked;
	}

	/**
	 * Up to five tries of "?OffProcStop", one second apart.
	 */
	private boolean stopOfflineProcessing() {
		stopAcked = false;
		retryCount = 0;
		while (retryCount < 5 && !stopAcked) {
			try {
				publishProgress();
				link.sendCommand("?OffProcStop");
				// TODO: Replace this with callback
				FileLogger.logInfo("Wait tick loop stopOfflineProcessing (" + retryCount + ")");
				Thread.currentThread().sleep(1000); // 5 seconds should be enough
			} catch (InterruptedException ex) {
				FileLogger.writeLog("E", "ValnoTo", "BT Connection sleep interrupted!");
			}
			retryCount++;
		}
		// The engine returns to CLASSIC even when no stop acknowledgement arrived.
		link.setState(ValnoToEngine.EngineState.CLASSIC);
		return stopAcked;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			switch (jobType) {
				case START_JOB:
					startOfflineProcessing();
					// The mimic command is sent even when the start was not acknowledged, and the
					// result needs both flags; onPostExecute then reads offlineStarted to show
					// which step failed.
					setMimicFlow();
					return (offlineStarted && mimicAcked);
				case STOP_JOB:
					return stopOfflineProcessing();
				case PAUSE_JOB:
					return pauseOrResume(true);
				case RESUME_JOB:
					return pauseOrResume(false);
				case UPDATE_TARGETS:
					return updateTargets();
				case MIMIC_FLOW:
					return setMimicFlow();
				case GET_MODE:
					return queryMode();
				case GET_VERSION:
					return queryVersion();
			}
		} catch (Exception ex) {
			FileLogger.logException(ex);
		}
		return false;
	}

	/**
	 * Call this when we receive a reply so we can unblock the job loop.
	 * @param reply
	 */
	public void handleReply(String reply) {
		// Replies are matched by prefix in this order, and any reply that matches none of them is
		// ignored; reply must not be null, since startsWith is called on it directly.
		if (reply.startsWith("!OffProcTargs")) {
			targetsAcked = true;
		} else if (reply.startsWith("!MimicFlow")) {
			mimicAcked = true;
		} else if (reply.startsWith("!OffProcStarted")) {
			offlineStarted = true;
		} else if (reply.startsWith("!OffProcStop")) {
			stopAcked = true;
		} else if (reply.startsWith("!OffProcPause") || reply.startsWith("!OffProcResume")) {
			pauseResumeAcked = true;
		} else if (reply.startsWith("!MODE")) {
			modeReply = reply;
		} else if (reply.startsWith("!VER:")) {
			// format is "!VER:12"
			versionReceived = true;
			String result;
			// For "!VER:12" the prefix is removed and the rest trimmed to "12", which parses to
			// 12; text that does not parse stores 0 instead.
			result = reply.replace("!VER:","").trim();
			// Note that we have bigger problems at hand if parse fails here
			try {
				link.setFirmwareVersion(Integer.parseInt(result));
			} catch (Exception e) {
				e.printStackTrace();
				link.setFirmwareVersion(0);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread after the background work; the dialog is dismissed only if
		// onPreExecute showed it.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!result) {
			// A failed GET_MODE or GET_VERSION matches no case here, so no error dialog is shown
			// for it.
			switch (jobType) {
				case START_JOB:
					// Here the start was acknowledged but the mimic flow command was not, which
					// gets its own message.
					if (offlineStarted) {
						AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_started_mimic_cmd_fail, context);
					} else {
						AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_start_fail, context);
					}
					break;
				case STOP_JOB:
					AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_stop_fail, context);
					break;
				case PAUSE_JOB:
					AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_pause_fail, context);
					break;
				case RESUME_JOB:
					AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_resume_fail, context);
					break;
				case UPDATE_TARGETS:
					AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_targets_fail, context);
					break;
				case MIMIC_FLOW:
					AppDialogs.showResourceDialog(R.string.error, R.string.sl_job_mimic_cmd_fail, context);
					break;
			}
		} else {
			// Success case
			if (this.jobType == JobType.START_JOB) {
				AppDialogs.showResourceDialog(R.string.sl_job_started, R.string.sl_job_started_message, context);
			} else if (this.jobType == JobType.STOP_JOB) {
				if (!quiet) {
					AppDialogs.showResourceDialog(R.string.sl_job_stopped, R.string.sl_job_stopped_message, context);
				}
			} else if (this.jobType == JobType.GET_MODE) {
				// The unit reports offline logging while the engine does not: an existing
				// dashboard job makes the engine adopt that state quietly, and otherwise the user
				// is asked whether to stop the job on the unit.
				if (modeReply.equals("!MODE:OLP")) {
					if (link.getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
						FileLogger.logInfo("Connected unit but mode on ValnoTo box is OLP and so is the engine... This should be impossible.");
					} else {
						if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.job != null &&
								((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.hasJob()) {
							// Mode is OLP and the engine is not in Offline Logging state
							link.setState(ValnoToEngine.EngineState.OFFLINE_LOGGING);
						} else {
							new AlertDialog.Builder(this.context).setTitle(R.string.confirmation_needed)
									.setMessage(context.getString(R.string.sl_want_to_stop_job))
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// this.context is passed, so the queued task's
													// dialogs use that context.
													link.enqueueCommand(new SprayJobTask(context,JobType.STOP_JOB));
													dialog.dismiss();
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
						}
					}
				}
				// The unit is in classic mode while the dashboard holds a job: the user is offered
				// a restart of offline logging. Any other mode reply produces no dialog.
				if (modeReply.equals("!MODE:CLASSIC")) {
					if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.job != null &&
							((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.hasJob()) {
						new AlertDialog.Builder(this.context).setTitle(R.string.confirmation_needed)
								.setMessage(context.getString(R.string.sl_want_to_resume_olp))
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The JSON constructor is used so the queued
												// START_JOB has a body to send; mimic flow is passed
												// as false.
												link.enqueueCommand(new SprayJobTask(context,
														((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.buildJobJson(),
														false));
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}

			}
		}
		// Reached on every outcome, success or failure, after all dialogs have been started.
		this.link.onCommandFinished();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		String retryLabel = "";
		if (retryCount > 0) {
			retryLabel = " (Retry " + retryCount + ")";
		}
		switch (jobType) {
			case START_JOB:
				progressDialog.setMessage("Starting Job"+retryLabel);
				break;
			case STOP_JOB:
				progressDialog.setMessage("Stopping Job"+retryLabel);
				break;
			case PAUSE_JOB:
				progressDialog.setMessage("Pausing Job"+retryLabel);
				break;
			case RESUME_JOB:
				progressDialog.setMessage("Resuming Job"+retryLabel);
				break;
			case UPDATE_TARGETS:
				progressDialog.setMessage("Updating Targets"+retryLabel);
				break;
			case MIMIC_FLOW:
				progressDialog.setMessage("Updating Flow Handling"+retryLabel);
				break;
			case GET_MODE:
				progressDialog.setMessage("Getting Mode"+retryLabel);
				break;
			case GET_VERSION:
				progressDialog.setMessage("Getting Version"+retryLabel);
				break;
			default:
				progressDialog.setMessage("Unknown");
				break;

		}
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown only for START_JOB, PAUSE_JOB, RESUME_JOB and a STOP_JOB that is not
		// quiet; for the other types its message is still updated but never seen.
		if (this.jobType != JobType.UPDATE_TARGETS &&
				this.jobType != JobType.MIMIC_FLOW &&
				this.jobType != JobType.GET_VERSION &&
				this.jobType != JobType.GET_MODE &&
				(this.jobType != JobType.STOP_JOB || !quiet)) {
			progressDialog.show();
		}
	}

	/**
	 * Must be called before execute, because every loop and onPostExecute use link without a null
	 * check.
	 */
	public void setLink(ValnoToEngine link) {
		this.link = link;
	}

	/**
	 * The list reference itself is kept, so changes made to it before the background run starts
	 * are included in the command.
	 */
	public void setTargets(List<Integer> targets) {
		this.targets = targets;
	}
}
