/*
 * Self-rescheduling task on the activity's uiHandler. Each run posts code 11 and schedules itself
 * again 60 000 ms later, so refreshes repeat every minute until the runnable is removed.
 */
package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListRefreshTask2 implements Runnable {

    public final ChatListViewActivity activity;

    public ChatListRefreshTask2(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    public void requestRefresh() {
        activity.uiHandler.sendEmptyMessage(11);
    }

    @Override
    public void run() {
        requestRefresh();
        activity.uiHandler.postDelayed(this, 60 * 1000L);
    }
}
