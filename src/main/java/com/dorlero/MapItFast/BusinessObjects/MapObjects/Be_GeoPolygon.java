/*
 * Holds one polygon feature with the same ids, text, time span, Tracking object and styling as the
 * line feature, plus a FillColor and a CalcArea value. Its vertices sit in PointList as
 * Be_GeoPolygonPoint items, alongside a Geometry byte array. ToString gives a debug summary of the
 * ids, text, time span and CalcArea, and leaves out tracking, points, geometry and the styling
 * fields.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_GeoPolygonTracking;

import java.util.Calendar;
import java.util.List;

public class Be_GeoPolygon {
    public Integer GeoPolygonId;
    public Integer ProjectId;
    public Integer FeatureTypeId;
    public String Title;
    public String Description;
    public Be_GeoPolygonTracking Tracking;
    public Calendar StartTime;
    public Calendar EndTime;
    public List<Be_GeoPolygonPoint> PointList;
    public byte[] Geometry;
    public String FillColor;
    public String Color;
    public String Creator;
    public String Style;
    public Double Width;
    public Double CalcArea;

    /**
     * The spelling means this does not override Object.toString. Fields print in a fixed order
     * that differs from the declarations: ProjectId comes after Description here. With only
     * CalcArea = 12.5 set, the result is "GeoPolygonGeoPolygonId: null FeatureTypeId: null ...
     * CalcArea: 12.5 ".
     */
    public String ToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GeoPolygon");
        if (GeoPolygonId == null)
            sb.append(String.format("%s: null ", "GeoPolygonId"));
        else
            sb.append(String.format("%s: %s ", "GeoPolygonId", GeoPolygonId.toString()));
        if (FeatureTypeId == null)
            sb.append(String.format("%s: null ", "FeatureTypeId"));
        else
            sb.append(String.format("%s: %s ", "FeatureTypeId", FeatureTypeId.toString()));
        if (Title == null)
            sb.append(String.format("%s: null ", "Title"));
        else
            sb.append(String.format("%s: %s ", "Title", Title));
        if (Description == null)
            sb.append(String.format("%s: null ", "Description"));
        else
            sb.append(String.format("%s: %s ", "Description", Description));
        if (ProjectId == null)
            sb.append(String.format("%s: null ", "ProjectId"));
        else
            sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));
        if (StartTime == null)
            sb.append(String.format("%s: null ", "StartTime"));
        else
            sb.append(String.format("%s: %s ", "StartTime", StartTime.toString()));
        if (EndTime == null)
            sb.append(String.format("%s: null ", "EndTime"));
        else
            sb.append(String.format("%s: %s ", "EndTime", EndTime.toString()));
        if (CalcArea == null)
            sb.append(String.format("%s: null ", "CalcArea"));
        else
            sb.append(String.format("%s: %s ", "CalcArea", CalcArea.toString()));
        return sb.toString();
    }
}
