/*
 * Plain row holder for one line's sync state: version, operation, last error and dirty flag.
 */
package app.tracking;

public class GeoLineTracking {
    public int localGeoLineId;

    public int syncVersion;
    public String syncOperation;
    public String syncLastError;
    public boolean syncIsDirty;

    public long legacySyncVersion;
}
