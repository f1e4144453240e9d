package app.im.base.model.sticker;

/**
 * A sticker picked in the chat screen.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class StickerItem {
}
