/*
 * Read-only access to the full list of stored ProjectFolder rows.
 */
package app.database;

import java.util.List;

public interface ProjectFolderDao {
    List<ProjectFolder> getAll();
}
