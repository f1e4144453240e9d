/*
 * Timer task with the same body as DownloadDelayTask, but it holds the activity directly instead
 * of the keypad listener. Its run executes on the Timer's thread and posts the message 100 ms
 * after that.
 */
package app.lock.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.others.LockoutActivity;

// hides the soft keyboard, then posts message 18 to the activity's handler
public class LockoutRefreshTask extends TimerTask {
    public final LockoutActivity activity;

    public LockoutRefreshTask(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.disableSoftKeyboard(activity, LockoutActivity.getPasswordEditText(activity));
        LockoutActivity.getHandler(activity).sendEmptyMessageDelayed(18,
                100L);
    }
}
