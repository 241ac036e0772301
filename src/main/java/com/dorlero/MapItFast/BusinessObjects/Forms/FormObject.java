/*
 * Holds one form record with its attached files. Identity for equals and hashCode rests only on
 * FormInfoId, RowId and MapObjectId, and both string methods return FormName.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

import com.dorlero.MapItFast.Tools.FileObject;

public class FormObject {
    public Integer FormInfoId;
    public Integer RowId;
    public Integer MapObjectId;
    public String FormName;
    public String FileLocation;
    public String FileName;
    public String SyncVersion;
    public String LastUser;
    public String Operation;
    public Boolean IsDirty;
    public String Creator;
    public Integer ProjectId;
    /**
     * Starts as false, while IsDirty has no initializer and starts null.
     */
    public Boolean IsPending = false;
    public FileObject[] Files;

    public String ToString(){
        return FormName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormObject that = (FormObject) o;

        // Each of the three ids is compared null-safely: two nulls count as equal, so two records
        // whose ids are all null are equal.
        if (FormInfoId != null ? !FormInfoId.equals(that.FormInfoId) : that.FormInfoId != null)
            return false;
        if (RowId != null ? !RowId.equals(that.RowId) : that.RowId != null) return false;
        return MapObjectId != null ? MapObjectId.equals(that.MapObjectId) : that.MapObjectId == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same three ids as equals, with null as 0, so equal records always get the
        // same hash.
        int result = FormInfoId != null ? FormInfoId.hashCode() : 0;
        result = 31 * result + (RowId != null ? RowId.hashCode() : 0);
        result = 31 * result + (MapObjectId != null ? MapObjectId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return FormName;
    }
}
