/*
 * Reads newline-terminated hex lines from a Bluetooth connection's input stream on its own thread,
 * decrypts each one and turns the text into a DataLoggerResult for the listener. The constructor
 * seeds calibration from the connection's messages through setFlowMeters. run loops until
 * stopMonitoring sets the volatile stopped flag, the thread is interrupted, or a stream error
 * occurs.
 */
package app.monitor;

import android.util.Log;

import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.spray.BluetoothConnection;
import app.spray.DataLoggerResult;
import app.spray.SprayReading;

import callbacks.Listener;

public class BackpackMonitorThread extends Thread implements MonitorEngine {
    private BluetoothConnection config;
    private Listener listener;
    /**
     * Flow rates below minFlow are reported as zero, and rates above maxFlow are capped to it.
     */
    private double maxFlow;
    private double minFlow;
    /**
     * Divisor in the flow calculation and the only value getValues reports.
     */
    private int pulsesPerUnit;
    /**
     * Incremented only after a record parses without error; it becomes the next result's record
     * number.
     */
    private long recordCount;
    private volatile boolean stopped;
    private DateTimeFormatter timeFormatter;
    private String decryptionKey = "REPLACE_WITH_KEY";

    @Override // app.monitor.MonitorEngine
    public void setFlowMeters(List<SprayReading> list) {
        // Only entries whose sprayCount is 1 change calibration, and a later such entry overrides
        // an earlier one; an empty list keeps the constructor's defaults.
        for (SprayReading sprayReading : list) {
            FileLogger.logInfo("Flow Meter " + sprayReading.sprayCount + ":" + sprayReading.durationSeconds);
            if (sprayReading.sprayCount.intValue() == 1) {
                this.pulsesPerUnit = sprayReading.durationSeconds;
                this.minFlow = sprayReading.flowRate;
            }
        }
    }

