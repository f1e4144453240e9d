/*
 * Runnable that shows the soft keyboard for the sign-in activity's input view.
 */
package app.login.listeners;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInRunnable implements Runnable {
    public final SignInActivity activity;

    public SignInRunnable(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(SignInActivity.getInputView(activity), activity);
    }
}
