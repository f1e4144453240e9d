/*
 * Dialog listener that tells the renew-detail activity it was dismissed, but only when the clicked
 * index is 0.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateRenewDetailActivity;

public class RenewDetailDialogListener implements DialogInterface.OnClickListener {
    public final PrivateRenewDetailActivity activity;

    public RenewDetailDialogListener(PrivateRenewDetailActivity acts) {
        activity = acts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other values, such as the negative button constants, do nothing.
        if (which == 0) {
            PrivateRenewDetailActivity.onRenewDetailDismissed(activity);
        }
    }

}
