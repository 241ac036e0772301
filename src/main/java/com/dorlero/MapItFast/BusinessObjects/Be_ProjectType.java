/*
 * Holds a project type's id and name; toString() yields just the name and ToString() a labelled
 * form.
 */
package com.dorlero.MapItFast.BusinessObjects;

public class Be_ProjectType 
{
    public Integer ProjectTypeId;
    public String ProjectTypeName;
    
    public Be_ProjectType()
	{
	}

	public String ToString()
	{
		return 
			"ProjectType" + 
			String.format("%s: %s ", "ProjectTypeId", ProjectTypeId.toString()) + 
			String.format("%s: %s ", "ProjectTypeName", ProjectTypeName);
	}

	@Override
	public String toString() {
		return ProjectTypeName;
	}


    
}
