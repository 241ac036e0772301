/*
 * Shows a live GPS status screen and lets the user choose a bonded Bluetooth GPS source, start or
 * stop a track recording, and set a position offset. Other code pushes the latest Location,
 * satellite count and correction into static fields through the static setters. A Timer task posts
 * updateRunnable to the main-thread Handler every 500 ms, and that runnable formats those values
 * into the TextViews. A static currentWeather record is reset in onCreate and then replaced from
 * the database by loadWeatherData, and the static weather getters read it, so they need onCreate
 * to have run first. Offset and warning choices are read from and written back to shared
 * preferences, and each offset change asks the app's gpsTracker to refresh its offset view.
 */
package com.dorlero.MapItFast.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.AppDialogs;

import nmea.CorrectionData.CorrectionInfo;

import app.database2.ValnoToDatabase;

import app.spray.SprayRecord4;

import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

public class GpsStatusActivity extends Activity {

	/**
	 * View references filled in onCreate; onDestroy sets most of them to null so a runnable that
	 * was already posted skips them through its null checks.
	 */
	private TextView latitudeView, longitudeView, dmsLatitudeView, dmsLongitudeView, speedView, altitudeView,
			orientationView, gpsErrorView, lastFixView,satView,correctionView;
	private static double storedAmount;
	private RadioButton feetRadio, meterRadio, offsetLeftRadio, offsetRightRadio;
	private LinearLayout offsetLayout;
	private EditText offsetDistanceInput;
	/**
	 * Shared by every instance and by the static weather getters; it is null until onCreate first
	 * runs, so those getters must not be called before then.
	 */
	public static SprayRecord4 currentWeather;
	private ArrayAdapter<BluetoothDeviceItem> deviceAdapter;
	private List<BluetoothDeviceItem> devices;
	private Spinner bluetoothSpinner;
	private BluetoothAdapter bluetoothAdapter;


	/**
	 * One timer per activity instance; it is cancelled in onDestroy, and a cancelled Timer cannot
	 * take new tasks.
	 */
	private Timer timer = new Timer();
	private TimerTask updateTask;
	/**
	 * Created during activity construction on the main thread, so runnables posted to it from the
	 * timer thread run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * These static values outlive any one activity and are written by other code through the
	 * static setters; updateRunnable only reads them.
	 */
	public static Location lastLocation = null;
	private static Date lastFixTime;
	private static int satelliteCount;
	private static CorrectionInfo correction;

