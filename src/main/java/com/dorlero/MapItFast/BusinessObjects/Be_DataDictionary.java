/*
 * Holds one data dictionary record (id, title, description, creator and its items) in public
 * fields with no checks. It has two text forms: ToString builds a labelled line of the scalar
 * fields, while the standard toString returns only Title.
 */
package com.dorlero.MapItFast.BusinessObjects;

import java.util.List;

public class Be_DataDictionary {


    public Integer DataDictionaryId;
    public String Title;
    public String Description;
    public String Creator;

    public List<Be_DataDictionaryItem> Items;


    /**
     * Each field adds "Name: value " or "Name: null "; with only Title set to "Roads" the result
     * is "DataDictionaryDataDictionaryId: null Title: Roads Description: null Creator: null ".
     */
    public String ToString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("DataDictionary");

        if (DataDictionaryId == null)
            builder.append("DataDictionaryId: " + "null " );
        else builder.append(String.format("%s: %s ", "DataDictionaryId", DataDictionaryId.toString()));

        if (Title == null)
            builder.append("Title: " + "null " );
        else builder.append(String.format("%s: %s ", "Title", Title));

        if (Description == null)
            builder.append("Description: " + "null ");
        else builder.append(String.format("%s: %s ", "Description", Description));

        if (Creator == null)
            builder.append("Creator: " + "null ");
        else builder.append(String.format("%s: %s ", "Creator", Creator));

        return builder.toString();
    }

    @Override
    public String toString() {
        // Returns null when Title is unset.
        return Title;
    }
}
