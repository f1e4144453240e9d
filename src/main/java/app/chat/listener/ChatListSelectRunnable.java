package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Runnable that selects a specific item in the chat list.
 */
public class ChatListSelectRunnable implements Runnable {

    public final ChatListViewActivity activity;
    public final int index;

    public ChatListSelectRunnable(ChatListViewActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // This touches the ListView, so it must run on the UI thread. The index is passed
        // unchecked.
        activity.listView.setSelection(index);
    }
}
