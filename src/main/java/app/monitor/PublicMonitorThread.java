/*
 * Polls a data-logger link on its own thread and converts each delivered record into a
 * DataLoggerResult for the listener. run submits the DataUpdater scheduler to the link and then
 * calls the connection's poll about once a second. The scheduler was created with this object as
 * its UpdaterListener and calls back onRecords with batches. stopMonitoring sets the volatile
 * stopped flag, resets the connection and cancels the scheduler; run then exits once poll reports
 * no handlers.
 */
package app.monitor;

import app.clock.Connection;
import app.clock.DataUpdater;
import app.clock.Link;
import app.clock.RecordSet;
import app.clock.UpdaterListener;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.Iterator;
import java.util.List;

import app.spray.DataLoggerResult;
import app.spray.SprayReading;

import callbacks.Listener;

public class PublicMonitorThread extends Thread implements UpdaterListener, MonitorEngine {
    private Link link;
    private Listener listener;
    private Connection poller;
    private DataUpdater scheduler;
    private volatile boolean stopped;

    @Override // app.clock.UpdaterListener
    public void onFinished(DataUpdater updater, int reason) {
    }

    /**
     * Calibration is not used here, because the records carry flow-rate columns directly.
     */
    @Override // app.monitor.MonitorEngine
    public void setFlowMeters(List<SprayReading> list) {
    }

    @Override // app.monitor.MonitorEngine
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override // app.monitor.MonitorEngine
    public List<Integer> getValues() {
        // Returns null rather than a list, so callers of getValues must check for it.
        return null;
    }

    public PublicMonitorThread(Connection connection, Link link, Listener listener) {
        this.link = link;
        this.poller = connection;
        this.scheduler = new DataUpdater(this, "Public", 100L);
        this.listener = listener;
        this.stopped = false;
    }

    @Override // app.clock.UpdaterListener
    public void onRecords(DataUpdater updater, List<RecordSet> records) {
        Iterator<RecordSet> it = records.iterator();
        while (it.hasNext()) {
            RecordSet record = it.next();
            DataLoggerResult dataLoggerResult = new DataLoggerResult();
            // The record's time goes through a Calendar to epoch milliseconds to build the Joda
            // DateTime.
            dataLoggerResult.timestamp = new org.joda.time.DateTime(record.getTimeValue().toCalendar().getTimeInMillis());
            dataLoggerResult.recordNumber = record.getRecordNumber();
            // These names must match the record's column names. Pulse counts arrive as longs and
            // are stored as ints.
            dataLoggerResult.flow1Gpm = Double.valueOf(record.getValue(record.lookupIndex("meter1ChemGPM")).asDouble());
            // A count beyond the int range wraps when it is cast.
            dataLoggerResult.flow1Pulses = Integer.valueOf((int) record.getValue(record.lookupIndex("meter1PulseCount")).asLong());
            dataLoggerResult.flow2Gpm = Double.valueOf(record.getValue(record.lookupIndex("meter2ChemGPM")).asDouble());
            dataLoggerResult.flow2Pulses = Integer.valueOf((int) record.getValue(record.lookupIndex("meter2PulseCount")).asLong());
            dataLoggerResult.flow3Gpm = Double.valueOf(record.getValue(record.lookupIndex("meter3ChemGPM")).asDouble());
            dataLoggerResult.flow3Pulses = Integer.valueOf((int) record.getValue(record.lookupIndex("meter3PulseCount")).asLong());
            dataLoggerResult.flow4Gpm = Double.valueOf(record.getValue(record.lookupIndex("meter4ChemGPM")).asDouble());
            dataLoggerResult.flow4Pulses = Integer.valueOf((int) record.getValue(record.lookupIndex("meter4PulseCount")).asLong());
            dataLoggerResult.battery = Double.valueOf(record.getValue(record.lookupIndex("batt_volt")).asDouble());
            Listener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onReadings(dataLoggerResult);
            }
        }
    }

    @Override // app.monitor.MonitorEngine
    public void stopMonitoring() {
        this.stopped = true;
        try {
            // If reset throws, cancel is skipped and the exception is only printed; stopped is
            // already set either way.
            this.poller.reset(null, null);
            this.scheduler.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Starts at zero, so a stop requested before the first poll ends the loop without polling.
        int handlerCount = 0;
        try {
            this.link.submit(this.scheduler);
            FileLogger.logInfo("ValnoTo Monitor Engine Started. Info:" + this.link.getLocalName() + " " + this.link.getRemoteName());
            // Keep polling until stopped and no links remain active.
            while (true) {
                if (this.stopped && handlerCount <= 0) {
                    break;
                }
                // The returned count decides when a stopped thread may exit: polling continues
                // while poll reports more than zero handlers.
                handlerCount = this.poller.poll();
                // This is Thread.sleep, pausing 999 ms between polls; an interrupt raises
                // InterruptedException, which leaves the loop through the catch below.
                sleep(999);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLogger.logInfo("ValnoTo Monitoring ended - thread is complete.(or no active links).");
    }
}
