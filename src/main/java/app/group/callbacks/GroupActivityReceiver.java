/*
 * Broadcast receiver that keeps GroupActivity in step with circle changes: for any of the five
 * BroadcastActions constants it checks, it refreshes the header visibility and then reloads the
 * circle list. Any other action is ignored.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupActivity;

/**
 * BroadcastReceiver for GroupActivity updates.
 */
public class GroupActivityReceiver extends BroadcastReceiver {
    public final GroupActivity activity;

    public GroupActivityReceiver(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because equals is called on the constants rather than
        // on the action.
        String action = intent.getAction();
        if (BroadcastActions.actionDeleteCircle.equals(action)) {
            // Every branch runs the same two steps in the same order, header first and list
            // second, as GroupActivityHandler does for message 23.
            GroupActivity.refreshHeaderVisibility(this.activity);
            GroupActivity.reloadCircleList(this.activity);
        } else if (BroadcastActions.actionUpdateBottomCount.equals(action)) {
            GroupActivity.refreshHeaderVisibility(this.activity);
            GroupActivity.reloadCircleList(this.activity);
        } else if (BroadcastActions.actionCircleRecommendDownload.equals(action)) {
            GroupActivity.refreshHeaderVisibility(this.activity);
            GroupActivity.reloadCircleList(this.activity);
        } else if (BroadcastActions.actionDownloadCircleHeadImg.equals(action)) {
            GroupActivity.refreshHeaderVisibility(this.activity);
            GroupActivity.reloadCircleList(this.activity);
        } else if (BroadcastActions.actionCircleRecommendDone.equals(action)) {
            GroupActivity.refreshHeaderVisibility(this.activity);
            GroupActivity.reloadCircleList(this.activity);
        }
    }
}
