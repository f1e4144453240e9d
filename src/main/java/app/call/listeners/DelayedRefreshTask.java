/*
 * Timer task that brings up the soft keyboard for the password field on the answer screen.
 */
package app.call.listeners;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class DelayedRefreshTask extends java.util.TimerTask {
    public final RemoteAnswerCallActivity activity;
    public DelayedRefreshTask(RemoteAnswerCallActivity activity) { this.activity = activity; }
    /**
     * Message 18 is posted 100 ms later. RemoteCallHandler handles 18 by showing the switch button
     * and hiding the dial grid.
     */
    @Override public void run() { SoftKeyboardUtil.showSoftKeyboard(RemoteAnswerCallActivity.getPasswordEdit(activity), activity); RemoteAnswerCallActivity.getUiHandler(activity).sendEmptyMessageDelayed(18, 100L); }
}
