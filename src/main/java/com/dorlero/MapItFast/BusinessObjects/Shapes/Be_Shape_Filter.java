/*
 * Holds one filter rule made of column, value, colour and type; sorting compares the Column
 * strings only, so a null Column on either side throws.
 */
package com.dorlero.MapItFast.BusinessObjects.Shapes;

public class Be_Shape_Filter implements Comparable<Be_Shape_Filter>  {
    public Integer id;
    public String Column;
    public String Value;
    public String Color;
    public String Type;

    @Override
    public int compareTo(Be_Shape_Filter compareArea) {
        return this.Column.compareTo(compareArea.Column);
    }
}
