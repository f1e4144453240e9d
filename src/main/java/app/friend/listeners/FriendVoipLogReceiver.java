/*
 * Reloads the call log screen's call history when a call-history update broadcast arrives.
 */
package app.friend.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;

public class FriendVoipLogReceiver extends BroadcastReceiver {
    public final FriendVoipLogActivity activity;

    public FriendVoipLogReceiver(FriendVoipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared to a fixed string, and any other action is ignored.
        if (intent.getAction().equals("ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY")) {
            FriendVoipLogActivity.loadCallHistory(activity);
        }
    }
}
