package app.geoline;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface TrackDao {

    void deleteById(int id);

    List<TrackRecord> getByDevice(int projectId);

    List<TrackRecord> getAfter(int timestamp);

    int countByDevice(int projectId);

    List<TrackRecord> getRecent(int limit);

    List<TrackRecord> findByQuery(SupportSQLiteQuery query);

    int getCount(int projectId);

    TrackRecord getLatest(int geoLineId);

    TrackRecord get(int id);

    long insert(TrackRecord trackRecord);

    void update(TrackRecord trackRecord);

    /**
     * This takes a boxed Integer, unlike the other project-id methods, so a null argument can be
     * passed.
     */
    void deleteByDevice(Integer projectId);

    void remove(TrackRecord trackRecord);

}