	/**
	 * Refreshes every field from the static state. A reading the Location lacks (speed, altitude,
	 * accuracy, bearing) leaves that view's previous text in place instead of clearing it.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			Log.e("updating ui", "");



			// Called even when lastLocation is null, in which case it returns "NA" pairs; the
			// checks below keep those from being shown.
			String[] formableCoordinates = formatLocation(lastLocation);
			if (latitudeView != null && lastLocation != null) {
				latitudeView.setText("" + GeoUtils.roundDouble(lastLocation.getLatitude(), 8));
			}
			if (longitudeView != null && lastLocation != null) {
				longitudeView.setText("" + GeoUtils.roundDouble(lastLocation.getLongitude(), 8));
			}
			if (dmsLatitudeView != null && lastLocation != null) {
				dmsLatitudeView.setText(formableCoordinates[0]);
			}
			if (dmsLongitudeView != null && lastLocation != null) {
				dmsLongitudeView.setText(formableCoordinates[1]);
			}
			if (lastFixView != null && lastFixTime != null) {
				lastFixView.setText(lastFixTime.toLocaleString());
			}
			if (speedView != null) {
				if (lastLocation != null) {
					if (lastLocation.hasSpeed()) {
						if (Settings2.mapDisplayMetricMeasure) {
							// getSpeed is in metres per second; for example 10 m/s becomes 36.0
							// KPH here, or 22.4 MPH with the factor in the other branch.
							speedView.setText(GeoUtils.roundDouble(lastLocation.getSpeed() * 3.6, 1) + " KPH");
						} else {
							speedView.setText(GeoUtils.roundDouble(lastLocation.getSpeed() * 2.23693629, 1) + " MPH");
						}
					}
				}
			}
			if (altitudeView != null) {
				if (lastLocation != null) {
					if (lastLocation.hasAltitude()) {
						if (Settings2.mapDisplayMetricMeasure) {
							// The cast truncates rather than rounds, so 123.9 m shows as "123
							// Meters".
							altitudeView.setText((int)lastLocation.getAltitude() + " "
									+ "Meters");
						} else {
							altitudeView.setText((int)GeoUtils.metersToFeet(lastLocation.getAltitude(),0) + " Feet");
						}
					}
				}
			}
			if (gpsErrorView != null) {
				if (lastLocation != null) {
					if (lastLocation.hasAccuracy()) {
						if (Settings2.mapDisplayMetricMeasure) {
							gpsErrorView.setText(GeoUtils.roundFloat(lastLocation.getAccuracy(),1) + " Meters");
						} else {
							gpsErrorView.setText(GeoUtils.metersToFeetFloat(lastLocation.getAccuracy(),1) + " Feet");
						}
					}
				}
			}
			if(orientationView != null) {
				if(lastLocation != null) {
					if(lastLocation.hasBearing()) {
						orientationView.setText(getCompassDirection(lastLocation.getBearing()) + " " + lastLocation.getBearing() + " " + "\u00B0");
					}
				}
			}
			// The satellite count is shown only while a GPS source is selected in
			// Settings2.gpsSource.
			if(satView != null && Settings2.gpsSource != null) {
				satView.setText("" + satelliteCount);
			} else {
				satView.setText(R.string.unknownText);
			}
			if(correctionView != null) {
				// Correction text is shown only when both a correction has been received and a GPS
				// source is selected.
				if(correction != null && Settings2.gpsSource != null) {
					correctionView.setText(correction.toString());
				} else {
					correctionView.setText(R.string.unknownText);
				}
			}


		}
	};

	/**
	 * Builds a fresh task and keeps it in updateTask so onDestroy can cancel it; the task itself
	 * only hands work to the Handler, because the timer thread must not touch views.
	 */
	private TimerTask getUpdateTask()
	{
		return updateTask = new TimerTask() {
			public void run() {
				handler.post(updateRunnable);
			}
		};
	}



	/**
	 * Returns a two-element array of latitude text then longitude text, following
	 * Settings2.coordinateFormat; a null location gives "NA" for both. The format must not be
	 * null, since a Java switch on a null String throws NullPointerException.
	 */
	public static String[] formatLocation(Location location)
	{
		String lat,lon;
		if(location == null)
		{
			return  new String[]{ "NA" , "NA"};
		}
		// These raw Double.toString values are what is returned when the format matches none of
		// the cases below.
		lat= Double.toString(location.getLatitude());
		lon = Double.toString(location.getLongitude());
		switch (Settings2.coordinateFormat){
			case "Degrees Minutes Seconds":
				// Location.convert gives colon-separated degrees, minutes and seconds, which are
				// split and relabelled with degree, minute and second marks; the sign stays on the
				// degrees part.
				String dmsLat = Location.convert(location.getLatitude(), Location.FORMAT_SECONDS);
				String dmsLon = Location.convert(location.getLongitude(), Location.FORMAT_SECONDS);
				String[] latArray = dmsLat.split(":");
				lat = latArray[0] + "\u00B0 " + latArray[1] + "' " + latArray[2] + "\"";
				String[] lonArray = dmsLon.split(":");
				lon = lonArray[0] + "\u00B0 " + lonArray[1] + "' " + lonArray[2] + "\"";
				break;
			case "Decimal Degrees":
				lat=Double.toString(GeoUtils.roundDouble(location.getLatitude(), 6));
				lon=Double.toString(GeoUtils.roundDouble(location.getLongitude(), 6));
				break;
			case "Degrees Decimal Minutes":
				// With minutes format 45.5 becomes "45:30", shown as "45° 30'".
				String dmLat = Location.convert(location.getLatitude(), Location.FORMAT_MINUTES);
				String dmLon = Location.convert(location.getLongitude(), Location.FORMAT_MINUTES);
				String[] latDmArray = dmLat.split(":");
				lat = latDmArray[0] + "\u00B0 " + latDmArray[1] + "'";
				String[] lonDmArray = dmLon.split(":");
				lon = lonDmArray[0] + "\u00B0 " + lonDmArray[1] + "'";
				break;
			case "UTM":
				// For UTM the first slot carries zone number, zone letter and easting, and the
				// second slot carries the northing, so callers get neither a plain latitude nor a
				// plain longitude.
				LatLonPoint coordinates=new LatLonPoint(location.getLatitude(),location.getLongitude());
				lat = "Z " + coordinates.zoneNumber + coordinates.zoneLetter + ": "+ coordinates.easting;
				lon=Double.valueOf(coordinates.northing).toString();
				break;
		}
		return  new String[]{ lat , lon};

	}

