/*
 * Declares the delete, lookup, insert and update calls for GeoLineFormRecord rows, keyed by a form
 * id, a model id and a ui id, with list queries by form or model.
 */
package app.talnobex;

import java.util.List;

public interface FormRecordDao {
    void deleteByFormId(int formInfoId);

    void delete(GeoLineFormRecord formRecord);

    List<GeoLineFormRecord> getAllForForm(int formInfoId);

    List<GeoLineFormRecord> getAllForModel(int modelId);

    /**
     * These lookups take rowId as a plain int, while GeoLineFormRecord.rowId may be null.
     */
    GeoLineFormRecord findByIdsOrDefault(int formInfoId, int modelId, int uiId);

    GeoLineFormRecord findByIds(int formInfoId, int modelId, int uiId);

    GeoLineFormRecord findByIdsFirst(int formInfoId, int modelId, int uiId);

    List<GeoLineFormRecord> getAllByInfo(int formInfoId);

    void insert(GeoLineFormRecord formRecord);

    void insertAll(GeoLineFormRecord... formRecords);

    void update(GeoLineFormRecord formRecord);
}
