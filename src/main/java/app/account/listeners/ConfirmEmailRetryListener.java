/*
 * Retry button listener for ConfirmEmailActivity: when the app state reports busy it shows
 * progress and requests cancelling the setup; otherwise it shows alert 2 and sends no request.
 */
package app.account.listeners;

import android.view.View;

import app.core.AppState;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;

public class ConfirmEmailRetryListener implements View.OnClickListener {
    public final ConfirmEmailActivity activity;

    public ConfirmEmailRetryListener(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppState.getInstance().isBusy) {
            ConfirmEmailActivity.progressDialogOf(activity).show();
            ConfirmEmailActivity.requestCancelSetup(activity);
        } else {
            ConfirmEmailActivity.displayAlert(activity, 2);
        }
    }
}
