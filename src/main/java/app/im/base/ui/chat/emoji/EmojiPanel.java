package app.im.base.ui.chat.emoji;

/**
 * The chat screen's emoji panel.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class EmojiPanel {
}
