/*
 * Checks that the two bytes from checksumPair, appended to a frame after its crc16, make crc16
 * over the whole frame come out zero, and that one flipped bit in the body stops it doing so.
 */
package app.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class NumericUtilTest {
    /** Connection appends checksumPair to a frame; FrameDecoder accepts it when crc16 over all is 0. */
    @Test
    public void frameWithItsCheckBytesChecksToZeroAndACorruptedOneDoesNot() {
        byte[] data = {0x07, 0x10, (byte) 0xBC, 0x00, 0x7F, (byte) 0x81};
        int pair = NumericUtil.checksumPair(NumericUtil.crc16(data, data.length));
        byte[] frame = new byte[data.length + 2];
        System.arraycopy(data, 0, frame, 0, data.length);
        frame[data.length] = (byte) (pair >> 8);
        frame[data.length + 1] = (byte) pair;
        assertEquals(0, NumericUtil.crc16(frame, frame.length));
        // Flips bit 2 of the second data byte, so 0x10 becomes 0x14: a single-bit error the check
        // must catch.
        frame[1] ^= 0x04;
        assertNotEquals(0, NumericUtil.crc16(frame, frame.length));
    }
}
