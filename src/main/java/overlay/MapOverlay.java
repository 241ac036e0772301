package overlay;

import android.graphics.Canvas;

import org.osmdroid.util.t_2;

/**
 * Every method here throws NullPointerException on entry, so none returns normally.
 */
public class MapOverlay implements t_2 {
    @Override
    public void a() {
        throw null;
    }

    @Override
    public void b(long first, long second) {
        throw null;
    }

    @Override
    public void c() {
        throw null;
    }

    public void drawOverlay(Canvas canvas) {
        throw null;
    }

    public void setCoordinates(double[] coordinates) {
        throw null;
    }
}