    @Override // app.monitor.MonitorEngine
    public List<Integer> getValues() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(this.pulsesPerUnit));
        return arrayList;
    }

    @Override // app.monitor.MonitorEngine
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override // app.monitor.MonitorEngine
    public void stopMonitoring() {
        this.stopped = true;
    }

    public BackpackMonitorThread(BluetoothConnection bluetoothConnection) {
        this.pulsesPerUnit = 15000;
        this.minFlow = 0.01d;
        this.maxFlow = 0.6d;
        this.stopped = false;
        this.config = bluetoothConnection;
        this.recordCount = 0L;
        // A missing message list is replaced on the connection object itself, so setFlowMeters
        // always receives a list.
        if (bluetoothConnection.messages == null) {
            bluetoothConnection.messages = new ArrayList();
        }
        setFlowMeters(bluetoothConnection.messages);
        // Field 0 of each record must match this pattern; a mismatch leaves the timestamp null
        // rather than dropping the record.
        this.timeFormatter = DateTimeFormat.forPattern("HH:mm:ss.SSS MM/dd/yyyy");
    }

    private void parseRecord(String record) {
        try {
            DataLoggerResult dataLoggerResult = new DataLoggerResult();
            dataLoggerResult.recordNumber = this.recordCount;
            String pulseCountText = null;
            int start = 0;
            // Fields are separated by '|': time, location, pulse count, battery, flow gap.
            for (int fieldIndex = 0; record.indexOf('|', start) >= 0; fieldIndex++) {
                int end = record.indexOf('|', start);
                if (fieldIndex == 0) {
                    try {
                        dataLoggerResult.timestamp = this.timeFormatter.parseDateTime(record.substring(start, end));
                    } catch (Exception unused) {
                        dataLoggerResult.timestamp = null;
                    }
                } else if (fieldIndex == 1) {
                    if (Settings2.showLegend) {
                        dataLoggerResult.location = SprayMonitor.parseLocation(record.substring(start, end));
                    } else {
                        dataLoggerResult.location = null;
                    }
                } else if (fieldIndex == 2) {
                    pulseCountText = record.substring(start, end);
                } else if (fieldIndex == 3) {
                    dataLoggerResult.battery = GeoUtils.parseDoubleOrZero(record.substring(start, end));
                } else if (fieldIndex == 4) {
                    dataLoggerResult.flowGap = record.substring(start, end);
                } else {
                    break;
                }
                start = end + 1;
            }
            // flowGap is reassigned from whatever follows the last separator the loop consumed,
            // then cut to one character: for "t|loc|120|12.5|X|Y" it becomes "Y", because a sixth
            // field stops the loop without advancing start, and for "t|loc|120|12.5|AB" it becomes
            // "A".
            dataLoggerResult.flowGap = record.substring(start);
            if (dataLoggerResult.flowGap.length() > 1) {
                dataLoggerResult.flowGap = dataLoggerResult.flowGap.substring(0, 1);
            }
            Double pulses = Double.valueOf(GeoUtils.parseIntOrZero(pulseCountText));
            dataLoggerResult.flow1Pulses = pulses.intValue();
            // Pulses per minute divided by pulses per unit, clamped to [minFlow, maxFlow].
            Double flow = Double.valueOf(pulses.intValue() * 60.0d / this.pulsesPerUnit);
            dataLoggerResult.flow1Gpm = flow;
            // With the default 15000 pulses per unit, 100 pulses give 0.4; 2 pulses give 0.008,
            // which is below 0.01 and becomes 0; 250 pulses give 1.0, which is capped to 0.6. The
            // product is computed as a double, so large counts do not overflow int.
            if (flow.doubleValue() < this.minFlow) {
                dataLoggerResult.flow1Gpm = Double.valueOf(0.0d);
            }
            if (dataLoggerResult.flow1Gpm.doubleValue() > this.maxFlow) {
                dataLoggerResult.flow1Gpm = Double.valueOf(this.maxFlow);
            }
            Listener listener = this.listener;
            if (listener != null) {
                listener.onReadings(dataLoggerResult);
            }
            this.recordCount++;
        } catch (Exception e) {
            // Any parse exception is logged and swallowed, so one bad record does not stop the
            // read loop, and the record count is not advanced.
            Log.e("MapItFast", e.getMessage());
        }
    }

    @Override
    public void run() {
        FileLogger.logInfo("ValnoTo Backpack Monitor Engine Started. Info:" + this.config.lastMessage + " " + this.config.deviceName);
        // Line buffer of up to 1024 bytes; bytes beyond that are dropped until the newline. Its
        // fill length, lineLength, persists across reads, so a line may span several reads.
        byte[] lineBuffer = new byte[1024];
        int lineLength = 0;
        while (!this.stopped && !Thread.currentThread().isInterrupted()) {
            try {
                int available = this.config.inputStream.available();
                if (available > 0) {
                    byte[] chunk = new byte[available];
                    int read = this.config.inputStream.read(chunk);
                    for (int pos = 0; pos < read; pos++) {
                        byte b = chunk[pos];
                        // Each newline-terminated line is a hex-encoded, encrypted record.
                        if (b == 10) {
                            // The line is copied at its exact length because lineBuffer is reused
                            // and may still hold bytes from a longer earlier line past lineLength.
                            byte[] line = new byte[lineLength];
                            System.arraycopy(lineBuffer, 0, line, 0, lineLength);
                            try {
                                String hex = new String(line, "US-ASCII");
                                try {
                                    // trim strips surrounding whitespace, such as a carriage
                                    // return, before the hex text is turned into bytes and
                                    // decrypted with decryptionKey.
                                    String decrypted = XxteaCipher.decryptToString(SprayMonitor.hexToBytes(hex.trim()), this.decryptionKey);
                                    if (Settings2.useMetricUnits) {
                                        Log.d("MapItFast", decrypted);
                                    }
                                    parseRecord(decrypted);
                                    // lineLength is reset after both success and decryption
                                    // failure, so one corrupt line cannot spill into the next.
                                    lineLength = 0;
                                } catch (Exception e) {
                                    lineLength = 0;
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (lineLength < lineBuffer.length) {
                            lineBuffer[lineLength] = b;
                            lineLength++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A stream error ends monitoring: stopped is set, and the thread exits after the
                // final log line.
                this.stopped = true;
            }
        }
        FileLogger.logInfo("ValnoTo Monitoring ended - thread is complete.");
    }
}
