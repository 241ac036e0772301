/*
 * Room DAO for delete requests: insert with replacement, list the requests that have no error,
 * update or delete one by its Id, and find one by server id and type.
 */
package app.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DeleteRequestDao {
    @Insert(onConflict = REPLACE)
    void insert(DeleteRequest... deletedObjects);

    /**
     * A request drops out of this list as soon as an error is stored on it.
     */
    @Query("SELECT * FROM deleterequest WHERE Error IS NULL")
    List<DeleteRequest> getPendingRequests();

    @Update
    void update(DeleteRequest deletedObject);

    @Delete
    void delete(DeleteRequest deletedObject);

    @Query("SELECT * FROM deleterequest WHERE ServerId = :serverId AND ObjectType = :objectType")
    DeleteRequest getByServerIdAndType(int serverId, int objectType);
}
