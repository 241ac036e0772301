package com.dorlero.MapItFast.BusinessObjects.Forms;

public enum FormFilterType{
    EqualTo("="),
    LessThan("<"),
    GreaterThan(">"),
    Like(" LIKE ");

    /**
     * The comparison operator used for this filter kind, written between the column name and the ?.
     */
    public String value;

    FormFilterType(String value){
        this.value = value;
    }
}
