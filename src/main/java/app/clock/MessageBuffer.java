package app.clock;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One packet: the link header (link state, destination and source physical addresses, expect-more
 * code, priority), the message header (protocol, destination and source node ids, hop count),
 * the message type and transaction number, then the body. Multi-byte values are big-endian.
 * The body is read from a cursor; writes append at the end.
 */
public class MessageBuffer {

    /**
     * 0 link packet, 1 message packet, 2 early-dispatch packet (no link framing).
     */
    public int packetKind = 1;
    /**
     * Link state: 8 off-line, 9 ready (packet carries a message), 10 finished, 11 pause.
     */
    public byte linkState = 9;
    /** destination physical address */
    public short port;
    /** destination node id */
    public short destinationNodeId;
    /** source physical address */
    public short channel;
    /** source node id */
    public short sourceNodeId;
    /** priority, 0..3 */
    public byte priority = 1;
    /** expect-more code, 0..3 */
    public byte expectMore;
    /** high protocol code: 0 control, 1 data */
    public byte protocol;
    /** message type, 0..255 */
    public short messageType;
    /** transaction number, 0..255 */
    public short transactionNumber;
    /** hop count */
    public byte hops;

    private byte[] body = new byte[64];
    private int length;
    private int position;

    public boolean isFinal() {
        return linkState == 8 || linkState == 10;
    }

    // ---- reading

    private void need(int n) throws IOException {
        if (position + n > length) throw new EOFException("message too short");
    }

    public byte readByte() throws IOException {
        need(1);
        return body[position++];
    }

    public int readUnsignedShort() throws IOException {
        need(2);
        int value = ((body[position] & 0xFF) << 8) | (body[position + 1] & 0xFF);
        position += 2;
        return value;
    }

