/*
 * Builds Android Locations and satellite lists from NMEA callbacks: parse passes each sentence to
 * a CommandWriter that was built with this object as its CorrectionData. Position and velocity
 * arrive as separate parts, and a bit mask merges them into one shared Location, which is reported
 * once both parts carry the same timestamp. Satellites are buffered by index and sent as one list
 * when all announced slots are filled and the PRNs used in the fix are known.
 */
package app.gps;

import android.location.Location;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import nmea.CommandWriter;
import nmea.CorrectionData;

public class NmeaGpsParser implements CorrectionData {
    private final GpsListener listener;
    private final LocationFactory locationFactory;
    private final CommandWriter commandWriter;
    private Location location;
    /**
     * Holds 24 slots, indexed by each satellite's position in the report.
     */
    private GpsSatellite[] satellites = new GpsSatellite[24];
    private int satelliteCount;
    /**
     * The PRNs used in the current fix: null until a satellite-status callback supplies them, and
     * null again after each flush.
     */
    private Set<Integer> usedPrns;
    private int flags;
    /**
     * Timestamp of the part recorded in flags; a part with a different timestamp starts a new
     * Location.
     */
    private long lastTimestamp;
    /**
     * Time of the latest correction, with 0 meaning none has arrived; lastAccuracy holds its
     * distance.
     */
    private long lastFixTime = 0;
    private double lastAccuracy = -1;

    public NmeaGpsParser(GpsListener listener) {
        // The default factory names each Location "nmea-parser".
        this(listener, new LocationFactory() {
            @Override
            public Location createLocation() {

                return new Location("nmea-parser");
            }
        });
    }

    /**
     * True only when slots 0 to satelliteCount-1 are all filled, and trivially true for a count of
     * 0.
     */
    private boolean hasAllSatellites() {
        for (int i = 0; i < satelliteCount; i++) {
            if (satellites[i] == null) {
                return false;
            }
        }
        return true;
    }

    private void ensureLocation(long ts) {
        // A part with a new timestamp replaces the Location and clears the mask, so an unmatched
        // half of an older fix is dropped unreported.
        if ((location == null) || (ts != lastTimestamp)) {
            location = locationFactory.createLocation();
            resetFlags();
        }
    }

    private void storeSatellite(int index, int total, int prn, float elevation, float azimuth, Integer snr) {
        // Out-of-range indexes and totals are ignored, so every write stays within the 24 slots.
        if ((index < 0) || (index >= satellites.length) || (total < 0) || (total > satellites.length)) {
            return;
        }
        if (satelliteCount != total) {
            satelliteCount = total;
        }
        GpsSatellite satellite = new GpsSatellite(prn);
        satellite.setAzimuth(azimuth);
        satellite.setElevation(elevation);

        if (snr == null) {
            snr = -1;
        }
        satellite.setSnr(snr);
        satellites[index] = satellite;
    }

    private void resetFlags() {
        this.flags = 0;
        this.lastTimestamp = 0;
    }

    // 1 = velocity part, 2 = position part; the location is reported once both have arrived
    private void updateFlags(long ts, int newFlags) {
        int currentFlags = flags;
        // Example: flags 1 from velocity plus a new 2 gives 3, so the location is reported and the
        // mask cleared; a repeated 1 keeps the mask at 1 and only refreshes lastTimestamp.
        if (((newFlags & 3) | currentFlags) == 3) {
            listener.onLocationUpdated(location);
            resetFlags();
        } else {
            flags = newFlags | currentFlags;
            lastTimestamp = ts;
        }
    }

    private void flushSatellites() {
        // The count, all of its slots and the used PRN set must all be present, so whichever
        // callback completes them triggers the flush.
        if ((satelliteCount <= 0) || (this.hasAllSatellites() == false) || (usedPrns == null)) {
            return;
        }
        for (GpsSatellite sat : satellites) {
            if (sat == null) {
                break;
            }
            sat.setUsedInFix(usedPrns.contains(sat.getPrn()));
            sat.setHasAlmanac(true);
            sat.setHasEphemeris(true);
        }
        // A copy of the first satelliteCount entries is delivered, so clearing the buffer
        // afterwards leaves the list intact.
        listener.onSatellitesUpdated(Arrays.asList(Arrays.copyOf(satellites, satelliteCount)));
        Arrays.fill(satellites, null);
        usedPrns = null;
        satelliteCount = 0;
    }


    @Override
    public synchronized void onError(Exception exception) {
        listener.onError(exception);
    }

    @Override
    public synchronized void onSentence(String sentence) {
        listener.onSentence(sentence);
    }

    @Override
    public synchronized void onSatelliteCounts(int numberInView, int numberInFix) {

        listener.onSatelliteCounts(numberInView, numberInFix);
    }

    @Override
    public synchronized void onStop() {
        listener.onStop();
    }

    @Override
    public synchronized void onVelocity(long ts, long timeRef, double lat, double lng, float speed, float bearing) {
        ensureLocation(timeRef);
        // The fix time comes from the local clock at arrival, not from the NMEA timestamp.
        location.setTime(System.currentTimeMillis());
        location.setSpeed(speed);

        location.setBearing(bearing);
        updateFlags(timeRef, 1);
    }

    @Override
    public void onSatelliteStatus(CorrectionData.SatelliteStatus status, Set<Integer> prns, float pdop, float hdop, float vdop) {
        usedPrns = prns;
        flushSatellites();
    }

    @Override
    public synchronized void onPosition(long ts, double lat, double lng, float altitude, CorrectionData.CorrectionInfo correctionInfo, int satellites, float hdop) {
        ensureLocation(ts);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);

        // a correction received within the last 3 seconds overrides the HDOP-based estimate
        if (lastFixTime != 0 && System.currentTimeMillis() - lastFixTime < 3000) {

            // Example: a correction of (0.3, 0.4) gives an accuracy of 0.5 for 3 seconds; without
            // one, an HDOP of 1.2 gives 4.8.
            location.setAccuracy((float) lastAccuracy);
        } else location.setAccuracy(hdop * 4.0f);
        GpsStatusActivity.setCorrection(correctionInfo);
        updateFlags(ts, 2);
    }

    @Override
    public synchronized void onSatellite(int total, int index, int prn, float elevation, float azimuth, Integer signal) {

        storeSatellite(index, total, prn, elevation, azimuth, signal);
        flushSatellites();
    }

    @Override
    public void onCorrection(double corrLat, double corrLng, int status) {
        lastFixTime = System.currentTimeMillis();
        // hypot(3, 4) = 5 becomes the accuracy that onPosition applies for the next 3 seconds.
        lastAccuracy = Math.hypot(corrLat, corrLng);

    }

    public synchronized void parse(String sentence) {
        commandWriter.parse(sentence);
    }

    @Override
    public synchronized void onStart() {
        listener.onStart();
    }

    public NmeaGpsParser(GpsListener listener, LocationFactory locationFactory) {
        this.listener = listener;
        this.locationFactory = locationFactory;
        commandWriter = new CommandWriter(this);
        Objects.requireNonNull(listener);
    }
}
