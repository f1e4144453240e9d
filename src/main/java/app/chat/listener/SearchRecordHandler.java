/*
 * On message code 1, refreshes the record search screen's history adapter on the handler's thread;
 * other codes are ignored.
 */
package app.chat.listener;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.nativechat.ChatRecordSearchActivity;

public class SearchRecordHandler extends Handler {
	public final ChatRecordSearchActivity activity;

	public SearchRecordHandler(ChatRecordSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ChatRecordSearchActivity.refreshHistoryAdapter(this.activity);
		}
	}
}
