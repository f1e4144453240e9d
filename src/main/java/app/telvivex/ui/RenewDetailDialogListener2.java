/*
 * Dialog click listener for the renew-detail screen that maps the chosen item position to one of
 * three payment starters on that activity.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateRenewDetailActivity;

public class RenewDetailDialogListener2 implements DialogInterface.OnClickListener{

    public final PrivateRenewDetailActivity activity;

    public RenewDetailDialogListener2(PrivateRenewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // Positions 0, 1 and 2 call startWebPay, startWeixinPay and startAppPay in that order, so
        // the dialog's item order must match these cases; any other position does nothing.
        switch (index) {
            case 0:
                PrivateRenewDetailActivity.startWebPay(activity);
                break;
            case 1:
                PrivateRenewDetailActivity.startWeixinPay(activity);
                break;
            case 2:
                PrivateRenewDetailActivity.startAppPay(activity);
                break;
            default:
                break;
        }
    }
}
