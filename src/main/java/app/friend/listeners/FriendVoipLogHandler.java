/*
 * Handles messages for the call log screen. A what of 2 refreshes the call history and 3 shows the
 * loaded items, while 1 and any other value do nothing.
 */
package app.friend.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;

public class FriendVoipLogHandler extends Handler {
    public final FriendVoipLogActivity activity;

    public FriendVoipLogHandler(FriendVoipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                break;
            case 2:
                FriendVoipLogActivity.refreshCallHistory(activity);
                break;
            case 3:
                // The adapter receives the items first. Then the loading indicator is hidden and
                // the clear button state is set from the same items list.
                FriendVoipLogActivity.getAdapter(activity).setItems(FriendVoipLogActivity.getItems(activity));
                FriendVoipLogActivity.hideLoading(activity);
                FriendVoipLogActivity.updateClearButton(activity, FriendVoipLogActivity.getItems(activity));
                break;
            default:
                break;
        }
    }
}
