package app.talnobex;

import java.util.List;

public interface FormRecordDao {
    void deleteByFormId(int formInfoId);

    List<FormRecord> getAllForForm(int formInfoId);

    List<FormRecord> getAllForModel(int modelId);

    /**
     * These lookups take uiId as a plain int, while FormRecord.uiId may be null.
     */
    FormRecord findByIdsOrDefault(int formInfoId, int modelId, int uiId);

    FormRecord findByIds(int formInfoId, int modelId, int uiId);

    FormRecord findByIdsFirst(int formInfoId, int modelId, int uiId);

    List<FormRecord> getAllByInfo(int formInfoId);

    void insert(FormRecord formRecord);

    void insertAll(FormRecord... formRecords);

    void update(FormRecord formRecord);
}
