/*
 * Converts UTM to latitude and longitude with the inverse transverse Mercator series on the WGS84
 * ellipsoid, using the constants LatLonPoint defines. Both constructors reduce their input to
 * zone, hemisphere, easting and northing and run convert, which fills latitude and longitude in
 * degrees.
 */
package com.dorlero.MapItFast.Tools;

/**
 * Converts a UTM position (zone, band letter or hemisphere, easting and northing in metres) back
 * to a WGS84 latitude and longitude.
 */
public class CoordinateProjection {
    public double latitude;
    public double longitude;

    /**
     * @param zoneLetter the latitude band letter; "N" and the letters after it are the northern
     *                   hemisphere.
     */
    public CoordinateProjection(int zone, char zoneLetter, double easting, double northing) {
        convert(zone, Character.toUpperCase(zoneLetter) >= 'N', easting, northing);
    }

    /**
     * @param utm "zone hemisphere easting northing", the hemisphere being "N" or "S", for
     *            example "15 N 500000.0 4649776.0".
     */
    public CoordinateProjection(String utm) {
        String[] parts = utm.trim().split("\\s+");
        int zone = Integer.parseInt(parts[0]);
        // Only "S", in any case, counts as south; any other text, a band letter such as "M"
        // included, is taken as north. Fewer than four fields or a non-numeric field throws.
        boolean north = !parts[1].equalsIgnoreCase("S");
        convert(zone, north, Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
    }

    private void convert(int zone, boolean north, double easting, double northing) {
        double a = LatLonPoint.SEMI_MAJOR_AXIS;
        double f = LatLonPoint.FLATTENING;
        double e2 = f * (2 - f);
        double ep2 = e2 / (1 - e2);
        double k0 = LatLonPoint.SCALE_FACTOR;

        double x = easting - LatLonPoint.FALSE_EASTING;
        // Removing the false northing from a southern northing gives a negative distance from the
        // equator, and so a negative latitude.
        double y = north ? northing : northing - LatLonPoint.FALSE_NORTHING_SOUTH;

        double m = y / k0;
        double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        // Footpoint latitude: the latitude whose meridian arc equals m, found from the rectifying
        // latitude mu by a series in e1.
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

        double sinPhi1 = Math.sin(phi1);
        double cosPhi1 = Math.cos(phi1);
        double tanPhi1 = Math.tan(phi1);
        double n1 = a / Math.sqrt(1 - e2 * sinPhi1 * sinPhi1);
        double t1 = tanPhi1 * tanPhi1;
        double c1 = ep2 * cosPhi1 * cosPhi1;
        double r1 = a * (1 - e2) / Math.pow(1 - e2 * sinPhi1 * sinPhi1, 1.5);
        // Scaled distance from the central meridian; at easting 500000, x and d are 0, so phi
        // equals phi1 and lambda is 0.
        double d = x / (n1 * k0);

        double phi = phi1 - (n1 * tanPhi1 / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lambda = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cosPhi1;

        latitude = Math.toDegrees(phi);
        // Adds lambda to the zone's central meridian; zone 15 gives (15 - 1) * 6 - 180 + 3 = -93
        // degrees.
        longitude = (zone - 1) * 6 - 180 + 3 + Math.toDegrees(lambda);
    }
}
