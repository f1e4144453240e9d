/*
 * Listens for two server results on the set-super-password screen and closes the loading dialog
 * for each. A successful reset either prepares the space URL when keys are saved or moves on to
 * email confirmation. A successful space URL update always moves on to email confirmation.
 */
package app.account.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * BroadcastReceiver for password reset operations
 * Handles RESET_SUPERPASSWORD and SET_SPACEURL actions
 */
public class SuperPasswordReceiver extends BroadcastReceiver {
    public final SetSuperPasswordActivity activity;

    public SuperPasswordReceiver(SetSuperPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.RESET_SUPERPASSWORD".equals(intent.getAction())) {
            if (SetSuperPasswordActivity.getLoadingDialog(activity) != null && SetSuperPasswordActivity.getLoadingDialog(activity).isShowing()) {
                SetSuperPasswordActivity.getLoadingDialog(activity).dismiss();
            }

            // A missing errCode reads as -1. Like any code other than 0 and 80865, it triggers
            // nothing beyond closing the dialog.
            int errorCode = intent.getIntExtra("errCode", -1);

            switch (errorCode) {
                case 0:
                    if (SetSuperPasswordActivity.isKeysSaved(activity)) {
                        // With keys saved, the activity is not finished here.
                        SetSuperPasswordActivity.prepareSpaceUrlFrom(activity, context);
                    } else {
                        Intent confirmIntent = new Intent();
                        confirmIntent.setClass(activity, ModifySuperPasswordConfirmEmailActivity.class);
                        activity.startActivityForResult(confirmIntent, 2);
                        // RESULT_OK is set before finish, so the caller of this screen receives a
                        // success result.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    break;
                case 80865:
                    // Code 80865 is passed on to the activity's error handling as mode 4.
                    activity.handleErrorCode(4);
                    break;
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            if (SetSuperPasswordActivity.getLoadingDialog(activity) != null && SetSuperPasswordActivity.getLoadingDialog(activity).isShowing()) {
                SetSuperPasswordActivity.getLoadingDialog(activity).dismiss();
            }
            int errorCode = intent.getIntExtra("errCode", -1);
            // Any nonzero code leaves the screen as it is, with the loading dialog already closed.
            if (errorCode == 0) {
                Intent confirmIntent = new Intent();
                confirmIntent.setClass(activity, ModifySuperPasswordConfirmEmailActivity.class);
                activity.startActivityForResult(confirmIntent, 2);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
