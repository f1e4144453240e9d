/*
 * Updates the remote-answer call screen from messages posted to this handler, switching on
 * msg.what and, for some codes, on msg.arg1. Each branch reads or changes views and fields of the
 * held RemoteAnswerCallActivity through its static accessors, so messages must be handled while
 * those views exist. The codes cover the duration and elapsed-time display, network quality and
 * peer status text, and ending the call. They also cover reacting to a system call starting or
 * ending, showing or hiding the switch button, and saving the record when a connected call ends.
 */
package app.call.listeners;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.broadcast.BroadcastActions;
import app.util.Logger;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;
import ws.cysano.sentry.R;

/** Handles call state related messages for RemoteAnswerCallActivity. */
public class RemoteCallHandler extends Handler {
  public final RemoteAnswerCallActivity activity;
  public RemoteCallHandler(RemoteAnswerCallActivity activity) { this.activity = activity; }

  /**
   * Runs on the Looper this handler was built on; with the no-argument Handler constructor, that
   * is the constructing thread's Looper.
   */
  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      // Code 10 branches on arg1. 5 copies the bundle's time string into the call time text, and 6
      // shows the callee-busy notice. 7 shows a disconnect notice with the friend's name and, if
      // connected, disables the message button. 9 shows only the bad-network tip. Other arg1
      // values do nothing.
      case 10: if (msg.arg1 == 5) { Bundle bundle = msg.getData(); RemoteAnswerCallActivity.setDurationText(activity, bundle.getString("time")); RemoteAnswerCallActivity.getCallTimeText(activity).setText(RemoteAnswerCallActivity.getDurationText(activity)); } else if (msg.arg1 == 6) { RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.the_callee_is_on_another_call); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.the_callee_is_on_another_call); } else if (msg.arg1 == 7) { if (RemoteAnswerCallActivity.isCallConnected(activity) && RemoteAnswerCallActivity.getMessageImage(activity).isEnabled()) RemoteAnswerCallActivity.getMessageImage(activity).setEnabled(false); RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallStateText(activity).setText(activity.getString(R.string.disconnected, RemoteAnswerCallActivity.getFriend(activity).getName())); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getLockStatusText(activity).setText(activity.getString(R.string.disconnected, RemoteAnswerCallActivity.getFriend(activity).getName())); } else if (msg.arg1 == 9) { RemoteAnswerCallActivity.getCallTipText(activity).setText(R.string.bad_network_condition); RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.GONE); } break;
      // tickElapsed runs before the text is set, so the state text shows the elapsed value as it
      // stands after that call.
      case 1: RemoteAnswerCallActivity.tickElapsed(activity, RemoteAnswerCallActivity.getElapsedTime(activity)); RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallStateText(activity).setText(RemoteAnswerCallActivity.getElapsedTime(activity).toString());
        // This message shows the elapsed time in the state text.
        break;
      // Code 11 sets the quality icon from arg1; arg1 values other than 1, 2, 3 and 5 change
      // nothing.
      case 11: {
        int arg1 = msg.arg1;
        // Levels 1 and 2 differ only in their icon. For both, a positive roundTripFailCount wins
        // over calleeOnAnotherCall in the status text. Only when neither holds are the status
        // texts hidden and the call timer shown. Level 3 shows the poor-network text unless the
        // callee is on another call, and level 5 only resets the icon.
        if (arg1 == 1) { RemoteAnswerCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone1); if (activity.roundTripFailCount > 0) { RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.bad_network_condition); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.bad_network_condition); } else { if (activity.calleeOnAnotherCall) { RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.the_callee_is_on_another_call); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.the_callee_is_on_another_call); } else { RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.VISIBLE); } } }
        else if (arg1 == 2) { RemoteAnswerCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone_qualitynormal); if (activity.roundTripFailCount > 0) { RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.bad_network_condition); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.bad_network_condition); } else { if (activity.calleeOnAnotherCall) { RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.the_callee_is_on_another_call); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.the_callee_is_on_another_call); } else { RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.VISIBLE); } } }
        else if (arg1 == 3) { RemoteAnswerCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone_qualitybad); if (!activity.calleeOnAnotherCall) { RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE); RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.poor_network_condition); RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.poor_network_condition); } }
        else if (arg1 == 5) { RemoteAnswerCallActivity.getPhoneImage(activity).setBackgroundResource(R.drawable.v_phone1); }
        break;
      }
      // Code 3 sends the end-call broadcast and hides the keyboard before triggerExit.
      case 3: BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, activity); RemoteAnswerCallActivity.hideKeyboard(activity, RemoteAnswerCallActivity.getPasswordEdit(activity)); RemoteAnswerCallActivity.triggerExit(activity);
        break;
      // If a system call starts while not connected, the call is declined through the decline
      // view's click path. When connected, canDecline is set and a click on the hold view is
      // dispatched.
      case 15: Logger.info("RemoteAnswerCallActivity", "OnSystemCallStart"); if (!RemoteAnswerCallActivity.isCallConnected(activity)) { RemoteAnswerCallActivity.dispatchClick(activity, R.id.boottom_decline_relativelayout, null); } else { activity.canDecline = true; RemoteAnswerCallActivity.dispatchClick(activity, R.id.call_hold_imageview, null); } break;
      // When the system call ends, the hold click is dispatched again only if code 15 set
      // canDecline. canDecline is not cleared here, so later end messages repeat the click.
      case 16: Logger.info("RemoteAnswerCallActivity", "OnSystemCallEnd"); if (activity.canDecline) { RemoteAnswerCallActivity.dispatchClick(activity, R.id.call_hold_imageview, null); } break;
      // Code 4 shows the bundle's time string in both the state text and the lock status text, and
      // hides the call timer.
      case 4: {
        Bundle bundle = msg.getData();
        RemoteAnswerCallActivity.setDurationText(activity, bundle.getString("time"));
        RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE);
        RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE);
        RemoteAnswerCallActivity.getCallStateText(activity).setText(RemoteAnswerCallActivity.getDurationText(activity).toString());
        RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE);
        RemoteAnswerCallActivity.getLockStatusText(activity).setText(RemoteAnswerCallActivity.getDurationText(activity).toString());
      }
        break;
      // Code 7 marks the call as ended. Before connection it stops the ringing; once connected, it
      // also pads and stores the duration.
      case 7:
        if (!RemoteAnswerCallActivity.isCallConnected(activity)) {
          // Ringer modes other than normal and silent, such as vibrate, also cancel the vibrator.
          // Every mode stops the ringtone.
          if (RemoteAnswerCallActivity.getAudioManager(activity).getRingerMode() != AudioManager.RINGER_MODE_NORMAL && RemoteAnswerCallActivity.getAudioManager(activity).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            RemoteAnswerCallActivity.getAudioRouter(activity).stopRingtone();
            RemoteAnswerCallActivity.getVibrator(activity).cancel();
          } else {
            RemoteAnswerCallActivity.getAudioRouter(activity).stopRingtone();
          }
          RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE);
          RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE);
          RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.GONE);
          RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.Call_Ended);
          RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE);
          RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.Call_Ended);
        } else {
          RemoteAnswerCallActivity.getCallStateText(activity).setVisibility(View.VISIBLE);
          RemoteAnswerCallActivity.getCallTimeText(activity).setVisibility(View.GONE);
          RemoteAnswerCallActivity.getCallTipText(activity).setVisibility(View.GONE);
          RemoteAnswerCallActivity.getCallStateText(activity).setText(R.string.Call_Ended);
          RemoteAnswerCallActivity.getLockStatusText(activity).setVisibility(View.VISIBLE);
          RemoteAnswerCallActivity.getLockStatusText(activity).setText(R.string.Call_Ended);
          // Durations of at most five characters get a leading "00:", so "03:27" becomes
          // "00:03:27" before it is reported and saved.
          if (RemoteAnswerCallActivity.getDurationText(activity).length() <= 5) {
            RemoteAnswerCallActivity.setDurationText(activity, "00:" + RemoteAnswerCallActivity.getDurationText(activity));
          }
          // Reporting comes after the padding, and saveCallRecord receives the padded text with 0
          // as its second argument.
          activity.reportDuration();
          activity.saveCallRecord(RemoteAnswerCallActivity.getDurationText(activity), 0);
        }
        break;
      // Codes 111 and 112 hide or show the switch button, and skip the change if the button is
      // null.
      case 111: if (RemoteAnswerCallActivity.getSwitchButton(activity) != null) RemoteAnswerCallActivity.getSwitchButton(activity).setVisibility(View.GONE); break;
      case 112: if (RemoteAnswerCallActivity.getSwitchButton(activity) != null) RemoteAnswerCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE); break;
      // Code 18 shows the switch button and hides the dial grid without a null check, then falls
      // into default.
      case 18: RemoteAnswerCallActivity.getSwitchButton(activity).setVisibility(View.VISIBLE); RemoteAnswerCallActivity.getDialGrid(activity).setVisibility(View.GONE);
      default: break;
    }
  }
}