	/**
	 * Wraps the two values in a blank Location so they go through the same formatting; both
	 * arguments are unboxed, so neither may be null.
	 */
	public static String[] formatCoordinates(Double latitude, Double longitude)
	{
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return formatLocation(location);


	}
	public static double getStoredAmount(){ return storedAmount; }
	/**
	 * Returns the stored record's time, or null when it has none.
	 */
	public static Date getWeatherTime()
	{	if (currentWeather.getTimeOrEpoch() != null) {
			return currentWeather.getTimeOrEpoch();
		}
		return null;
	}
	/**
	 * A synced record reports getCloudCover.
	 */
	public static int getWeatherCount(){
		if(currentWeather.getSynced() == Boolean.TRUE)
		{
			return currentWeather.getCloudCover();
		}
		// When not synced, getRainfallOrZero is returned, falling back to 0 when it is null.
		if(currentWeather.getRainfallOrZero() != null ){
			return currentWeather.getRainfallOrZero();
		}
		return 0;
	}
	/**
	 * A synced record reports getDewPoint; otherwise getTemperatureK when set, else 0.
	 */
	public static double getWeatherTemperature(){

		if(currentWeather.getSynced() == Boolean.TRUE)
		{
			Log.e("getManTemp", "Using Manual Temp to update Values");
			return currentWeather.getDewPoint();

		}
		if(currentWeather.getTemperatureK() != null)
		{
			return currentWeather.getTemperatureK();
		}
		return 0;
	}
	/**
	 * A synced record reports getWindDirection; otherwise getVisibility when set, else 0.
	 */
	public static int getWeatherIndex(){
		if(currentWeather.getSynced() == Boolean.TRUE)
		{
			return currentWeather.getWindDirection();

		}
		if(currentWeather.getVisibility() != null)
		{
			return currentWeather.getVisibility();
		}
		return 0;
	}
	/**
	 * A synced record reports getGust.
	 */
	public static double getWeatherAmount(){

		if(currentWeather.getSynced() == Boolean.TRUE)
		{
			return currentWeather.getGust();

		}
		// The null check is on getRainfallOrZero, but the value returned is getPressureOrZero.
		if(currentWeather.getRainfallOrZero() != null )
		{
			return currentWeather.getPressureOrZero();
		}
		return 0;
	}
	/**
	 * Toggles the source: a stored source longer than seven characters counts as connected and is
	 * cleared; otherwise the spinner's device address becomes the source. The background service
	 * is told in every case, including when no device was selected and only the error dialog was
	 * shown.
	 */
	private void onConnectClicked(Button btnConnect, View view) {
		if(Settings2.gpsSource != null && Settings2.gpsSource.length() > 7 )
		{
			btnConnect.setText(R.string.connect);
			Settings2.gpsSource = null;
		}
		else {
			BluetoothDeviceItem device = (BluetoothDeviceItem) bluetoothSpinner.getSelectedItem();
			if (device != null) {
				btnConnect.setText(R.string.disconnect);

				Settings2.gpsSource = device.device.getAddress();
			} else {
				AppDialogs.showResourceDialog(R.string.error,R.string.select_a_gps_device, this);
			}

		}
		((MapItFastMobile) MapItFastMobile.getAppContext()).notifyBackgroundService();

	}

