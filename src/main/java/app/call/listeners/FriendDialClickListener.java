/*
 * Click handler that starts a VoIP call to the friend stored as the clicked view's tag, passing
 * along the friend's name.
 */
package app.call.listeners;

import android.view.View;

import app.util.PhoneCallUtil;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.ChooseVoipDialFriendActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for the friend dial/call list.
 */
public class FriendDialClickListener implements View.OnClickListener {
    public final ChooseVoipDialFriendActivity activity;

    public FriendDialClickListener(ChooseVoipDialFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the dial layout reacts; clicks from any other view id are ignored. The tag must
        // hold a Friend, because it is cast without a check.
        if (v.getId() == R.id.friends_child_dial_relativelayout) {
            Friend friend = (Friend) v.getTag();
            PhoneCallUtil.callVoip(activity, friend, friend.getName());
        }
    }
}
