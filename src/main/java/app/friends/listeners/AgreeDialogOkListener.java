/*
 * Click handler for the OK button of the friend-agree dialog; it reaches the activity through the
 * owning receiver's activity field.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class AgreeDialogOkListener implements View.OnClickListener {

    public final FriendAgreeReceiver2 owner;

    public AgreeDialogOkListener(FriendAgreeReceiver2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The main handler is null-checked before message 510 is posted, and the guide flag below
        // is cleared even when no handler exists.
        if (FriendActivity.getMainHandler(owner.activity) != null) {
            FriendActivity.getMainHandler(owner.activity).sendEmptyMessage(510);
        }
        FriendActivity.setShowingGuide(owner.activity, false);
    }
}
