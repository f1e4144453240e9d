package app.core.main.ui.chat.delete;

import app.client.core.ui.chat.circle.GroupDeleter;

/**
 * Deletes a chat on the server side when it is deleted from the chat list: the chat list's
 * GroupDeleter, under the name the older chat screen uses.
 */
public class ChatDeleter extends GroupDeleter {
}
