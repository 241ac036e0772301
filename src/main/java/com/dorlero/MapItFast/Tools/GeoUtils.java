/*
 * Spherical-earth helpers for locations: projecting a point along a bearing by an angular
 * distance, and finding the initial bearing and great-circle distance between two points. It also
 * formats and parses dates, converts metres to feet and rounds decimals. Angles go through the
 * private toRadians and toDegrees helpers or their Math equivalents. The parse helpers turn bad
 * input into 0 or the current time instead of throwing.
 */
package com.dorlero.MapItFast.Tools;

import android.location.Location;

import org.locationtech.jts.geom.Coordinate;

import java.text.DecimalFormat;
import java.util.Calendar;

@SuppressWarnings("ALL")
public class GeoUtils {
    // angularDistance is in radians, bearing in degrees
    public static Coordinate destinationPoint(Location location, double angularDistance, double bearing){
        double latitute1 = toRadians(location.getLatitude());
        double longitude1 = toRadians(location.getLongitude());

        // New latitude from the spherical destination formula asin(sin lat1 cos d + cos lat1 sin d
        // cos bearing).
        double latitute2 = Math.asin(Math.sin(latitute1) * Math.cos(angularDistance) +
                Math.cos(latitute1) * Math.sin(angularDistance) * Math.cos(toRadians(bearing)));
        double longitude2 = longitude1;

        double sigma;
        double phi;
        // At a pole the cosine of the new latitude is 0 and the division below cannot be made, so
        // the start longitude is kept.
        if(Math.cos(latitute2) != 0){
            if(longitude1 < 0){
                bearing = bearing + 180;
                if(bearing > 360){
                    bearing = bearing - 360;
                }
                if(bearing < 0){
                    bearing = bearing + 360;
                }
                sigma = Math.asin(Math.sin(toRadians(bearing)) * Math.sin(angularDistance) / Math.cos(latitute2));
                phi = longitude1 - sigma + Math.PI - Math.PI;
            }else{
                sigma = Math.asin((Math.sin(toRadians(bearing)) * Math.sin(angularDistance)) / Math.cos(latitute2));
                phi  = longitude1 + sigma + Math.PI - Math.PI;
            }
            // Wraps the longitude into [-pi, pi). For phi = 3.5, floor((3.5 + pi) / 2pi) = 1,
            // giving 3.5 - 6.283 = -2.783.
            longitude2 = phi - 2 * Math.PI * Math.floor((phi + Math.PI) / (2 * Math.PI));
        }
        // A JTS Coordinate takes x, y, z, so longitude goes first and the start altitude is
        // carried over unchanged.
        return new Coordinate(toDegrees(longitude2), toDegrees(latitute2), location.getAltitude());
    }


    /**
     * Same projection as destinationPoint, returned as a Location. Accuracy, bearing, altitude,
     * speed and time are copied from the input, only latitude and longitude change, and the
     * provider name is empty.
     */
    public static Location destinationLocation(Location location, double angularDistance, double bearing){
        double latitute1 = toRadians(location.getLatitude());
        double longitude1 = toRadians(location.getLongitude());

        double latitute2 = Math.asin(Math.sin(latitute1) * Math.cos(angularDistance) +
                Math.cos(latitute1) * Math.sin(angularDistance) * Math.cos(toRadians(bearing)));
        double longitude2 = longitude1;

        double sigma;
        double phi;
        if(Math.cos(latitute2) != 0){
            if(longitude1 < 0){
                bearing = bearing + 180;
                if(bearing > 360){
                    bearing = bearing - 360;
                }
                if(bearing < 0){
                    bearing = bearing + 360;
                }
                sigma = Math.asin(Math.sin(toRadians(bearing)) * Math.sin(angularDistance) / Math.cos(latitute2));
                phi = longitude1 - sigma + Math.PI - Math.PI;
            }else{
                sigma = Math.asin((Math.sin(toRadians(bearing)) * Math.sin(angularDistance)) / Math.cos(latitute2));
                phi  = longitude1 + sigma + Math.PI - Math.PI;
            }
            longitude2 = phi - 2 * Math.PI * Math.floor((phi + Math.PI) / (2 * Math.PI));
        }
        Location loc = new Location("");
        loc.setLatitude(toDegrees(latitute2));
        loc.setLongitude(toDegrees(longitude2));
        loc.setAccuracy(location.getAccuracy());
        loc.setBearing(location.getBearing());
        loc.setAltitude(location.getAltitude());
        loc.setSpeed(location.getSpeed());
        loc.setTime(location.getTime());
        return loc;
    }


    /**
     * x values are latitudes and y values longitudes, in degrees. Returns the initial great-circle
     * bearing from the first point to the second as atan2 of the east and north components,
     * shifted into [0, 360); an atan2 result of -90 becomes (-90 + 360) % 360 = 270.
     */
    public static Double bearing(double x1, double y1, double x2, double y2) {
        x1 = Math.toRadians(x1);
        x2 = Math.toRadians(x2);
        double deltaY = Math.toRadians(y2 - y1);

        double y = Math.sin(deltaY) * Math.cos(x2);
        double x = Math.cos(x1)*Math.sin(x2) -
                Math.sin(x1)*Math.cos(x2)*Math.cos(deltaY);
        double bearing = Math.atan2(y, x);

        bearing = Math.toDegrees(bearing);
        bearing = (bearing + 360) % 360;

        return bearing;
    }

