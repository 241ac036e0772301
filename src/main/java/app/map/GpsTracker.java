package app.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Settings2;

import org.osmdroid.util.GeoPoint;

/**
 * This class handles all of the callbacks and setup for the Gps View
 */
public class GpsTracker
{

	public TextView altitudeView, accuracyView, speedView;
	private TableLayout infoTable;
	public boolean offsetEnabled = false, offsetLeft = false;
	public String offsetUnits = "feet";
	public float offsetAmount = 0;
	public static double altitude;
	public static float bearing = 0.0f;
	public static float compassRotation = 0.0f;
	private long lastFixTime = System.currentTimeMillis();
	private MapItFastMobile activity;
    private Location lastLocation = null;
	
	public GpsTracker(MapItFastMobile main)
	{
		this.activity = main;

        // initialize zero altitude
        this.altitude = 0;

		// bindViews needs activity set first, and the layout must contain infoTable, because the
		// click listener is attached to it without a null check.
		bindViews();
	}
	
	private void openGpsStatus(View view)
	{	
		Intent statusIntent = new Intent(this.activity, GpsStatusActivity.class);
		this.activity.startActivity(statusIntent);
	}
	
	/**
	 * A fresh bitmap is decoded and rotated on every call. Matrix.postRotate takes degrees, and
	 * the true flag filters the rotated image.
	 */
	private void rotateCompass(float angle)
	{
		ImageView compass = (ImageView) activity.findViewById(R.id.ivCompass);

		// instead of rotating the ImageView itself, we'll rotate the bitmap itself
		// this should really be animated so it spins instead of jumps...
		// 
		// get a bitmap representation of the drawable
		Bitmap src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.compass_arrow);
		int w = src.getWidth();
		int h = src.getHeight();

		// create a new, and rotated, bitmap
		Matrix mtx = new Matrix();
		mtx.postRotate(angle);
		Bitmap rotatedBMP = Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
		Drawable newArrow = new BitmapDrawable(activity.getResources(), rotatedBMP);
		
