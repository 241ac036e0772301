/*
 * Room DAO for dictionary items: list all items or one dictionary's items, insert with replacement
 * on key conflict, delete, update, and read the smallest item id.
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
public interface DataDictionaryItemDao {
    @Query("SELECT * FROM datadictionaryitem")
    List<DataDictionaryItem> getAll();

    /**
     * Most-used items come first; SQLite sorts a NULL TimesUsed lowest, so those rows end up last.
     */
    @Query("SELECT * FROM datadictionaryitem WHERE DataDictionaryId = :dataDictionaryId ORDER BY TimesUsed DESC")
    List<DataDictionaryItem> getByDataDictionaryId(int dataDictionaryId);

    @Insert(onConflict = REPLACE)
    public void insert(DataDictionaryItem... dataDictionaryItem);

    @Delete
    public void delete(DataDictionaryItem... dataDictionaryItem);

    @Update
    public void update(DataDictionaryItem dataDictionaryItem);

    @Query("SELECT MIN(DataDictionaryItemId) FROM datadictionaryitem")
    public long getMinId();
}
