/*
 * Records a line of GPS positions while spraying, draws it on an osmdroid map, and saves it to a
 * SQLite database as a WKB LineString together with one raw log row per logged point. create
 * starts a recording logger; logLocation or recordPoint then add vertices and log rows while
 * recording is true; save writes everything in one transaction and stops recording. restore
 * rebuilds a logger from a stored record for display, and since recording stays false it ignores
 * new points. The key-ordered vertices map drives drawing, hit testing and distance, and
 * distanceStale marks when the cached totalDistance must be recomputed.
 */
package com.dorlero.MapItFast.MapObjects;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.map.MapItemOverlay;
import app.spray.NoSprayLineRepository;
import app.spray.NoSprayRawDao;
import app.spray.IxdeTixRecord;
import app.spray.SprayRecord;
import app.spray.SprayRecord3;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.ParseException;

public class SprayLineLogger extends OverlayItem {
    protected SprayRecord lineData;
    /**
     * Bounds are in integer microdegrees (degrees times 1E6) and are filled only by restore; the
     * extreme starting values let the first coordinate set both min and max.
     */
    public int minLatitude = Integer.MAX_VALUE;
    public int maxLatitude = Integer.MIN_VALUE;
    public int minLongitude = Integer.MAX_VALUE;
    public int maxLongitude = Integer.MIN_VALUE;
    /**
     * Log rows waiting for save; create sets it to an empty list, restore leaves it null.
     */
    List<IxdeTixRecord> logPoints;
    private String operator;
    private String jobName;
    private String tags;
    private String materials;
    private Integer sprayId;
    /**
     * Keys grow with each new vertex so the TreeMap iterates in recording order; recorded keys
     * start at 101 because nextVertexKey begins at 100 and is pre-incremented.
     */
    private Map<Integer, GeoPoint> vertices;
    private int nextVertexKey = 100;
    private double totalDistance;
    /**
     * One cumulative total per flow-rate position, created on the first recordPoint call.
     */
    private List<Double> runningTotals;
    /**
     * Set true whenever vertices change; the next describeDistance or getTotalDistance call resums
     * the segments and clears it.
     */
    private boolean distanceStale = true;
    private Location lastLocation;
    private boolean recording = false;
    private Float lastSpeed = null;
    /**
     * Copy of the vertex points used by drawPolyline, rebuilt only when the vertex count changes.
     */
    List<GeoPoint> polylinePoints;


    public SprayLineLogger() {
        // The OverlayItem point is fixed at 0,0; drawing and hit testing use vertices instead.
        super("", "", new GeoPoint(0, 0));
        polylinePoints = null;
    }

    /*
     * Creates a new SprayLineLogger that is ready to record points
     */
    public static SprayLineLogger create(int sprayUnitId,
                                         int flowMeterNumber,
                                         double width,
                                         String operator,
                                         String jobName,
                                         Integer sprayId,
                                         List<SprayRecord3> materials,
                                         List<String> tags) {
        SprayLineLogger line = new SprayLineLogger();

        // Tags are joined with spaces into the record's label, so [a, b] gives "a b", while
        // setTags joins the same list with semicolons.
        String label = "";
        for (String tag : tags) {
            if (label.length() > 0) {
                label += " ";
            }
            label += tag;
        }
        line.lineData = new SprayRecord();
        line.lineData.sprayUnitId = sprayUnitId;
        line.lineData.flowMeterNumber = flowMeterNumber;
        line.lineData.startTime = new DateTime();
        // The width argument is stored in the record's speed field.
        line.lineData.speed = width;
        line.lineData.label = label;
        // windSpeed, distance and humidity start at 0 because recordPoint updates them as running
        // means.
        line.lineData.windSpeed = 0.0;
        line.lineData.distance = 0.0;
        line.lineData.humidity = 0.0;
        line.lineData.endTime = new DateTime();
        line.lineData.geometry = null;

        line.vertices = new TreeMap<>();
        line.logPoints = new ArrayList<>();
        line.setOperator(operator);
        line.setJobName(jobName);
        line.setSprayId(sprayId);
        line.setTags(tags);
        line.setMaterials(materials);
        // recording is set true only here; restore leaves it false, so restored lines ignore
        // recordPoint.
        line.recording = true;
        return line;
    }

