package app.im.base.ui.chat.listener;

/**
 * Keeps the chat screen's unsent draft.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class ChatDraftHelper {
}
