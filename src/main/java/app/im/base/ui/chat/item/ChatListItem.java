package app.im.base.ui.chat.item;

/**
 * A row of the chat list, held by ChatListViewActivity.chatListItem and currentChatItem; the screen uses no member of it.
 */
public class ChatListItem {
}
