/*
 * Click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class IgnoreClickListener implements View.OnClickListener {
    public final FriendFragment fragment;

    public IgnoreClickListener(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ignore
    }
}
