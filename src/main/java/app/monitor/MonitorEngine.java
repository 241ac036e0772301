/*
 * Common contract for the monitor threads; BackpackMonitorThread and PublicMonitorThread meet
 * start through Thread.start.
 */
package app.monitor;

import java.util.List;

import app.spray.SprayReading;

import callbacks.Listener;

public interface MonitorEngine {
    List<Integer> getValues();

    void setFlowMeters(List<SprayReading> list);

    void setListener(Listener listener);

    void start();

    void stopMonitoring();
}
