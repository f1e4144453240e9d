/*
 * Receives two broadcasts for the account screen and drives MyAccountActivity through its static
 * accessors. A VERIFY.SUPER_PASSWORD result closes the wait dialog and branches on errCode.
 * Success moves on to either account destruction or the password change. Codes 80853 and 80866
 * record an attempt count or a wait time, show a warning, and start a new "super" verification
 * with the saved password. The deactivation broadcast re-reads the deactivated state from the user
 * profile and relabels the logout button.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.util.Logger;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;
import ws.cysano.sentry.R;

/**
 * BroadcastReceiver for the Account screen.
 *
 * For message VERIFY.SUPER_PASSWORD and the deactivation message.
 */
public class AccountVerifyBroadcastReceiver extends BroadcastReceiver {

    private final MyAccountActivity activity;

    public AccountVerifyBroadcastReceiver(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
            // The null check lets this run even when no wait dialog was created.
            if (MyAccountActivity.getWaitDialog(activity) != null && MyAccountActivity.getWaitDialog(activity).isShowing()) {
                MyAccountActivity.getWaitDialog(activity).dismiss();
            }
            // A missing errCode reads as -1 and falls to default, so nothing happens beyond
            // closing the wait dialog.
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0: // Success.
                    // The camera-failed flag, set by the super-password submit, selects the
                    // destroy path and is cleared here, so a later success without a new submit
                    // opens SetSuperPasswordActivity with from=modifypwd instead.
                    if (MyAccountActivity.isCameraFailed(activity)) {
                        MyAccountActivity.setCameraFailed(activity, false);
                        if (MyAccountActivity.getAccountType(activity) == 0) {
                            Intent intentDestroy = new Intent();
                            intentDestroy.setClass(activity, DestroyAccountActivity.class);
                            activity.startActivity(intentDestroy);
                        } else {
                            activity.showWarningDialog(3);
                        }
                    } else {
                        Intent intentModify = new Intent(activity, SetSuperPasswordActivity.class);
                        intentModify.putExtra("from", "modifypwd");
                        activity.startActivity(intentModify);
                    }
                    break;

                case 80853:
                    // A missing extra gives -1, which passes neither threshold, so no warning
                    // shows; 3 or more shows dialog 7, and 1 or 2 shows dialog 8.
                    MyAccountActivity.setWarningCount(activity, intent.getIntExtra("extra_left_time", -1));

                    if (MyAccountActivity.getWarningCount(activity) >= 3) {
                        activity.showWarningDialog(7);
                    } else if (MyAccountActivity.getWarningCount(activity) >= 1) {
                        activity.showWarningDialog(8);
                    }
                    // After any warning, the saved password is verified again with type "super".
                    MyAccountActivity.setVerifyType(activity, "super");
                    activity.verifyPassword(MyAccountActivity.getSavedPassword(activity), "super");

                    break;
                case 80866:
                    int leftHour = intent.getIntExtra("extra_left_hour", -1);
                    // The extra is divided by 3600 and rounded up: 5400 gives ceil(1.5) = 2, 3600
                    // gives 1, and the -1 default gives ceil of a small negative, which casts to
                    // 0.
                    int leftTime = (int) Math.ceil(leftHour / 3600.0);
                    MyAccountActivity.setWaitMinutes(activity, leftTime);
                    activity.showWarningDialog(9);
                    MyAccountActivity.setVerifyType(activity, "super");
                    activity.verifyPassword(MyAccountActivity.getSavedPassword(activity), "super");
                    break;

                default:
                    break;
            }
        }
        // This is a separate if rather than an else; an intent has one action, so at most one of
        // the two blocks runs.
        if (BroadcastActions.actionBeDeactivated.equals(intent.getAction())) {
            Logger.info("MyAccountActivity", "---------------------be deactivate---------------");
            // The deactivated flag is taken from the user profile rather than set to true
            // outright.
            MyAccountActivity.setDeactivated(activity, MyAccountActivity.getUserProfile(activity).isDeactivated(activity));

            MyAccountActivity.getLogoutButton(activity).setText(R.string.friend_deactivated_activation);
        }
    }
}
