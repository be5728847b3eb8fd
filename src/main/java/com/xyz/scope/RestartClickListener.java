/*
 * Restarts the scope through the activity whenever the view is clicked.
 */
package com.xyz.scope;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
    final ScopeActivity activity;
    RestartClickListener(ScopeActivity a) {this.activity=a;}
    public void onClick(View v) {
        activity.restart();
    }
}
