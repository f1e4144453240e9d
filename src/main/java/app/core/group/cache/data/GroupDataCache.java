package app.core.group.cache.data;

import app.core.main.logic.group.cache.store.ChatGroupCache;

/**
 * The chat groups held in memory, as the chat fragment names them: the same store as
 * ChatGroupCache.
 */
public class GroupDataCache extends ChatGroupCache {
}
