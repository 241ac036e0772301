/*
 * Enumerates the form-record columns; each constant carries its column title and an SQL type name,
 * INTEGER or TEXT.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public enum FormColumns {
    FormInfoId("FormInfoId", "INTEGER"),
    RowId("RowId", "INTEGER"),
    MapObjectId("MapObjectId", "INTEGER"),
    FormName("FormName", "TEXT"),
    FileLocation("FileLocation", "TEXT"),
    FileName("FileName", "TEXT"),
    SyncVersion("SyncVersion", "TEXT"),
    LastUser("LastUser", "TEXT"),
    Operation("Operation", "TEXT"),
    IsDirty("IsDirty", "TEXT"),
    Creator("Creator", "TEXT"),
    ProjectId("ProjectId", "INTEGER"),
    IsPending("IsPending", "INTEGER");

    /**
     * Both fields are set once by the constructor, and every title is the same text as its
     * constant's name.
     */
    public String ColumnTitle;
    public String SqlDataType;

    FormColumns(String title, String sqlDataType){
        this.ColumnTitle = title;
        this.SqlDataType = sqlDataType;
    }
}
