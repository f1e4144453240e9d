/*
 * Click listener that clears all chat history through ChatStore. It then requests a refresh of the
 * activity, taken from its DeleteConfirmListener owner's field.
 */
package app.chat.listener;

import android.view.View;

import app.telvivex.db.ChatStore;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatHeaderClickListener implements View.OnClickListener {

    public final DeleteConfirmListener owner;

    public ChatHeaderClickListener(DeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChatStore.clearChatHistory(owner.activity);
        ChatActivity.accessSendRefreshMessage(owner.activity);
    }
}
