package app.im.base.ui.chat.file;

/**
 * Downloads a received file of the chat screen.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class FileDownloader {
}
