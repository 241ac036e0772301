/*
 * Generic row holder for one item's sync state, keyed by a local id.
 */
package app.tracking;

public class TrackingRecord {
    public int localId;

    public int syncVersion;
    public String syncOperation;
    public String syncLastError;
    public boolean syncIsDirty;

    public long legacySyncVersion;
}
