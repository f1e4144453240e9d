package app.ui.chat.listener;

/**
 * The chat list's state, held by ChatListViewActivity.listState; the screen uses no member of it.
 */
public class ChatListState {
}
