/*
 * Room DAO over the datadictionary table: read every row as DataDictionary2, insert rows replacing
 * any with the same primary key, or empty the table.
 */
package app.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DataDictionaryDao {
    @Query("SELECT * FROM datadictionary")
    List<DataDictionary2> getAll();

    @Insert(onConflict = REPLACE)
    void insert(DataDictionary2... dataDictionary);

    @Query("DELETE FROM datadictionary")
    void deleteAll();
}
