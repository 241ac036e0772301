package com.dorlero.MapItFast.MapObjects;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.map.MapItemOverlay;
import app.spray.MapRecord;
import app.spray.ReportItem;
import app.spray.RoutePoints;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayLineWeedRecord;
import app.spray.ValnoToDetails;
import app.spray.SprayRawStore;
import app.spray.SprayRecord3;
import app.spray.SprayReport;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.CoordinateProjection;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.ParseException;

/**
 * A spray line that grows from location updates and is drawn on the map as one or more polygons.
 */
public class SprayLine2 extends org.osmdroid.views.overlay.OverlayItem implements MapItem {


    private double applicationRate;

    private List<Double> itemTotals;
    private double area = 0.0;
    private String operatorNames;
    private String jobNumber;
    private String equipmentNames;
    private String equipmentId;
    private Integer syncStatus;
    private HashMap<String, ReportItem> sections;
    private List<Integer> taskIds;
    private List<RoutePoints> segments;
    private List<ValnoToDetails> details;

    /**
     * Each bound starts at the opposite extreme, so the first point sets it.
     */
    public int minLatE6 = Integer.MAX_VALUE;
    public int maxLatE6 = Integer.MIN_VALUE;
    public int minLonE6 = Integer.MAX_VALUE;
    public int maxLonE6 = Integer.MIN_VALUE;
    /**
     * This is the key source for sortedPoints and reversedPoints; it is only ever incremented.
     */
    private int pointCounter = 100;
    private boolean areaDirty = true;
    private boolean recording = false;
    /**
     * This holds every location that moved, as longitude, latitude and altitude, and is written to
     * report.rawGeometry.
     */
    List<org.locationtech.jts.geom.Coordinate> rawCoordinates = new ArrayList<>();
    private Float lastBearing = null;
    private Location lastLocation;
    private Float lastSpeed =null;
    protected SprayReport report;


    /**
     * Creates an empty spray line.
     */
    public SprayLine2() {
        super("","",new GeoPoint(0,0));
    }


    /**
     * Combine spray line segments that overlap based on their northbound and southbound distances.
     *
     * @param lineSegments   The list of RoutePoints objects representing line segments.
     * @return A list of combined RoutePoints objects after merging overlapping segments.
     */
    private static List<RoutePoints> mergeSegments(List<RoutePoints> lineSegments) {
        // Initialize a list to store the combined RoutePoints objects.
        List<RoutePoints> combinedSegments = new ArrayList<>();
        // Each pass merges at most one pair. route1 absorbs the first overlapping route2, route2
        // is dropped, and the method recurses on the shorter list until no pair overlaps. The
        // recursion depth equals the number of merges.
        RoutePoints vanishPoint = null;

        // Iterate through each route segment in the input list.
        for (RoutePoints route1 : lineSegments) {
            // Check if a vanish point is already found; if not, proceed with merging.
            if (vanishPoint == null) {
                // Iterate through the list again to find a matching route segment to combine.
                for (RoutePoints route2 : lineSegments) {
                    // Merge segments that overlap but do not have identical northbound and southbound values.
                    if (!(route1.northBound.equals(route2.northBound)
                            && route1.southBound.equals(route2.southBound))
                            && ((route2.southBound <= route1.southBound
                            && route2.southBound >= (route1.northBound * -1))
                            || (route2.northBound <= route1.northBound
                            && route2.northBound >= (route1.southBound * -1)))) {
                        // Combine segments by updating northbound and southbound values.
                        if (route1.northBound < route2.northBound)
                            route1.northBound = route2.northBound;
                        // A segment spans lateral offsets from -northBound on the left to
                        // +southBound on the right. Two segments merge when an edge of route2 lies
                        // inside route1's span, and the result keeps the larger extent on each
                        // side. Pairs with identical bounds, including route1 with itself, never
                        // merge, so duplicates stay.
                        if (route1.southBound < route2.southBound)
                            route1.southBound = route2.southBound;

                        // Update eastBound and westBound values based on the updated northBound and southBound.
                        route1.eastBound = route1.northBound / 6371000;
                        route1.westBound = route1.southBound / 6371000;
                        FileLogger.logInfo("Combined Polygons step 2");
                        // Set the vanishPoint to the matching route segment.
                        vanishPoint = route2;
                        break; // Exit the loop after combining.
                    }
                }
            }
            // Add the current route segment to the combined list.
            combinedSegments.add(route1);
        }

        // If a vanish point was found, remove it from the combined list and recursively merge.
        if (vanishPoint != null) {
            // route1 already holds the absorbed segment's extents, so only route2 is removed.
            combinedSegments.remove(vanishPoint);
            return mergeSegments(combinedSegments); // Recursive call to continue merging.
        }

        // Return the list of combined segments after all merges are complete.
        return combinedSegments;
    }

    /**
     * Construct a SprayLine object.
     *
     * @param jobId                 The spray logger job ID
     * @param applicationCount      The application number for this job
     * @param swathWidth            The spray swath width in meters, used when no boom sections are given
     * @param pesticideList         The boom sections whose widths and offsets shape the line
     * @param jobNumber             String stored with each logged point
     * @param equipmentId           String stored with each logged point
     * @param tanks                 Tank mix totals keyed by section
     * @param sprayRecordList       Records whose ids are stored with each logged point
     * @param operatorsInvolved     Operator names
     * @param applicationRate       Target rate; when positive, a too small line is drawn as a circle sized to the gallons applied
     * @return A new SprayLine Object
     */

