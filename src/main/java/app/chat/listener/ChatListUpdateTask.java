/*
 * One-shot runnable that posts code 41 to the activity's uiHandler; unlike ChatListRefreshTask2,
 * it does not reschedule itself.
 */
package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListUpdateTask implements Runnable {

    public final ChatListViewActivity activity;

    public ChatListUpdateTask(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(41);
    }
}
