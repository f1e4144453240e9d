/*
 * Drives the private call screen from broadcasts: a call-signal update redraws the signal icon and
 * passes the quality on for a poor-network tip, while a missed push call ends the call and closes
 * the screen; other actions are ignored.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.network.quality.NetworkQualityCalculator;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;
import ws.cysano.sentry.R;

public class CallSignalReceiver extends BroadcastReceiver {
    public final PrivateReceiveCallActivity activity;

    public CallSignalReceiver(PrivateReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionPrivateCallSignal.equals(action)) {
            // Assumes the intent carries extras; quality 3 picks the three-bar icon, 4 or higher
            // the four-bar icon, and anything else, such as 2 or a negative value, the empty icon.
            int networkQulity = intent.getExtras().getInt("NetworkQulity");
            PrivateReceiveCallActivity.getSignalImage(activity).setBackgroundResource(0);
            if (3 == networkQulity) {
                PrivateReceiveCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_3);
            } else if (networkQulity >= 4) {
                PrivateReceiveCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_4);
            } else {
                PrivateReceiveCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_0);
            }
            NetworkQualityCalculator.showPoorNetworkTips(context, networkQulity);
        } else if (BroadcastActions.actionMissPstnPushCall.equals(action)) {
            PrivateReceiveCallActivity.triggerEndCall(activity, false);
            activity.finish();
        }
    }
}
