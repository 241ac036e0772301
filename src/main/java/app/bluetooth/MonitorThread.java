/*
 * Polls a connection's input stream on its own thread, turns each received byte into a state event
 * for the owning connection, and disconnects that connection when the loop ends. The loop stops on
 * requestStop, on a thread interrupt, or on an I/O or null-stream error. disconnect itself calls
 * requestStop and clears the streams, so closing the connection elsewhere also ends this thread.
 */
package app.bluetooth;

import android.util.Log;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.IOException;

public class MonitorThread extends Thread {

    /**
     * volatile, so a requestStop from another thread is seen by the polling loop.
     */
    private volatile boolean stopRequested = false;
    private SnapMapperConnection connection;

    private ConnectionEventListener listener;

    public MonitorThread(SnapMapperConnection c) {
        this.connection = c;
        // The connection is also the event listener, so byte events update its own started and
        // recording state.
        this.listener = c;
    }

    // Byte value 49 ('1') reports state 1, 48 ('0') reports state 0; anything else is ignored
    private void dispatchByte(String b) {
        try {
            int eventType = -1;
            if ("49".equals(b)) {
                eventType = 1;
            } else if ("48".equals(b)) {
                eventType = 0;
            }

            if (listener != null && eventType >=0) {
                listener.onStateEvent(eventType);
            }
        } catch (Exception ex) {
            Log.e("MapItFast", String.valueOf(ex.getMessage()), ex);
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        FileLogger.logInfo("SnapMapper Monitor Engine Started. Info:" + connection.device.getName() + " " + connection.deviceName);

        while (!stopRequested && !Thread.currentThread().isInterrupted()) {
            try {
                // available() does not block, so the loop keeps polling while no data arrives.
                // Bytes are dispatched in the order they were read.
                int bytesAvailable = connection.inputStream.available();
                if(bytesAvailable > 0)
                {
                    byte[] packetBytes = new byte[bytesAvailable];
                    connection.inputStream.read(packetBytes);
                    for(int i=0;i<bytesAvailable;i++)
                    {

                        byte b = packetBytes[i];
                        // Byte.toString gives the signed decimal text that dispatchByte compares
                        // against.
                        dispatchByte(Byte.toString(b));

                    }
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                // A NullPointerException here means disconnect already cleared the stream. Either
                // error ends the loop.
                stopRequested = true;
            }
        }
        // Runs on every exit path, so the connection is closed even when the loop ended on its own
        // error. Every resource in disconnect is null-checked, so reaching here after an earlier
        // disconnect finds nothing left to close.
        connection.disconnect();
        FileLogger.logInfo("ValnoTo Monitoring ended - thread is complete.");
    }
}
