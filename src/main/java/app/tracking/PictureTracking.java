/*
 * Plain row holder for one picture's sync state: version, operation, last error, dirty flag.
 */
package app.tracking;

public class PictureTracking {
    public int localPictureId;

    public int syncVersion;
    public String syncOperation;
    public String syncLastError;
    public boolean syncIsDirty;

    public long legacySyncVersion;
}
