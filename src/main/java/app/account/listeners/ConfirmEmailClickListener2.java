/*
 * Click listener that shows the confirm-email activity's progress dialog and then asks that
 * activity to request the link email, in that order.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ConfirmEmailActivity;

public class ConfirmEmailClickListener2 implements View.OnClickListener {
    public final ConfirmEmailActivity activity;

    public ConfirmEmailClickListener2(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConfirmEmailActivity.progressDialogOf(activity).show();
        ConfirmEmailActivity.requestLinkEmail(activity);
    }
}
