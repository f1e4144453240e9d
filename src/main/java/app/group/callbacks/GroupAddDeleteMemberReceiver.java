/*
 * Broadcast receiver for GroupAddDeleteMemberActivity that checks for actionUpdateGroup; the
 * matching branch does nothing, so no broadcast changes the screen.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;

/**
 * BroadcastReceiver for the add/delete member screen.
 */
public class GroupAddDeleteMemberReceiver extends BroadcastReceiver {
    public final GroupAddDeleteMemberActivity activity;

    public GroupAddDeleteMemberReceiver(GroupAddDeleteMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action does not match, because equals is called on the constant.
        String action = intent.getAction();
        if (BroadcastActions.actionUpdateGroup.equals(action)) {
        }
    }
}
