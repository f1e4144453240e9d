/*
 * Handles a choice in the long-press option dialog of a chat message, using the dialog's item
 * index to pick an action. Index 0 copies the text to the clipboard. Index 1 posts code 3 with the
 * member id to the activity's UI handler. Index 2 deletes the message. Index 3 opens the edit
 * screen, but only with premium access. All state comes in through the constructor and never
 * changes, so each listener instance serves one message.
 */
package app.chat.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;

import java.util.ArrayList;
import java.util.List;

import app.chat.sync.ChatFileSync;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatEditMsgActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Long Click消息编辑数据的处理, 复制, 删除以及编辑
 */
public class ChatOptionsListener implements android.content.DialogInterface.OnClickListener{

    /**
     * The activity supplies the handler, group id, chat mode, page size and chat group values that
     * the cases read or change.
     */
    public final ChatListViewActivity activity;
    public final Long memberId;
    public final String text;
    public final ChatGroupMessage message;

    public ChatOptionsListener(ChatListViewActivity activity, String text, Long memberId, ChatGroupMessage message){
        this.activity = activity;
        this.text = text;
        this.memberId = memberId;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // `which` is the item position in the dialog, so these case numbers must follow the order
        // of the items in the dialog that uses this listener.
        switch (which) {

            case 0:
                // Uses the legacy text ClipboardManager; setText replaces whatever the clipboard
                // held before.
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
                break;

            case 1:
                // obtainMessage takes a pooled Message already bound to uiHandler; memberId
                // travels in obj so the handler can read it when it handles code 3.
                Message msg = activity.uiHandler.obtainMessage();
                msg.obj = memberId;
                msg.what = 3;
                activity.uiHandler.sendMessage(msg);
                break;

            case 2:
                // Deletion runs in this order: remove the id from sync, notify the activity,
                // delete the row and its photo, lower pageSize by one for the removed entry, then
                // post code 11 to the UI handler.
                List<Long> removedId = new ArrayList<Long>();
                removedId.add(memberId);
                // removeFromSync takes a list, so the single member id is wrapped in a one-element
                // list.
                ChatFileSync.removeFromSync(activity.groupId, removedId, activity.chatMode);
                ChatListViewActivity.onMessageDeleting(activity, message);
                ChatGroupMessageTable.deleteMessageAndPhotoById(message, activity);

                activity.pageSize--;
                activity.uiHandler.sendEmptyMessage(11);
                break;

            case 3:
                // without premium access the feature is not opened
                if (!PremiumFeatureTypes.isAllowed()) {
                    // Without premium access, the sticker action runs instead and the method
                    // returns before any intent is built.
                    ChatListViewActivity.runStickerAction(activity);
                    return;
                }

                // Applies the overlay tip layout before the edit screen is started.
                ChatListViewActivity.applyOverlayTipLayout(activity, ChatListViewActivity.getOverlayTipLayout(activity));
                Intent intent = new Intent(activity, ChatEditMsgActivity.class);
                intent.putExtra("cgm", message);
                intent.putExtra("cg", activity.chatGroup);
                intent.putExtra("lockLevel", ChatListViewActivity.getLastIndex(activity));
                // The list position is sent as a String by appending "", so the receiving screen
                // must read this extra as a string and not as an int.
                intent.putExtra("lockTimeChoose", ChatListViewActivity.getListPosition(activity) + "");
                intent.putExtra("authorityId", activity.accountType);
                intent.putExtra("groupId", activity.groupId);
                intent.putExtra("groupOwnerId", activity.groupOwnerId);
                intent.putExtra("userId", activity.chatGroupIdBase);
                activity.startActivity(intent);

                break;
        }
    }
}
