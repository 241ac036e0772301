/*
 * Plain row holder for one point's sync state: version, operation, last error, dirty flag.
 */
package app.tracking;

public class PointTracking {
    public int localPointId;

    public int syncVersion;
    public String syncOperation;
    public String syncLastError;
    public boolean syncIsDirty;

    public long legacySyncVersion;
}
