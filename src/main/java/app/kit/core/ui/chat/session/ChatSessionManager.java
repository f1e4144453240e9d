package app.kit.core.ui.chat.session;

import app.chat.adapter.ChatListViewAdapter;
import app.kit.core.engine.upload.UploadListener;
import chat.view.ChatFileUpdater;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The open chat's links to the shared ChatFileUpdater (which shows file progress in the chat list):
 * the list screen, its adapter and an upload listener, dropped when the screen goes.
 */
public class ChatSessionManager {

	public static ChatSessionManager instance;
	public UploadListener uploadListener;

	public static synchronized ChatSessionManager getInstance() {
		if (instance == null) {
			instance = new ChatSessionManager();
		}
		return instance;
	}

	/** Drops the shared instance and the file updater with it. */
	public static synchronized void release() {
		instance = null;
		ChatFileUpdater.releaseInstance();
	}

	public void setAdapter(ChatListViewAdapter adapter) {
		ChatFileUpdater.getInstance().setAdapter(adapter);
	}

	public void setActivity(ChatListViewActivity activity) {
		ChatFileUpdater.getInstance().setListActivity(activity);
	}

	public void setUploadListener(UploadListener listener) {
		uploadListener = listener;
	}
}
