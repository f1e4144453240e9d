/*
 * Group-creation listener that fills a caller-supplied intent across callbacks: onUserAdded
 * records the group type and ID, then onNameSet adds the name and opens the chat or returns the
 * intent as the chooser's result. onDone shows a timeout dialog.
 */
package app.friend.listeners;

import android.app.Activity;
import android.content.Intent;

import app.group.session.GroupCreator;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.sentry.R;

public class GroupShareResultListener implements GroupCreator.GroupCreatorListener {

    public final MsgChooseFriendActivity activity;
    public final Intent intent;

    public GroupShareResultListener(MsgChooseFriendActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Only writes extras and launches nothing; the intent carries the group ID only if this runs
     * before onNameSet.
     */
    @Override
    public void onUserAdded(long groupId) {
        intent.putExtra("groupType", 2);
        intent.putExtra("groupId", "" + groupId);
    }

    @Override
    public void onNameSet(String name) {
        intent.putExtra("groupName", name);

        // A "ChatActivity" origin reuses the intent to open the chat with album type "5" and the
        // album data; any other origin, null included, gets it back through setResult.
        if ("ChatActivity".equals(MsgChooseFriendActivity.getFromActivity(activity))) {
            intent.setClass(activity, ChatListViewActivity.class);
            intent.putExtra("albumType", "5");
            intent.putParcelableArrayListExtra("datas", MsgChooseFriendActivity.getAlbumDatas(activity));
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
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
