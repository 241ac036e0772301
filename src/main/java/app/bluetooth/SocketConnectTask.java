/*
 * Opens the RFCOMM link for one connection on a background executor and stores the socket and its
 * streams on the connection. It tries up to three times, with a ten-second pause after each
 * failure. The boolean result goes, with the connection's address, to the ConnectListener on the
 * main thread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.IOException;
import java.lang.reflect.Method;

class SocketConnectTask extends AsyncTask<SnapMapperConnection, Void, Boolean> {

    private ConnectListener listener;
    private SnapMapperConnection connection;

    SocketConnectTask(ConnectListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(SnapMapperConnection... params) {
        connection = params[0];
        if (connection == null) return false;
        int connectTryCount = 1;
        // If the connection already has a stream, the loop is skipped and false is reported.
        while(connection.inputStream == null && connection.outputStream == null) {

            // Attempts 1, 2 and 3 run, and the fourth pass breaks. Because the third failure also
            // sleeps, a total failure takes about thirty seconds plus the connect time.
            if (connectTryCount > 3) break;

            try {
                // Opens an RFCOMM socket on channel 1 through the hidden createRfcommSocket method
                Method m = connection.device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                connection.socket = (BluetoothSocket)m.invoke(connection.device, 1);
                connection.socket.connect();

                connection.outputStream = connection.socket.getOutputStream();
                connection.inputStream = connection.socket.getInputStream();

                FileLogger.logInfo("BT  << "+ connection.device.getName() + " >> IS NOW OPEN!! ");
                return true;

            } catch (Exception e) {
                // A failed attempt's socket is closed before the pause, so each try starts from a
                // new socket.
                if (connection.socket != null) {
                    try {
                        connection.socket.close();
                    } catch (IOException ce) {
                        // Nothing more can be done with a socket that fails to close.
                    }
                }
                connectTryCount++;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie2){
                    // An interrupt during the pause abandons the remaining attempts and reports
                    // false.
                    break;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onConnectResult(connection.address, result);
    }
}
