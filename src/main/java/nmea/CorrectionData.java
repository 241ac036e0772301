package nmea;

import java.util.Set;

/**
 * Receives the values CommandWriter reads from NMEA sentences: velocity (RMC), position (GGA),
 * satellites in view (GSV), active satellites (GSA) and position error estimates (GST).
 */
public interface CorrectionData {

    /**
     * Fix mode from GSA.
     */
    enum SatelliteStatus {
        NONE,
        FIX_2D,
        FIX_3D
    }

    /**
     * Fix quality from GGA, in the order of its numeric values 0..8.
     */
    enum CorrectionInfo {
        INVALID,
        GPS,
        DGPS,
        PPS,
        RTK,
        FLOAT_RTK,
        ESTIMATED,
        MANUAL,
        SIMULATION
    }

    void onStart();

    void onStop();

    void onError(Exception exception);

    void onSentence(String sentence);

    void onSatelliteCounts(int numberInView, int numberInFix);

    /**
     * ts is the date and time of the fix in ms since the epoch (UTC), timeRef the time of day in ms,
     * which is the same value onPosition receives for the same fix.
     */
    void onVelocity(long ts, long timeRef, double lat, double lng, float speed, float bearing);

    /**
     * ts is the time of day of the fix in ms (UTC); satellites is the number of satellites used.
     */
    void onPosition(long ts, double lat, double lng, float altitude, CorrectionInfo correctionInfo, int satellites, float hdop);

    /**
     * index counts the satellites across all GSV sentences of one set, from 0.
     */
    void onSatellite(int total, int index, int prn, float elevation, float azimuth, Integer signal);

    void onSatelliteStatus(SatelliteStatus status, Set<Integer> prns, float pdop, float hdop, float vdop);

    /**
     * Standard deviations of the latitude and longitude errors in metres.
     */
    void onCorrection(double corrLat, double corrLng, int status);
}
