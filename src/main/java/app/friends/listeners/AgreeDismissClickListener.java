/*
 * Dismiss handler for the friend-agree dialog: it posts message 510 to the fragment's handler when
 * there is one, then hides the request layout directly.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class AgreeDismissClickListener implements View.OnClickListener {
    public final FriendAgreeReceiver receiver;

    public AgreeDismissClickListener(FriendAgreeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View v) {
        if (FriendFragment.getHandler(receiver.fragment) != null) {
            FriendFragment.getHandler(receiver.fragment).sendEmptyMessage(510);
        }
        FriendFragment.callToggleRequestLayout(receiver.fragment, false);
    }
}
