/*
 * Click action for the dialog's OK button that opens the private phone number manager from the
 * FriendActivity owned by the given FriendActivityClickListener.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class FriendPhoneNumberClickListener implements View.OnClickListener {

    public final FriendActivityClickListener owner;

    public FriendPhoneNumberClickListener(FriendActivityClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The intent is stored with setCurrentIntent before starting, matching how
        // FriendActivityClickListener opens the same screen.
        FriendActivity.setCurrentIntent(owner.activity, new Intent(owner.activity, PrivatePhoneNumberManagerActivity.class));
        owner.activity.startActivity(FriendActivity.getCurrentIntent(owner.activity));
    }
}
