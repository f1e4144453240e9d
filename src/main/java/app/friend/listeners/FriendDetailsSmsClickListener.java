/*
 * Starts a phone call to the displayed friend's number when clicked.
 */
package app.friend.listeners;

import android.view.View;

import app.util.PhoneCallUtil;

import ws.cysano.im.ui.friends.FriendDetailsActivity;

public class FriendDetailsSmsClickListener implements View.OnClickListener {
    public final FriendDetailsActivity activity;

    public FriendDetailsSmsClickListener(FriendDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The number is read from the friend detail held at click time, not captured when the
        // listener is made.
        PhoneCallUtil.callPhone(activity, FriendDetailsActivity.getFriendDetail(activity).number);
    }
}
