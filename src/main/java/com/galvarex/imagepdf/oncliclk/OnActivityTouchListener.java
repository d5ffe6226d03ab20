/*
 * Callback contract through which a screen passes a raw MotionEvent to a listener.
 */
package com.galvarex.imagepdf.oncliclk;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent motionEvent);
}
