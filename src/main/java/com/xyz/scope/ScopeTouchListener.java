/*
 * Turns raw touches on the scope view into hold, zoom and pan changes. Touch-down in the right
 * strip starts zooming and elsewhere toggles held; each event then goes to the gesture detector;
 * moves while zooming adjust zoom and pan. lastX and lastY keep the previous position for the
 * deltas.
 */
package com.xyz.scope;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ScopeTouchListener implements View.OnTouchListener {

    float lastX, lastY;
    final ScopeView view;
    final GestureDetector detector;

    ScopeTouchListener(ScopeView view, GestureDetector detector) {
        super();
        this.view=view;
        this.detector=detector;
        this.lastX=0;
        this.lastY=0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Positive when the finger moves up or left since the last event.
        float deltaX = lastX-x;
        float deltaY = lastY-y;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case  MotionEvent.ACTION_DOWN:
                if (event.getX() >= view.getWidth() * view.splitRatio) {
                    view.zooming = true;
                } else {
                    view.held = !view.held;
                }
                break;
            case MotionEvent.ACTION_UP:
                view.zooming = false;
        }

        // The detector runs after the first switch, so on a double tap onDoubleTap can clear the
        // zooming flag that touch-down just set.
        detector.onTouchEvent(event);


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (view.zooming) {
                    // Height 1000, verticalScale 5 and a 100 px upward drag give deltaY 100,
                    // adding 0.5 to zoom, which is then kept between 0.05 and 5.
                    view.zoom += deltaY / view.getHeight() * view.verticalScale;
                    view.zoom = Math.max(0.05f, Math.min(5f, view.zoom));
                    view.zooming = true;
                    view.panX += deltaX;
                }
                break;
        }

        lastX=x;
        lastY=y;
        return true;
    }
}
