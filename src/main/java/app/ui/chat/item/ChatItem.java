package app.ui.chat.item;

import app.im.base.ui.chat.item.ChatListItem;

/**
 * ChatListItem (a row of the chat list) under the name one part of the chat screen uses for it.
 */
public class ChatItem extends ChatListItem {
}
