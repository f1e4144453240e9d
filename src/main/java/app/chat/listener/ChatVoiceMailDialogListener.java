/*
 * Permission result callback for the chat list activity. A completed request runs the activity's
 * group action, while a flagged result with rationale is ignored.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * 权限请求结果回调
 */
public class ChatVoiceMailDialogListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;

    public ChatVoiceMailDialogListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ChatListViewActivity.runGroupAction(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean hasRationale) {
        // ignore
    }
}
