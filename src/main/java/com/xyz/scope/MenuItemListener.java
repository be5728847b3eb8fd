/*
 * Routes popup menu item clicks to the matching ScopeActivity action by item id.
 */
package com.xyz.scope;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final ScopeActivity activity;

    MenuItemListener(ScopeActivity a) {
        this.activity=a;
    }

    public boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_help) {
            activity.showHelp();
        }

        if (id == R.id.action_apps) {
            activity.openApps();
        }

        if (id == R.id.action_share) {
            activity.share();
        }

        if (id == R.id.action_rate) {
            activity.rate();
        }

        // Returns true for every item, matched or not, so each click counts as handled.
        return true;
    }
}
