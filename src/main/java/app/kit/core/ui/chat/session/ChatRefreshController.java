package app.kit.core.ui.chat.session;

import android.os.Handler;

/**
 * Reloads the open chat's messages through the chat screen's handler (message 11).
 */
public class ChatRefreshController {
	public final Handler handler;

	public ChatRefreshController(Handler handler) {
		this.handler = handler;
	}

	public void refresh() {
		handler.sendEmptyMessage(11);
	}
}
