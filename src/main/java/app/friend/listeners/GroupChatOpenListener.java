/*
 * Group-creation listener for the friend chooser: once a user is added it opens the group chat and
 * closes the chooser, onDone shows a timeout dialog, and the name callback is ignored.
 */
package app.friend.listeners;

import android.content.Intent;

import app.group.session.GroupCreator;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.sentry.R;

public class GroupChatOpenListener implements GroupCreator.GroupCreatorListener {

    public final MsgChooseFriendActivity activity;

    public GroupChatOpenListener(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameSet(String name) {
    }

    @Override
    public void onUserAdded(long groupId) {
        Intent intent = new Intent(activity, ChatListViewActivity.class);
        intent.putExtra("groupType", 2);
        // String concatenation stores the ID as decimal text, so 42 becomes "42".
        intent.putExtra("groupId", "" + groupId);
        // With CLEAR_TOP, a chat screen already in the task is brought forward and the activities
        // above it are closed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDone() {
        app.ui.dialog2.CustomDialog dialog = new app.ui.dialog2.CustomDialog(activity);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }
}
