/*
 * Plain data holder with six public fields, filled either one by one after the empty constructor
 * or all at once by the six-argument constructor.
 */
package com.dorlero.MapItFast.BusinessObjects.Views;

public class OverlayMenuItem {
    public String name;
    public String info;
    public String type;
    public Integer id;
    public String stringId;
    public boolean inUse;

    public OverlayMenuItem(){}

    public OverlayMenuItem(String _name,
                           String _info,
                           String _type,
                           Integer _id,
                           String _stringId,
                           boolean inUse){

        this.name = _name;
        this.info = _info;
        this.type = _type;
        this.id = _id;
        this.stringId = _stringId;
        // The parameter inUse has the same name as the field, so the this. prefix is what makes
        // this assign the field.
        this.inUse = inUse;
    }
}
