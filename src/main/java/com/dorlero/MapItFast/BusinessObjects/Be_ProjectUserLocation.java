/*
 * Plain data holder for one user's last recorded latitude, longitude, elevation and time within a
 * project, plus a method that renders the fields as one line of text.
 */
package com.dorlero.MapItFast.BusinessObjects;

import com.dorlero.MapItFast.Tools.GeoUtils;

import java.util.Calendar;

public class Be_ProjectUserLocation {

    /*
    Field definitions
     */
    public Integer ProjectId;
    public String UserId;
    public Double LastLatitude;
    public Double LastLongitude;
    public Double LastElevation;
    public Calendar LastTime;
    public String FirstName;
    public String LastName;

    /**
     * Spelled with a capital T, so it does not override Object.toString and must be called by
     * name. Null fields print as "null". The prefix has no space after it, for example
     * "ProjectUserLocationProjectId: 7 UserId: null ". LastTime is formatted by
     * GeoUtils.formatCalendar, and FirstName and LastName are not included.
     */
    public String ToString() {
        StringBuilder message = new StringBuilder("ProjectUserLocation");
        if (ProjectId == null) {
            message.append("ProjectId: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","ProjectId", ProjectId.toString())); }

        if (UserId == null) {
            message.append("UserId: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","UserId", UserId)); }

        if (LastLatitude == null) {
            message.append("LastLatitude: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","LastLatitude", LastLatitude.toString())); }

        if (LastLongitude == null) {
            message.append("LastLongitude: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","LastLongitude", LastLongitude.toString())); }

        if (LastElevation == null) {
            message.append("LastElevation: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","LastElevation", LastElevation.toString())); }

        if (LastTime == null) {
            message.append("LastTime: " + ("null") + " ");
        } else {message.append(String.format("%s: %s ","LastTime", GeoUtils.formatCalendar(LastTime))); }

        return  message.toString();
    }
}
