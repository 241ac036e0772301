/*
 * Declares the operations on PictureFormRow records: lists by project or by map object, three
 * lookups that each return a single row for an id combination, a dirty-row list per project, and
 * delete, update and varargs insert.
 */
package app.talnobex;

import java.util.List;

public interface PointFormDao {

    void deleteByProjectId(int projectId);

    List<PictureFormRow> getByProjectId(int projectId);

    List<PictureFormRow> getByMapObjectId(int mapObjectId);

    PictureFormRow findByFormInfoIdLocalIdMapObjectId(int formInfoId, int localId, int mapObjectId);

    PictureFormRow findByFormInfoIdRowIdServerMapObjectId(int formInfoId, int rowId, int serverMapObjectId);

    PictureFormRow findByServerIdOrPointIdRowIdFormInfoId(int serverIdOrPointId, int rowId, int formInfoId);

    List<PictureFormRow> getDirtyByProjectId(int projectId);

    void delete(PictureFormRow pointForm);

    void update(PictureFormRow pointForm);

    void insert(PictureFormRow... pointForms);
}
