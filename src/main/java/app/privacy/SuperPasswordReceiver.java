/*
 * Receives the super password verification broadcast for GdprPrivacyPolicyActivity and ignores
 * other actions. It first closes the activity's dialog helper if it is showing, then reads
 * errCode. Success opens the next account screen; two other codes record remaining attempts or
 * wait time on the activity and show a warning dialog.
 */
package app.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

/**
 * 超级密码验证结果的广播接收器
 */
public class SuperPasswordReceiver extends BroadcastReceiver {

    public final GdprPrivacyPolicyActivity activity;

    public SuperPasswordReceiver(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(action)) {
            if (GdprPrivacyPolicyActivity.getDialogHelper(activity) != null &&
                    GdprPrivacyPolicyActivity.getDialogHelper(activity).isShowing()) {
                GdprPrivacyPolicyActivity.getDialogHelper(activity).dismiss();
            }
            // A missing errCode defaults to -1. That falls to the default branch, which does
            // nothing beyond the dismiss above.
            int errCode = intent.getIntExtra("errCode", -1);

            switch (errCode) {
                case 0:// 成功
                    // The verified flag, set by PasswordSubmitClickListener, is cleared on use.
                    // With it, only account level 0 moves on to DestroyAccountActivity; without
                    // it, SetSuperPasswordActivity opens with "from" set to "modifypwd".
                    if (GdprPrivacyPolicyActivity.isSuperPasswordVerified(activity)) {
                        GdprPrivacyPolicyActivity.setSuperPasswordVerified(activity, false);
                        if (activity.accountLevel == 0) {
                            Intent destroyIntent = new Intent();
                            destroyIntent.setClass(activity, DestroyAccountActivity.class);
                            activity.startActivity(destroyIntent);
                        }
                    } else {
                        Intent setPasswordIntent = new Intent(activity, SetSuperPasswordActivity.class);
                        setPasswordIntent.putExtra("from", "modifypwd");
                        activity.startActivity(setPasswordIntent);
                    }
                    break;
                case 80853:
                    GdprPrivacyPolicyActivity.setPasswordLength(activity, intent.getIntExtra("extra_left_time", -1));
                    // extra_left_time is stored first and then read back. A value of 3 or more
                    // gives warning 7, 1 or 2 gives warning 8, and 0 or the -1 default shows
                    // nothing.
                    if (GdprPrivacyPolicyActivity.getPasswordLength(activity) >= 3) {
                        activity.showWarningDialog(7);
                    } else if (GdprPrivacyPolicyActivity.getPasswordLength(activity) >= 1) {
                        activity.showWarningDialog(8);
                    }
                    GdprPrivacyPolicyActivity.setCurrentPassword(activity, "super");
                    break;
                case 80866:
                    int lefthour = intent.getIntExtra("extra_left_hour", -1);
                    int localLeft = 0;
                    // 除以 3600 后向上取整
                    double last = (lefthour / 3600.0);
                    localLeft = (int) Math.ceil(last);
                    GdprPrivacyPolicyActivity.setRetryCount(activity, localLeft);
                    activity.showWarningDialog(9);
                    GdprPrivacyPolicyActivity.setCurrentPassword(activity, "super");
                    break;
                default:
                    break;
            }
        }
    }
}
