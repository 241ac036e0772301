/*
 * Describes one filter condition: a form column, the value to compare against, and the comparison
 * kind from FormFilterType.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public class FormFilterObject {
    public FormColumns FilterOnColumn;
    public Object FilterOnValue;
    public FormFilterType FilterOnType;

    public FormFilterObject(FormColumns column, Object value, FormFilterType type) {
        FilterOnColumn = column;
        FilterOnValue = value;
        FilterOnType = type;
    }
}
