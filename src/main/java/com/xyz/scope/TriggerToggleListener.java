/*
 * Turns trigger alignment on or off; when off, findTrigger returns offset 0.
 */
package com.xyz.scope;

import android.widget.CompoundButton;

class TriggerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ScopeActivity activity;
    TriggerToggleListener(ScopeActivity a) {this.activity=a;}
    public void onCheckedChanged(CompoundButton v, boolean c) {activity.scopeView.trigger.setEnabled(c);}
}
