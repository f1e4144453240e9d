package app.broadcast;

import android.content.Context;

/**
 * The app's broadcasts (BroadcastActions) under the name the core service and the base screen
 * use; send is sendBroadcast.
 */
public class BroadcastSender extends BroadcastActions {

	public static void send(String action, Context context) {
		sendBroadcast(action, context);
	}
}
