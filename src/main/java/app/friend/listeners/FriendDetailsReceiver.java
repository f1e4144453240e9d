/*
 * Keeps the friend details screen in step with friend-data broadcasts. Only the
 * actionUpdateFriendsData action is handled, and its int extra operate picks the change. A value
 * of 10000 closes the screen when the shown friend was deleted, 10001 swaps in an updated profile
 * and redraws name and id, and 10002 shows a new head photo.
 */
package app.friend.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.group.session.FriendDetail;

import ws.cysano.im.ui.friends.FriendDetailsActivity;

public class FriendDetailsReceiver extends BroadcastReceiver {
    public final FriendDetailsActivity activity;

    public FriendDetailsReceiver(FriendDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            // A missing operate extra reads as 0, which matches no case, so such broadcasts do
            // nothing.
            int operate = intent.getIntExtra("operate", 0);
            switch (operate) {
                case 10000:
                    Bundle bundle = intent.getExtras();
                    boolean isDelete = bundle.getBoolean("isDelete");
                    long kId = bundle.getLong("kId");
                    // Both conditions must hold. A delete for some other kID, or a non-delete
                    // event for this friend, leaves the screen open.
                    if(isDelete&&kId==FriendDetailsActivity.getFriendDetail(activity).kID) {
                        activity.finish();
                    }
                    break;
                case 10001:
                    FriendDetail friend = (FriendDetail) intent.getSerializableExtra("profile");
                    // Profiles for other friends are dropped. A matching kID replaces the detail
                    // before the views are refreshed, so refreshNameAndId reads the new data.
                    if(friend.kID==FriendDetailsActivity.getFriendDetail(activity).kID) {
                        FriendDetailsActivity.setFriendDetail(activity, friend);
                        FriendDetailsActivity.refreshNameAndId(activity);
                    }
                    break;
                case 10002:
                    // Here the photo is applied without comparing any friend id.
                    byte[] head = intent.getByteArrayExtra("head");
                    FriendDetailsActivity.showPhoto(activity, head);
                    break;
            }
        }
    }
}
