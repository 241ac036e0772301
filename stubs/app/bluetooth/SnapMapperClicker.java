// Stand-in for the SnapMapper / ClickBeetle Bluetooth clicker (a device, not rebuilt): it plays
// the clicker's end of the RFCOMM socket and sends its button state, '1' when the button goes
// down and '0' when it comes up.
package app.bluetooth;

import java.io.IOException;
import java.io.OutputStream;

public class SnapMapperClicker {
    private final OutputStream toPhone;

    /**
     * @param toPhone the stream whose bytes the phone's socket reads
     */
    public SnapMapperClicker(OutputStream toPhone) {
        this.toPhone = toPhone;
    }

    public void press() throws IOException {
        toPhone.write('1');
        toPhone.flush();
    }

    public void release() throws IOException {
        toPhone.write('0');
        toPhone.flush();
    }
}
