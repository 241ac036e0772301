/*
 * Room contract for reads and writes on AssetForm rows. Rows can be found by local MapObjectId, by
 * a FormInfoId, LocalId and MapObjectId triple, or by a FormInfoId, RowId and ServerMapObjectId
 * triple, and getDirty() lists rows flagged IsDirty or with RowId 0.
 */
package app.talnobex;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
This DAO handles all local asset form records.
 */
@Dao
public interface AssetFormDao {

    String QUERY_BY_MAP_OBJECT_ID = "SELECT * FROM assetform WHERE MapObjectId = :mapObjectId";
    String QUERY_BY_LOCAL_AND_MAP_OBJECT_ID = "SELECT * FROM assetform WHERE FormInfoId = :formInfoId AND LocalId = :localId AND MapObjectId = :mapObjectId";
    /**
     * The serverRowId argument is compared with the RowId column; there is no separate server row
     * id column.
     */
    String QUERY_BY_SERVER_AND_SERVER_MAP_OBJECT_ID = "SELECT * FROM assetform WHERE FormInfoId = :formInfoId AND RowId = :serverRowId AND ServerMapObjectId = :serverMapObjectId";
    /**
     * A row with IsDirty 0 and a NULL RowId is not returned, because NULL = 0 is not true.
     */
    String QUERY_DIRTY = "SELECT * FROM assetform WHERE (IsDirty=1 OR RowId = 0)";

    @Query(QUERY_BY_MAP_OBJECT_ID)
    public List<AssetForm> getByMapObjectId(int mapObjectId);

    /**
     * Returns null when no row matches all three values.
     */
    @Query(QUERY_BY_LOCAL_AND_MAP_OBJECT_ID)
    public AssetForm findByLocalAndMapObject(int formInfoId,int localId, int mapObjectId);

    @Query(QUERY_BY_SERVER_AND_SERVER_MAP_OBJECT_ID)
    public AssetForm findByServerKey(int formInfoId, int serverRowId, int serverMapObjectId);


    @Query(QUERY_DIRTY)
    public List<AssetForm> getDirty();

    /**
     * Inserts with OR ABORT, so a LocalId that already exists makes the call throw.
     */
    @Insert
    public void insertAll(AssetForm... forms);

    @Update
    public void update(AssetForm form);

    @Delete
    public void delete(AssetForm form);

}
