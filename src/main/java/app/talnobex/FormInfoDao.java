/*
 * Room queries on the formxml table: every row sorted by FormName, one row by FormInfoId, an
 * insert that replaces rows with the same key, and deletion of the given objects.
 */
package app.talnobex;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FormInfoDao {

    @Query("SELECT * FROM formxml ORDER BY FormName ASC")
    public List<FormInfo> getAll();


    @Query("SELECT * FROM formxml WHERE FormInfoId = :formInfoId")
    public FormInfo findByFormInfoId(int formInfoId);


    //inserts the forms, replacing any existing ones with the same id
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(FormInfo... formInfos);

    @Delete
    public void delete(FormInfo... formtypes);

}
