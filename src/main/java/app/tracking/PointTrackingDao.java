/*
 * Declares data access for point tracking rows, keyed by local point id, with summary queries
 * scoped to a project id.
 */
package app.tracking;

import java.util.List;

public interface PointTrackingDao {

    PointTracking findByLocalId(int LocalPointId);

    void insertAll(PointTracking... pointTracking);

    int countByProject(int ProjectID);

    int countDirtyByProject(int ProjectID);

    List<String> getLastErrorsByProject(int ProjectID);

    void deleteByLocalId(int LocalPointId);
}
