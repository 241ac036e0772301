package app.talnobex;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/*
this DAO handles permissions for each form.
 */
@Dao
public interface FormPermissionsDao {

    String QUERY_BY_FORM_ID = "SELECT * FROM formpermissions WHERE FormInfoId = :formInfoId";

    /**
     * Returns null when the form has no stored permissions. FormInfoId is the key, so at most one
     * row matches.
     */
    @Query(QUERY_BY_FORM_ID)
    public FormPermissions getByFormInfoId(int formInfoId);


    //inserts the permissions, replacing any existing ones for the same form
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(FormPermissions... formPermissions);

}
