/*
 * Click handler that opens the store through the fragment; it holds no state beyond the fragment
 * reference.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class FriendNavClickListener implements View.OnClickListener {
    public final FriendFragment fragment;

    public FriendNavClickListener(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FriendFragment.callOpenStore(fragment);
    }
}
