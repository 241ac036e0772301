/*
 * Holds a line shape's attributes and its ordered point list pd. AddToListPoints fills pd from an
 * array, or parseWKB fills it by decoding WKB bytes with JTS, and toWKT then writes pd as WKT.
 * Each filler swaps in a new list instead of appending. clear, getPd-based callers and toWKT rely
 * on pd having been filled first, and clear or toWKT on a never-filled object throws
 * NullPointerException.
 */
package com.dorlero.MapItFast.BusinessObjects.Shapes;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon;

import format.records.LatLonPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import org.locationtech.jts.io.WKBReader;

public class Be_Shape_Line {

    public Integer Id;
    public String shape_file_id;
    public String ShapeFile;

    public HashMap<String, String> Attributes;
    public String Color;
    public Double Length;

    public Be_Shape_Line() {

    }

    public Be_GeoPolygon PolygonData;

    public void AddToListPoints(LatLonPoint[] points) {

        if (pd == null) pd = new ArrayList<>();
        List<LatLonPoint> llp = new ArrayList<LatLonPoint>();

        // Copies the array elements in order into a fresh list, keeping null entries; a null array
        // throws here after pd has already been made non-null.
        for (LatLonPoint p : points) {
            llp.add(p);
        }
        pd = llp;
    }

    private List<LatLonPoint> pd;

    public void clear() {
        pd.clear();
    }

    public List<LatLonPoint> getPd() {
        return pd;
    }

    public void parseWKB(byte[] shapePolygonWKB) {

        Geometry wholeShape = null;

        // Malformed bytes or any other read failure returns quietly and leaves the previous pd
        // untouched.
        try {
            WKBReader r = new WKBReader();
            wholeShape = r.read(shapePolygonWKB);
        } catch (Exception e) {
            return;
        }

        if (wholeShape == null) {
            return;
        }

        List<LatLonPoint> rtn = new ArrayList<LatLonPoint>();

        // getCoordinates flattens every vertex of the geometry in order, so a multi-part line
        // joins all its parts into one list; x becomes the point's first value and y its second.
        for (Coordinate c : wholeShape.getCoordinates()) {
            rtn.add(new LatLonPoint(c.x, c.y));
        }

        if (pd == null) pd = new ArrayList<>();

        pd = rtn;

    }

    public String toWKT() {
        StringBuilder sb = new StringBuilder();
        sb.append("LINESTRING(");
        String delim = "";
        sb.append(delim);
        String sep = "";
        // Points with NaN in either coordinate are dropped. Example: (1,2), (NaN,0), (3,4) gives
        // LINESTRING(1.0 2.0,3.0 4.0), and an empty pd gives LINESTRING().
        for (LatLonPoint p : pd) {
            if (Double.isNaN(p.getX()) || Double.isNaN(p.getY())) continue;
            sb.append(sep);
            sb.append(p.getX());
            sb.append(" ");
            sb.append(p.getY());
            // The comma goes before every written point except the first.
            sep = ",";
        }
        sb.append(delim);
        sb.append(")");
        return sb.toString();
    }

}