		// set the new rotated drawable image into the ImageView
		compass.setImageDrawable(newArrow);
	}
	
	/**
	 * Once the views are cleared, updateLocation skips display, map and sharing work until
	 * bindViews runs again.
	 */
	public void clearViews()
	{
		accuracyView = null;
		speedView = null;
		altitudeView = null;
		infoTable = null;
	}
	
	/**
	 * Dispatch happens first, so listeners still get the fix when the views are unbound or the fix
	 * fails the accuracy check below.
	 */
	public void updateLocation(Location location)
	{
		// dispatch the location to listeners, always...
		dispatchLocation(location);

		// now update the GPS-page display (accuracy, altitude, speed...)
		String accuracyMessage;
		if(location != null && accuracyView != null && location.hasAccuracy())
		{
			if(Settings2.mapDisplayMetricMeasure)
				accuracyMessage = "Accuracy: " + GeoUtils.roundFloatLenient(location.getAccuracy(), 1) + " m";
			else
				accuracyMessage = "Accuracy: " + GeoUtils.metersToFeetFloat(location.getAccuracy(), 1) + " ft";

			// The accuracy text is shown before the filter, so a rejected fix still reports its
			// accuracy.
			accuracyView.setText(accuracyMessage);

			// 1000 and 304.8 disable the minimum accuracy filter
			if (Settings2.gpsMinAccuracy != 1000.0f &&
					Settings2.gpsMinAccuracy != 304.8f &&
					location.getAccuracy() > Settings2.gpsMinAccuracy)
				return;

			// GeoPoint is built from integer microdegrees. For example, 45.123456 becomes
			// 45123456.
			GeoPoint myGeoPoint = new GeoPoint((int)(location.getLatitude() * 1e6),(int) (location.getLongitude() * 1e6));
			
			if(location.hasBearing())
			{
				activity.mapHolder.layerOverlay.rotation = location.getBearing();
				bearing = location.getBearing();
				if (activity.getPrefs().getBoolean("MapDisplayRotation", false)) {
					// The map and the compass are turned by the negative bearing so the heading
					// points up, but only when Rotate Map is set.
					activity.mapHolder.mapView.setMapOrientation(-bearing);
					rotateCompass(-bearing);
				}
			}
			
			MapController controller = activity.mapHolder;
			controller.layerOverlay.center = myGeoPoint;
				
			if(Settings2.gpsEnabled)
				controller.mapController.setCenter(myGeoPoint);
			
			if(location.hasAltitude())
			{
				if(Settings2.mapDisplayMetricMeasure)
					altitudeView.setText("Altitude: " + (int) location.getAltitude() + " m");
				else
					altitudeView.setText("Altitude: " + (int) GeoUtils.metersToFeet(location.getAltitude(), 0) + " ft");
				
				altitude = location.getAltitude();
			}
			if(location.hasSpeed())
			{
				// Speed arrives in m/s. For example, 10 m/s gives 36.0 KPH or 22.4 MPH.
				if(Settings2.mapDisplayMetricMeasure)
				{
					// using conversion from meters/sec to KPH * 3.6
					speedView.setText("Speed: " + GeoUtils.roundDouble((location.getSpeed() * 3.6), 1) + " KPH");
				}
				else 
					speedView.setText("Speed: " + GeoUtils.roundDouble(location.getSpeed() * 2.23693629, 1) + " MPH");
			}
			
			activity.mapHolder.mapView.invalidate();

			if (this.activity.accountLevel.equals(MapItFastMobile.AccountLevel.ENTERPRISE) &&
                    Settings2.syncShareMyLocation == true) {
				// The location is shared at most once per 15000 ms. lastFixTime starts at
				// construction and is reset even when no valid project exists, which also uses up
				// the window.
				if ((System.currentTimeMillis() - lastFixTime) >= 15000) {
					lastFixTime = System.currentTimeMillis();
					if (activity.currentProject != null) {
                        if (this.activity.syncEngine != null &&
                                activity.currentProject.projectId != null &&
                                activity.currentProject.projectId > 0) {
							Integer pid = activity.currentProject.projectId;
							this.activity.syncEngine.sendLocationAsync(location, pid);
						}
					}
				}
			}
			// Set once from the first shown fix as device clock minus fix time. For example,
			// 1000500 minus 1000000 gives 500 ms.
			if(activity.mapEditOverlay.timeOffset == null)
				activity.mapEditOverlay.timeOffset = System.currentTimeMillis() - location.getTime();
		}
	}
	
	/**
	 * Tell everyone we aren't getting any gps updates.
	 */
	public void showNotUpdating()
	{
        // No-op while the views are cleared.
        if (accuracyView == null) return;
		accuracyView.setText(R.string.gps_not_updating);
	}
	
	/**
	 * Sends the location to other interested parties.
	 */
	public void dispatchLocation(Location location)
	{
		// A new thread is started for every fix, so filtering runs off the caller's thread.
		new Thread(new LocationTask(location)).start();
	}
	
	/**
	 * Refreshes the views on the form for the gps offset
	 */
	public void refreshOffsetView()
	{
		offsetEnabled = activity.getPrefs().getBoolean("gpsOffsetEnabled", false);
		offsetLeft = activity.getPrefs().getBoolean("gpsOffsetIsLeft", false);
		offsetUnits = activity.getPrefs().getString("gpsOffsetUnits", "feet");
		offsetAmount = activity.getPrefs().getFloat("gpsOffsetAmount", 0);
		
		TableRow gpsOffsetRow = (TableRow) activity.findViewById(R.id.trGpsOffset);
		
		if(gpsOffsetRow != null)
		{
			// show the gps offset row and insert the string
			if(offsetEnabled)
			{
				gpsOffsetRow.setVisibility(View.VISIBLE);

				// updates the GPS overlay display with the
			    // amount of GPS offsets
				TextView gpsOffSet = (TextView) activity.findViewById(R.id.gpsOffset);
			
				if(gpsOffSet != null)
				{
					String side;
					if(offsetLeft)
						side = "left";
					else
						side = "right";
						
					gpsOffSet.setText("GPS Offset Enabled: " + offsetAmount + " " + offsetUnits + " to the " + side);
				}
			}
			// otherwise, If offset disabled, turn it off on the gps page
			else
			{
				// INVISIBLE keeps the row's space in the table.
				gpsOffsetRow.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void bindViews()
	{
		accuracyView = (TextView) activity.findViewById(R.id.gpsAccuracy);
		altitudeView = (TextView) activity.findViewById(R.id.gpsAltitude);
		speedView = (TextView) activity.findViewById(R.id.gpsSpeed);
		
		infoTable = (TableLayout) activity.findViewById(R.id.infoTable);
		
		// open the gps status page if the info table is clicked
		infoTable.setOnClickListener( (view) -> openGpsStatus(view) );
	}
	
	/**
	 * Handles filtering and dispatching to other classes when GPS input is received.
	 */
	private class LocationTask implements Runnable
	{
		Location	location;
		
		LocationTask(Location	location)
		{
			this.location = location;
		}
		
		/**
		 * The status page gets every fix before filtering. Values 1000 and 304.8 turn the accuracy
		 * check off; otherwise a fix with no accuracy is rejected.
		 */
		public void run()
		{
			// filter the GPS input
			GpsStatusActivity.setLastLocation(location);
			// check min accuracy filter (1000 and 304.8 let every fix through)
			if (Settings2.gpsMinAccuracy != 1000.0f &&
					Settings2.gpsMinAccuracy != 304.8f &&
					(!location.hasAccuracy() || location.getAccuracy() > Settings2.gpsMinAccuracy))
				return;
			
			synchronized (GpsTracker.this) {
			// check min time and min distance
			if (lastLocation != null) {
				// Runs only when gpsMinDist is above 0. distanceTo gives meters.
				if (Settings2.gpsMinDist > 0) {
					float loc0PosToLocDist = location.distanceTo(lastLocation);
					if (loc0PosToLocDist < Settings2.gpsMinDist)
						return;
				}
				// Runs only when gpsSource is null. Fix times are in ms, so gpsMinTime is compared
				// in ms.
				if (Settings2.gpsSource == null && Settings2.gpsMinTime > 0) {
					long loc0PosToLocTime = location.getTime() - lastLocation.getTime();
					if (loc0PosToLocTime < Settings2.gpsMinTime)
						return;
				}
			}

			// Only accepted fixes are stored here, so distance and time are measured from the last
			// accepted fix, not the last one received.
			lastLocation = location;
			}

			//let everyone know that the location has changed
			if (activity != null && activity.mapEditOverlay != null)
				activity.mapEditOverlay.onLocationChanged(location);

			if (activity != null && activity.bluetoothController != null)
			    activity.bluetoothController.updateTrips(location);
		}
	}
}
