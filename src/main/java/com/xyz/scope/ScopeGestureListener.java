/*
 * Resets zoom to 1, pan to zero and ends zooming when a double tap lands in the right-hand zoom
 * strip.
 */
package com.xyz.scope;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScopeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ScopeView view;

    ScopeGestureListener(ScopeView s)
    {
        super();
        this.view=s;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        boolean ret=false;
        if ( e.getX() >= view.getWidth() * view.splitRatio) {
            view.zoom = 1;
            view.panX = 0;
            view.zooming = false;
            ret=true;
        }
        // Taps left of the strip return false, leaving the event unhandled.
        return ret;
    }
}
