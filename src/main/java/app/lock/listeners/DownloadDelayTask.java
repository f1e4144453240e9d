/*
 * Timer task scheduled by the keypad listener 100 ms after the hide key is pressed. It runs on the
 * Timer's background thread and reaches the lockout activity through the listener's activity
 * field.
 */
package app.lock.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.others.LockoutActivity;

// hides the soft keyboard, then posts message 18 to the activity's handler
public class DownloadDelayTask extends TimerTask {
    public final LockoutKeypadListener keypadListener;

    public DownloadDelayTask(LockoutKeypadListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.disableSoftKeyboard(keypadListener.activity, LockoutActivity.getPasswordEditText(keypadListener.activity));
        // The message waits a further 100 ms, so it arrives about 200 ms after the key press.
        LockoutActivity.getHandler(keypadListener.activity).sendEmptyMessageDelayed(
                18, 100L);
    }
}
