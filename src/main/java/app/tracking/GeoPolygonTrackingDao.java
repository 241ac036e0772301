/*
 * Declares data access for polygon tracking rows, keyed by local polygon id, with summary queries
 * scoped to a project id.
 */
package app.tracking;

import java.util.List;

public interface GeoPolygonTrackingDao {

    GeoPolygonTracking findByLocalId(int LocalGeoPolygonId);

    void insertAll(GeoPolygonTracking... geopolygonTracking);

    int countByProject(int ProjectID);

    int countDirtyByProject(int ProjectID);

    List<String> getLastErrorsByProject(int ProjectID);

    void deleteByLocalId(int LocalGeoPolygonId);
}
