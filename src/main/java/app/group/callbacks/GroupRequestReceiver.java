/*
 * Broadcast receiver that keeps GroupRequestActivity current: on actionCircleRecommendDownload it
 * refreshes the requests and hides the loading dialog, and on actionCircleRecommendDone it does
 * the same and then closes the screen if no requests remain.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupRequestActivity;

/**
 * BroadcastReceiver for GroupRequest updates.
 */
public class GroupRequestReceiver extends BroadcastReceiver {
    public final GroupRequestActivity activity;

    public GroupRequestReceiver(GroupRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionCircleRecommendDownload.equals(action)) {
            GroupRequestActivity.refreshRequests(this.activity);
            GroupRequestActivity.hideLoadingDialog(this.activity);
        } else if (BroadcastActions.actionCircleRecommendDone.equals(action)) {
            GroupRequestActivity.refreshRequests(this.activity);
            GroupRequestActivity.hideLoadingDialog(this.activity);
            // The close check runs only for the done action and only after the refresh, so it sees
            // the updated list.
            GroupRequestActivity.closeIfNoRequests(this.activity);
        }
    }
}
