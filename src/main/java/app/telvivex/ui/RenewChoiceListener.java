/*
 * Dialog click handler for the renew screen that maps the chosen index to an action on the
 * activity.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateRenewActivity;

public class RenewChoiceListener implements DialogInterface.OnClickListener {
    public final PrivateRenewActivity activity;

    public RenewChoiceListener(PrivateRenewActivity acts) {
        activity = acts;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Indexes 0 and 1 pick a renew option and 2 dismisses the renew flow; any other index,
        // such as the negative button constants, is ignored.
        switch (i) {
            case 0:
                PrivateRenewActivity.selectRenewOption0(activity);
                break;
            case 1:
                PrivateRenewActivity.selectRenewOption1(activity);
                break;
            case 2:
                PrivateRenewActivity.dismissRenew(activity);
                break;
        }
    }

}
