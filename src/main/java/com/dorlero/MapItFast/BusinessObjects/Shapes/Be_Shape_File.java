/*
 * Plain holder pairing a numeric id with a shape file's identifier and display name.
 */
package com.dorlero.MapItFast.BusinessObjects.Shapes;

public class Be_Shape_File {
    public int id;
    public String ShapeFileId;
    public String ShapeFileName;

}
