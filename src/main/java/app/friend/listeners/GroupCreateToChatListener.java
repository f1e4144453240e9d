/*
 * Receives group-creation callbacks. As soon as a group id is known, it opens the chat list for
 * that group and closes the choose-friend screen. onDone shows a timeout dialog, and onNameSet
 * does nothing.
 */
package app.friend.listeners;

import android.content.Intent;

import app.group.session.GroupCreator;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.sentry.R;

public class GroupCreateToChatListener implements GroupCreator.GroupCreatorListener {
    public final ChooseFriendActivity activity;

    public GroupCreateToChatListener(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserAdded(long groupId) {
        Intent intent = new Intent(activity, ChatListViewActivity.class);
        intent.putExtra("groupType", 2);
        // The id is passed as a String; groupType 2 is the same value GroupCreateResultListener
        // puts.
        intent.putExtra("groupId", "" + groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TOP, if a chat list instance already runs in the task, the activities above
        // it are removed rather than another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDone() {
        // Timeout dialog with a single OK button and no click handler.
        CustomDialog timeout = new CustomDialog(activity);
        timeout.setTitle(R.string.timeout_title);
        timeout.showMessageResource(R.string.timeout_content);
        timeout.showSingleButton(R.string.ok, null);
        timeout.show();
    }

    @Override
    public void onNameSet(String name) {

    }
}
