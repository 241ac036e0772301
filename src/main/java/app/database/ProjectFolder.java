/*
 * One folder row: its id, an optional parent folder id and a name.
 */
package app.database;

public class ProjectFolder {

    public int projectFolderId;

    public Integer parentFolderId;

    public String folderName;

}
