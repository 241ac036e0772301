package com.dorlero.MapItFast.BusinessObjects.Forms;

public enum FormFilterType{
    EqualTo("="),
    LessThan("<"),
    GreaterThan(">"),
    Like("=");

    /**
     * The comparison operator symbol used for this filter kind.
     */
    public String value;

    FormFilterType(String value){
        this.value = value;
    }
}
