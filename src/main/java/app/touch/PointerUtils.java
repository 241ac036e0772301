package app.touch;

import android.view.MotionEvent;

/**
 * Pointer helpers for multi-touch events
 */
class PointerUtils {

    /**
     * The index of the pointer an ACTION_POINTER_DOWN/UP action refers to.
     */
    static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
