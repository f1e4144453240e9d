/*
 * Opens a messaging screen for the displayed friend's number, choosing the target by whether the
 * friend is hidden.
 */
package app.friend.listeners;

import android.view.View;

import app.util.PhoneCallUtil;

import ws.cysano.im.ui.friends.FriendDetailsActivity;

public class FriendDetailsCallClickListener implements View.OnClickListener {
    public final FriendDetailsActivity activity;

    public FriendDetailsCallClickListener(FriendDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Hidden friends go to openSmsChat and all others to openSmsApp. Both read the number from
        // the friend detail held at click time, so updates stored by FriendDetailsReceiver are
        // picked up.
        if (FriendDetailsActivity.isHiddenFriend(activity)) {
            PhoneCallUtil.openSmsChat(activity, FriendDetailsActivity.getFriendDetail(activity).number);
        } else {
            PhoneCallUtil.openSmsApp(activity, FriendDetailsActivity.getFriendDetail(activity).number);
        }
    }
}
