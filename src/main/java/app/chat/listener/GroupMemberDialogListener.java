/*
 * Handles the dialog shown when another member's group message is tapped, choosing an action by
 * item index. Index 0 opens the save-name dialog, or the vault upgrade dialog on the CMN package
 * without premium access. Index 1 posts code 3 with the member id and reports the message as
 * reviewed. Index 2 deletes the message, calling onMessageDeleted after the database delete, which
 * ChatOptionsListener does not do.
 */
package app.chat.listener;

import android.content.DialogInterface;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import chat.save.SaveNameDialog;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * 群消息,点击其他人的消息的处理
 */
public class GroupMemberDialogListener implements android.content.DialogInterface.OnClickListener{

    public final ChatListViewActivity activity;
    public final Long memberId;
    public final ChatGroupMessage message;

    public GroupMemberDialogListener(ChatListViewActivity activity, ChatGroupMessage message, Long memberId){
        this.activity = activity;
        this.message = message;
        this.memberId = memberId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case 0:
                // CMN package without premium access: offer the upgrade instead
                if (AppInstalledUtil.isCmnPackage(activity) && !PremiumFeatureTypes.isAllowed()) {
                    AccountDialogs.showVaultUpgradeDialog(activity);
                    return;
                }

                SaveNameDialog.showSaveNameDialog(message, activity.displayName, activity);
                break;

            case 1:
                Message msg = activity.uiHandler.obtainMessage();
                msg.obj = memberId;
                msg.what = 3;
                activity.uiHandler.sendMessage(msg);
                // onMessageReviewed is called directly, right after the message is queued, and not
                // from the handler.
                ChatListViewActivity.onMessageReviewed(activity, message);
                break;

            case 2:
                List<Long> removedId = new ArrayList<Long>();
                removedId.add(memberId);
                ChatFileSync.removeFromSync(activity.groupId, removedId, activity.chatMode);
                ChatListViewActivity.onMessageDeleting(activity, message);
                // onMessageDeleting runs before the row is removed and onMessageDeleted after it,
                // so the activity gets a call on both sides of the delete.
                ChatGroupMessageTable.deleteMessageAndPhotoById(message, activity);
                ChatListViewActivity.onMessageDeleted(activity, message);

                activity.pageSize--;
                activity.uiHandler.sendEmptyMessage(11);
                break;
            default:
                break;

        }
    }
}
