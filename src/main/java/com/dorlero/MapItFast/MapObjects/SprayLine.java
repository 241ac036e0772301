/*
 * Records one sprayer pass as a map item. Each accepted GPS fix passed to updateFromLocation
 * extends a centerline for every swath (left, center or right of the vehicle), updates running
 * averages and flow totals, and can queue a detail record. After every fix, rebuildSwaths buffers
 * each planar centerline into a ring of GeoPoints, or switches to a circle sized from the gallons
 * applied when the ring is too small. draw, containsPoint, computeArea and getInfoHtml read those
 * rings, and save writes the records, the swath and track geometry, and the linked weed and
 * tank-mix rows in one transaction. Instances come from create, which sets recording so that fixes
 * are accepted until save clears it.
 */
package com.dorlero.MapItFast.MapObjects;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.CoordinateProjection;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.LatLonPoint;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;

import app.map.MapItemOverlay;

import app.spray.MapRecord;
import app.spray.ReportItem;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayLineWeedRecord;
import app.spray.ValnoToDetails;
import app.spray.SprayRawStore;
import app.spray.SprayRecord3;
import app.spray.SprayReport;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import org.locationtech.jts.io.WKBWriter;

/**
 * Holds the state of one recording: the per-swath centerlines and rings, the summary report that
 * is saved, and the accumulators shared with the caller.
 */
public class SprayLine extends org.osmdroid.views.overlay.OverlayItem implements MapItem {
    /**
     * Mean Earth radius in metres. Offsets are divided by it to get the angular distance passed to
     * GeoUtils.destinationPoint, e.g. 6 m gives about 9.42e-7.
     */
    private static final double radiusEarth = 6.371E06;

    /**
     * One entry per swath. note is "center", "left" or anything else, which counts as right.
     * geometries holds lon/lat points, holes holds the matching planar points, and pointsByIndex
     * holds the buffered ring rebuilt after each fix.
     */
    private List<MapRecord> swaths;
    /**
     * Cached result of computeArea, which getInfoHtml refreshes only while areaDirty is set.
     */
    private double area = 0;
    /**
     * Parallels passed to the area calculator in computeArea. The shown code only reads them, so
     * they keep these extreme defaults unless set from outside.
     */
    public int minBound = Integer.MAX_VALUE;
    public int maxBound = Integer.MIN_VALUE;
    /**
     * Tank-mix totals keyed by section number. This is the caller's map, so amounts added in
     * updateFromLocation are seen by the caller and saved with the line.
     */
    private HashMap<String, ReportItem> accumulators;
    /**
     * Used only by the circle fallback in rebuildSwaths, which replaces a value of 0 or less with
     * 30.
     */
    private double applicationRate;
    private int updateCount = 100;
    private boolean areaDirty = true;
    /**
     * updateFromLocation ignores fixes unless this is true. create sets it and save clears it.
     */
    private boolean recording = false;
    /**
     * Detail records queued by updateFromLocation when logPoint is set. Their count weights the
     * running averages, and save writes them all.
     */
    private  List<ValnoToDetails> loggedPoints;
    protected SprayReport summary;
    /**
     * Raw fixes as (longitude, latitude, altitude), saved as the raw LineString geometry.
     */
    List<Coordinate> trackPoints = new ArrayList<>();
    /**
     * Bearing taken on the first fix (GPS or compass), copied into each logged record.
     */
    private Float lastBearing = null;
    private Float lastSpeed = null;
    private Location lastLocation;
    /**
     * Running flow total per section, sized from the first flowRates list.
     */
    private List<Double> cumulativeTotals;
    private String label;
    private Integer syncFlag;
    private String attachments;
    private String vehicle;
    private String jobName;
    private String tags;

    /**
     * Distinct map ids seen while recording. save writes one weed row per id.
     */
    private List<Integer> recordIds;

    /**
     * firstFix, zone and hemisphere record the first planar conversion, and rebuildSwaths converts
     * every buffered vertex back with them. initialized marks that the start points were placed
     * again on the second accepted fix.
     */
    boolean firstFix=true;
    int zone=0;
    char hemisphere='X';
    boolean initialized=false;

