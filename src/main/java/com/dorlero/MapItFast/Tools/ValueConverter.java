/*
 * Maps three wire message types to a Joda DateTime, a double and GUID text, and back again. Each
 * conversion lives in one core method, and the other methods with the same shape only forward to
 * it. Times pass through a scale code that says which unit value counts in. Decimals pass through
 * a BigDecimal built from a 96-bit magnitude, and GUIDs through their bytes printed as hex. The
 * methods share only constants and keep no state, so they can be called in any order.
 */
package com.dorlero.MapItFast.Tools;

import app.bounds.Anchor;
import app.bounds.Bounds;
import app.bounds.Bounds2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Converts between the app's values and the server's wire messages: Bounds is a point in time
 * (value in units of scale since 1970-01-01 UTC), Anchor a decimal number (96-bit magnitude in lo
 * and hi, scale and sign in signScale) and Bounds2 a GUID (its 16 bytes as two little-endian
 * 64-bit halves). Several names stand for the same conversion.
 */
public class ValueConverter {

    /**
     * Scale codes as stored in the message; toDateTime and fromMillis both switch on these
     * numbers, so renumbering one changes how times already written are read.
     */
    private static final int SCALE_DAYS = 0;
    private static final int SCALE_HOURS = 1;
    private static final int SCALE_MINUTES = 2;
    private static final int SCALE_SECONDS = 3;
    private static final int SCALE_MILLISECONDS = 4;
    private static final int SCALE_TICKS = 5;
    /**
     * Not a unit: it marks the two extreme values, and the sign of value picks which one.
     */
    private static final int SCALE_MINMAX = 15;

    private static final long MILLIS_PER_DAY = 86400000L;
    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final long MILLIS_PER_MINUTE = 60000L;

    /** .NET DateTime.MinValue and MaxValue, which the MinMax scale stands for. */
    private static final DateTime MIN_VALUE = new DateTime(1, 1, 1, 0, 0, DateTimeZone.UTC);
    private static final DateTime MAX_VALUE = new DateTime(9999, 12, 31, 23, 59, 59, 999, DateTimeZone.UTC);

    /**
     * All 64 low bits set, used both to read a signed long as unsigned and to cut the low 64 bits
     * off a magnitude.
     */
    private static final BigInteger MASK_64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    // ---- Bounds (time) ----

    public static DateTime toDateTime(Bounds value) {
        // A null message gives a null time rather than an exception.
        if (value == null)
            return null;
        long v = value.getValue();
        // Each unit is multiplied up to milliseconds since the epoch; for example value 25 with
        // scale 1 (hours) gives 90,000,000 ms, which is 1970-01-02 01:00 UTC.
        switch (value.getScale()) {
            case SCALE_DAYS:
                return new DateTime(v * MILLIS_PER_DAY);
            case SCALE_HOURS:
                return new DateTime(v * MILLIS_PER_HOUR);
            case SCALE_MINUTES:
                return new DateTime(v * MILLIS_PER_MINUTE);
            case SCALE_SECONDS:
                return new DateTime(v * 1000L);
            case SCALE_MILLISECONDS:
                return new DateTime(v);
            // A tick is 100 ns, so 10,000 ticks make a millisecond; the division drops any part
            // below a millisecond, rounding toward zero.
            case SCALE_TICKS:
                return new DateTime(v / 10000L);
            case SCALE_MINMAX:
                // Any negative value means the minimum; zero or any positive value means the
                // maximum.
                return v < 0 ? MIN_VALUE : MAX_VALUE;
            default:
                // Scales 6 to 14, and any other code not listed, are rejected.
                throw new IllegalArgumentException("Unknown time scale " + value.getScale());
        }
    }

    public static DateTime toTime(Bounds value) {
        return toDateTime(value);
    }

    public static DateTime toInstant(Bounds value) {
        return toDateTime(value);
    }

    public static DateTime toDate(Bounds value) {
        return toDateTime(value);
    }

    public static DateTime parseDate(Bounds value) {
        return toDateTime(value);
    }

    /**
     * Writes the time in the largest unit that holds it exactly.
     */
    public static Bounds fromMillis(long millis) {
        int scale;
        long v;
        // The checks run from the largest unit down, so the first exact divisor wins. 90,000,000
        // ms is not whole days (remainder 3,600,000) but is 25 whole hours, while 1,500 ms falls
        // through to milliseconds. Zero and whole negative days both end at days.
        if (millis % MILLIS_PER_DAY == 0) {
            scale = SCALE_DAYS;
            v = millis / MILLIS_PER_DAY;
        } else if (millis % MILLIS_PER_HOUR == 0) {
            scale = SCALE_HOURS;
            v = millis / MILLIS_PER_HOUR;
        } else if (millis % MILLIS_PER_MINUTE == 0) {
            scale = SCALE_MINUTES;
            v = millis / MILLIS_PER_MINUTE;
        } else if (millis % 1000L == 0) {
            scale = SCALE_SECONDS;
            v = millis / 1000L;
        } else {
            scale = SCALE_MILLISECONDS;
            v = millis;
        }
        Bounds.Builder builder = Bounds.newBuilder().setValue(v);
        // Days are scale 0, so for days the scale field is simply not set on the builder.
        if (scale != SCALE_DAYS)
            builder.setScale(scale);
        return builder.build();
    }

