/*
 * Turns callbacks from a connected spray-monitor unit into job records and on-screen figures, and
 * handles the controls that start, pause and stop a job and connect or drop a unit. Readings
 * arrive through onReadings and onSensorData, which store the newest result and its arrival time.
 * onBinaryReceived writes parsed spray lines to the database. A Timer thread posts refreshRunnable
 * to uiHandler, and that runnable reads the shared fields to repaint totals, summaries and alert
 * colours. A job must be installed through setJob before readings are recorded into it.
 * stopProject or release ends the job, and the constructor loads the tank-mix totals that
 * stopProject saves back.
 */
package app.ixdetix;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.BluetoothCallbacks;
import callbacks.ConnectionCallback;
import callbacks.Listener;
import app.clock.Connection;
import app.clock.Link;
import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.dialogs.ValnoToMenu;
import app.monitor.BackpackMonitorThread;
import app.monitor.PublicMonitorThread;
import app.monitor.ValnoToEngine;
import app.monitor.SprayMonitor;
import app.ixdetix.sync.ValnoToSync2;
import app.spray.BluetoothConnection;
import app.spray.DataLoggerResult;
import app.spray.FormDatabase;
import app.spray.FormRecord;
import app.spray.SprayJob;
import app.spray.MapRecord;
import app.spray.NoSprayLineRepository;
import app.spray.ProjectApplicationStore;
import app.spray.ReadingStore;
import app.spray.ReportItem;
import app.spray.SprayBatch;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayLineWeedRecord;
import app.spray.SprayReading;
import app.spray.SprayRecord;
import app.spray.SprayRecord2;
import app.spray.SprayRecord3;
import app.spray.SprayReport;
import app.spray.TankMixDao;
import app.spray.TargetPest;
import app.spray.TargetPestDao;
import app.valnoto.BoomAdapter;
import app.valnoto.PestAdapter;
import app.sync.BluetoothConnectTask;
import app.sync.BluetoothScanTask;
import app.sync.CustomerSyncTask;
import app.sync.TelvoNexTask;
import app.sync.SprayJobTask;
import app.ui.AppDialogs;
import app.ui.WeatherDialog;
import app.tasks.WeatherFetchTask;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.SprayLine2;
import com.dorlero.MapItFast.MapObjects.SprayLineLogger;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Services.BackgroundService;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.ValnoTo.Countdown_Gallons;
import com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity;
import com.dorlero.MapItFast.ValnoTo.ValnotoJobDetails;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import com.polidea.rxandroidble2.RxBleClient;

import org.json.JSONStringer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the ValnoTo dashboard on the map screen. It binds the views and right-hand menu,
 * manages the Bluetooth unit and its worker, records sensor data into the active job and refreshes
 * the display once a second. The tank-mix totals are static, so every instance shares them.
 */
@SuppressWarnings("unchecked")
public class ValnoToDashboard implements Listener, ConnectionCallback, BluetoothCallbacks {

    /**
     * The hosting activity through which every view lookup, preference read, dialog and
     * notification goes; the views it holds must already exist when bindViews runs, because their
     * results are used without null checks.
     */
    private final MapItFastMobile activity;

    /**
     * Created on the thread that builds the dashboard, so every refreshRunnable posted through it
     * runs on that thread's looper rather than on the Timer thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The active job, or null when none is running; refreshRunnable, onReadings, onSensorData and
     * the boom and target handlers all skip job work while it is null.
     */
    public SprayJob job;

    /**
     * Newest result from either onReadings or onSensorData; refreshRunnable builds the rate and
     * pulse summaries, pressure and alert colours from it and skips all of that while it is null.
     */
    private DataLoggerResult latestReadings;

    LinearLayout gallonsBlock;

    /**
     * Whether the lower panel is slid up; showDashboard and hideDashboard check it so the same
     * slide never runs twice in a row.
     */
    private boolean dashboardVisible;
    private ImageButton showHideButton;
    private LinearLayout dashboardAll;
    private LinearLayout dashboardParent;

    /**
     * Display formats keeping at most one, three or two fraction digits and dropping trailing
     * zeros, so 2.50 prints as 2.5 in all three.
     */
    DecimalFormat oneDecimal = new DecimalFormat("0.#");
    DecimalFormat threeDecimal = new DecimalFormat("0.###");
    DecimalFormat twoDecimal = new DecimalFormat("0.##");

    /**
     * Set by startProject when preferences still report setup as needed; markSetupDone clears it
     * and runs startProject again.
     */
    private boolean setupPending;

    private ImageButton rightMenuButton;
    private LinearLayout rightMenu;
    private ListView pestList;
    private ListView boomList;
    /**
     * Built by refreshSprayWidthList and loadPests and null until then; applyBoomSelection does
     * nothing while boomAdapter is null.
     */
    private BoomAdapter boomAdapter;
    private PestAdapter pestAdapter;

    private boolean rightMenuVisible;

	/**
	 * Last cumulative flow total seen per sensor in onSensorData; each new total minus this gives
	 * the volume since the previous frame, and startProject sets all six back to zero.
	 */
	public Double lastSensor1 = 0.0;
	public Double lastSensor2 = 0.0;
	public Double lastSensor3 = 0.0;
	public Double lastSensor4 = 0.0;
	public Double lastSensor5 = 0.0;
	public Double lastSensor6 = 0.0;

	/**
	 * Per-sensor volume counted upwards from the stored starting point; loaded in the constructor,
	 * raised by every frame's flow delta and written back by saveTankMixPrefs.
	 */
	public static Double upTankMix1;
	public static Double upTankMix2;
	public static Double upTankMix3;
	public static Double upTankMix4;
	public static Double upTankMix5;
	public static Double upTankMix6;
	
	/**
	 * Per-sensor volume remaining, lowered by the same deltas that raise the up counters; with
	 * tankMixCountUp true refreshRunnable shows the sum of these, otherwise the sum of the up
	 * counters.
	 */
	public static Double baseTankMix1;
	public static Double baseTankMix2;
	public static Double baseTankMix3;
	public static Double baseTankMix4;
	public static Double baseTankMix5;
	public static Double baseTankMix6;
	/**
	 * Chooses which set of totals refreshRunnable displays; persisted under TankMixCountUP_Down,
	 * and the constructor sets it false before loadTankMixPrefs reads the stored value.
	 */
	public static boolean tankMixCountUp;

    private TextView projectView;
    private TextView appNumView;
    private TextView customerView;
    private TextView sprayRigView;
    private TextView tankMixView;
    private TextView applicatorsView;
    private TextView amountSprayedView;
    private TextView gpmReadingsView;
    private TextView areaSprayedView;
    private TextView distanceSprayedView;
    private TextView distanceTotalView;
    private TextView pulsesView;
    private TextView pressureView;
    private TextView dynamic1View;
	private TextView dynamic2View;
	private TextView dynamic3View;
    private CheckBox gpsCheckBox;

    private Button connectButton;
    /**
     * True while a connect attempt is in flight; bindViews uses it to keep the button disabled and
     * labelled Connecting if the views are rebound mid-attempt, and every outcome clears it.
     */
    private boolean connecting;

    /**
     * Latches for the dynamics panel background: each alert colour is painted once when its
     * condition begins and cleared only in the recovery branches; lowPressureAlerted tracks the
     * battery border.
     */
    private boolean redAlerted;
	private boolean yellowAlerted;
	private boolean lowPressureAlerted;

    /**
     * Handler on which onBluetoothDisconnect schedules the 15-minute onBluetoothTimeout reminder.
     */
    private Handler disconnectHandler;

    private Button startButton;
    private Button pauseButton;
    private Button stopButton;

    private Spinner bluetoothSpinner;

    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	private List<String> tankMixNameList;
	/**
	 * Group id text to tank mix name, rebuilt by loadPests; it always holds the key "null" mapped
	 * to No Tank Mix, so an id written as that text still gets a label.
	 */
	Map<String, String> tankMixNames;

	/**
	 * The unit currently connected together with its running worker, or null; setConnectedUnit
	 * refuses a unit without a worker, and disconnect, disconnectLogger and release set it back to
	 * null.
	 */
	private BluetoothConnection connectedUnit;
    /**
     * Units behind the spinner, rebuilt by onDevicesFound; connect and onConnectionResult look
     * units up here, so nothing can connect until a scan has completed.
     */
    private List<BluetoothConnection> foundUnits;
    @SuppressWarnings("FieldCanBeLocal")
    TextView boomUnitsView;
    private EditText boomWidthInput;

	private LinearLayout tankMixLayout;

	private EditText targetSearch;
	private Button clearSearchButton;

    /**
     * Ids passed to job.record with every reading; setConnectedUnit leaves only the connected
     * unit's id in it.
     */
    private List<String> unitIds;

    /**
     * Id of the most recently connected unit; connect(false) reconnects to it, and
     * setConnectedUnit stops the job when a unit with a different id connects.
     */
    private String lastConnectedId;

    private ValnoToDatabase dataHelper;

    /**
     * Raised by applyBoomSelection when any section switched; the next refresh tick redraws the
     * boom list and width background and clears it. manualBooms mirrors the manual-booms checkbox
     * and stops automatic switching while true.
     */
    private boolean boomsChanged;
    public boolean manualBooms;

	/**
	 * Running sums of pulse counts from onReadings; the constructor zeroes them and nothing here
	 * resets them later.
	 */
	public double pulseTotal1;
	public double pulseTotal2;
	public double pulseTotal3;
	public double pulseTotal4;
	public double pulseTotal5;
	public double pulseTotal6;

    /**
     * Sprayed volume keyed by job id and application number joined with a comma, so job 12 with
     * application 3 is stored under "12,3"; created on first use and overwritten each tick.
     */
    public HashMap<String, Double> sprayedVolumes;
	/**
	 * Set by setTankMixNames; while it is true each tick that has a job rebuilds the tank mix
	 * label.
	 */
	private boolean tankMixNamesChanged;

	/**
	 * Drives postRefresh every 1000 ms from its own thread; release cancels it and drops the
	 * reference.
	 */
	private Timer refreshTimer;

	/**
	 * Created lazily by getBleClient and kept for the dashboard's lifetime.
	 */
	private RxBleClient bleClient;