    /**
     * Factory for the planar centerline in rebuildSwaths.
     */
    GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 4152);

    /**
     * Empty title and description with a point at 0,0. create fills the fields the other methods
     * need; an instance made only here has null swaths and summary.
     */
    public SprayLine() {
        super("", "", new GeoPoint(0.0, 0.0));
    }

    /**
     * Builds a recording line. The summary starts zeroed, with start and end set to now, and its
     * notes are the tags joined by spaces (setTags joins them with semicolons instead). Given
     * swaths are copied one by one; with none, a single center swath of swathWidth is made. tags
     * and attachments must not be null, since both are iterated.
     */
    public static SprayLine create(int targetId, int sprayCount, double swathWidth, List<MapRecord> swaths, String jobName, String vehicle, HashMap<String, ReportItem> accumulators, List<SprayRecord3> attachments, List<String> tags, Double appRate) {
        SprayLine result = new SprayLine();

        // A null rate stays 0 here; rebuildSwaths later uses 30 when it needs a rate.
        if(appRate==null){
            result.applicationRate=0.0d;
        }else{
            result.applicationRate=appRate;
        }

        StringBuilder tagstring=new StringBuilder();

        for(String tag: tags){
            if(tagstring.length()>0){ tagstring.append(" "); };
            tagstring.append(tag);
        }
        result.summary=new SprayReport();
        result.summary.targetId = targetId;
        result.summary.sprayCount = sprayCount;
        result.summary.startTime = new org.joda.time.DateTime();
            result.summary.notes = tagstring.toString();
            result.summary.longitude = 0.0;
            result.summary.pressure = 0.0;
            result.summary.altitude = 0.0;
            result.summary.temperature = 0.0;
            result.summary.endTime = new org.joda.time.DateTime();
            result.summary.remarks = "";
            result.summary.latitude = 0.0;
            result.summary.geometry = null;
        result.swaths=new ArrayList<MapRecord>();
        // Stored by reference, not copied.
        result.accumulators=accumulators;

        if(swaths!=null && swaths.size()>0){
            result.swaths = new ArrayList<MapRecord>();
            for(MapRecord tswath : swaths){
                result.swaths.add(tswath.copy());
            }
        }else {
            MapRecord swath = new MapRecord();
            swath.length = swathWidth;
            swath.note = "center";
            swath.area = 0.0d;
            swath.sortOrder = 0;
            result.swaths.add(swath);
        }

        // windSpeed holds the total width as the sum of swath lengths, e.g. left 6 and right 6
        // give 12.
        result.summary.windSpeed = 0.0d;
        for(MapRecord swath:result.swaths){
            result.summary.windSpeed = result.summary.windSpeed+swath.length;
        }

        result.loggedPoints=new ArrayList<ValnoToDetails>();
        result.setJobName(jobName);
        result.setVehicle(vehicle);
        result.setTags(tags);
        result.setAttachments(attachments);
        result.recording=true;
        result.recordIds=new ArrayList<Integer>();

        return result;
    }

    /**
     * Returns the absolute shoelace area, so the winding order does not matter. For the unit
     * square (0,0),(1,0),(1,1),(0,1) the sum is -2, half is -1, and the result is 1. A repeated
     * closing vertex adds a zero-length edge and changes nothing.
     */
    private static Double polygonArea(PlanarPoint[] vertices) {
        // Shoelace formula
        double area = 0;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            area +=  (vertices[j].x + vertices[i].x) * (vertices[j].y - vertices[i].y);
        }

        area/=2;
        return (area < 0 ? -1*area : area);
    }

    /**
     * Projects each swath's ring vertices with the calculator set to minBound and maxBound,
     * applies polygonArea to each, and adds the results. Overlapping swaths are each counted in
     * full, and an empty swath adds 0.
     */
    private double computeArea() {

        GeodeticCalculator calculator = new GeodeticCalculator();
        calculator.setParallels(minBound, maxBound);

        double totalArea=0.0d;

        for(MapRecord swath:swaths) {
            List<PlanarPoint> plot = new ArrayList<>();
            for (Map.Entry<Integer, GeoPoint > vertex : swath.pointsByIndex.entrySet()) {
                plot.add(new PlanarPoint(vertex.getValue().getLongitude(), vertex.getValue().getLatitude()));
            }

            List<PlanarPoint> projected = new ArrayList<>();
            for (PlanarPoint vertex : plot) {
                projected.add(calculator.project(vertex));
            }

            totalArea = totalArea + polygonArea(projected.toArray(new PlanarPoint[projected.size()]));
        }

        return totalArea;
    }

    /**
     * Rebuilds every swath's pointsByIndex from its planar centerline, so it must run after holes
     * changes; updateFromLocation calls it on every fix. Vertices are converted back with the zone
     * and hemisphere of the first fix.
     */
    private void rebuildSwaths() {
        for(MapRecord swath:swaths) {
            swath.pointsByIndex.clear();
            // A buffer needs a line of at least two points. With one point the ring stays empty
            // and the fallback below takes over.
            if (swath.holes.size() > 1) {
                Geometry geom = geometryFactory.createLineString(swath.holes.toArray(new Coordinate[0]));

                // Buffer the projected centerline by half the swath width with flat end caps
                Geometry half = geom.buffer(swath.length / 2, 8, 2);

                GeoPoint firstPoint = null;
                GeoPoint lastPoint = null;
                int vertexCounter = 0;

                for (int pc = 0; pc < half.getCoordinates().length; pc++) {
                    Coordinate vertex = half.getCoordinates()[pc];

                    CoordinateProjection proj = new CoordinateProjection(zone, hemisphere, vertex.x, vertex.y);

                    if (firstPoint == null) {
                        firstPoint = new GeoPoint(proj.latitude, proj.longitude);
                    }

                    lastPoint = new GeoPoint(proj.latitude, proj.longitude);

                    swath.pointsByIndex.put(vertexCounter, lastPoint);
                    vertexCounter = vertexCounter + 1;
                }

                if (!(firstPoint == null || lastPoint == null)) {
                    // Buffer rings normally end where they start, so the first vertex is re-added
                    // only when they don't. A closed ring is what createLinearRing in save
                    // needs.
                    if (!(firstPoint.getLongitude() == lastPoint.getLongitude() && firstPoint.getLatitude() == lastPoint.getLatitude())) {
                        swath.pointsByIndex.put(vertexCounter, firstPoint);
                    }
                }
            }

            // Fewer than 4 points cannot make a ring that createLinearRing accepts. computeArea
            // sums all swaths, so this test sees the combined area as it stands at this point in
            // the loop.
            if (swath.pointsByIndex.size() < 4 || computeArea() < 2.0) {
                // Fall back to a default application rate
                if(applicationRate<=0d){
                    applicationRate=30.0d;
                }

                // The circle's area grows with the volume. 60 gallons at rate 30 give 2 * 4046.86
                // = 8093.72, so the radius is sqrt(8093.72 / pi), about 50.8. With no volume yet
                // the radius is 0.
                double gallonsApplied = getGallonsApplied();
                double area = (gallonsApplied / applicationRate) * 4046.86;
                double radius = Math.sqrt(area / Math.PI);

                // Needs lastLocation, which updateFromLocation always sets on the first accepted
                // fix before calling here. The circle uses the zone of this point, not the zone of
                // the first fix.
                LatLonPoint out = new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude());

                Coordinate arbpoint = new Coordinate(out.easting, out.northing);

                Geometry circle = new GeometryFactory(new PrecisionModel(), 4152)
                        .createPoint(arbpoint)
                        .buffer(radius);

                swath.pointsByIndex.clear();
                GeoPoint firstPoint = null;
                int vertexCounter = 0;
                for (int i = 0; i < circle.getCoordinates().length; i++) {
                    Coordinate ringvertex = circle.getCoordinates()[i];

                    CoordinateProjection proj = new CoordinateProjection(out.zone, out.hemisphere, ringvertex.x, ringvertex.y);

                    swath.pointsByIndex.put(vertexCounter, new GeoPoint(proj.latitude, proj.longitude, lastLocation.getAltitude()));
                    vertexCounter = vertexCounter + 1;

                    if (firstPoint == null) {
                        firstPoint = new GeoPoint(proj.latitude, proj.longitude, lastLocation.getAltitude());
                    }
                }
                // Repeats the first vertex after all of the circle's own vertices.
                if (!(firstPoint == null)) {
                    swath.pointsByIndex.put(vertexCounter, firstPoint);
                }
            }
        }
        // Makes getInfoHtml recompute the area on its next call.
        areaDirty=true;
    }

    /**
     * Initial-bearing formula on a sphere. atan2 gives -180..180, and adding 360 then taking the
     * remainder maps that to 0..360, e.g. -45 becomes 315.
     */
    protected static double bearingBetween(double lat1, double lng1, double lat2, double lng2) {
        double pivlat1 = Math.cos(lat1);
        double psi = Math.sin(lng2-lng1) * Math.cos(lat2);
        double chi = (pivlat1 * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2-lng1));
        double omega = Math.atan2(psi, chi);
        omega = Math.toDegrees(omega);
        omega = (omega + 360) % 360;
        return omega;
    }

    /**
     * Joins the certifiedApplicatorId of each non-null plan with semicolons, skipping null ids, so
     * ids 4 and 9 give "4;9". The string is copied into every logged record's units.
     */
    public void setAttachments(List<SprayRecord3> attachments) {
        this.attachments = "";
        for (SprayRecord3 plan : attachments) {
            if (plan == null) {
                continue;
            } else {
                if (!(plan.certifiedApplicatorId == null)) {
                    if (this.attachments.length() > 0) {
                        this.attachments = this.attachments + ";";
                    }
                    this.attachments = this.attachments + plan.certifiedApplicatorId.toString();
                }
            }
        }
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setJobName(String name) {
        this.jobName = name;
    }

    /**
     * Joins the tags with semicolons, e.g. [a, b] gives "a;b". The result is copied into each
     * logged record's status.
     */
    public void setTags(List<String> tags) {
        this.tags = "";
        for (String tag : tags) {
            if (this.tags.length() > 0) {
                this.tags = this.tags + ";";
            }
            this.tags = this.tags + tag;
        }
    }

    @Override
    public int getLoggedPointCount(){
        return loggedPoints.size();
    }

    /**
     * Writes the whole recording in one transaction: the raw logged records, then the line summary
     * with polygon and track geometry, then the weed and tank-mix rows linked by summary.recordId.
     * Any exception is logged and the method returns false; the finally block then ends the
     * transaction without marking it successful, so nothing is kept. With no logged points or no
     * location, it only stops recording and returns true.
     */
    @Override
    public boolean save(){
        BaseDatabase gdb = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
        StringBuilder timestamp = new StringBuilder();

        if (loggedPoints.size() == 0 || lastLocation == null) {
            FileLogger.logInfo("Not logging SL line due to lack of vertices.");
            recording = false;
            return true;
        }

        SQLiteDatabase db = null;

        try {
            db = gdb.getWritableDatabase();
            db.beginTransaction();

            SprayRawStore sprayRawStore = new SprayRawStore(db);
            SprayLineDatabase sprayLineDatabase = new SprayLineDatabase(db);
            SprayLineWeedDao sprayLineWeedDao = new SprayLineWeedDao(db);
            SprayLineTankMixDao sprayLineTankMixDao = new SprayLineTankMixDao(db);

            for (ValnoToDetails log : loggedPoints) {
                sprayRawStore.insert(log, timestamp);
            }

            GeometryFactory factory = new GeometryFactory(new PrecisionModel(), 4152);
            // Output dimension 3 keeps the altitude stored in each coordinate.
            WKBWriter gw = new WKBWriter(3);

            // More than one swath is written as a MultiPolygon with one polygon per swath; a
            // single swath is written as a plain Polygon.
            if (this.swaths.size() > 1) {
                Polygon[] geomSwaths = new Polygon[swaths.size()];
                int si = 0;
                for (MapRecord swath : swaths) {
                    List<Coordinate> pivotedFirstRing = new ArrayList<>();
                    for (GeoPoint point : swath.pointsByIndex.values()) {
                        pivotedFirstRing.add(new Coordinate(point.getLongitude(), point.getLatitude(), point.getAltitude()));
                    }
                    // JTS rejects a ring that is not closed or has fewer than four points. The
                    // exception ends in the catch below, and the save returns false.
                    LinearRing firstRing = factory.createLinearRing(pivotedFirstRing.toArray(new Coordinate[pivotedFirstRing.size()]));
                    geomSwaths[si] = new Polygon(firstRing, null, factory);
                    si++;
                }

                MultiPolygon multiPolygon = new MultiPolygon(geomSwaths, factory);
                summary.geometry = gw.write(multiPolygon);
            }else{
                MapRecord swath=swaths.get(0);

                List<Coordinate> pivotedFirstRing = new ArrayList<>();
                for (GeoPoint point : swath.pointsByIndex.values()) {
                    pivotedFirstRing.add(new Coordinate(point.getLongitude(), point.getLatitude(), point.getAltitude()));
                }
                LinearRing firstRing = factory.createLinearRing(pivotedFirstRing.toArray(new Coordinate[pivotedFirstRing.size()]));

                Polygon polygon = new Polygon(firstRing, null, factory);
                summary.geometry = gw.write(polygon);
            }

            // A track with exactly one fix is also rejected by JTS, with the same result.
            LineString lineString = factory.createLineString(trackPoints.toArray(new Coordinate[trackPoints.size()]));

            summary.rawGeometry = gw.write(lineString);

            // The humidity field carries the travelled distance from getDistance.
            summary.humidity = getDistance();

            // The line must be inserted before the weed and tank-mix rows, because they take
            // summary.recordId as their link.
            sprayLineDatabase.insertLineWithNegativeId(summary, timestamp);
            // Recording stops once the line row is written, before the linked rows.
            recording = false;

            SprayLineWeedRecord rec;

            // One link row per distinct map id collected while recording.
            for (Integer id : recordIds) {
                rec = new SprayLineWeedRecord();
                rec.targetPestId = id;
                rec.sprayLineId = summary.recordId;
                sprayLineWeedDao.insert(rec, timestamp);
            }

            //Insert the tank mix execution
            for (Map.Entry<String, ReportItem> entry : accumulators.entrySet()) {
                // Accumulators without a positive amount are skipped.
                if (!(entry.getValue().amount > 0)) {
                    continue;
                }
                entry.getValue().id = summary.recordId;

                // A key that is not an integer leaves code unchanged.
                try {
                    entry.getValue().code = Integer.parseInt(entry.getKey());
                } catch (Exception e) {
                    //Do nothing
                }

                sprayLineTankMixDao.insert(entry.getValue(), timestamp);
            }
            // Without this call, endTransaction rolls everything back.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            FileLogger.logException(ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                if (db.isOpen()) {
                    gdb.closeDatabase();
                }
            }
        }
        return true;
    }

    /**
     * Tests the point against each swath ring in turn, using integer micro-degree coordinates, and
     * stops at the first hit. An empty swath ends the search with false, so later swaths are not
     * tested. A concurrent change to a ring while it is read also gives false.
     */
    @Override
    public boolean containsPoint(GeoPoint point) {
        try {
            boolean result = false;
            for (MapRecord swath : swaths) {
                if (swath.pointsByIndex.size() < 1) {
                    return result;
                }

                // vX holds latitudes and vY longitudes, so the crossing test runs on latitude and
                // the intersection on longitude.
                int i, j, nvert = swath.pointsByIndex.size();
                int[] vX = new int[nvert], vY = new int[nvert];
                int testx = point.getLongitudeE6();
                int testy = point.getLatitudeE6();
                int czz = 0, zz = 0;

                for (Map.Entry<Integer, GeoPoint> vertex : swath.pointsByIndex.entrySet()) {
                    vX[czz] = vertex.getValue().getLatitudeE6();
                    vY[czz] = vertex.getValue().getLongitudeE6();
                    czz++;
                }
                // Ray-casting point-in-polygon test
                for (i = 0, j = nvert - 1; i < nvert; j = i++) {
                    // The && stops before the division unless the two latitudes lie on opposite
                    // sides of testy, so the divisor is never zero. Each crossing east of the
                    // point flips result, and an odd count means inside.
                    if (((vX[i] > testy) != (vX[j] > testy)) &&
                            (testx < (vY[j] - vY[i]) * (testy - vX[i]) / (vX[j] - vX[i]) + vY[i]))
                        result = !result;
                }
                if (result) {
                    break;
                }
            }
            return result;
        }catch(ConcurrentModificationException cme){
            return false;
        }
    }

    /**
     * Takes one GPS fix with flow data. If the distance filter is on and the fix lies closer than
     * Settings2.gpsMinDist to the last accepted one, it adds no geometry but still updates times,
     * averages, flow totals, ids and the logged record. Every call ends with rebuildSwaths.
     * flowRates must not grow beyond its length on the first call, and kFactor must not be null
     * when logPoint is set.
     */
    @Override
    public void updateFromLocation(Location location, List<Double> flowRates, List<Integer> controlStatus, Long kFactor, double totalVolume, List<Integer> mapIds, boolean logPoint) {
        if (location == null || !this.recording) {
            return;
        }

        boolean tooFrequent;

        // The distance filter needs a previous fix, the setting turned on and a positive minimum.
        if (lastLocation != null && Settings2.gpsMinDistOnSl && Settings2.gpsMinDist > 0.0f) {
            tooFrequent = location.distanceTo(lastLocation) < Settings2.gpsMinDist;
        } else {
            tooFrequent = false;
        }

        if ((lastLocation == null) || (!tooFrequent)) {
            // Only on the second accepted fix: each swath's point lists are reset to one point at
            // this fix, offset along the bearing between the two fixes. This replaces the start
            // point made with the first fix's GPS or compass bearing.
            if(lastLocation!=null && !initialized){
                float bearing = (float) bearingBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude());
                // Side directions are the bearing minus and plus 90, wrapped, so a bearing of 30
                // gives left 300 and right 120.
                float lftbearing = bearing - 90f;
                if (lftbearing > 360f) {
                    lftbearing -= 360f;
                }
                if (lftbearing < 0f) {
                    lftbearing += 360f;
                }
                float rgtbearing = bearing + 90f;
                if (rgtbearing > 360f) {
                    rgtbearing -= 360f;
                }
                if (rgtbearing < 0f) {
                    rgtbearing += 360f;
                }

                for (MapRecord swath : swaths) {
                    Coordinate newpoint;
                    if (swath.note.equals("center")) {
                        newpoint = new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude());
                    } else {
                        double tempDist;
                        // A nonzero area field is used as the offset; otherwise the offset is half
                        // the swath length, e.g. 6 for a length of 12.
                        if (swath.area == 0d) {
                            tempDist = swath.length / 2;
                        } else {
                            tempDist = swath.area;
                        }


                        // Any note other than "left" offsets to the right.
                        newpoint = new Coordinate(GeoUtils.destinationPoint(location, tempDist / radiusEarth, (swath.note.equals("left") ? lftbearing : rgtbearing)));
                    }

                    swath.geometries.clear();
                    swath.geometries.add(newpoint);

                    // Planar copy of the point, in the zone of the first fix
                    Coordinate starter;

                    LatLonPoint pivot = new LatLonPoint(newpoint.y, newpoint.x);

                    starter = new Coordinate(pivot.easting, pivot.northing, newpoint.z);

                    // Only the first converted point sets zone and hemisphere.
                    if (firstFix) {
                        firstFix = false;
                        zone = pivot.zone;
                        hemisphere = pivot.hemisphere;
                    }

                    swath.holes.clear();
                    swath.holes.add(starter);
                }
                initialized=true;
            }
            float bearing;
            // The first fix has no earlier fix, so its bearing comes from the GPS, else the stored
            // bearing, else the compass, and is kept in lastBearing. Later fixes use the direction
            // from the previous fix.
            if (lastLocation == null) {
                if (location.hasBearing()) {
                    bearing = location.getBearing();
                    lastBearing = bearing;
                } else {
                    if (lastBearing == null) {
                        bearing = app.map.GpsTracker.compassRotation;
                        lastBearing = app.map.GpsTracker.compassRotation;
                    } else {
                        bearing = lastBearing;
                    }
                }
            } else {
                bearing = (float) bearingBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude());
            }

            // Must be updated only after the bearing above has been computed from the old value.
            lastLocation = location;

            trackPoints.add(new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude()));

            updateCount = updateCount + 1;
            float lftbearing = bearing - 90f;
            if (lftbearing > 360f) {
                lftbearing -= 360f;
            }
            if (lftbearing < 0f) {
                lftbearing += 360f;
            }
            float rgtbearing = bearing + 90f;
            if (rgtbearing > 360f) {
                rgtbearing -= 360f;
            }
            if (rgtbearing < 0f) {
                rgtbearing += 360f;
            }

            for (MapRecord swath : swaths) {
                Coordinate newpoint;
                if (swath.note.equals("center")) {
                    newpoint = new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude());
                } else {
                    double tempDist;
                    if (swath.area == 0d) {
                        tempDist = swath.length / 2;
                    } else {
                        tempDist = swath.area;
                    }


                    newpoint = new Coordinate(GeoUtils.destinationPoint(location, tempDist / radiusEarth, (swath.note.equals("left") ? lftbearing : rgtbearing)));
                }

                // Each accepted fix appends one point per swath to both the lon/lat list and the
                // planar list, so the two stay the same length.
                swath.geometries.add(newpoint);

                // Planar copy of the point, in the zone of the first fix
                Coordinate starter;

                LatLonPoint pivot = new LatLonPoint(newpoint.y, newpoint.x);

                starter = new Coordinate(pivot.easting, pivot.northing, newpoint.z);

                if (firstFix) {
                    firstFix = false;
                    zone = pivot.zone;
                    hemisphere = pivot.hemisphere;
                }

                swath.holes.add(starter);
            }

        }

        // Until a record is logged, the start time moves to each call.
        if (loggedPoints.isEmpty()) {
            summary.startTime = new org.joda.time.DateTime(System.currentTimeMillis());
        }
        summary.endTime = new org.joda.time.DateTime(System.currentTimeMillis());

        // A missing accuracy counts as 300 in the average.
        double accuracy = 300.0d;
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }

        // A missing speed falls back to the last reported speed, or to 0 if there is none.
        double gps_speed = 0.0d;
        if (location.hasSpeed()) {
            gps_speed = location.getSpeed();
            lastSpeed = location.getSpeed();
        } else {
            if (!(lastSpeed == null)) {
                gps_speed = lastSpeed.floatValue();
            }
        }

        // Running means weighted by the number of logged records: a mean of 5 over 3 records and a
        // new value of 9 give (15 + 9) / 4 = 6. The weight grows only when a record is logged.
        // pressure holds accuracy, altitude holds total volume, and temperature holds speed.
        summary.pressure = (summary.pressure * loggedPoints.size() + accuracy) / (loggedPoints.size() + 1);
        summary.altitude = (summary.altitude * loggedPoints.size() + totalVolume) / (loggedPoints.size() + 1);
        summary.temperature = (summary.temperature * loggedPoints.size() + gps_speed) / (loggedPoints.size() + 1);

        // Created once, with one zero per section in the first flowRates list.
        if (cumulativeTotals == null) {
            cumulativeTotals = new ArrayList<>();
            for (Double ft : flowRates) {
                cumulativeTotals.add(0.0d);
            }
        }

        // Sections are numbered from 1 in list order, and each rate is divided by 60 on every
        // call. For example, rates [30, 60] add 0.5 and 1.0 for a totalgpm of 1.5, flows becomes
        // "30.0;60.0", and the accumulator keyed "2" gains 1.0.
        int sectId = 1;
        StringBuilder flows = new StringBuilder();
        StringBuilder running = new StringBuilder();
        double totalgpm = 0d;

        for (Double ft : flowRates) {
            if (ft == null) {
                ft = 0.0d;
            }
            totalgpm = totalgpm + (ft / 60);

            for (Map.Entry<String, ReportItem> endpoint : accumulators.entrySet()) {
                // A key receives the flow of the section whose number it is.
                if (endpoint.getKey().equals(Integer.valueOf(sectId).toString())) {
                    if (endpoint.getValue().weight == null) {
                        endpoint.getValue().weight = 0.0;
                    }
                    endpoint.getValue().weight = endpoint.getValue().weight + (ft / 60);
                }
            }

            if (flows.length() > 0) {
                flows.append(";");
            }
            flows.append(ft.toString());

            // cumulativeTotals adds the raw rate, not the divided one, and the running values go
            // into summary.remarks.
            ft = cumulativeTotals.get(sectId - 1) + ft;
            cumulativeTotals.set(sectId - 1, ft);
            if (running.length() > 0) {
                running.append(";");
            }
            running.append(ft.toString());

            sectId++;
        }

        StringBuilder ended = new StringBuilder();
        for (Integer status : controlStatus) {
            if (status == null) {
                status = 0;
            }
            if (ended.length() > 0) {
                ended.append(";");
            }
            ended.append(status.toString());
        }

        // summary.latitude accumulates the total volume; getGallonsApplied returns it and the label
        // shows it as gallons.
        summary.latitude = summary.latitude + totalgpm;

        // Moves each accumulator's pending weight into amount and resets the weight to null. Keys
        // that matched no section add 0.
        for (Map.Entry<String, ReportItem> endpoint : accumulators.entrySet()) {
            if (endpoint.getValue().weight == null) {
                endpoint.getValue().weight = 0.0d;
            }
            endpoint.getValue().amount = endpoint.getValue().amount + endpoint.getValue().weight;
            endpoint.getValue().weight = null;
        }

        summary.remarks = running.toString();

        if (recordIds == null) {
            recordIds = new ArrayList<>();
        }

        StringBuilder idstring = new StringBuilder();
        // idstring lists every non-null id of this fix in order, including repeats within the
        // list.
        if (!(mapIds == null)) {
            for (Integer id : mapIds) {
                if (id == null) {
                    continue;
                }
                // Each map id is kept once in recordIds, which supplies the weed rows written in
                // save.
                if (!recordIds.contains(id)) {
                    recordIds.add(id);
                }
                if (idstring.length() > 0) {
                    idstring.append(";");
                }
                idstring.append(id.toString());
            }
        }

        // lastBearing is set on the first accepted fix, so it is not null here.
        if (logPoint) {
            ValnoToDetails track = new ValnoToDetails();
            track.lowestGpm = accuracy;
            track.totalVolume = totalVolume;
            track.sequence = summary.targetId;
            track.serialNumber = summary.sprayCount;
            track.highestGpm = lastBearing.doubleValue();
            track.model = flows.toString();
            track.vendor = ended.toString();

            track.connectTime = new org.joda.time.DateTime(System.currentTimeMillis());

            track.kFactorCode = kFactor.intValue();
            track.lastGpm = gps_speed;
            track.averageGpm = totalgpm;
            track.location = idstring.toString();
            GeoPoint gp=new GeoPoint(location);
            // The fix is also stored as POINT text with longitude first.
            track.label="POINT("+gp.getLongitude()+" "+gp.getLatitude()+" "+gp.getAltitude()+")";
            track.units = attachments;
            track.mode = vehicle;
            track.notes = jobName;
            track.status = tags;
            track.channel = syncFlag;

            loggedPoints.add(track);
        }

        // Runs even for filtered fixes, so the fallback circle keeps growing with the volume.
        rebuildSwaths();
    }

    /**
     * Sums segment lengths between consecutive lon/lat points of the first swath whose geometries
     * list exists. NaN segments are skipped, and a concurrent change returns the sum so far. save
     * stores the result.
     */
    @Override
    public Double getDistance(){
        double distance = 0;
        try {
            for(MapRecord swath : swaths) {
                if (swath.geometries == null) {
                    continue;
                }

                double curlat = 0.0d;
                double curlng = 0.0d;

                boolean firstPoint = true;

                for (Coordinate point : swath.geometries) {
                    if (firstPoint) {
                        curlat = point.y;
                        curlng = point.x;
                        firstPoint = false;
                        continue;
                    }

                    double dlat = point.y;
                    double dlng = point.x;

                    double segDistance = GeoUtils.distance(curlat, curlng, dlat, dlng, 'M');

                    if (!Double.isNaN(segDistance)) {
                        distance = distance + segDistance;
                    }

                    curlat = dlat;
                    curlng = dlng;
                }
                // Only the first swath with points is measured
                break;
            }
        }catch (ConcurrentModificationException cme) {
            FileLogger.logInfo("Attempted to get distance while mapping line. CME Thrown.");
        }
        return distance;
    }

    /**
     * Builds an HTML table of area, times, gallons, average accuracy and speed, application
     * number, job id and sync state, read from the summary fields filled while recording.
     */
    @Override
    public String getInfoHtml() {
        StringBuilder results=new StringBuilder();

        results.append("<style> #info_table tr:nth-child(odd) { background-color:#");
        // toHexString of the ARGB colour gives eight digits when alpha is at least 0x10.
        // Characters 2 to 8 drop the alpha, e.g. ffeeeeee becomes eeeeee.
        results.append(Integer.toHexString(androidx.core.content.ContextCompat.getColor(MapItFastMobile.getAppContext(), R.color.zebra_stripe_background)).substring(2,8));
        results.append(";} </style>");

        results.append("<table id=\"info_table\" class=\"fancy-table\" style=\";padding:0;border-spacing:0;width:100%;padding:0px;\"");
        results.append("<tbody>");

        //Area Type
        results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Estimated Area: </b></td><td style=\"width:1em;\"></td><td>");

        if(areaDirty){
            area = computeArea();
            areaDirty = false;
        }

        // Metric mode shows hectares above 10000 square metres, e.g. 25000 gives 2.5. Imperial
        // mode converts to square feet and switches to acres above 43559, e.g. 5000 square metres
        // are 53819.6 square feet, shown as 1.2 acres.
        if(Settings2.mapDisplayMetricMeasure){
            if(area>10000.0d) {
                results.append(GeoUtils.roundDouble((area / 10000.0d), 1));
                results.append("   Hectares");
            }else{
                results.append((int) GeoUtils.roundDouble(area, 0));
                results.append(" Square Meters");
            }
        }else{
            double areaSqFeet=area * 10.7639104d;
            if(areaSqFeet>43559.0d) {
                results.append(GeoUtils.roundDouble((areaSqFeet / 43560d), 1));
                results.append("   Acres");
            }else{
                results.append((int) GeoUtils.roundDouble(areaSqFeet, 0));
                results.append(" Square Feet");
            }
        }

        results.append("</td></tr>");

        if(summary.startTime!=null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Start Time: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(GeoUtils.formatDateTime(summary.startTime));
            results.append("</td>");
        }

        if(summary.endTime!=null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>End Time: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(GeoUtils.formatDateTime(summary.endTime));
            results.append("</td>");
        }

        if (summary.latitude != null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Gallons: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(GeoUtils.roundDouble(summary.latitude, 4));
            results.append("</td>");
        }

        if (summary.pressure != null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Average Accuracy: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(GeoUtils.roundDouble(summary.pressure, 1));
            results.append("</td>");
        }

        if (summary.temperature != null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Average Speed: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(GeoUtils.roundDouble(summary.temperature, 0));
            results.append("</td>");
        }

        if (summary.sprayCount != null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Application Number: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(summary.sprayCount);
            results.append("</td>");
        }

        if (summary.targetId != null) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Spray Logger Job Id: </b></td><td style=\"width:1em;\"></td><td>");
            results.append(summary.targetId);
            results.append("</td>");
        }

        // Any positive windDirection counts as synchronized; null or 0 shows Not Synchronized.
        if (summary.windDirection != null && summary.windDirection > 0) {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Synchronized</b></td><td style=\"width:1em;\"></td><td style=\"width:1em;\"></td>");
        } else {
            results.append("<tr style=\"vertical-align:top\"><td width=\"35%\" align=\"right\"><b>Not Synchronized</b></td><td style=\"width:1em;\"></td><td style=\"width:1em;\"></td>");
        }

        results.append("</tbody></table>");

        return results.toString();
    }

    public String getDetail(){
        return "";
    }

    /**
     * Fills each swath's ring as a path in blueFillPaint. A swath with fewer than three points is
     * shown as 10-pixel dots while recording, and the method returns there, so swaths after it are
     * not drawn in that pass.
     */
    @Override
    public void draw(final Canvas canvas, final MapView view, final Rect bounds, boolean isSelected){
        for(MapRecord swath : swaths) {
            if (swath.pointsByIndex.size() < 3) {
                if (recording) {
                    try {
                        for (Map.Entry<Integer, GeoPoint> entry : swath.pointsByIndex.entrySet()) {
                            Point pnt = new Point();
                            GeoPoint point = entry.getValue();

                            view.getProjection().toPixels(point, pnt);

                            canvas.drawCircle(pnt.x, pnt.y, 10f, MapItemOverlay.blueFillPaint);
                        }
                    } catch (ConcurrentModificationException cme) {
                        //Do nothing
                    }
                }
                return;
            }

            // swath.points caches the ring as a list and is rebuilt when its size differs from
            // pointsByIndex. A concurrent change skips the rest of the draw.
            if (swath.points == null || (swath.points.size() != swath.pointsByIndex.size())) {
                try {
                    swath.points = new ArrayList<>(swath.pointsByIndex.values());
                } catch (ConcurrentModificationException cme) {
                    return;
                }
            }

            final Path mPath = new Path();
            boolean firstPoint = true;

            for (GeoPoint point : swath.points) {
                Point pnt = new Point();
                view.getProjection().toPixels(point, pnt);

                if (firstPoint) {
                    mPath.moveTo(pnt.x, pnt.y);
                    firstPoint = false;
                } else {
                    mPath.lineTo(pnt.x, pnt.y);
                }
            }

            // do the drawing
            canvas.drawPath(mPath, MapItemOverlay.blueFillPaint);
        }
    }

    public String getTypeName() {
        return "ValnoTo Spray Line";
    }

    /**
     * Returns the volume summed in summary.latitude, which rebuildSwaths uses to size the fallback
     * circle.
     */
    @Override
    public Double getGallonsApplied(){
        return summary.latitude;
    }
}
