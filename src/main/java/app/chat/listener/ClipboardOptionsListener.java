/*
 * Handles the option dialog for another member's message by item index: 0 copies the text, 1 posts
 * code 3 with the member id to the UI handler, and 2 deletes the message. It offers no forwarding
 * or editing. Cases 0 to 2 follow the same steps as ChatOptionsListener, and any other index
 * reaches default and does nothing.
 */
package app.chat.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.ClipboardManager;

import java.util.ArrayList;
import java.util.List;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * 其他人数据的后续处理, 复制,删除
 * 不能转发
 */
public class ClipboardOptionsListener implements android.content.DialogInterface.OnClickListener{

    public final ChatListViewActivity activity;
    public final Long memberId;
    public final String text;
    public final ChatGroupMessage message;

    public ClipboardOptionsListener(ChatListViewActivity activity, String text, Long memberId, ChatGroupMessage message){
        this.activity = activity;
        this.text = text;
        this.memberId = memberId;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item positions map to 0 copy, 1 handler message, 2 delete, so the dialog must list its
        // items in that order.
        switch (which) {

            case 0:
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);

                break;

            case 1:
                Message msg = activity.uiHandler.obtainMessage();
                msg.obj = memberId;
                msg.what = 3;
                activity.uiHandler.sendMessage(msg);
                break;

            case 2:
                // Keeps the delete order of the other listeners: remove from sync, notify
                // deletion, delete the row and photo, decrement pageSize, then post code 11.
                List<Long> removedId = new ArrayList<Long>();
                removedId.add(memberId);
                ChatFileSync.removeFromSync(activity.groupId, removedId, activity.chatMode);
                ChatListViewActivity.onMessageDeleting(activity, message);
                ChatGroupMessageTable.deleteMessageAndPhotoById(message, activity);
                activity.pageSize--;
                activity.uiHandler.sendEmptyMessage(11);
                break;

            default:
                break;

        }
    }
}
