/*
 * Holds one entry of a data dictionary, tied to its parent record through DataDictionaryId. The
 * entry carries flags for the kinds of geometry it applies to, styling values (icon id, line and
 * fill colors, width, style) and a usage count. Every field is a public, boxed and nullable type,
 * so an unset value stays null rather than false or zero. ToString turns the fields into a single
 * labelled line, checking each one for null separately.
 */
package com.dorlero.MapItFast.BusinessObjects;

public class Be_DataDictionaryItem {

    public Integer DataDictionaryItemId;
    public Integer DataDictionaryId;
    public String Title;
    public String Description;
    /**
     * Four independent flags; nothing here stops more than one from being true or all from being
     * null.
     */
    public Boolean IsPoint;
    public Boolean IsLine;
    public Boolean IsPolygon;
    public Boolean IsPicture;
    public Integer IconId;
    /**
     * Colors and style are kept as free text; no format is checked here.
     */
    public String Color;
    public String FillColor;
    public Double Width;
    public String Style;
    public Integer TimesUsed;
    public Boolean isInMasterList;



    /**
     * Writes "DataDictionaryItem" and then one "Name: value " piece per field in declaration order
     * up to TimesUsed, each followed by a space, so the result ends with a trailing space.
     */
    public String ToString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("DataDictionaryItem");

        if (DataDictionaryItemId == null)
            builder.append("DataDictionaryItemId: " + "null " );
        else builder.append(String.format("%s: %s ", "DataDictionaryItemId", DataDictionaryItemId.toString()));

        if (DataDictionaryId == null)
            builder.append("DataDictionaryId: " + "null " );
        else builder.append(String.format("%s: %s ", "DataDictionaryId", DataDictionaryId.toString()));

        if (Title == null)
            builder.append("Title: " + "null " );
        else builder.append(String.format("%s: %s ", "Title", Title));


        if (Description == null)
            builder.append("Description: " + "null ");
        else builder.append(String.format("%s: %s ", "Description", Description));

        // Boolean.toString yields "true" or "false", so IsPoint set to true adds "IsPoint: true ".
        if (IsPoint == null)
            builder.append("IsPoint: " + "null ");
        else builder.append(String.format("%s: %s ", "IsPoint", IsPoint.toString()));

        if (IsLine == null)
            builder.append("IsLine: " + "null ");
        else builder.append(String.format("%s: %s ", "IsLine", IsLine.toString()));

        if (IsPolygon == null)
            builder.append("IsPolygon: " + "null ");
        else builder.append(String.format("%s: %s ", "IsPolygon", IsPolygon.toString()));

        if (IsPicture == null)
            builder.append("IsPicture: " + "null ");
        else builder.append(String.format("%s: %s ", "IsPicture", IsPicture.toString()));


        if (IconId == null)
            builder.append("IconId: " + "null ");
        else builder.append(String.format("%s: %s ", "IconId", IconId.toString()));

        if (Color == null)
            builder.append("Color: " + "null ");
        else builder.append(String.format("%s: %s ", "Color", Color));

        if (FillColor == null)
            builder.append("FillColor: " + "null ");
        else builder.append(String.format("%s: %s ", "FillColor", FillColor));

        // Double.toString keeps the decimal point, so a width of 2 adds "Width: 2.0 ".
        if (Width == null)
            builder.append("Width: " + "null ");
        else builder.append(String.format("%s: %s ", "Width", Width.toString()));

        if (Style == null)
            builder.append("Style: " + "null " );
        else builder.append(String.format("%s: %s ", "Style", Style));

        // A null count prints "TimesUsed: null " rather than zero.
        if (TimesUsed == null)
            builder.append("TimesUsed: " + "null " );
        else builder.append(String.format("%s: %s ", "TimesUsed", TimesUsed.toString()));

        return builder.toString();
    }

}
