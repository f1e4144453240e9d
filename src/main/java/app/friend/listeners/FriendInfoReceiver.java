/*
 * Keeps the friend info screen in step with broadcasts of the actionUpdateFriendsData action. The
 * int extra operate chooses the change. A value of 10000 closes the screen when the shown friend
 * was deleted, 10001 replaces the held friend info and redraws the name views, and 10002 sets a
 * new head photo. Other actions and operate values are ignored.
 */
package app.friend.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.group.session.FriendDetail;

import ws.cysano.im.ui.friends.FriendInfoActivity;

public class FriendInfoReceiver extends BroadcastReceiver {
    public final FriendInfoActivity activity;

    public FriendInfoReceiver(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
                // A broadcast without operate reads as 0 and falls to the default branch.
                int operate = intent.getIntExtra("operate", 0);
                switch (operate) {
                    case 10000:
                        Bundle bundle = intent.getExtras();
                        boolean isDelete = bundle.getBoolean("isDelete");
                        long kId = bundle.getLong("kId");
                        // The screen closes only when the delete flag is set and the kId extra
                        // equals the shown friend's kID.
                        if (isDelete && kId == FriendInfoActivity.getFriendInfo(activity).kID) {
                            activity.finish();
                        }
                        break;
                    case 10001:
                        FriendDetail gotfriend = (FriendDetail) intent.getSerializableExtra("profile");
                        // An update for another friend is ignored. On a match, the info is stored
                        // before updateNameViews runs, so the views draw the new names.
                        if (gotfriend.kID == FriendInfoActivity.getFriendInfo(activity).kID) {
                            FriendInfoActivity.setFriendInfo(activity, gotfriend);
                            FriendInfoActivity.updateNameViews(activity);
                        }
                        break;
                    case 10002:
                        byte[] head = intent.getByteArrayExtra("head");
                        // A broadcast carrying no head bytes leaves the current photo in place.
                        if (head != null) {
                            FriendInfoActivity.setHeadPhoto(activity, head);
                        }
                        break;
                    default:
                        break;
                }

        }
    }
}
