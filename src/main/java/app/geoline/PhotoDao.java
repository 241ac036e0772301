/*
 * Declares the storage operations for Photo rows: insert, update and delete, lookups by key, trip
 * or group, counts, and readBlobChunk with countRows, which Photo.readImageBytes combines to read
 * an image in pieces.
 */
package app.geoline;

import java.util.List;

/**
 * Data access for {@link Photo} records.
 */
public interface PhotoDao {
    void insert(Photo item);

    long insertAndGetId(Photo item);

    void update(Photo item);

    void delete(Photo item);

    Photo[] findAllArray(int item);

    List<Photo> getAll();

    Photo findByKey(Integer key);

    Photo get(int key);

    byte[] readBlobChunk(int itemId, int offset, int chunkSize);

    int countRows(int itemId);

    Photo findOne(int id);

    List<Photo> findByFilter(androidx.sqlite.db.SupportSQLiteQuery filter);

    List<Photo> findByTrip(int tripId);

    int countByTrip(int tripId);

    List<Photo> findByGroup(int groupId);

    int countByGroup(int groupId);

    Photo findLatest(int groupId);

    void deleteById(int id);

    void moveItem(int start, int end);
}
