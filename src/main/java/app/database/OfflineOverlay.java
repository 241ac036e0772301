/*
 * One row of the OfflineOverlay table, keyed by fileLocation in its DAO.
 */
package app.database;

public class OfflineOverlay {
    public String fileLocation;
    public String fileName;

    public boolean active;

    public String status;

    public String type;

    public String shapefileId;
}
