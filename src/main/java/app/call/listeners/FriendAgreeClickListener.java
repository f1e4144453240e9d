/*
 * Sends the ACTION_FRIEND_AGREE_CONFIRM broadcast when the confirm button is pressed, using as
 * context the activity held by the FriendAgreeReceiver2 that built this listener.
 */
package app.call.listeners;

import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.account.AccountConstants;

/**
 * Confirm button on the friend-agree congratulation dialog
 */
public class FriendAgreeClickListener implements View.OnClickListener {

    public final FriendAgreeReceiver2 receiver;

    public FriendAgreeClickListener(FriendAgreeReceiver2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View v) {
        BroadcastActions.sendBroadcast(AccountConstants.ACTION_FRIEND_AGREE_CONFIRM,
                receiver.activity);
    }
}
