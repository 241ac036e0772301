/*
 * start spawns one worker thread and records it in the thread field. Every check in the worker
 * compares against that field. After stop, or stop followed by start, an old worker sees it is no
 * longer current and exits without touching the new worker's state. The worker connects, reads
 * lines until the stream ends or fails, closes the socket, waits and tries again. stop closes the
 * published socket so a blocked read returns, and interrupts the wait.
 */
package gps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.OnNmeaMessageListener;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads NMEA sentences line by line from a paired Bluetooth GPS (RFCOMM channel 1) on its own
 * thread and hands each one to the registered listeners. A lost connection is opened again, at
 * most maxConnectTries times in a row, 10 s apart.
 */
public class TrackLogger {
    private final Context context;
    private final String address;
    private final int maxConnectTries;
    /**
     * Copy-on-write, so listeners can be added or removed from other threads while the worker
     * loops over them.
     */
    private final List<OnNmeaMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running = false;
    /**
     * The current worker's socket, published under the lock so stop can close it.
     */
    private volatile BluetoothSocket socket;
    private Thread thread;

    public TrackLogger(Context context, String address, int maxConnectTries) {
        this.context = context;
        this.address = address;
        this.maxConnectTries = maxConnectTries;
    }

    public void addNmeaListener(OnNmeaMessageListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeNmeaListener(OnNmeaMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        // A second start while running does nothing.
        if (running) return;
        running = true;
        thread = new Thread(this::run, "TrackLogger");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        closeSocket(socket);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void run() {
        Thread me = Thread.currentThread();
        int failures = 0;
        // failures counts attempts in a row that ended. With maxConnectTries 3 the worker gives up
        // after three, and zero or less means it never tries at all.
        while (isCurrent(me) && failures < maxConnectTries) {
            BluetoothSocket s = null;
            try {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                s = (BluetoothSocket) m.invoke(device, 1);
                synchronized (this) {
                    // If stop ran after this worker began, the new socket is not published and is
                    // closed below.
                    if (thread != me) throw new IOException("stopped");
                    socket = s;
                }
                s.connect();
                FileLogger.logInfo("GPS << " + address + " >> IS NOW OPEN");
                // A successful connect resets the count, so only attempts back to back add up; a
                // connection that later drops counts as one.
                failures = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while (isCurrent(me) && (line = reader.readLine()) != null) {
                    // One timestamp per sentence, the same for every listener.
                    long now = System.currentTimeMillis();
                    for (OnNmeaMessageListener l : listeners) {
                        l.onNmeaMessage(line, now);
                    }
                }
            } catch (Exception e) {
                if (isCurrent(me)) FileLogger.logInfo("GPS connection to " + address + " failed: " + e);
            }
            closeSocket(s);
            // After stop there is no wait and no retry.
            if (!isCurrent(me)) break;
            failures++;
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ie) {
                // An interrupt comes from stop, so the worker leaves at once.
                break;
            }
        }
        synchronized (this) {
            // running is cleared only if no newer start has replaced this worker, so a worker that
            // gives up leaves a successor running.
            if (thread == me) running = false;
        }
    }

    private synchronized boolean isCurrent(Thread me) {
        return running && thread == me;
    }

    /** Closes s and clears the field if it still holds s. */
    private void closeSocket(BluetoothSocket s) {
        synchronized (this) {
            if (socket == s) socket = null;
        }
        // s is null when creating the socket failed, and there is then nothing to close.
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
