package com.dorlero.MapItFast.Tools;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the values of a spray logger's binary frames. The logger writes its numbers
 * little-endian: ints as 4 bytes, doubles as 8 bytes, and text as single-byte chars.
 */
public class StreamReader {

    public static int readInt(DataInputStream dis) throws IOException {
        return Integer.reverseBytes(dis.readInt());
    }

    public static double readDouble(DataInputStream dis) throws IOException {
        return Double.longBitsToDouble(Long.reverseBytes(dis.readLong()));
    }

    public static char readChar(DataInputStream dis) throws IOException {
        return (char) (dis.readByte() & 0xFF);
    }
}
