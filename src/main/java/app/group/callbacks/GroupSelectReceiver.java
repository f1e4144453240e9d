/*
 * Broadcast receiver that refreshes GroupSelectActivity's group list when actionDeleteCircle
 * arrives; all other actions are ignored.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupSelectActivity;

/**
 * BroadcastReceiver for group selection updates.
 */
public class GroupSelectReceiver extends BroadcastReceiver {
    public final GroupSelectActivity activity;

    public GroupSelectReceiver(GroupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action does not match, because equals is called on the constant.
        if (BroadcastActions.actionDeleteCircle.equals(action)) {
            GroupSelectActivity.refreshGroups(this.activity);
        }
    }
}
