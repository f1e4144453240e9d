/*
 * Records a message row's check state in the host adapter's selection map, keyed by message id. It
 * then posts a message with what 9 to the host's handler so the host can react. The checkbox tag
 * must hold the ChatGroupMessage for that row.
 */
package app.chat.adapter;

import android.os.Message;
import android.widget.CompoundButton;

import ws.cysano.im.model.messages.ChatGroupMessage;

public class GroupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ChatListViewAdapter host;

    public GroupCheckChangeListener(ChatListViewAdapter host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final ChatGroupMessage msg = (ChatGroupMessage) buttonView.getTag();
        if (isChecked) {
            ChatListViewAdapter.getSelectedMessages(host).put(msg.id, msg);
        } else {
            // Unchecking stores null under the id instead of removing the key, so the map can hold
            // ids whose value is null.
            ChatListViewAdapter.getSelectedMessages(host).put(msg.id, null);
        }

        Message handlerMsg = ChatListViewAdapter.getHandler(host).obtainMessage();
        handlerMsg.what = 9;
        ChatListViewAdapter.getHandler(host).sendMessage(handlerMsg);
    }
}
