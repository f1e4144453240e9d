/*
 * Closes the given ActivateActivity on click by calling finish, with no confirmation and no other
 * state change.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateCloseClickListener implements View.OnClickListener {

    public final ActivateActivity activity;

    public ActivateCloseClickListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
