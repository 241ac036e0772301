/*
 * Sort order for a FormSortObject: ascending or descending.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public enum FormSortDirection {
    Asc,
    Desc
}
