/*
 * Opens the private number manager from the OK button of the dialog that
 * FriendFragmentClickListener shows when no phone passes the query_min lookup. The fragment comes
 * from the owning listener, and its pending-intent slot records the launch.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * Launches the private number manager activity.
 */
public class OpenTelviVexManagerListener implements View.OnClickListener {
    public final FriendFragmentClickListener owner;

    public OpenTelviVexManagerListener(FriendFragmentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FriendFragment outer = owner.fragment;
        FriendFragment.setPendingIntent(outer, new Intent(outer.getActivity(), PrivatePhoneNumberManagerActivity.class));
        outer.startActivity(FriendFragment.getPendingIntent(outer));
    }
}
