/*
 * Holds one icon record; ToString labels IconId, Name and Location but not IconData, and throws if
 * IconId is null.
 */
package com.dorlero.MapItFast.BusinessObjects;

public class Be_Icon {
    public Integer IconId;
    public String Name;
    public String Location;
    public String IconData;

    public String ToString() {
        String stringOut = "Icon";
        stringOut += String.format("%s: %s ", "IconId", IconId.toString());
        stringOut += String.format("%s: %s ", "Name", Name);
        stringOut += String.format("%s: %s ", "Location", Location);
        return stringOut;
    }

}
