/*
 * Broadcast receiver that sets the call screen's signal icon from network quality broadcasts. It
 * passes the same level to the poor-network tip logic and ignores every other action.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.network.quality.NetworkQualityCalculator;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.sentry.R;

public class CallSignalReceiver2 extends BroadcastReceiver {

	public final PrivateCallActivity activity;

	public CallSignalReceiver2(PrivateCallActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
	    String action = intent.getAction();
	    if(BroadcastActions.actionPrivateCallSignal.equals(action)){
	    	Logger.info("PrivateCallActivity", "get call signal");
	    	Bundle bundle = intent.getExtras();
	    	// The key is read as spelled. A missing key gives 0 from Bundle.getInt, which leads to
	    	// the lowest icon.
	    	int signalLevel = bundle.getInt("NetworkQulity");
	    	// The background is cleared first so that only the chosen image shows.
	    	PrivateCallActivity.getSignalImage(activity).setBackgroundResource(0);
	    	// Level 3 picks the level-3 icon and 4 or above picks the level-4 icon. Anything
	    	// lower, such as 0, 1, 2 or a negative value, gets the level-0 icon.
	    	if (3 == signalLevel) {
	    		PrivateCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_3);
	    	} else if (signalLevel >= 4) {
	    		PrivateCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_4);
	    	} else {
	    		PrivateCallActivity.getSignalImage(activity).setImageResource(R.drawable.icon_call_signal_0);
	    	}
	    	
	    	NetworkQualityCalculator.showPoorNetworkTips(context, signalLevel);
	    }
	}
}
