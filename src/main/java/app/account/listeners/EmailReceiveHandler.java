/*
 * Handler that runs the resend countdown on EmailReceiveActivity. Code 60 writes the remaining
 * time from arg1 into the countdown text, 50 hides that text and re-enables the resend button, 29
 * ends a resend request and restarts the timers when it succeeded, and 30 closes the screen with
 * RESULT_OK.
 */
package app.account.listeners;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import k.a.a.h.timer.SuperPasswordTimer;
import ws.cysano.im.ui.my_account.EmailReceiveActivity;
import ws.cysano.sentry.R;

public class EmailReceiveHandler extends Handler {

    public final EmailReceiveActivity activity;

    public EmailReceiveHandler(EmailReceiveActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {

            case 50: // initial countdown finish
                EmailReceiveActivity.getResendTimeView(activity).setVisibility(View.INVISIBLE);
                EmailReceiveActivity.getResendButton(activity).setEnabled(true);
                // Alpha 255 makes the button background fully opaque again once it is enabled.
                EmailReceiveActivity.getResendButton(activity).getBackground().setAlpha(255);
                break;
            case 29:
                if (EmailReceiveActivity.getLoadingDialog(activity) != null
                        && EmailReceiveActivity.getLoadingDialog(activity).isShowing()) {
                    EmailReceiveActivity.getLoadingDialog(activity).dismiss();
                }
                // arg1 0 marks a successful send; only then are the shared SuperPasswordTimer and
                // this screen's resend timer started again.
                if (msg.arg1 == 0) {
                    SuperPasswordTimer.getInstance().startTimer();
                    EmailReceiveActivity.getResendTimer(activity).start();
                }
                break;
            case 30:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case 60:
                // For example, arg1 12 formats the countdown string resource with "12".
                int count = msg.arg1;
                EmailReceiveActivity.getResendTimeView(activity).setText(activity.getString(
                        R.string.Key_5135_set_email_cannot_receive_time,
                        String.valueOf(count)));
                break;
        }
    }
}
