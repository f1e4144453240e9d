/*
 * Receives group-creation callbacks for the choose-friend screen and builds the outgoing intent
 * from them. onUserAdded stores the group type and id, and onNameSet adds the name. It then either
 * opens the chat list or returns the intent as the screen's result. onDone shows a timeout dialog.
 */
package app.friend.listeners;

import android.app.Activity;
import android.content.Intent;

import app.group.session.GroupCreator;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.sentry.R;

public class GroupCreateResultListener implements GroupCreator.GroupCreatorListener {
    public final ChooseFriendActivity activity;
    /**
     * Intent shared across callbacks. Extras from onUserAdded reach the next screen only if that
     * call comes before onNameSet.
     */
    public final Intent intent;

    public GroupCreateResultListener(ChooseFriendActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onUserAdded(long groupId) {
        intent.putExtra("groupType", 2);
        // The id is stored as a String, so group 42 becomes "42".
        intent.putExtra("groupId", "" + groupId);
    }

    @Override
    public void onNameSet(String name) {
        intent.putExtra("groupName", name);
        // When the screen was opened from ChatActivity, the new chat opens directly with albumType
        // "5" and the album data. Otherwise the caller gets the intent back with RESULT_OK.
        if ("ChatActivity".equals(ChooseFriendActivity.getFrom(activity))) {
            intent.setClass(activity, ChatListViewActivity.class);
            intent.putExtra("albumType", "5");
            intent.putParcelableArrayListExtra("datas", ChooseFriendActivity.getAlbumDatas(activity));
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onDone() {
        // No dialog is shown once the screen is finishing, so a timeout after onNameSet closed it
        // shows nothing.
        if (activity.isFinishing()) return;

        CustomDialog timeout = new CustomDialog(activity);
        timeout.setTitle(R.string.timeout_title);
        timeout.showMessageResource(R.string.timeout_content);
        timeout.showSingleButton(R.string.ok, null);
        timeout.show();
    }
}
