/*
 * Declares operations for reading, saving and deleting PointItem objects by project id.
 */
package app.geoline;

import java.util.List;

public interface PointService {
    List<PointItem> getByProjectId(int projectId);
    void savePoint(PointItem point);
    void savePoints(PointItem... points);
    void deleteByProjectId(int projectId);

    PointItem getByProjectAndTitle(int projectId, String title);
}
