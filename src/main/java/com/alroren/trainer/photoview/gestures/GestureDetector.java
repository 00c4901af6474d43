/*
 * Contract for feeding touch events in, asking whether a scale gesture is in progress, and
 * reporting gestures to an OnGestureListener.
 */
package com.alroren.trainer.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);
    
    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
    
}
