/*
 * Closes the recommend screen when a circle-deleted broadcast names the circle the screen shows.
 * Other actions, and delete broadcasts without extras, are ignored. The null check on the extras
 * bundle keeps getLong from being called on a missing bundle.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupAddRecommendActivity;

/**
 * Broadcast receiver for broadcasts to the "add recommend" activity.
 */
public class GroupAddRecommendReceiver extends BroadcastReceiver {
    public final GroupAddRecommendActivity activity;

    public GroupAddRecommendReceiver(GroupAddRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionDeleteCircle.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // getLong gives 0 for a missing "circleId", so such a broadcast closes the screen only
            // if the shown circle's id is 0.
            long circleId = bundle.getLong("circleId");
            if (GroupAddRecommendActivity.getCircleInfo(activity).circleId == circleId) {
                activity.finish();
            }
        }
    }
}
