/*
 * Dialog listener that dismisses the renew flow when index 0 is clicked; other indexes do nothing.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateRenewActivity;

public class RenewDialogListener implements DialogInterface.OnClickListener {
    public final PrivateRenewActivity activity;

    public RenewDialogListener(PrivateRenewActivity acts) {
        activity = acts;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Button constants are negative, so a plain button press never matches.
        if (i == 0) {
            PrivateRenewActivity.dismissRenew(activity);
        }
    }

}
