/*
 * Handles broadcasts for the pattern-entry screen. A PIN result closes the screen when the PIN was
 * not correct. A super-password check result is acted on by its error code: success, a retry with
 * attempts remaining, or a lockout counted in hours.
 */
package app.ui.graphicalpsw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.AccountDialogs;
import app.util.CookieStore;

import ws.cysano.im.ui.graphical_psw.CreateDotLockActivity;
import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;
import ws.cysano.im.ui.graphical_psw.GrapicalTouchView;

public class DrawDotLockReceiver extends BroadcastReceiver {
    public final DrawDotLockActivity activity;

    public DrawDotLockReceiver(DrawDotLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {
            boolean success = intent.getBooleanExtra("input_correct", false);
            // A missing extra counts as false, so the screen closes unless the PIN was reported
            // correct.
            if (!success) {
                activity.finish();
            }
        }
        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            // The progress helper is closed for every check result, including error codes the
            // switch does not handle.
            if (DrawDotLockActivity.getLockHelper(activity) != null &&
                    DrawDotLockActivity.getLockHelper(activity).isShowing()) {
                DrawDotLockActivity.getLockHelper(activity).dismiss();
            }
            int errorCode = intent.getIntExtra("errCode", -1);
            switch (errorCode) {
                case 0:
                    // Success either leads on to creating a new pattern, whose result comes back
                    // under request code 1, or ends the screen with input_correct true.
                    if (DrawDotLockActivity.isNeedOpenDoor(activity)) {
                        Intent setLockActivity = new Intent(activity, CreateDotLockActivity.class);
                        activity.startActivityForResult(setLockActivity, 1);
                    } else {
                        GrapicalTouchView.chancesLeft = 5;
                        Intent result = new Intent();
                        result.putExtra("input_correct", true);
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }
                    break;
                case 80853:
                    bundle.putInt("superpasswordTryLoginleftTimes", intent.getIntExtra("extra_left_time", -1));
                    // With 3 or more attempts left, dialog 7 shows; with 1 or 2 left, dialog 8;
                    // with 0 or a missing extra (-1), none. Verification is restarted in every
                    // case.
                    if (intent.getIntExtra("extra_left_time", -1) >= 3) {
                        AccountDialogs.showLoginStatusDialog(7, activity, bundle);
                    } else if (intent.getIntExtra("extra_left_time", -1) >= 1) {
                        AccountDialogs.showLoginStatusDialog(8, activity, bundle);
                    }
                    String path = DrawDotLockActivity.getDrawnPattern(activity);
                    CookieStore.startSuperPasswordVerify(false, path, "super", activity,
                            DrawDotLockActivity.getLockValue(activity));

                    break;
                case 80866:
                    int time = intent.getIntExtra("extra_left_hour", -1);
                    // Seconds become whole hours rounded up: 5400 gives 1.5, shown as 2. A missing
                    // extra (-1) gives a tiny negative value that becomes 0.
                    bundle.putInt("leftSuperpasswordLoginHours", (int) Math.ceil((double) time / 60 / 60));
                    AccountDialogs.showLoginStatusDialog(9, activity, bundle);
                    String pathSuperException = DrawDotLockActivity.getDrawnPattern(activity);
                    CookieStore.startSuperPasswordVerify(false, pathSuperException, "super", activity,
                            DrawDotLockActivity.getLockValue(activity));
                    break;
            }
        }
    }
}
