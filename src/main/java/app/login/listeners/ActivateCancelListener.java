/*
 * Closes the activation screen on click by calling finish on the ActivateActivity given at
 * construction; no other state is touched.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateCancelListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateCancelListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
