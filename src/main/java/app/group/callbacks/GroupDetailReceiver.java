/*
 * Reacts to group broadcasts for the detail screen: a delete for this circle finishes the screen,
 * a head-image download redraws the avatar, and exit and recommendation broadcasts reload the
 * circle info. Other actions are ignored.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupDetailActivity;

public class GroupDetailReceiver extends BroadcastReceiver {

    public final GroupDetailActivity activity;

    public GroupDetailReceiver(GroupDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionDeleteCircle.equals(action)) {
            Bundle extras = intent.getExtras();
            // A delete without extras is ignored; if the extras lack circleId, getLong yields 0,
            // so the screen finishes only when its own circle id is 0.
            if (extras != null) {
                long circleId = extras.getLong("circleId");
                if (activity.circleInfo.circleId == circleId) {
                    activity.finish();
                }
            }
        } else if (BroadcastActions.actionExitCircle.equals(action)) {
            GroupDetailActivity.callRefreshCircleInfo(activity);
        } else if (BroadcastActions.actionCircleRecommendDownload.equals(action)) {
            GroupDetailActivity.callRefreshCircleInfo(activity);
        } else if (BroadcastActions.actionCircleRecommendDone.equals(action)) {
            GroupDetailActivity.callRefreshCircleInfo(activity);
        } else if (BroadcastActions.actionDownloadCircleHeadImg.equals(action)) {
            GroupDetailActivity.callUpdateHeadImage(activity);
        }
    }
}
