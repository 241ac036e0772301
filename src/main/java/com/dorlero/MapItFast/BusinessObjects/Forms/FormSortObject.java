/*
 * Pairs a form column to sort by with a direction; the constructor takes the column first, then
 * the direction.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public class FormSortObject {
    public FormSortDirection Direction;
    public FormColumns Term;

    public FormSortObject(FormColumns term, FormSortDirection direction) {
        Direction = direction;
        Term = term;
    }
}
