/*
 * Confirm-button handler for the friend-agree dialog. It broadcasts the friend-agree confirm
 * action, using the activity of the receiver's fragment as context.
 */
package app.call.listeners;

import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.account.AccountConstants;

public class FriendRequestClickListener implements View.OnClickListener {
    public final FriendAgreeReceiver host;

    public FriendRequestClickListener(FriendAgreeReceiver host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        BroadcastActions.sendBroadcast(AccountConstants.ACTION_FRIEND_AGREE_CONFIRM, host.fragment.getActivity());
    }
}
