/*
 * Updates the receive-call screen on the handler's thread according to the message code. Codes 111
 * and 112 hide or show the switch button, and 18 swaps the keypad for the switch button. Code
 * 21010 with arg1 of 3 restores audio, hides the keyboard, checks the no-fee notice and closes the
 * screen. ReceiveCallTimerTask posts code 18.
 */
package app.telvivex.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.call.listeners.RingtonePlayer;
import app.core.AppState;
import app.core.call.CallNoFeeAlertUtil;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class ReceiveCallHandler extends Handler {

    public final PrivateReceiveCallActivity activity;

    public ReceiveCallHandler(PrivateReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 111) {
            // The button may be null here, so codes 111 and 112 are skipped until it exists.
            if (PrivateReceiveCallActivity.getSwitchButton(activity) != null) {
                PrivateReceiveCallActivity.getSwitchButton(activity).setVisibility(View.GONE);
            }
        } else if (msg.what == 112) {
            if (PrivateReceiveCallActivity.getSwitchButton(activity) != null) {
                PrivateReceiveCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
            }
        }else if (18 == msg.what) {
            // Code 18 arrives about 100 ms after ReceiveCallTimerTask opens the soft keyboard, and
            // brings back the switch button in place of the keypad.
            PrivateReceiveCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
            PrivateReceiveCallActivity.getKeypadLayout(activity).setVisibility(View.GONE);
        } else if (21010 == msg.what) {
            Logger.info("PrivateReceiveCallActivity", "message received, value - " + msg.arg1);
            // Only arg1 value 3 leads to teardown; other values are just logged.
            if (msg.arg1 == 3) {

                // The saved audio state and the global mute flag are both reset before the
                // activity finishes.
                RingtonePlayer.getInstance().restoreAudioState();
                AppState.getInstance().getSettings().isMuted = false;
                // reset this flag
                AppState.getInstance().isRefreshing = false;

                PrivateReceiveCallActivity.triggerHideKeyboard(activity,
                    PrivateReceiveCallActivity.getPasswordEdit(activity));

                // show no fee alert
                if (PrivateReceiveCallActivity.getCallEnv(activity) != null) {
                    // Call length in whole seconds, e.g. 65,400 ms since createdAt gives 65.
                    CallNoFeeAlertUtil.checkCallNotice(
                        PrivateReceiveCallActivity.getCallEnv(activity).label,
                        (System.currentTimeMillis() - PrivateReceiveCallActivity.getCallEnv(
                            activity).createdAt) / 1000L, activity);
                }

                activity.finish();
            }
        }
    }
}
