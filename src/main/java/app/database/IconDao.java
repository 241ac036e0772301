/*
 * Room DAO for icons: list all, fetch one by IconId (null when absent), insert with replacement on
 * a matching IconId, or delete every icon.
 */
package app.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface IconDao {
    @Query("SELECT * FROM icon")
    List<Icon> getAll();

    @Query("SELECT * FROM icon WHERE IconId = :iconId")
    Icon get(int iconId);

    @Insert(onConflict = REPLACE)
    void insert(Icon... icon);

    @Query("DELETE FROM icon")
    void deleteAll();
}
