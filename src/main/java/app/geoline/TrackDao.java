package app.geoline;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface TrackDao {

    void deleteById(int id);

    List<TrackRecord> getByDevice(int deviceId);

    List<TrackRecord> getAfter(int timestamp);

    int countByDevice(int deviceId);

    List<TrackRecord> getRecent(int limit);

    List<TrackRecord> findByQuery(SupportSQLiteQuery query);

    int getCount(int deviceId);

    TrackRecord getLatest(int deviceId);

    TrackRecord get(int id);

    long insert(TrackRecord trackRecord);

    void update(TrackRecord trackRecord);

    /**
     * This takes a boxed Integer, unlike the other device-id methods, so a null argument can be
     * passed.
     */
    void deleteByDevice(Integer deviceId);

    void remove(TrackRecord trackRecord);

}
