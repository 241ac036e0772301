/*
 * Declares data access for picture tracking rows, keyed by local picture id, with summary queries
 * scoped to a project id.
 */
package app.tracking;

import java.util.List;

public interface PictureTrackingDao {

    PictureTracking findByLocalId(int LocalPictureId);

    void insertAll(PictureTracking... pictureTracking);

    int countByProject(int ProjectID);

    int countDirtyByProject(int ProjectID);

    List<String> getLastErrorsByProject(int ProjectID);

    void deleteByLocalId(int LocalPictureId);
}
