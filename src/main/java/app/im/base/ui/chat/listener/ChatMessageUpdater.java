package app.im.base.ui.chat.listener;

/**
 * Updates the shown messages of a chat, held by ChatListViewActivity.messageUpdater; the screen uses no member of it.
 */
public class ChatMessageUpdater {
}