    public static SprayLine2 build(int jobId, int applicationCount, double swathWidth, List<MapRecord> pesticideList, String jobNumber,
                                 String equipmentId, HashMap<String, ReportItem> tanks, List<SprayRecord3> sprayRecordList,
                                 List<String> operatorsInvolved, Double applicationRate) {
        SprayLine2 newLine = new SprayLine2();

        // A null rate becomes 0, which makes rebuildGeometry nudge small lines instead of drawing
        // a circle sized to the gallons applied.
        if (applicationRate==null)
            newLine.applicationRate = 0;
        else
            newLine.applicationRate = applicationRate;


        // Join the operator names.
        String userNames = "";
        // Names are joined with spaces for report.notes, while setOperatorNames joins the same
        // list with semicolons. A null list throws.
        for (String userName : operatorsInvolved) {
            if (userNames.length() > 0) {
                userNames += " ";
            }
            userNames += userName;
        }
        // Report fields are reused as follows: pressure holds average accuracy, altitude holds
        // average altitude, temperature holds average speed, latitude holds total gallons,
        // windSpeed holds total swath width, humidity holds distance and remarks holds per-section
        // flow totals.
        newLine.report = new SprayReport();
        newLine.report.targetId = jobId;
        newLine.report.sprayCount = applicationCount;
        newLine.report.startTime = new org.joda.time.DateTime();
        newLine.report.notes = userNames;
        newLine.report.longitude = 0.0;
        newLine.report.pressure = 0.0;
        newLine.report.altitude = 0.0;
        newLine.report.temperature = 0.0;
        newLine.report.endTime = new org.joda.time.DateTime();
        newLine.report.remarks = "";
        newLine.report.latitude = 0.0;
        newLine.report.geometry = null;
        newLine.segments = new ArrayList<>();
        newLine.sections = tanks;


        // Build the segments from the boom section widths and offsets.
        if (pesticideList != null && pesticideList.size() > 0) {
            for (MapRecord pesticideSource : pesticideList) {
                double left = 0.0;
                double right = 0.0;
                // A nonzero area shifts a section off the boom center. For "left" with length 6
                // and area 1, left is 4 and right is 2. A null note throws, because a switch on a
                // String rejects null.
                if (pesticideSource.area != null && pesticideSource.area != 0.0) {
                    switch (pesticideSource.note) {
                        case "center":
                            left = pesticideSource.length / 2;
                            right = pesticideSource.length / 2;
                            break;
                        case "left":
                            left = pesticideSource.length / 2 + pesticideSource.area;
                            right = pesticideSource.length / 2 - pesticideSource.area;
                            break;
                        case "right":
                            left = pesticideSource.length / 2 - pesticideSource.area;
                            right = pesticideSource.length / 2 + pesticideSource.area;
                            break;
                        default:
                            left = pesticideSource.length / 2;
                            right = pesticideSource.length / 2;
                            break;
                    }
                } else {
                    // With no offset, "left" and "right" put the whole length on that side of the
                    // center.
                    switch (pesticideSource.note) {
                        case "center":
                            left = pesticideSource.length / 2;
                            right = pesticideSource.length / 2;
                            break;
                        case "left":
                            left = pesticideSource.length;
                            right = 0;
                            break;
                        case "right":
                            left = 0;
                            right = pesticideSource.length;
                            break;
                        default:
                            left = pesticideSource.length / 2;
                            right = pesticideSource.length / 2;
                            break;
                    }
                }
                boolean merged = false;
                // A section can widen several existing segments, because the loop does not stop at
                // the first match; mergeSegments later joins any that now overlap. Example: a
                // segment spanning -3..3 and a section with left 4 and right 0 overlap at the
                // right edge, so the segment becomes 4 on the left and 3 on the right.
                for (RoutePoints segment : newLine.segments) {
                    // If the section overlaps an existing segment, widen that segment.
                    if ((right <= segment.southBound && right >= (segment.northBound * -1))
                            || (left <= segment.northBound && left >= (segment.southBound * -1))) {
                        if (segment.northBound < left) segment.northBound = left;
                        if (segment.southBound < right) segment.southBound = right;
                        // This uses the same meters-to-angle conversion as in mergeSegments.
                        segment.eastBound = segment.northBound / 6371000;
                        segment.westBound = segment.southBound / 6371000;
                        merged = true;
                    }
                }
                // If the segments are novel, add them to the list.
                if (!merged) {
                    RoutePoints newSegment = new RoutePoints();
                    newSegment.northBound = left;
                    newSegment.southBound = right;
                    newSegment.eastBound = newSegment.northBound / 6371000;
                    newSegment.westBound = newSegment.southBound / 6371000;
                    newLine.segments.add(newSegment);
                }
            }
        } else {
            // Without boom sections the swath is centered, so a width of 10 gives 5 m on each
            // side.
            RoutePoints newSegment = new RoutePoints();
            newSegment.northBound = swathWidth / 2;
            newSegment.southBound = swathWidth / 2;
            newSegment.eastBound = newSegment.northBound / 6371000;
            newSegment.westBound = newSegment.southBound / 6371000;
            newLine.segments.add(newSegment);
        }

        // Merging before summing keeps overlapping sections from being counted twice. One segment
        // of 3 + 3 gives windSpeed 6.
        newLine.segments = mergeSegments(newLine.segments);
        newLine.report.windSpeed = 0.0;
        for (RoutePoints a : newLine.segments)
            newLine.report.windSpeed += (a.northBound + a.southBound);
        newLine.details = new ArrayList<>();


        newLine.setJobNumber(jobNumber);
        newLine.setEquipmentId(equipmentId);
        newLine.setOperatorNames(operatorsInvolved);
        newLine.setEquipmentNames(sprayRecordList);
        // Only lines from build start recording; fromRecord leaves recording false.
        newLine.recording = true;
        newLine.taskIds = new ArrayList<>();

        return newLine;
    }

