/*
 * Declares data access for TrackRecord2 rows: paged, filtered and parent-scoped reads, counts,
 * insert, update, delete, and writing a photo byte array to a row by id.
 */
package app.geoline;

import androidx.sqlite.db.SupportSQLiteQuery;
import java.util.List;

public interface TrackDao2 {
    List<TrackRecord2> findPage(int offset);

    TrackRecord2 findById(int rowId);

    /**
     * The caller builds the whole query instead of passing parameters.
     */
    List<TrackRecord2> findByFilter(SupportSQLiteQuery query);

    int countAll(int parentId);

    TrackRecord2 get(int id);

    long insert(TrackRecord2 geoPolygon);

    void update(TrackRecord2 geoPolygon);

    void delete(TrackRecord2 geoPolygon);

    void deleteById(int trackId);

    List<TrackRecord2> findByParentId(int parentId);

    List<TrackRecord2> findAllByParentId(int parentId);

    int countByParentId(int parentId);

    void setPhoto(int rowId, byte[] photo);
}
