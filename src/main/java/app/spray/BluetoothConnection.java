/*
 * Holds the live state of one Bluetooth device link: the device, its socket and streams, a
 * monitoring worker with its listeners, the last value and message, timing and retry fields, and
 * the collected readings. Callers set the public fields directly, and close() releases the worker,
 * streams and socket.
 */
package app.spray;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.clock.Connection;
import app.clock.Link;
import app.monitor.MonitorEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BluetoothConnection {
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public MonitorEngine worker;
    public Connection receiver;
    public Link statusListener;

    public String deviceAddress;
    public String deviceName;
    public Double lastValue;
    public String lastMessage;
    public org.joda.time.DateTime startTime;
    public org.joda.time.DateTime endTime;
    public Integer retryCount;
    public boolean active;

    public List<SprayReading> messages;
    public boolean connected;
    public boolean reconnecting;

    /**
     * Releases the worker first, then the input stream, output stream and socket. Each close has
     * its own try, so one failure still lets the rest run. Every field is nulled, so a second call
     * only sets active to false again. The connected and reconnecting flags are left untouched.
     */
    public void close() {
        if (worker != null) {
            worker.setListener(null);
            worker.stopMonitoring();
            worker = null;
        }
        active = false;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
