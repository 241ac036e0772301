/*
 * Service that collects location fixes from one of three sources and republishes each fix as an
 * in-app local broadcast. requestLocationUpdates first tears down any earlier source through
 * removeLocationUpdates. It then picks an external sensor via TrackLogger when Settings2.gpsSource
 * is longer than five characters, otherwise the fused provider when Settings2.gpsEngine is 2,
 * otherwise the platform GPS provider, with NMEA parsing added when gpsEngine is 1 on Android N or
 * later. Every path ends in broadcastLocation. updateForegroundState moves the service into or out
 * of the foreground by reading app-wide tracking state from the application object, and the static
 * text helpers are shared with BackgroundLocationService.
 */
package com.dorlero.MapItFast.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.gps.GpsListener;
import app.gps.GpsSatellite;
import app.gps.NmeaGpsParser;
import gps.TrackLogger;

public class BackgroundService extends Service {

    /**
     * BackgroundLocationService also uses this id, so the two services share one notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 86246812;
    private static final String TAG = BackgroundService.class.getSimpleName();
    /**
     * The channel is created in onCreate on Android O and later, and both services post into it.
     */
    public static final String CHANNEL_ID = "mapitfast_channel_22";

    /**
     * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
     */
    private LocationRequest locationRequest;

    private NotificationManager notificationManager;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private LocationCallback locationCallback;

    private LocationListener locationListener;