    /**
     * Reconstructs a spray line from an existing report.
     *
     * @param originalRecord The report to generate the spray line from.
     * @return A spray line generated from the provided record, or null if its geometry cannot be parsed.
     */
    public static SprayLine2 fromRecord(SprayReport originalRecord) {
        // Create the new item.
        SprayLine2 slItem = new SprayLine2();

        // Retrieve the map-able object.
        slItem.report = originalRecord;

        // Generate the list
        slItem.segments = new ArrayList<>();
        slItem.details = new ArrayList<>();
        // Geometry of any other type leaves the line with no segments. details starts empty here,
        // because nothing is logged for a stored line, and both getId and save read it.
        try {
            // Attempt to decode the list.
            Geometry shape = (new WKBReader()).read(slItem.report.geometry);

            // Set the map items from the objects.
            // Determine if this is a single part or...
            if (shape instanceof Polygon) {
                // Deal with the single item.
                RoutePoints newSegment = new RoutePoints();
                Polygon shapeLine = (Polygon) shape;
                newSegment.pointMap.clear(); // Just in case it has something in it already.

                // Filter through the coordinates of the original shape and turn each point into a GeoPoint, then store it in the current segment's listed points.
                int i=0;
                for (org.locationtech.jts.geom.Coordinate coordinate : shapeLine.getCoordinates()) {
                    // Coordinates hold longitude in x and latitude in y, the same order save
                    // writes. The int cast truncates, so 45.1234567 becomes 45123456.
                    slItem.maxLatE6 = Math.max((int) (1000000 * coordinate.y), slItem.maxLatE6);
                    slItem.minLatE6 = Math.min((int) (1000000 * coordinate.y), slItem.minLatE6);
                    slItem.maxLonE6 = Math.max((int) (1000000 * coordinate.x), slItem.maxLonE6);
                    slItem.minLonE6 = Math.min((int) (1000000 * coordinate.x), slItem.minLonE6);
                    newSegment.pointMap.put(i, new GeoPoint(coordinate.y, coordinate.x));
                    i++;
                }
                slItem.areaDirty = true;
                slItem.recording = false;
                slItem.segments.add(newSegment);
            } else if (shape instanceof MultiPolygon) {
                // Get the multi-part object.
                org.locationtech.jts.geom.GeometryCollection shapeMultiLine = (MultiPolygon) shape;

                // Process each part as a separate route segment.
                for (int shapeLineNum=0; shapeLineNum<shapeMultiLine.getNumGeometries(); shapeLineNum++) {
                    // Create a new segment object.
                    RoutePoints newSegment = new RoutePoints();

                    // Process all the points into the current segment.
                    Polygon shapeLine = (Polygon) shapeMultiLine.getGeometryN(shapeLineNum);
                    newSegment.pointMap.clear(); // Just in case it has something in it already.

                    // Filter through the coordinates of the original shape and turn each point into a GeoPoint, then store it in the current segment's listed points.
                    int i=0;
                    for (org.locationtech.jts.geom.Coordinate coordinate : shapeLine.getCoordinates()) {
                        slItem.maxLatE6 = Math.max((int) (1000000 * coordinate.y), slItem.maxLatE6);
                        slItem.minLatE6 = Math.min((int) (1000000 * coordinate.y), slItem.minLatE6);
                        slItem.maxLonE6 = Math.max((int) (1000000 * coordinate.x), slItem.maxLonE6);
                        slItem.minLonE6 = Math.min((int) (1000000 * coordinate.x), slItem.minLonE6);
                        newSegment.pointMap.put(i, new GeoPoint(coordinate.y, coordinate.x));
                        i++;
                    }

                    // Store this segment in the collection.
                    slItem.segments.add(newSegment);
                }

                // Ensure the area is marked as dirty and not recording.
                slItem.areaDirty = true;
                slItem.recording = false;
            }
        } catch (ParseException e) {
            FileLogger.logThrowable(e);
            return null;
        }


        // Return the finished item.
        return slItem;
    }

    private static Double polygonArea(PlanarPoint[] arrOfPts) {
        // This is the shoelace formula. j trails i and starts at the last vertex, so the closing
        // edge is included, and a repeated closing point adds a zero-length edge. The absolute
        // value removes any dependence on winding: a unit square gives 1.0, and an empty array
        // gives 0.
        int j = arrOfPts.length - 1;
        double area = 0.0;
        for (int i = 0; i < arrOfPts.length; j = i++) {
            area += (arrOfPts[j].x + arrOfPts[i].x) * (arrOfPts[j].y - arrOfPts[i].y);
        }
        area = area / 2.0;
        return (area < 0 ? -1 * area : area);
    }

    private double computeArea() {
        GeodeticCalculator geoCalc = new GeodeticCalculator();
        geoCalc.setParallels(this.minLatE6, this.maxLatE6);


        // Segment areas are added as they are, with no removal of any overlap between segments.
        double area = 0.0;
        // Project each segment onto a plane and sum the polygon areas.
        for (RoutePoints segment : this.segments) {
            List<PlanarPoint> points = new ArrayList<>();
            for (Map.Entry<Integer, GeoPoint> point : segment.pointMap.entrySet()) {
                double lon = point.getValue().getLongitude();
                double lat = point.getValue().getLatitude();

                points.add(new PlanarPoint(lon, lat));
            }
            List<PlanarPoint> polygonPoints = new ArrayList<>();
            for (PlanarPoint pt : points) {
                polygonPoints.add(geoCalc.project(pt));
            }
            area += polygonArea(polygonPoints.toArray(new PlanarPoint[polygonPoints.size()]));
        }

        return area;

    }

