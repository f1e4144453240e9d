/*
 * A click calls ActivateActivity.triggerSkip on the activity given at construction; no other work
 * is done here.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateRetryListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateRetryListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivateActivity.triggerSkip(activity);
    }
}
