/*
 * Declares the data access for form records stored against map objects: lookups by project, by map
 * object or by a triple of identifiers, a project-wide delete, a query for records still to be
 * sent, and single delete, batch insert and update.
 */
package app.talnobex;

import java.util.List;

public interface GeoPolygonFormDao {

    void deleteByProjectId(int id);

    List<GeoLineFormRecord> getFormsByProjectId(int projectId);

    List<GeoLineFormRecord> getFormsByMapObjectId(int mapObjectId);

    GeoLineFormRecord getFormByFormInfoAndLocalId(int formId, int formLocalId, int mapObjectId);

    GeoLineFormRecord getFormByFormInfoAndRowId(int formId, int formServerId, int serverMapObjectId);

    GeoLineFormRecord getFormByServerIdAndGeoPolygon(int serverMapObjectId, int formServerId, int formId);

    List<GeoLineFormRecord> getDirtyFormsByProjectId(int projectId);

    void delete(GeoLineFormRecord form);

    void insertAll(GeoLineFormRecord... forms);

    void update(GeoLineFormRecord form);

}
