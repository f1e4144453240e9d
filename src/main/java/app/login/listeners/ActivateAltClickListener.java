/*
 * Sends a click on its view to ActivateActivity.triggerSkip for the activity passed in at
 * construction, ignoring which view was clicked.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateAltClickListener implements View.OnClickListener {

    public final ActivateActivity activity;

    public ActivateAltClickListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivateActivity.triggerSkip(activity);
    }
}
