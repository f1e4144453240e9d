package app.im.base.model.voice;

/**
 * The voice message being played or recorded, held by ChatListViewActivity.voiceMessageInfo; the screen uses no member of it.
 */
public class VoiceMessageInfo {
}
