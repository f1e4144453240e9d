/*
 * Handles the server reply to a number transfer on the transfer screen. It acts only while the app
 * is busy, the screen is submitting and the action is SET_PRIVATE_NUMBER_PARAM. A failed status
 * shows a toast and dismisses loading. Command tag 3 saves the phone bean, reloads it, dismisses
 * loading and leaves the screen if it is still submitting.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.util.ToastUtil;
import ws.cysano.im.ui.telvivex.PrivateTransferActivity;
import ws.cysano.sentry.R;

import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.accessDismissLoading;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.getPhoneBean;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.isSubmitting;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.accessLoadPhoneBean;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.accessSaveBean;

public class TransferParamReceiver extends BroadcastReceiver {

    public final PrivateTransferActivity activity;

    public TransferParamReceiver(PrivateTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored unless the app is marked busy and this screen is submitting, so late replies change
        // nothing.
        if (!AppState.getInstance().isBusy) {
            return;
        }
        if (!PrivateTransferActivity.isSubmitting(activity)) {
            return;
        }
        String action = intent.getAction();
        // A missing tag reads as 0, so after a successful reply it matches no case in the switch
        // below.
        int commandTag = intent.getIntExtra("command_tag", 0);
        if (!"ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
            return;
        }
        boolean paramStatus = intent.getBooleanExtra("param_staus", false);
        if (!paramStatus) {
            ToastUtil.showToast(context, R.string.private_toast_server_failure);
            accessDismissLoading(activity);
            return;
        }
        // Only tag 3 is handled; any other tag on a successful reply leaves the loading dialog
        // showing.
        switch (commandTag) {
            case 3:
                accessSaveBean(activity, getPhoneBean(activity));
                accessLoadPhoneBean(activity);
                accessDismissLoading(activity);
                // Submitting is checked again after the save, reload and dismiss, so the back
                // press happens only if those steps left it set.
                if (isSubmitting(activity)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

}
