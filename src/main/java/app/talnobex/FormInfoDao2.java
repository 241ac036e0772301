package app.talnobex;

import java.util.List;

/**
 * groupId is an int in these lookups while FormInfo2.groupId may be null, so none can target a
 * null group.
 */
public interface FormInfoDao2 {
    FormInfo2 findByIdsAndType(int id, int typeId, int groupId);

    FormInfo2 findByIdsAndParent(int id, int level, int groupId);

    FormInfo2 findByIds(int formInfoId, int operation, int groupId);

    List<FormInfo2> findByType(int type);

    List<FormInfo2> findByParent(int parentRowId);

    void insert(FormInfo2 item);

    void insertAll(FormInfo2... items);

    void update(FormInfo2 item);

    List<FormInfo2> getAllByType(int type);

    void deleteById(int id);
}
