/*
 * Confirm-button handler for a dialog on the private contact detail screen that triggers the
 * activity's refresh step and then dismisses the dialog.
 */
package app.contacts.handler;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

/**
 * Listener for the dialog confirm click in private contact detail.
 */
public class PrivateDeleteClickListener implements View.OnClickListener {
    public final PrivateContactDetailActivity activity;
    public final CustomDialog dialog;

    public PrivateDeleteClickListener(PrivateContactDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Disabled before the refresh and not re-enabled, so repeated taps run it only once.
        v.setEnabled(false);
        PrivateContactDetailActivity.triggerRefresh(activity);
        dialog.dismiss();
    }
}
