/*
 * Timer task that runs on the Timer's thread and only posts code 43 to uiHandler, so the work
 * happens on that handler's thread.
 */
package app.chat.listener;

import java.util.TimerTask;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListTimerTask extends TimerTask {

    public final ChatListViewActivity activity;

    public ChatListTimerTask(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(43);
    }
}
