/*
 * Click handler that behaves the same as FriendNavClickListener: each click opens the store
 * through the stored fragment.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class FriendNavClickListenerAlt implements View.OnClickListener {
    public final FriendFragment fragment;

    public FriendNavClickListenerAlt(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FriendFragment.callOpenStore(fragment);
    }
}
