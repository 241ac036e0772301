/*
 * Declares the storage operations for Asset rows: batch insert, batch delete and a full read.
 */
package app.geoline;

import java.util.List;

public interface AssetDao {
    void insert(Asset... assets);

    void delete(Asset... assets);

    List<Asset> getAll();

}
