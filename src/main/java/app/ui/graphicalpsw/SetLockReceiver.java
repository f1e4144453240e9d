/*
 * Handles broadcasts for the lock-settings screen. A PIN result that is not correct closes the
 * screen. A super-password check result is acted on only while the screen is waiting for one.
 */
package app.ui.graphicalpsw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.AccountDialogs;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;

public class SetLockReceiver extends BroadcastReceiver {
    public final SetLockActivity activity;

    public SetLockReceiver(SetLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {
            boolean success = intent.getBooleanExtra("input_correct", false);
            if (!success) {
                activity.finish();
            }
        }

        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction()) &&
                SetLockActivity.isAwaitingVerify(activity)) {
            // The waiting flag is cleared before anything else, so a repeated or late result is
            // ignored until a new check sets it again.
            SetLockActivity.setAwaitingVerify(activity, false);
            Bundle bundle = new Bundle();
            // The loading dialog is dismissed but its reference is kept, so SetLockConfirmListener
            // reuses it next time.
            if (SetLockActivity.getDialog(activity) != null && SetLockActivity.getDialog(activity).isShowing()) {
                SetLockActivity.getDialog(activity).dismiss();
            }
            int errorCode = intent.getIntExtra("errCode", -1);

            switch (errorCode) {
                case 0:
                    // On success the changing-lock flag picks the next step. If it is set, it is
                    // reset and pattern setup starts; otherwise master password setup starts.
                    if (SetLockActivity.isChangingLock(activity)) {
                        SetLockActivity.setChangingLock(activity, false);
                        SetLockActivity.startDotLockSetupStatic(activity);
                    } else {
                        SetLockActivity.setupMasterPasswordStatic(activity);
                    }
                    break;
                case 80853:
                    // The remaining count is kept on the activity. With 3 or more left, dialog 7
                    // shows; with 1 or 2, dialog 8; with 0 or a missing extra, none. The failure
                    // is passed to handleLoginFail in every case.
                    SetLockActivity.setLastFailCount(activity, intent.getIntExtra("extra_left_time", -1));
                    bundle.putInt("superpasswordTryLoginleftTimes", SetLockActivity.getLastFailCount(activity));
                    if (SetLockActivity.getLastFailCount(activity) >= 3) {
                        AccountDialogs.showLoginStatusDialog(7,
                                activity, bundle);
                    } else if (SetLockActivity.getLastFailCount(activity) >= 1) {
                        AccountDialogs.showLoginStatusDialog(8,
                                activity, bundle);
                    }
                    activity.handleLoginFail(SetLockActivity.getDotLockValue(activity),
                            "super");
                    break;
                case 80866:
                    // Seconds left are stored as whole hours rounded up, for example 7200 gives 2
                    // and 7201 gives 3.
                    SetLockActivity.setChangeCount(activity,
                            (int) Math.ceil((double) intent.getIntExtra("extra_left_hour", -1) / 60 / 60));
                    bundle.putInt("leftSuperpasswordLoginHours",
                            SetLockActivity.getPendingLockType(activity));
                    AccountDialogs.showLoginStatusDialog(9, activity, bundle);
                    activity.handleLoginFail(SetLockActivity.getDotLockValue(activity),
                            "super");
                    break;
            }
        }
    }
}