    public long readUnsignedInt() throws IOException {
        need(4);
        long value = ((long) (body[position] & 0xFF) << 24) | ((body[position + 1] & 0xFF) << 16)
                | ((body[position + 2] & 0xFF) << 8) | (body[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public byte[] readArray(int count) throws IOException {
        need(count);
        byte[] result = new byte[count];
        System.arraycopy(body, position, result, 0, count);
        position += count;
        return result;
    }

    /**
     * Reads a zero-terminated string.
     */
    public String readString() throws IOException {
        int start = position;
        while (true) {
            need(1);
            if (body[position++] == 0) break;
        }
        return new String(body, start, position - start - 1, StandardCharsets.ISO_8859_1);
    }

    public Timestamp readTime() throws IOException {
        long seconds = (int) readUnsignedInt();
        long nanos = readUnsignedInt();
        return new Timestamp(seconds, nanos);
    }

    public void skip(int count) throws IOException {
        need(count);
        position += count;
    }

    public int remaining() {
        return length - position;
    }

    public int position() {
        return position;
    }

    /**
     * The body bytes from start up to the read position.
     */
    public byte[] bytesFrom(int start) {
        byte[] result = new byte[position - start];
        System.arraycopy(body, start, result, 0, result.length);
        return result;
    }

    public void rewind() {
        position = 0;
    }

    public void clear() {
        position = 0;
        length = 0;
    }

    // ---- writing

    private void ensure(int n) {
        if (length + n > body.length) {
            byte[] grown = new byte[Math.max(body.length * 2, length + n)];
            System.arraycopy(body, 0, grown, 0, length);
            body = grown;
        }
    }

    public void writeByte(byte value) {
        ensure(1);
        body[length++] = value;
    }

    public void writeBool(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public void writeShort(int value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    /**
     * Writes the low four bytes (a UInt4).
     */
    public void writeLong(long value) {
        writeShort((int) (value >> 16));
        writeShort((int) value);
    }

    public void writeBytes(byte[] bytes, int count) {
        ensure(count);
        System.arraycopy(bytes, 0, body, length, count);
        length += count;
    }

    public void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        writeBytes(bytes, bytes.length);
        writeByte((byte) 0);
    }

    /**
     * Seconds and nanoseconds since 1990 (NSec).
     */
    public void writeTime(Timestamp time) {
        long nanos = time.getNanos();
        writeLong(Math.floorDiv(nanos, 1000000000L));
        writeLong(Math.floorMod(nanos, 1000000000L));
    }

    // ---- framing

    private byte[] header(boolean withMessage) {
        byte[] h = new byte[withMessage ? 10 : 4];
        h[0] = (byte) (((linkState & 0x0F) << 4) | ((port >> 8) & 0x0F));
        h[1] = (byte) port;
        h[2] = (byte) (((expectMore & 0x03) << 6) | ((priority & 0x03) << 4) | ((channel >> 8) & 0x0F));
        h[3] = (byte) channel;
        if (withMessage) {
            h[4] = (byte) (((protocol & 0x0F) << 4) | ((destinationNodeId >> 8) & 0x0F));
            h[5] = (byte) destinationNodeId;
            h[6] = (byte) (((hops & 0x0F) << 4) | ((sourceNodeId >> 8) & 0x0F));
            h[7] = (byte) sourceNodeId;
            h[8] = (byte) messageType;
            h[9] = (byte) transactionNumber;
        }
        return h;
    }

    /**
     * Link header, message header and body; a link packet without message has the link header only.
     */
    public byte[] toBytes() {
        boolean withMessage = !(packetKind == 0 && length == 0 && messageType == 0);
        byte[] h = header(withMessage);
        byte[] result = new byte[h.length + (withMessage ? length : 0)];
        System.arraycopy(h, 0, result, 0, h.length);
        if (withMessage) System.arraycopy(body, 0, result, h.length, length);
        return result;
    }

    /**
     * Early-dispatch form: two length bytes, then the link and message headers and the body.
     */
    public byte[] toShortBytes() {
        byte[] h = header(true);
        int size = h.length + length;
        byte[] result = new byte[2 + size];
        result[0] = (byte) (size >> 8);
        result[1] = (byte) size;
        System.arraycopy(h, 0, result, 2, h.length);
        System.arraycopy(body, 0, result, 2 + h.length, length);
        return result;
    }

    private void parseLink(byte[] bytes) {
        linkState = (byte) ((bytes[0] >> 4) & 0x0F);
        port = (short) (((bytes[0] & 0x0F) << 8) | (bytes[1] & 0xFF));
        expectMore = (byte) ((bytes[2] >> 6) & 0x03);
        priority = (byte) ((bytes[2] >> 4) & 0x03);
        channel = (short) (((bytes[2] & 0x0F) << 8) | (bytes[3] & 0xFF));
    }

    private void parseMessage(byte[] bytes, int start, int len) {
        protocol = (byte) ((bytes[start] >> 4) & 0x0F);
        destinationNodeId = (short) (((bytes[start] & 0x0F) << 8) | (bytes[start + 1] & 0xFF));
        hops = (byte) ((bytes[start + 2] >> 4) & 0x0F);
        sourceNodeId = (short) (((bytes[start + 2] & 0x0F) << 8) | (bytes[start + 3] & 0xFF));
        messageType = (short) (bytes[start + 4] & 0xFF);
        transactionNumber = (short) (bytes[start + 5] & 0xFF);
        clear();
        writeBytes(java.util.Arrays.copyOfRange(bytes, start + 6, len), len - start - 6);
    }

    /**
     * A link packet (off-line, ready, finished, pause); a message follows when it is long enough.
     */
    public void parseBuffer(byte[] bytes, int len) throws IOException {
        if (len < 4) throw new EOFException("short link packet");
        packetKind = 0;
        parseLink(bytes);
        clear();
        if (len >= 10) parseMessage(bytes, 4, len);
    }

    /**
     * A link packet that carries a message.
     */
    public void parseExtended(byte[] bytes, int len) throws IOException {
        if (len < 10) throw new EOFException("short message packet");
        packetKind = 1;
        parseLink(bytes);
        parseMessage(bytes, 4, len);
    }

    /**
     * A device configuration packet: the bytes after the 0xF2 marker are kept as the body.
     */
    public void parseDevConfig(byte[] bytes, int len) throws IOException {
        if (len < 1) throw new EOFException("short device configuration packet");
        packetKind = 1;
        protocol = 0;
        messageType = (short) (bytes[0] & 0xFF);
        clear();
        writeBytes(java.util.Arrays.copyOfRange(bytes, 1, len), len - 1);
    }

    /**
     * An early-dispatch packet: link and message headers and body, without escaping or signature.
     */
    public void parseHeader(byte[] bytes, int len) throws IOException {
        if (len < 10) throw new EOFException("short early-dispatch packet");
        packetKind = 2;
        parseLink(bytes);
        parseMessage(bytes, 4, len);
    }
}
