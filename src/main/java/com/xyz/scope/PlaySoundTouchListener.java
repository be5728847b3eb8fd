/*
 * On touch-down plays the system navigation click and restarts the scope through the activity.
 */
package com.xyz.scope;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

class PlaySoundTouchListener implements View.OnTouchListener {
    final ScopeActivity activity;
    PlaySoundTouchListener(ScopeActivity a) {this.activity=a;}
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN);
            activity.restart();
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;

    }
}