	/**
	 * Parses one semicolon-separated frame: fields 0 to 5 are pulse counts, 6 to 11 flow rates, 12
	 * pressure, 13 battery, 14 temperature and 15 to 20 cumulative flow totals. That makes 21
	 * fields the minimum, and a shorter frame or a missing job changes nothing except the arrival
	 * time.
	 */
	@Override
	public void onSensorData (String debugData) {
		// Stamped before the job and length checks, so even frames that are dropped keep
		// refreshRunnable's staleness alerts quiet.
		this.lastReadingTime = System.currentTimeMillis();
		if (job != null) {
			String[] timeList = debugData.split(";");
			if (timeList.length >= 21) {
				latestReadings = new DataLoggerResult();
				int index = 0;
				int index2 = 6;
				latestReadings.flow1Pulses = GeoUtils.parseIntOrZero(timeList[index++]);
				latestReadings.flow2Pulses = GeoUtils.parseIntOrZero(timeList[index++]);
				latestReadings.flow3Pulses = GeoUtils.parseIntOrZero(timeList[index++]);
				latestReadings.flow4Pulses = GeoUtils.parseIntOrZero(timeList[index++]);
				latestReadings.flow5Pulses = GeoUtils.parseIntOrZero(timeList[index++]);
				latestReadings.flow6Pulses = GeoUtils.parseIntOrZero(timeList[index]);

				latestReadings.flow1Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.flow2Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.flow3Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.flow4Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.flow5Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.flow6Gpm = GeoUtils.parseDoubleOrZero(timeList[index2++]);

				double pressure = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double battery = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				latestReadings.pressure = pressure;
				latestReadings.battery = battery;
				double temperature = GeoUtils.parseDoubleOrZero(timeList[index2++]);

				double flowTotal1 = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double flowTotal2 = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double flowTotal3 = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double flowTotal4 = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double flowTotal5 = GeoUtils.parseDoubleOrZero(timeList[index2++]);
				double flowTotal6 = GeoUtils.parseDoubleOrZero(timeList[index2]);

				// Each delta is the rise in a sensor's cumulative total since the last frame: with
				// lastSensor1 at 10.0 and a new total of 12.5, baseTankMix1 drops by 2.5 and
				// upTankMix1 rises by 2.5. After startProject the baselines are zero, so the first
				// frame counts each sensor's whole total. A total lower than the previous one
				// gives a negative delta and moves both counters backwards.
				baseTankMix1 = baseTankMix1 - (flowTotal1 - lastSensor1);
				baseTankMix2 = baseTankMix2 - (flowTotal2 - lastSensor2);
				baseTankMix3 = baseTankMix3 - (flowTotal3 - lastSensor3);
				baseTankMix4 = baseTankMix4 - (flowTotal4 - lastSensor4);
				baseTankMix5 = baseTankMix5 - (flowTotal5 - lastSensor5);
				baseTankMix6 = baseTankMix6 - (flowTotal6 - lastSensor6);

				upTankMix1 = upTankMix1 + (flowTotal1 - lastSensor1);
				upTankMix2 = upTankMix2 + (flowTotal2 - lastSensor2);
				upTankMix3 = upTankMix3 + (flowTotal3 - lastSensor3);
				upTankMix4 = upTankMix4 + (flowTotal4 - lastSensor4);
				upTankMix5 = upTankMix5 + (flowTotal5 - lastSensor5);
				upTankMix6 = upTankMix6 + (flowTotal6 - lastSensor6);

				// Baselines are replaced only after both counter sets are updated, because both
				// use the old values.
				lastSensor1 = flowTotal1;
				lastSensor2 = flowTotal2;
				lastSensor3 = flowTotal3;
				lastSensor4 = flowTotal4;
				lastSensor5 = flowTotal5;
				lastSensor6 = flowTotal6;

				// Only temperature, pressure and battery go into the job from this path; the
				// parsed rates and pulses reach the display only through latestReadings.
				job.recordSample(temperature, pressure, battery);
			}
		}

	}

	/**
	 * Wall-clock milliseconds of the last data from the unit, set by both reading callbacks and on
	 * connect and compared against 5, 20 and 120 second limits in refreshRunnable.
	 */
	private long lastReadingTime;

	/**
	 * With a job it repaints volume, area, distance and speed. With readings it repaints the rate
	 * and pulse summaries, pressure, alert colours and any boom changes. It then disconnects a
	 * unit with an engine worker that has sent nothing for over two minutes.
	 */
	final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (job != null) {
				if (tankMixNamesChanged) {
					updateTankMixLabel();
				}

				// job.sprayedVolume only gates this block and is stored in sprayedVolumes; the
				// number shown comes from the shared tank-mix counters.
				if(job.sprayedVolume != null){
					if(!tankMixCountUp){
						// Gallons are the base unit and metric multiplies by 3.78541, so 10
						// gallons shows as 37.854 in the three-decimal field and 37.9 in the
						// one-decimal tile.
						double tankAmount = upTankMix1 + upTankMix2 + upTankMix3 + upTankMix4 + upTankMix5 + upTankMix6;
						if (Settings2.mapDisplayMetricMeasure) {
							// Convert gallons to liters
							tankAmount *= 3.78541;
						}

						amountSprayedView.setText(threeDecimal.format(tankAmount));
						dynamic1View.setText(oneDecimal.format(tankAmount));
					}else{
						double tankAmount = baseTankMix1 + baseTankMix2 + baseTankMix3 + baseTankMix4 + baseTankMix5 + baseTankMix6;
						if (Settings2.mapDisplayMetricMeasure) {
							// Convert gallons to liters
							tankAmount *= 3.78541;
						}
						amountSprayedView.setText(threeDecimal.format(tankAmount));
						dynamic1View.setText(oneDecimal.format(tankAmount));
					}

					if(sprayedVolumes ==null)sprayedVolumes = new HashMap<>();

					sprayedVolumes.put(job.jobId + "," + job.record.applicationNumber, job.sprayedVolume);
				}
				if(job.record != null) {
					if (job.record.sprayUnit != null) {
						// Area is volume divided by the rig's gallons per acre; a null or zero
						// rate skips the block so there is no division by zero. For example, 50
						// gallons at 20 gpa gives 2.5 acres, shown as 1.012 hectares in metric.
						if (job.record.sprayUnit.gpa != null && job.record.sprayUnit.gpa != 0.0) {
							if (job.sprayedVolume != null) {
								double acres = job.sprayedVolume / job.record.sprayUnit.gpa;
								if (Settings2.mapDisplayMetricMeasure) {
									//1 Acre = .404686 Hectare
									acres *= .404686;
									areaSprayedView.setText(threeDecimal.format(acres));
									// The tile shows area and distance as "area/distance";
									// distance is multiplied by 1.60934 for metric, the same
									// factor the distance fields below use.
									String sb = oneDecimal.format(acres) +
											"/" + oneDecimal.format(job.sprayedDistance * 1.60934);
									dynamic3View.setText(sb);
								} else {
									areaSprayedView.setText(threeDecimal.format(acres));
									String sb = oneDecimal.format(acres) +
											"/" + oneDecimal.format(job.sprayedDistance);
									dynamic3View.setText(sb);
								}
							}
						}
					}
				}

				if (job.sprayedDistance != null) {
					if (!Settings2.mapDisplayMetricMeasure) {
						distanceSprayedView.setText(threeDecimal.format(job.sprayedDistance));

					} else {
						distanceSprayedView.setText(threeDecimal.format(job.sprayedDistance * 1.60934));
					}
				}
				// Location speed is in metres per second, so 3.6 gives kilometres per hour and
				// 2.23693629 gives miles per hour; 5 m/s shows as about 18 KPH or 11.2 MPH.
				if (GpsStatusActivity.lastLocation != null) {
					if (Settings2.mapDisplayMetricMeasure) {
						//convert meters per second to KPH
						dynamic2View.setText(GeoUtils.roundDouble((GpsStatusActivity.lastLocation.getSpeed() * 3.6), 1) + " KPH");

					} else {
						//convert meters per second to MPH
						dynamic2View.setText(GeoUtils.roundDouble((GpsStatusActivity.lastLocation.getSpeed() * 2.23693629), 1) + " MPH");
					}
				}
				if (job.totalDistance != null) {
					if (Settings2.mapDisplayMetricMeasure) {
						distanceTotalView.setText(threeDecimal.format(job.totalDistance * 1.60934));
					} else {
						distanceTotalView.setText(threeDecimal.format(job.totalDistance));
					}
				}
			}


