/*
 * On any click, calls the activity's runShowPasswordLayout helper. The clicked view is ignored, so
 * the result is the same whichever view fires it.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous OnClickListener for LockoutActivity.
// Shows the password input layout.
public class LockoutRetryClickListener implements View.OnClickListener {

    public final LockoutActivity activity;

    public LockoutRetryClickListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LockoutActivity.runShowPasswordLayout(activity);
    }
}
