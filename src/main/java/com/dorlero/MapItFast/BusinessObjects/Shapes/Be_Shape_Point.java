/*
 * Holds a point shape's attributes and a single LatLonPoint decoded from WKB with JTS; toWKT
 * writes that point as WKT, so parseWKB must succeed before toWKT is called.
 */
package com.dorlero.MapItFast.BusinessObjects.Shapes;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point;

import format.records.LatLonPoint;

import java.util.HashMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import org.locationtech.jts.io.WKBReader;

public class Be_Shape_Point {

    public Integer Id;
    public String shape_file_id;
    public String ShapeFile;

    public HashMap<String, String> Attributes;
    public String Color;
    public Double Length;

    public Be_Point PointData;

    public LatLonPoint inner_pointData;

    public void parseWKB(byte[] shapePolygonWKB) {

        Geometry wholeShape = null;

        try {
            WKBReader r = new WKBReader();
            wholeShape = r.read(shapePolygonWKB);
        } catch (Exception e) {
            // A read failure returns quietly and keeps any earlier inner_pointData.
            return;
        }

        if (wholeShape == null) {
            return;
        }

        wholeShape.getCoordinates();

        // getCoordinate gives only the geometry's first vertex, so a multi-point keeps just that
        // one; an empty geometry gives null and nothing changes.
        Coordinate cpt = wholeShape.getCoordinate();
        if (cpt == null) {
            return;
        }
        inner_pointData = new LatLonPoint(cpt.x, cpt.y);

    }

    public String toWKT() {

        StringBuilder sb = new StringBuilder();
        // A null inner_pointData throws NullPointerException. Example: x 12.5 and y -3.0 give
        // POINT(12.5 -3.0).
        sb.append("POINT(").append(inner_pointData.getX()).append(" ").append(inner_pointData.getY()).append(")");
        return sb.toString();

    }
}
