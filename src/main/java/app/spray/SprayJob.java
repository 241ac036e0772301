package app.spray;

import android.location.Location;

import org.json.JSONStringer;

import com.dorlero.MapItFast.MapObjects.SprayLine2;
import com.dorlero.MapItFast.MapObjects.SprayLineLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The job being sprayed: its project, the application (with rig and applicators), the chosen boom
 * sections and target pests, and the running totals. Each reading from the unit extends either
 * the current spray line (some flow) or the current no-spray line (no flow); a line is saved when
 * the other kind starts, on pause and on stop. Volumes are in gallons, distances in miles.
 */
public class SprayJob {

    private static final double METERS_PER_MILE = 1609.344;

    public Integer jobId;
    public JobRecord project;
    public SprayRecord2 record;
    public List<MapRecord> boomSections;
    public List<Integer> targetIds;
    public HashMap<String, ReportItem> tanks = new HashMap<>();

    public Double sprayedVolume;
    public Double sprayedDistance;
    public Double totalDistance;

    public double temperature;
    public double pressure;
    public double battery;

    private Double boomWidth;
    private boolean running;
    private boolean paused;

    private SprayLine2 sprayLine;
    private SprayLineLogger noSprayLine;
    private Location lastLocation;
    private long lastReadingMillis;
    private JSONStringer deviceSettings;

    public SprayJob(JobRecord project, SprayRecord2 record) {
        this.project = project;
        this.record = record;
        this.jobId = record.projectId;
    }

    public String getProjectName() {
        return project != null ? project.getName() : "";
    }

    public String getCustomerName() {
        return project != null ? project.getCustomer() : "";
    }

    public void start() {
        sprayedVolume = 0.0;
        sprayedDistance = 0.0;
        totalDistance = 0.0;
        lastLocation = null;
        lastReadingMillis = 0;
        paused = false;
        running = true;
    }

    /**
     * Saves the open lines and stops recording.
     */
    public void stop() {
        closeLines();
        running = false;
    }

    public void togglePause() {
        paused = !paused;
        if (paused) {
            closeLines();
        }
        lastLocation = null;
        lastReadingMillis = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * A null width goes back to the rig's width. The new width applies from the next line.
     */
    public void setBoomWidth(Double width) {
        this.boomWidth = width;
    }

    public void setBoomSections(List<MapRecord> sections) {
        this.boomSections = sections;
    }

    /**
     * Keeps the settings last sent to the unit for this job, so they can be sent again when the
     * unit resumes offline logging.
     */
    public void writeTo(JSONStringer settings) {
        this.deviceSettings = settings;
    }

    public JSONStringer getDeviceSettings() {
        return deviceSettings;
    }

    public void recordSample(double temperature, double pressure, double battery) {
        this.temperature = temperature;
        this.pressure = pressure;
        this.battery = battery;
    }

    /**
     * Adds one reading taken at location. unitIds are the connected units' ids, stored with each
     * logged point.
     */
    public void record(DataLoggerResult data, List<String> unitIds, Location location) {
        if (!running || paused || data == null || location == null) {
            return;
        }

        List<Double> flowRates = new ArrayList<>();
        flowRates.add(orZero(data.flow1Gpm));
        flowRates.add(orZero(data.flow2Gpm));
        flowRates.add(orZero(data.flow3Gpm));
        flowRates.add(orZero(data.flow4Gpm));
        flowRates.add(orZero(data.flow5Gpm));
        flowRates.add(orZero(data.flow6Gpm));
        double totalGpm = 0.0;
        for (Double rate : flowRates) {
            totalGpm += rate;
        }

        long now = data.timestamp != null ? data.timestamp.getMillis() : System.currentTimeMillis();
        double moved = 0.0;
        if (lastLocation != null) {
            moved = lastLocation.distanceTo(location) / METERS_PER_MILE;
        }
        totalDistance += moved;

        boolean spraying = totalGpm > 0.0;
        if (spraying) {
            if (lastReadingMillis > 0 && now > lastReadingMillis) {
                sprayedVolume += totalGpm * (now - lastReadingMillis) / 60000.0;
            }
            sprayedDistance += moved;
            if (noSprayLine != null) {
                noSprayLine.save();
                noSprayLine = null;
            }
            if (sprayLine == null) {
                sprayLine = SprayLine2.build(jobId, record.applicationNumber, getWidth(), boomSections, getProjectName(),
                        getCustomerName(), tanks, record.applicators, units(unitIds), null);
                showOnMap(sprayLine);
            }
            sprayLine.updateFromLocation(location, flowRates, new ArrayList<Integer>(), data.recordNumber != null ? data.recordNumber : 0L,
                    location.getAltitude(), getTargets(), true);
        } else {
            if (sprayLine != null) {
                sprayLine.save();
                sprayLine = null;
            }
            if (noSprayLine == null) {
                noSprayLine = SprayLineLogger.create(jobId, record.applicationNumber, getWidth(), getProjectName(), getCustomerName(),
                        record.tankMixId, record.applicators, units(unitIds));
                showOnMap(noSprayLine);
            }
            noSprayLine.logLocation(location, flowRates, getTargets(), data.recordNumber != null ? data.recordNumber : 0L,
                    0.0, getTargets());
        }

        lastLocation = location;
        lastReadingMillis = now;
    }

    /**
     * Draws a line being logged on the map; the dashboard removes the spray lines when the job ends.
     */
    private static void showOnMap(org.osmdroid.views.overlay.OverlayItem line) {
        ((com.dorlero.MapItFast.MapItFastMobile) com.dorlero.MapItFast.MapItFastMobile.getAppContext()).mapHolder.layerOverlay.addItem(line);
    }

    /**
     * Saves the open spray line and the open no-spray line.
     */
    private void closeLines() {
        if (sprayLine != null) {
            sprayLine.save();
            sprayLine = null;
        }
        if (noSprayLine != null) {
            noSprayLine.save();
            noSprayLine = null;
        }
    }

    private double getWidth() {
        if (boomWidth != null) {
            return boomWidth;
        }
        if (record.sprayUnit != null && record.sprayUnit.sprayWidth != null) {
            return record.sprayUnit.sprayWidth;
        }
        return 5.0;
    }

    private List<Integer> getTargets() {
        return targetIds != null ? targetIds : new ArrayList<Integer>();
    }

    private static List<String> units(List<String> unitIds) {
        return unitIds != null ? unitIds : new ArrayList<String>();
    }

    private static double orZero(Double value) {
        return value != null ? value : 0.0;
    }
}
