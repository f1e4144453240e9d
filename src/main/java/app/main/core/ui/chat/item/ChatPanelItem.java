package app.main.core.ui.chat.item;

/**
 * An item of the chat's media panel, held by ChatListViewActivity.chatPanelItem; the screen uses no member of it.
 */
public class ChatPanelItem {
}
