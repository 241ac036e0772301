/*
 * Plain row holder for one polygon's sync state: version, operation, last error and dirty flag.
 */
package app.tracking;

public class GeoPolygonTracking {
    public int localGeoPolygonId;

    public int syncVersion;
    public String syncOperation;
    public String syncLastError;
    public boolean syncIsDirty;

    public long legacySyncVersion;
}
