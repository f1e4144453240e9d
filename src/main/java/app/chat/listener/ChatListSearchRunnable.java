/*
 * Runs one chat list search for a fixed text on whatever thread executes it; the watcher starts it
 * on a new thread per edit.
 */
package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Runnable that runs the chat list search on a background thread.
 */
public class ChatListSearchRunnable implements Runnable {

    public final ChatListSearchWatcher owner;
    public final String text;

    public ChatListSearchRunnable(ChatListSearchWatcher owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // A missing network manager or one whose settings are disabled makes the run a no-op, so
        // no search happens.
        if (ChatListViewActivity.getNetworkManager(owner.activity) != null
                && !ChatListViewActivity.getNetworkManager(owner.activity).getSettings().disabled) {
            ChatListViewActivity.runSearch(owner.activity, text);
        }
    }
}
