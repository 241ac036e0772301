package callbacks;

import app.spray.DataLoggerResult;

/**
 * Receives what a monitor engine reads from a spray logger unit.
 */
public interface Listener {

    /**
     * One decoded reading (flows, pulses, battery, pressure, status).
     */
    void onReadings(DataLoggerResult data);

    /**
     * A raw sensor line of ';'-separated values.
     */
    void onSensorData(String debugData);

    /**
     * A binary block the unit sent; returns false when it could not be taken.
     */
    boolean onBinaryReceived(byte[] serialized);

    /**
     * The name of the offline log file the unit reported ("!OLP:").
     */
    default void onOfflineLogPath(String path) {
    }
}
