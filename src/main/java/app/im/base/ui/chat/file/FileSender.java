package app.im.base.ui.chat.file;

/**
 * Sends a file from the chat screen.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class FileSender {
}
