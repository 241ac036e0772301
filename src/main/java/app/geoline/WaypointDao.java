/*
 * Declares the storage operations for Waypoint rows: insert, update and delete, lookup by key or
 * id, filtered queries, queries by trip or group, counts and deletion by id.
 */
package app.geoline;

import java.util.List;

/**
 * Data access for {@link Waypoint} records.
 */
public interface WaypointDao {
    void insert(Waypoint item);

    long insertAndGetId(Waypoint item);

    void update(Waypoint item);

    void delete(Waypoint item);

    Waypoint findByKey(Integer key);

    Waypoint get(int id);

    List<Waypoint> findByFilter(androidx.sqlite.db.SupportSQLiteQuery filter);

    List<Waypoint> findByTrip(int tripId);

    List<Waypoint> findByGroup(int groupId);

    int countByGroup(int groupId);

    List<Waypoint> findAllByGroup(int groupId);

    int countRows(int id);

    void deleteById(int id);
}