    /*
     * Restores a SprayLineLogger from a saved SprayRecord
     */
    public static SprayLineLogger restore(SprayRecord lineData) {
        SprayLineLogger line = new SprayLineLogger();
        line.lineData = lineData;
        line.vertices = new TreeMap<>();
        // Vertices are rebuilt from the stored geometry. A geometry that is neither Polygon nor LineString
        // leaves the line with no vertices, and a parse failure returns null.
        try {
            WKBReader geomReader = new WKBReader();
            Geometry lineGeom = geomReader.read(line.lineData.geometry);
            if (lineGeom instanceof Polygon) {
                Polygon lineString = (Polygon) lineGeom;
                line.vertices.clear();
                line.distanceStale = true;
                Coordinate[] coords = lineString.getCoordinates();
                int i = 0;
                for (Coordinate coord : coords) {
                    // x holds longitude and y latitude, matching how save writes coordinates;
                    // scaling by 1E6 and truncating to int feeds osmdroid's microdegree GeoPoint
                    // constructor, so 12.3456789 becomes 12345678.
                    int x = (int) (coord.x * 1E6);
                    int y = (int) (coord.y * 1E6);
                    line.maxLatitude = Math.max(y, line.maxLatitude);
                    line.minLatitude = Math.min(y, line.minLatitude);
                    line.maxLongitude = Math.max(x, line.maxLongitude);
                    line.minLongitude = Math.min(x, line.minLongitude);
                    // Keys here count up from 0, unlike the 101-and-up keys that recordPoint uses.
                    line.vertices.put(i++, new GeoPoint(y, x));
                }
            } else if (lineGeom instanceof LineString) {
                LineString lineString = (LineString) lineGeom;
                line.vertices.clear();
                line.distanceStale = true;
                Coordinate[] coords = lineString.getCoordinates();
                int i = 0;
                for (Coordinate coord : coords) {
                    int x = (int) (coord.x * 1E6);
                    int y = (int) (coord.y * 1E6);
                    line.maxLatitude = Math.max(y, line.maxLatitude);
                    line.minLatitude = Math.min(y, line.minLatitude);
                    line.maxLongitude = Math.max(x, line.maxLongitude);
                    line.minLongitude = Math.min(x, line.minLongitude);
                    line.vertices.put(i++, new GeoPoint(y, x));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            FileLogger.logException(e);
            // Callers receive null when the stored geometry cannot be parsed and must handle it.
            return null;
        }
        return line;

    }


    public String describeDistance() {
        // The sum is cached, so repeated calls between vertex changes skip the loop.
        if (distanceStale) {
            double distance = 0.0;
            double lastLat = 0.0;
            double lastLong = 0.0;
            boolean needFirst = true;
            try {
                // Segment lengths come from GeoUtils.distance with unit 'M', and the formatting
                // below treats the total as miles.
                for (GeoPoint vertex : vertices.values()) {
                    if (needFirst) {
                        lastLat = vertex.getLatitude();
                        lastLong = vertex.getLongitude();
                        needFirst = false;
                    } else {
                        double thisLat = vertex.getLatitude();
                        double thisLong = vertex.getLongitude();
                        double vDistance = GeoUtils.distance(lastLat, lastLong, thisLat, thisLong, 'M');
                        // A NaN segment is skipped without breaking the chain: the next segment
                        // still starts from this vertex.
                        if (!Double.isNaN(vDistance)) {
                            distance += vDistance;
                        }
                        lastLat = thisLat;
                        lastLong = thisLong;
                    }
                }
            } catch (ConcurrentModificationException e) {
                // If the map changes during iteration, the partial sum so far is cached and
                // distanceStale is cleared, so that value stays until the next vertex is added.
                FileLogger.logInfo("Attempted to get distance while mapping line. CME Thrown.");
            }
            totalDistance = distance;
            distanceStale = false;
        }
        double distance = totalDistance;
        if (!Settings2.mapDisplayMetricMeasure) {
            // Imperial: under one mile shows whole feet, so 0.25 becomes 1320 Feet; otherwise
            // miles to two decimals.
            if (distance < 1) {
                distance *= 5280;
                return "<b>Distance:</b> " + (int) GeoUtils.roundDouble(distance, 0) + " Feet";
            } else {
                return "<b>Distance:</b> " + GeoUtils.roundDouble(distance, 2) + " Miles";
            }
        } else {
            // Metric converts miles to kilometres first: 0.25 miles is about 0.402 km, shown as
            // 402 Meters, and 2.5 miles is about 4.023 KM.
            distance *= 1.60934;
            if (distance < 1) {
                distance *= 1000;
                return "<b>Distance:</b> " + (int) GeoUtils.roundDouble(distance, 0) + " Meters";
            } else {
                return "<b>Distance:</b> " + GeoUtils.roundDouble(distance, 3) + " KM";
            }
        }
    }

    public boolean hitTest(GeoPoint tapCoord, MapView mapView) {
        Point hitPoint = new Point();
        RectF hitBox = new RectF();
        mapView.getProjection().toPixels(tapCoord, hitPoint);
        // The tap is widened to a 40 by 40 pixel square so a finger need not land exactly on the
        // line.
        int hitBoxRadius = 20;
        hitBox.set(hitPoint.x - hitBoxRadius, hitPoint.y - hitBoxRadius, hitPoint.x + hitBoxRadius, hitPoint.y + hitBoxRadius);
        Path path = new Path();
        Point lastPoint = null;

        // Iterate over the path, checking each segment for intersections.
        for (Map.Entry<Integer, GeoPoint> vertex : vertices.entrySet()) {
            Point currPoint = new Point();
            try {
                mapView.getProjection().toPixels(vertex.getValue(), currPoint);

                if (lastPoint != null) {
                    path.reset();
                    path.moveTo((float) lastPoint.x, (float) lastPoint.y);
                    path.lineTo((float) currPoint.x, (float) currPoint.y);
                    RectF lineBounds = new RectF();
                    path.computeBounds(lineBounds, false);

                    // A segment whose bounds meet the hit box counts as a hit.
                    if (hitBox.intersect(lineBounds)) {
                        return true;
                    }
                }

                lastPoint = currPoint;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void drawPolyline(Canvas canvas, MapView mapView) {
        // Zero or one vertex cannot form a line, so each is drawn as a red dot of radius 10
        // pixels; with no vertices nothing is drawn.
        if (vertices.size() < 2) {
            for (Map.Entry<Integer, GeoPoint> vertex : vertices.entrySet()) {
                Point currentPoint = new Point();
                GeoPoint pointLocation = vertex.getValue();
                mapView.getProjection().toPixels(pointLocation, currentPoint);
                canvas.drawCircle(currentPoint.x, currentPoint.y, 10, MapItemOverlay.redFillPaint);
            }
        } else {
            try {
                // The copy is remade only when the vertex count differs from the cache; if
                // vertices change during the copy, the ConcurrentModificationException skips this
                // frame.
                if (polylinePoints == null || polylinePoints.size() != vertices.size()) {
                    polylinePoints = new ArrayList<>(vertices.values());
                }
            } catch (ConcurrentModificationException e) {
                return;
            }
            // The path is rebuilt in screen pixels on every draw because the projection changes as
            // the map pans and zooms.
            final Path path = new Path();
            boolean first = true;
            for (GeoPoint point : polylinePoints) {
                Point currentPoint = new Point();
                mapView.getProjection().toPixels(point, currentPoint);
                if (first) {
                    path.moveTo(currentPoint.x, currentPoint.y);
                    first = false;
                } else {
                    path.lineTo(currentPoint.x, currentPoint.y);
                }
            }
            canvas.drawPath(path, MapItemOverlay.outlinePaint);
        }
    }

    public void setMaterials(List<SprayRecord3> materials) {
        // Materials without a certifiedApplicatorId are dropped and the rest are joined with
        // semicolons, so ids 4 and 9 give "4;9".
        this.materials = "";
        for (SprayRecord3 material : materials) {
            if (material == null || material.certifiedApplicatorId == null) {
                continue;
            }
            if (this.materials.length() > 0) {
                this.materials += ";";
            }
            this.materials += material.certifiedApplicatorId.toString();
        }
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setTags(List<String> tags) {
        // Tags are stored semicolon-joined for the log rows, so [a, b] gives "a;b" and an empty
        // list gives an empty string.
        this.tags = "";
        for (String tag : tags) {
            if (this.tags.length() > 0) {
                this.tags += ";";
            }
            this.tags += tag;
        }
    }

    public void setSprayId(Integer sprayId) {
        this.sprayId = sprayId;
    }

    @Override
    public String getTitle() {
        return "ValnoTo No-Spray Line";
    }

    @Override
    public String getSnippet() {
        return "";
    }

    /**
     * Counts log rows waiting for save, not vertices; a repeated location adds a row but no
     * vertex.
     */
    public int getPointCount() {
        return logPoints.size();
    }

    public void draw(Canvas canvas, MapView mapView, Rect screenRect, boolean shadow) {
        drawPolyline(canvas, mapView);
    }

    /**
     * Returns true both after a successful write and when there is nothing to write, and false
     * after any exception, in which case recording stays on and the pending data is kept.
     */
    public boolean save() {
        BaseDatabase db = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
        SQLiteDatabase sqlitedb = null;
        StringBuilder errorMessage = new StringBuilder();
        try {
            // An empty line is not written but still counts as success and ends recording.
            if (vertices.size() == 0 || logPoints.size() == 0) {
                FileLogger.logInfo("Not logging SL line due to lack of vertices.");
                recording = false;
                return true;
            }
            sqlitedb = db.getWritableDatabase();
            sqlitedb.beginTransaction();
            // A single vertex gets a slightly offset twin so that a line can be built.
            if (vertices.size() < 2) {
                // The twin's key is above every existing key, so it follows the original vertex in
                // the TreeMap; 0.000001 degrees of latitude is about a tenth of a metre.
                nextVertexKey++;
                Map.Entry<Integer, GeoPoint> vertex = vertices.entrySet().iterator().next();
                GeoPoint newVertex = new GeoPoint(vertex.getValue().getLatitude() + 0.000001, vertex.getValue().getLongitude() + 0.000001);
                vertices.put(nextVertexKey, newVertex);
            }
            // Both data objects use the same connection, so the raw rows and the line commit or
            // roll back together.
            NoSprayRawDao rawDao = new NoSprayRawDao(sqlitedb);
            NoSprayLineRepository lineRepository = new NoSprayLineRepository(sqlitedb);
            for (IxdeTixRecord log : logPoints) {
                rawDao.insert(log, errorMessage);
            }
            List<Coordinate> coords = new ArrayList<>();
            for (GeoPoint loc : vertices.values()) {
                // Coordinates are written as longitude x, latitude y and altitude z, the order
                // restore reads back.
                coords.add(new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude()));
            }
            GeometryFactory gf = new GeometryFactory(new PrecisionModel(), 4152);
            LineString lineGeom = gf.createLineString(coords.toArray(new Coordinate[coords.size()]));
            WKBWriter geomWriter = new WKBWriter();
            lineData.geometry = geomWriter.write(lineGeom);
            // The line's total distance from getTotalDistance is stored in the record's altitude
            // field.
            lineData.altitude = this.getTotalDistance();
            lineRepository.insertWithNextId(lineData, errorMessage);
            recording = false;
            // Reached only if every insert and the encoding succeeded; the finally block's
            // endTransaction then commits, while an earlier exception leaves the transaction
            // unmarked so endTransaction rolls it back.
            sqlitedb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        } finally {
            if (sqlitedb != null) {
                if (sqlitedb.inTransaction()) {
                    sqlitedb.endTransaction();
                }
                if (sqlitedb.isOpen()) {
                    db.isPendingWrite();
                }
            }
        }
    }

    /**
     * Takes one GPS fix plus per-position flow rates and sessions; flowRates and sessions must be
     * non-null, categories may be null, and sequenceNumber must be non-null when logToDb is true.
     */
    public void recordPoint(Location location, List<Double> flowRates, List<Integer> sessions, Long sequenceNumber, double flowVolume, List<Integer> categories, boolean logToDb) {
        if (location == null) return;
        if (!recording) return;
        // A new vertex is added only when latitude or longitude differs from the last accepted
        // fix, so a stationary receiver does not grow the line, though its fixes are still logged.
        if (lastLocation == null ||
                lastLocation.getLatitude() != location.getLatitude() ||
                lastLocation.getLongitude() != location.getLongitude()
        ) {
            lastLocation = location;
            int newKey = ++nextVertexKey;
            vertices.put(newKey, new GeoPoint(location));
            distanceStale = true;
        }
        // startTime is reset on every call until the first log row exists, so it marks the first
        // logged fix.
        if(logPoints.isEmpty()) {
            lineData.startTime = new DateTime(System.currentTimeMillis());
        }
        lineData.endTime = new DateTime(System.currentTimeMillis());

        double vHAccuracy;
        if (location.hasAccuracy()) {
            vHAccuracy = location.getAccuracy();
        }else{
            // A fix without accuracy is treated as 300 metres, the unit Location reports accuracy
            // in.
            vHAccuracy = 300d;
        }
        double speed;
        if (location.hasSpeed()) {
            speed = location.getSpeed();
            lastSpeed = location.getSpeed();
        }else{
            // Without a speed the last reported speed is reused, or 0 before any speed has been
            // seen.
            if (lastSpeed != null) {
                speed = lastSpeed;
            }else{
                speed = 0d;
            }
        }
        // windSpeed averages accuracy, distance averages flowVolume and humidity averages speed,
        // each as a running mean over the log rows: with n rows and old mean m the new mean is
        // (m*n + x)/(n+1), so m 5, n 3, x 9 gives 6; when logToDb is false n does not grow, so
        // repeated calls keep the same weight.
        lineData.windSpeed = (lineData.windSpeed * logPoints.size() + vHAccuracy) / (logPoints.size() + 1);
        lineData.distance = (lineData.distance * logPoints.size() + flowVolume) / (logPoints.size() + 1);
        lineData.humidity = (lineData.humidity * logPoints.size() + speed) / (logPoints.size() + 1);
        // Totals are sized from the first call's flow rates and indexed by position, so every later
        // call must pass a list of the same length.
        if (runningTotals == null) {
            runningTotals = new ArrayList<>();
            for (Double flowRate : flowRates) {
                runningTotals.add(0.0);
            }
        }
        double totalArea = 0.0d;
        String flowRateString = "";
        String totalString = "";
        int flowRateIdx = 0;
        // A null flow rate counts as 0. For example, [1.5, null, 2] gives flowRateString "1.5;0.0;2.0"
        // and adds 3.5 to totalArea.
        for (Double flowRate : flowRates) {
            if (flowRate == null) {
                flowRate = 0.0;
            }
            totalArea += flowRate;
            if (flowRateString.length() > 0) {
                flowRateString += ";";
            }
            flowRateString += flowRate.toString();
            Double newTotal = runningTotals.get(flowRateIdx) + flowRate;
            runningTotals.set(flowRateIdx, newTotal);
            if (totalString.length() > 0) {
                totalString += ";";
            }
            totalString += newTotal.toString();
            flowRateIdx++;
        }
        // Sessions are written one per position with null as 0, so [2, null] gives "2;0".
        String sessionString = "";
        for (Integer session : sessions) {
            if (session == null) {
                session = 0;
            }
            if (sessionString.length() > 0) {
                sessionString += ";";
            }
            sessionString += session.toString();
        }

        String categoryString = "";
        if (categories != null) {
            for (Integer category : categories) {
                // Null categories are dropped rather than written as 0, unlike null flow rates and
                // sessions.
                if (category == null) {
                    continue;
                }
                if (categoryString.length() > 0) {
                    categoryString += ";";
                }
                categoryString += category.toString();
            }
        }
        // Without logToDb the fix only updates vertices, times and means, and nothing is queued
        // for save.
        if (logToDb) {
            IxdeTixRecord log = new IxdeTixRecord();
            // The values go into these fields: accuracy in latitude, speed in longitude, summed
            // flow rates in speed, and -1 as heading when the fix has no bearing.
            log.latitude = vHAccuracy;
            log.volume = flowVolume;
            log.sprayUnitId = lineData.sprayUnitId;
            log.flowMeterNumber = lineData.flowMeterNumber;
            log.heading = location.hasBearing() ? (double) location.getBearing() : -1;
            log.status = flowRateString;
            log.sessionName = sessionString;
            log.timestamp = new DateTime(System.currentTimeMillis());
            log.sequence = sequenceNumber.intValue();
            log.longitude = speed;
            log.speed = totalArea;
            log.category = categoryString;
            GeoPoint gp = new GeoPoint(location);
            // The fix is written as the text "POINT(longitude latitude altitude)" in the operator
            // field, while the operator name goes into comment.
            log.operator = "POINT(" + gp.getLongitude() + " " + gp.getLatitude() + " " + gp.getAltitude() + ")";
            log.firmware = materials;
            log.deviceId = jobName;
            log.comment = operator;
            log.model = tags;
            log.recordCount = sprayId;
            logPoints.add(log);
        }
    }

    public String buildInfoHtml(){
        StringBuilder info = new StringBuilder();
        int oddColor = ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background);
        // The same alpha-dropping conversion as the marker info: 0xFFEEEEEE becomes eeeeee.
        String oddHexColor = Integer.toHexString(oddColor).substring(2,8);
        info.append("<style> #info_table tr:nth-child(odd) { background-color:#"+ oddHexColor+";} </style>" +
                "<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\"<tbody>");

        // Refreshes the cached distance through describeDistance, discarding its string, then
        // formats totalDistance with the same unit rules into a table cell.
        describeDistance();
        info.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Distance: </b></td><td style=\"width:1em;\"></td><td>");

        double distance = totalDistance;
        if (!Settings2.mapDisplayMetricMeasure) {
            if (distance < 1) {
                distance *= 5280;
                info.append((int) GeoUtils.roundDouble(distance, 0) + " Feet");
            } else {
                info.append(GeoUtils.roundDouble(distance, 2) + " Miles");
            }
        } else {
            distance *= 1.60934;
            if (distance < 1) {
                distance *= 1000;
                info.append((int) GeoUtils.roundDouble(distance, 0) + " Meters");
            } else {
                info.append(GeoUtils.roundDouble(distance, 3) + " KM");
            }
        }
        info.append("</td></tr>");

        // The start time row appears only when startTime is set, which create always does.
        if (lineData.startTime != null) {
            info.append("<tr style=\"vertical-align:top\"><td align=\"right\"><b>Start Time: </b></td><td width=\"35%\" style=\"width:1em;\"></td><td>" + GeoUtils.formatDateTime(lineData.startTime) + "</td>");
        }

        info.append("</tbody></table>");
        return info.toString();
    }

    /***
     * Records a location and also keeps it as a log point for the database.
     */
    public void logLocation(Location location, List<Double> flowRates, List<Integer> sessions, Long sequenceNumber, double flowVolume, List<Integer> categories) {
        // Always queues a log row, so points recorded this way are written by save.
        recordPoint(location, flowRates, sessions, sequenceNumber, flowVolume, categories, true);
    }

    /**
     * The same cached sum as describeDistance, returned as a raw number in the unit the display
     * treats as miles; save stores it with the line.
     */
    public Double getTotalDistance(){
        if (distanceStale) {
            double distance = 0.0;
            double lastLat = 0.0;
            double lastLong = 0.0;
            boolean needFirst = true;
            try {
                for (GeoPoint vertex : vertices.values()) {
                    if (needFirst) {
                        lastLat = vertex.getLatitude();
                        lastLong = vertex.getLongitude();
                        needFirst = false;
                    } else {
                        double thisLat = vertex.getLatitude();
                        double thisLong = vertex.getLongitude();
                        double vDistance = GeoUtils.distance(lastLat, lastLong, thisLat, thisLong, 'M');
                        if (!Double.isNaN(vDistance)) {
                            distance += vDistance;
                        }
                        lastLat = thisLat;
                        lastLong = thisLong;
                    }
                }
            } catch (ConcurrentModificationException e) {
                FileLogger.logInfo("Attempted to get distance while mapping line. CME Thrown.");
            }
            totalDistance = distance;
            distanceStale = false;
        }
        return totalDistance;
    }
}
