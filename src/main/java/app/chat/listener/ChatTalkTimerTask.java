/*
 * Scheduled on a Timer, each run posts code 1 to the talk activity's handler, so the work runs on
 * that handler's thread and not on the timer thread.
 */
package app.chat.listener;

import java.util.TimerTask;

import ws.cysano.im.ui.chat.nativechat.ChatTalkActivity;

public class ChatTalkTimerTask extends TimerTask{
	private final ChatTalkActivity activity;

	public ChatTalkTimerTask(ChatTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
