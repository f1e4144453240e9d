/*
 * Timer task, run on the timer's background thread. It shows the soft keyboard for the sign-in
 * input view, then asks the sign-in handler to receive message 1 after 100 ms.
 */
package app.login.listeners;

public class SignInTimerTask3 extends java.util.TimerTask {
    public final app.login.listeners.PasswordKeypadClickListener holder;

    public SignInTimerTask3(app.login.listeners.PasswordKeypadClickListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        //pop up soft keyboard
        app.util.SoftKeyboardUtil.showSoftKeyboard(ws.cysano.im.ui.login_registe.SignInActivity.getInputView(holder.activity), holder.activity);
        ws.cysano.im.ui.login_registe.SignInActivity.getHandler(holder.activity)
                .sendEmptyMessageDelayed(1, 100);
    }
}