	/**
	 * Stops a running track by finishing it, dropping the tracker and clearing the record
	 * indicator; with no tracker it opens the dialog, which creates one.
	 */
	private void onTrackClicked(Button btnConnect, View view) {
		if (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker != null) {
			((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker.finishTrack();
			((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker = null;
			btnConnect.setText(R.string.start_track);
			((MapItFastMobile) MapItFastMobile.getAppContext()).setRecordIndicator(false);
		} else {
			showStartTrackDialog();

		}
	}

	/**
	 * Stamps the fix time with the current clock when this is called, not with the time stored in
	 * the Location.
	 */
	public static void setLastLocation(Location location) {
		lastLocation = location;
		lastFixTime = new Date(System.currentTimeMillis());
	}

	public static void setCorrection(CorrectionInfo loadedCorrection) {
		correction = loadedCorrection;
	}

	public static void setSatelliteCount(int satellites) {
		satelliteCount = satellites;
	}

	/**
	 * Builds a two-row form for the track's name and description in code, without a layout
	 * resource, and shows it in an AlertDialog.
	 */
	private void showStartTrackDialog() {

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		TableLayout tl = new TableLayout(this);
		tl.setOrientation(LinearLayout.VERTICAL);
		tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		TableRow tr1 = new TableRow(this);
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		TextView labelNAME = new TextView(this);
		labelNAME.setText("Name: ");
		labelNAME.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // value in SP (for TextView)
		final EditText nameInput = new EditText(this);
		nameInput.setSelectAllOnFocus(true);
		nameInput.setSingleLine();
		nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameInput.setWidth(340);
		nameInput.setText("");
		tr1.addView(labelNAME);
		tr1.addView(nameInput);
		tl.addView(tr1);

		TableRow tr2 = new TableRow(this);
		tr2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView labelDESC = new TextView(this);
		labelDESC.setText("Desc: ");
		labelDESC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // value in SP (for TextView)
		tr2.addView(labelDESC);
		final EditText descInput = new EditText(this);
		descInput.setSelectAllOnFocus(true);
		descInput.setSingleLine();
		descInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		descInput.setWidth(340);
		descInput.setText("");
		tr2.addView(descInput);
		tl.addView(tr2);
		ll.addView(tl);

		AlertDialog.Builder completeDialog = new AlertDialog.Builder(this);
		completeDialog.setTitle("Start GPX Track");
		completeDialog.setView(ll);

		completeDialog.setPositiveButton("Start",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Button) findViewById(R.id.btnTrack)).setText("Stop Track");
						String user = ((MapItFastMobile) MapItFastMobile.getAppContext()).getPrefs().getString("clUsr", "Unknown User");
						((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker = new TrackLogOverlay(nameInput.getText().toString(), descInput.getText().toString(),user, new GeoPoint(0,0));
						((MapItFastMobile) MapItFastMobile.getAppContext()).setRecordIndicator(true);
						((MapItFastMobile) MapItFastMobile.getAppContext()).mapHolder.layerOverlay.addItem(((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker);
					}
				});

		completeDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		completeDialog.show();
	}

	/**
	 * Replaces currentWeather with the newest stored record if it is under three hours old or
	 * synced, and otherwise with a new blank SprayRecord4. No stored record, or any exception,
	 * leaves currentWeather as it was.
	 */
	public static void loadWeatherData(){
		try {
			SQLiteOpenHelper dbHelper = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			SprayRecord4 lastWeather = new Be_Weather_Data_Access(db).GetLast();
			if(lastWeather != null) {
				// For example a record saved two hours ago gives 7,200,000 ms, below the
				// 10,800,000 ms limit, so it is used even when not synced.
				Long diff = (System.currentTimeMillis() - lastWeather.getTimeOrEpoch().getTime());
				if (diff < 3 * 60 * 60 * 1000) {
					currentWeather = lastWeather;
				} else if (lastWeather.getSynced()) {
					currentWeather = lastWeather;
				} else {
					currentWeather = new SprayRecord4();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static Boolean isWeatherValid(){
		// A null active flag counts as not valid.
		return  currentWeather.getActive() != null && currentWeather.getActive();
	}

	public static Location getLastLocation() {
		return lastLocation;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_status);
		latitudeView = (TextView) findViewById(R.id.tvLatitudeValue);
		longitudeView = (TextView) findViewById(R.id.tvLongitudeValue);
		dmsLatitudeView = (TextView) findViewById(R.id.tvDMSLatitudeValue);
		dmsLongitudeView = (TextView) findViewById(R.id.tvDMSLongitudeValue);
		speedView = (TextView) findViewById(R.id.tvSpeedValue);
		altitudeView = (TextView) findViewById(R.id.tvAltitudeValue);
		orientationView = (TextView) findViewById(R.id.tvOrientationValue);
		gpsErrorView = (TextView) findViewById(R.id.tvGpsErrorValue);
		lastFixView = (TextView) findViewById(R.id.tvLastGpsFixValue);
		satView = (TextView) findViewById(R.id.tvGpsSat);
		correctionView = (TextView) findViewById(R.id.tvGpsCorrection);
		// The spinner lists bonded devices only; its entries are labelled by
		// BluetoothDeviceItem.toString.
		bluetoothSpinner = findViewById(R.id.gpsMenuBluetooth);

		devices = new ArrayList<>();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			// Bonded devices whose names start with "ValnoTo" or "SnapMapper" are never
			// offered as GPS sources. Devices with a null name are kept.
			if (device.getName() != null && (device.getName().startsWith("ValnoTo") || device.getName().startsWith("SnapMapper")) ) {
				continue;
			}
			devices.add(new BluetoothDeviceItem(device));
		}

		deviceAdapter = new ArrayAdapter<BluetoothDeviceItem>(this, android.R.layout.simple_spinner_item, devices);
		bluetoothSpinner.setAdapter(deviceAdapter);
		final Button btnConnect = (Button) findViewById(R.id.gpsMenuBtConnect);
		// The same length test as onConnectClicked, so the button label matches what the next
		// click will do.
		if (Settings2.gpsSource != null && Settings2.gpsSource.length() > 7) {
			btnConnect.setText(R.string.disconnect);
		}
		btnConnect.setOnClickListener(v -> {
				onConnectClicked(btnConnect,v);
		});
		// Every onCreate starts from a zeroed record; loadWeatherData then puts the last stored
		// record in its place when there is one.
		currentWeather = new SprayRecord4();
		// These zeroed readings are what the getters report when loadWeatherData finds nothing or
		// fails.
		currentWeather.setTemperatureK(0.0);
		currentWeather.setRainfall(0);
		currentWeather.setPressure(0.00);
		currentWeather.setVisibility(0);
		currentWeather.setWindSpeed(0.00);
		currentWeather.setTemperature(0.00);
		loadWeatherData();
		offsetLayout = (LinearLayout) findViewById(R.id.linearLayoutOffset);
		offsetDistanceInput = (EditText) findViewById(R.id.offsetDistance);
		feetRadio = (RadioButton) findViewById(R.id.rbFeet);
		meterRadio = (RadioButton) findViewById(R.id.rbMeters);
		offsetLeftRadio = (RadioButton) findViewById(R.id.rbOffsetLeft);
		offsetRightRadio = (RadioButton) findViewById(R.id.rbOffsetRight);
		CheckBox offsetCheckBox = (CheckBox) findViewById(R.id.enableGpsOffset);
		CheckBox gpsWarnCheckBox = (CheckBox) findViewById(R.id.enableGpsWarn);
		final Button btnTrack = (Button) findViewById(R.id.btnTrack);
		if (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker != null) {
			btnTrack.setText(R.string.stop_track);
		} else {
			btnTrack.setText(R.string.start_track);
		}
		btnTrack.setOnClickListener(v -> {
			onTrackClicked(btnTrack,v);
		});
		// The saved choices below are restored into the widgets before their listeners are
		// attached, so restoring them writes nothing back.
		final SharedPreferences prefs = getSharedPreferences("MapItFastMobile", MODE_PRIVATE);
		boolean gpsWarnEnabled = prefs.getBoolean("GPSWarningEnabled", false);
		boolean offsetEnabled = prefs.getBoolean("gpsOffsetEnabled", false);
		boolean offsetIsLeft = prefs.getBoolean("gpsOffsetIsLeft", false);
		String offsetUnits = prefs.getString("gpsOffsetUnits", "feet");
		float offsetDistance = prefs.getFloat("gpsOffsetAmount", 0);
		offsetCheckBox.setChecked(offsetEnabled);
		gpsWarnCheckBox.setChecked(gpsWarnEnabled);
		if (offsetEnabled) {
			offsetLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the offset controls but keeps their space in the layout.
			offsetLayout.setVisibility(View.INVISIBLE);
		}
		// Any stored unit other than "feet" is shown as meters.
		if ("feet".equals(offsetUnits)) {
			feetRadio.setChecked(true);
			meterRadio.setChecked(false);
		} else {
			feetRadio.setChecked(false);
			meterRadio.setChecked(true);
		}
		// Zero or absent is left as an empty field instead of "0.0".
		if (offsetDistance > 0) {
			offsetDistanceInput.setText("" + offsetDistance);
		}
		if (offsetIsLeft) {
			offsetLeftRadio.setChecked(true);
			offsetRightRadio.setChecked(false);
		} else {
			offsetLeftRadio.setChecked(false);
			offsetRightRadio.setChecked(true);
		}
		offsetDistanceInput.addTextChangedListener(new TextWatcher() {
			// Empty, non-numeric, zero or negative text parses to a distance of 0 or less and is
			// not saved, so the previous stored amount stays; for example typing "2.5" stores 2.5,
			// and clearing the field then changes nothing.
			public void afterTextChanged(Editable s) {
				String amount = offsetDistanceInput.getText().toString();
				float distance = 0;
				try {
					distance = Float.parseFloat(amount);
				} catch (Exception e) {
				}
				if (distance > 0) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putFloat("gpsOffsetAmount", distance);
					// commit writes synchronously, so the refreshed offset view reads the new
					// value.
					edit.commit();
					if (((MapItFastMobile) MapItFastMobile.getAppContext()) != null) {
						((MapItFastMobile) MapItFastMobile.getAppContext()).gpsTracker.refreshOffsetView();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		RadioGroup rgUnits = (RadioGroup) findViewById(R.id.radioGroupUnits);
		rgUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			// Stores the unit as "feet" or "meters" from the radio state, not from checkedId.
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				SharedPreferences.Editor edit = prefs.edit();
				if (feetRadio.isChecked()) {
					edit.putString("gpsOffsetUnits", "feet");
				} else {
					edit.putString("gpsOffsetUnits", "meters");
				}
				edit.commit();
				if (((MapItFastMobile) MapItFastMobile.getAppContext()) != null) {
					((MapItFastMobile) MapItFastMobile.getAppContext()).gpsTracker.refreshOffsetView();
				}
			}
		});
		RadioGroup rgLeftRight = (RadioGroup) findViewById(R.id.radioGroupLeftRight);
		rgLeftRight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				SharedPreferences.Editor edit = prefs.edit();
				// The stored flag is true whenever the right radio is not checked.
				if (offsetRightRadio.isChecked()) {
					edit.putBoolean("gpsOffsetIsLeft", false);
				} else {
					edit.putBoolean("gpsOffsetIsLeft", true);
				}
				edit.commit();
				if (((MapItFastMobile) MapItFastMobile.getAppContext()) != null) {
					((MapItFastMobile) MapItFastMobile.getAppContext()).gpsTracker.refreshOffsetView();
				}
			}
		});
		offsetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("gpsOffsetEnabled", isChecked);
				if (isChecked) {
					offsetLayout.setVisibility(View.VISIBLE);
				} else {
					offsetLayout.setVisibility(View.INVISIBLE);
					// Unticking removes the amount, units and side keys, so the next onCreate
					// shows feet, right side and an empty distance.
					edit.remove("gpsOffsetAmount");
					edit.remove("gpsOffsetUnits");
					edit.remove("gpsOffsetIsLeft");
				}
				// apply writes asynchronously, unlike the commits above, though the in-memory
				// preferences already hold the change when refreshOffsetView runs.
				edit.apply();
				if (((MapItFastMobile) MapItFastMobile.getAppContext()) != null) {
					((MapItFastMobile) MapItFastMobile.getAppContext()).gpsTracker.refreshOffsetView();
				}
			}
		});
		gpsWarnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("GPSWarningEnabled", isChecked);
				edit.apply();
			}
		});
		// First run is immediate, then every 500 ms, for as long as the activity lives.
		timer.schedule(getUpdateTask(), new Date(System.currentTimeMillis()), 500);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops future runs, but a runnable already posted to the Handler may
		// still run once, hence the nulled views below.
		timer.cancel();
		updateTask.cancel();
		updateTask = null;
		latitudeView = null;
		longitudeView =null;
		dmsLatitudeView = null;
		dmsLongitudeView = null;
		speedView = null;
		altitudeView = null;
		orientationView = null;
		gpsErrorView = null;
		lastFixView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Given an azimuth orientation (in degrees, relative to magnetic north),
	 * returns a String such as "N-NW" or "W" representing the direction. The
	 * caller is responsible for picking an appropriate value. Note that this
	 * method is equally valid if "magnetic north" is actually "true north".
	 */
	public static String getCompassDirection(float azimuth)
	{
		// Splits the circle into sixteen 22.5-degree sectors centred on each point, with upper
		// bounds inclusive; for example 40 falls in 33.75 to 56.25 and gives "NE". Anything at or
		// above 348.75, even past 360, gives "N", while negative values and NaN give "N/A".
		String compassDirection = "N/A";

		if ((azimuth >= 0 && azimuth <= 11.25)
				|| (azimuth >= 348.75))
		{
			compassDirection = "N";
		} else if (azimuth > 11.25 && azimuth <= 33.75)
		{
			compassDirection = "N-NE";
		} else if (azimuth > 33.75 && azimuth <= 56.25)
		{
			compassDirection = "NE";
		} else if (azimuth > 56.25 && azimuth <= 78.75)
		{
			compassDirection = "E-NE";
		} else if (azimuth > 78.75 && azimuth <= 101.25)
		{
			compassDirection = "E";
		} else if (azimuth > 101.25 && azimuth <= 123.75)
		{
			compassDirection = "E-SE";
		} else if (azimuth > 123.75 && azimuth <= 146.25)
		{
			compassDirection = "SE";
		} else if (azimuth > 146.25 && azimuth <= 168.75)
		{
			compassDirection = "S-SE";
		} else if (azimuth > 168.75 && azimuth <= 191.25)
		{
			compassDirection = "S";
		} else if (azimuth > 191.25 && azimuth <= 213.75)
		{
			compassDirection = "S-SW";
		} else if (azimuth > 213.75 && azimuth <= 236.25)
		{
			compassDirection = "SW";
		} else if (azimuth > 236.25 && azimuth <= 258.75)
		{
			compassDirection = "W-SW";
		} else if (azimuth > 258.75 && azimuth <= 281.25)
		{
			compassDirection = "W";
		} else if (azimuth > 281.25 && azimuth <= 303.75)
		{
			compassDirection = "W-NW";
		} else if (azimuth > 303.75 && azimuth <= 326.25)
		{
			compassDirection = "NW";
		} else if (azimuth > 326.25 && azimuth <= 348.75)
		{
			compassDirection = "N-NW";
		}
		return compassDirection;
	}

	/**
	 * Wraps a device so that the spinner's ArrayAdapter shows its name; the device itself is read
	 * back in onConnectClicked for its address.
	 */
	public class BluetoothDeviceItem {
		public BluetoothDevice device;

		public BluetoothDeviceItem(BluetoothDevice t){
			device = t ;
		}

		@Override
		public String toString()
		{
			return device.getName();
		}
	}


}
