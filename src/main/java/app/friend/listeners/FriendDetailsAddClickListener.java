/*
 * On click, either deletes the friend right away or asks first, depending on the app state's
 * isBusy flag.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.FriendDetailsActivity;

public class FriendDetailsAddClickListener implements View.OnClickListener {
    public final FriendDetailsActivity activity;
    /**
     * Id handed to deleteFriend, fixed when the listener is built.
     */
    public final Long friendId;

    public FriendDetailsAddClickListener(FriendDetailsActivity activity, Long friendId) {
        this.activity = activity;
        this.friendId = friendId;
    }

    @Override
    public void onClick(View v) {
        // When isBusy is true the delete runs with no dialog; otherwise showConfirmDialog is
        // called with code -11 and no extra data.
        if (FriendDetailsActivity.getAppState(activity).isBusy) {
            FriendDetailsActivity.deleteFriend(activity, friendId);
        } else {
            activity.showConfirmDialog(-11, null);
        }
    }
}
