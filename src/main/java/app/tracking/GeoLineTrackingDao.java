/*
 * Declares data access for line tracking rows, keyed by local line id, with summary queries scoped
 * to a project id.
 */
package app.tracking;

import java.util.List;

public interface GeoLineTrackingDao {

    GeoLineTracking findByLocalId(int LocalGeoLineId);

    void insertAll(GeoLineTracking... geolineTracking);

    int countByProject(int ProjectID);

    int countDirtyByProject(int ProjectID);

    List<String> getLastErrorsByProject(int ProjectID);

    void deleteByLocalId(int LocalGeoLineId);
}
