/*
 * Handles a two-item dialog for a member's message by item index. Index 0 posts code 3 with the
 * member id to the UI handler, then reports the message as reviewed. Index 1 runs the full delete:
 * remove from sync, notify deleting, delete the row and photo, notify deleted, decrement pageSize
 * and post code 11. Any other index does nothing.
 */
package app.chat.listener;

import android.content.DialogInterface;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class MessageRemoveListener implements android.content.DialogInterface.OnClickListener{

    public final ChatListViewActivity activity;
    public final Long memberId;
    public final ChatGroupMessage message;

    public MessageRemoveListener(ChatListViewActivity activity, Long memberId, ChatGroupMessage message){
        this.activity = activity;
        this.memberId = memberId;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item positions here start at the handler action, unlike the listeners where 0 is copy or
        // save, so the dialog items must be in this order.
        switch (which) {

            case 0:
                Message msg = activity.uiHandler.obtainMessage();
                msg.obj = memberId;
                msg.what = 3;
                activity.uiHandler.sendMessage(msg);
                ChatListViewActivity.onMessageReviewed(activity, message);
                break;

            case 1:
                // removeFromSync takes a list, so the one member id is wrapped before the call.
                List<Long> removedId = new ArrayList<Long>();
                removedId.add(memberId);
                ChatFileSync.removeFromSync(activity.groupId, removedId, activity.chatMode);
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
