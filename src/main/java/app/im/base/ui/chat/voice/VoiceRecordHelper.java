package app.im.base.ui.chat.voice;

/**
 * Records a voice message in the chat screen.
 * ChatListViewActivity keeps a field of this type and reads none of its members.
 */
public class VoiceRecordHelper {
}