    /**
     * Takes an existing sorted and reverse sorted series of points and builds out a Map item polygon/points list from that.
     */
    private void rebuildGeometry() {
        // The outline is the left side in key order, then the right side in reverse key order,
        // then the first left point again to close the ring. Keys come from pointCounter, so key
        // order is arrival order.
        int sequence = 0;
        // Rebuild each segment's outline from its forward and reverse points.
        for (RoutePoints a : this.segments) {
            a.pointMap.clear();
            GeoPoint firstPoint = null;
            sequence = 0;
            for (Map.Entry<Integer, GeoPoint> forwardPoint : a.sortedPoints.entrySet()) {
                if (firstPoint == null) {
                    firstPoint = forwardPoint.getValue();
                }
                a.pointMap.put(sequence, forwardPoint.getValue());
                sequence++;
            }

            // reverseOrder makes the right side run from newest to oldest, so the ring turns back
            // along the other edge.
            Map<Integer, GeoPoint> reversed = new TreeMap<>(Collections.reverseOrder());
            reversed.putAll(a.reversedPoints);

            for (Map.Entry<Integer, GeoPoint> reversePoint : reversed.entrySet()) {
                a.pointMap.put(sequence, reversePoint.getValue());
                sequence++;
            }

            if (firstPoint != null) {
                a.pointMap.put(sequence, firstPoint);
            }

            // computeArea sums every segment of the line, so this threshold tests the whole line's
            // area, not just segment a. One location gives a ring of three points (left, right,
            // closing point), which always lands in this branch.
            if (a.pointMap.size() < 4 || computeArea() < 2.0) {
                // Not enough points (or not large enough area), or Invalid, link the top to the bottom and run a reversal.
                if (this.applicationRate <= 0) {
                    // If this is not to be treated as a variable rate, nudge the end points so that it at least draws
                    GeoPoint firstPt = new GeoPoint(a.sortedPoints.firstEntry().getValue().getLatitude(), a.sortedPoints.firstEntry().getValue().getLongitude(), a.sortedPoints.firstEntry().getValue().getAltitude());
                    GeoPoint lastPt = new GeoPoint(a.reversedPoints.firstEntry().getValue().getLatitude(), a.reversedPoints.firstEntry().getValue().getLongitude(), a.reversedPoints.firstEntry().getValue().getAltitude());
                    // The earliest left and right points are copied, shifted by 0.000001 degree in
                    // latitude and longitude, and added under a new key. firstEntry is never null
                    // here because the first update always adds one point per side.
                    firstPt.setLatitude(firstPt.getLatitude() + .000001);
                    firstPt.setLongitude(firstPt.getLongitude() + .000001);
                    lastPt.setLatitude(lastPt.getLatitude() + .000001);
                    lastPt.setLongitude(lastPt.getLongitude() + .000001);
                    // The new key is larger than every existing one. The shifted left copy
                    // therefore ends the forward side and the shifted right copy starts the
                    // reversed side, which gives the ring some width. Another pair is added on
                    // every update while the line stays below the threshold.
                    this.pointCounter++;
                    a.sortedPoints.put(this.pointCounter, firstPt);
                    a.reversedPoints.put(this.pointCounter, lastPt);

                    sequence = 0;
                    // REGENERATE THE PATH WITH THE CONNECTION
                    a.pointMap.clear();
                    firstPoint = null;
                    for (Map.Entry<Integer, GeoPoint> forwardPoint : a.sortedPoints.entrySet()) {
                        if (firstPoint == null) {
                            firstPoint = forwardPoint.getValue();
                        }
                        a.pointMap.put(sequence, forwardPoint.getValue());
                        sequence++;
                    }
                    reversed = new TreeMap<>(Collections.reverseOrder());
                    reversed.putAll(a.reversedPoints);

                    for (Map.Entry<Integer, GeoPoint> reversePoint : reversed.entrySet()) {
                        a.pointMap.put(sequence, reversePoint.getValue());
                        sequence++;
                    }

                    if (firstPoint != null) {
                        a.pointMap.put(sequence, firstPoint);
                    }
                } else {
                    // If this SHOULD be treated as a variable rate, build a circle whose area satisfies the requested application rate

                    // convert the gallons applied at the gallons per acre target rate to a radius in meters
                    double gpa = this.applicationRate;
                    double gallonsApplied = this.getGallonsApplied();
                    // gpa is positive in this branch, so the division is defined. Example: 2
                    // gallons at 10 gallons per acre is 0.2 acre, or about 809.4 square meters at
                    // 4046.86 per acre, which gives a radius of about 16.05 m.
                    double squareMetersApplied = gallonsApplied / gpa * 4046.86;
                    double radiusMeters = Math.sqrt(squareMetersApplied / Math.PI);

                    // generate a buffer of points from the current location to form
                    LatLonPoint centerpoint = new LatLonPoint(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
                    // The buffer is built around centerpoint's x and y, and each result is turned
                    // back into latitude and longitude through centerpoint's zone and band. The
                    // radius therefore applies in those projected units, not degrees. Every
                    // segment that reaches this branch gets the same circle around the last
                    // location.
                    org.locationtech.jts.geom.Coordinate startpoint = new org.locationtech.jts.geom.Coordinate(centerpoint.x, centerpoint.y);
                    GeometryFactory creator = new GeometryFactory(new PrecisionModel(), 4152);

                    // default quad sizes are fine.
                    Geometry circle = creator.createPoint(startpoint).buffer(radiusMeters);

                    // Update the original polygon's points
                    a.pointMap.clear();
                    // The circle replaces only this segment's outline. sortedPoints and
                    // reversedPoints are kept, so the next update rebuilds from them and tests the
                    // size again.
                    int ctr = 0;
                    firstPoint = null;
                    for (org.locationtech.jts.geom.Coordinate coordinate : circle.getCoordinates()) {
                        // Convert each buffer point back to latitude and longitude.
                        CoordinateProjection tmpLonLat = new CoordinateProjection(centerpoint.zone, centerpoint.band, coordinate.x, coordinate.y);


                        a.pointMap.put(ctr, new GeoPoint(tmpLonLat.latitude, tmpLonLat.longitude, this.lastLocation.getAltitude()));
                        ctr++;

                        // Make sure we catch the first point.
                        if (firstPoint == null) {
                            firstPoint = new GeoPoint(tmpLonLat.latitude, tmpLonLat.longitude, this.lastLocation.getAltitude());
                        }
                    }

                    // Close the ring with the first point.
                    if (firstPoint != null) {
                        a.pointMap.put(ctr, firstPoint);
                    }
                    this.areaDirty = true;
                }
            }
        }

        this.areaDirty = true;
    }

    /**
     * Initial great-circle bearing in degrees from the first point to the second.
     */
    protected static double bearingBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        double direction = 0;
        double longitude_difference = Math.toRadians(longitude2 - longitude1);
        latitude1 = Math.toRadians(latitude1);
        latitude2 = Math.toRadians(latitude2);
        // atan2 gives -180..180 degrees, and adding 360 before the modulo maps the result into
        // 0..360. Due west, -90, becomes 270.
        direction = Math.atan2(Math.sin(longitude_difference) * Math.cos(latitude2), Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longitude_difference));
        return (Math.toDegrees(direction) + 360) % 360;
    }

    public void setEquipmentNames(List<SprayRecord3> sprayedMaterialList) {
        this.equipmentNames = "";
        // Null entries and null cropIds are skipped, and the ids are joined with ";".
        for (SprayRecord3 a : sprayedMaterialList) {
            if (a != null && a.certifiedApplicatorId != null) {
                if (this.equipmentNames.length() > 0)
                    this.equipmentNames += ";";
                this.equipmentNames += a.certifiedApplicatorId.toString();
            }
        }
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setJobNumber(String jobIdentifier) {
        this.jobNumber = jobIdentifier;
    }

    public void setOperatorNames(List<String> operatorList) {
        this.operatorNames = "";
        for (String a : operatorList) {
            if (this.operatorNames.length() > 0)
                this.operatorNames += ";";
            this.operatorNames += a;
        }
    }

    @Override
    public int getLoggedPointCount() {
        // This is the count of logged records. details is empty for lines made by fromRecord.
        return this.details.size();
    }

    @Override
    public boolean save() {
        BaseDatabase database = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
        StringBuilder logMessage = new StringBuilder();

        // With nothing logged or no location, recording stops and true is returned with nothing
        // written.
        if (this.details.size() == 0 || this.lastLocation == null) {
            FileLogger.logInfo("Not logging SL line due to lack of vertices.");
            this.recording = false;
            return true;
        }


        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = database.getWritableDatabase();
            // All rows go in one transaction. Any exception returns false, and endTransaction in
            // finally then rolls everything back, because setTransactionSuccessful was not
            // reached.
            writableDatabase.beginTransaction();

            SprayRawStore rawStore = new SprayRawStore(writableDatabase);
            SprayLineDatabase lineDatabase = new SprayLineDatabase(writableDatabase);
            SprayLineWeedDao weedDao = new SprayLineWeedDao(writableDatabase);
            SprayLineTankMixDao tankMixDao = new SprayLineTankMixDao(writableDatabase);

            for (ValnoToDetails detail : this.details) {
                rawStore.insert(detail, logMessage);
            }

            // Write the geometry to the database.
            GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 4152);
            WKBWriter locationGeometryWriter = new WKBWriter(3);
            org.locationtech.jts.geom.LinearRing tmpSegment;
            // Several segments are written together as one multi-part geometry, and a lone segment
            // as a single line. An empty segment list fails on get(0) and returns false.
            if (this.segments.size()>1){
                Polygon[] lines = new Polygon[this.segments.size()];
                int index = 0;
                // For each segment in the drawum, convert all the points to the same constant forms.
                for (RoutePoints a : this.segments) {
                    List<org.locationtech.jts.geom.Coordinate> pointList = new ArrayList<>();
                    // For each point in the drawum segment, build up the coordinate version of the system.
                    for (GeoPoint b : a.pointMap.values()) {
                        org.locationtech.jts.geom.Coordinate newPoint = new org.locationtech.jts.geom.Coordinate(b.getLongitude(), b.getLatitude(), b.getAltitude());
                        pointList.add(newPoint);
                    }
                    tmpSegment = geometryFactory.createLinearRing(pointList.toArray(new org.locationtech.jts.geom.Coordinate[pointList.size()]));
                    lines[index++] = new Polygon(tmpSegment,null, geometryFactory);
                }
                MultiPolygon itemLines = new MultiPolygon(lines, geometryFactory);
                this.report.geometry = locationGeometryWriter.write(itemLines);
            } else {
                // Write the single segment to the report.
                RoutePoints segment = this.segments.get(0);
                List<org.locationtech.jts.geom.Coordinate> pointList = new ArrayList<>();
                // For each point in the drawum segment, build up the coordinate version of the system.
                for (GeoPoint b : segment.pointMap.values()) {
                    org.locationtech.jts.geom.Coordinate newPoint = new org.locationtech.jts.geom.Coordinate(b.getLongitude(), b.getLatitude(), b.getAltitude());
                    pointList.add(newPoint);
                }
                tmpSegment = geometryFactory.createLinearRing(pointList.toArray(new org.locationtech.jts.geom.Coordinate[pointList.size()]));
                Polygon shellItem = new Polygon(tmpSegment,null, geometryFactory);
                this.report.geometry = locationGeometryWriter.write(shellItem);
            }


            org.locationtech.jts.geom.LineString rawLine = geometryFactory.createLineString(this.rawCoordinates.toArray(new org.locationtech.jts.geom.Coordinate[this.rawCoordinates.size()]));
            this.report.rawGeometry = locationGeometryWriter.write(rawLine);

            // humidity stores the distance from getDistance.
            this.report.humidity = this.getDistance();

            // The weed and tank mix rows below take report.recordId, which is read only after this
            // insert.
            lineDatabase.insertLineWithNegativeId(this.report, logMessage);
            this.recording = false;

            for (Integer weedId : this.taskIds) {
                SprayLineWeedRecord weeds = new SprayLineWeedRecord();
                weeds.targetPestId = weedId;
                weeds.sprayLineId = this.report.recordId;
                weedDao.insert(weeds, logMessage);
            }

            for (Map.Entry<String, ReportItem> tankMixPair : this.sections.entrySet()) {
                // Only tank mixes with a positive amount are stored.
                if (tankMixPair.getValue().amount > 0) {
                    ReportItem currentTankMix = tankMixPair.getValue();
                    currentTankMix.id = this.report.recordId;
                    try {
                        // A key that is not a number leaves code as it was.
                        currentTankMix.code = Integer.parseInt(tankMixPair.getKey());
                    } catch (Exception ignored) {
                    }
                    tankMixDao.insert(currentTankMix, logMessage);
                }
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            return false;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) writableDatabase.endTransaction();
                if (writableDatabase.isOpen()) database.isPendingWrite();
            }
        }

        return true;
    }

    @Override
    public boolean containsPoint(GeoPoint candidate) {
        try {
            for (RoutePoints segment : this.segments) {
                // An empty segment ends the search with false, without testing the later segments.
                if (segment.pointMap.size() < 1) {
                    return false;
                }
                int y = candidate.getLongitudeE6();
                int x = candidate.getLatitudeE6();
                int nvert = segment.pointMap.size();
                int vertX[] = new int[nvert];
                int vertY[] = new int[nvert];

                int ctr = 0;
                int i = 0;
                for (Map.Entry<Integer, GeoPoint> a : segment.pointMap.entrySet()) {
                    vertX[i] = a.getValue().getLatitudeE6();
                    vertY[i] = a.getValue().getLongitudeE6();
                    i++;
                    ctr++;
                }
                // Ray casting: toggle on each edge crossed.
                boolean c = false;
                for (i = 0, ctr = nvert - 1; i < nvert; ctr = i++) {
                    // The division cannot be by zero, because the first condition puts the two x
                    // values on opposite sides of x, so they differ. Integer division truncates
                    // the crossing height.
                    if (((vertX[i] > x) != (vertX[ctr] > x)) &&
                            (y < (vertY[ctr] - vertY[i]) * (x - vertX[i]) / (vertX[ctr] - vertX[i]) + vertY[i]))
                        c = !c;
                }
                if (c) return true;
            }
        } catch (java.util.ConcurrentModificationException ignore) {
        }
        return false;
    }

    @Override
    public void updateFromLocation(Location incomingLocation, List<Double> flowRates, List<Integer> tankMixCodes, Long kFactor, double altitude, List<Integer> taskIDs, boolean logValues) {

        // With no location, or once recording has stopped, nothing changes, totals included.
        if (incomingLocation != null && this.recording) {
            // Only if this is actually moving do we care.
            if (this.lastLocation == null ||
                    this.lastLocation.getLatitude() != incomingLocation.getLatitude() ||
                    this.lastLocation.getLongitude() != incomingLocation.getLongitude()) {
                // Only an exact change in latitude or longitude adds outline points. A repeated
                // location still updates the totals and may log a record below.
                float wedgeAngle;
                // With no earlier location there is no heading from movement, so the location's
                // own bearing is used, then a stored one, then the map orientation. lastBearing is
                // updated on every move, so each logged record carries the latest heading.
                if (this.lastLocation == null) {
                    if (incomingLocation.hasBearing()) {
                        wedgeAngle = incomingLocation.getBearing();
                        this.lastBearing = wedgeAngle;
                    } else if (this.lastBearing == null) {
                        wedgeAngle = app.map.GpsTracker.compassRotation;
                        this.lastBearing = app.map.GpsTracker.compassRotation;
                    } else {
                        wedgeAngle = this.lastBearing;
                    }
                } else {
                    wedgeAngle = (float) SprayLine2.bearingBetween(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), incomingLocation.getLatitude(), incomingLocation.getLongitude());
                    this.lastBearing = wedgeAngle;
                }
                this.lastLocation = incomingLocation;
                this.rawCoordinates.add(new org.locationtech.jts.geom.Coordinate(incomingLocation.getLongitude(), incomingLocation.getLatitude(), incomingLocation.getAltitude()));
                // This gives this update's left and right points the same key, larger than any
                // before. That keeps sortedPoints and reversedPoints in arrival order.
                this.pointCounter++;

                // Calculate the left point's bearing.
                float bearingLeft = wedgeAngle - 90f;
                // Offsets of ±90 give the two sides. A heading of 30 puts the left point at 300
                // and the right point at 120.
                if (bearingLeft > 360f) {
                    bearingLeft = bearingLeft - 360f;
                }
                if (bearingLeft < 0) {
                    bearingLeft = bearingLeft + 360f;
                }


                // Calculate the right point's bearing.
                float bearingRight = wedgeAngle + 90f;
                if (bearingRight > 360f) {
                    bearingRight = bearingRight - 360f;
                }
                if (bearingRight < 0) {
                    bearingRight = bearingRight + 360f;
                }

                for (RoutePoints segment : this.segments) {
                    // Left points go to sortedPoints and right points to reversedPoints, offset by
                    // the side distances converted in build.
                    GeoPoint left = new GeoPoint(GeoUtils.destinationLocation(incomingLocation, segment.eastBound, bearingLeft));
                    int leftX = left.getLatitudeE6();
                    int leftY = left.getLongitudeE6();
                    this.maxLatE6 = Math.max(leftX, this.maxLatE6);
                    this.minLatE6 = Math.min(leftX, this.minLatE6);
                    this.maxLonE6 = Math.max(leftY, this.maxLonE6);
                    this.minLonE6 = Math.min(leftY, this.minLonE6);
                    segment.sortedPoints.put(this.pointCounter, left);

                    GeoPoint right = new GeoPoint(GeoUtils.destinationLocation(incomingLocation, segment.westBound, bearingRight));
                    int rightX = right.getLatitudeE6();
                    int rightY = right.getLongitudeE6();
                    this.maxLatE6 = Math.max(rightX, this.maxLatE6);
                    this.minLatE6 = Math.min(rightX, this.minLatE6);
                    this.maxLonE6 = Math.max(rightY, this.maxLonE6);
                    this.minLonE6 = Math.min(rightY, this.minLonE6);
                    segment.reversedPoints.put(this.pointCounter, right);
                }
            }


            // Without a reported accuracy, this update counts as 300 in the average.
            double accuracy = 300d;
            if (!this.details.isEmpty()) {
                this.report.endTime = new org.joda.time.DateTime(System.currentTimeMillis());
            } else {
                this.report.startTime = new org.joda.time.DateTime(System.currentTimeMillis());
                this.report.endTime = new org.joda.time.DateTime(System.currentTimeMillis());
            }
            if (incomingLocation.hasAccuracy()) {
                accuracy = incomingLocation.getAccuracy();
            }

            double speed = 0.0;
            if (incomingLocation.hasSpeed()) {
                speed = incomingLocation.getSpeed();
                this.lastSpeed = incomingLocation.getSpeed();
            } else if (this.lastSpeed != null) {
                speed = this.lastSpeed;
            }


            // Running averages of accuracy, altitude and speed.
            this.report.pressure = (this.report.pressure * this.details.size() + accuracy) / (this.details.size() + 1);
            this.report.altitude = (this.report.altitude * this.details.size() + altitude) / (this.details.size() + 1);
            this.report.temperature = (this.report.temperature * this.details.size() + speed) / (this.details.size() + 1);

            int section = 1;
            double totalFlow = 0.0;
            String flowRateString = "";
            String accumulatedFlowString = "";
            // itemTotals is sized from the first call's flowRates. A later call with more rates
            // fails on get.
            if (this.itemTotals == null) {
                this.itemTotals = new ArrayList<>();
                for (Double _ignored : flowRates) {
                    this.itemTotals.add(0d);
                }
            }
            for (Double flowRate : flowRates) {
                if (flowRate == null) flowRate = 0d;
                // Each rate is divided by 60 before it is added to the gallon total, so a rate of
                // 12 adds 0.2.
                totalFlow += flowRate / 60d;
                for (Map.Entry<String, ReportItem> itemTotal : this.sections.entrySet()) {
                    // Each key is a section number.
                    if (itemTotal.getKey().equals(((Integer) section).toString())) {
                        // Make sure valid totals are in place.
                        if (itemTotal.getValue().weight == null) itemTotal.getValue().weight = 0d;
                        // weight collects this update's share for each key. It is moved into
                        // amount and reset to null below.
                        itemTotal.getValue().weight += flowRate / 60d;
                    }
                }
                if (flowRateString.length() > 0) {
                    flowRateString += ";";
                }
                flowRateString += flowRate.toString();
                double newSum = this.itemTotals.get(section - 1) + flowRate;
                this.itemTotals.set(section - 1, newSum);
                if (accumulatedFlowString.length() > 0) {
                    accumulatedFlowString += ";";
                }
                accumulatedFlowString += ((Double) newSum).toString();
                section += 1;
            }

            String tmt = "";
            for (Integer tankMixCode : tankMixCodes) {
                {
                    // A null code is logged as 0.
                    if (tankMixCode == null) tankMixCode = 0;
                    if (tmt.length() > 0) {
                        tmt += ";";
                    }
                    tmt += tankMixCode.toString();
                }
            }
            this.report.latitude += totalFlow;
            for (Map.Entry<String, ReportItem> itemTotal : this.sections.entrySet()) {
                if (itemTotal.getValue().weight == null) itemTotal.getValue().weight = 0d;
                itemTotal.getValue().amount += itemTotal.getValue().weight;
                itemTotal.getValue().weight = null;
            }
            this.report.remarks = accumulatedFlowString;

            if (this.taskIds == null) this.taskIds = new ArrayList<>();

            String idString = "";
            if (taskIDs != null) {
                for (Integer taskId : taskIDs) {
                    if (taskId == null) {
                        continue;
                    }

                    // taskIds keeps each id once across the whole line, while idString lists this
                    // call's ids as given.
                    if (!this.taskIds.contains(taskId)) {
                        this.taskIds.add(taskId);
                    }

                    if (idString.length() > 0) {
                        idString += ";";
                    }
                    idString += taskId.toString();
                }
            }

            if (logValues) {
                ValnoToDetails newRecord = new ValnoToDetails();
                newRecord.lowestGpm = accuracy;
                newRecord.totalVolume = altitude;
                newRecord.sequence = this.report.targetId;
                newRecord.serialNumber = this.report.sprayCount;
                newRecord.lastGpm = speed;
                newRecord.connectTime = new org.joda.time.DateTime(System.currentTimeMillis());
                // kFactor must be non-null whenever logValues is true.
                newRecord.kFactorCode = kFactor.intValue();
                newRecord.averageGpm = totalFlow;
                newRecord.highestGpm = this.lastBearing.doubleValue();
                newRecord.model = flowRateString;
                newRecord.vendor = tmt;
                newRecord.location = idString;
                newRecord.units = this.equipmentNames;
                newRecord.mode = this.equipmentId;
                newRecord.notes = this.jobNumber;
                newRecord.status = this.operatorNames;
                newRecord.channel = this.syncStatus;
                GeoPoint geoPt = new GeoPoint(incomingLocation);
                // The point text holds longitude, latitude and altitude, in that order.
                newRecord.label = "POINT(" + geoPt.getLongitude() + " " + geoPt.getLatitude() + " " + geoPt.getAltitude() + ")";
                this.details.add(newRecord);
            }
            // This runs even when the location did not move, so a line below the size threshold
            // gets another nudge pair on every update.
            this.rebuildGeometry();
        }
    }

    /**
     * Grab the distance from start as of the last time the spray line segment(s) were updated.
     *
     * @return The computed distance traveled by the sprayer
     */
    @Override
    public Double getDistance() {
        double distance = 0.0;
        try {
            // Distance runs along sortedPoints, the left edge, of the first segment whose map is
            // non-null, and it includes any nudge points.
            for (RoutePoints routePoints : this.segments) {
                double previousLatitude = 0.0,
                        previousLongitude = 0.0;
                boolean skip = true;
                if (routePoints.sortedPoints != null) {
                    // Filter through all the points and add the distance between each point to produce an accurate spray line length.
                    // Filter through the forward points
                    for (GeoPoint pt : routePoints.sortedPoints.values()) {
                        if (skip) { // A quick way to only exclude the first point.
                            skip = false;
                            previousLatitude = pt.getLatitude();
                            previousLongitude = pt.getLongitude();
                            continue;
                        }
                        double lat = pt.getLatitude();
                        double lon = pt.getLongitude();
                        double dist = GeoUtils.distance(previousLatitude, previousLongitude, lat, lon, 'M');
                        // NaN distances are skipped rather than added.
                        if (!Double.isNaN(dist))
                            distance += dist;
                        previousLatitude = lat;
                        previousLongitude = lon;
                    }
                    // Only the first segment with points is measured.
                    break;
                }

            }
        } catch (ConcurrentModificationException cme) {
            FileLogger.logInfo("Attempted to get distance while mapping line. CME Thrown.");
        }
        return distance;
    }

    @Override
    public String getInfoHtml() {
        StringBuilder tooltipHTML = new StringBuilder();

        SprayReport sprayRecord = this.report;

        tooltipHTML.append("<style> #info_table tr:nth-child(odd) { background-color:#");
        // toHexString of an opaque color gives eight digits, ffRRGGBB, and substring(2, 8) drops
        // the alpha. A color with alpha below 0x10 gives fewer digits, which shifts or breaks the
        // cut.
        tooltipHTML.append(Integer.toHexString(ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background)).substring(2, 8));
        tooltipHTML.append(";} </style>");

        // Build the info table
        tooltipHTML.append("<table id=\"info_table\" class=\"fancy-table\" style=\"");
        tooltipHTML.append(";padding:0;border-spacing:0;width:100%;padding:0px;\"");
        tooltipHTML.append("<tbody>");

        // The first row is the estimated area.
        {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Estimated Area: ");

            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            // Area is recomputed only after rebuildGeometry or fromRecord has marked it dirty.
            if (this.areaDirty) {
                this.area = this.computeArea();
                this.areaDirty = false;
            }
            if (Settings2.mapDisplayMetricMeasure){
                // Areas above 10000 square meters are shown in hectares, at 10000 square meters
                // per hectare.
                if (this.area>10000) {
                    tooltipHTML.append(GeoUtils.roundDouble(this.area / 10000, 1) + "   Hectares");
                } else {
                    tooltipHTML.append((int) GeoUtils.roundDouble(this.area, 0) + " Square Meters");
                }
            } else {
                // Example: 5000 square meters is about 53,820 square feet, which is shown as 1.2
                // Acres.
                double scaledArea = this.area * 10.7639104; // translate m2 to ft2
                if (scaledArea>43559) {
                    // Translate out of ft2 into acre.
                    tooltipHTML.append( GeoUtils.roundDouble(scaledArea / 43560, 1) + "   Acres");
                } else {
                    tooltipHTML.append((int) GeoUtils.roundDouble(scaledArea, 0) + " Square Feet");
                }
            }
            tooltipHTML.append("</td></tr>");
        }

        // Create canned labels for the application records so the user knows what they are looking at.
        if (sprayRecord.startTime != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Start Time: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(GeoUtils.formatDateTime(sprayRecord.startTime));
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.endTime != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("End Time: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(GeoUtils.formatDateTime(sprayRecord.endTime));
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.latitude != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Gallons: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(GeoUtils.roundDouble(sprayRecord.latitude, 4));
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.pressure != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Average Accuracy: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(GeoUtils.roundDouble(sprayRecord.pressure, 1));
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.temperature != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Average Speed: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(GeoUtils.roundDouble(sprayRecord.temperature, 0));
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.sprayCount != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Application Number: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(sprayRecord.sprayCount);
            tooltipHTML.append("</td>");
        }

        if (sprayRecord.targetId != null) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Spray Logger Job Id: ");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td>");
            tooltipHTML.append(sprayRecord.targetId);
            tooltipHTML.append("</td>");
        }

        // This field is reserved for flagging sync status.
        if (sprayRecord.windDirection != null && sprayRecord.windDirection > 0) {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Synchronized");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td style=\"width:1em;\"></td>");
        } else {
            tooltipHTML.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>");
            tooltipHTML.append("Not Synchronized");
            tooltipHTML.append("</b></td><td style=\"width:1em;\"></td><td style=\"width:1em;\"></td>");
        }
        tooltipHTML.append("</tbody></table>");

        return tooltipHTML.toString();
    }

    @Override
    public void draw(Canvas canvas, MapView view, Rect rect, boolean isSelected) {
        for (RoutePoints segment : this.segments) {
            // A segment with fewer than three points cannot be filled, so while recording its
            // points are drawn as dots. The return ends the whole draw, so later segments are
            // skipped this frame.
            if (segment.pointMap.size() < 3) {
                if (this.recording) {
                    try {
                        for (Map.Entry<Integer, GeoPoint> vertex : segment.pointMap.entrySet()) {
                            Point pixel = new Point();
                            GeoPoint vertexPoint = vertex.getValue();
                            view.getProjection().toPixels(vertexPoint, pixel);
                            canvas.drawCircle(pixel.x, pixel.y, 10f, MapItemOverlay.blueFillPaint);
                        }
                    } catch (ConcurrentModificationException ignore) {

                    }
                }
                return;
            }
            // Add the points for that overlay if they are at all mappable.
            if (segment.pointList == null ||
                    segment.pointList.size() != segment.pointMap.size() ||
                    this.recording) {
                // pointList is refreshed when its size differs from pointMap's, and on every
                // frame while recording. A copy that collides with a concurrent update skips
                // this frame.
                try {
                    segment.pointList = new ArrayList<>(segment.pointMap.values());
                } catch (ConcurrentModificationException ignore) {
                    // Skip drawing this time.
                    return;
                }
            }

            boolean initialPt = true;
            Path mPath = new Path();
            for (GeoPoint pt : segment.pointList) {

                //convert current GPS Location to screen Location
                Point screenPt = new Point();
                view.getProjection().toPixels(pt, screenPt);
                if (initialPt) {
                    mPath.moveTo(screenPt.x, screenPt.y);
                    initialPt = false;
                } else {
                    mPath.lineTo(screenPt.x, screenPt.y);
                }
            }
            canvas.drawPath(mPath, MapItemOverlay.blueFillPaint);
        }
    }



    /**
     * Grabs the gallons applied along this spray line.
     *
     * @return The gallons applied along this spray line.
     */
    @Override
    public Double getGallonsApplied() {
        return this.report.latitude;
    }

    public String getCategory() {
        return "";
    }

    @Override
    public String getTitle() {
        return "ValnoTo Spray Line";
    }


}
