/*
 * Like the other skip listener, routes any click to ActivateActivity.triggerSkip for the stored
 * activity; the view argument plays no part.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateStepClickListener implements View.OnClickListener {

    public final ActivateActivity activity;

    public ActivateStepClickListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivateActivity.triggerSkip(activity);
    }
}
