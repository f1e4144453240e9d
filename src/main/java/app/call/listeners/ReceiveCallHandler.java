/*
 * Applies call-screen UI updates on the handler's thread and picks the action by message code.
 * Timer codes update elapsed or duration text, and 3 gives up with no answer and exits. Codes 10
 * and 11 show call state and link quality chosen by arg1, 111 and 112 hide or show the switch
 * button, and 15 and 16 react to a system call starting and ending. All views and flags live in
 * the activity and are reached through its static accessors. ReceiveCallResizeListener sends 111
 * and 112, and ReceiveCallTimerUpdateTask sends 18.
 */
package app.call.listeners;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.util.Logger;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.sentry.R;

/**
 * Handles UI-thread message dispatch for ReceiveCallActivity.
 */
public class ReceiveCallHandler extends Handler {

    /**
     * The activity whose views and call flags every case reads or changes.
     */
    public final ReceiveCallActivity activity;

    public ReceiveCallHandler(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The elapsed value is incremented first, then shown in the state line while the
                // time line is hidden.
                ReceiveCallActivity.doIncrementElapsed(activity, ReceiveCallActivity.getElapsedTime(activity));
                ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                ReceiveCallActivity.getStateText(activity).setText(ReceiveCallActivity.getElapsedTime(activity).toString());
                // This path shows the elapsed time in the state line
                break;
            case 3:
                // No answer: shows a toast, broadcasts the end-call action, hides the keyboard
                // from the password field and then exits, in that order.
                Toast.makeText(activity, R.string.no_answer, Toast.LENGTH_SHORT).show();
                BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, activity);
                ReceiveCallActivity.doHideKeyboard(activity, ReceiveCallActivity.getPasswordEdit(activity));
                ReceiveCallActivity.doExit(activity);
                break;
            case 4:
                Bundle bundle = msg.getData();
                // The duration comes from the message's "time" extra. It is stored and then shown
                // in the state line, not the time line.
                ReceiveCallActivity.setDurationText(activity, bundle.getString("time"));
                ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                ReceiveCallActivity.getStateText(activity).setText(ReceiveCallActivity.getDurationText(activity).toString());
                break;
            case 5:
            // Codes 5, 6 and 7 (the other side hung up) end the call. What happens depends on
            // whether the call was ever connected.
            case 6:
            case 7:
                // Before the call connects: the ring player is first set to the shared
                // RingtonePlayer instance so the stop acts on it. The ringtone is stopped, and
                // vibration is also cancelled when the ringer mode is neither normal nor silent,
                // which leaves vibrate. Then "Call Ended" is shown on both the state and
                // lock-status lines.
                if (!ReceiveCallActivity.isCallConnected(activity)) {
                    ReceiveCallActivity.setRingPlayer(activity, RingtonePlayer.getInstance());
                    if (ReceiveCallActivity.getAudioManager(activity).getRingerMode() != AudioManager.RINGER_MODE_NORMAL
                            && ReceiveCallActivity.getAudioManager(activity).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        ReceiveCallActivity.getRingPlayer(activity).stopRingtone();
                        ReceiveCallActivity.getVibrator(activity).cancel();
                    } else {
                        ReceiveCallActivity.getRingPlayer(activity).stopRingtone();
                    }
                    ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                    ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                    ReceiveCallActivity.getTipText(activity).setVisibility(TextView.GONE);
                    ReceiveCallActivity.getStateText(activity).setText(R.string.Call_Ended);
                    ReceiveCallActivity.getLockStatusText(activity).setText(R.string.Call_Ended);
                } else {
                    // After the call connects, the same "Call Ended" text is shown, and then the
                    // duration is reported and recorded with state code 0.
                    ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                    ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                    ReceiveCallActivity.getTipText(activity).setVisibility(TextView.GONE);
                    ReceiveCallActivity.getStateText(activity).setText(R.string.Call_Ended);
                    // A duration of five characters or fewer gets a leading "00:" field. For
                    // example, "03:25" becomes "00:03:25", while "01:03:25" (eight characters) is
                    // kept.
                    if (ReceiveCallActivity.getDurationText(activity).length() <= 5) {
                        String temp = "00:" + ReceiveCallActivity.getDurationText(activity);
                        ReceiveCallActivity.setDurationText(activity, temp);
                    }
                    activity.reportCallDuration();
                    activity.recordCallState(ReceiveCallActivity.getDurationText(activity), 0);
                }
                break;
            case 11:
                // Link quality by arg1. Values 1 and 2 set their phone icon, then show in priority
                // order: the bad-network text if roundTripFailCount is above zero, else the
                // callee-busy text, else the running time. Value 3 shows the poor-network text
                // unless the callee is busy, and 5 only resets the icon. Other arg1 values change
                // nothing.
                switch (msg.arg1) {
                    case 1:
                        ReceiveCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone1);
                        if (activity.roundTripFailCount > 0) {
                            ReceiveCallActivity.getStateText(activity).setText(R.string.bad_network_condition);
                            ReceiveCallActivity.getLockStatusText(activity).setText(R.string.bad_network_condition);
                        } else if (activity.calleeBusy) {
                            ReceiveCallActivity.getStateText(activity).setText(R.string.the_callee_is_on_another_call);
                            ReceiveCallActivity.getLockStatusText(activity).setText(R.string.the_callee_is_on_another_call);
                        } else {
                            // Hiding the state and tip lines and clearing the lock-status text
                            // leaves the time line as the only one showing.
                            ReceiveCallActivity.getStateText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getLockStatusText(activity).setText("");
                            ReceiveCallActivity.getTipText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.VISIBLE);
                        }
                        break;
                    case 3:
                        ReceiveCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone_qualitybad);
                        // With calleeBusy set, only the icon changes and the current text stays.
                        if (!activity.calleeBusy) {
                            ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                            ReceiveCallActivity.getTipText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getStateText(activity).setText(R.string.poor_network_condition);
                            ReceiveCallActivity.getLockStatusText(activity).setText(R.string.poor_network_condition);
                        }
                        break;
                    case 5:
                        ReceiveCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone1);
                        break;
                    case 2:
                        ReceiveCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone_qualitynormal);
                        if (activity.roundTripFailCount > 0) {
                            ReceiveCallActivity.getStateText(activity).setText(R.string.bad_network_condition);
                            ReceiveCallActivity.getLockStatusText(activity).setText(R.string.bad_network_condition);
                        } else if (activity.calleeBusy) {
                            ReceiveCallActivity.getStateText(activity).setText(R.string.the_callee_is_on_another_call);
                            ReceiveCallActivity.getLockStatusText(activity).setText(R.string.the_callee_is_on_another_call);
                        } else {
                            ReceiveCallActivity.getStateText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getLockStatusText(activity).setText("");
                            ReceiveCallActivity.getTipText(activity).setVisibility(TextView.GONE);
                            ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.VISIBLE);
                        }
                        break;
                }
                break;
            case 10:
                // Call state by arg1: 6 means the callee is busy, 7 means the friend disconnected,
                // 9 shows bad network in the tip line, and 5 is a timer tick for the time line.
                switch (msg.arg1) {
                    case 6:
                        ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                        ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                        ReceiveCallActivity.getStateText(activity).setText(R.string.the_callee_is_on_another_call);
                        break;
                    case 7:
                        // Once connected, a disconnect disables the message button if it is
                        // enabled. The text names the friend, so a friend must be set by this
                        // point.
                        if (ReceiveCallActivity.isCallConnected(activity) && ReceiveCallActivity.getMessageImage(activity).isEnabled()) {
                            ReceiveCallActivity.getMessageImage(activity).setEnabled(false);
                        }
                        ReceiveCallActivity.getStateText(activity).setVisibility(TextView.VISIBLE);
                        ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                        ReceiveCallActivity.getStateText(activity).setText(activity.getString(R.string.disconnected, ReceiveCallActivity.getFriend(activity).getName()));
                        break;
                    case 9:
                        ReceiveCallActivity.getTipText(activity).setText(R.string.bad_network_condition);
                        ReceiveCallActivity.getStateText(activity).setVisibility(TextView.GONE);
                        ReceiveCallActivity.getTimeText(activity).setVisibility(TextView.GONE);
                        ReceiveCallActivity.getTipText(activity).setVisibility(TextView.VISIBLE);
                        break;
                    case 5:
                        // Unlike code 4, this tick writes the duration to the time line, not the
                        // state line.
                        Bundle timerData = msg.getData();
                        ReceiveCallActivity.setDurationText(activity, timerData.getString("time"));
                        ReceiveCallActivity.getTimeText(activity).setText(ReceiveCallActivity.getDurationText(activity));
                        break;
                }
                break;
            case 112:
                // The switch button can be null here, so both visibility changes check for it.
                if (ReceiveCallActivity.getSwitchButton(activity) != null) {
                    ReceiveCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
                }
                break;
            case 111:
                if (ReceiveCallActivity.getSwitchButton(activity) != null) {
                    ReceiveCallActivity.getSwitchButton(activity).setVisibility(View.GONE);
                }
                break;
            case 15:
                Logger.info("kexinVoip", "OnSystemCallStart");
                // A system call has started. An unconnected call is declined through the decline
                // click. A connected call goes through the call_hold_imageview click, and
                // keyboardVisible is set to true as the marker that code 16 checks.
                if (!ReceiveCallActivity.isCallConnected(activity)) {
                    ReceiveCallActivity.doHandleClick(activity, R.id.boottom_decline_relativelayout, null);
                } else {
                    activity.keyboardVisible = true;
                    ReceiveCallActivity.doHandleClick(activity, R.id.call_hold_imageview, null);
                }
                break;
            case 16:
                Logger.info("kexinVoip", "OnSystemCallEnd");
                // A system call has ended. The call_hold_imageview click is repeated only when
                // code 15 set keyboardVisible.
                if (activity.keyboardVisible) {
                    ReceiveCallActivity.doHandleClick(activity, R.id.call_hold_imageview, null);
                }
                break;
            case 18:
                // Arrives 100 ms after the soft keyboard is shown: shows the switch button and
                // hides the dial grid.
                ReceiveCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
                ReceiveCallActivity.getDialGrid(activity).setVisibility(View.GONE);
                break;
            default:
        }
    }
}
