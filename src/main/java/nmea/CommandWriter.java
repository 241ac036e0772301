/*
 * Turns NMEA 0183 sentences into typed callbacks on a CorrectionData handler. parse checks the
 * optional checksum and reports the raw sentence. It then dispatches on the last three letters of
 * the first field to a field parser, which converts coordinates, times and speeds with the static
 * helpers. The only state kept between calls is the satellites-in-view total from the latest GSV
 * sentence, which a later GGA reports, so it is 0 until a GSV arrives. Exceptions thrown while
 * parsing go to onError, not to the caller.
 */
package nmea;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Parses one NMEA 0183 sentence at a time and passes its values to a CorrectionData handler.
 * Sentences with a wrong checksum are dropped; unknown sentence types are only reported through
 * onSentence.
 */
public class CommandWriter {
    private static final float KNOTS_TO_METERS_PER_SECOND = 0.514444f;

    private final CorrectionData handler;
    private int satellitesInView;

    public CommandWriter(CorrectionData handler) {
        this.handler = handler;
    }

    public void parse(String sentence) {
        if (sentence == null || !sentence.startsWith("$")) {
            return;
        }
        try {
            String body = sentence.substring(1);
            int star = body.indexOf('*');
            // A sentence without '*' is not checked. trim drops a trailing CR/LF, and only the
            // first two hex digits are compared; fewer than two digits counts as a mismatch.
            if (star >= 0) {
                String given = body.substring(star + 1).trim();
                body = body.substring(0, star);
                if (given.length() < 2 || Integer.parseInt(given.substring(0, 2), 16) != checksum(body)) {
                    return;
                }
            }
            // Every sentence that passes the checksum reaches onSentence, even types the switch
            // ignores or whose fields later fail to parse.
            handler.onSentence(sentence);

            // Limit -1 keeps trailing empty fields, so field indexes stay fixed when the last
            // values are blank.
            String[] f = body.split(",", -1);
            if (f[0].length() < 5) {
                return;
            }
            // The first two letters are the talker, so GPGGA and GNGGA both select GGA.
            String type = f[0].substring(f[0].length() - 3);
            switch (type) {
                case "RMC":
                    parseRmc(f);
                    break;
                case "GGA":
                    parseGga(f);
                    break;
                case "GSV":
                    parseGsv(f);
                    break;
                case "GSA":
                    parseGsa(f);
                    break;
                case "GST":
                    parseGst(f);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            handler.onError(e);
        }
    }

    /**
     * XOR of the characters between '$' and '*'.
     */
    private static int checksum(String body) {
        // For example, body "AB" gives 0x41 ^ 0x42 = 0x03, which matches the digits "03" after
        // '*'.
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return sum & 0xFF;
    }

    // $GPRMC,hhmmss.ss,A,llll.ll,a,yyyyy.yy,a,speed(kn),course,ddmmyy,...
    private void parseRmc(String[] f) {
        if (f.length < 10 || !"A".equals(f[2])) {
            return;
        }
        long time = parseTime(f[1]);
        long date = parseDate(f[9]);
        double lat = parseCoordinate(f[3], f[4]);
        double lng = parseCoordinate(f[5], f[6]);
        float speed = parseFloat(f[7]) * KNOTS_TO_METERS_PER_SECOND;
        float bearing = parseFloat(f[8]);
        // An empty date field makes parseDate return 0, so ts is then only the time of day.
        handler.onVelocity(date + time, time, lat, lng, speed, bearing);
    }

    // $GPGGA,hhmmss.ss,llll.ll,a,yyyyy.yy,a,quality,satellites,hdop,altitude,M,...
    private void parseGga(String[] f) {
        if (f.length < 10) {
            return;
        }
        int quality = f[6].isEmpty() ? 0 : Integer.parseInt(f[6]);
        if (quality <= 0) {
            return;
        }
        CorrectionData.CorrectionInfo[] values = CorrectionData.CorrectionInfo.values();
        // Quality 0 or empty has already returned above; other values index CorrectionInfo by
        // ordinal, so 4 gives RTK, and values past SIMULATION fall back to INVALID.
        CorrectionData.CorrectionInfo info = quality < values.length ? values[quality] : CorrectionData.CorrectionInfo.INVALID;
        int satellites = f[7].isEmpty() ? 0 : Integer.parseInt(f[7]);
        long time = parseTime(f[1]);
        double lat = parseCoordinate(f[2], f[3]);
        double lng = parseCoordinate(f[4], f[5]);
        handler.onSatelliteCounts(satellitesInView, satellites);
        handler.onPosition(time, lat, lng, parseFloat(f[9]), info, satellites, parseFloat(f[8]));
    }

    // $GPGSV,messages,number,inView,(prn,elevation,azimuth,snr)x1..4
    private void parseGsv(String[] f) {
        if (f.length < 4) {
            return;
        }
        int number = Integer.parseInt(f[2]);
        int total = Integer.parseInt(f[3]);
        satellitesInView = total;
        for (int i = 0; i < 4; i++) {
            int at = 4 + i * 4;
            // Stops at a block cut short by the end of the sentence or one with an empty PRN.
            if (at + 3 >= f.length || f[at].isEmpty()) {
                break;
            }
            // number is the 1-based message number, and each message holds up to four four-field
            // blocks starting at field 4, so message 2, block 3 gives index (2 - 1) * 4 + 2 = 6.
            int index = (number - 1) * 4 + i;
            Integer snr = f[at + 3].isEmpty() ? null : Integer.valueOf(f[at + 3]);
            handler.onSatellite(total, index, Integer.parseInt(f[at]), parseFloat(f[at + 1]), parseFloat(f[at + 2]), snr);
        }
    }

    // $GPGSA,mode,fix(1-3),prn x12,pdop,hdop,vdop
    private void parseGsa(String[] f) {
        if (f.length < 18) {
            return;
        }
        // An empty fix field counts as 1, which maps to NONE like any value other than 2 or 3.
        int fix = f[2].isEmpty() ? 1 : Integer.parseInt(f[2]);
        CorrectionData.SatelliteStatus status = fix == 3 ? CorrectionData.SatelliteStatus.FIX_3D
                : fix == 2 ? CorrectionData.SatelliteStatus.FIX_2D : CorrectionData.SatelliteStatus.NONE;
        Set<Integer> prns = new HashSet<>();
        for (int i = 3; i < 15; i++) {
            if (!f[i].isEmpty()) {
                prns.add(Integer.parseInt(f[i]));
            }
        }
        handler.onSatelliteStatus(status, prns, parseFloat(f[15]), parseFloat(f[16]), parseFloat(f[17]));
    }

    // $GPGST,hhmmss.ss,rms,semiMajor,semiMinor,orientation,latError,lngError,altError
    private void parseGst(String[] f) {
        // Nothing is sent unless both error fields are present; the status argument passed is
        // always 1.
        if (f.length < 8 || f[6].isEmpty() || f[7].isEmpty()) {
            return;
        }
        handler.onCorrection(Double.parseDouble(f[6]), Double.parseDouble(f[7]), 1);
    }

    private static float parseFloat(String s) {
        return s.isEmpty() ? 0f : Float.parseFloat(s);
    }

    // ddmm.mmmm / dddmm.mmmm with hemisphere letter
    private static double parseCoordinate(String value, String hemisphere) {
        if (value.isEmpty()) {
            return 0;
        }
        double raw = Double.parseDouble(value);
        int degrees = (int) (raw / 100);
        // The value packs degrees and minutes: "4530.0000" gives 45 + 30 / 60 = 45.5, and
        // "12215.0000" with "W" gives -(122 + 15 / 60) = -122.25.
        double result = degrees + (raw - degrees * 100) / 60.0;
        if ("S".equals(hemisphere) || "W".equals(hemisphere)) {
            result = -result;
        }
        return result;
    }

    // hhmmss(.sss) -> ms of the day
    private static long parseTime(String s) {
        if (s.length() < 6) {
            return 0;
        }
        int h = Integer.parseInt(s.substring(0, 2));
        int m = Integer.parseInt(s.substring(2, 4));
        double sec = Double.parseDouble(s.substring(4));
        // For example, "123519.50" gives (12 * 3600 + 35 * 60) * 1000 + 19500 = 45319500 ms.
        return (h * 3600L + m * 60L) * 1000L + Math.round(sec * 1000);
    }

    // ddmmyy (years 80..99 are 1980..1999) -> ms since the epoch at 00:00 UTC
    private static long parseDate(String s) {
        if (s.length() < 6) {
            return 0;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time that getInstance filled in, so the result is midnight
        // UTC.
        c.clear();
        int yy = Integer.parseInt(s.substring(4, 6));
        // Calendar months are 0-based, hence the -1; "230394" gives 23 March 1994.
        c.set(yy >= 80 ? 1900 + yy : 2000 + yy, Integer.parseInt(s.substring(2, 4)) - 1, Integer.parseInt(s.substring(0, 2)));
        return c.getTimeInMillis();
    }
}