			if (latestReadings != null) {
				// A sensor is listed only when its rate or pulse count is above zero, and entries
				// are joined with <br /> so that Html.fromHtml puts each on its own line. If no
				// sensor qualifies, the view shows No Readings; with only sensor 2 at 1.5 gpm, the
				// rate view reads "Sensor 2:   1.5".
				StringBuilder sensorSummary = new StringBuilder();
				StringBuilder pulseSummary = new StringBuilder();
				if (latestReadings.flow1Gpm != null && latestReadings.flow1Gpm > 0.0) {
					if (Settings2.mapDisplayMetricMeasure) {

						sensorSummary.append("Sensor 1:   " + twoDecimal.format((latestReadings.flow1Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 1:   " + twoDecimal.format(latestReadings.flow1Gpm));
					}
				}
				if (latestReadings.flow1Pulses != null && latestReadings.flow1Pulses > 0) {
					pulseSummary.append("Sensor 1:   " + latestReadings.flow1Pulses);
				}

				if (latestReadings.flow2Gpm != null && latestReadings.flow2Gpm > 0.0) {
					// The break goes in only after an earlier entry, so the text never starts with
					// an empty line.
					if (sensorSummary.length() > 0) sensorSummary.append("<br />");
					if (Settings2.mapDisplayMetricMeasure) {

						sensorSummary.append("Sensor 2:   " + twoDecimal.format((latestReadings.flow2Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 2:   " + twoDecimal.format(latestReadings.flow2Gpm));
					}
				}
				if (latestReadings.flow2Pulses != null && latestReadings.flow2Pulses > 0) {
					if (pulseSummary.length() > 0) pulseSummary.append("<br />");
					pulseSummary.append("Sensor 2:   " + latestReadings.flow2Pulses);
				}

				if (latestReadings.flow3Gpm != null && latestReadings.flow3Gpm > 0.0) {
					if (sensorSummary.length() > 0) sensorSummary.append("<br />");
					if (Settings2.mapDisplayMetricMeasure) {

						sensorSummary.append("Sensor 3:   " + twoDecimal.format((latestReadings.flow3Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 3:   " + twoDecimal.format(latestReadings.flow3Gpm));
					}
				}
				if (latestReadings.flow3Pulses != null && latestReadings.flow3Pulses > 0) {
					if (pulseSummary.length() > 0) pulseSummary.append("<br />");
					pulseSummary.append("Sensor 3:   " + latestReadings.flow3Pulses);
				}
				if (latestReadings.flow4Gpm != null && latestReadings.flow4Gpm > 0.0) {
					if (sensorSummary.length() > 0) sensorSummary.append("<br />");
					if (Settings2.mapDisplayMetricMeasure) {

						sensorSummary.append("Sensor 4:   " + twoDecimal.format((latestReadings.flow4Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 4:   " + twoDecimal.format(latestReadings.flow4Gpm));
					}
				}
				if (latestReadings.flow4Pulses != null && latestReadings.flow4Pulses > 0) {
					if (pulseSummary.length() > 0) pulseSummary.append("<br />");
					pulseSummary.append("Sensor 4:   " + latestReadings.flow4Pulses);
				}

				if (latestReadings.flow5Gpm != null && latestReadings.flow5Gpm > 0.0) {
					if (sensorSummary.length() > 0) sensorSummary.append("<br />");
					if (Settings2.mapDisplayMetricMeasure) {
						sensorSummary.append("Sensor 5:   " + twoDecimal.format((latestReadings.flow5Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 5:   " + twoDecimal.format(latestReadings.flow5Gpm));
					}
				}
				if (latestReadings.flow5Pulses != null && latestReadings.flow5Pulses > 0) {
					if (pulseSummary.length() > 0) pulseSummary.append("<br />");
					pulseSummary.append("Sensor 5:   " + latestReadings.flow5Pulses);
				}

				if (latestReadings.flow6Gpm != null && latestReadings.flow6Gpm > 0.0) {
					if (sensorSummary.length() > 0) sensorSummary.append("<br />");
					if (Settings2.mapDisplayMetricMeasure) {
						sensorSummary.append("Sensor 6:   " + twoDecimal.format((latestReadings.flow6Gpm * 3.78541)));
					} else {
						sensorSummary.append("Sensor 6:   " + twoDecimal.format(latestReadings.flow6Gpm));
					}
				}
				if (latestReadings.flow6Pulses != null && latestReadings.flow6Pulses > 0) {
					if (pulseSummary.length() > 0) pulseSummary.append("<br />");
					pulseSummary.append("Sensor 6:   " + latestReadings.flow6Pulses);
				}

				if (sensorSummary.length() == 0) {
					sensorSummary.append("No Readings");
				}
				if (pulseSummary.length() == 0) {
					pulseSummary.append("No Readings");
				}
				gpmReadingsView.setText(Html.fromHtml(sensorSummary.toString()));
				pulsesView.setText(Html.fromHtml(pulseSummary.toString()));

				// A reading of exactly zero shows the unknown text; otherwise the rounded reading
				// plus the pressure calibration offset is shown, so 42.0 with an offset of -2
				// displays 40.
				if (latestReadings.pressure == 0.0) {
					pressureView.setText(R.string.unknownText);
				} else {
					int hPSI = (int) GeoUtils.roundDouble(latestReadings.pressure, 0) + Settings2.slPressureSensorCal;
					pressureView.setText(String.valueOf(hPSI));

				}
				// Staleness alerts apply to units whose id starts with "BP" or "MF" and to any
				// ValnoToEngine. Red is checked first, at 120 s without data. Yellow comes at
				// 5 s for other workers and at 20 s for an engine. redAlerted and yellowAlerted
				// stop each colour from being repainted on every tick. The last branch clears both
				// and paints white once data is fresh again.
				if (connectedUnit != null && connectedUnit.deviceName != null
						&& ((connectedUnit.deviceName.startsWith("BP")) || (connectedUnit.worker instanceof ValnoToEngine) || (connectedUnit.deviceName.startsWith("MF")))) {
					if (System.currentTimeMillis() - lastReadingTime >= 120000 && !redAlerted) {
						LinearLayout sl = (LinearLayout)
								activity.findViewById(R.id.sl_dashboard_dynamics_layout);
						sl.setBackgroundColor(Color.RED);
						redAlerted = true;
					} else if (!(connectedUnit.worker instanceof ValnoToEngine) && System.currentTimeMillis() - lastReadingTime >= 5000 && !yellowAlerted) {
						LinearLayout sl = (LinearLayout)
								activity.findViewById(R.id.sl_dashboard_dynamics_layout);
						sl.setBackgroundColor(Color.YELLOW);
						yellowAlerted = true;
					} else if (connectedUnit.worker instanceof ValnoToEngine && System.currentTimeMillis() - lastReadingTime >= 20000 && !yellowAlerted) {
						LinearLayout sl = (LinearLayout)
								activity.findViewById(R.id.sl_dashboard_dynamics_layout);
						sl.setBackgroundColor(Color.YELLOW);
						yellowAlerted = true;
					} else if((redAlerted || yellowAlerted) && System.currentTimeMillis() - lastReadingTime < (connectedUnit.worker instanceof ValnoToEngine ? 20000 : 5000)){
						LinearLayout sl = (LinearLayout)
								activity.findViewById(R.id.sl_dashboard_dynamics_layout);
						sl.setBackgroundColor(Color.WHITE);
						redAlerted = false;
						yellowAlerted = false;
					}
				} else if (latestReadings.battery < 10.5 && !lowPressureAlerted) {
					LinearLayout sl = (LinearLayout)
							activity.findViewById(R.id.sl_dashboard_dynamics_layout);
					sl.setBackgroundResource(R.drawable.black_rounded_border_redfill);
					lowPressureAlerted = true;
				} else if(lowPressureAlerted && latestReadings.battery > 10.5){
					LinearLayout sl = (LinearLayout)
							activity.findViewById(R.id.sl_dashboard_dynamics_layout);
					sl.setBackgroundResource(R.drawable.black_rounded_border);
					lowPressureAlerted = false;
				}
				
				// Boom changes flagged by applyBoomSelection are drawn on this tick, and the flag
				// is then cleared so the adapter is not refreshed again until the next change.
				if (boomAdapter != null && boomsChanged) {
					boomAdapter.notifyDataSetChanged();
					updateWidthBackground();
					boomsChanged = false;
				}
			}
	
			// No data from a ValnoTo engine for two minutes: treat it as disconnected
			if(connectedUnit != null && org.joda.time.DateTime.now().getMillis() - lastReadingTime >120000
				&& !connectedUnit.deviceName.equals("0")){
				if(connectedUnit.worker instanceof ValnoToEngine &&
						((ValnoToEngine) connectedUnit.worker).getEngineState() != ValnoToEngine.EngineState.REPROGRAM_WAITING_FOR_FILE){


					// Raises the full disconnect alert: red-filled border, both latches set so the
					// staleness branches do not repaint, a notification, then disconnect, which
					// nulls connectedUnit so this check stops firing.
					LinearLayout sl = (LinearLayout)
							activity.findViewById(R.id.sl_dashboard_dynamics_layout);
					sl.setBackgroundResource(R.drawable.black_rounded_border_redfill);
					lowPressureAlerted = true;
					redAlerted = true;

					NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

					PendingIntent contentIntent = PendingIntent.getActivity(activity, 44820, activity.getIntent(),
							PendingIntent.FLAG_UPDATE_CURRENT);

					Notification.Builder notiBuilder =
							new Notification.Builder(activity);
					notiBuilder.setContentIntent(contentIntent)
							.setSmallIcon(2131231038)
							.setTicker("ValnoTo Disconnected")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("ValnoTo Disconnected")
							.setContentText("Cannot communicate with the ValnoTo box. Please connect again.");
					// Posted under the same fixed id as in onBluetoothDisconnect, so a newer
					// disconnect notice replaces an older one instead of stacking.
					mNotificationManager.notify(3962, notiBuilder.getNotification());

					disconnect();
				}
			}
		}
	};


	/**
	 * Runs on disconnectHandler 15 minutes after onBluetoothDisconnect; it shows the
	 * lost-connection dialog again and drops the handler reference.
	 */
	private void onBluetoothTimeout(){
		AppDialogs.showDialog("Bluetooth Disconnected",
				"Attention:  The Bluetooth connection has been lost!  Please reconnect when safe to do so to avoid potential data loss.", activity);
		disconnectHandler = null;
	}

    /**
     * Binds the right menu before the main views because loadPests, reached from bindRightMenu,
     * creates the pestAdapter that the search watcher set up in bindViews filters. Ticks are
     * posted to uiHandler, which runs on this constructor's own thread, so no refresh can run
     * before loadTankMixPrefs has filled the static totals.
     */
    public ValnoToDashboard(MapItFastMobile activity) {
        this.activity = activity;
        tankMixCountUp = false;
        connecting = false;
        manualBooms = false;
        pulseTotal1 = 0;
        pulseTotal2 = 0;
        pulseTotal3 = 0;
        pulseTotal4 = 0;
        pulseTotal5 = 0;
        pulseTotal6 = 0;

        unitIds = new ArrayList<>();

        bindRightMenu();
        bindViews();

		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				postRefresh();
			}
		}, 0, 1000);

		loadTankMixPrefs();
        
    }

	/**
	 * Handles a long press on the connect button. It returns false while the label reads Connect,
	 * leaving the press unhandled. An engine that is logging offline asks for confirmation first,
	 * and any other unit disconnects at once. Returning true consumes the long press, so the
	 * normal click handler does not also run.
	 */
	private boolean onDisconnectLongClick(View buttonView) {
        String btnText = connectButton.getText().toString();
        if ("Connect".equals(btnText)) return false;


        if (getConnectedUnit() != null && getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) getConnectedUnit().worker).getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.confirmation_needed)
                    .setMessage(activity.getString(R.string.sl_confirm_disconnect))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnectLogger();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else disconnectLogger();

        return true;
    }

    /**
     * Closes the unit, logging rather than rethrowing a close failure, then unlocks the spinner
     * and returns the button to Connect so that another unit can be chosen.
     */
    private void disconnectLogger() {

        if (connectedUnit != null) {
            try {
                connectedUnit.close();
            } catch (Exception e) {
                FileLogger.logInfo("Error when closing ValnoTo connection: " + e.getMessage());
            }
            connectedUnit = null;
        }
        bluetoothSpinner.setEnabled(true);
        connectButton.setText("Connect");
        connecting = false;
    }

	/**
	 * Flips the job's pause state and relabels the button. For an engine logging offline, it also
	 * queues a pause or resume command chosen from the state after the flip. A job must exist;
	 * setJob shows the pause button and stopProject hides it.
	 */
	private void togglePause() {
		job.togglePause();

		if (getConnectedUnit() != null) {
			if (getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) getConnectedUnit().worker).getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
				SprayJobTask task = job.isPaused() ?
						new SprayJobTask(activity, SprayJobTask.JobType.PAUSE_JOB) :
						new SprayJobTask(activity, SprayJobTask.JobType.RESUME_JOB);
				((ValnoToEngine) getConnectedUnit().worker).enqueueCommand(task);
			}
		}

		if (job.isPaused()) {
			pauseButton.setText(R.string.sl_resume_project);
		} else {
			pauseButton.setText(R.string.sl_pause_project);
		}
	}

    /**
     * Blanks the job fields after a stop and removes spray lines from the map overlay; the dynamic
     * tiles, pressure and boom width field keep their last values.
     */
    private void clearDashboard() {

        projectView.setText("");
        appNumView.setText("");
        customerView.setText("");
        sprayRigView.setText("");
        tankMixView.setText("");
        applicatorsView.setText("");
        amountSprayedView.setText("");
        gpmReadingsView.setText("");
		areaSprayedView.setText("");
        distanceSprayedView.setText("");
        distanceTotalView.setText("");
		pulsesView.setText("");
        if (activity != null && activity.mapHolder.layerOverlay != null) {
            activity.mapHolder.layerOverlay.removeSprays();
        }
    }

    /**
     * Fills the job header. The stored spray width is treated as metres, defaults to 5 when unset,
     * and is shown in feet unless metric, so 5 m displays as 16.4. The multiplication rebinds the
     * local Double, so the record keeps its metre value. Applicators are listed by first name, one
     * per line.
     */
    private void updateJobDetails() {
		if(job == null){ return;}

        Double sprayWidth = job.record.sprayUnit.sprayWidth;
        if(sprayWidth == null) sprayWidth = 5d;
        if(!Settings2.mapDisplayMetricMeasure){
        	sprayWidth *= 3.28084;
		}
        boomWidthInput.setText("" + GeoUtils.roundDouble(sprayWidth, 2));

        projectView.setText(job.getProjectName());
        appNumView.setText("" + job.record.applicationNumber);
        customerView.setText(job.getCustomerName());
        sprayRigView.setText(job.record.sprayUnit.name);

        StringBuilder tankMixBuilder = new StringBuilder();
        for (SprayRecord3 item : job.record.applicators) {
            tankMixBuilder.append(item.certifiedApplicator.firstName).append("<br />");
        }

        applicatorsView.setText(Html.fromHtml(tankMixBuilder.toString()));
    }

    /**
     * Looks up every dashboard view, installs the handlers and restores button states from
     * connecting, connectedUnit and job, so reloadViews can run it again against a new layout. It
     * also starts a Bluetooth scan and swaps in metric labels when that setting is on.
     */
    private void bindViews() {
        // Reset to false so that the next show/hide press slides the panel up.
        dashboardVisible = false;

        projectView = (TextView)activity.findViewById(R.id.sl_dashboard_project);
        appNumView = (TextView)activity.findViewById(R.id.sl_dashboard_appnum);
        customerView = (TextView)activity.findViewById(R.id.sl_dashboard_customer);
        sprayRigView = (TextView)activity.findViewById(R.id.sl_dashboard_sprayRig);
        tankMixView = (TextView)activity.findViewById(R.id.sl_dashboard_tankMix);
		applicatorsView = (TextView)activity.findViewById(R.id.sl_dashboard_applicators);
		amountSprayedView = (TextView)activity.findViewById(R.id.sl_dashboard_amountSprayed);
		gpmReadingsView = (TextView)activity.findViewById(R.id.sl_dashboard_gpmReadings);
		areaSprayedView = (TextView)activity.findViewById(R.id.sl_dashboard_areaSprayed);
		distanceSprayedView = (TextView)activity.findViewById(R.id.sl_dashboard_distanceSprayed);
		distanceTotalView = (TextView)activity.findViewById(R.id.sl_dashboard_distanceTotal);
		pulsesView = (TextView)activity.findViewById(R.id.sl_dashboard_pulses);
		gpsCheckBox = (CheckBox)activity.findViewById(R.id.sl_dashboard_use_sl_gps);
        boomUnitsView = (TextView) activity.findViewById(R.id.sl_dashboard_boomUnits);
        pressureView = (TextView) activity.findViewById(R.id.sl_dashboard_pressure);
        bluetoothSpinner = (Spinner)activity.findViewById(R.id.sl_bt_list);

		targetSearch = (EditText)activity.findViewById(R.id.TargetSearch);
		clearSearchButton = (Button)activity.findViewById(R.id.ClearSearchButton);

		targetSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {

				// Matching is done on lower-cased text; pestAdapter must already exist, which the
				// constructor's order of calls ensures.
				pestAdapter.filter(c.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				targetSearch.setText("");
			}
		});

		tankMixLayout = (LinearLayout)activity.findViewById(R.id.HideMeOnTankMIxes);

		// Every bind starts a fresh scan; onDevicesFound later fills the spinner and reselects the
		// connected unit.
		scanDevices();

        ImageButton btnRefresh = (ImageButton)activity.findViewById(R.id.sl_refresh_loggers);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (job != null) {
					new SprayFormsDialog(activity, job.jobId, job.record.applicationNumber);
				} else {
					new SprayFormsDialog(activity, null, null);
				}
			}
		});

		Button showComments = (Button)activity.findViewById(R.id.sl_button_comments);
		showComments.setOnClickListener(this::onCommentClick);

		// Shown only when an engine is connected at bind time; onConnectionResult later shows or
		// hides it according to the worker type, and its state is written to Settings2.showLegend.
		gpsCheckBox.setVisibility(View.INVISIBLE);
		if(connectedUnit != null && connectedUnit.worker instanceof ValnoToEngine)
			gpsCheckBox.setVisibility(View.VISIBLE);

		gpsCheckBox.setChecked(Settings2.showLegend);

        gpsCheckBox.setOnCheckedChangeListener(ValnoToDashboard::onGpsCheckChanged);

		connectButton = (Button)activity.findViewById(R.id.sl_logger_connect);

		// Restores the button after a rebind: disabled while connecting, Disconnect with the
		// spinner locked while a unit is connected, and Connect otherwise.
		if(connecting){
			connectButton.setEnabled(false);
			connectButton.setText("Connecting");
		} else if(connectedUnit != null){
			connectButton.setText("Disconnect");
			bluetoothSpinner.setEnabled(false);
		}else{
			bluetoothSpinner.setEnabled(true);
			connectButton.setText("Connect");
		}

		// A tap only connects; disconnecting takes the long press handled by
		// onDisconnectLongClick.
		connectButton.setOnClickListener(this::onConnectClick);
        connectButton.setOnLongClickListener(this::onDisconnectLongClick);
		
		ImageButton settingsButton = (ImageButton)activity.findViewById(R.id.sl_logger_setup);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValnoToMenu.showMenu(activity);
			}
		});

