/*
 * Callbacks that a GPS source reports to: errors, locations, satellite lists and counts, raw
 * sentences, start and stop.
 */
package app.gps;

import android.location.Location;

import java.util.List;

public interface GpsListener {
    void onError(Exception e);

    void onLocationUpdated(Location l);

    void onSatellitesUpdated(List<GpsSatellite> s);

    void onSentence(String sentence);

    void onSatelliteCounts(int inView, int inFix);

    void onStop();

    void onStart();

}
