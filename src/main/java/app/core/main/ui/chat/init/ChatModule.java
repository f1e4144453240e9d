package app.core.main.ui.chat.init;

import app.ui.chat.lock.AppLockController;

/**
 * Start-up of the chat list screen once its views and receivers are set: the app lock check, as
 * the chat fragment does at the same point.
 */
public class ChatModule {

	public static void initialize() {
		AppLockController.checkLock();
	}
}
