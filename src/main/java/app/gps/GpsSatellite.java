/*
 * Holds one satellite's reported state: its PRN, signal-to-noise ratio, elevation, azimuth, and
 * flags for ephemeris, almanac and use in the fix. Only the PRN is set at construction and the
 * rest come through setters, while equals and hashCode both cover every field.
 */
package app.gps;

public class GpsSatellite {

    /**
     * These fields are package-private, so code in app.gps can read them without getters.
     */
    boolean hasEphemeris, hasAlmanac, usedInFix;
    int prn;
    float snr;
    float elevation;
    float azimuth;

    public GpsSatellite(int prn) {
        this.prn = prn;
    }

    public int getPrn() {
        return prn;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setHasAlmanac(boolean hasAlmanac) {
        this.hasAlmanac = hasAlmanac;
    }

    public void setHasEphemeris(boolean hasEphemeris) {
        this.hasEphemeris = hasEphemeris;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {

            return true;
        }
        if ((other == null) || (GpsSatellite.class != other.getClass())) {

            return false;
        }
        GpsSatellite that = (GpsSatellite) other;
        if (hasEphemeris != that.hasEphemeris) {

            return false;
        }
        if (hasAlmanac != that.hasAlmanac) {

            return false;
        }
        if (usedInFix != that.usedInFix) {

            return false;
        }
        if (prn != that.prn) {

            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(that.snr, snr) != 0) {

            return false;
        }
        if (Float.compare(that.elevation, elevation) != 0) {

            return false;
        }

        if (Float.compare(that.azimuth, azimuth) != 0) {

            return false;
        } else {
            return true;
        }
    }

    public void setSnr(float snr) {
        this.snr = snr;
    }

    public void setUsedInFix(boolean usedInFix) {
        this.usedInFix = usedInFix;
    }

    @Override
    public int hashCode() {
        // Folds in each field with the multiplier 31, in the same field order that equals checks
        // them.
        int result = (hasEphemeris ? 1 : 0);
        result = 31 * result + (hasAlmanac ? 1 : 0);
        result = 31 * result + (usedInFix ? 1 : 0);
        result = 31 * result + prn;
        // Any float equal to +0.0f, including -0.0f, contributes 0, so 0.0f and -0.0f share a hash
        // even though equals tells them apart, which the hash contract allows.
        result = 31 * result + (snr != +0.0f ? Float.floatToIntBits(snr) : 0);
        result = 31 * result + (elevation != +0.0f ? Float.floatToIntBits(elevation) : 0);
        result = 31 * result + (azimuth != +0.0f ? Float.floatToIntBits(azimuth) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GpsSatellite{mHasEphemeris=" + hasEphemeris + ", mHasAlmanac=" + hasAlmanac + ", mUsedInFix=" + usedInFix + ", " +
                "mPrn=" + prn + ", mSnr=" + snr + ", mElevation=" + elevation + ", mAzimuth=" + azimuth + "}";
    }

}
