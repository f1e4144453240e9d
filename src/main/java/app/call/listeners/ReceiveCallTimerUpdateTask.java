/*
 * Timer task that opens the soft keyboard on the password field. It then asks the UI handler for
 * code 18 after 100 ms, which shows the switch button and hides the dial grid.
 */
package app.call.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Shows software keyboard for the password edit from a timer thread.
 */
public class ReceiveCallTimerUpdateTask extends TimerTask {
    public final ReceiveCallActivity activity;

    public ReceiveCallTimerUpdateTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(ReceiveCallActivity.getPasswordEdit(activity), activity);
        ReceiveCallActivity.getUiHandler(activity).sendEmptyMessageDelayed(18, 100);
    }
}
