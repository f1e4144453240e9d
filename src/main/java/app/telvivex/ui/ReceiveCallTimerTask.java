/*
 * Opens the soft keyboard for the password field from a Timer thread, then asks the activity's
 * handler to swap the keypad view.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class ReceiveCallTimerTask extends TimerTask {

    public final PrivateReceiveCallActivity activity;

    public ReceiveCallTimerTask(PrivateReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(PrivateReceiveCallActivity.getPasswordEdit(activity),
            activity);
        // The view change is posted as code 18 with a 100 ms delay so it runs on the handler's
        // thread.
        PrivateReceiveCallActivity.getHandler(activity).sendEmptyMessageDelayed(18, 100L);
    }
}