    private Notification buildNotification() {
        String summary = getTrackingSummary();
        Intent notificationIntent = new Intent(this, MapItFastMobile.class);
        // FLAG_IMMUTABLE stops the launched app from changing the intent, and Android 12 and later
        // require a mutability flag on PendingIntents.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_launch, getString(R.string.launch_activity), intent)
                .setContentText(summary)
                .setContentTitle(getTrackingText(this))
                .setOngoing(true)
                .setPriority(1)

                .setSmallIcon(R.drawable.mif_icon)
                .setTicker(summary)
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * Each object is null-checked before it is used. These conditions match the ones in
     * getTrackingSummary one for one, so the summary is non-empty exactly when this returns true,
     * and any change has to be made in both places.
     */
    private boolean isTrackingActive() {
        return (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay != null &&
                (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing != null
                        || ((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing2 != null))
                || (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard != null
                && ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.hasJob())
                || (((MapItFastMobile) MapItFastMobile.getAppContext()).bluetoothController != null
                && ((MapItFastMobile) MapItFastMobile.getAppContext()).bluetoothController.hasConnection());
    }

    /**
     * Builds a comma-separated list of active trackers. For example, a recording primary track
     * plus active spray logging gives "Polygon, ValnoTo". Returns "" when nothing is active.
     */
    static String getTrackingSummary() {
        String msg = "";

        if (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay != null
                && ((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing != null) {
            // isRecording true gives "Polygon" and false gives "Line"; the second drawing slot
            // below uses the same rule.
            msg += ((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing.isRecording() ? "Polygon" : "Line";
        }

        if (((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay != null
                && ((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing2 != null) {
            // The separator is added only when something came before it, so the list never starts
            // with a comma.
            if (msg.length() > 0) msg += ", ";
            msg += ((MapItFastMobile) MapItFastMobile.getAppContext()).mapEditOverlay.activeDrawing2.isRecording() ? "Polygon" : "Line";
        }

        if (((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard != null
                && ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.hasJob()) {
            if (msg.length() > 0) msg += ", ";
            msg += "ValnoTo";
        }

        if (((MapItFastMobile) MapItFastMobile.getAppContext()).bluetoothController != null && ((MapItFastMobile) MapItFastMobile.getAppContext()).bluetoothController.hasConnection()) {
            if (msg.length() > 0) msg += ", ";
            msg += "SnapMapper";
        }

        return msg;
    }

    static String getTrackingText(Context ctx) {
        return ctx.getString(R.string.currently_tracking);
    }

    private void createLocationRequest() {
        // Fixes are requested every 1000 ms, but fixes that other apps cause are accepted as often
        // as every 500 ms, which is at most two per second.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Callback for the last location request.
     */
    private void onLastLocation(Task<Location> task) {
        // A successful task with a null result, for example when no fix has been cached yet, is
        // logged as a failure too.
        if (task.isSuccessful() && task.getResult() != null) {
            Location location = task.getResult();
            //do nothing
        } else {
            FileLogger.logInfo("Failed to get location.");
        }
    }

    private void onNmeaMessage(String sentence, long timestamp) {
        // trim strips surrounding whitespace, such as the line ending after the checksum, before
        // the sentence reaches the parser. A null sentence is skipped.
        if (sentence != null) nmeaProcessor.parse(sentence.trim());
    }

    /**
     * Handles all new location updates.
     */
    private void broadcastLocation(Location lastLocation) {
        // This is a LocalBroadcastManager broadcast, so it stays inside this app's process.
        // GPSReceiver reads the fix back under the same extra key.
        Intent intent = new Intent("com.dorlero.MapItFast.Services.backgroundservice.broadcast");
        intent.putExtra("com.dorlero.MapItFast.Services.backgroundservice.location", lastLocation);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        //binder interface to service
        FileLogger.logInfo("in onBind()");
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        FileLogger.logInfo("Background service OnCreate()");
        // onDestroy clears this handler and quits its thread's looper, so onCreate has to run
        // first.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel with an id that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

    }

    @Override
    public void onDestroy() {
        // Pending handler messages are cleared, the handler thread is stopped and location
        // updates are removed here.
        handler.removeCallbacksAndMessages(null);
        // Pending callbacks are cleared before the looper quits, and location sources are released
        // afterwards.
        handler.getLooper().quit();
        removeLocationUpdates();
    }


    /**
     * The service does not watch tracking state itself, so callers have to invoke this whenever
     * tracking starts or stops. The isForeground flag keeps startForeground and stopForeground
     * from running twice in a row, and stopForeground(true) also removes the notification.
     */
    public void updateForegroundState() {
        //if we're tracking a line or polygon we need to be in the foreground
        if (isTrackingActive()) {
            //see if we're already doing our job
            if (!isForeground) {
                startForeground(BackgroundService.FOREGROUND_NOTIFICATION_ID, buildNotification());
                isForeground = true;
            }
        } else {
            //we don't need to be in the foreground if we aren't tracking
            //remove the notification
            if (isForeground) {
                stopForeground(true);
                isForeground = false;
            }
        }
    }

    /**
     * Removes location updates from the FusedLocationProviderApi.
     */
    public void removeLocationUpdates() {
        // Each source is released and its fields set to null, so that requestLocationUpdates
        // builds fresh ones.
        FileLogger.logInfo("Removing location updates");
        try {
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
                fusedLocationClient = null;
                locationCallback = null;
            }
            if (locationManager != null) {
                if (nmeaListener != null) {
                    // OnNmeaMessageListener was added in Android N, so the listener is removed
                    // only on N and later. nmeaListener itself is kept and reused on the next
                    // request.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        locationManager.removeNmeaListener(nmeaListener);
                    }
                }
                // The parser and gpsListener are cleared only inside this branch. After a fused or
                // sensor session, locationManager is null, so both are kept and reused.
                if (nmeaProcessor != null) {
                    nmeaProcessor = null;
                }

                if (gpsListener != null) gpsListener = null;

                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
                locationManager = null;
            }

            if (trackLogger != null) {
                // The sensor logger is unhooked from the shared NMEA listener before it is
                // stopped.
                trackLogger.removeNmeaListener(nmeaListener);
                trackLogger.stop();
                trackLogger = null;
            }
        } catch (SecurityException ex) {
            FileLogger.logInfo("Lost location permission. Could not remove updates. " + ex);
        }
    }

    /**
     * Starting the service as well as binding to it keeps it running after the last client
     * unbinds. On Android O and later, startService throws IllegalStateException when the app is
     * in the background, so that case is only printed. The earlier sources are then removed, so
     * one listener is never registered twice.
     */
    public void requestLocationUpdates() {
        FileLogger.logInfo("Requesting location updates");
        Intent startIntent = new Intent(getApplicationContext(), BackgroundService.class);
        try {
            startService(startIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        removeLocationUpdates();
        try {
            if (gpsListener == null) {
                // Only the location and satellite callbacks act: fixes go to broadcastLocation and
                // the satellite count goes to GpsStatusActivity.
                gpsListener = new GpsListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onError(Exception ex) {

                    }

                    @Override
                    public void onLocationUpdated(Location location) {
                        broadcastLocation(location);
                    }

                    @Override
                    public void onSentence(String nmeaSentence) {
                    }

                    @Override
                    public void onSatelliteCounts(int satellitesInView, int satellitesUsed) {
                    }

                    @Override
                    public void onSatellitesUpdated(List<GpsSatellite> satellites) {
                        GpsStatusActivity.setSatelliteCount(satellites.size());
                    }
                };
            }


            if (nmeaProcessor == null) {
                nmeaProcessor = new NmeaGpsParser(gpsListener);
            }
            if (nmeaListener == null) {
                // The lambda forwards each raw NMEA sentence to onNmeaMessage, which passes it to
                // the parser.
                nmeaListener = (message, timestamp) -> onNmeaMessage(message, timestamp);
            }
            // A null gpsSource, or one of five characters or fewer, means an on-device source is
            // used. A six-character value already counts as an external sensor and skips this
            // whole block.
            if (Settings2.gpsSource == null || Settings2.gpsSource.length() <= 5) {
                // removeLocationUpdates has just set fusedLocationClient to null, so in practice
                // this test depends only on gpsEngine being 2.
                if (Settings2.gpsEngine == 2 && fusedLocationClient == null) {
                    FileLogger.logInfo("Background GPS Service Started. Used Fused Location Provider.");
                    /*
                    * Returns a [FusedLocationProviderClient]
                    *  that can be used to get location data from the [FusedLocationProviderApi]
                    * */
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(BackgroundService.this);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            // Handle locationResult
                            broadcastLocation(locationResult.getLastLocation());
                        }
                    };
                    createLocationRequest();
                    // The cached last fix is requested once here. Its completion only logs
                    // failures.
                    requestLastLocation();
                } else {
                    if (locationManager == null)
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (locationListener == null)
                        locationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(final Location location) {
                                // When gpsEngine is 1 on Android N or later, fixes arrive through
                                // the NMEA parser and gpsListener instead. Dropping them here
                                // means each fix is broadcast once.
                                if (!(Settings2.gpsEngine == 1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)) {
                                    broadcastLocation(location);
                                }
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                                //do nothing
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                                //do nothing
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                                //do nothing
                            }
                        };
                }
            }

            //if we are chasing a sensor then add the sensor listener
            if (Settings2.gpsSource != null && Settings2.gpsSource.length() > 5) {
                // Sentences from the sensor go through the same nmeaListener and NMEA parser as
                // the on-device NMEA path, so sensor fixes also reach broadcastLocation.
                trackLogger = new TrackLogger(this, Settings2.gpsSource, 5);
                trackLogger.addNmeaListener(nmeaListener);
                trackLogger.start();
            } else if (Settings2.gpsEngine == 2) {
                // Fused updates are delivered on the looper of the thread that calls this method.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } else {
                // The GPS provider is polled at least every 1000 ms with a minimum distance of 0,
                // so a fix is delivered even when the device has not moved.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                if (Settings2.gpsEngine == 1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    locationManager.addNmeaListener(nmeaListener);
                }
            }

        } catch (SecurityException ex) {
            FileLogger.logInfo("Lost location permission. Could not request updates. " + ex);
        }
    }

    private void requestLastLocation() {
        try {
            // The call is wrapped in try/catch because getLastLocation throws SecurityException
            // when location permission is missing.
            fusedLocationClient.getLastLocation().addOnCompleteListener(task -> onLastLocation(task));
        } catch (SecurityException e) {
            FileLogger.logInfo("Lost location permission." + e);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        FileLogger.logInfo("in onRebind()");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.logInfo("Service started");
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileLogger.logInfo("Last client unbound from service");
        // Returning true makes the system call onRebind when a client binds again later.
        return true;
    }


    // remaining private vars

    private final IBinder binder = new ServiceBinder();

    // used to access the service
    public class ServiceBinder extends Binder {
        /**
         * Returning the outer instance lets clients in the same process call
         * requestLocationUpdates and updateForegroundState directly.
         */
        public BackgroundService getService() {

            // Return this instance so clients can call public methods.
            return BackgroundService.this;
        }
    }

    /**
     * Only updateForegroundState sets this flag; onCreate does not enter the foreground.
     */
    private boolean isForeground = false;

    private Handler handler;

    private LocationManager locationManager;

    /**
     * This one listener instance is shared by the platform location manager and TrackLogger, and
     * it survives removeLocationUpdates.
     */
    private OnNmeaMessageListener nmeaListener;

    private GpsListener gpsListener;
    private NmeaGpsParser nmeaProcessor;
    private TrackLogger trackLogger;
}
