/*
 * On click, sends the AccountConstants.broadcastAction broadcast through the owner receiver's
 * activity, then finishes that activity.
 */
package app.guide2;

import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.account.AccountConstants;

public class BackClickListener implements View.OnClickListener {

    public final FriendAgreeReceiver owner;

    public BackClickListener(FriendAgreeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BroadcastActions.sendBroadcast(AccountConstants.broadcastAction, owner.activity);
        owner.activity.finish();
    }
}
