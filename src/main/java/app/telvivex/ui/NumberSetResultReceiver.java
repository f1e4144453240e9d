/*
 * Listens for the result broadcast of setting a private number's parameters and closes the number
 * list screen on success. Only command tag 8 with error code 0 is acted on; any other action, tag
 * or code is ignored, and the screen stays open.
 */
package app.telvivex.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import ws.cysano.im.ui.telvivex.PrivateSetNumListActivity;

import static ws.cysano.im.ui.telvivex.PrivateSetNumListActivity.accessPhoneNumber;

public class NumberSetResultReceiver extends BroadcastReceiver {

    public final PrivateSetNumListActivity activity;

    public NumberSetResultReceiver(PrivateSetNumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
            // Missing extras fall back to 0 for the tag and -1 for the error code, so a broadcast
            // without them never counts as success.
            int commTag = intent.getIntExtra("command_tag", 0);
            if (commTag == 8) {
                int errCode = intent.getIntExtra("errCode", -1);
                if (errCode == 0) {
                    Dialog dialog = activity.loadingDialog;
                    // The router status update and pending clear happen only while the loading
                    // dialog is still showing; if it was already dismissed, the screen just
                    // finishes.
                    if (dialog != null && dialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                        AppState.getInstance().getMessageRouter()
                                .updateStatus(accessPhoneNumber(activity), 2);
                        AppState.getInstance().getMessageRouter()
                                .clearPending(accessPhoneNumber(activity));
                    }
                    activity.finish();
                }
            }
        }
    }

}
