/*
 * Handles the two options of a message's options dialog: option 0 starts an apply-save request and
 * option 1 deletes the message. This handler itself goes to ApplySaveConfirmClick, which reads
 * chatActivity and message from it.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.dialog2.CustomDialog;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * OnClick handler for the message options dialog (apply save, delete)
 */
public class MessageOptionsDialogClick implements DialogInterface.OnClickListener {

    public final ChatListViewActivity chatActivity;
    public final ChatGroupMessage message;

    public MessageOptionsDialogClick(ChatListViewActivity chatActivity, ChatGroupMessage message) {
        this.chatActivity = chatActivity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                // If AppInstalledUtil reports the Cmn package and premium is not unlocked, the
                // upgrade dialog takes the place of the request; every other case gets the
                // confirmation dialog.
                if (AppInstalledUtil.isCmnPackage(chatActivity) && !PremiumFeatureTypes.isPremiumUnlocked()) {
                    AccountDialogs.showVaultUpgradeDialog(chatActivity);
                } else {
                    CustomDialog applySaveDialog = new CustomDialog(chatActivity);
                    applySaveDialog.setTitle(R.string.info);
                    applySaveDialog.showMessageResource(R.string.chat_apply_save_tip);
                    // Only the positive button acts, through ApplySaveConfirmClick holding this
                    // handler; the cancel button has no listener.
                    applySaveDialog.setPositiveButton(R.string.applysave, new ApplySaveConfirmClick(this));
                    applySaveDialog.setNegativeButton(R.string.cancel, null);
                    applySaveDialog.show();
                }
                break;
            }
            case 1: {
                // Modes 9 and 10 remove only the row by id plus the local files that
                // MessageFileCleaner covers. Other modes also call showMessage and remove the row
                // with its photo. They then stop file sync unless isDeleteFromRemote is 10 or 11.
                if (9 == chatActivity.chatMode || 10 == chatActivity.chatMode) {
                    ChatGroupMessageTable.deleteMessageById(message.id, chatActivity);
                    MessageFileCleaner.deleteMessageFiles(message, chatActivity);
                } else {
                    ChatListViewActivity.showMessage(chatActivity, message);
                    // 删除消息
                    ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);
                    if (10 != message.isDeleteFromRemote && 11 != message.isDeleteFromRemote) {
                        ChatFileSync.stopFileSync(Long.valueOf(message.kexinId), Long.valueOf(message.jucoreMsgId));
                    }
                }
                // This runs after either delete path; then pageSize2 drops by one and message 11
                // is posted to uiHandler.
                ChatListViewActivity.dispatchMessageJ(chatActivity, message);
                chatActivity.pageSize2--;
                chatActivity.uiHandler.sendEmptyMessage(11);
                break;
            }
        }
    }
}
