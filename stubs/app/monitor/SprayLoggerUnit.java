// Stand-in for a ValnoTo spray-logger unit (a device, not rebuilt): it plays the unit's end of the
// RFCOMM socket the app opens. It answers the '?' text commands the app sends with the '!' replies
// it is given, sends readings as hex lines of XXTEA-encrypted text (with the key the app holds),
// and announces and sends an offline-logged binary block ("!OLD:size:md5").
package app.monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SprayLoggerUnit {
    private static final int DELTA = 0x9e3779b9;

    private final OutputStream toPhone;
    private final String key;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Every line the app sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private byte[] pendingBlock;

    /**
     * @param toPhone   the stream whose bytes the phone's socket reads
     * @param fromPhone the stream that gets what the phone's socket writes
     * @param key       the XXTEA key the app decrypts with
     */
    public SprayLoggerUnit(OutputStream toPhone, InputStream fromPhone, String key) {
        this.toPhone = toPhone;
        this.key = key;
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(fromPhone, StandardCharsets.US_ASCII));
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                    onCommand(line);
                }
            } catch (IOException e) {
                // the phone closed the socket
            }
        }, "SprayLoggerUnit");
        reader.setDaemon(true);
        reader.start();
    }

    /** The reply the unit sends to a command starting with {@code prefix}. */
    public void reply(String prefix, String answer) {
        replies.put(prefix, answer);
    }

    private synchronized void onCommand(String line) throws IOException {
        if (line.equals("!OLDReady") && pendingBlock != null) {
            toPhone.write(pendingBlock);
            toPhone.flush();
            pendingBlock = null;
            return;
        }
        for (Map.Entry<String, String> e : replies.entrySet()) {
            if (line.startsWith(e.getKey())) {
                sendLine(e.getValue());
            }
        }
    }

    /** One text line, ended by LF. */
    public synchronized void sendLine(String line) throws IOException {
        toPhone.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        toPhone.flush();
    }

    /** One record, XXTEA-encrypted and sent as a hex line. */
    public void sendRecord(String plainText) throws IOException {
        byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[Math.max(8, (plain.length + 3) / 4 * 4)];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        int[] v = toInts(padded);
        encrypt(v, toInts(java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16)));
        StringBuilder hex = new StringBuilder();
        for (int word : v) {
            for (int i = 0; i < 4; i++) {
                hex.append(String.format("%02X", (word >>> (i * 8)) & 0xFF));
            }
        }
        sendLine(hex.toString());
    }

    /** Announces a binary block with its size and MD5; the block follows once the app is ready. */
    public void sendBlock(byte[] block) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(block)) {
            md5.append(String.format("%02x", b & 0xFF));
        }
        sendBlock(block, md5.toString());
    }

    /** Announces a binary block with the given MD5 text (a damaged block when it does not match). */
    public synchronized void sendBlock(byte[] block, String md5) throws IOException {
        pendingBlock = block;
        sendLine("!OLD:" + block.length + ":" + md5);
    }

    private static int[] toInts(byte[] bytes) {
        int[] v = new int[bytes.length / 4];
        for (int i = 0; i < bytes.length; i++) {
            v[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }

    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    private static void encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n];
        int y;
        int sum = 0;
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mix(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mix(sum, y, z, p, e, k);
        }
    }
}
