/*
 * Broadcast receiver that, when actionCircleRecommendDownload arrives, reloads
 * GroupRecommendInfoActivity's recommendation from storage by the activity's recommend id and
 * shows its message in the name text view; other actions are ignored.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.telvivex.db.FriendRelationDao;
import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupRecommendInfoActivity;

/**
 * BroadcastReceiver for recommendation info.
 */
public class RecommendInfoReceiver extends BroadcastReceiver {
    public final GroupRecommendInfoActivity activity;

    public RecommendInfoReceiver(GroupRecommendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionCircleRecommendDownload.equals(action)) {
            // The lookup result replaces the recommend field, even when it is null.
            this.activity.recommend = FriendRelationDao.findRequest(GroupRecommendInfoActivity.getRecommendId(this.activity), context);
            // The text view keeps its old text when no request is found or its message is empty.
            if (this.activity.recommend != null && !StringUtil.isEmpty(this.activity.recommend.message)) {
                GroupRecommendInfoActivity.getNameTextView(this.activity).setText(this.activity.recommend.message);
            }
        }
    }
}
