package app.ui.chat.listener;

/**
 * The chat list's background worker, held by ChatListViewActivity.listWorker; the screen uses no member of it.
 */
public class ChatListWorker {
}
