/*
 * Handles the two-choice dialog for one chat message. Choice 0 saves the message under a name, or
 * shows an upgrade dialog when isCmnPackage is true and premium is not purchased. Choice 1 deletes
 * the message locally, drops it from the list, lowers pageSize2 by one and posts code 11 so the
 * activity's handler reloads the messages.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.chat.sync.ChatFileSync;
import chat.save.SaveNameDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatMessageDeleteListener implements DialogInterface.OnClickListener {
  private final ChatListViewActivity chatActivity;
  private final ChatGroupMessage message;

  public ChatMessageDeleteListener(ChatListViewActivity chatActivity, ChatGroupMessage message) {
    this.chatActivity = chatActivity;
    this.message = message;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (0 == which) {
      if (AppInstalledUtil.isCmnPackage(chatActivity) && !PremiumFeatureTypes.isPurchased()) {
        AccountDialogs.showVaultUpgradeDialog(chatActivity);
      } else {
        SaveNameDialog.showSaveNameDialog(message, chatActivity.displayName, chatActivity);
      }
    } else if (1 == which) {
      // Modes 9 and 10 delete only the local row and its files. Other modes also delete the photo
      // and ask the server to delete, unless isDeleteFromRemote is 10 or 11, and kexinId must then
      // parse as a long.
      if (9 == chatActivity.chatMode || 10 == chatActivity.chatMode) {
        ChatGroupMessageTable.deleteMessageById(message.id, chatActivity);
        MessageFileCleaner.deleteMessageFiles(message, chatActivity);
      } else {
        ChatListViewActivity.showMessage(chatActivity, message);
        ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);
        if (10 != message.isDeleteFromRemote && 11 != message.isDeleteFromRemote) {
          ChatFileSync.deleteRemote(Long.parseLong(message.kexinId), Long.valueOf(message.jucoreMsgId));
        }
      }

      ChatListViewActivity.removeMessageFromList(chatActivity, message);

      // Keeps the page size in step with the removed row before the reload posted as code 11.
      chatActivity.pageSize2--;
      chatActivity.uiHandler.sendEmptyMessage(11);
    }
  }
}
