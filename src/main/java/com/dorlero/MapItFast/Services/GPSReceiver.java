/*
 * Receives the location broadcasts that BackgroundService sends and passes each non-null fix to
 * the main activity, which stores it as lastLocation and forwards it to gpsTracker.
 */
package com.dorlero.MapItFast.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dorlero.MapItFast.MapItFastMobile;

public class GPSReceiver extends BroadcastReceiver {
    //an instance of out main activity
    MapItFastMobile activity;

    /*
    * Initialize the receiver
    * */
    public GPSReceiver(MapItFastMobile act) {
        activity = act;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Location loc = intent.getParcelableExtra("com.dorlero.MapItFast.Services.backgroundservice.location");
        // Intents without the location extra are ignored.
        if (loc != null) {
            activity.lastLocation = loc;
            activity.gpsTracker.updateLocation(loc);
        }
    }

}
