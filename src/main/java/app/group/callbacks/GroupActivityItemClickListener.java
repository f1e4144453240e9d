/*
 * Click listener for GroupActivity rows: it reads the circle id from the row view's tag, finds
 * that circle in the activity's list and opens ChatListViewActivity for it, started for result.
 * Then, for a circle created by another user whose sourceFlag is 1, it deletes the group's stored
 * records, resets the flag to 0 and calls sendCircleUpdate before redrawing the list. Taps within
 * 1000 ms of the previous one are ignored.
 */
package app.group.callbacks;

import android.content.Intent;
import android.view.View;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.telvivex.db.GroupDao;
import app.util.ClickGuard;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.group.GroupActivity;
import ws.cysano.sentry.R;

/**
 * Item click listener for group rows.
 */
public class GroupActivityItemClickListener implements View.OnClickListener {
    public final GroupActivity activity;

    public GroupActivityItemClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        if (v.getId() == R.id.group_listview_item_framelayout) {
            // The row's tag must be a Long holding the circle id, since it is unboxed straight
            // into a long.
            long groupId = (Long) v.getTag();
            long ownerId = AppState.getInstance().getAccount().userId;
            ChatGroup2 circle = GroupActivity.getCircleList(this.activity).findByCircleId(groupId);
            if (circle == null) {
                return;
            }

            Intent intent = new Intent(this.activity, ChatListViewActivity.class);
            intent.putExtra("from", false);
            intent.putExtra("groupType", 3);
            intent.putExtra("groupId", "" + circle.circleId);
            intent.putExtra("groupName", circle.title);
            intent.putExtra("groupOwnerId", ownerId);
            // Started for result with requestNewCircle, which the returning result is matched
            // against.
            this.activity.startActivityForResult(intent, this.activity.requestNewCircle);

            boolean markAsRead = false;
            // A creatorId of 0 never qualifies, and neither do circles the current account
            // created, so those keep their sourceFlag.
            if (circle.creatorId != 0 && circle.creatorId != AppState.getInstance().getAccount().userId && circle.sourceFlag == 1) {
                markAsRead = true;
                GroupDao.deleteGroupRecords(circle.circleId, this.activity);
                GroupActivity.getCircleList(this.activity).findByCircleId(circle.circleId).sourceFlag = 0;
                GroupActivity.sendCircleUpdate(this.activity);
            }
            if (markAsRead) {
                GroupActivity.getCircleAdapter(this.activity).notifyDataSetChanged();
            }
        }
    }
}
