package app.talnobex;

import java.util.List;

/**
 * groupId is an int in these lookups while PictureFormRow.serverMapObjectId may be null, so none can target a
 * null group.
 */
public interface FormInfoDao2 {
    PictureFormRow findByIdsAndType(int id, int typeId, int groupId);

    PictureFormRow findByIdsAndParent(int id, int level, int groupId);

    PictureFormRow findByIds(int formInfoId, int operation, int groupId);

    List<PictureFormRow> findByType(int type);

    List<PictureFormRow> findByParent(int parentRowId);

    void delete(PictureFormRow item);

    void insertAll(PictureFormRow... items);

    void update(PictureFormRow item);

    List<PictureFormRow> getAllByType(int type);

    void deleteById(int id);
}
