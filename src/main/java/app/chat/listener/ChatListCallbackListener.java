/*
 * Permission result callback for ChatListViewActivity. onComplete runs the activity's runOAction
 * without inspecting the result, so it runs whatever was granted, and onCompleteFlagged does
 * nothing.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListCallbackListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;

    public ChatListCallbackListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ChatListViewActivity.runOAction(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean tag) {
    }
}
