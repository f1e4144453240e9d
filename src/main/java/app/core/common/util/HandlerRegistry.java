package app.core.common.util;

import android.os.Handler;

import app.util.HandlerManager;

/**
 * Handlers registered under a number, so other parts of the app can post to them through
 * HandlerManager.sendMessage.
 */
public class HandlerRegistry {

	public static void register(int id, Handler handler) {
		HandlerManager.registerHandler(id, handler);
	}

	public static void unregister(int id) {
		HandlerManager.unregisterHandler(id);
	}
}
