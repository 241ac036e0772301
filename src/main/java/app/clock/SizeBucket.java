package app.clock;

/**
 * Maps a response time in milliseconds to the hop metric code sent in hello messages:
 * 0 up to 200 ms, 1 up to 1 s, 2 up to 5 s, 3 up to 10 s, 4 up to 20 s, 5 up to 1 min,
 * 6 up to 5 min, 7 above.
 */
public class SizeBucket {
    private static final int[] LIMITS = {200, 1000, 5000, 10000, 20000, 60000, 300000};
    private final int millis;

    public SizeBucket(int millis) {
        this.millis = millis;
    }

    public byte getBucket() {
        for (int i = 0; i < LIMITS.length; i++) {
            if (millis <= LIMITS[i]) return (byte) i;
        }
        return (byte) LIMITS.length;
    }
}
