/*
 * Read, insert and update operations on stored OfflineOverlay rows, looked up by file location or
 * by file name.
 */
package app.database;

import java.util.List;

public interface OfflineOverlayDao {
    List<OfflineOverlay> getAll();
    OfflineOverlay getByFileLocation(String fileLocation);
    OfflineOverlay findByFileName(String fileName);
    void insert(OfflineOverlay... overlays);
    void update(OfflineOverlay overlay);
}
