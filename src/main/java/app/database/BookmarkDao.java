/*
 * Reads, upserts and deletes DataDictionary rows; Room generates the implementation from these
 * annotations.
 */
package app.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO for DataDictionary rows.
 */
@Dao
public interface BookmarkDao {
    @Query("SELECT * FROM DataDictionary")
    List<DataDictionary> getAll();

    /**
     * REPLACE overwrites a stored row with the same DataDictionaryId instead of failing on the
     * conflict.
     */
    @Insert(onConflict = REPLACE)
    void insertAll(DataDictionary... dataDictionaries);

    @Delete
    void delete(DataDictionary... dataDictionaries);
}
