/*
 * Click listener for GroupSelectActivity rows: it reads the circle id from the row view's tag,
 * finds the group in the activity's list, opens ChatListViewActivity for it as group type 3, and
 * then closes the picker. Taps within 1000 ms of the previous one are ignored.
 */
package app.group.callbacks;

import android.content.Intent;
import android.view.View;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.util.ClickGuard;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.group.GroupSelectActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for group selection.
 */
public class GroupSelectClickListener implements View.OnClickListener {
    public final GroupSelectActivity activity;

    public GroupSelectClickListener(GroupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        if (v.getId() == R.id.group_listview_item_framelayout) {
            long groupId = (Long) v.getTag();
            // The groupOwnerId sent is the current account's userId, not a value read from the
            // group.
            long ownerId = AppState.getInstance().getAccount().userId;
            ChatGroup2 group = GroupSelectActivity.getGroupList(this.activity).findByCircleId(groupId);
            Intent intent = new Intent(this.activity, ChatListViewActivity.class);
            intent.putExtra("from", false);
            intent.putExtra("groupType", 3);
            intent.putExtra("groupId", "" + group.circleId);
            intent.putExtra("groupName", group.title);
            intent.putExtra("groupOwnerId", ownerId);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