    public static Bounds toTimestamp(long millis) {
        return fromMillis(millis);
    }

    public static Bounds toProtoTimestamp(long millis) {
        return fromMillis(millis);
    }

    public static Bounds wrapLong(long millis) {
        return fromMillis(millis);
    }

    // ---- Anchor (decimal) ----

    public static double toDouble(Anchor value) {
        if (value == null)
            return 0;
        // hi supplies bits 64 to 95, masked so its sign does not spread upward, and lo supplies
        // bits 0 to 63 read as unsigned.
        BigInteger magnitude = BigInteger.valueOf(value.getHi() & 0xFFFFFFFFL).shiftLeft(64)
                .or(BigInteger.valueOf(value.getLo()).and(MASK_64));
        int signScale = value.getSignScale();
        // The low bit of signScale is the sign and the remaining bits are the power of ten: lo
        // 12345 with signScale 5 gives scale 2 and negative, so -123.45.
        BigDecimal decimal = new BigDecimal(magnitude, signScale >>> 1);
        if ((signScale & 1) == 1)
            decimal = decimal.negate();
        return decimal.doubleValue();
    }

    public static double unwrapDouble(Anchor value) {
        return toDouble(value);
    }

    public static Anchor fromDouble(double value) {
        // valueOf goes through the double's shortest decimal text, so 0.1 becomes exactly 0.1
        // rather than its long binary expansion.
        BigDecimal decimal = BigDecimal.valueOf(value);
        // A negative scale, as for 1e20 (unscaled 10, scale -19), is folded into the magnitude so
        // that the scale written is never negative.
        if (decimal.scale() < 0)
            decimal = decimal.setScale(0);
        // Scales above 28 are rounded half-even to 28 decimal places.
        if (decimal.scale() > 28)
            decimal = decimal.setScale(28, RoundingMode.HALF_EVEN);
        BigInteger magnitude = decimal.unscaledValue().abs();
        Anchor.Builder builder = Anchor.newBuilder();
        long lo = magnitude.and(MASK_64).longValue();
        int hi = magnitude.shiftRight(64).intValue();
        // Example: -1.5 has unscaled value 15 and scale 1, giving lo 15, hi 0 and signScale 3.
        int signScale = (decimal.scale() << 1) | (decimal.signum() < 0 ? 1 : 0);
        // Fields that are zero are left unset, so 0.0 builds a message with no field set.
        if (lo != 0)
            builder.setLo(lo);
        if (hi != 0)
            builder.setHi(hi);
        if (signScale != 0)
            builder.setSignScale(signScale);
        return builder.build();
    }

    public static Anchor wrapDouble(double value) {
        return fromDouble(value);
    }

    // ---- Bounds2 (GUID) ----

    /**
     * The GUID in its usual text form, e.g. "0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public static String toText(Bounds2 value) {
        if (value == null)
            return null;
        long lo = value.getLo();
        long hi = value.getHi();
        StringBuilder sb = new StringBuilder(36);
        // The first three groups come from lo: its low 32 bits, then bits 32 to 47, then bits 48
        // to 63, each printed in lowercase hex with zero padding.
        sb.append(String.format("%08x-%04x-%04x-", lo & 0xFFFFFFFFL, (lo >>> 32) & 0xFFFF, (lo >>> 48) & 0xFFFF));
        // The last eight bytes come from hi, lowest byte first, with a hyphen after the second
        // byte: hi 0x0807060504030201 prints as 0102-030405060708.
        for (int i = 0; i < 8; i++) {
            if (i == 2)
                sb.append('-');
            sb.append(String.format("%02x", (hi >>> (8 * i)) & 0xFF));
        }
        return sb.toString();
    }

    public static String unwrapString(Bounds2 value) {
        return toText(value);
    }

    public static String toNullableString(Bounds2 value) {
        return toText(value);
    }

    public static String decodeText(Bounds2 value) {
        return toText(value);
    }

    /**
     * Reads a GUID back from the text form of a GUID message ("# bcl.Bcl$Guid@..." followed by one
     * "name: value" line per set field: lo or min first, hi or max second) and returns its usual
     * text form. Text without such lines is returned unchanged.
     */
    public static String extractGuid(String text) {
        long lo = 0;
        long hi = 0;
        boolean found = false;
        // Lines that start with # (the header) or have no colon are skipped; if a name repeats,
        // the last number wins.
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (line.startsWith("#") || colon < 0)
                continue;
            String name = line.substring(0, colon).trim();
            try {
                // A value that is not a whole number is ignored, so other fields in the text do
                // not stop the scan.
                long number = Long.parseLong(line.substring(colon + 1).trim());
                if (name.equals("lo") || name.equals("min")) {
                    lo = number;
                    found = true;
                } else if (name.equals("hi") || name.equals("max")) {
                    hi = number;
                    found = true;
                }
            } catch (NumberFormatException e) {
                // not a number field
            }
        }
        // Either half sets found, so text carrying only lo yields a GUID whose hi is 0; text with
        // neither half comes back as it was given.
        if (!found)
            return text;
        return toText(Bounds2.newBuilder().setLo(lo).setHi(hi).build());
    }
}