    /**
     * Uses the spherical law of cosines; min caps rounding error so that values a hair above 1 do
     * not turn acos into NaN. The central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles. K converts to kilometres, N back to nautical miles, and
     * any other unit leaves the result in miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        dist = Math.acos(Math.min(dist, 1.0));
        dist = toDegrees(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * Produces the full weekday name, short month name, two-digit day, four-digit year and 12-hour
     * time with minutes, then an upper-case AM or PM because of %Tp; the names follow the default
     * locale.
     */
    public static String formatCalendar(Calendar calendar){
        return String.format(
                "%1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp",
                calendar);
    }

    public static String formatDateTime(org.joda.time.DateTime dateTime){
        // Two-digit month and day, a 12-hour clock with seconds, and an AM/PM marker.
        return org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a").print(dateTime);
    }

    /**
     * 3.2808399 is feet per metre. With roundPlaces 0 the result is truncated toward zero, not
     * rounded. Otherwise DecimalFormat with the pattern #. plus one # per place rounds half-even;
     * for example, 1 m at 2 places becomes 3.2808399, formatted as 3.28. If the formatted text
     * cannot be parsed back, the unrounded feet value is returned.
     */
    public static double metersToFeet(double meters, int roundPlaces){
        meters = meters * 3.2808399;
        if(roundPlaces == 0)
            return ((int)meters);
        StringBuilder format = new StringBuilder();
        format.append("#.");
        for(int i = 0; i < roundPlaces; i++){
            format.append("#");
        }
        DecimalFormat roundFormatter = new DecimalFormat(format.toString());
        try {
            meters = Double.valueOf(roundFormatter.format(meters));
        }catch (Exception    e){}
        return meters;
    }

    /**
     * Float version of metersToFeet with the same truncation and rounding rules.
     */
    public static float metersToFeetFloat(float meters, int roundPlaces){
        meters = (float)(meters * 3.2808399);
        if(roundPlaces == 0)
            return ((int)meters);
        StringBuilder format = new StringBuilder();
        format.append("#.");
        for(int i = 0; i < roundPlaces; i++){
            format.append("#");
        }
        DecimalFormat roundFormatter = new DecimalFormat(format.toString());
        try {
            meters = Float.valueOf(roundFormatter.format(meters));
        }catch (Exception    e){}
        return meters;
    }

    /**
     * Rounding goes through text: 1.256 at 2 places formats as 1.26 and is parsed back. Only
     * NumberFormatException is caught here.
     */
    public static double roundDouble(double value, int roundPlaces){
        if(roundPlaces == 0)
            return ((int)value);
        StringBuilder format = new StringBuilder();
        format.append("#.");
        for(int i = 0; i < roundPlaces; i++){
            format.append("#");
        }
        DecimalFormat roundFormatter = new DecimalFormat(format.toString());
        try {
            value = Double.valueOf(roundFormatter.format(value));
        }catch (NumberFormatException e){}
        return value;
    }

    public static float roundFloat(float value, int roundPlaces){
        if(roundPlaces == 0)
            return ((int)value);
        StringBuilder format = new StringBuilder();
        format.append("#.");
        for(int i = 0; i < roundPlaces; i++){
            format.append("#");
        }
        DecimalFormat roundFormatter = new DecimalFormat(format.toString());
        try {
            value = Float.valueOf(roundFormatter.format(value));
        }catch (NumberFormatException e){}
        return value;
    }
    /**
     * Same as roundFloat, except that any exception from parsing the formatted text, not only
     * NumberFormatException, leaves the value unrounded.
     */
    public static float roundFloatLenient(float value, int roundPlaces){
        if(roundPlaces == 0)
            return ((int)value);
        StringBuilder format = new StringBuilder();
        format.append("#.");
        for(int i = 0; i < roundPlaces; i++){
            format.append("#");
        }
        DecimalFormat roundFormatter = new DecimalFormat(format.toString());
        try {
            value = Float.valueOf(roundFormatter.format(value));
        }catch (Exception e){}
        return value;
    }

    /**
     * The month is parsed as text, per "MMM". Any failure returns a default-constructed DateTime rather
     * than null.
     */
    public static org.joda.time.DateTime parseDate(String dateValue){
        org.joda.time.DateTime date = null;
        String dateFormat = "yyyy-MMM-dd";
        try{
            date = org.joda.time.DateTime.parse(dateValue, org.joda.time.format.DateTimeFormat.forPattern(dateFormat));
        }catch (Exception e){
            // The fallback is the current instant in the default time zone, so a failed parse
            // looks like the present moment to callers.
            date = new org.joda.time.DateTime();
        }
        return date;
    }

    /**
     * Non-numeric text gives 0. Only NumberFormatException is caught, so a null string reaches the
     * caller as the NullPointerException from Double.parseDouble; parseFloatOrZero behaves the
     * same way with Float.parseFloat.
     */
    public static double parseDoubleOrZero(String value){
        double returnee = 0;
        try{
            returnee = Double.parseDouble(value);
        }catch (NumberFormatException e){
            returnee = 0;
        }
        return returnee;
    }

    public static float parseFloatOrZero(String value){
        float returnee = 0;
        try{
            returnee = Float.parseFloat(value);
        }catch (NumberFormatException e){
            returnee = 0;
        }
        return returnee;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so null, non-numeric and
     * out-of-range text all give 0.
     */
    public static int parseIntOrZero(String value){
        int returnee = 0;
        try{
            returnee = Integer.parseInt(value);
        }catch (NumberFormatException e){
            returnee = 0;
        }
        return returnee;
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }
    private static double toDegrees(double rad) {
        return rad * 180.0 / Math.PI;
    }


}
