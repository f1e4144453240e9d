/*
 * Item click handler for the lockout screen's list. Any item click reveals the password layout,
 * but only while the password is not already visible and the login view is not showing.
 */
package app.lock.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutItemClickListener implements AdapterView.OnItemClickListener {
    public final LockoutActivity activity;

    public LockoutItemClickListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.pswVisible && !LockoutActivity.isShowLogin(activity)) {
            LockoutActivity.runShowPasswordLayout(activity);
        }
    }
}
