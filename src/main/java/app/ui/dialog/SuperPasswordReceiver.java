package app.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.CookieStore;

import ws.cysano.im.ui.MainActivity;

public class SuperPasswordReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public SuperPasswordReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handled only while the lock is verified.
        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction()) &&
                MainActivity.isLockVerified(activity)) {
            Bundle bundle = new Bundle();
            // Cleared first, so a repeated broadcast is ignored until PasswordSubmitClickListener
            // sets the flag again.
            MainActivity.setLockVerified(activity, false);
            // The menu controller may be null; it is dismissed only when non-null and showing.
            if (MainActivity.getMenuController(activity) != null) {
                if (MainActivity.getMenuController(activity).isShowing()) {
                    MainActivity.getMenuController(activity).dismiss();
                }
            }
            // A missing errCode reads as -1, which matches no case.
            int errorCode = intent.getIntExtra("errCode", -1);
            switch (errorCode) {
                case 0:
                    activity.protectWithDoubleMd5();
                    break;
                case 80853:
                    MainActivity.setPendingTab(activity, intent.getIntExtra("extra_left_time", -1));
                    bundle.putInt("superpasswordTryLoginleftTimes",
                            MainActivity.getPendingTab(activity));
                    // Pending tab 3 or more shows dialog 7; 1 or 2 shows dialog 8; below 1,
                    // including the -1 default, shows neither.
                    if (MainActivity.getPendingTab(activity) >= 3) {
                        activity.showAlertDialog(7);
                    } else if (MainActivity.getPendingTab(activity) >= 1) {
                        activity.showAlertDialog(8);
                    }
                    // Both non-zero cases record the login with false.
                    CookieStore.recordLogin(false, MainActivity.getSuperPassword(activity),
                            "super", activity, MainActivity.getStoredName(activity));
                    break;
                // Example: an extra of 3601 gives ceil(3601 / 3600.0) = 2; the -1 default gives 0.
                case 80866:
                    // round up to whole hours
                    MainActivity.setRemainingAttempts(activity,
                            (int) Math.ceil(intent.getIntExtra("extra_left_hour", -1) / 3600d));
                    bundle.putInt("leftSuperpasswordLoginHours",
                            MainActivity.getRemainingAttempts(activity));
                    activity.showAlertDialog(9);
                    CookieStore.recordLogin(false, MainActivity.getSuperPassword(activity),
                            "super", activity, MainActivity.getStoredName(activity));
                    break;
            }
        } else if (intent.getAction().equals("action_notice_chinese_update")) {
            activity.showAlertDialog(10);
        } else if ("action_main_google_caution_guide_page".equals(intent.getAction())) {
            // callCheckNewCustomer runs only when the activity still holds an intent.
            if (activity.getIntent() != null) {
                MainActivity.callCheckNewCustomer(activity, activity.getIntent());
            }
        }
    }
}
