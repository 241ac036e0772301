/*
 * Operations on stored Project rows, keyed by the local id.
 */
package app.database;

import java.util.List;

public interface ProjectDao {
    List<Project> getAll();
    void update(Project project);
    void delete(Project project);
    long insert(Project project);

    List<Integer> getAllLocalIds();

    Project get(int localId);
}
