package app.touch;

/**
 * Receives the drag, fling and scale gestures found by TouchGestureHandler
 */
interface TouchListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
