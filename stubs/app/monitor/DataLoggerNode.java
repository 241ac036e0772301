// Stand-in for a spray-logger unit that is a PakBus data logger (a device, not rebuilt): it plays
// node 7 at the unit's end of the RFCOMM socket. It reads the app's frames (0xBD framing, 0xBC
// quoting, signature with seed 0xAAAA and nullifier), answers hello (0x09) with 0x89, takes a file
// sent in parts (0x1C, answered 0x9C) and answers file control (0x1E) with 0x9E, success and a
// hold-off in seconds. For monitoring it serves the table definition file ".TDF" (0x1D, answered 0x9D)
// with the table "Public" and answers collect data (0x09, answered 0x89) with the record it is given.
package app.monitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataLoggerNode {
    private static final int NODE = 7;

    private final OutputStream toPhone;
    private final int holdOffSeconds;
    /** Files received, by name. */
    public final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    /** File control commands received, as "name:command". */
    public final List<String> fileControls = new CopyOnWriteArrayList<>();
    private static final String[] DOUBLES = {"meter1ChemGPM", "meter2ChemGPM", "meter3ChemGPM", "meter4ChemGPM", "batt_volt"};
    private static final String[] COUNTS = {"meter1PulseCount", "meter2PulseCount", "meter3PulseCount", "meter4PulseCount"};
    private volatile byte[] record;
    private volatile long recordNumber;

    /**
     * The newest record of table "Public": the four meters' GPM and the battery (IEEE8 little-endian)
     * and the four pulse counts (UInt4 little-endian), stamped with the given seconds since 1990.
     */
    public void setRecord(long number, long seconds1990, double[] gpmAndBattery, long[] pulses) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + 5 * 8 + 4 * 4);
        b.putInt((int) seconds1990).putInt(0).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (double d : gpmAndBattery) {
            b.putDouble(d);
        }
        for (long p : pulses) {
            b.putInt((int) p);
        }
        recordNumber = number;
        record = b.array();
    }

    private static byte[] tableDefinitions() {
        ByteArrayOutputStream tdf = new ByteArrayOutputStream();
        tdf.write(1);
        text(tdf, "Public");
        tdf.write(new byte[] {0, 0, 0, 1, 0}, 0, 5);   // one record, time type
        tdf.write(new byte[16], 0, 16);                 // time into interval, interval 0: each record timed
        for (String name : DOUBLES) {
            field(tdf, 25, name);
        }
        for (String name : COUNTS) {
            field(tdf, 22, name);
        }
        tdf.write(0);
        return tdf.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void field(ByteArrayOutputStream out, int type, String name) {
        out.write(type);
        text(out, name);
        out.write(new byte[] {0, 0, 0, 0}, 0, 4);      // no aliases, processing, units, description
        out.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0}, 0, 12);   // first index, dimension 1, no sub-dimensions
    }

    /**
     * @param toPhone        the stream whose bytes the phone's socket reads
     * @param fromPhone      the stream that gets what the phone's socket writes
     * @param holdOffSeconds the delay the node asks for after a file control command
     */
    public DataLoggerNode(OutputStream toPhone, InputStream fromPhone, int holdOffSeconds) {
        this.toPhone = toPhone;
        this.holdOffSeconds = holdOffSeconds;
        Thread reader = new Thread(() -> {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                boolean quoted = false;
                int b;
                while ((b = fromPhone.read()) >= 0) {
                    if (b == 0xBD) {
                        if (frame.size() > 2) {
                            onFrame(frame.toByteArray());
                        }
                        frame.reset();
                    } else if (b == 0xBC) {
                        quoted = true;
                    } else {
                        frame.write(quoted ? b - 0x20 : b);
                        quoted = false;
                    }
                }
            } catch (IOException e) {
                // the phone closed the socket
            }
        }, "DataLoggerNode");
        reader.setDaemon(true);
        reader.start();
    }

    static int signature(byte[] bytes, int len, int seed) {
        int sig = seed;
        for (int i = 0; i < len; i++) {
            int j = sig;
            sig = (sig << 1) & 0x1FF;
            if (sig >= 0x100) {
                sig++;
            }
            sig = (((sig + (j >> 8) + (bytes[i] & 0xFF)) & 0xFF) | (j << 8)) & 0xFFFF;
        }
        return sig;
    }

    private static int nullByte(int sig) {
        int tmp = (sig << 1) & 0x1FF;
        if (tmp >= 0x100) {
            tmp++;
        }
        return (0x100 - (tmp + (sig >> 8))) & 0xFF;
    }

    private void onFrame(byte[] frame) throws IOException {
        if (frame.length < 12 || signature(frame, frame.length, 0xAAAA) != 0) {
            return;
        }
        int srcPhy = ((frame[2] & 0x0F) << 8) | (frame[3] & 0xFF);
        int option = (frame[4] >> 4) & 0x0F;
        int srcNode = ((frame[6] & 0x0F) << 8) | (frame[7] & 0xFF);
        int type = frame[8] & 0xFF;
        int tran = frame[9] & 0xFF;
        byte[] body = java.util.Arrays.copyOfRange(frame, 10, frame.length - 2);
        if (option == 0 && type == 0x09) {
            send(srcPhy, srcNode, 0, 0x89, tran, new byte[] {0, 2, 0x07, 0x08});
        } else if (option == 1 && type == 0x1D) {
            byte[] tdf = tableDefinitions();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(new byte[] {0, 0, 0, 0, 0}, 0, 5);
            reply.write(tdf, 0, tdf.length);
            send(srcPhy, srcNode, 1, 0x9D, tran, reply.toByteArray());
        } else if (option == 1 && type == 0x09) {
            byte[] current = record;
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            long n = recordNumber;
            reply.write(new byte[] {0, 0, 1, (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0,
                    (byte) (current == null ? 0 : 1)}, 0, 9);
            if (current != null) {
                reply.write(current, 0, current.length);
            }
            reply.write(0);   // no more records
            send(srcPhy, srcNode, 1, 0x89, tran, reply.toByteArray());
        } else if (option == 1 && type == 0x1C) {
            int end = indexOfZero(body, 2);
            String name = new String(body, 2, end - 2, StandardCharsets.ISO_8859_1);
            int offsetAt = end + 3;
            long offset = ((body[offsetAt] & 0xFFL) << 24) | ((body[offsetAt + 1] & 0xFF) << 16)
                    | ((body[offsetAt + 2] & 0xFF) << 8) | (body[offsetAt + 3] & 0xFF);
            ByteArrayOutputStream file = files.computeIfAbsent(name, k -> new ByteArrayOutputStream());
            if (offset == file.size()) {
                file.write(body, offsetAt + 4, body.length - offsetAt - 4);
            }
            send(srcPhy, srcNode, 1, 0x9C, tran, new byte[] {0, body[offsetAt], body[offsetAt + 1], body[offsetAt + 2], body[offsetAt + 3]});
        } else if (option == 1 && type == 0x1E) {
            int end = indexOfZero(body, 2);
            fileControls.add(new String(body, 2, end - 2, StandardCharsets.ISO_8859_1) + ":" + (body[end + 1] & 0xFF));
            send(srcPhy, srcNode, 1, 0x9E, tran, new byte[] {0, (byte) (holdOffSeconds >> 8), (byte) holdOffSeconds});
        }
    }

    private static int indexOfZero(byte[] bytes, int from) {
        int i = from;
        while (bytes[i] != 0) {
            i++;
        }
        return i;
    }

    private synchronized void send(int dstPhy, int dstNode, int option, int type, int tran, byte[] body) throws IOException {
        byte[] packet = new byte[10 + body.length + 2];
        packet[0] = (byte) (0x90 | (dstPhy >> 8));
        packet[1] = (byte) dstPhy;
        packet[2] = (byte) (0x10 | (NODE >> 8));
        packet[3] = (byte) NODE;
        packet[4] = (byte) ((option << 4) | (dstNode >> 8));
        packet[5] = (byte) dstNode;
        packet[6] = (byte) (NODE >> 8);
        packet[7] = (byte) NODE;
        packet[8] = (byte) type;
        packet[9] = (byte) tran;
        System.arraycopy(body, 0, packet, 10, body.length);
        int sig = signature(packet, packet.length - 2, 0xAAAA);
        int null1 = nullByte(sig);
        sig = signature(new byte[] {(byte) null1}, 1, sig);
        packet[packet.length - 2] = (byte) null1;
        packet[packet.length - 1] = (byte) nullByte(sig);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xBD);
        for (byte b : packet) {
            int v = b & 0xFF;
            if (v == 0xBC || v == 0xBD) {
                out.write(0xBC);
                out.write(v + 0x20);
            } else {
                out.write(v);
            }
        }
        out.write(0xBD);
        toPhone.write(out.toByteArray());
        toPhone.flush();
    }
}
