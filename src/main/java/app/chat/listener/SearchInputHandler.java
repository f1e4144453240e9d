/*
 * On message code 1, refreshes the input search screen's adapter on the handler's thread;
 * SearchInputTextWatcher posts that code.
 */
package app.chat.listener;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.nativechat.ChatRecordInputSearchActivity;

public class SearchInputHandler extends Handler {
	public final ChatRecordInputSearchActivity activity;

	public SearchInputHandler(ChatRecordInputSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ChatRecordInputSearchActivity.refreshAdapter(this.activity);
		}
	}
}
