package app.core.main.logic.group.cache.store;

import java.util.concurrent.ConcurrentHashMap;

import ws.cysano.im.model.messages.ChatGroup;

/**
 * The chat groups held in memory, by their row id; a group deleted from the chat list leaves it
 * through remove.
 */
public class ChatGroupCache {
	public static final ConcurrentHashMap<Integer, ChatGroup> groups = new ConcurrentHashMap<Integer, ChatGroup>();

	public static ChatGroup remove(int id) {
		return groups.remove(id);
	}
}
