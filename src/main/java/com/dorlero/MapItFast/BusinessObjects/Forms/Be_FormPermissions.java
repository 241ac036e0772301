/*
 * Holds one form's permission strings, keyed by FormInfoId, and renders them as one line of text.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public class Be_FormPermissions {
    public Integer FormInfoId;
    public String ViewPermission;
    public String EditPermission;
    public String ContributePermission;
    public String DeletePermission;

	public String toString() {
		// Appends each entry as Name: value in the order View, Contribute, Edit, Delete, with
		// nothing placed between entries.
		return new StringBuilder("Permissions for FormInfoId: " + FormInfoId)
				.append(String.format("%s: %s", "View", ViewPermission))
				.append(String.format("%s: %s", "Contribute", ContributePermission))
				.append(String.format("%s: %s", "Edit", EditPermission))
				.append(String.format("%s: %s", "Delete", DeletePermission))
				.toString();
	}
}
