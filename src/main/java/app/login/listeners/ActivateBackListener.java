/*
 * Closes the activation screen when the attached view is clicked, by calling finish on the
 * ActivateActivity passed in at construction.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateBackListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateBackListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
