/*
 * A click hands the bundle that ActivateMessageHandler saved for an already-registered number to
 * handleUserData on the activation screen.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateSubmitListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateSubmitListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleUserData(ActivateActivity.getSavedBundle(activity));
    }
}
