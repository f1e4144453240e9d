package app.im.base.ui.chat.media.edit;

/**
 * Edits a photo or video before it is sent, held by ChatListViewActivity.mediaEditor; the screen uses no member of it.
 */
public class MediaEditor {
}
