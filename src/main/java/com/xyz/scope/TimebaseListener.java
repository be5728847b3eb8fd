/*
 * Uses the checked radio button's label as the recorder's averaging factor; Integer.parseInt
 * throws NumberFormatException if the label is not a whole number.
 */
package com.xyz.scope;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class TimebaseListener implements RadioGroup.OnCheckedChangeListener {

    final ScopeActivity activity;

    TimebaseListener(ScopeActivity a) {
        this.activity=a;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton sel=activity.findViewById(checkedId);
        activity.scopeView.recorder.setAveraging(Integer.parseInt(sel.getText().toString()));
    }
}
