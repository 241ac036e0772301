/*
 * Realm-stored record of an offline layer file: a shapefile id, a file name and location, type and
 * status strings, and an active flag. Each field is read and written only through its getter and
 * setter, which touch the field directly with no checks.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import io.realm.RealmObject;

public class OfflineLayer extends RealmObject {

    private String shapefileId;

    private String fileName;

    /**
     * As a primitive, the flag is false until setActive is called, and it can never be null.
     */
    private boolean active;

    private String fileLocation;

    private String type;

    private String status;

    public boolean getActive() {
        return this.active;
    }

    public String getFileLocation() {
        return this.fileLocation;
    }

    public void setFileLocation(String value) {
        this.fileLocation = value;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getShapefileId() {
        return this.shapefileId;
    }

    public void setShapefileId(String value) {
        this.shapefileId = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getStatus() {
        return this.status;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }
}
