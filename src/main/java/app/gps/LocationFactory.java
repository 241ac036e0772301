/*
 * Abstract source of new Location objects, one per createLocation call.
 */
package app.gps;

import android.location.Location;

public abstract class LocationFactory {
    public abstract Location createLocation();
}
