/*
 * Handles the action dialog for one message by item index. Index 0 opens the save-name dialog, or
 * the vault upgrade dialog on the CMN package without premium access. Index 1 deletes the message.
 * This delete does not call ChatFileSync and posts no member-id message: it notifies the activity,
 * deletes the row and photo, notifies again, decrements pageSize and posts code 11.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.telvivex.db.ChatGroupMessageTable;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import chat.save.SaveNameDialog;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * 单条消息的操作, 转发,删除
 */
public class MessageActionListener implements android.content.DialogInterface.OnClickListener{

    public final ChatListViewActivity activity;
    public final ChatGroupMessage message;

    public MessageActionListener(ChatListViewActivity activity, ChatGroupMessage message){
        this.activity = activity;
        this.message = message;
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
                // The deleting and deleted callbacks surround the database delete, so the activity
                // sees the message both before and after it is removed.
                ChatListViewActivity.onMessageDeleting(activity, message);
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
