/*
 * Pairs a project id with its display name, both nullable public fields.
 */
package app.spray;

public class ProjectRef {
    public Integer projectId;
    public String projectName;
}
