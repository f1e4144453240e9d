/*
 * Timer task that shows the soft keyboard for the sign-in input view and then posts message 1 to
 * the activity's handler 100 ms later.
 */
package app.login.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInDelayTask extends TimerTask {
    public final SignInActivity activity;

    public SignInDelayTask(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs on the Timer's thread; the delayed message hands later work to the handler's
        // thread.
        SoftKeyboardUtil.showSoftKeyboard(SignInActivity.getInputView(activity), activity);
        SignInActivity.getHandler(activity).sendEmptyMessageDelayed(1, 100);
    }
}
