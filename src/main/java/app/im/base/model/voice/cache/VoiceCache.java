package app.im.base.model.voice.cache;

/**
 * The chat's cache of voice messages, held by ChatListViewActivity.voiceCache; the screen uses no member of it.
 */
public class VoiceCache {
}
