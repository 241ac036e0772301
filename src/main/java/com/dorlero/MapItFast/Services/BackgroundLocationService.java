/*
 * Bound service that starts in the foreground as soon as it is created. Its notification uses the
 * channel, id, title and tracking summary provided by BackgroundService. It returns an empty
 * binder, asks not to be recreated after the system kills it, and on destroy detaches its
 * placeholder location listener if a location manager is set.
 */
package com.dorlero.MapItFast.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

public class BackgroundLocationService extends Service {

    private final LocalBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private NoOpLocationListener locationListener;

    public class LocalBinder extends Binder {
    }

    public BackgroundLocationService() {
    }

    /**
     * The notification is ongoing, so the user cannot swipe it away. Its action opens the main
     * activity with request code 0.
     */
    private Notification buildNotification() {
        String summary = BackgroundService.getTrackingSummary();
        Intent notificationIntent = new Intent(this, MapItFastMobile.class);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        return new NotificationCompat.Builder(this, BackgroundService.CHANNEL_ID)
                .addAction(R.drawable.ic_launch, getString(R.string.launch_activity), intent)
                .setContentText(summary)
                .setContentTitle(BackgroundService.getTrackingText(this))
                .setOngoing(true)
                .setPriority(1)
                .setSmallIcon(R.drawable.mif_icon)
                .setTicker(summary)
                .setWhen(System.currentTimeMillis()).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //binder interface to service
        return binder;
    }

    @Override
    public void onCreate() {
        //start in the foreground with the tracking notification
        Log.i("BackgroundService", "onCreate");
        // This uses the same notification id and channel as BackgroundService, so both services
        // show their tracking status in one notification slot.
        startForeground(BackgroundService.FOREGROUND_NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            try {
                // A failure here is only logged, so destroying the service always completes.
                locationManager.removeUpdates(locationListener);
            } catch (Exception ex) {
                Log.i("BackgroundService", "fail to remove location listners, ignore", ex);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate this service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * A listener that ignores every fix, so it is only something to register and remove.
     */
    private class NoOpLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        }
    }

}
