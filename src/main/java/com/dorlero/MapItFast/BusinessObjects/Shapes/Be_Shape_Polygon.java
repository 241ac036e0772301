/*
 * Holds a polygon shape's attributes and its point list pd, filled from an array or decoded from
 * WKB with JTS. toWKT writes pd as a single-ring WKT MULTIPOLYGON. Each filler replaces pd with a
 * new list. PointCount, clear and toWKT need pd set first and otherwise throw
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

public class Be_Shape_Polygon {
    public Integer Id;
    public String shape_file_id;
    public String ShapeFile;

    public HashMap<String, String> Attributes;
    public String Color;
    public Double Length;

    public Be_Shape_Polygon() {

    }

    public Be_GeoPolygon PolygonData;

    public void AddToListPoints(LatLonPoint[] points) {

        if (pd == null) pd = new ArrayList<>();
        List<LatLonPoint> llp = new ArrayList<LatLonPoint>();

        // Copies the array elements in order into a fresh list; a null array throws after pd has
        // been made an empty list.
        for (LatLonPoint p : points) {
            llp.add(p);
        }
        pd = llp;
    }

    public int PointCount() {
        return pd.size();
    }

    public List<LatLonPoint> pd;

    public void clear() {
        pd.clear();
    }

    public void parseWKB(byte[] shapePolygonWKB) {

        Geometry wholeShape = null;

        try {
            WKBReader r = new WKBReader();
            wholeShape = r.read(shapePolygonWKB);
        } catch (Exception e) {
            // A read failure returns quietly and keeps the previous pd.
            return;
        }

        if (wholeShape == null) {
            return;
        }

        List<LatLonPoint> rtn = new ArrayList<LatLonPoint>();

        // getCoordinates flattens every vertex, so inner rings and further polygons merge into one
        // list and later print as one ring.
        for (Coordinate c : wholeShape.getCoordinates()) {
            rtn.add(new LatLonPoint(c.x, c.y));
        }

        if (pd == null) pd = new ArrayList<>();

        pd = rtn;

    }

    public String toWKT() {
        StringBuilder sb = new StringBuilder();
        sb.append("MULTIPOLYGON(");
        sb.append("(");
        sb.append("(");
        for (LatLonPoint p : pd) {
            // Points with NaN in either coordinate are skipped.
            if (Double.isNaN(p.getX()) || Double.isNaN(p.getY())) continue;
            sb.append(p.getX());
            sb.append(" ");
            sb.append(p.getY());
            // A comma follows a point unless indexOf reports it at the last index. Example: (0,0),
            // (1,0), (1,1) gives MULTIPOLYGON(((0.0 0.0,1.0 0.0,1.0 1.0))).
            if (pd.indexOf(p) < pd.size() - 1) sb.append(",");
        }
        sb.append(")");
        sb.append(")");
        sb.append(")");
        return sb.toString();
    }




}
