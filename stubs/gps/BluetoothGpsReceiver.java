// Stand-in for an external Bluetooth NMEA GPS receiver (a device, not rebuilt): it plays the
// receiver's end of the RFCOMM socket that gps.TrackLogger opens and sends the NMEA 0183
// sentences it is given, one line each.
package gps;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BluetoothGpsReceiver {
    private final OutputStream toPhone;

    /**
     * @param toPhone the stream whose bytes the phone's socket reads
     */
    public BluetoothGpsReceiver(OutputStream toPhone) {
        this.toPhone = toPhone;
    }

    /**
     * A sentence as the receiver sends it: '$', the body, '*' and the XOR checksum of the body.
     */
    public static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", sum & 0xFF);
    }

    /**
     * Sends each sentence as given, ended by CR LF.
     */
    public void send(String... sentences) throws IOException {
        for (String s : sentences) {
            toPhone.write((s + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        toPhone.flush();
    }
}
