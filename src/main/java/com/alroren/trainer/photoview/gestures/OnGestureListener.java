/*
 * Callbacks a GestureDetector reports to: drags with their deltas, flings with start point and
 * velocity, and scales with factor and focus point.
 */
package com.alroren.trainer.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
