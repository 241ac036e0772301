/*
 * Projects a WGS84 latitude and longitude to UTM once, in the constructor, and stores the result
 * in public fields. The duplicate names are copied at the end, so changing one field later leaves
 * its twin as it was. zoneOf picks the zone with the Norway and Svalbard exceptions, bandOf the
 * letter, and meridianArc the arc length behind the northing; CoordinateProjection runs the
 * inverse with the same package-level constants.
 */
package com.dorlero.MapItFast.Tools;

/**
 * A WGS84 latitude/longitude and its UTM coordinates. The constructor works out the zone, the
 * latitude band letter and the easting/northing in metres. Several names stand for the same
 * value: zone and zoneNumber; zoneLetter, letter, hemisphere and band (the band letter, "N" or
 * later is the northern hemisphere); easting and x; northing and y.
 */
public class LatLonPoint {
    static final double SEMI_MAJOR_AXIS = 6378137.0;
    static final double FLATTENING = 1 / 298.257223563;
    static final double SCALE_FACTOR = 0.9996;
    static final double FALSE_EASTING = 500000.0;
    static final double FALSE_NORTHING_SOUTH = 10000000.0;
    private static final String BAND_LETTERS = "CDEFGHJKLMNPQRSTUVWXX";

    public double latitude;
    public double longitude;
    public double easting;
    public double northing;
    public double x;
    public double y;
    public int zone;
    public int zoneNumber;
    public char zoneLetter;
    public char letter;
    public char hemisphere;
    public char band;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        zone = zoneOf(latitude, longitude);
        zoneLetter = bandOf(latitude);

        double e2 = FLATTENING * (2 - FLATTENING);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(latitude);
        double centralMeridian = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double lambda = Math.toRadians(longitude);

        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);
        double tanPhi = Math.tan(phi);
        double n = SEMI_MAJOR_AXIS / Math.sqrt(1 - e2 * sinPhi * sinPhi);
        double t = tanPhi * tanPhi;
        double c = ep2 * cosPhi * cosPhi;
        // Longitude offset from the zone's central meridian in radians, scaled by cos(phi); for
        // zone 15 that meridian is -93 degrees.
        double a = cosPhi * (lambda - centralMeridian);
        double m = meridianArc(phi, e2);

        easting = SCALE_FACTOR * n * (a + (1 - t + c) * a * a * a / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + FALSE_EASTING;
        northing = SCALE_FACTOR * (m + n * tanPhi * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
        // Southern latitudes get the 10,000,000 m false northing so their northings stay positive.
        if (latitude < 0) {
            northing += FALSE_NORTHING_SOUTH;
        }

        zoneNumber = zone;
        letter = zoneLetter;
        hemisphere = zoneLetter;
        band = zoneLetter;
        x = easting;
        y = northing;
    }

    static double meridianArc(double phi, double e2) {
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        return SEMI_MAJOR_AXIS * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    private static int zoneOf(double latitude, double longitude) {
        // Six-degree zones counted from -180; longitude -93 gives floor(87 / 6) + 1 = 15, and
        // longitude 180 gives 61, which the clamp turns into 60.
        int zone = (int) Math.floor((longitude + 180) / 6) + 1;
        if (zone > 60) {
            zone = 60;
        }
        if (zone < 1) {
            zone = 1;
        }
        // Norway and Svalbard use widened zones.
        if (latitude >= 56 && latitude < 64 && longitude >= 3 && longitude < 12) {
            zone = 32;
        }
        // From 72 to 84 degrees zones 32, 34 and 36 are never chosen; longitudes from 42 east keep
        // the plain six-degree zone.
        if (latitude >= 72 && latitude < 84) {
            if (longitude >= 0 && longitude < 9) zone = 31;
            else if (longitude >= 9 && longitude < 21) zone = 33;
            else if (longitude >= 21 && longitude < 33) zone = 35;
            else if (longitude >= 33 && longitude < 42) zone = 37;
        }
        return zone;
    }

    private static char bandOf(double latitude) {
        if (latitude < -80) {
            return 'C';
        }
        if (latitude >= 84) {
            return 'X';
        }
        // Latitude 0 gives index 10, N; -0.5 gives index 9, M. Latitudes below -80 or from 84 up
        // are handled above, which keeps the index inside the string.
        return BAND_LETTERS.charAt((int) Math.floor((latitude + 80) / 8));
    }
}