        dynamic1View = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic1);
		dynamic2View = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic2);
		dynamic3View = (TextView)activity.findViewById(R.id.sl_dashboard_dynamic3);
        
        gallonsBlock = (LinearLayout)activity.findViewById(R.id.sl_gallons_block);
		if(gallonsBlock != null){
			gallonsBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the gallons countdown screen for a result; the result is returned to
					// the activity under the given request code.
					Intent intent = new Intent(MapItFastMobile.getAppContext(), Countdown_Gallons.class);

					activity.startActivityForResult(intent, 4368);
				}
			});
        }
		pauseButton = (Button)activity.findViewById(R.id.sl_button_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePause();
			}
		});
		startButton = (Button)activity.findViewById(R.id.sl_button_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProject();
			}
		});
		stopButton = (Button)activity.findViewById(R.id.sl_button_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopProject();
			}
		});
		if(Settings2.mapDisplayMetricMeasure){
			boomUnitsView.setText("M");
		}else{
			boomUnitsView.setText("Ft");
		}
		
		boomWidthInput = (EditText)activity.findViewById(R.id.sl_dashboard_boomWidth);

		activity.findViewById(R.id.sl_dashboard_layout).setVisibility(View.VISIBLE);
		
		showHideButton = (ImageButton)activity.findViewById(R.id.sl_dashboard_show_hide);
		dashboardAll = (LinearLayout)activity.findViewById(R.id.sl_dashboard_all);
		dashboardParent = (LinearLayout)activity.findViewById(R.id.sl_dashboard_parent);
		
		showHideButton.setVisibility(View.VISIBLE);

		final Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
		final Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

		// The panel is hidden only when the slide-down ends, so the animation stays visible;
		// sliding up shows the panel at once.
		slideDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Called after slide down completes
				dashboardAll.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		showHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dashboardVisible = !dashboardVisible;
				if (dashboardVisible) {
					dashboardAll.startAnimation(slideUp);
					showHideButton.startAnimation(slideUp);
					dashboardParent.startAnimation(slideUp);
					dashboardAll.setVisibility(View.VISIBLE);
				} else {
					dashboardAll.startAnimation(slideDown);
					dashboardParent.startAnimation(slideDown);
					showHideButton.startAnimation(slideDown);
				}
			}
		});

		// Must come after the boomWidthInput lookup above, since it attaches the listener to that
		// field.
		bindBoomWidthEditor();
		
		LinearLayout colorLayout = (LinearLayout) activity.findViewById(R.id.sl_dashboard_dynamics_layout);
        colorLayout.setOnTouchListener(new SwipeListener(activity));

		// When the views are rebound while a job runs, the start button is hidden and the pause
		// label follows the job's current state.
		if (job != null) {
			pauseButton.setVisibility(View.VISIBLE);
			stopButton.setEnabled(true);
			startButton.setVisibility(View.INVISIBLE);
			if (job.isPaused()) {
				pauseButton.setText("Resume Job");
			} else {
				pauseButton.setText("Pause Job");
			}

			updateJobDetails();
		}
		
		applyDefaultVolume(GpsStatusActivity.getStoredAmount());

		LinearLayout weatherLayout = (LinearLayout)activity.findViewById(R.id.sl_dashboard_dynamic4_layout);
		weatherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeatherDialog.newInstance(activity).show(activity.getSupportFragmentManager(), "MapItFastAlertDialog");
			}
		});

		// Only the metric case relabels; with imperial measure the labels keep the text the layout
		// gives them.
		if(Settings2.mapDisplayMetricMeasure){
			TextView gallons = (TextView) activity.findViewById(R.id.sl_dashboard_dynamic1_label);
			gallons.setText(R.string.liters);

			TextView secondDymaic = (TextView) activity.findViewById(R.id.sl_dashboard_dynamic3_label);
			secondDymaic.setText(R.string.hectares_km);

			gallons = (TextView) activity.findViewById(R.id.sl_gallons_used_label);
			gallons.setText(R.string.liters_used);

			gallons = (TextView) activity.findViewById(R.id.sl_acres_label);
			gallons.setText(R.string.hectares_colon);

			gallons = (TextView) activity.findViewById(R.id.sl_miles_sprayed_label);
			gallons.setText(R.string.km_sprayed);

			gallons = (TextView) activity.findViewById(R.id.sl_miles_total_label);
			gallons.setText(R.string.km_total);

			gallons = (TextView) activity.findViewById(R.id.sl_gpm_readings_label);
			gallons.setText(R.string.lpm_readings);
		}

    }
    
    /**
     * Applies an edited width on Enter or Done. A positive value is read as feet unless metric and
     * stored in metres, so 20 ft becomes 6.096 m. An empty, unparseable or non-positive entry
     * resets the field to the rig's width and puts that width back on the job. Returning false
     * leaves the editor action unconsumed, so the default handling still runs.
     */
    private void bindBoomWidthEditor() {
		boomWidthInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for soft-keyboard actions, so it is checked before its key code is
				// read.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
					if (job != null) {
						double d = 0.0;
						if (boomWidthInput.getText().length() > 0) {
							try {
								d = Double.parseDouble(boomWidthInput.getText().toString());
							} catch (NumberFormatException ignored) { }
						}
						if (d > 0.0) {
							double j = d;
							if(!Settings2.mapDisplayMetricMeasure){
								j *= .3048;
							}
							job.setBoomWidth(j);
							Toast.makeText(activity, "Boom Width Updated", Toast.LENGTH_LONG).show();
						} else {
							Double sprayWidth = job.record.sprayUnit.sprayWidth;
							if(sprayWidth == null) sprayWidth = 5d;
							if(!Settings2.mapDisplayMetricMeasure){
								sprayWidth *= 3.28084;
							}
							// The reset writes the unrounded converted width, whereas
							// updateJobDetails rounds it to two places.
							boomWidthInput.setText(sprayWidth.toString());
							job.setBoomWidth(job.record.sprayUnit.sprayWidth);
							Toast.makeText(activity, "Boom Width Reset", Toast.LENGTH_LONG).show();
						}
					}
				}
				return false;
			}
		});
	}
    
    /**
     * Wires the slide-in right menu and its three tabs: target pests with tank mixes, boom
     * sections, and the offline legend. Each tab hides the other two panels and resets their
     * button highlights. It ends by building the boom and pest lists.
     */
    private void bindRightMenu() {
        rightMenuVisible = false;
        rightMenuButton = (ImageButton)activity.findViewById(R.id.sl_right_menu_show_button);		
		rightMenuButton.setVisibility(View.VISIBLE);		
		rightMenu = (LinearLayout)activity.findViewById(R.id.sl_right_menu);		
		pestList = (ListView)activity.findViewById(R.id.sl_target_pest_list);
		boomList = (ListView)activity.findViewById(R.id.sl_spray_width_list);
		// One LayoutParams object is edited in both directions: opening pins the button to the
		// left of the menu, and the slide-right listener restores the right-edge rule once closing
		// ends.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rightMenuButton.getLayoutParams();
		
		final Animation slideLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_left);		
        final Animation slideRight = AnimationUtils.loadAnimation(activity, R.anim.slide_right);
		slideRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clear existing rules and set correct rule based on right menu visibility
				params.addRule(RelativeLayout.LEFT_OF, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = 1;
				rightMenuButton.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				}
			
			@Override
			public void onAnimationStart(Animation animation) {
				}
			});
		
		rightMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                rightMenuVisible = !rightMenuVisible;
                if (rightMenuVisible) {
                	rightMenu.startAnimation(slideLeft);
                	rightMenuButton.startAnimation(slideLeft);
					rightMenu.setVisibility(View.VISIBLE);
					// Clear existing rules and set correct rule based on right menu visibility
					params.addRule(RelativeLayout.LEFT_OF, rightMenu.getId());
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					params.rightMargin = 0;
					rightMenuButton.setLayoutParams(params);
                } else {
                	rightMenu.startAnimation(slideRight);
                	rightMenuButton.startAnimation(slideRight);
					// Unlike opening, the menu is hidden as soon as the slide starts, and the
					// button's position is fixed only when the slide ends.
					rightMenu.setVisibility(View.INVISIBLE);
                }
            }
        });

		final Button weedsButton = (Button)activity.findViewById(R.id.sl_button_weeds_list);

		final Button sprayListButton = (Button)activity.findViewById(R.id.sl_button_spray_list);

		final Button legendButton = (Button)activity.findViewById(R.id.ib_offline_legend_btn);

		final LinearLayout sprayWidthMenu = (LinearLayout)activity.findViewById(R.id.sl_spray_width_menu);
		final ScrollView offlineLegendHolder = (ScrollView) activity.findViewById(R.id.mf_offline_layout_scrollview);
		// Looked up by the same id as legendButton, so both names refer to one button.
		final Button offlineLegendSelector = (Button) activity.findViewById(R.id.ib_offline_legend_btn);

		legendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
					activity.mapHolder.resetOverlays();
					pestList.setVisibility(View.GONE);
					weedsButton.setBackgroundResource(R.drawable.sl_button_default);

					sprayWidthMenu.setVisibility(View.GONE);
					sprayListButton.setBackgroundResource(R.drawable.sl_button_default);
					tankMixLayout.setVisibility(View.GONE);

					offlineLegendHolder.setVisibility(View.VISIBLE);
					offlineLegendSelector.setBackgroundResource(R.drawable.sl_button_start);
			}
		});

		weedsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pestList.setVisibility(View.VISIBLE);
				weedsButton.setBackgroundResource(R.drawable.sl_button_start);

				sprayWidthMenu.setVisibility(View.GONE);
				sprayListButton.setBackgroundResource(R.drawable.sl_button_default);

				tankMixLayout.setVisibility(View.VISIBLE);

				activity.mapHolder.setOverlayMode(8);

				offlineLegendHolder.setVisibility(View.GONE);
				offlineLegendSelector.setBackgroundResource(R.drawable.sl_button_default);
			}
		});

		sprayListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pestList.setVisibility(View.GONE);
				weedsButton.setBackgroundResource(R.drawable.sl_button_default);

				sprayWidthMenu.setVisibility(View.VISIBLE);
				sprayListButton.setBackgroundResource(R.drawable.sl_button_start);

				tankMixLayout.setVisibility(View.GONE);
				activity.mapHolder.setOverlayMode(8);

				offlineLegendHolder.setVisibility(View.GONE);
				offlineLegendSelector.setBackgroundResource(R.drawable.sl_button_default);
			}
		});
		
		// Builds the boom list only when a job with boom sections exists; otherwise the list keeps
		// its previous adapter.
		refreshSprayWidthList();
				
		// Ticking this stops applyBoomSelection from switching sections, so the operator's choices
		// stay as set.
		CheckBox manualBoomsCheckBox = (CheckBox)activity.findViewById(R.id.sl_manual_booms);
		manualBoomsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				manualBooms = isChecked;
			}
		});

		loadPests();
    }
    
    /**
     * Static because it writes only the global setting and needs no dashboard state.
     */
    private static void onGpsCheckChanged(CompoundButton buttonView, boolean isChecked) {
    	Settings2.showLegend = isChecked;
    }

	/**
	 * Comments are stored against the running job's id and application number, so without a job
	 * the button only shows an error.
	 */
	private void onCommentClick(View view) {
        if (job != null) {
			new CommentsDialog(activity, job.jobId, job.record.applicationNumber);
        } else {
            AppDialogs.showResourceDialog(R.string.error, R.string.sl_error_add_comment, activity);
        }
    }

    
    /**
     * The button label stands for the state: Connect starts a user-driven connect that shows
     * errors, and any other label only hints that disconnecting takes a long press.
     */
    private void onConnectClick(View view) {
        String text = connectButton.getText().toString();
		if ("Connect".equals(text)) {
            connect(true);
        } else {
			Toast.makeText(activity, "Press and hold to disconnect unit.", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Called on the Timer thread; posting moves the refresh onto uiHandler so views are only
     * touched on that handler's thread.
     */
    private void postRefresh() {
        uiHandler.post(refreshRunnable);
    }

    @Deprecated
    public void applyDefaultVolume(Double defaultVolume) {
        if (defaultVolume == null) {
			defaultVolume = 70d;
        }
        if (Settings2.mapDisplayMetricMeasure) {
            defaultVolume.doubleValue();
        }
    }

    /**
     * Rebinds against a recreated layout in the same order as the constructor; the timer,
     * connection and job are kept, so their state survives.
     */
    public void reloadViews() {
		bindRightMenu();
        bindViews();
    }

    public void showDashboard() {
        if (!dashboardVisible) {
			dashboardVisible = true;
			Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
			dashboardAll.startAnimation(slideUp);
			showHideButton.startAnimation(slideUp);
			dashboardParent.startAnimation(slideUp);
			dashboardAll.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Shows or hides the whole dashboard together with the right-menu button. Hiding also closes
     * the right menu and resets its flag, so the next button press opens it again. The views are
     * looked up afresh instead of using the bound fields.
     */
    public void setDashboardVisible(boolean visibility) {
		ImageButton show_hide = (ImageButton)activity.findViewById(R.id.sl_dashboard_show_hide);
		ImageButton rightMenuButton = (ImageButton)activity.findViewById(R.id.sl_right_menu_show_button);
		if (visibility == true) {
			activity.findViewById(R.id.sl_dashboard_layout).setVisibility(View.VISIBLE);
			show_hide.setVisibility(View.VISIBLE);
			rightMenuButton.setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.sl_dashboard_layout).setVisibility(View.INVISIBLE);
			show_hide.setVisibility(View.INVISIBLE);
			rightMenuVisible = false;
			rightMenuButton.setVisibility(View.INVISIBLE);
			rightMenu.setVisibility(View.INVISIBLE);
		}
	}

	public void hideDashboard() {
		if (dashboardVisible) {
			dashboardVisible = false;
			Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Called after slide down completes
					dashboardAll.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			dashboardAll.startAnimation(slideDown);
			dashboardParent.startAnimation(slideDown);
			showHideButton.startAnimation(slideDown);
		}
	}

	/**
	 * Records setup as done and, if a start was waiting on it, runs startProject again, which now
	 * sees the flag as false.
	 */
	public void markSetupDone() {
		SharedPreferences.Editor editor = activity.getPrefs().edit();
		editor.putBoolean("slSetupNeeded", false);
		editor.apply();

		if (setupPending) {
			setupPending = false;
			startProject();
		}
	}

	/**
	 * Starts a customer sync with the stored session token only while keepScreenOn is set;
	 * otherwise nothing runs and setupPending stays set.
	 */
	public void startAutoSetup() {
		if (Settings2.keepScreenOn) {
			new CustomerSyncTask(activity, true, ValnoToSync2.getSessionToken()).execute();
		}
	}

	/**
	 * Handles the start button. It zeroes the flow baselines, starts auto-setup if it is still
	 * needed, and warns when GPS logging is coarser than 1 s or 3 m. It then opens project setup
	 * only with a unit connected and no job running; the resulting job is installed later through
	 * setJob.
	 */
	private void startProject() {
		// Zeroed so the deltas in onSensorData start from zero; the tank-mix counters themselves
		// are left as they are.
		lastSensor1 = 0.0;
		lastSensor2 = 0.0;
		lastSensor3 = 0.0;
		lastSensor4 = 0.0;
		lastSensor5 = 0.0;
		lastSensor6 = 0.0;

		// A pending setup does not stop this call, and markSetupDone will run startProject a
		// second time.
		if (activity.getPrefs().getBoolean("slSetupNeeded", true)) {
			setupPending = true;
			startAutoSetup();
		}

			Float tempDist = activity.getPrefs().getFloat("GPS_minDist", 3f);
			long tempTime = activity.getPrefs().getLong("GPS_minTime", 1000);
			// The defaults are 1000 ms and 3 m, so the warning appears only when either has been
			// raised, for example to 2000 ms or 5 m.
			if (tempTime > 1000 || tempDist > 3.0f){
				AppDialogs.showResourceDialog(R.string.sl_gps_settings_error, R.string.sl_gps_settings_error_message,activity);
			}

		if (job == null) {
			if (connectedUnit == null) {
				AppDialogs.showResourceDialog(R.string.sl_not_connected, R.string.sl_not_connected_message, activity);
			} else {
				// Toggles the dashboard panel before the setup screen opens, so it flips the
				// current state rather than forcing the panel open.
				showHideButton.performClick();

				Intent i = new Intent(activity,
					SetupValnoToProjectActivity.class);
				activity.startActivityForResult(i, 258);
			}
		} else {
			Toast.makeText(activity, R.string.sl_project_start_stop_first, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Queues a stop command to an engine logging offline, then ends the job: it saves the tank-mix
     * totals, resets the buttons and clears the dashboard. With the form-send setting on, it
     * offers to send forms whose application has a positive server number. The background
     * service's foreground state is refreshed even when no job was running.
     */
    private void stopProject() {

		if (getConnectedUnit() != null) {
			if (getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) getConnectedUnit().worker).getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
				// The command goes to the unit held by the app-wide dashboard reference rather
				// than through this instance.
				MapItFastMobile appContext = (MapItFastMobile) MapItFastMobile.getAppContext();

				SprayJobTask task = new SprayJobTask(MapItFastMobile.getAppContext(), SprayJobTask.JobType.STOP_JOB);
				((ValnoToEngine) appContext.valnoToDashboard.getConnectedUnit().worker).enqueueCommand(task);
			}
		}

		if (job != null) {
			job.stop();

			// Saved before the job is dropped, so the next session starts from these totals.
			saveTankMixPrefs();

			job = null;
			pauseButton.setText(R.string.sl_pause_project);
			pauseButton.setVisibility(View.INVISIBLE);
			stopButton.setEnabled(false);
			startButton.setVisibility(View.VISIBLE);
			clearDashboard();

			if (Settings2.slShowFormSend) {
				List<FormRecord> unsentForms = new ArrayList<>();

				BaseDatabase db = ValnoToDatabase.getInstance(activity);
				SQLiteDatabase database = null;
				StringBuilder errMessage = new StringBuilder();

				try {
					database = db.getWritableDatabase();
					database.beginTransaction();

					FormDatabase formDatabase = new FormDatabase(database);
					ProjectApplicationStore appDatabase = new ProjectApplicationStore(database);

					List<FormRecord> forms = new ArrayList<>();
					formDatabase.query(formDatabase.new OrderBy(), formDatabase.new WhereClause(), forms, errMessage);

					for (FormRecord form : forms) {
						SprayRecord2 record = new SprayRecord2();
						appDatabase.load(form.applicationNumber, form.projectId, record, errMessage);
						// A form is collected when its application record has a server number
						// above zero; a null or zero number skips it.
						if (record.serverNumber != null && record.serverNumber > 0) {
							unsentForms.add(form);
						}
					}

					database.setTransactionSuccessful();
				} catch (Exception e) {
					FileLogger.logException(e);
				} finally {
					// endTransaction commits only if setTransactionSuccessful was reached, so
					// after an exception the work is rolled back and unsentForms may be partial.
					if (database != null) {
						database.endTransaction();
						db.isPendingWrite();
					}
				}

				// Yes sends every collected form in one task, the neutral button turns the prompt
				// off in both Settings2 and preferences, and No does nothing.
				if (unsentForms.size() > 0) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									FormRecord[] formArray = new FormRecord[unsentForms.size()];
									unsentForms.toArray(formArray);
									new TelvoNexTask(activity, null).execute(formArray);
									break;
								case DialogInterface.BUTTON_NEUTRAL:
									Settings2.slShowFormSend = false;

									SharedPreferences.Editor editor = activity.getPrefs().edit();
									editor.putBoolean("slShowFormSend", false);
									editor.apply();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
							.setMessage(String.format(activity.getString(R.string.sl_unsent_forms), unsentForms.size()))
							.setPositiveButton(R.string.yes, listener)
							.setNeutralButton(R.string.do_not_show_again, listener)
							.setNegativeButton(R.string.no, listener);

					builder.show();
				}
			}
		}

        BackgroundService backgroundService = activity.backgroundService;
        if (backgroundService != null) {
            backgroundService.updateForegroundState();
        }
    }

	/**
	 * Builds a comma-separated list of names. Ids missing from tankMixNames show the unknown label
	 * and an empty list shows None, so ids 4 and 9 with only 4 known give that mix's name, then
	 * the unknown label. It requires tankMixNameList, which setTankMixNames provides before
	 * raising the flag.
	 */
	private void updateTankMixLabel() {
		StringBuilder sb = new StringBuilder();
		if (tankMixNameList.size() == 0) {
			sb.append(activity.getString(R.string.none));
		}
		for (String s : tankMixNameList) {
			if (sb.length() > 0) sb.append(", ");
			if (!tankMixNames.containsKey(s)) {
				sb.append(activity.getString(R.string.unknown_tank_mix));
			} else {
				sb.append(tankMixNames.get(s));
			}
		}
		tankMixView.setText(sb.toString());
	}

	/**
	 * In BluetoothConnection, deviceAddress holds the Bluetooth MAC address and deviceName holds
	 * the unit id taken from the device name (see onDevicesFound). This therefore compares
	 * addresses, and events for any other device are ignored.
	 */
	public void onBluetoothDisconnect(BluetoothDevice device) {
		if (connectedUnit != null && connectedUnit.deviceAddress.equals(device.getAddress())) {
			FileLogger.logInfo("Bluetooth notification service notified us of a bluetooth disconnection. ValnoTo "
					+ device.getAddress() + " has been disconnected.");

			LinearLayout sl = (LinearLayout)
			activity.findViewById(R.id.sl_dashboard_dynamics_layout);
			// Both latches are set so the staleness branches of refreshRunnable do not repaint the
			// panel over this alert.
			sl.setBackgroundColor(Color.RED);
			lowPressureAlerted = true;
			redAlerted = true;

			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent contentIntent = PendingIntent.getActivity(activity, 44820, activity.getIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder notiBuilder =
					new Notification.Builder(activity);
			notiBuilder.setContentIntent(contentIntent)
					.setSmallIcon(2131231038)
					.setTicker("ValnoTo Disconnected")
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle("ValnoTo Disconnected")
					.setContentText("Cannot communicate with the ValnoTo box. The bluetooth has disconnected.");
			Notification notification = notiBuilder.build();

			AppDialogs.showDialog("Bluetooth Disconnected",
					"Attention:  The Bluetooth connection has been lost!  Please reconnect when safe to do so to avoid potential data loss.", activity);
			if(disconnectHandler != null){
				disconnectHandler = null;
			}
			// Remind the user again after 15 minutes
			disconnectHandler = new Handler();
			disconnectHandler.postDelayed(this::onBluetoothTimeout, 15*60*1000);
			mNotificationManager.notify(3962, notification);
			// disconnect nulls connectedUnit, so later events for the same device fail the first
			// check and are ignored.
			disconnect();
		}
	}

    /**
     * Rebuilds the boom list from the rig's sections and marks as visible those already chosen on
     * the job, matching them by id. It does nothing without a job, a rig, details or at least one
     * section. Row highlighting runs before the new adapter is attached and ignores any exception,
     * so the visible flag on each item is what carries the selection.
     */
    public void refreshSprayWidthList() {
        if (job != null && job.record != null && job.record.sprayUnit != null && job.record.sprayUnit.details != null) {
            if (job.record.sprayUnit.details.size() == 0) return;

            if (boomList == null) {
                boomList = (ListView) activity.findViewById(R.id.sl_spray_width_list);
            }

            boomAdapter = new BoomAdapter(activity, R.layout.list_view_item_spray_unit_boom, job.record.sprayUnit.details);


            if (job != null && job.boomSections != null) {
                for (int i = 0; i < boomAdapter.getCount(); i++) {
                    MapRecord unit = boomAdapter.getItem(i);
                    for (MapRecord curr : job.boomSections) {
                        if (curr.id.equals(unit.id)) {
                            unit.visible = true;
                            try {
                                View selected = getListItemView(i, boomList);
                                if (selected != null) {
                                    selected.setBackgroundColor(0xBB76EE00);
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                    }
                }
            }
            updateWidthBackground();

            boomList.setAdapter(boomAdapter);
        }
    }

    /**
     * Picks one of two background colours for the width row, depending on whether the job has at
     * least one boom section selected.
     */
    private void updateWidthBackground() {
		LinearLayout widthLayout = (LinearLayout) activity.findViewById(R.id.sl_dashboard_width_layout);
		if (job != null && job.boomSections != null && job.boomSections.size() > 0) {
				widthLayout.setBackgroundColor(0xDDDDDD);
		} else {
			widthLayout.setBackgroundColor(0xBB76EE00);
		}
    }

	/**
	 * Number of spinner entries, including the test entry when it is shown; zero until the first
	 * scan has filled the spinner.
	 */
	public int getDeviceCount() {
        if (bluetoothSpinner.getAdapter() != null) {
            return bluetoothSpinner.getAdapter().getCount();
        }
        return 0;
    }

    /**
     * Starts an asynchronous scan whose results come back through onDevicesFound.
     */
    public void scanDevices() {
        new BluetoothScanTask(activity, this).execute();
    }

    /**
     * Merges scanned devices with the units stored in the database. Only devices named
     * "ValnoTo ..." are kept. A new unit's id is the second word of its name, so "ValnoTo
     * E3C12" gives "E3C12". Units are matched by MAC address against deviceAddress, and unknown ones
     * are inserted. The full name, kept in lastMessage, is the spinner label.
     */
    @Override
    public void onDevicesFound(int resultCode, List<BluetoothDevice> devices, String message, Exception exception) {

		List<String> spinnerItems = new ArrayList<>();
		foundUnits = new ArrayList<>();
		BaseDatabase db = ValnoToDatabase.getInstance(activity);
		SQLiteDatabase database = null;

		StringBuilder errMessage = new StringBuilder();

		try {
			database = db.getWritableDatabase();
			database.beginTransaction();

			// Fully qualified because the imported ValnoToDatabase is a different class from the
			// one whose rows are queried and inserted here.
			app.spray.ValnoToDatabase unitDao = new app.spray.ValnoToDatabase(database);

			// foundUnits is first filled with every stored unit, and each scanned unit is then
			// appended as well. A stored unit that was seen therefore appears twice as the same
			// object, and stored units not seen stay listed without a device.
			unitDao.query(unitDao.new OrderBy(), unitDao.new WhereClause(), foundUnits, errMessage);

			for (BluetoothDevice device : devices) {
				if (device.getName() != null && device.getName().startsWith("ValnoTo")) {
					String address = device.getAddress();
					BluetoothConnection conn = null;

					for (BluetoothConnection existingUnit : foundUnits) {
						if (existingUnit.deviceAddress.equals(address)) {
							conn = existingUnit;
							break;
						}
					}

					if (conn == null) {
						conn = new BluetoothConnection();

						String deviceName = null;
						try {
							// The id is the second space-separated word; a name with no space
							// throws, the exception is printed, and the unit is still inserted
							// with a null id.
							deviceName = device.getName().split(" ")[1];
						} catch (Exception e) {
							e.printStackTrace();
						}
						conn.deviceAddress = device.getAddress();
						conn.deviceName = deviceName;
						conn.lastMessage = device.getName();
						conn.connected = false;

						unitDao.insert(conn, errMessage);
					}

					conn.device = device;
					foundUnits.add(conn);
					spinnerItems.add(conn.lastMessage);

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logException(e);
			AppDialogs.showResourceDialog(R.string.sl_listing_error, R.string.sl_listing_error_message, activity);
		} finally {
			if (database != null) {
				database.endTransaction();
				db.isPendingWrite();
			}
		}

		// With the slShowTesting preference on, a test entry with id "0" and no device is listed;
		// it is never inserted into the database, and connect treats it as connected without
		// opening Bluetooth.
		if (activity.getPrefs().getBoolean("slShowTesting", false)) {

			BluetoothConnection conn = null;

			for (BluetoothConnection existingUnit : foundUnits) {
				if (existingUnit.deviceAddress.equals("00:00:00:00:00:00:00:00")) {
					conn = existingUnit;
					break;
				}
			}

			if (conn == null) {
				conn = new BluetoothConnection();

				conn.deviceAddress = "00:00:00:00:00:00:00:00";
				conn.deviceName = ("0");
				conn.lastMessage = ("ValnoTo 0");
				conn.connected = false;
			}

			conn.device = null;
			foundUnits.add(conn);
			spinnerItems.add(conn.lastMessage);
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bluetoothSpinner.setAdapter(spinnerArrayAdapter);

		// The label is rebuilt as "ValnoTo " followed by the unit id, matching how onDevicesFound
		// labels newly found units.
		if (connectedUnit != null) {
			int spinnerPosition = spinnerArrayAdapter.getPosition("ValnoTo " + connectedUnit.deviceName);
			bluetoothSpinner.setSelection(spinnerPosition);
		}
    }


    /**
     * With showErrors false this is a silent reconnect to lastConnectedId; with true it uses the
     * spinner selection and reports failures in dialogs. Ids "0" and ids containing "-A" skip
     * Bluetooth and go straight to onConnectionResult as a success. Other units run
     * BluetoothConnectTask on the background executor, with mode 2 for reconnects and 3 otherwise,
     * and its result arrives through onConnectionResult.
     */
    public void connect(boolean showErrors) {
    	try{
	    	BluetoothConnection connectTo = null;
			for (BluetoothConnection conn : foundUnits) {
				if (!showErrors) {
					// A reconnect goes to the unit last connected.
					if (conn.deviceName != null && conn.deviceName.equals(lastConnectedId)) {
						connectTo = conn;
						break;
					}
					continue;
				}

				// There is no break here, so the last unit whose label matches the selection is
				// chosen.
				if (conn.lastMessage.equals(bluetoothSpinner.getSelectedItem())) {
					connectTo = conn;
				}
			}

			// A unit with a null or empty address counts as none found.
			if (connectTo != null && connectTo.deviceAddress != null && !connectTo.deviceAddress.isEmpty()) {
				FileLogger.logInfo("Connecting " + connectTo.deviceAddress);

				connecting = true;
				connectButton.setText(R.string.connecting);
				connectButton.setEnabled(false);

				if(connectTo.deviceName != null){
				    if(connectTo.deviceName.equals("0")){
                        onConnectionResult(connectTo.deviceAddress, true, showErrors);
                        return;
                    }

                    if(connectTo.deviceName.contains("-A")){
                        onConnectionResult(connectTo.deviceAddress, true, showErrors);
                        return;
                    }
                }

                int mode = !showErrors ? 2 : 3;

				new BluetoothConnectTask(this, showErrors, mode).executeOnExecutor(MapItFastApp.BackgroundTaskExecutor, connectTo);
			} else {
				// No device found, show dialog
				if (showErrors) {
					AppDialogs.showResourceDialog(R.string.error_connecting, R.string.sl_error_connect_message, activity);
				}
			}
		}catch(NullPointerException e){
			FileLogger.logException(e);

			if (showErrors) {
				AppDialogs.showResourceDialog(R.string.error_connecting, R.string.sl_error_connect_message, activity);
			}
	   	}

    }

	/**
	 * The worker is chosen by unit id prefix. "MF" gives a SprayMonitor. "E3C", "E3B", "FL" or
	 * "E3A" gives a ValnoToEngine, which also queues version and mode queries unless its id
	 * contains "-A". "BP" gives a BackpackMonitorThread. Anything else gets a PublicMonitorThread
	 * over a Connection on the unit's streams. If several units in foundUnits share the MAC, the
	 * last match is used.
	 */
	@Override
    public void onConnectionResult(String deviceAddress, boolean result, boolean showErrors) {
		FileLogger.logInfo("Connection to " + deviceAddress + " finished. Result: " + result);

		// Cleared first so the button is usable again whatever the outcome.
		connecting = false;
		connectButton.setEnabled(true);

		if (result) {
			BluetoothConnection c = null;
			for (BluetoothConnection conn:foundUnits) {
				if (conn.deviceAddress.equals(deviceAddress)) {
					c=conn;
				}
			}
			// The address is not among the listed units, so the connect is abandoned and the
			// controls return to their idle state.
			if (c == null) {
				if (showErrors) {
					Toast.makeText(activity, activity.getResources().getString(R.string.sl_error_connect_message2), Toast.LENGTH_LONG).show();
				}
				bluetoothSpinner.setEnabled(true);
				connectButton.setText(R.string.connect);
				return;

			}

			connectButton.setText(R.string.disconnect);

			if(disconnectHandler != null){
				disconnectHandler = null;
			}

			// Stored flow-meter readings for this address are loaded and attached to the unit
			// before its worker is built; a load error is logged and leaves the list empty or
			// partial.
			ArrayList<SprayReading> readings = new ArrayList<>();
			BaseDatabase db = ValnoToDatabase.getInstance(activity);
			SQLiteDatabase database = null;

			try {
				database = db.getWritableDatabase();
				database.beginTransaction();

				ReadingStore store = new ReadingStore(database);
				store.loadReadings(c.deviceAddress, readings);

				database.setTransactionSuccessful();
			} catch (Exception e) {
				FileLogger.logException(e);
			} finally {
				if (database != null) {
					database.endTransaction();
					db.isPendingWrite();
				}
			}

			c.messages = readings;
			if (c.deviceName.startsWith("MF")) {
				c.worker = new SprayMonitor(c, activity);
				gpsCheckBox.setVisibility(View.VISIBLE);
			} else if (c.deviceName.startsWith("E3C") || c.deviceName.startsWith("E3B")||c.deviceName.startsWith("FL")||c.deviceName.startsWith("E3A")) {
				c.worker = new ValnoToEngine(c, activity, c.deviceName.contains("-A"));
                if (!c.deviceName.contains("-A")) {
                    ((ValnoToEngine) c.worker).enqueueCommand(new SprayJobTask(activity, SprayJobTask.JobType.GET_VERSION));
                    ((ValnoToEngine) c.worker).enqueueCommand(new SprayJobTask(activity, SprayJobTask.JobType.GET_MODE));
                }
				gpsCheckBox.setVisibility(View.VISIBLE);
			} else if(c.deviceName.startsWith("BP")){
					c.worker = new BackpackMonitorThread(c);
					gpsCheckBox.setVisibility(View.VISIBLE);
			}else{
					gpsCheckBox.setVisibility(View.INVISIBLE);
					Connection backpackConnection = new Connection((short) 4093, c.inputStream, c.outputStream);
					Link publicLink = new Link((short) 7);
					backpackConnection.addListener(publicLink);
					c.worker = new PublicMonitorThread(backpackConnection, publicLink, null);
			}
			c.worker.start();
			// The connect time counts as fresh data, so the staleness limits start counting from
			// now.
			lastReadingTime = System.currentTimeMillis();

			// This may stop the running job if the new unit's id differs from the last one.
			setConnectedUnit(c);
			bluetoothSpinner.setEnabled(false);

			FileLogger.logInfo("ValnoTo unit " + connectedUnit.deviceName + " connected!");
		} else {
			bluetoothSpinner.setEnabled(true);
			connectButton.setText(R.string.connect);
			if (showErrors) {
				AppDialogs.showResourceDialog(R.string.error_connecting, R.string.sl_error_connect_message3, activity);
			}
		}
    }

    /**
     * Closes and forgets the current unit even if closing throws, and returns the controls to
     * Connect; the job, if any, is left running.
     */
    public void disconnect() {
        try {
            if (connectedUnit != null) {
                connectedUnit.close();
            }
        } catch (Exception e) {
        	FileLogger.logInfo("Caught exception when closing connection to BT device: " + e.getMessage());
        }
        connectedUnit = null;
        bluetoothSpinner.setEnabled(true);
        connectButton.setText("Connect");
        connecting = false;
    }

    /**
     * Final cleanup: it closes the unit, stops and drops the job, and cancels the refresh timer,
     * which is never recreated. Unlike stopProject, it neither saves the tank-mix totals nor
     * clears the views.
     */
    public void release() {
        if (connectedUnit != null) {
            try {
                connectedUnit.close();
            } catch (Exception e) {
            	FileLogger.logInfo(e.getMessage());
                e.printStackTrace();
            }
            connectedUnit = null;
        }
        if (job != null) {
            job.stop();
            job = null;
        }

        FileLogger.logInfo("ValnoTo onDestroy triggered. Cleaning up.");
        if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
    }

	/**
	 * Accepts only a unit with a worker; otherwise the connection is forgotten. It registers this
	 * dashboard as the worker's listener, makes the unit the only id in unitIds, and stops the job
	 * when the id differs from the last one. On the first connect lastConnectedId is null, so any
	 * running job is stopped then too.
	 */
	public void setConnectedUnit(BluetoothConnection connectedUnit) {
		if (connectedUnit == null || connectedUnit.worker == null) {
			FileLogger.logInfo("Connected unit null or connected unit's monitor engine is null!");
			this.connectedUnit = null;
			return;
		}

		this.connectedUnit = connectedUnit;

		connectedUnit.worker.setListener(this);

		FileLogger.logInfo("ValnoTo Listener set to SL Handler.");

		unitIds.clear();
		unitIds.add(this.connectedUnit.deviceName);
		if (!this.connectedUnit.deviceName.equals(lastConnectedId) && hasJob()) {
			stopProject();
		}
		lastConnectedId = this.connectedUnit.deviceName;

		// Start off as the unit being disconnected
		redAlerted = true;
    }

    /**
     * Reloads the stored flow-meter readings for the connected unit and hands them to its worker,
     * and does nothing without a unit or worker. A load error is logged, and the worker still
     * receives whatever was read, possibly an empty list.
     */
    public void updateKFactors() {
	    if (connectedUnit == null || connectedUnit.worker == null) return;

	    final List<SprayReading> list = new ArrayList<>();
	    BaseDatabase db = ValnoToDatabase.getInstance(activity);
	    SQLiteDatabase database = null;

	    try {
		    database = db.getReadableDatabase();
		    database.beginTransaction();

		    ReadingStore store = new ReadingStore(database);

		    store.loadReadings(connectedUnit.deviceAddress, list);

		    database.setTransactionSuccessful();
	    } catch (Exception e) {
		    FileLogger.logException(e);
	    } finally {
		    if (database != null) {
			    database.endTransaction();
			    db.isPendingWrite();
		    }
	    }

	    FileLogger.logInfo("Updating KFactors for unit " + connectedUnit.deviceAddress + ". Found " + list.size());

	    connectedUnit.worker.setFlowMeters(list);
    }

    /**
     * Installs and starts a job. It shows pause and stop, fills the header, zeroes the figures on
     * screen, toggles the right menu, rebuilds the boom list and requests weather for the job's
     * application. The job and its record must be non-null.
     */
    public void setJob(SprayJob job) {
        this.job = job;
		pauseButton.setVisibility(View.VISIBLE);
		stopButton.setEnabled(true);
		startButton.setVisibility(View.INVISIBLE);

        this.job.start();
        updateJobDetails();

		amountSprayedView.setText("0");
		areaSprayedView.setText("0");
		distanceSprayedView.setText("0");
		distanceTotalView.setText("0");
		pulsesView.setText("0");

		rightMenuButton.performClick();
		refreshSprayWidthList();

		if(this.activity.backgroundService != null){
			this.activity.backgroundService.updateForegroundState();
		}
		WeatherDialog.insertRecentWeather(activity);
		// The current conditions at the last fix are stored with the job's application.
		WeatherFetchTask weatherTask = new WeatherFetchTask();
		weatherTask.siteId = job.record.applicationNumber;
		weatherTask.pointId = job.record.projectId;
		weatherTask.execute(GpsStatusActivity.getLastLocation());
    }

    /**
     * Fetched on first use and cached for later calls.
     */
    public ValnoToDatabase getDataHelper() {
        if (dataHelper == null) {
            dataHelper = ValnoToDatabase.getInstance(activity);
        }
        return dataHelper;
    }

    public DataLoggerResult getLatestReadings() {
        return latestReadings;
    }

    public BluetoothConnection getConnectedUnit() {
        return connectedUnit;
    }

    public boolean isConnected() {
        return connectedUnit != null;
    }

    public boolean hasJob() {
        return job != null;
    }

    /**
     * The settings of the running job as last sent to the unit; built afresh for the connected
     * engine when none were sent yet.
     */
    public JSONStringer buildJobJson() {
        if (job.getDeviceSettings() != null) {
            return job.getDeviceSettings();
        }
        return SprayJobTask.buildJobJson(job, null, null, null, null, null, null, (ValnoToEngine) connectedUnit.worker);
    }

    /**
     * The Bluetooth LE client through which BLE units are reached; created on first use.
     */
    public RxBleClient getBleClient() {
        if (bleClient == null) {
            bleClient = RxBleClient.create(activity);
        }
        return bleClient;
    }

    /**
     * A reprogrammed unit restarts; with reconnecting set the dashboard connects to it again.
     */
    public void setReconnecting(boolean reconnecting) {
        if (reconnecting) {
            connect(false);
        }
    }

    /**
     * The unit drops its connection while it restarts after reprogramming.
     */
    public void onUnitRebooting() {
        disconnect();
    }

    /**
     * The list is kept as given, not copied; the label is rebuilt on the next tick that has a job.
     */
    public void setTankMixNames(List<String> tankMixNames) {
        this.tankMixNameList = tankMixNames;
        tankMixNamesChanged = true;
    }

    /**
     * Reads target pests, sorted descending by pest order and then by name, together with the tank
     * mixes in one transaction. It then builds the pest list, highlights pests already targeted by
     * the job and rebuilds the tank mix name map. A read error leaves the lists empty or partial,
     * but the adapter and map are still built.
     */
    public void loadPests() {
        List<TargetPest> list = new ArrayList<>();
        BaseDatabase db = ValnoToDatabase.getInstance(activity);
        SQLiteDatabase database = null;

        StringBuilder errMessage = new StringBuilder();

        List<SprayBatch> tankMixes = new ArrayList<>();

        try {
            database = db.getWritableDatabase();
            database.beginTransaction();

            TargetPestDao dao = new TargetPestDao(database);
            TankMixDao tankMixDao = new TankMixDao(database);

            TargetPestDao.OrderBy sort = dao.new OrderBy();
            sort.items.add(dao.new OrderItem(TargetPestDao.Column.PestOrder, TargetPestDao.SortDirection.Desc));
            sort.items.add(dao.new OrderItem(TargetPestDao.Column.TargetPestName, TargetPestDao.SortDirection.Desc));
            dao.query(sort, dao.new Criteria(), list, errMessage);

            tankMixDao.query(tankMixDao.new OrderByClause(), tankMixDao.new WhereClause(), tankMixes, errMessage);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (database != null) {
                database.endTransaction();
                db.isPendingWrite();
            }
        }

        pestAdapter = new PestAdapter(activity, R.layout.list_view_item_target_pest, list);
        
        
        pestList.setAdapter(pestAdapter);
        
        if (job != null && job.targetIds != null) {
            for (int i = 0; i < pestAdapter.getCount(); i++) {
                TargetPest item = pestAdapter.getItem(i);
                if (job.targetIds.contains(item.targetPestId)) {
                    item.selected = true;
                    View selected = getListItemView(i, pestList);
                    if (selected != null) {
                        selected.setBackgroundColor(0xBB76EE00);
                    }
                }
            }
        }
        
        tankMixNames = new HashMap<>();
        tankMixNames.put("null", "No Tank Mix");
        for (SprayBatch b : tankMixes) {
        	tankMixNames.put(b.groupId.toString(), b.name);
        }
    }

    /**
     * Adds the id once, creating the list if needed, and sends the whole list to an engine logging
     * offline; the command is sent even when the id was already present. Without a job it does
     * nothing.
     */
    public void addTarget(Integer targetId) {
        if (job != null) {
            if (job.targetIds == null) {
                job.targetIds = new ArrayList<>();
            }
            if (!job.targetIds.contains(targetId)) {
                job.targetIds.add(targetId);
            }

			if (getConnectedUnit() != null) {
				if (getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) getConnectedUnit().worker).getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
					SprayJobTask task = new SprayJobTask(activity, SprayJobTask.JobType.UPDATE_TARGETS);
					task.setTargets(job.targetIds);
					((ValnoToEngine) getConnectedUnit().worker).enqueueCommand(task);
				}
			}
		}
    }
   
    /**
     * targetId is an Integer, so remove(Object) is chosen and the value is removed rather than the
     * entry at that index; the updated list is then sent to an engine logging offline.
     */
    public void removeTarget(Integer targetId) {
        if (job != null) {
            if (job.targetIds == null) {
                job.targetIds = new ArrayList<>();
            }
            if (job.targetIds.contains(targetId)) {
                job.targetIds.remove(targetId);
            }

			if (getConnectedUnit() != null) {
				if (getConnectedUnit().worker instanceof ValnoToEngine && ((ValnoToEngine) getConnectedUnit().worker).getEngineState() == ValnoToEngine.EngineState.OFFLINE_LOGGING) {
					SprayJobTask task = new SprayJobTask(activity, SprayJobTask.JobType.UPDATE_TARGETS);
					task.setTargets(job.targetIds);
					((ValnoToEngine) getConnectedUnit().worker).enqueueCommand(task);
				}
			}

        }
    
    }
    
    /**
     * Clears the pest selection and drops the pest list and right-menu button references; both
     * must be bound again through bindRightMenu before they are used.
     */
    public void resetPestList() {
    	pestList.clearChoices();
        pestList = null;
        rightMenuButton = null;
    }
    /**
     * Get the view belonging to the data with dataIndex
     * @param dataIndex index of the data belonging to the view
     * @return the visible child view if the item is on screen, otherwise a new view from the adapter
     */
    private View getListItemView(int dataIndex, ListView list) {
        View result = null;

		final int firstListItemPosition = list.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + list.getChildCount() - 1;

		// A row outside the visible range has no child view, so the adapter builds a detached one
		// that the list itself does not display. With rows 3 to 7 visible, index 9 gets a new view
		// and index 5 gets child 2.
		if ( dataIndex < firstListItemPosition || dataIndex > lastListItemPosition ) {
			result = list.getAdapter().getView( dataIndex, null, list );
		} else {
			final int childIndex = dataIndex - firstListItemPosition;
			result = list.getChildAt( childIndex );
		}


        return result;
    }
    
    public void openJobDetails() {
        Intent i = new Intent(activity, ValnotoJobDetails.class);
        activity.startActivity(i);
    }
    
    /**
     * Switches boom sections from a reading unless manual booms is ticked or no boom list exists.
     * A section's sortOrder picks its source: 1 to 6 are flow rates, 13 to 21 status flags R to Z
     * and 22 to 27 flow alarms, and other orders are skipped. A rate above zero turns a section
     * on, exactly zero turns it off, and a negative rate leaves it unchanged.
     */
    private void applyBoomSelection(DataLoggerResult data) {
        if (boomAdapter == null || manualBooms) return;
        
        boolean found = false;
        for (int i = 0; i < boomAdapter.getCount(); i++) {
        	MapRecord r = boomAdapter.getItem(i);
        	
        	if (r == null || r.sortOrder == null || r.sortOrder < 1 || r.sortOrder > 27) continue;

        	switch (r.sortOrder) {
        	case 1: found = set(r, data.flow1Gpm > 0.0, data.flow1Gpm == 0.0, found); break;
        	case 2: found = set(r, data.flow2Gpm > 0.0, data.flow2Gpm == 0.0, found); break;
        	case 3: found = set(r, data.flow3Gpm > 0.0, data.flow3Gpm == 0.0, found); break;
        	case 4: found = set(r, data.flow4Gpm > 0.0, data.flow4Gpm == 0.0, found); break;
        	case 5: found = set(r, data.flow5Gpm > 0.0, data.flow5Gpm == 0.0, found); break;
        	case 6: found = set(r, data.flow6Gpm > 0.0, data.flow6Gpm == 0.0, found); break;
        	case 13: found = set(r, data.statusR, !data.statusR, found); break;
        	case 14: found = set(r, data.statusS, !data.statusS, found); break;
        	case 15: found = set(r, data.statusT, !data.statusT, found); break;
        	case 16: found = set(r, data.statusU, !data.statusU, found); break;
        	case 17: found = set(r, data.statusV, !data.statusV, found); break;
        	case 18: found = set(r, data.statusW, !data.statusW, found); break;
        	case 19: found = set(r, data.statusX, !data.statusX, found); break;
        	case 20: found = set(r, data.statusY, !data.statusY, found); break;
        	case 21: found = set(r, data.statusZ, !data.statusZ, found); break;
        	case 22: found = set(r, data.alarmFlow1, !data.alarmFlow1, found); break;
        	case 23: found = set(r, data.alarmFlow2, !data.alarmFlow2, found); break;
        	case 24: found = set(r, data.alarmFlow3, !data.alarmFlow3, found); break;
        	case 25: found = set(r, data.alarmFlow4, !data.alarmFlow4, found); break;
        	case 26: found = set(r, data.alarmFlow5, !data.alarmFlow5, found); break;
        	case 27: found = set(r, data.alarmFlow6, !data.alarmFlow6, found); break;
        	}
        }
        
        if (found) {
        	List<MapRecord> records = new ArrayList<>();
        	for (int i = 0; i < boomAdapter.getCount(); i++) {
        		MapRecord item = boomAdapter.getItem(i);
        		if (item != null && item.visible)
        		  records.add(boomAdapter.getItem(i));
        		
        	}
        	
        	// Only the job's sections change here; boomsChanged defers redrawing the list and
        	// background to the next refresh tick.
        	saveBooms(records, false);
        	boomsChanged = true;
			FileLogger.logInfo("Booms Changed");
        }
    }
    
    // Turns the boom on or off; returns true once any boom has changed
    private static boolean set(MapRecord rec, boolean turnOn, boolean turnOff, boolean found) {
    	if (turnOn && !rec.visible) {
    		rec.visible = true;
    		found = true;
    	} else if (turnOff && rec.visible) {
    		rec.visible = false;
    		found = true;
    	}
    	
    	return found;
    }
    
    /**
     * An empty selection is stored as null rather than as an empty list; updateColor repaints the
     * width row at once instead of waiting for a tick.
     */
    public void saveBooms(List<MapRecord> records, boolean updateColor) {
		if(job != null) {
			if (records.size() == 0) {
				job.setBoomSections(null);
			} else {
				job.setBoomSections(records);
			}
		}

		if (updateColor) {
			updateWidthBackground();
		}
    }

	/**
	 * Stores one binary record from the unit, with the first byte selecting the type: 0 is a spray
	 * line and 1 a no-spray line. Any other first byte commits nothing but still returns true. An
	 * empty array fails at the first byte, and every failure is logged, rolled back and reported
	 * as false. With a job running, the parsed line is also drawn on the map.
	 */
	@Override
	public boolean onBinaryReceived(byte[] serialized) {
		BaseDatabase db = ValnoToDatabase.getInstance(activity);

		StringBuilder errMessage = new StringBuilder();

		Log.d("MapItFast", "Received data " + serialized.length);

		SQLiteDatabase database = null;

		try {
			database = db.getWritableDatabase();
			database.beginTransaction();

			if (serialized[0] == 0) {
				SprayReport record = SprayReport.parse(serialized);

				if (record == null) {
					throw new Exception("SprayLine deserialization failed.");
				}

				SprayLineDatabase sldb = new SprayLineDatabase(database);
				SprayLineWeedDao weedDao = new SprayLineWeedDao(database);
				SprayLineTankMixDao mixDao = new SprayLineTankMixDao(database);

				SprayLine2 sprayLine2 = SprayLine2.fromRecord(record);

				// The line's computed distance is written into the record's humidity field before
				// the insert.
				record.humidity = sprayLine2.getDistance();

				sldb.insertLineWithNegativeId(record, errMessage);
				for (SprayLineWeedRecord weed : record.entries) {
					// Weeds and tank mix items are linked through record.recordId as read after
					// the line insert; mix items with no positive amount are not stored.
					weed.sprayLineId = record.recordId;
					weedDao.insert(weed, errMessage);
				}

				for (ReportItem item : record.items) {
					if (item.amount > 0) {
						item.id = record.recordId;
						mixDao.insert(item, errMessage);
					}
				}

				// Committed before drawing, so an exception while adding to the map still saves
				// the data but makes the method return false.
				database.setTransactionSuccessful();

				if (job != null) {
					((MapItFastMobile) MapItFastMobile.getAppContext()).mapHolder.layerOverlay.addItem(sprayLine2);
				}
			} else if (serialized[0] == 1) {
				SprayRecord record = SprayRecord.parse(serialized);

				if (record == null) {
					throw new Exception("NoSprayLine deserialization failed.");
				}

				NoSprayLineRepository nsldb = new NoSprayLineRepository(database);

				SprayLineLogger sprayLineLogger = SprayLineLogger.restore(record);

				// The logger's total distance is written into the record's altitude field before
				// the insert.
				record.altitude = sprayLineLogger.getTotalDistance();

				nsldb.insertWithNextId(record, errMessage);

				database.setTransactionSuccessful();

				if (job != null) {
					((MapItFastMobile) MapItFastMobile.getAppContext()).mapHolder.layerOverlay.addItem(sprayLineLogger);
				}
			}

		} catch (Exception e) {
			FileLogger.logException(e);
			return false;
		} finally {
			if (database != null) {
				database.endTransaction();
				db.isPendingWrite();
			}
		}
		return true;
	}

    /**
     * Applies boom switching and records the reading into the job with the connected unit's id and
     * location. It then stores the reading for the next refresh tick and stamps its arrival time.
     * Pulse counts are added to the running totals, and null counts are skipped.
     */
    @Override
    public void onReadings(final DataLoggerResult data) {
        applyBoomSelection(data);

		if (job != null) {
			job.record(data, unitIds, data.location);
		}

		latestReadings = data;
		this.lastReadingTime = System.currentTimeMillis();
		if (data.flow1Pulses != null) pulseTotal1 += data.flow1Pulses;
		if (data.flow2Pulses != null) pulseTotal2 += data.flow2Pulses;
		if (data.flow3Pulses != null) pulseTotal3 += data.flow3Pulses;
		if (data.flow4Pulses != null) pulseTotal4 += data.flow4Pulses;
		if (data.flow5Pulses != null) pulseTotal5 += data.flow5Pulses;
		if (data.flow6Pulses != null) pulseTotal6 += data.flow6Pulses;
	}

	/**
	 * Reads the twelve per-sensor totals and the direction flag from the app's private
	 * preferences, defaulting to zero and false. Floats are widened through their string form, so
	 * 1.1f becomes exactly 1.1 rather than 1.100000023841858.
	 */
	private void loadTankMixPrefs(){
		SharedPreferences prefs = activity.getSharedPreferences("MapItFastMobile", Context.MODE_PRIVATE);
		Float baseMix1 = prefs.getFloat("slGallonsTankMix1", 0.f);
		Float baseMix2 = prefs.getFloat("slGallonsTankMix2", 0.f);
		Float baseMix3 = prefs.getFloat("slGallonsTankMix3", 0.f);
		Float baseMix4 = prefs.getFloat("slGallonsTankMix4", 0.f);
		Float baseMix5 = prefs.getFloat("slGallonsTankMix5", 0.f);
		Float baseMix6 = prefs.getFloat("slGallonsTankMix6", 0.f);
		Float upMix1 = prefs.getFloat("slGallonsTankMix1_up", 0.f);
		Float upMix2 = prefs.getFloat("slGallonsTankMix2_up", 0.f);
		Float upMix3 = prefs.getFloat("slGallonsTankMix3_up", 0.f);
		Float upMix4 = prefs.getFloat("slGallonsTankMix4_up", 0.f);
		Float upMix5 = prefs.getFloat("slGallonsTankMix5_up", 0.f);
		Float upMix6 = prefs.getFloat("slGallonsTankMix6_up", 0.f);
		tankMixCountUp = prefs.getBoolean("TankMixCountUP_Down", false);
		baseTankMix1 = new Double(baseMix1.toString());
		baseTankMix2 = new Double(baseMix2.toString());
		baseTankMix3 = new Double(baseMix3.toString());
		baseTankMix4 = new Double(baseMix4.toString());
		baseTankMix5 = new Double(baseMix5.toString());
		baseTankMix6 = new Double(baseMix6.toString());
		upTankMix1 = new Double(upMix1.toString());
		upTankMix2 = new Double(upMix2.toString());
		upTankMix3 = new Double(upMix3.toString());
		upTankMix4 = new Double(upMix4.toString());
		upTankMix5 = new Double(upMix5.toString());
		upTankMix6 = new Double(upMix6.toString());
	}


	/**
	 * Writes the totals and the flag back under the same keys, narrowing each Double to float
	 * through its string form, so any precision beyond float is lost; apply writes to disk
	 * asynchronously.
	 */
	public void saveTankMixPrefs(){
		SharedPreferences prefs = activity.getSharedPreferences("MapItFastMobile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("slGallonsTankMix1", new Float(baseTankMix1.toString()));
		editor.putFloat("slGallonsTankMix2", new Float(baseTankMix2.toString()));
		editor.putFloat("slGallonsTankMix3", new Float(baseTankMix3.toString()));
		editor.putFloat("slGallonsTankMix4", new Float(baseTankMix4.toString()));
		editor.putFloat("slGallonsTankMix5", new Float(baseTankMix5.toString()));
		editor.putFloat("slGallonsTankMix6", new Float(baseTankMix6.toString()));
		editor.putBoolean("TankMixCountUP_Down", tankMixCountUp);
		editor.putFloat("slGallonsTankMix1_up", new Float(upTankMix1.toString()));
		editor.putFloat("slGallonsTankMix2_up", new Float(upTankMix2.toString()));
		editor.putFloat("slGallonsTankMix3_up", new Float(upTankMix3.toString()));
		editor.putFloat("slGallonsTankMix4_up", new Float(upTankMix4.toString()));
		editor.putFloat("slGallonsTankMix5_up", new Float(upTankMix5.toString()));
		editor.putFloat("slGallonsTankMix6_up", new Float(upTankMix6.toString()));
		editor.apply();
	}
}
