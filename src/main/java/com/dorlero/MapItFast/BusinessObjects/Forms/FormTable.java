/*
 * Names the form tables, one per constant; each table name string is identical to its constant's
 * name.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public enum FormTable {
    PictureForm("PictureForm"),
    PointForm("PointForm"),
    GeoLineForm("GeoLineForm"),
    GeoPolygonForm("GeoPolygonForm"),
    AssetForm("AssetForm"),
    ValnoToForm("ValnoToForm");

    public String tableName;

    FormTable(String tableName) {
        this.tableName = tableName;
    }
}
