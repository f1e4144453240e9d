/*
 * Listener on GroupCreator's callbacks for GroupAddFriendToMixChatGroupActivity. onUserAdded
 * dismisses the progress dialog, opens ChatListViewActivity for the given id as group type 2 and
 * closes the picker. onDone dismisses the same dialog and shows a timeout message instead, and
 * onNameSet does nothing.
 */
package app.group.callbacks;

import android.content.Intent;

import app.group.session.GroupCreator;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.sentry.R;

/**
 * Callback for group creation.
 */
public class GroupAddFriendCallback implements GroupCreator.GroupCreatorListener {
    public final GroupAddFriendToMixChatGroupActivity activity;

    public GroupAddFriendCallback(GroupAddFriendToMixChatGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameSet(String text) {
    }

    @Override
    public void onUserAdded(long userId) {
        GroupAddFriendToMixChatGroupActivity.dismissDialog(this.activity, GroupAddFriendToMixChatGroupActivity.getProgressDialog(this.activity));
        Intent intent = new Intent(this.activity, ChatListViewActivity.class);
        intent.putExtra("groupType", 2);
        // The id is passed as a string, the form the groupId extra takes in every
        // ChatListViewActivity launch shown here.
        intent.putExtra("groupId", "" + userId);
        // With NEW_TASK and CLEAR_TOP, an existing chat screen in the task has the activities
        // above it cleared rather than getting another copy stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    @Override
    public void onDone() {
        GroupAddFriendToMixChatGroupActivity.dismissDialog(this.activity, GroupAddFriendToMixChatGroupActivity.getProgressDialog(this.activity));
        CustomDialog dialog = new CustomDialog(this.activity);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }
}
