// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): told about taps that land
// on the shown photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * @param view the PhotoView that was tapped
     * @param x    where the tap fell across the photo's width, from 0 (left) to 1 (right)
     * @param y    where the tap fell across the photo's height, from 0 (top) to 1 (bottom)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
