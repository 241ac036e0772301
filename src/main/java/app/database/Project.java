/*
 * Holds one project record. Its plain fields map to the Project table in ProjectDaoImpl, and
 * fromReader builds a new instance from a Catalog message. toString returns only the title, which
 * is null for a row stored with a NULL Title.
 */
package app.database;

import app.proto.Catalog;

import com.dorlero.MapItFast.Tools.ValueConverter;

import org.joda.time.DateTime;

public class Project {

   public int localProjectId;

   public Integer projectId;

   public String title;

   public String description;

   public DateTime lastChildUpdate;

   public String creator;

   public Integer projectFolderId;

   public String sessionId;

   public boolean canContribute;

   public int editPermission;

   public int deletePermission;

   @Override
   public String toString() {
      return title;
   }

   /**
    * Missing text fields become empty strings and a missing projectId becomes 0, while a missing
    * lastChildUpdate or projectFolderId stays null. localProjectId is left at 0, which the insert
    * in ProjectDaoImpl binds as NULL.
    */
   public static Project fromReader(Catalog catalog) {
      Project project = new Project();
      project.creator = catalog.hasCreator() ? ValueConverter.toText(catalog.getCreator()) : "";
      project.title = catalog.hasTitle() ? catalog.getTitle() : "";
      project.description = catalog.hasDescription() ? catalog.getDescription() : "";
      project.projectId = catalog.hasProjectId() ? catalog.getProjectId() : 0;
      project.lastChildUpdate = catalog.hasLastChildUpdate() ? ValueConverter.toDateTime(catalog.getLastChildUpdate()) : null;
      project.projectFolderId = catalog.hasProjectFolderId() ? catalog.getProjectFolderId() : null;

      project.canContribute = true;
      project.deletePermission = 8;
      project.editPermission = 8;

      return project;
   }
}
