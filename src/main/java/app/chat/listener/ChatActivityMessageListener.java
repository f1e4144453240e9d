/*
 * Callback registered on the core service binder that requests a list reload. Posting code 1 only
 * when none is already queued folds bursts of events into one reload: five events before the
 * handler runs still give a single reload.
 */
package app.chat.listener;

import app.broadcast.Callback;
import app.util.Logger;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatActivityMessageListener implements Callback {

    public final ChatActivityServiceConnection owner;

    public ChatActivityMessageListener(ChatActivityServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent() {
        if (!ChatActivity.getHandler(owner.activity).hasMessages(1)) {
            Logger.info("MessageActivity", "new message in");
            ChatActivity.getHandler(owner.activity).sendEmptyMessage(1);
        }
    }
}
