/*
 * Declares lookup by local id and batch insert for generic tracking records.
 */
package app.tracking;

public interface TrackingRecordDao {

    TrackingRecord findByLocalId(int localId);

    void insertAll(TrackingRecord... records);
}
