/*
 * Declares the operations on the queue of TalnoBexItem rows: the pending batch, a count, lookups,
 * insert, delete, update and clearing sync errors.
 */
package app.talnobex;

import java.util.List;

public interface TalnoBexDao {
    List<TalnoBexItem> getPending();

    int getCount();

    TalnoBexItem find(int formInfoId, int formRowId, int mapObjectId, int type);

    List<TalnoBexItem> findByMapObjectAndType(int mapObjectId, int type);

    void insert(TalnoBexItem... items);

    void delete(TalnoBexItem item);

    void update(TalnoBexItem item);

    void clearSyncErrors();
}
