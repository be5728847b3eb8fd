/*
 * Sets the scope view's stacked flag from the button, switching the waveform between channel lanes
 * and one trace.
 */
package com.xyz.scope;

import android.widget.CompoundButton;

class ModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ScopeActivity activity;
    ModeToggleListener(ScopeActivity a) {this.activity=a;}
    public void onCheckedChanged(CompoundButton v, boolean c) {
        activity.scopeView.stacked = c;
    }
}
